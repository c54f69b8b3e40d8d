/*
 * Shows a toast through ToastCommonUtil and reads it back with Robolectric's ShadowToast. It
 * checks that the text lands in the custom layout's tv_toast view and that the toast uses the
 * short duration.
 */
package com.rentedex.cmp.common.utils;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;
import android.widget.Toast;

import com.rentedex.cmp.common.R;
import com.rentedex.cmp.common.base.BaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class ToastCommonUtilTest {

    @Test
    public void showsTheTextInTheToastLayout() {
        ToastCommonUtil.showToast("saved");
        Toast toast = ShadowToast.getLatestToast();
        // The text is read from the toast's own view, not from a plain toast message, so the
        // custom layout must contain R.id.tv_toast.
        assertEquals("saved", ((TextView) toast.getView().findViewById(R.id.tv_toast)).getText().toString());
        assertEquals(Toast.LENGTH_SHORT, toast.getDuration());
    }
}
