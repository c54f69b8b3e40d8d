/*
 * Runs the push features end to end against a local office server started on a free port from a
 * data directory. The features are device-token registration once the IM signs in, do-not-disturb
 * and quiet hours taken from the user's message settings, and notifications with sound and a
 * launch intent. A further test has a page read the options of the notification that started the
 * app. signIn leaves each test signed in as demo: it stores the server record, posts the login,
 * caches the reply headers, keeps the ticket as session id, and saves user "-1001" with the login
 * answer. tearDown undoes the push listener, mute and push state, then stops the server. Pages
 * reach CMPPushPlugin through call, which loads a Cordova page and invokes its native bridge.
 */
package com.rentedex.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.CheckBox;

import com.google.gson.JsonObject;
import com.rentedex.cmp.R;
import com.rentedex.cmp.SpeechApp;
import com.rentedex.cmp.lib_http.cookie.CookieManager;
import com.rentedex.cmp.lib_http.entity.SessionInfo;
import com.rentedex.cmp.lib_http.utile.HeaderUtile;
import com.rentedex.cmp.lib_http.utile.OkHttpRequestUtil;
import com.rentedex.cmp.manager.bg.CMPBackgroundRequestsManager;
import com.rentedex.cmp.manager.user.LoginUtile;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerInfoManager;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.entity.ServerInfo;
import com.rentedex.cmp.m3_base.db.manager.userinfo.CMPUserInfoManager;
import com.rentedex.cmp.m3_base.db.manager.userinfo.entity.UserInfo;
import com.rentedex.cmp.m3_base.db.module.CMPDefaultRealmModule;
import com.rentedex.cmp.m3_base.db.object.ServerInfoRealmObject;
import com.rentedex.cmp.m3_base.utils.DBUtils;
import com.rentedex.cmp.ui.LoadActivity;
import com.rentedex.cmp.ui.SignInTestEnv;
import com.rentedex.cmp.ui.main.dialog.MultiDevicesLoginDialog;
import com.rentedex.cpm.lib_cardbag.CardbagServer;
import com.rentedex.push.utiles.NotifierIntentUtils;
import com.rentedex.push.utiles.PushUtile;

import io.realm.Realm;
import io.rong.imlib.RongIMClient;
import io.rong.push.PushType;
import io.rong.push.RongPushClient;
import io.rong.push.notification.PushNotificationMessage;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

