/*
 * Checks MAppManager's app records, which are looked up by app id and tied to the server current
 * at lookup. setUp resets the current server and the manager's static app cache. useServer makes a
 * server current, and saveApp writes a package folder whose manifest names html/index.html as the
 * phone entry before saving the record. The tests show that lookups are scoped per server and that
 * getAppUrl adds the manifest entry to the package path. They also show that deleting by domain
 * and name clears the records, and that the latest version compares numbers rather than text.
 */
package com.rentedex.cmp.m3_base.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.rentedex.cmp.common.base.BaseApplication;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerInfoManager;
import com.rentedex.cmp.m3_base.db.module.CMPDefaultRealmModule;
import com.rentedex.cmp.m3_base.db.object.AppInfo;
import com.rentedex.cmp.m3_base.db.object.ServerInfoRealmObject;
import com.rentedex.cmp.m3_base.utils.DBUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import io.realm.Realm;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class MAppManagerTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        Realm.init(context);
        Realm.setDefaultConfiguration(DBUtils.getEncryptionRealmConfiguration(context, "myrealm.realm", new CMPDefaultRealmModule()));
        ServerInfoManager.resetServerInfo();
        // Clearing the static app cache keeps records from an earlier test out of this one.
        MAppManager.resetStaticApps();
    }

    static void useServer(String id) {
        ServerInfoRealmObject object = new ServerInfoRealmObject();
        object.setServerID(id + "_http://127.0.0.1:8080");
        object.setJsonString("{\"serverID\":\"" + id + "\",\"serverVersion\":\"4.5.0\",\"model\":\"http\",\"ip\":\"127.0.0.1\","
                + "\"port\":\"8080\",\"serverurl\":\"" + ServerInfoManager.getServerUrl("http", "127.0.0.1", "8080", "4.5.0") + "\"}");
        ServerInfoManager.setServerInfoByRealm(object);
    }

    /** A package folder with its manifest, stored as the app record of appId. */
    static AppInfo saveApp(Context context, String appId, String version, String serverId) throws Exception {
        // The folder name joins the app id and the version, so each saved version of an app gets
        // its own package folder.
        File dir = new File(context.getFilesDir(), "moudle/" + appId + "_" + version);
        dir.mkdirs();
        Files.write(new File(dir, "manifest.json").toPath(),
                "{\"entry\":{\"phone\":\"html/index.html\"}}".getBytes(StandardCharsets.UTF_8));
        AppInfo info = new AppInfo();
        info.setAppId(appId);
        info.setName("bundle" + appId);
        info.setDomain("team");
        info.setVersion(version);
        info.setPath("file://" + dir.getAbsolutePath());
        info.setServerID(serverId);
        MAppManager.saveAppInfo(info);
        return info;
    }

    @Test
    public void savesFindsPerServerAndDeletesAppRecords() throws Exception {
        // Saved with no server id while no server is current, the record is found. Once s1 is
        // current, the same id returns null until a record for s1 is saved.
        AppInfo def = saveApp(context, "1", "1.0.0", null);
        assertEquals(def.getPath(), MAppManager.getAppInfo("1").getAppPath());
        // The app URL is the record's path followed by the phone entry read from manifest.json.
        assertEquals(def.getPath() + "/html/index.html", MAppManager.getAppUrl("1"));

        useServer("s1");
        assertNull(MAppManager.getAppInfo("1"));
        AppInfo mine = saveApp(context, "1", "1.1.0", "s1");
        assertEquals(mine.getPath() + "/html/index.html", MAppManager.getAppUrl("1"));
        assertEquals(mine.getPath(), MAppManager.getLatestVersion("bundle1", "team"));

        // deleteRecord takes domain then name, the reverse of the argument order used by
        // getLatestVersion.
        MAppManager.deleteRecord("team", "bundle1");
        MAppManager.resetStaticApps();
        assertNull(MAppManager.getAppUrl("1"));
        assertNull(MAppManager.getLatestVersion("bundle1", "team"));
    }

    @Test
    public void theLatestVersionIsTheHighestNumberNotTheLastText() throws Exception {
        useServer("s1");
        saveApp(context, "1", "1.9.0", "s1");
        AppInfo newer = saveApp(context, "1", "1.10.0", "s1");
        // As text, 1.9.0 sorts after 1.10.0, yet 1.10.0 must win because each part is compared as
        // a number and 10 is greater than 9.
        assertEquals(newer.getPath(), MAppManager.getLatestVersion("bundle1", "team"));
        assertEquals("1.10.0", MAppManager.getLatestVersionBenn("bundle1", "team").getVersion());
    }
}
