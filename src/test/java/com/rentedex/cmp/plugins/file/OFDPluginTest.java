/*
 * Checks that the file plugin's openOFD action downloads an OFD document from the test office
 * server and then opens it in the reader chosen by the stored ofd config. With an external reader
 * package installed, the plugin starts that package, answers nothing while it is open, and answers
 * with the local path once the reader broadcasts a finished save, copying the saved file over the
 * download. With the seal reader configured, an empty licence code is refused with a toast, and a
 * given code is passed to the in-app reader screen, whose own licence check fails, finishes the
 * screen and answers the page with the failure text.
 */
package com.rentedex.cmp.plugins.file;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.rentedex.cmp.downloadManagement.activity.CaltemexOfdActivity;
import com.rentedex.cmp.downloadManagement.pm.MeetingTestEnv;
import com.rentedex.cmp.downloadmanagment.R;
import com.rentedex.cmp.m3_base.utils.FilePathUtils;
import com.rentedex.cmp.m3_base.utils.LocalDataUtile;
import com.rentedex.cmp.ui.main.utile.PictureLongClickUtilTest;
import com.suwell.ofdreader.SuwellApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** A page opens an OFD document: downloaded from the office server, then shown in the reader the server's config names. */
@RunWith(RobolectricTestRunner.class)
public class OFDPluginTest {
    private MeetingTestEnv env;
    private String args;

    @Before
    public void start() throws Exception {
        env = new MeetingTestEnv();
        // The path names file 6001 on the test server; it is used both as the download path and as
        // the origin in extData.
        String path = env.base + "/rentedex/rest/paperlessMaterialResource/file/6001"; // a document the server keeps
        // filename report plus fileType .ofd gives the local name report.ofd that the first test
        // looks for.
        args = "[{\"filename\":\"report\",\"fileType\":\".ofd\",\"path\":\"" + path + "\",\"extData\":{\"fileId\":\"6001\",\"lastModified\":\"1\",\"origin\":\"" + path + "\"}}]";
    }

    @After
    public void stop() {
        env.server.stop();
    }

    @Test
    public void downloadsTheDocumentOpensItInTheReaderAndAnswersWithItsPathOnSave() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Registering a package under the reader's package name, with versionCode 34, lets the
        // plugin find an installed reader to send the document to.
        PackageInfo reader = new PackageInfo();
        reader.packageName = SuwellApi.READER_PACKAGE;
        reader.versionCode = 34;
        shadowOf(app.getPackageManager()).installPackage(reader);
        env.exec("OFDPlugin", "openOFD", "ofd1", args);

        // A one-slot array lets the waiting lambda keep the intent it took from the queue.
        Intent[] opened = new Intent[1];
        env.until(() -> (opened[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(SuwellApi.READER_PACKAGE, opened[0].getPackage());
        File document = new File(FilePathUtils.getOfficeDownload(env.host), "report.ofd");
        // The server sends the bytes of its report.pdf data file for id 6001, and the downloaded
        // report.ofd must match them byte for byte.
        assertArrayEquals(Files.readAllBytes(new File("stubs/officeserver/data/meeting/report.pdf").toPath()), Files.readAllBytes(document.toPath()));
        // While the reader is open the page has no answer yet.
        assertNull(env.answer("ofd1", ""));

        File saved = new File(app.getCacheDir(), "saved.ofd");
        Files.write(saved.toPath(), "signed".getBytes(StandardCharsets.UTF_8));
        // The finished-save broadcast carries the saved file's path and modified set to true; the
        // plugin then answers with the download's path and overwrites the download with the saved
        // content, as the next lines check.
        app.sendBroadcast(new Intent(SuwellApi.ACTION_SAVE_FINISHED).putExtra("path", saved.getPath()).putExtra("modified", true));
        String answer = env.await("ofd1", "report.ofd");
        // JSON escapes slashes as \/, so they are undone before the path is searched for.
        assertTrue(answer, answer.replace("\\/", "/").contains(document.getPath()));
        assertEquals("signed", new String(Files.readAllBytes(document.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void theSealReaderNeedsItsLicenceCodeWhichTheLicenceCheckRefuses() throws Exception {
        // An empty djAuthCode makes the plugin toast that the code is missing and start no screen
        // for ofd2.
        LocalDataUtile.saveDataForKey("config_key_ofd", "{\"data\":{\"reader\":\"dj\",\"djAuthCode\":\"\"}}", true, true, true);
        env.exec("OFDPlugin", "openOFD", "ofd2", args);
        env.until(() -> env.host.getString(R.string.str_dj_no_code).equals(PictureLongClickUtilTest.toast()));

        // With a code present, the same call starts the in-app OFD screen and passes the code on
        // as the djAuthCode extra.
        LocalDataUtile.saveDataForKey("config_key_ofd", "{\"data\":{\"reader\":\"dj\",\"djAuthCode\":\"CODE-1\"}}", true, true, true);
        env.exec("OFDPlugin", "openOFD", "ofd3", args);
        Intent[] opened = new Intent[1];
        env.until(() -> (opened[0] = shadowOf(env.host).getNextStartedActivity()) != null);
        assertEquals(CaltemexOfdActivity.class.getName(), opened[0].getComponent().getClassName());
        assertEquals("CODE-1", opened[0].getStringExtra("djAuthCode"));
        // Building the screen runs its licence check, which fails here: it toasts the failure and
        // finishes.
        CaltemexOfdActivity shown = Robolectric.buildActivity(CaltemexOfdActivity.class, opened[0]).setup().get();
        assertEquals(env.host.getString(R.string.caltemex_ofd_auth_failed), PictureLongClickUtilTest.toast());
        assertTrue(shown.isFinishing());
        env.pump();
        // ofd2 stays unanswered, while ofd3 gets the auth-failed text as its answer.
        assertNull(env.answer("ofd2", ""));
        assertNotNull(env.answer("ofd3", env.host.getString(R.string.caltemex_ofd_auth_failed)));
    }
}
