package com.rentedex.cmp.manager.updateapp;

import android.app.Activity;
import android.app.AlertDialog;

import com.rentedex.cmp.R;

/**
 * Starts the background package update (CMPBackgroundCheckUpdate) and keeps its error text.
 */
public class CMPBackgroundUtil {
    /** The failed packages' messages, one a line. */
    public static String errorMsg = "";

    public static void setErrorMsg(String msg) {
        errorMsg = msg;
    }

    /** code 0: the downloads started or nothing was to fetch; else the error's code and text. */
    public interface UpdateResultListener {
        void onResult(int code, String msg);
    }

    /** Shows why the last background update failed. */
    public static void showDialog4downloadError(Activity activity) {
        if (activity == null || activity.isFinishing()) return;
        new AlertDialog.Builder(activity).setMessage(errorMsg).setPositiveButton(R.string.common_sure, null).show();
    }

    public static void startUpdateZip(UpdateResultListener listener) {
        CMPBackgroundCheckUpdate.check(new CMPBackgroundCheckUpdate.DownloadListener() {
            @Override
            public void isDownloadStart() {
            }

            @Override
            public void isDownloadError(int errorCode, String errorMsg) {
                listener.onResult(errorCode, errorMsg);
            }

            @Override
            public void isDownloadFinish(boolean isDownload) {
                listener.onResult(0, "");
            }
        });
    }
}
