/*
 * Robolectric tests call CMPAccountPlugin through MeetingTestEnv, which provides a local server in
 * env.server and a host activity in env.host. env.call runs a plugin action with JSON arguments
 * and is given a fragment expected in the answer, such as true,1,[...] for success or false,9,...
 * for an error; env.exec runs an action under a given callback ID. start stores a user with
 * account -2001, password demo123 and IP login, and stop shuts the server down. The tests cover
 * login info, password checks, app and config refreshes, screen launches and the font setting.
 */
package com.rentedex.cmp.plugins.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.rentedex.cmp.downloadManagement.pm.MeetingTestEnv;
import com.rentedex.cmp.m3_base.db.manager.userinfo.CMPUserInfoManager;
import com.rentedex.cmp.m3_base.db.manager.userinfo.entity.UserInfo;
import com.rentedex.cmp.manager.app.ServerAppInfoManager;
import com.rentedex.cmp.ui.PrivacyProtectionActivity;
import com.rentedex.cmp.ui.serversite.AssMsgListActivity;
import com.rentedex.cmp.ui.serversite.AssociatedAccountListActivity;
import com.rentedex.cmp.ui.serversite.PartJobManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A signed-in page reads and checks the user's account, settings and app list through CMPAccountPlugin. */
@RunWith(RobolectricTestRunner.class)
public class CMPAccountPluginTest {
    private MeetingTestEnv env;
    private UserInfo user;

    @Before
    public void start() throws Exception {
        env = new MeetingTestEnv();
        // PartJobManager is reset before each test, so its state does not carry over from earlier
        // tests.
        PartJobManager.reset();
        // The current user is modified and written back, so the plugin reads these values.
        user = CMPUserInfoManager.getUserInfo();
        user.setAccountID("-2001");
        user.setUserPassword("demo123");
        user.setLoginType(UserInfo.LoginType.TYPE_IP);
        CMPUserInfoManager.setUserInfo(user);
    }

    @After
    public void stop() {
        env.server.stop();
    }

    @Test
    public void setLoginInfoKeepsWhatGetLoginInfoAnswers() throws Exception {
        env.exec("CMPAccountPlugin", "setLoginInfo", "set1", "[{\"ticket\":\"T1\"}]");
        // The object saved by setLoginInfo comes back as one escaped JSON string inside the answer
        // array.
        env.call("CMPAccountPlugin", "getLoginInfo", "[]", "true,1,[\"{\\\"ticket\\\":\\\"T1\\\"}\"]");
    }

    @Test
    public void checkPasswordComparesTheStoredPassword() throws Exception {
        env.call("CMPAccountPlugin", "checkPassword", "[{\"password\":\"demo123\"}]", "true,1,[\"1\"]");
        // A matching password answers "1" and any other answers "0".
        env.call("CMPAccountPlugin", "checkPassword", "[{\"password\":\"wrong\"}]", "true,1,[\"0\"]");
    }

    @Test
    public void checkPasswordOfAnSmsSignInAsksTheServer() throws Exception {
        // With no stored password and an SMS login type, the same "1" and "0" answers are
        // expected, which by the test's name come from the server.
        user.setUserPassword(null);
        user.setLoginType(UserInfo.LoginType.phoneVerifyTabByMsg);
        CMPUserInfoManager.setUserInfo(user);
        env.call("CMPAccountPlugin", "checkPassword", "[{\"password\":\"demo123\"}]", "true,1,[\"1\"]");
        env.call("CMPAccountPlugin", "checkPassword", "[{\"password\":\"wrong\"}]", "true,1,[\"0\"]");
    }

    @Test
    public void refreshesAndAnswersConfigAppListAndServer() throws Exception {
        env.call("CMPAccountPlugin", "refreshAppListAndConfigInfo", "[]", "true,1");
        // After the refresh, both the app list and the config request must report true.
        env.call("CMPAccountPlugin", "getAppAndConfigRequestStatus", "[]", "\\\"applist\\\":true,\\\"config\\\":true");
        env.call("CMPAccountPlugin", "getConfigInfo", "[]", "true,1");
        env.call("CMPAccountPlugin", "refreshAppList", "[]", "true,1");
        assertTrue(ServerAppInfoManager.hasPermissionsByAppKey("uc"));
        env.call("CMPAccountPlugin", "getServerInfo", "[]", "\\\"ip\\\":\\\"127.0.0.1\\\",\\\"port\\\":\\\"" + env.server.getPort());
    }

    @Test
    public void getAssociateAccountStateCountsPostsInOtherUnits() throws Exception {
        env.call("CMPAccountPlugin", "getAssociateAccountState", "[]", "{\"state\":1}");
    }

    @Test
    public void opensTheAccountAndPrivacyScreens() throws Exception {
        // Each row pairs a plugin action with the activity class it must start.
        String[][] screens = {{"openAssociateAccountList", AssociatedAccountListActivity.class.getName()},
                {"openAssociateAccountSwitcher", AssMsgListActivity.class.getName()},
                {"showPrivacyProtection", PrivacyProtectionActivity.class.getName()}};
        for (String[] screen : screens) {
            env.call("CMPAccountPlugin", screen[0], "[]", "true,1");
            Intent opened = shadowOf(env.host).getNextStartedActivity();
            assertEquals(screen[1], opened.getComponent().getClassName());
            // Only the open actions are checked. The default of true makes a missing
            // pushInDetailPad extra fail the check.
            if (!screen[0].startsWith("show")) {
                assertFalse(opened.getBooleanExtra("pushInDetailPad", true));
            }
        }
    }

    @Test
    public void setMinStandardFontSavesTheScaleAndTellsTheScreens() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        int[] heard = {0};
        // Counts broadcasts on the font action, so exactly one send can be checked.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard[0]++;
            }
        }, new IntentFilter("com.rentedex.cmp.fontSetBroadcast"));

        env.call("CMPAccountPlugin", "setMinStandardFont", "[{\"size\":15}]", "true,1");
        // Size 15 must be stored as fontScale 1.2 in the "default" preferences, within 0.001.
        assertEquals(1.2f, app.getSharedPreferences("default", Context.MODE_PRIVATE).getFloat("fontScale", 0), 0.001);
        assertEquals(1, heard[0]);
        // Size 20 must be refused, with code 5000 in the error answer.
        env.call("CMPAccountPlugin", "setMinStandardFont", "[{\"size\":20}]", "false,9,[{\"code\":5000");
    }
}
