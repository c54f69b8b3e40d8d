/*
 * Robolectric tests of ZIPUpdateDialog. One shows the dialog directly, reads its title, message
 * and button texts, and checks that pressing sure dismisses it and calls back true once. The other
 * queues three dialogs through show(int) and OrderedDialogQueue, checking that only one shows at a
 * time and in which order.
 */
package com.rentedex.cmp.manager.updateapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.rentedex.cmp.R;
import com.rentedex.cmp.common.base.BaseApplication;
import com.rentedex.cmp.common.view.ordereddialog.OrderedDialogQueue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The notice dialog, alone and in the ordered-dialog queue. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class ZIPUpdateDialogTest {

    @Test
    public void showsTitleAndMessageAndSureCallsBackAndDismisses() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        ZIPUpdateDialog dialog = new ZIPUpdateDialog(activity, "Update", "Apps were updated", "Restart");
        List<Boolean> calls = new ArrayList<>();
        // calls::add records each value passed to the callback, so the count and value can be
        // checked.
        dialog.setCall(calls::add);
        dialog.show();
        assertTrue(dialog.isShowing());
        assertEquals("Update", ((TextView) dialog.findViewById(R.id.tv_dialog_title)).getText().toString());
        assertEquals("Apps were updated", ((TextView) dialog.findViewById(R.id.tv_dialog_message)).getText().toString());
        TextView sure = dialog.findViewById(R.id.tv_dialog_sure);
        assertEquals("Restart", sure.getText().toString());
        sure.performClick();
        assertFalse(dialog.isShowing());
        assertEquals(1, calls.size());
        assertTrue(calls.get(0));
    }

    @Test
    public void orderedDialogsShowOneAtATimeHighestOrderFirst() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // Clears the queue so dialogs from other tests cannot hold it.
        OrderedDialogQueue.reset();
        ZIPUpdateDialog first = new ZIPUpdateDialog(activity, "first", "", "OK");
        ZIPUpdateDialog low = new ZIPUpdateDialog(activity, "low", "", "OK");
        ZIPUpdateDialog high = new ZIPUpdateDialog(activity, "high", "", "OK");
        // The queue is empty, so first shows at once despite the lowest order, while 9951 and
        // 40000 must wait.
        first.show(9950);
        low.show(9951);
        high.show(40000);
        assertTrue(first.isShowing());
        assertFalse(low.isShowing() || high.isShowing());
        first.findViewById(R.id.tv_dialog_sure).performClick();
        // The next dialog appears only after the main looper runs; 40000 is picked before 9951.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(high.isShowing());
        assertFalse(low.isShowing());
        high.findViewById(R.id.tv_dialog_sure).performClick();
        // No idling is done here, and low is still expected to show right after high is dismissed.
        assertTrue(low.isShowing());
    }
}
