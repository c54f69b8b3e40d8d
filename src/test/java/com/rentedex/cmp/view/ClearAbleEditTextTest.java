package com.rentedex.cmp.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import com.rentedex.cmp.common.base.BaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The input with a clear button, as the server-address form uses it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class ClearAbleEditTextTest {

    @Test
    public void clearButtonShowsWithFocusedTextAndClearsIt() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        ClearAbleEditText input = new ClearAbleEditText(activity);
        activity.setContentView(input);
        View clear = input.getChildAt(1);
        input.setText("127.0.0.1");
        assertEquals(View.GONE, clear.getVisibility());
        input.requestFocus();
        assertEquals(View.VISIBLE, clear.getVisibility());
        clear.performClick();
        assertEquals("", input.getText().toString());
        assertEquals(View.GONE, clear.getVisibility());
    }
}
