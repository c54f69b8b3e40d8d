package com.rentedex.cmp.plugins.location.utile;

import android.app.Activity;
import android.content.Context;
import android.location.LocationManager;

import com.permission.AndPermission;
import com.permission.PermissionListener;
import com.rentedex.cmp.R;
import com.rentedex.cmp.cmpex.CMPToJsErrorEntityUtile;
import com.rentedex.cmp.common.base.BaseApplication;
import com.rentedex.cmp.common.extentions.AndroidUtil;
import com.rentedex.cmp.common.utils.LogUtils;
import com.rentedex.cmp.m3_base.entity.CMPDialogEntity;
import com.rentedex.cmp.ui.main.ftagment.FragmentWeb;
import com.rentedex.cmp.utiles.dialog.CMPDialogUtile;

import java.util.ArrayList;
import java.util.List;

/**
 * Permission result handler for a location request. It keeps the activity, the caller's callback
 * and an optional web fragment, so the location updates can follow that screen's lifecycle.
 */
final class AMapLocationUtiles$2 implements PermissionListener {
    final /* synthetic */ Activity val$context;
    final /* synthetic */ LocationProvider.LocationListener val$callback;
    final /* synthetic */ FragmentWeb val$fragmentWeb;

    AMapLocationUtiles$2(Activity activity, LocationProvider.LocationListener locationCallback, FragmentWeb fragmentWeb) {
        this.val$context = activity;
        this.val$callback = locationCallback;
        this.val$fragmentWeb = fragmentWeb;
    }

    @Override
    public void onSucceed(int i, List<String> list) {
        // Only request code 105 is handled. Any other code returns without starting location.
        if (i == 105) {
            LocationManager locationManager = (LocationManager) val$context.getSystemService(Context.LOCATION_SERVICE);
            boolean locationServiceEnable = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager
                    .isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            // Callbacks of type 1 get error 28003 and stop here. All other callers see a dialog,
            // and location still starts below even though services are off.
            if (!locationServiceEnable) {
                LogUtils.e("定位权限未正常设置！！！");
                if (1 == val$callback.getType()) {
                    val$callback.error(
                            CMPToJsErrorEntityUtile.creatError(28003, "未开启位置服务", "未开启位置服务"));
                    return;
                }
                CMPDialogEntity dialogEntity = new CMPDialogEntity();
                dialogEntity.setMessage(
                        val$context.getResources().getString(R.string.locate_not_enable_hint));
                List<String> buttonTitles = new ArrayList<>();
                buttonTitles.add(val$context.getResources().getString(R.string.dialog_negative));
                buttonTitles.add(val$context.getResources().getString(R.string.dialog_to_set));
                dialogEntity.setButtonTitles(buttonTitles);
                // The dialog is posted to the UI thread because this callback may arrive on
                // another thread.
                val$context.runOnUiThread(() -> CMPDialogUtile
                        .showAlertView(BaseApplication.getInstance().getTopActivity(), dialogEntity,
                                new AMapLocationUtiles$2$1(this, val$context, val$callback)));
            }

            // The provider is one static instance shared by all callers. It is created once, with
            // 2000L, and reused after that.
            if (AMapLocationUtiles.mLocationProvider == null) {
                AMapLocationUtiles.mLocationProvider = new LocationProvider(2000L);
            }
            LocationProvider.LocationListener locationListener = AMapLocationUtiles.newLocationListener(val$callback);

            AMapLocationUtiles.mLocationProvider.startLocation(val$context, locationListener);
            // With a fragment, updates follow the fragment's visibility. Without one, they follow
            // the activity's resume and pause. Both stop the listener on destroy.
            if (val$fragmentWeb != null) {
                val$fragmentWeb.addOnVisibleListener(visible -> {
                    // The static field is read again when each hook fires, so it is null-checked
                    // at that point rather than at registration.
                    if (AMapLocationUtiles.mLocationProvider != null) {
                        if (!visible)
                            AMapLocationUtiles.mLocationProvider.onPause(locationListener);
                        else
                            AMapLocationUtiles.mLocationProvider.onResume(locationListener);
                    }
                });
                val$fragmentWeb.doOnDestroy(() -> {
                    if (AMapLocationUtiles.mLocationProvider != null) {
                        AMapLocationUtiles.mLocationProvider.stopLocation(locationListener);
                    }
                    return null;
                });
            } else {
                AndroidUtil.doOnResume(val$context, () -> {
                    if (AMapLocationUtiles.mLocationProvider != null) {
                        AMapLocationUtiles.mLocationProvider.onResume(locationListener);
                    }
                });

                AndroidUtil.doOnPause(val$context, () -> {
                    if (AMapLocationUtiles.mLocationProvider != null) {
                        AMapLocationUtiles.mLocationProvider.onPause(locationListener);
                    }
                });
                AndroidUtil.doOnDestroy(val$context, () -> {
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
        // The settings dialog is shown only if the callback has not already replied, the activity
        // is alive and the type is not 1. Otherwise the caller gets an error string.
        if (!val$callback.getCallBacked() && !val$context.isDestroyed() && (1
                != val$callback.getType())) {
            AndPermission.defaultSettingDialog(val$context)
                    .setContent(val$context.getString(R.string.location_permission) + " " + val$context
                            .getString(R.string.permission_message_permission_failed_location))
                    .show();
        } else {
            val$callback.error("get permissions error");
        }
    }
}
