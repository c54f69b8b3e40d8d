/*
 * Shows toasts built from layout_toast with the text placed in tv_toast, centred and shifted 100
 * pixels down. If inflation returns null, it falls back to the system toast from showToastSys. The
 * variants that use the application instance return silently when BaseApplication has no instance
 * yet.
 */
package com.rentedex.cmp.common.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.rentedex.cmp.common.R;
import com.rentedex.cmp.common.base.BaseApplication;

public class ToastCommonUtil {


    public static void showToastShort(String msg) {
        if(BaseApplication.getInstance()==null){
            return;
        }
        Toast toast = new Toast(BaseApplication.getInstance());
        View view = LayoutInflater.from(BaseApplication.getInstance()).inflate(R.layout.layout_toast, null);
        if (view != null) {
            TextView text = view.findViewById(R.id.tv_toast);
            text.setText(msg);
            toast.setDuration(Toast.LENGTH_SHORT);
            // Gravity.CENTER with a y offset of 100 places the toast 100 pixels below the centre
            // of the screen.
            toast.setGravity(Gravity.CENTER, 0, 100);
            toast.setView(view);
            toast.show();
        } else {
            // This fallback keeps LENGTH_SHORT, while the other two showToast variants fall back
            // to LENGTH_LONG.
            showToastSys(BaseApplication.getInstance(), msg, Toast.LENGTH_SHORT);
        }
    }

    public static void showToast(int message) {
        if(BaseApplication.getInstance()==null){
            return;
        }
        // Resolves the string resource through the application context and then uses the String
        // overload, which checks the instance again.
        showToast(BaseApplication.getInstance().getString(message));
    }

    public static void showToast(String message) {
        if(BaseApplication.getInstance()==null){
            return;
        }
        Toast toast = new Toast(BaseApplication.getInstance());
        View view = LayoutInflater.from(BaseApplication.getInstance()).inflate(R.layout.layout_toast, null);
        if (view != null) {
            TextView text = view.findViewById(R.id.tv_toast);
            text.setText(message);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 100);
            toast.setView(view);
            toast.show();
        } else {
            showToastSys(BaseApplication.getInstance(), message, Toast.LENGTH_LONG);
        }
    }


    /**
     * Uses the caller's context for both the toast and the inflation, with no null check on it.
     */
    public static void showToast(Context anax, String message) {
        Toast toast = new Toast(anax);
        View view = LayoutInflater.from(anax).inflate(R.layout.layout_toast, null);
        if (view != null) {
            TextView text = view.findViewById(R.id.tv_toast);
            text.setText(message);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 100);
            toast.setView(view);
            toast.show();
        } else {
            showToastSys(anax, message, Toast.LENGTH_LONG);
        }
    }

    /**
     * 这里用的是系统提供的消息框
     */
    public static void showToastSys(Context anax, String message, int durance) {
        // Plain Toast.makeText, where durance is the duration passed to the system toast.
        Toast.makeText(anax, message, durance).show();
    }
}
