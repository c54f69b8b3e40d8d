package com.rentedex.cmp.plugins.location.utile;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;

import com.rentedex.cmp.m3_base.utils.CMPDialogUtil;

/**
 * The buttons of the "location service is off" dialog of AMapLocationUtiles$2: 0 leaves it off
 * (the caller hears "LocationOff"), 1 opens the system's location settings.
 */
final class AMapLocationUtiles$2$1 implements CMPDialogUtil.DilagOnClickButton {
    final AMapLocationUtiles$2 this$0;
    final Activity val$context;
    final LocationProvider.LocationListener val$callback;

    AMapLocationUtiles$2$1(AMapLocationUtiles$2 outer, Activity context, LocationProvider.LocationListener callback) {
        this.this$0 = outer;
        this.val$context = context;
        this.val$callback = callback;
    }

    @Override
    public void buttonOnClick(Dialog dialog, int index) {
        if (index == 1) {
            val$context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        } else {
            val$callback.error("LocationOff");
        }
    }
}
