/*
 * Runs DownLoadManager against a local office-server stub that serves app packages by id.
 * Downloads are queued in a named group limited to one running download, and a listener records
 * each result in a map keyed by the request path. The tests then check the saved zip, the
 * progress, the error codes, and that DownloadedFileInfoManager returns a download only while its
 * lastModified matches. The second test shows that a request that fails at once does not stall the
 * ones queued behind it.
 */
package com.rentedex.cmp.downloadManagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.rentedex.cmp.common.base.BaseApplication;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipFile;

import io.realm.Realm;
import officeserver.OfficeServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class DownLoadManagerTest {
    private OfficeServer server;
    private String base;

    @Before
    public void start() throws Exception {
        // Realm is initialised before each test and before any download starts.
        Realm.init(RuntimeEnvironment.getApplication());
        // Port 0 lets the stub pick a free port, and base is built from the port it actually
        // bound.
        server = OfficeServer.start(0, new File("stubs/officeserver/data"));
        base = "http://127.0.0.1:" + server.getPort();
    }

    @After
    public void stop() {
        server.stop();
    }

    private DownLoadManager.ActionInfo action(String appId) {
        DownLoadManager.ActionInfo info = new DownLoadManager.ActionInfo();
        info.setPath(base + "/seeyon/rest/m3/appManager/download/" + appId);
        info.setFileDownload(new File(RuntimeEnvironment.getApplication().getFilesDir(), "zips/" + appId + ".zip"));
        info.setGroupKey("packages");
        info.extData.setFileId(info.path);
        info.extData.setOrigin(info.path);
        info.extData.setLastModified("1");
        return info;
    }

    /** Puts the download's saved path or error under its path (its progress under path + "%"). */
    private static DownLoadManager.DownloadListener recorder(DownLoadManager.ActionInfo info, Map<String, Object> results, CountDownLatch done) {
        // Only onFinish and onError count the latch down, so each download counts exactly once.
        // Progress only overwrites the "%" entry.
        return new DownLoadManager.DownloadListener(false) {
            @Override
            public void onFinish(String savePath) {
                results.put(info.path, savePath);
                done.countDown();
            }

            @Override
            public void onError(JSONObject e) {
                results.put(info.path, e);
                done.countDown();
            }

            @Override
            public void onProgressChanged(int progress, long current, long total) {
                results.put(info.path + "%", progress);
            }
        };
    }

    @Test
    public void downloadsAQueuedGroupToItsPathsAndRecordsThem() throws Exception {
        Map<String, Object> results = new ConcurrentHashMap<>();
        // One count for each of the three downloads, whether it succeeds or fails.
        CountDownLatch done = new CountDownLatch(3);
        // With at most one running download in "packages", the three requests run one after
        // another from the queue.
        DownLoadManager.setMaxDownloadingSize("packages", 1);
        DownLoadManager.ActionInfo my = action("52");
        for (DownLoadManager.ActionInfo info : new DownLoadManager.ActionInfo[]{my, action("51"), action("99")}) {
            DownLoadManager.startDownload(info, recorder(info, results, done), true);
        }
        assertTrue(done.await(20, TimeUnit.SECONDS));

        String path = (String) results.get(my.path);
        assertEquals(my.fileDownload.getAbsolutePath(), path);
        try (ZipFile zip = new ZipFile(path)) {
            assertNotNull(zip.getEntry("manifest.json"));
        }
        // The last progress value stored for app 52 is 100.
        assertEquals(100, results.get(my.path + "%"));
        assertTrue(new File((String) results.get(action("51").path)).isFile());
        // The stub answers id 99 with a failure that reaches onError as a JSONObject whose "code"
        // is "508".
        assertEquals("508", ((JSONObject) results.get(action("99").path)).getString("code"));

        // The saved path is returned while lastModified is still "1". After it becomes "2", the
        // stored record no longer matches and the lookup gives null.
        assertEquals(path, DownloadedFileInfoManager.getDownloadedFile(my, true));
        my.extData.setLastModified("2");
        assertNull(DownloadedFileInfoManager.getDownloadedFile(my, true));
    }

    @Test
    public void aMalformedPathIsReportedAndTheQueuedDownloadStillRuns() throws Exception {
        Map<String, Object> results = new ConcurrentHashMap<>();
        CountDownLatch done = new CountDownLatch(2);
        // A separate group with a limit of one, so these two downloads queue only behind each
        // other.
        DownLoadManager.setMaxDownloadingSize("malformed", 1);
        DownLoadManager.ActionInfo broken = action("52");
        broken.setPath("not a url");
        DownLoadManager.ActionInfo next = action("51");
        for (DownLoadManager.ActionInfo info : new DownLoadManager.ActionInfo[]{broken, next}) {
            info.setGroupKey("malformed");
            DownLoadManager.startDownload(info, recorder(info, results, done), true);
        }
        assertTrue(done.await(20, TimeUnit.SECONDS));

        // A path that is not a URL ends in onError with code "-1001". The queued request for app
        // 51 still downloads afterwards.
        assertEquals("-1001", ((JSONObject) results.get(broken.path)).getString("code"));
        assertTrue(new File((String) results.get(next.path)).isFile());
    }
}
