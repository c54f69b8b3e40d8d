/*
 * Taps the tab at index 2 of the main screen and checks the dialog it opens. The dialog's grid
 * must list four entries, and the first of them starts a page whose url contains
 * newCollaboration.html. A second tap opens a fresh dialog, and the first row of its top list
 * starts HmsScanActivity. Camera permission is granted before anything is built.
 */
package com.rentedex.cmp.ui.main.ftagment;

import static com.rentedex.cmp.ui.main.MainScreenEnv.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.GridView;

import com.rentedex.cmp.R;
import com.rentedex.cmp.plugins.barcode.HmsScanActivity;
import com.rentedex.cmp.ui.main.MainActivity;
import com.rentedex.cmp.ui.main.MainScreenEnv;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PopKJDialogTest {
    private MainScreenEnv env;

    @After
    public void stop() {
        env.server.stop();
    }

    /** The "New" tab shows the entries the user's apps allow; an entry opens its page, scan the scanner. */
    @Test
    public void theQuickCreatePanelOpensItsEntries() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        env = new MainScreenEnv();
        MainActivity main = env.open(MainActivity.class);
        env.tap(2);
        await(() -> ShadowDialog.getLatestDialog() instanceof PopKJDialog);
        PopKJDialog dialog = (PopKJDialog) ShadowDialog.getLatestDialog();
        GridView grid = dialog.findViewById(R.id.gv_kj_content);
        // The count of four comes from the apps of the signed-in user on the environment's server.
        assertEquals(4, grid.getAdapter().getCount());
        grid.performItemClick(null, 0, 0);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertTrue(next.getStringExtra("url").contains("newCollaboration.html"));

        env.tap(2);
        // The second tap builds a new dialog. The wait therefore compares against the first dialog
        // and also needs the new one shown.
        await(() -> ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog().isShowing());
        RecyclerView top = ShadowDialog.getLatestDialog().findViewById(R.id.rv_dialog_kj);
        // Rows of the RecyclerView appear only after layout, so the test waits for a child before
        // clicking the first.
        await(() -> top.getChildCount() > 0);
        top.getChildAt(0).performClick();
        // peek leaves the intent in place, so the get on the next line still returns it.
        await(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(HmsScanActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
