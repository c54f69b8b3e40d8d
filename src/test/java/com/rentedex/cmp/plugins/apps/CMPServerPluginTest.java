/*
 * Robolectric tests call CMPServerPlugin through MeetingTestEnv to save a server, its settings and
 * a login result, and to ask about them afterwards. server() builds the server JSON a page would
 * send, pointing at the running local server. Answers are matched against expected fragments,
 * including codes 57002 and 57003 from the save actions. stop cancels any update check started by
 * a save before shutting the server down.
 */
package com.rentedex.cmp.plugins.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.rentedex.cmp.downloadManagement.pm.MeetingTestEnv;
import com.rentedex.cmp.lib_http.cookie.CookieManager;
import com.rentedex.cmp.lib_offlinecontact.service.OffContactService;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerInfoManager;
import com.rentedex.cmp.m3_base.db.manager.userinfo.CMPUserInfoManager;
import com.rentedex.cmp.m3_base.db.manager.userinfo.entity.UserInfo;
import com.rentedex.cmp.m3_base.receiver.ShowDialogBroadReciver;
import com.rentedex.cmp.m3_base.utils.SpeechRobotUtil;
import com.rentedex.cmp.manager.updateapp.CMPCheckUpdate;

import org.apache.cordova.CordovaWebView;
import org.apache.cordova.WebviewManager;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** A signed-in page hands the app its server and sign-in through CMPServerPlugin and asks about them. */
@RunWith(RobolectricTestRunner.class)
public class CMPServerPluginTest {
    private MeetingTestEnv env;

    @Before
    public void start() throws Exception {
        env = new MeetingTestEnv();
    }

    @After
    public void stop() {
        CMPCheckUpdate.cancel();
        env.server.stop();
    }

    /** The page's JSON of the stand-in server, with more fields. */
    static String server(MeetingTestEnv env, String more) {
        int port = env.server.getPort();
        // For port 41000, the JSON has serverID "office41000", port "41000" and serverurl
        // env.base. more is appended before the closing brace, so it must begin with a comma.
        return "{\"serverID\":\"office" + port + "\",\"serverVersion\":\"4.5.0\",\"model\":\"http\",\"ip\":\"127.0.0.1\",\"port\":\""
                + port + "\",\"contextPath\":\"/rentedex\",\"serverurl\":\"" + env.base + "\"" + more + "}";
    }

    @Test
    public void saveServerInfoStoresTheServerAndRunsTheUpdateCheck() throws Exception {
        // With needCheckUpdate true, the answer must contain 57002, and the stored server ID must
        // be the one sent.
        env.call("CMPServerPlugin", "saveServerInfo", "[" + server(env, ",\"orgCode\":\"DEMO\",\"needCheckUpdate\":true") + "]", "57002");
        assertEquals("office" + env.server.getPort(), ServerInfoManager.getServerInfo().getServerID());

        env.call("CMPServerPlugin", "getOrgCode", "[]", "true,1,[\"DEMO\"]");
        // A server saved through saveServerInfo answers 0 here, and one saved with fromAssAccount
        // answers 1.
        env.call("CMPServerPlugin", "isAssociatedServer", "[]", "true,1,[0]");
        // A user with the Mokey login type on the same server must make isLoginByMokey answer 1.
        UserInfo user = new UserInfo();
        user.setServerID("office" + env.server.getPort());
        user.setUserID("-1001");
        user.setLoginType(UserInfo.LoginType.TYPE_MOKEY);
        CMPUserInfoManager.setUserInfo(user);
        env.call("CMPServerPlugin", "isLoginByMokey", "[]", "true,1,[1]");
    }

    @Test
    public void saveServerSettingsReportsAFailedUpdateCheckWith57003() throws Exception {
        // With the server stopped, the update check run by saveServerSettings must fail with
        // 57003.
        env.server.stop();
        env.call("CMPServerPlugin", "saveServerSettings", "[" + server(env, ",\"fromAssAccount\":true") + "]", "57003");
        env.call("CMPServerPlugin", "isAssociatedServer", "[]", "true,1,[1]");
    }

    @Test
    public void saveLoginResultRecordsTheUserAndSessionAndClearLoginResultSignsOut() throws Exception {
        // The current session ID is reused, so the saved login and the web view cookie carry the
        // same value.
        String session = CookieManager.getSession().getJsessionId();
        env.call("CMPServerPlugin", "saveLoginResult", "[{\"userID\":\"-1001\",\"userName\":\"Demo User\",\"loginName\":\"demo\","
                + "\"jsessionId\":\"" + session + "\",\"loginUrl\":\"" + env.base + "/rentedex/m3\",\"accountID\":\"-2001\",\"userPassword\":\"demo123\"}]", "true,1");

        UserInfo user = CMPUserInfoManager.getUserInfo();
        assertEquals("demo123", user.getUserPassword());
        assertEquals(env.base, CookieManager.getSession().getBaseUrl());
        List<CordovaWebView> pages = WebviewManager.listCordovaWebView;
        assertTrue(pages.get(pages.size() - 1).getCookieManager().getCookie(env.base).contains("JSESSIONID=" + session));
        // Saving the login must also start OffContactService.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(OffContactService.class.getName(), service.getComponent().getClassName());

        env.call("CMPServerPlugin", "clearLoginResult", "[]", "true,1");
        // clearLoginResult must send the ACTION_LOGIN_OUT broadcast.
        assertNotNull(broadcast(SpeechRobotUtil.ACTION_LOGIN_OUT));
    }

    @Test
    public void showSessionInvalidAlertBroadcastsTheDialog() throws Exception {
        env.call("CMPServerPlugin", "showSessionInvalidAlert", "[{\"title\":\"Session\",\"content\":\"Signed in elsewhere\",\"buttonTitle\":\"OK\"}]", "true,1");

        Intent alert = broadcast(ShowDialogBroadReciver.C_sShowDialogBroadReciver_Action);
        assertEquals("showSessionInvalidAlert", alert.getStringExtra("type"));
        // The data extra is passed as the failure message and must contain the dialog content.
        assertTrue(alert.getStringExtra("data"), alert.getStringExtra("data").contains("Signed in elsewhere"));
    }

    /**
     * Returns the first broadcast the application sent with the given action, or null if there was
     * none.
     */
    private static Intent broadcast(String action) {
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        for (Intent intent : sent) {
            if (action.equals(intent.getAction())) {
                return intent;
            }
        }
        return null;
    }
}
