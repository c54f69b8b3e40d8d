/*
 * Checks two paths of the push manager under Robolectric. The first hands a page the device's push
 * token for the channel that matches the phone's brand. The second shows a delivered push message
 * only when the registered CmpPushContext's needSendNotifacation returns true. Realm is set up
 * before each test. After each test the registered context and the push event listener are
 * cleared, because both are static and would otherwise carry into the next test.
 */
package com.rentedex.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.rentedex.cmp.common.base.BaseApplication;
import com.rentedex.cmp.lib_http.cookie.CookieManager;
import com.rentedex.cmp.lib_http.entity.SessionInfo;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerInfoManager;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.entity.ServerInfo;
import com.rentedex.push.manager.CmpPushConnectivityManager;

import io.realm.Realm;
import io.rong.push.PushType;
import io.rong.push.RongPushClient;
import io.rong.push.notification.PushNotificationMessage;

import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class CmpPushManagerTest {

    @Before
    public void setUp() {
        Realm.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        CmpPushManager.registerPushContext(null);
        RongPushClient.setPushEventListener(null);
    }

    @Test
    public void handsThePageTheTokenOfThePhonesPushChannel() throws Exception {
        // The brand set here decides which channel the manager reports, so it must be set before
        // the token request. The platform and token asserted below both follow from it.
        ShadowBuild.setBrand("HUAWEI");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A one-element array lets the anonymous callback hand the message out, since the callback
        // cannot assign a plain local.
        JSONObject[] answer = new JSONObject[1];
        // With useReceive true the manager answers through success with a JSON object holding a
        // "platforms" array and a "tokens" map keyed by platform.
        CmpPushManager.getRemoteNotificationToken(activity, new JSONObject("{\"useReceive\":true}"),
                new CallbackContext("push", null) {
                    @Override
                    public void success(JSONObject message) {
                        answer[0] = message;
                    }
                });
        // The answer is posted to the main looper, so idling the looper runs it. Without this,
        // answer[0] is still null when the assertions read it.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("huawei", answer[0].getJSONArray("platforms").getString(0));
        assertFalse(answer[0].getJSONObject("tokens").getString("huawei").isEmpty());
    }

    @Test
    public void showsAPushedMessageOnlyWhenTheAppsHookAllowsIt() {
        Context context = RuntimeEnvironment.getApplication();
        ServerInfo server = new ServerInfo();
        server.setpKey("s1");
        // A server with a key and a session are put in place before delivery, as the app has them
        // once signed in.
        ServerInfoManager.setServerInfo(server);
        CookieManager.setSession(new SessionInfo());
        // The hook reads allow[0] on each delivery, so flipping it later changes the answer for
        // the second delivery without registering a new context.
        boolean[] allow = {false};
        CmpPushManager.registerPushContext(new CmpPushContext() {
            @Override
            public boolean needSendNotifacation(Context c, Map<String, Object> param) {
                return allow[0];
            }

            @Override
            public boolean needUpdateBadger(Context c) {
                return false;
            }

            @Override
            public int getUnreadMessageCount() {
                return 0;
            }

            @Override
            public String getPackageName() {
                return "com.rentedex.cmp";
            }
        });
        // Sets up the push connectivity for the same push type that the deliveries below use.
        CmpPushConnectivityManager.initXiaoMi(context);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The title, the body and a JSON extras string. The body is what the shown notification
        // must carry as its content text.
        PushNotificationMessage message = new PushNotificationMessage("Flow", "Please sign", "{\"appId\":\"1\"}");

        RongPushClient.deliverMessage(context, PushType.XIAOMI, message);
        // With the hook answering false, nothing reaches the notification manager, so its count
        // stays 0.
        assertEquals(0, shadowOf(manager).size());

        allow[0] = true;
        // The same message is delivered again after allow[0] became true. The first notification
        // held must now show the body as its content text.
        RongPushClient.deliverMessage(context, PushType.XIAOMI, message);
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Please sign", shadowOf(shown).getContentText());
    }
}
