/*
 * Checks UrlInterceptParserUtil.ReplaceLoadUrl, which rewrites URLs on .cmp hosts. A
 * collaboration.v5.cmp address with /v maps into the stored package of the newest version for that
 * name and domain. seeyonbase.v5.cmp maps to the current server under /rentedex.
 */
package com.rentedex.cmp.m3_base.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.rentedex.cmp.common.base.BaseApplication;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerInfoManager;
import com.rentedex.cmp.m3_base.db.module.CMPDefaultRealmModule;
import com.rentedex.cmp.m3_base.db.object.AppInfo;
import com.rentedex.cmp.m3_base.db.object.ServerInfoRealmObject;
import com.rentedex.cmp.m3_base.manager.MAppManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import io.realm.Realm;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class UrlInterceptParserUtilTest {

    /**
     * Each call saves a record for app 1, named collaboration, in domain v5, on server s1; the
     * records differ only in version and path.
     */
    private static void save(String version, String path) {
        AppInfo info = new AppInfo();
        info.setAppId("1");
        info.setName("collaboration");
        info.setDomain("v5");
        info.setVersion(version);
        info.setPath(path);
        info.setServerID("s1");
        MAppManager.saveAppInfo(info);
    }

    @Test
    public void virtualAppUrlPointsIntoNewestStoredPackage() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Realm.init(context);
        Realm.setDefaultConfiguration(DBUtils.getEncryptionRealmConfiguration(context, "myrealm.realm", new CMPDefaultRealmModule()));
        ServerInfoManager.resetServerInfo();
        MAppManager.resetStaticApps();
        ServerInfoRealmObject server = new ServerInfoRealmObject();
        server.setServerID("s1_http://127.0.0.1:8080");
        server.setJsonString("{\"serverID\":\"s1\",\"serverVersion\":\"4.5.0\",\"model\":\"http\",\"ip\":\"127.0.0.1\",\"port\":\"8080\"}");
        ServerInfoManager.setServerInfoByRealm(server);
        // The newer version is saved first, so picking the last record saved would give the old
        // path and fail.
        save("1.2.0", "file:///data/moudle/new");
        save("1.1.0", "file:///data/moudle/old");

        // The host gives name and domain, /v is dropped, and the remaining path with its query is
        // added to the newest package path.
        assertEquals("file:///data/moudle/new/html/details/summary.html?id=3",
                UrlInterceptParserUtil.ReplaceLoadUrl("http://collaboration.v5.cmp/v/html/details/summary.html?id=3"));
        assertEquals("http://127.0.0.1:8080/rentedex/rest/x",
                UrlInterceptParserUtil.ReplaceLoadUrl("http://seeyonbase.v5.cmp/rest/x"));
    }
}
