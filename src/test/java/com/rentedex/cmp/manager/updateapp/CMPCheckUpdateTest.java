package com.rentedex.cmp.manager.updateapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.rentedex.cmp.common.base.BaseApplication;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerInfoManager;
import com.rentedex.cmp.m3_base.db.module.CMPDefaultRealmModule;
import com.rentedex.cmp.m3_base.db.object.ServerInfoRealmObject;
import com.rentedex.cmp.m3_base.db.object.not_realm.AppBean;
import com.rentedex.cmp.m3_base.manager.MAppManager;
import com.rentedex.cmp.m3_base.utils.DBUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import io.realm.Realm;
import officeserver.OfficeServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class CMPCheckUpdateTest {
    private OfficeServer server;
    private final List<String> heard = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Realm.init(context);
        Realm.setDefaultConfiguration(DBUtils.getEncryptionRealmConfiguration(context, "myrealm.realm", new CMPDefaultRealmModule()));
        server = OfficeServer.start(0, new File("stubs/officeserver/data"));
        String port = String.valueOf(server.getPort());
        ServerInfoRealmObject object = new ServerInfoRealmObject();
        object.setServerID("standin-office-1_http://127.0.0.1:" + port);
        object.setJsonString("{\"serverID\":\"standin-office-1\",\"serverVersion\":\"4.5.0\",\"model\":\"http\",\"ip\":\"127.0.0.1\","
                + "\"port\":\"" + port + "\",\"contextPath\":\"/rentedex\",\"serverurl\":\""
                + ServerInfoManager.getServerUrl("http", "127.0.0.1", port, "4.5.0") + "\"}");
        ServerInfoManager.setServerInfoByRealm(object);
    }

    @After
    public void tearDown() {
        CMPCheckUpdate.cancel();
        server.stop();
    }

    private void check() throws InterruptedException {
        heard.clear();
        CMPCheckUpdate.check(new CMPCheckUpdate.DownloadListener() {
            @Override
            public void isDownloadStart() {
                heard.add("start");
            }

            @Override
            public void isDownloadFinish(boolean isFinish) {
                heard.add("finish");
            }

            @Override
            public void isDownloadError(int errorCode) {
                heard.add("error " + errorCode);
            }
        }, 10000, false);
        for (int i = 0; i < 200 && (heard.isEmpty() || heard.equals(java.util.Collections.singletonList("start"))); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void installsTheChangedPackagesThenFindsNothingToFetch() throws Exception {
        assertTrue(CMPCheckUpdate.isFirstCheck());
        check();
        assertEquals("[start, finish]", heard.toString());
        AppBean my = MAppManager.getAppInfo("52");
        assertNotNull(my);
        assertTrue(new File(my.getAppPath().substring("file://".length()), "layout/my-index.html").isFile());
        assertNotNull(MAppManager.getAppInfo("51"));
        assertFalse(CMPCheckUpdate.isFirstCheck());

        check();
        assertEquals("[finish]", heard.toString());
    }

    @Test
    public void reportsNoAnswerAsOffline() throws Exception {
        server.stop();
        check();
        assertEquals("[error 13]", heard.toString());
        assertFalse(CMPCheckUpdate.isUpdating());
        server = OfficeServer.start(0, new File("stubs/officeserver/data"));
    }
}
