/*
 * Tests switching accounts from AssMsgListActivity. setUp stores the environment's server and adds
 * a home server on a port that was just freed, so nothing answers there. It stores a user for the
 * home server and one for the environment's server, and adds an associated account with
 * credentials encoded by AndroidDesUtil. Tests open the list, find rows by company name, tap them
 * and wait for MainActivity to start. The last test stops the server while an earlier check is
 * still waiting and expects the failure prompt on the page.
 */
package com.rentedex.cmp.ui.serversite;

import static com.rentedex.cmp.ui.serversite.ServerSiteTestEnv.later;
import static com.rentedex.cmp.ui.serversite.ServerSiteTestEnv.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.rentedex.cmp.R;
import com.rentedex.cmp.common.utils.safe.AndroidDesUtil;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.AssociatedAccountManager;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerInfoManager;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.entity.AssociatedAccount;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.entity.ServerInfo;
import com.rentedex.cmp.m3_base.db.manager.userinfo.CMPUserInfoManager;
import com.rentedex.cmp.m3_base.db.manager.userinfo.entity.UserInfo;
import com.rentedex.cmp.m3_base.db.object.ServerInfoRealmObject;
import com.rentedex.cmp.ui.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/** The user of a home server (no live session: a closed port of this machine) switches to the associated account it keeps on the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AssMsgListActivityTest {
    private ServerSiteTestEnv env;

    @Before
    public void setUp() throws Exception {
        env = new ServerSiteTestEnv();
        ServerInfo standin = env.storeServer();
        // Binding port 0 gives a free port. Closing the socket at the end of try leaves that port
        // with no listener.
        String closed;
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = String.valueOf(socket.getLocalPort());
        }
        ServerInfoRealmObject home = new ServerInfoRealmObject();
        // The realm ID is the name plus its URL, while the JSON's serverID is the bare
        // "home-office" that user() is given below.
        home.setServerID("home-office_http://127.0.0.1:" + closed);
        home.setJsonString("{\"serverID\":\"home-office\",\"serverVersion\":\"4.5.0\",\"model\":\"http\",\"ip\":\"127.0.0.1\",\"port\":\"" + closed + "\"}");
        ServerInfoManager.setServerInfoByRealm(home);
        CMPUserInfoManager.setUserInfo(user("home-office", "-7"), true);
        // The home user is stored with true and the environment server's user with false. The
        // tests then expect a tap to move the current server to the environment's.
        CMPUserInfoManager.setUserInfo(user(standin.getServerID(), "-1001"), false);
        AssociatedAccount account = new AssociatedAccount();
        account.setServerId(standin.getServerID());
        account.setSchema("http");
        account.setIp("127.0.0.1");
        // env.port is the environment server's port, so signing in to this account reaches that
        // server.
        account.setPort(env.port);
        account.setUserId("-1001");
        account.setLoginName(AndroidDesUtil.encode("demo"));
        account.setPassword(AndroidDesUtil.encode("demo123"));
        account.setCompanyShortName("Demo Co.");
        AssociatedAccountManager.addAssociatedAccountToCur(account);
    }

    private static UserInfo user(String server, String id) {
        UserInfo user = new UserInfo();
        user.setServerID(server);
        user.setUserID(id);
        return user;
    }

    @After
    public void tearDown() {
        env.server.stop();
    }

    /**
     * The caller chooses fromMsg. The main looper is idled once, so work posted during setup runs
     * before rows are read.
     */
    private static AssMsgListActivity open(boolean fromMsg) {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), AssMsgListActivity.class).putExtra("pushInDetailPad", false).putExtra("fromMsg", fromMsg);
        AssMsgListActivity activity = Robolectric.buildActivity(AssMsgListActivity.class, open).setup().get();
        shadowOf(activity.getMainLooper()).idle();
        return activity;
    }

    /** The list's row that shows the name, null until listed. */
    private static View row(AssMsgListActivity activity, String name) {
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // Only rows that are laid out are children, so a row not yet bound gives null.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView company = list.getChildAt(i).findViewById(R.id.company_name);
            if (company != null && name.contentEquals(company.getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** Taps the row once listed and waits for the main screen. */
    private static void switchTo(AssMsgListActivity activity, String name) throws InterruptedException {
        // Waits for the row before tapping it. peek leaves the started intent in place for the get
        // in the assertion.
        waitFor(() -> row(activity, name) != null);
        row(activity, name).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aTapOnTheAssociatedAccountSignsInToItsServer() throws Exception {
        AssMsgListActivity activity = open(false);
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // The associated account is expected as child index 2 of the list.
        assertEquals("Demo Co.", ((TextView) list.getChildAt(2).findViewById(R.id.company_name)).getText().toString());
        switchTo(activity, "Demo Co.");
        assertEquals("standin-office-1", ServerInfoManager.getServerInfo().getServerID());
    }

    @Test
    public void aTapOnAPartTimePostSignsInToItsUnit() throws Exception {
        // Switching to Demo Co. gives account -2001 and then Demo Branch gives -2002. A third
        // opening must show the check mark on the Demo Branch row, the unit signed in last.
        switchTo(open(false), "Demo Co.");
        assertEquals("-2001", CMPUserInfoManager.getUserInfo().getAccountID());
        switchTo(open(false), "Demo Branch");
        assertEquals("-2002", CMPUserInfoManager.getUserInfo().getAccountID());
        AssMsgListActivity again = open(false);
        waitFor(() -> row(again, "Demo Branch") != null);
        assertEquals(View.VISIBLE, row(again, "Demo Branch").findViewById(R.id.ass_check).getVisibility());
    }

    /** An earlier check (as the account form's http+https one) still waits on one address when the user switches from the message list to a stopped server. */
    @Test
    public void aSwitchToAStoppedServerEndsWithTheFailureMessage() throws Exception {
        // Written from the check's callback with the URL that answered. The one-element array lets
        // the lambda set it.
        String[] used = new String[1];
        AssMsgListActivity activity;
        // A loopback socket with backlog 1. The check's connection to it is accepted but never
        // answered, so that address keeps waiting while the other address answers.
        try (ServerSocket slow = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            ServerSiteCheckUtil.Params earlier = new ServerSiteCheckUtil.Params();
            earlier.context = RuntimeEnvironment.getApplication();
            earlier.urls = new String[]{"http://127.0.0.1:" + env.port, "http://127.0.0.1:" + slow.getLocalPort()};
            earlier.verifyInUseResult = new ServerSiteCheckUtil.VerifyInUseResult() {
                @Override
                public void onUse(String url, String result) {
                    used[0] = url;
                }

                @Override
                public void onError(int code, String msg) {
                }
            };
            ServerSiteCheckUtil.verifyServerInUse(earlier);
            // accept waits at most 10 s for the check's connection. A timeout throws and fails the
            // test.
            slow.setSoTimeout(10000);
            Socket waiting = slow.accept();
            // Once the live address has answered, the server is stopped and the list is opened
            // from the message side while the slow address still waits. Closing waiting then lets
            // that late check fail.
            waitFor(() -> used[0] != null);
            env.server.stop();
            activity = open(true);
            waiting.close();
        }
        // its late failure reaches the main thread's queue before the tap
        for (int i = 0; i < 200 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            // Waits up to 200 × 25 ms = 5 s and stops as soon as the main looper has queued work.
            Thread.sleep(25);
        }
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        list.getChildAt(0).performClick();
        AssMsgListFragment fragment = (AssMsgListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.ll_common_content);
        // The expected script is cmp.apromptMsg with the server_fail text quoted inside.
        String failed = "cmp.apromptMsg('" + activity.getString(R.string.server_fail) + "');";
        waitFor(() -> fragment.getAppView() != null && failed.equals(shadowOf((WebView) fragment.getAppView().getView()).getLastEvaluatedJavascript()));
        assertEquals(failed, shadowOf((WebView) fragment.getAppView().getView()).getLastEvaluatedJavascript());
        // The failure is shown through the page's script, not a dialog, so no dialog is left
        // showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        later();
        // The second tap shows a dialog at once, which then closes by itself within waitFor's
        // limit.
        list.getChildAt(0).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
