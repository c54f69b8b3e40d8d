package com.rentedex.cmp.m3_base.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.ViewGroup;

import com.rentedex.cmp.common.base.BaseApplication;
import com.rentedex.cmp.m3_base.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The option list (e.g. the login types): a tap closes it and hands on the option's value. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class OptionDialogTest {

    @Test
    public void tapOnAnOptionClosesAndHandsOnItsValue() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        List<Integer> chosen = new ArrayList<>();
        @SuppressWarnings("unchecked")
        OptionDialog.Option<Integer>[] options = new OptionDialog.Option[]{
                new OptionDialog.Option<>(1, "IP"), new OptionDialog.Option<>(3, "SMS")};
        OptionDialog dialog = new OptionDialog(activity, options, chosen::add);
        dialog.show();
        ((ViewGroup) dialog.findViewById(R.id.option_list)).getChildAt(1).performClick();
        assertEquals(3, (int) chosen.get(0));
        assertFalse(dialog.isShowing());
    }
}
