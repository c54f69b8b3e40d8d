package com.rentedex.cmp.manager.updateapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;

import com.rentedex.cmp.R;
import com.rentedex.cmp.common.base.BaseApplication;
import com.rentedex.cmp.common.view.ordereddialog.OrderedDialogQueue;
import com.rentedex.cmp.lib_http.utile.OkHttpRequestUtil;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerInfoManager;
import com.rentedex.cmp.m3_base.db.module.CMPDefaultRealmModule;
import com.rentedex.cmp.m3_base.db.object.AppInfo;
import com.rentedex.cmp.m3_base.db.object.ServerInfoRealmObject;
import com.rentedex.cmp.m3_base.db.object.not_realm.AppBean;
import com.rentedex.cmp.m3_base.manager.MAppManager;
import com.rentedex.cmp.m3_base.receiver.M3AppOnlineStatusReceiver;
import com.rentedex.cmp.m3_base.utils.DBUtils;
import com.rentedex.cmp.m3_base.utils.UrlInterceptParserUtil;
import com.rentedex.cmp.ui.main.MainActivity;
import com.rentedex.cpm.lib_cardbag.CardbagServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.realm.Realm;
import officeserver.OfficeServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class CMPCheckUpdateTest {
    private OfficeServer server;
    /**
     * Callbacks append here while the test thread polls it with isEmpty, equals, contains and
     * toString, and a copy-on-write list gives each of those reads a stable snapshot.
     */
    private final List<String> heard = new java.util.concurrent.CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Realm.init(context);
        // The default Realm configuration must be set before setServerInfoByRealm below stores its
        // object.
        Realm.setDefaultConfiguration(DBUtils.getEncryptionRealmConfiguration(context, "myrealm.realm", new CMPDefaultRealmModule()));
        // Port 0 lets the server take any free port, and getPort reads back the one it got.
        server = OfficeServer.start(0, new File("stubs/officeserver/data"));
        String port = String.valueOf(server.getPort());
        ServerInfoRealmObject object = new ServerInfoRealmObject();
        object.setServerID("standin-office-1_http://127.0.0.1:" + port);
        // serverurl comes from ServerInfoManager.getServerUrl with the same model, ip, port and
        // version, so it has whatever form that method builds.
        object.setJsonString("{\"serverID\":\"standin-office-1\",\"serverVersion\":\"4.5.0\",\"model\":\"http\",\"ip\":\"127.0.0.1\","
                + "\"port\":\"" + port + "\",\"contextPath\":\"/rentedex\",\"serverurl\":\""
                + ServerInfoManager.getServerUrl("http", "127.0.0.1", port, "4.5.0") + "\"}");
        ServerInfoManager.setServerInfoByRealm(object);
    }

    @After
    public void tearDown() {
        // CMPCheckUpdate and CMPBackgroundCheckUpdate are reached through static members, so their
        // state is reset here or it would carry into the next test.
        CMPCheckUpdate.cancel();
        CMPBackgroundCheckUpdate.clearUpdateTag();
        server.stop();
    }

    /**
     * Starts a foreground check and returns once the listener has reported an outcome, with heard
     * cleared first so it holds only this run's events.
     */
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
        // Polls at most 200 times at 50 ms, about 10 seconds, while heard is empty or exactly
        // ["start"]; idling the main looper runs callbacks posted there. For example, [start]
        // keeps waiting, while [start, finish] or [error 13] ends the loop. On timeout the loop
        // just ends and the caller's assertion fails.
        for (int i = 0; i < 200 && (heard.isEmpty() || heard.equals(java.util.Collections.singletonList("start"))); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void installsTheChangedPackagesThenFindsNothingToFetch() throws Exception {
        // No check has run yet in this test, so the first-check flag must still be set; after one
        // complete run it must be cleared.
        assertTrue(CMPCheckUpdate.isFirstCheck());
        check();
        assertEquals("[start, finish]", heard.toString());
        AppBean my = MAppManager.getAppInfo("52");
        assertNotNull(my);
        assertTrue(new File(my.getAppPath().substring("file://".length()), "layout/my-index.html").isFile());
        assertNotNull(MAppManager.getAppInfo("51"));
        assertFalse(CMPCheckUpdate.isFirstCheck());

        // Nothing has changed on the server since the first run, so only "finish" is expected,
        // with no "start".
        check();
        assertEquals("[finish]", heard.toString());
    }

    @Test
    public void reportsNoAnswerAsOffline() throws Exception {
        // With the server stopped, the only expected event is error code 13, and isUpdating must
        // be false afterwards.
        server.stop();
        check();
        assertEquals("[error 13]", heard.toString());
        assertFalse(CMPCheckUpdate.isUpdating());
        // A new server is started, on a new port, because tearDown calls server.stop() again.
        server = OfficeServer.start(0, new File("stubs/officeserver/data"));
    }

    @Test
    public void aPackageWithAutomergeHasItsFilesMergedIntoTheTargetPageThatIsServed() throws Exception {
        check();
        // ReplaceLoadUrl turns the app URL into a local page URI, whose path is read as a UTF-8
        // file.
        String page = UrlInterceptParserUtil.ReplaceLoadUrl("http://my.m3.cmp/v/layout/my-index.html");
        String html = new String(Files.readAllBytes(new File(Uri.parse(page).getPath()).toPath()), "UTF-8");
        // custom-footer must appear after position 0 and before the last </body>, that is, merged
        // inside the body; the page text is the failure message.
        assertTrue(html, html.indexOf("custom-footer") > 0 && html.indexOf("custom-footer") < html.lastIndexOf("</body>"));
    }

    private String serverId() {
        return ServerInfoManager.getServerInfo().getServerID();
    }

    /** A record of app 52 older than the server's: the checks after the first run in the background. */
    private void installedEarlier() {
        AppInfo info = new AppInfo();
        info.setAppId("52");
        info.setName("my");
        info.setDomain("m3");
        info.setVersion("0.9.0");
        info.setPath("file:///old/my");
        info.setAppZipMd5("0ld");
        // The record belongs to the server stored in setUp, the same ID the cache lookups use.
        info.setServerID(serverId());
        MAppManager.saveAppInfo(info);
        MAppManager.resetStaticApps();
    }

    @Test
    public void theBackgroundCheckKeepsTheChangedPackagesInTheCacheAndItsListenersHearTheFinish() throws Exception {
        installedEarlier();
        // The start callback records its code, 0 being expected, and only then registers the
        // listener, so "started 0" always comes before "finish" in heard.
        CMPBackgroundUtil.startUpdateZip((code, msg) -> {
            heard.add("started " + code);
            CMPBackgroundCheckUpdate.addCMPUpdateListener(listener, false);
        });
        CardbagServer.await(() -> heard.contains("finish"));
        assertEquals("[started 0, finish]", heard.toString());
        // Four changed packages are expected in this server's cache after the run.
        assertEquals(4, CMPBackgroundCheckUpdate.getCacheFileList(serverId()).size());
        assertTrue(CMPBackgroundCheckUpdate.hasUpdateZip());
    }

    /**
     * Shared by both background tests: progress is ignored and only error and finish are recorded.
     * Being an instance field, it is set when the test object is built, before any test method
     * runs.
     */
    private final CMPBackgroundCheckUpdate.UpdateListener listener = new CMPBackgroundCheckUpdate.UpdateListener() {
        @Override
        public void onChange(int done, int total, String progress) {
        }

        @Override
        public void onError(String error) {
            heard.add("error");
        }

        @Override
        public void onFinish() {
            heard.add("finish");
        }
    };

    @Test
    public void aLostConnectionFailsTheBackgroundRunAndARegainedOneRetriesIt() throws Exception {
        installedEarlier();
        // Runs tasks already posted to the main looper, so the poll below waits only for what the
        // new run posts.
        ShadowLooper.idleMainLooper();
        CMPBackgroundUtil.startUpdateZip((code, msg) -> CMPBackgroundCheckUpdate.addCMPUpdateListener(listener, false));
        // Waits at most 400 rounds of 25 ms, about 10 seconds, and stops as soon as the main
        // looper has work queued.
        for (int i = 0; i < 400 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            Thread.sleep(25); // until the server's list is handed to the main thread
        }
        int port = server.getPort();
        server.stop(); // the connection is lost before the packages come
        CardbagServer.await(() -> heard.contains("error"));
        // Restarting on the old port keeps the stored server record pointing at a live server for
        // the retry.
        server = OfficeServer.start(port, new File("stubs/officeserver/data"));
        ConnectivityManager network = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkInfo online = network.getActiveNetworkInfo();
        // Sends two connectivity broadcasts: first with no active network, then with the original
        // one, so the receiver sees offline and then online. It idles the main looper after each.
        for (NetworkInfo info : new NetworkInfo[]{null, online}) {
            shadowOf(network).setActiveNetworkInfo(info);
            new M3AppOnlineStatusReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            ShadowLooper.idleMainLooper();
        }
        CardbagServer.await(() -> heard.contains("finish"));
        assertEquals(4, CMPBackgroundCheckUpdate.getCacheFileList(serverId()).size());
    }

    @Test
    public void theCachedPackagesAreInstalledThenTheMainScreenRestarts() throws Exception {
        File cache = CMPBackgroundCheckUpdate.INSTANCE.getCacheFile(serverId());
        // Fetches app 52's package synchronously, with a 5000 timeout, and writes it as a.zip, so
        // the cache holds one valid package.
        Files.write(new File(cache, "a.zip").toPath(), OkHttpRequestUtil.getSync("http://127.0.0.1:" + server.getPort()
                + "/api/mobile/app/download/52", 5000).body().bytes());
        Activity activity = Robolectric.setupActivity(Activity.class);
        CMPZipCopyUtil.INSTANCE.showUpdateZipDialog(activity, null);
        Intent[] next = {null};
        // The lambda cannot assign a local variable, so a one-element array carries the started
        // intent out of the wait.
        CardbagServer.await(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        assertTrue(next[0].getBooleanExtra("fastLogin", false));
        assertTrue(new File(MAppManager.getAppInfo("52").getAppPath().substring(7), "layout/my-index.html").isFile());
    }

    @Test
    public void aBrokenCachedPackageGivesItsMessageAndTheCallbackFalse() throws Exception {
        File cache = CMPBackgroundCheckUpdate.INSTANCE.getCacheFile(serverId());
        Activity activity = Robolectric.setupActivity(Activity.class);
        // errorMsg is emptied first, so the non-empty check at the end shows that this run set it.
        CMPBackgroundUtil.setErrorMsg("");
        Files.write(new File(cache, "b.zip").toPath(), "not a package".getBytes());
        List<Boolean> result = new ArrayList<>();
        // result::add collects every callback value, so the test can wait until one arrives.
        CMPZipCopyUtil.INSTANCE.showUpdateZipDialog(activity, result::add);
        CardbagServer.await(() -> !result.isEmpty());
        assertEquals("[false]", result.toString());
        assertFalse(CMPBackgroundUtil.errorMsg.isEmpty());
    }

    @Test
    public void withoutAStoredServerTheUpdateDialogGivesTheCallbackFalse() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // Deletes the stored server by its key. The assertion right after the call, with no
        // waiting, expects the callback to have run before showUpdateZipDialog returned.
        ServerInfoManager.deleteServerInfo(ServerInfoManager.getServerInfo().getpKey());
        List<Boolean> result = new ArrayList<>();
        CMPZipCopyUtil.INSTANCE.showUpdateZipDialog(activity, result::add);
        assertEquals("[false]", result.toString());
    }

    @Test
    public void aScreenOpeningAPackageStillDownloadingSaysSoAndGoesBack() throws Exception {
        installedEarlier();
        Activity screen = Robolectric.setupActivity(Activity.class);
        // Marks app 52 as downloading; the finally block clears the mark because it is static and
        // would affect later tests.
        MAppManager.setDownloadApp(true, Collections.singletonList("52"), null);
        CMPZipCopyUtil.reSetBoolean(); // notices earlier tests' screens left open
        // The dialog queue is emptied so the notice is not held behind dialogs from earlier tests.
        OrderedDialogQueue.reset();
        try {
            UrlInterceptParserUtil.ReplaceLoadUrl("http://my.m3.cmp/v/layout/my-index.html");
            ShadowLooper.idleMainLooper();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog instanceof ZIPUpdateDialog && dialog.isShowing());
            // Pressing the sure button must finish the screen that opened the page.
            dialog.findViewById(R.id.tv_dialog_sure).performClick();
            ShadowLooper.idleMainLooper();
            assertTrue(screen.isFinishing());
        } finally {
            MAppManager.setDownloadApp(false, null, null);
        }
    }
}
