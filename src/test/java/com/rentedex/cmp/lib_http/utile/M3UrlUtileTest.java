/*
 * Checks how M3UrlUtile turns a path into a full request URL for whatever server ServerInfoManager
 * currently holds. useServer stores a server record whose version decides the URL layout, and the
 * test switches between versions to see the URLs follow. With no server, both builders return
 * null. Version 1.8.0 puts the login path under mobile_portal, and 4.5.0 rewrites it under
 * rentedex/rest/m3.
 */
package com.rentedex.cmp.lib_http.utile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.rentedex.cmp.common.base.BaseApplication;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerInfoManager;
import com.rentedex.cmp.m3_base.db.module.CMPDefaultRealmModule;
import com.rentedex.cmp.m3_base.db.object.ServerInfoRealmObject;
import com.rentedex.cmp.m3_base.utils.DBUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import io.realm.Realm;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class M3UrlUtileTest {

    private static void useServer(String version) {
        ServerInfoRealmObject object = new ServerInfoRealmObject();
        // The id joins the version with the address, so each version gets its own id. The
        // serverurl field comes from ServerInfoManager.getServerUrl, so it matches the URL the
        // manager itself computes for that version.
        object.setServerID("s" + version + "_http://127.0.0.1:8080");
        object.setJsonString("{\"serverID\":\"s\",\"serverVersion\":\"" + version + "\",\"model\":\"http\",\"ip\":\"127.0.0.1\","
                + "\"port\":\"8080\",\"serverurl\":\"" + ServerInfoManager.getServerUrl("http", "127.0.0.1", "8080", version) + "\"}");
        ServerInfoManager.setServerInfoByRealm(object);
    }

    @Test
    public void requestUrlsFollowTheCurrentServer() {
        Context context = RuntimeEnvironment.getApplication();
        Realm.init(context);
        // Server records go through this encrypted default Realm configuration. resetServerInfo
        // then clears the current server, so the two null checks see no server at all.
        Realm.setDefaultConfiguration(DBUtils.getEncryptionRealmConfiguration(context, "myrealm.realm", new CMPDefaultRealmModule()));
        ServerInfoManager.resetServerInfo();
        assertNull(M3UrlUtile.getRequestM3Path("/api/verification/login"));
        assertNull(M3UrlUtile.getRequestV5Path("/rest/m3/statistics/wakeUp"));

        useServer("1.8.0");
        assertEquals("http://127.0.0.1:8080/mobile_portal/api/verification/login", M3UrlUtile.getRequestM3Path("/api/verification/login"));

        useServer("4.5.0");
        // On 4.5.0 the M3 path /api/verification/login becomes
        // /rentedex/rest/m3/login/verification, and getRequestM3PathForRentedex gives the same
        // URL.
        assertEquals("http://127.0.0.1:8080/rentedex/rest/m3/login/verification", M3UrlUtile.getRequestM3Path("/api/verification/login"));
        assertEquals("http://127.0.0.1:8080/rentedex/rest/m3/login/verification", M3UrlUtile.getRequestM3PathForRentedex("/api/verification/login"));
        assertEquals("http://127.0.0.1:8080/rentedex/rest/m3/statistics/wakeUp", M3UrlUtile.getRequestV5Path("/rest/m3/statistics/wakeUp"));
    }

    @Test
    public void aRelativePageUrlGetsTheBannerFlag() {
        Context context = RuntimeEnvironment.getApplication();
        Realm.init(context);
        Realm.setDefaultConfiguration(DBUtils.getEncryptionRealmConfiguration(context, "myrealm.realm", new CMPDefaultRealmModule()));
        useServer("4.5.0");
        // For a relative page and the value 1, the result is the page with useNativebanner=0 added
        // as its query.
        assertEquals("a.html?useNativebanner=0", M3UrlUtile.getM3LocalUrl("a.html", 1));
    }
}
