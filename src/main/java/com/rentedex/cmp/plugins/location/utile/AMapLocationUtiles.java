/*
 * Gets the device's location for callers once the location permission is granted, with one
 * LocationProvider shared by all requests. getLocation asks for coarse and fine location under
 * request code 105. PermissionResultListener then checks that GPS or network location is on,
 * creates the shared provider if there is none, and starts it with a Relay that marks the caller
 * as answered before passing on each result. Updates then pause, resume and stop with the given
 * FragmentWeb's visibility and destruction, or otherwise with the activity's resume, pause and
 * destroy. forceStopLocation stops everything and drops the provider, so the next grant builds a
 * new one.
 */
package com.rentedex.cmp.plugins.location.utile;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.permission.AndPermission;
import com.permission.PermissionListener;
import com.rentedex.cmp.R;
import com.rentedex.cmp.cmpex.CMPToJsErrorEntityUtile;
import com.rentedex.cmp.common.base.BaseApplication;
import com.rentedex.cmp.common.extentions.AndroidUtil;
import com.rentedex.cmp.common.utils.LogUtils;
import com.rentedex.cmp.m3_base.entity.CMPDialogEntity;
import com.rentedex.cmp.m3_base.utils.CMPDialogUtil;
import com.rentedex.cmp.ui.main.ftagment.FragmentWeb;
import com.rentedex.cmp.utiles.dialog.CMPDialogUtile;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Locating for the app's screens: asks for the location permission (request 105) and lets the
 * permission handler (PermissionResultListener) run one shared LocationProvider.
 */
public class AMapLocationUtiles {
    /**
     * Null until the first granted request, and null again after forceStopLocation. The lifecycle
     * callbacks registered below read it each time they run and check it for null, because it may
     * have been cleared since they were registered.
     */
    static LocationProvider mLocationProvider;

    public static void getLocation(Activity activity, LocationProvider.LocationListener callback) {
        getLocation(activity, callback, null);
    }

