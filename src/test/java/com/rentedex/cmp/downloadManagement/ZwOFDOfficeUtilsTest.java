/*
 * Opens an OFD file through ZwOFDOfficeUtils with a fake reader app installed in Robolectric's
 * package manager. A newer reader is started with an intent, and its save-finished broadcast
 * copies the saved file over the original and reports the path through the callback. Config can
 * select a reader that needs an authorisation code, and a missing code ends in a toast. When the
 * reader is too old, or the font is missing, a dialog's confirm button starts an https download
 * page.
 */
package com.rentedex.cmp.downloadManagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.rentedex.cmp.common.base.BaseApplication;
import com.rentedex.cmp.downloadmanagment.R;
import com.rentedex.cmp.m3_base.utils.LocalDataUtile;
import com.suwell.ofdreader.SuwellApi;

import io.realm.Realm;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class ZwOFDOfficeUtilsTest {
    private Activity activity;
    private File ofd;

    @Before
    public void setUp() throws Exception {
        Realm.init(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Each test starts from a doc.ofd in the files directory that contains "old". The first
        // test checks that this content is replaced.
        ofd = new File(activity.getFilesDir(), "doc.ofd");
        Files.write(ofd.toPath(), "old".getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void opensInTheReaderAppAndCopiesItsSaveBack() throws Exception {
        PackageInfo reader = new PackageInfo();
        reader.packageName = SuwellApi.READER_PACKAGE;
        // Version 34 is accepted and the reader is started. With 33, as in the last test, open
        // returns false and shows a download dialog.
        reader.versionCode = 34;
        shadowOf(activity.getPackageManager()).installPackage(reader);
        File saved = new File(activity.getCacheDir(), "saved.ofd");
        Files.write(saved.toPath(), "signed".getBytes(StandardCharsets.UTF_8));
        String[] reported = new String[1];

        // The started intent carries isModify true. The callback records the path it is given in
        // reported[0].
        assertTrue(ZwOFDOfficeUtils.open(activity, ofd.getPath(), true, false, (path, modified) -> reported[0] = path));
        Application app = RuntimeEnvironment.getApplication();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(SuwellApi.READER_PACKAGE, started.getPackage());
        assertTrue(started.getBooleanExtra("isModify", false));

        // Stands in for the reader's save-finished broadcast, naming the saved copy and
        // modified=true. Idling the main looper delivers it to the receiver that open registered.
        app.sendBroadcast(new Intent(SuwellApi.ACTION_SAVE_FINISHED).putExtra("path", saved.getPath()).putExtra("modified", true));
        shadowOf(Looper.getMainLooper()).idle();
        // The callback gets the original file's path. The original now holds the saved copy's
        // content, and the copy is deleted.
        assertEquals(ofd.getPath(), reported[0]);
        assertEquals("signed", new String(Files.readAllBytes(ofd.toPath()), StandardCharsets.UTF_8));
        assertFalse(saved.exists());
    }

    @Test
    public void caltemexReaderNeedsAnAuthorisationCode() {
        // Stores an OFD config whose reader is "dj" and whose djAuthCode is empty. The
        // four-argument open then refuses and toasts str_dj_no_code.
        LocalDataUtile.saveDataForKey("config_key_ofd", "{\"data\":{\"reader\":\"dj\",\"djAuthCode\":\"\"}}", true, true, true);

        assertFalse(ZwOFDOfficeUtils.open(activity, ofd.getPath(), false, "code"));
        assertEquals(activity.getString(R.string.str_dj_no_code), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theReaderAndFontDownloadsAreFetchedOverHttps() {
        PackageInfo reader = new PackageInfo();
        reader.packageName = SuwellApi.READER_PACKAGE;
        reader.versionCode = 33;
        shadowOf(activity.getPackageManager()).installPackage(reader);
        Application app = RuntimeEnvironment.getApplication();

        // Confirming the dialog and idling the looper starts an activity whose data URI uses
        // https. installCaltemexFont then does the same for the font download.
        assertFalse(ZwOFDOfficeUtils.open(activity, ofd.getPath(), false, false, null));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https", shadowOf(app).getNextStartedActivity().getData().getScheme());
        assertFalse(ZwOFDOfficeUtils.installCaltemexFont(activity));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https", shadowOf(app).getNextStartedActivity().getData().getScheme());
    }
}
