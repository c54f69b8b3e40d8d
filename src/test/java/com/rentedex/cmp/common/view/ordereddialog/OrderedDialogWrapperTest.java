package com.rentedex.cmp.common.view.ordereddialog;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.rentedex.cmp.common.base.BaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Pages queued as ordered dialogs (guide, push page): judges, duplicates, closing. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class OrderedDialogWrapperTest {
    private final List<String> shown = new ArrayList<>();
    private final List<OrderedDialogWrapper.OnDismissListener> open = new ArrayList<>();

    private void queue(Activity activity, int type, boolean unique, OrderedDialogWrapper.ShowJudge judge) {
        new OrderedDialogWrapper(type, true, unique).setActivity(activity).setShowJudge(judge)
                .setOnShowCommandListener(dismiss -> {
                    shown.add("" + type);
                    open.add(dismiss);
                }).show();
    }

    @Test
    public void waitsForItsJudgeAndTheShownOneAndDropsDuplicates() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        OrderedDialogQueue.reset();
        boolean[] updating = {true};
        queue(activity, 9994, false, () -> !updating[0]);
        queue(activity, 9996, true, null);
        queue(activity, 9996, true, null);
        assertEquals(Arrays.asList("9996"), shown);
        open.get(0).notifyDismiss();
        assertEquals(Arrays.asList("9996"), shown);
        updating[0] = false;
        OrderedDialogShowUtil.refresh(activity);
        assertEquals(Arrays.asList("9996", "9994"), shown);
        assertEquals(true, OrderedDialogWrapper.instance.isCurrentTypeShowing(9994));
    }

    @Test
    public void closingTheScreenDropsWhatWaitsForIt() {
        Activity first = Robolectric.setupActivity(Activity.class);
        OrderedDialogQueue.reset();
        queue(first, 9996, false, null);
        queue(first, 9994, false, null);
        first.finish();
        Activity second = Robolectric.setupActivity(Activity.class);
        queue(second, 9993, false, null);
        assertEquals(Arrays.asList("9996", "9993"), shown);
    }
}
