/*
 * Follows a picked photo from the upload screen into the upload list. The photo is only named when
 * the upload is first pressed, so the list shows its row as failed with the retry text. Once the
 * file has been written, clicking the row sends it again. The list then empties and shows its
 * empty view, and the server's search counts one undistinguished invoice in package 0.
 * CardbagServer signs in before the test and is stopped after it.
 */
package com.rentedex.cmp.ui;

import static com.rentedex.cpm.lib_cardbag.CardbagServer.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rentedex.cmp.R;
import com.rentedex.cmp.common.base.BaseApplication;
import com.rentedex.cpm.lib_cardbag.CardbagServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

/**
 * Picked files go up from the upload screen; the upload list follows them and sends failed ones
 * again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class CardbagUpFileListActivityTest {
    private CardbagServer server;

    @Before
    public void signIn() throws Exception {
        server = CardbagServer.signIn();
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void aFailedUploadIsListedAndSentAgain() throws Exception {
        // Only a path in the cache directory; no content is written until the retry.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "taxi.jpg");
        // fileJson lists one file with its path and type, for package 0, the default package.
        Intent upload = new Intent(RuntimeEnvironment.getApplication(), CardbagInitFileActivity.class)
                .putExtra("fileJson", "{\"list\":[{\"filePath\":\"" + photo.getAbsolutePath() + "\",\"type\":\"jpg\"}]}")
                .putExtra("packageId", "0").putExtra("packageName", "默认卡包");
        CardbagInitFileActivity screen = Robolectric.buildActivity(CardbagInitFileActivity.class, upload).setup().get();
        LinearLayout files = screen.findViewById(R.id.ll_cardbag_init_file_list);
        assertEquals("taxi.jpg", ((TextView) files.getChildAt(0)).getText().toString());
        screen.findViewById(R.id.bt_cardbag_init_file_upload).performClick();
        // The upload screen finishes with RESULT_OK as soon as upload is pressed.
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());

        Intent open = new Intent(RuntimeEnvironment.getApplication(), CardbagUpFileListActivity.class).putExtra("cardbagId", "0");
        CardbagUpFileListActivity list = Robolectric.buildActivity(CardbagUpFileListActivity.class, open).setup().get();
        LinearLayout rows = list.findViewById(R.id.ll_cardbag_up_file_list);
        // The list fills asynchronously; waits for exactly one row whose state reads as failed,
        // with the retry hint.
        await(() -> rows.getChildCount() == 1 && "上传失败，点击重试".contentEquals(
                ((TextView) rows.getChildAt(0).findViewById(R.id.tv_item_cardbag_up_file_state)).getText()));

        // Three bytes are written, so the file exists with content before the retry.
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        rows.getChildAt(0).performClick();
        await(() -> rows.getChildCount() == 0);
        assertEquals(View.VISIBLE, list.findViewById(R.id.tv_cardbag_up_file_empty).getVisibility());
        // The count is read from tips.extraInfo of the search reply for package 0.
        assertEquals(1, server.call("invoice/search", "{\"packageId\":0}").getJSONObject("tips")
                .getJSONObject("extraInfo").getInt("unDistinguishCount"));
    }
}
