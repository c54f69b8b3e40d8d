/*
 * Entry points for permission work. with() starts a Request, and the checks read the current grant
 * state through ContextCompat. Two factories make the rationale and settings dialogs.
 * checkStoragePermission is a ready-made request for both storage permissions that turns the
 * listener's two answers into one boolean.
 */
package com.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permission requests over Android's permission API.
 */
public class AndPermission {

    public static Request with(Context context) {
        return new Request(context);
    }

    public static Request with(Fragment fragment) {
        // A fragment's request is made against its hosting activity.
        return new Request(fragment.getActivity());
    }

    /** Whether every permission in the list is granted. */
    public static boolean hasPermissionNew(Context context, List<String> permissions) {
        // An empty list counts as all granted.
        return getDeniedPermissions(context, permissions).isEmpty();
    }

    /**
     * Keeps the input's order. Request uses this both to pick what to ask and to report what is
     * still denied.
     */
    static List<String> getDeniedPermissions(Context context, List<String> permissions) {
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        return denied;
    }

    /** Asks for reading and writing storage; the callback hears whether both are granted. */
    public static void checkStoragePermission(Activity activity, final StorageCallback callback) {
        // No rationale listener is set, so denied permissions go straight to the system prompt.
        // The callback hears true only if both are granted afterwards.
        with(activity)
                .permission(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .callback(new PermissionListener() {
                    @Override
                    public void onSucceed(int requestCode, List<String> grantPermissions) {
                        callback.onResult(true);
                    }

                    @Override
                    public void onFailed(int requestCode, List<String> deniedPermissions) {
                        callback.onResult(false);
                    }
                })
                .start();
    }

    /**
     * The dialogs' constructors are package-private, so code outside this package makes them here.
     */
    public static RationaleDialog rationaleDialog(Context context, Rationale rationale) {
        return new RationaleDialog(context, rationale);
    }

    public static SettingDialog defaultSettingDialog(Context context) {
        return new SettingDialog(context);
    }

    public interface StorageCallback {
        void onResult(boolean granted);
    }
}
