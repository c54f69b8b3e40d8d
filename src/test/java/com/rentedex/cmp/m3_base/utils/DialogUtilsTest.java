/*
 * Checks the download dialog that DialogUtils shows through its Kotlin companion. The dialog is
 * shown with a title, its progress is updated, and then it is dismissed; the bar and the label
 * must reflect the new percentage.
 */
package com.rentedex.cmp.m3_base.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rentedex.cmp.common.base.BaseApplication;
import com.rentedex.cmp.m3_base.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The download dialog that DialogUtils shows over the screen in front. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class DialogUtilsTest {

    @Test
    public void downloadDialogShowsAndUpdatesItsPercentage() {
        Robolectric.setupActivity(AppCompatActivity.class);
        DialogUtils.Companion.showDownloadDialog("Downloading");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Downloading", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        DialogUtils.Companion.updateDownloadProgress(40);
        // The progress update only shows after the main looper is idled, so the views are read
        // after draining it.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(40, ((ProgressBar) dialog.findViewById(R.id.progress_bar)).getProgress());
        // The label puts the percentage into a fixed template; with 40, the bar holds 40 and the
        // label is the text expected here.
        assertEquals("已完成40%", ((TextView) dialog.findViewById(R.id.tv_progress)).getText().toString());
        // Dismissed at the end so the dialog does not stay open for later tests in the same run.
        DialogUtils.Companion.dismissDownloadProgressDialog();
    }
}
