package com.rentedex.cmp.utiles.toast;

import android.app.Activity;
import android.view.Gravity;
import android.widget.Toast;

/**
 * Toasts of the app's screens.
 */
public class ToastUtils {

    /** A short toast at the top of the screen. */
    public static void showTopToast(Activity activity, String message) {
        Toast toast = Toast.makeText(activity, message, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.TOP, 0, 0);
        toast.show();
    }
}
