package com.rentedex.cmp.plugins.location.utile;

import android.Manifest;
import android.app.Activity;

import com.permission.AndPermission;
import com.rentedex.cmp.ui.main.ftagment.FragmentWeb;

import org.json.JSONObject;

/**
 * Locating for the app's screens: asks for the location permission (request 105) and lets the
 * permission handler (AMapLocationUtiles$2) run one shared LocationProvider. Holds no anonymous
 * class: the handler's name is taken.
 */
public class AMapLocationUtiles {
    static LocationProvider mLocationProvider;

    public static void getLocation(Activity activity, LocationProvider.LocationListener callback) {
        getLocation(activity, callback, null);
    }

    /** Updates follow the fragment's visibility when one is given, else the activity's life. */
    public static void getLocation(Activity activity, LocationProvider.LocationListener callback, FragmentWeb fragmentWeb) {
        AndPermission.with(activity)
                .requestCode(105)
                .permission(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
                .rationale((requestCode, rationale) -> rationale.resume())
                .callback(new AMapLocationUtiles$2(activity, callback, fragmentWeb))
                .start();
    }

    /** The listener the provider runs: it answers the caller and remembers that it did. */
    static LocationProvider.LocationListener newLocationListener(LocationProvider.LocationListener callback) {
        return new Relay(callback);
    }

    /** Stops all locating, e.g. when the user signs out. */
    public static void forceStopLocation() {
        if (mLocationProvider != null) {
            mLocationProvider.stopAll();
            mLocationProvider = null;
        }
    }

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
}
