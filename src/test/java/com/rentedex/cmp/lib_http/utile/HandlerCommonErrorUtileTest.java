/*
 * Checks the path a 401 reply takes through the HTTP layer. A request carrying an expired session
 * goes to the local OfficeServer, and HandlerCommonErrorUtile must then clear the stored session
 * and send exactly one broadcast asking for the session-invalid alert, without calling the
 * request's own handler. Static state shared between tests is reset first: the broadcast name, the
 * ignore flag, the timestamps in RepeatLoginUtil and the cached error. The test then drains the
 * main looper until the broadcast arrives.
 */
package com.rentedex.cmp.lib_http.utile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.rentedex.cmp.common.base.BaseApplication;
import com.rentedex.cmp.common.utils.RepeatLoginUtil;
import com.rentedex.cmp.lib_http.cookie.CookieManager;
import com.rentedex.cmp.lib_http.entity.SessionInfo;
import com.rentedex.cmp.lib_http.handler.CMPStringHttpResponseHandler;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import io.realm.Realm;
import officeserver.OfficeServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class HandlerCommonErrorUtileTest {
    private OfficeServer server;

    @Before
    public void start() throws Exception {
        Realm.init(RuntimeEnvironment.getApplication());
        // Port 0 lets the server take any free port, so the request URL is built from getPort
        // rather than a fixed number.
        server = OfficeServer.start(0, new File("stubs/officeserver/data"));
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void unauthorizedReplyDropsTheSessionAndBroadcastsTheAlert() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The receiver below listens for this same action, so the alert is only seen if the
        // utility broadcasts under the name set here.
        HandlerCommonErrorUtile.setBroadcastName("test.SESSION_INVALID");
        // an earlier test's re-login, office window or cached error would hold the alert back
        HandlerCommonErrorUtile.ignoreSessionValid = false;
        // Both timestamps are private static fields, so reflection sets them to zero before the
        // request.
        ReflectionHelpers.setStaticField(RepeatLoginUtil.class, "repeatTime", 0L);
        ReflectionHelpers.setStaticField(RepeatLoginUtil.class, "officeTime", 0L);
        HandlerCommonErrorUtile.clearCachedErrorInfo();
        List<Intent> alerts = new ArrayList<>();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                alerts.add(intent);
            }
        }, new IntentFilter("test.SESSION_INVALID"));
        // The test name calls the reply to this request unauthorized, and it expects this session
        // to be gone from CookieManager afterwards.
        SessionInfo stale = new SessionInfo();
        stale.setJsessionId("EXPIRED");
        CookieManager.setSession(stale);
        // Set by either callback, so its staying false shows the 401 never reached the request's
        // handler.
        boolean[] handlerHeard = {false};

        OkHttpRequestUtil.getAsync("http://127.0.0.1:" + server.getPort() + "/seeyon/rest/m3/appManager/getCurrentUserAppList",
                new CMPStringHttpResponseHandler() {
                    @Override
                    public void onSuccess(String response) {
                        handlerHeard[0] = true;
                    }

                    @Override
                    public void onError(JSONObject error) {
                        handlerHeard[0] = true;
                    }
                });
        // Polls at most 200 times at 50 ms each, about ten seconds, and idles the main looper each
        // round so the broadcast can be delivered. It stops early once one alert has arrived.
        for (int i = 0; i < 200 && alerts.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // The one intent carries the alert type, the HTTP status 401 and, under data, a JSON
        // dialog description with the message and exactly one button title.
        assertEquals(1, alerts.size());
        assertEquals("showSessionInvalidAlert", alerts.get(0).getStringExtra("type"));
        assertEquals(401, alerts.get(0).getIntExtra("code", 0));
        JSONObject dialog = new JSONObject(alerts.get(0).getStringExtra("data"));
        assertEquals("会话已失效，请重新登录", dialog.getString("message"));
        assertTrue(dialog.getJSONArray("buttonTitles").length() == 1);
        assertNull(CookieManager.getSession());
        assertFalse(handlerHeard[0]);
    }
}