    /** Updates follow the fragment's visibility when one is given, else the activity's life. */
    public static void getLocation(Activity activity, LocationProvider.LocationListener callback, FragmentWeb fragmentWeb) {
        // The rationale handler resumes at once, so no explanation is shown before the system
        // prompt. The result reaches PermissionResultListener, which acts only on code 105.
        AndPermission.with(activity)
                .requestCode(105)
                .permission(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
                .rationale((requestCode, rationale) -> rationale.resume())
                .callback(new PermissionResultListener(activity, callback, fragmentWeb))
                .start();
    }

    /** The listener the provider runs: it answers the caller and remembers that it did. */
    static LocationProvider.LocationListener newLocationListener(LocationProvider.LocationListener callback) {
        return new Relay(callback);
    }

    /** Stops all locating, e.g. when the user signs out. */
    public static void forceStopLocation() {
        // The null check makes repeated calls, or calls before any location request, do nothing.
        if (mLocationProvider != null) {
            mLocationProvider.stopAll();
            mLocationProvider = null;
        }
    }

    /**
     * Takes the caller's type and continuous flag, so the provider handles it as it would the
     * caller. Each of the four callbacks sets callBacked on the caller before forwarding. onFailed
     * reads that flag to choose between a settings dialog and a plain error.
     */
    private static class Relay extends LocationProvider.LocationListener {
        private final LocationProvider.LocationListener callback;

        Relay(LocationProvider.LocationListener callback) {
            super(callback.getType(), callback.isContinuous());
            this.callback = callback;
        }

        @Override
        public void success(JSONObject result) {
            callback.setCallBacked(true);
            callback.success(result);
        }

        @Override
        public void error(JSONObject data) {
            callback.setCallBacked(true);
            callback.error(data);
        }

        @Override
        public void success(String info) {
            callback.setCallBacked(true);
            callback.success(info);
        }

        @Override
        public void error(String msg) {
            callback.setCallBacked(true);
            callback.error(msg);
        }
    }

    private static final class PermissionResultListener implements PermissionListener {
        final Activity context;
        final LocationProvider.LocationListener callback;
        final FragmentWeb fragmentWeb;

        PermissionResultListener(Activity activity, LocationProvider.LocationListener locationCallback, FragmentWeb fragmentWeb) {
            this.context = activity;
            this.callback = locationCallback;
            this.fragmentWeb = fragmentWeb;
        }

        @Override
        public void onSucceed(int i, List<String> list) {
            // Results for any other request code are ignored.
            if (i == 105) {
                LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                boolean locationServiceEnable = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager
                        .isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                // Both GPS and network providers are off. A type 1 caller gets error 28003 and
                // nothing starts. Any other caller sees a dialog, and locating still starts below,
                // because this branch does not return.
                if (!locationServiceEnable) {
                    LogUtils.e("定位权限未正常设置！！！");
                    if (1 == callback.getType()) {
                        callback.error(
                                CMPToJsErrorEntityUtile.creatError(28003, "未开启位置服务", "未开启位置服务"));
                        return;
                    }
                    CMPDialogEntity dialogEntity = new CMPDialogEntity();
                    dialogEntity.setMessage(
                            context.getResources().getString(R.string.locate_not_enable_hint));
                    List<String> buttonTitles = new ArrayList<>();
                    buttonTitles.add(context.getResources().getString(R.string.dialog_negative));
                    buttonTitles.add(context.getResources().getString(R.string.dialog_to_set));
                    dialogEntity.setButtonTitles(buttonTitles);
                    // The dialog is posted to the UI thread and shown over the top activity, which
                    // need not be the activity that asked.
                    context.runOnUiThread(() -> CMPDialogUtile
                            .showAlertView(BaseApplication.getInstance().getTopActivity(), dialogEntity,
                                    new LocationOffButtonHandler(context, callback)));
                }

                // Later requests reuse this provider and add their own Relay to it, so one
                // provider may serve several listeners at once.
                if (AMapLocationUtiles.mLocationProvider == null) {
                    AMapLocationUtiles.mLocationProvider = new LocationProvider(2000L);
                }
                LocationProvider.LocationListener locationListener = AMapLocationUtiles.newLocationListener(callback);

                // Each request registers its own listener, so the pause, resume and stop below
                // affect only this caller's listener.
                AMapLocationUtiles.mLocationProvider.startLocation(context, locationListener);
                if (fragmentWeb != null) {
                    // With a fragment, hiding it pauses this listener and showing it again resumes
                    // it.
                    fragmentWeb.addOnVisibleListener(visible -> {
                        if (AMapLocationUtiles.mLocationProvider != null) {
                            if (!visible)
                                AMapLocationUtiles.mLocationProvider.onPause(locationListener);
                            else
                                AMapLocationUtiles.mLocationProvider.onResume(locationListener);
                        }
                    });
                    fragmentWeb.doOnDestroy(() -> {
                        if (AMapLocationUtiles.mLocationProvider != null) {
                            AMapLocationUtiles.mLocationProvider.stopLocation(locationListener);
                        }
                        // The destroy callback for the fragment has to return a value, so it
                        // returns null.
                        return null;
                    });
                } else {
                    // Without a fragment, this listener follows the activity's resume, pause and
                    // destroy instead.
                    AndroidUtil.doOnResume(context, () -> {
                        if (AMapLocationUtiles.mLocationProvider != null) {
                            AMapLocationUtiles.mLocationProvider.onResume(locationListener);
                        }
                    });

                    AndroidUtil.doOnPause(context, () -> {
                        if (AMapLocationUtiles.mLocationProvider != null) {
                            AMapLocationUtiles.mLocationProvider.onPause(locationListener);
                        }
                    });
                    AndroidUtil.doOnDestroy(context, () -> {
                        if (AMapLocationUtiles.mLocationProvider != null) {
                            AMapLocationUtiles.mLocationProvider.stopLocation(locationListener);
                        }
                    });
                }
            }
        }

        @Override
        public void onFailed(int i, List<String> list) {
            LogUtils.e("定位权限未打开！！！");
            // The settings dialog is shown only if the caller has not been answered yet, the
            // activity is alive and the caller is not type 1. In every other case the caller gets
            // the string error. For example, a type 1 caller that is refused always gets "get
            // permissions error".
            if (!callback.getCallBacked() && !context.isDestroyed() && (1
                    != callback.getType())) {
                AndPermission.defaultSettingDialog(context)
                        .setContent(context.getString(R.string.location_permission) + " " + context
                                .getString(R.string.permission_message_permission_failed_location))
                        .show();
            } else {
                callback.error("get permissions error");
            }
        }
    }

    /**
     * The buttons of the "location service is off" dialog of PermissionResultListener: 0 leaves it off
     * (the caller hears "LocationOff"), 1 opens the system's location settings.
     */
    private static final class LocationOffButtonHandler implements CMPDialogUtil.DilagOnClickButton {
        final Activity context;
        final LocationProvider.LocationListener callback;

        LocationOffButtonHandler(Activity context, LocationProvider.LocationListener callback) {
            this.context = context;
            this.callback = callback;
        }

        @Override
        public void buttonOnClick(Dialog dialog, int index) {
            // Index 1 is the second button (dialog_to_set) and opens the settings screen without
            // answering the caller. Any other index, such as 0 for dialog_negative, reports
            // "LocationOff".
            if (index == 1) {
                context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            } else {
                callback.error("LocationOff");
            }
        }
    }
}
