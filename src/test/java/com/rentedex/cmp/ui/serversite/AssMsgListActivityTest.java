package com.rentedex.cmp.ui.serversite;

import static com.rentedex.cmp.ui.serversite.ServerSiteTestEnv.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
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

/** The user of a home server switches to the associated account it keeps on the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AssMsgListActivityTest {
    private ServerSiteTestEnv env;

    @Before
    public void setUp() throws Exception {
        env = new ServerSiteTestEnv();
        ServerInfo standin = env.storeServer();
        ServerInfoRealmObject home = new ServerInfoRealmObject();
        home.setServerID("home-office_http://10.0.0.1:8080");
        home.setJsonString("{\"serverID\":\"home-office\",\"serverVersion\":\"4.5.0\",\"model\":\"http\",\"ip\":\"10.0.0.1\",\"port\":\"8080\"}");
        ServerInfoManager.setServerInfoByRealm(home);
        CMPUserInfoManager.setUserInfo(user("home-office", "-7"), true);
        CMPUserInfoManager.setUserInfo(user(standin.getServerID(), "-1001"), false);
        AssociatedAccount account = new AssociatedAccount();
        account.setServerId(standin.getServerID());
        account.setSchema("http");
        account.setIp("127.0.0.1");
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

    @Test
    public void aTapOnTheAssociatedAccountSignsInToItsServer() throws Exception {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), AssMsgListActivity.class).putExtra("pushInDetailPad", false);
        AssMsgListActivity activity = Robolectric.buildActivity(AssMsgListActivity.class, open).setup().get();
        shadowOf(activity.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        assertEquals("Demo Co.", ((TextView) list.getChildAt(2).findViewById(R.id.company_name)).getText().toString());
        list.getChildAt(2).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals("standin-office-1", ServerInfoManager.getServerInfo().getServerID());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