import officeserver.OfficeServer;
import okhttp3.Response;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.WebviewManager;
import org.apache.cordova.engine.SystemWebViewEngine;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The push jobs as the program reaches them, against the office-server and push stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {
    /**
     * The Robolectric application, used as context for preferences, Realm, the notification
     * manager and the push client.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Started fresh in signIn and stopped in tearDown, so each test gets its own server on its own
     * port.
     */
    private OfficeServer server;
    private String url;

    /** Signs demo in as the sign-in screen does: the server, the session and the user with the sign-in answer. */
    @Before
    public void signIn() throws Exception {
        // Waits for IM sign-ins that earlier tests left running, before this test replaces the
        // shared server, session and user.
        SignInTestEnv.awaitEarlierImSignIns();
        Realm.init(app);
        // The default Realm gets the encrypted configuration and module that the managers use, so
        // the server and user records written below land where they read them.
        Realm.setDefaultConfiguration(DBUtils.getEncryptionRealmConfiguration(app, "myrealm.realm", new CMPDefaultRealmModule()));
        // Port 0 asks for any free port; the directory supplies the server's answers.
        server = OfficeServer.start(0, new File("stubs/officeserver/data"));
        url = "http://127.0.0.1:" + server.getPort();
        ServerInfoRealmObject object = new ServerInfoRealmObject();
        object.setServerID("push_" + server.getPort());
        // The JSON's serverID matches the record's key, "push_<port>", and its serverurl repeats
        // url, so managers that read this record build request URLs against this server.
        object.setJsonString("{\"serverID\":\"push_" + server.getPort() + "\",\"serverVersion\":\"4.5.0\",\"model\":\"http\",\"ip\":\"127.0.0.1\","
                + "\"port\":\"" + server.getPort() + "\",\"serverurl\":\"" + url + "\"}");
        ServerInfoManager.setServerInfoByRealm(object);
        // A synchronous login with a 10000 ms timeout. Its reply gives both the headers and the
        // ticket.
        Response reply = OkHttpRequestUtil.postSyncResponse(true, url + "/rentedex/rest/m3/login/verification",
                "{\"name\":\"demo\",\"password\":\"demo123\"}", 10000, "application/json", null, false);
        // Keeps the login reply's headers in HeaderUtile's cache, as the sign-in screen does,
        // before the body is consumed.
        HeaderUtile.setCacheMapHander(reply.headers().toMultimap());
        // A response body can be read only once, so the string is kept for both the ticket and the
        // user's login result.
        String answer = reply.body().string();
        SessionInfo session = new SessionInfo();
        // The ticket under "data" becomes the session id. If the key is missing, a JSONException
        // fails the setup before any test runs.
        session.setJsessionId(new JSONObject(answer).getJSONObject("data").getString("ticket"));
        CookieManager.setSession(session);
        UserInfo user = new UserInfo();
        user.setServerID(ServerInfoManager.getServerInfo().getServerID());
        // "-1001" is the user id that the device-registration test expects the server to receive.
        user.setUserID("-1001");
        user.setLoginResult(answer);
        CMPUserInfoManager.setUserInfo(user);
    }

    @After
    public void tearDown() {
        RongPushClient.setPushEventListener(null);
        // Mute is static push state that one test turns on, so it is turned off before clean, and
        // the next test starts unmuted.
        PushUtile.setMute(false);
        PushUtile.clean();
        server.stop();
    }

    @Test
    public void theDeviceTokenIsRegisteredWhenTheImSignsInAndHandedToPages() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // ucLogin starts the IM sign-in off the test thread. The device is posted to the server
        // only after it, so the test waits until the server has recorded one.
        CMPBackgroundRequestsManager.ucLogin(activity);
        CardbagServer.await(() -> !server.messages().devices.isEmpty());

        JsonObject device = server.messages().devices.get(0);
        // The token sent to the server must equal the one PushUtile holds, and the page's answer
        // to getRemoteNotificationToken must contain the same token.
        String token = PushUtile.getPushToken().getXiaomi();
        assertEquals("-1001", device.get("userId").getAsString());
        assertEquals(token, device.getAsJsonObject("registerNumber").get("xiaomi").getAsString());
        assertTrue(call("getRemoteNotificationToken", "[{\"useReceive\":true}]").contains(token));
    }

    @Test
    public void theUsersSettingsFromTheServerSetDoNotDisturbOrQuietHoursAndMuteGoesBack() throws Exception {
        // Stores settings with mainSwitch "0" on the server. initBgRequest then fetches them and
        // receiving is turned off, which shows as quiet hours covering noon, 12 * 60 = 720 minutes
        // after midnight.
        OkHttpRequestUtil.postSyncString(url + "/rentedex/rest/m3/config/user/new/message/setting", "{\"mainSwitch\":\"0\"}");
        LoginUtile.initBgRequest(app);
        CardbagServer.await(() -> !PushUtile.getPushTipParm(app).isUseReceive());
        assertTrue(RongIMClient.getInstance().isInQuietHours(12 * 60));

        // an older server: its other path and form
        ServerInfo old = ServerInfoManager.getServerInfo();
        old.setServerVersion("2.0.0");
        ServerInfoManager.setServerInfo(old);
        // Receiving from 08:00 to 18:00 means noon (720 minutes) is outside quiet hours while
        // 20:00 (1200 minutes) is inside. The end time "18:00" is kept in the tip parameters.
        OkHttpRequestUtil.postSyncString(url + "/rentedex/rest/m3/config/user/new/message/setting",
                "{\"mainSwitch\":\"1\",\"startDate\":\"08:00\",\"endDate\":\"18:00\"}");
        LoginUtile.initBgRequest(app);
        CardbagServer.await(() -> !RongIMClient.getInstance().isInQuietHours(12 * 60));
        assertTrue(RongIMClient.getInstance().isInQuietHours(20 * 60));
        assertEquals("18:00", PushUtile.getPushTipParm(app).getEndReceiveTime());

        // Ticking the mute box on the multi-device dialog sends the mute setting to the server.
        // The test polls the stored settings until they hold "mute":"1".
        MultiDevicesLoginDialog dialog = new MultiDevicesLoginDialog(Robolectric.setupActivity(Activity.class));
        ((CheckBox) dialog.findViewById(R.id.cb_multi_devices_mute)).performClick();
        CardbagServer.await(() -> settings().contains("\"mute\":\"1\""));
    }

    @Test
    public void aPushedMessageIsShownWithSoundAndOpensTheAppWithItsOptions() throws Exception {
        // A page asks for the token with useReceive true before the message is delivered.
        call("getRemoteNotificationToken", "[{\"useReceive\":true}]");
        RongPushClient.deliverMessage(app, PushType.XIAOMI, new PushNotificationMessage("Flow", "Please sign", "{\"appId\":\"1\",\"id\":\"9\"}"));

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Please sign", shadowOf(shown).getContentText());
        // The shown notification's channel must both vibrate and carry a sound.
        NotificationChannel channel = manager.getNotificationChannel(shown.getChannelId());
        assertTrue(channel.shouldVibrate() && channel.getSound() != null);
        // The saved content intent opens LoadActivity and passes the message's extras JSON
        // unchanged as "options".
        Intent open = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(LoadActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("{\"appId\":\"1\",\"id\":\"9\"}", open.getStringExtra("options"));

        PushUtile.setMute(true); // another device of the user is signed in
        RongPushClient.deliverMessage(app, PushType.XIAOMI, new PushNotificationMessage("Flow", "Muted", "{\"appId\":\"1\"}"));
        // For each notification shown, its channel is silent (no vibration and no sound) exactly
        // when its text is "Muted". So the earlier message keeps sound and vibration, while the
        // message delivered under mute has neither.
        for (Notification muted : shadowOf(manager).getAllNotifications()) {
            channel = manager.getNotificationChannel(muted.getChannelId());
            assertEquals("Muted".equals(shadowOf(muted).getContentText().toString()), !channel.shouldVibrate() && channel.getSound() == null);
        }
    }

    @Test
    public void aPageReadsTheOptionsOfTheNotificationThatStartedTheAppOnce() throws Exception {
        String version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        // The two preference flags are written before launch. The guide key includes the version
        // name; for version "1.0" it would be "guide_finished_1.0".
        SpeechApp.getInstance().getSharedPreferences().edit().putBoolean("IS_SHOW_PRIVACY_SYSTEM", false)
                .putBoolean("guide_finished_" + version, true).apply();
        // The launch intent of the app carries the options JSON as the extra that a notification's
        // content intent uses.
        Intent open = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).putExtra("options", "{\"appId\":\"1\",\"id\":\"9\"}");
        Robolectric.buildActivity(LoadActivity.class, open).setup();
        // LoadActivity fills NotifierIntentUtils.mapOptions off the test thread, so the test polls
        // the static field instead of asserting at once.
        CardbagServer.await(() -> NotifierIntentUtils.mapOptions != null);

        // The first answer carries the options, including id "9". The second answer must contain
        // the text "false,9," in another form.
        assertTrue(call("getRemoteNotification", "[]").contains("\"id\":\"9\""));
        assertTrue(call("getRemoteNotification", "[]").contains("false,9,"));
    }

    /**
     * Fetches the settings stored on the server with a 5000 ms timeout. The IOException is
     * rethrown unchecked so the polling lambda in the mute check can call this.
     */
    private String settings() {
        try {
            return OkHttpRequestUtil.getSyncString(url + "/rentedex/rest/m3/config/user/new/message/settings", 5000);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** A page calls the push plugin; answers what reached the page. */
    private String call(String action, String args) throws Exception {
        // Each call builds a new CordovaActivity and loads the local asset page. The last
        // CordovaWebView in WebviewManager's list is the one this page just added.
        CordovaActivity host = Robolectric.buildActivity(CordovaActivity.class).setup().get();
        host.loadUrl("file:///android_asset/m3datauprage.html");
        CordovaWebView page = WebviewManager.listCordovaWebView.get(WebviewManager.listCordovaWebView.size() - 1);
        WebView view = (WebView) page.getView();
        // The JavaScript interface registered as "_cordovaNative" is the bridge a page's script
        // calls. Here the action name also serves as the callback id.
        String answer = ((SystemWebViewEngine.ExposedJsApi) shadowOf(view).getJavascriptInterface("_cordovaNative"))
                .exec("CMPPushPlugin", action, action, args);
        // When exec returns nothing, the plugin answers later by evaluating JavaScript on the
        // WebView, so the test waits for that script and uses it as the answer.
        if (answer == null || answer.isEmpty()) {
            CardbagServer.await(() -> shadowOf(view).getLastEvaluatedJavascript() != null);
            answer = shadowOf(view).getLastEvaluatedJavascript();
        }
        assertNotNull(answer);
        return answer;
    }
}
