/*
 * Location button for chat that keeps the library's default location behaviour but swaps the icon
 * and adds a runtime permission step. onClick requests coarse and fine location under code 116 and
 * shows a rationale dialog when asked. Only after both are granted does it start
 * AMapLocationActivity. The title and the handling of its result are left to
 * DefaultLocationPlugin.
 */
package com.rentedex.rongyun.plugin;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;

import com.permission.AndPermission;
import com.permission.PermissionListener;
import com.permission.Rationale;
import com.permission.RationaleListener;
import com.rentedex.cmp.R;

import io.rong.imkit.RongExtension;
import io.rong.imkit.plugin.DefaultLocationPlugin;
import io.rong.imkit.plugin.location.AMapLocationActivity;

import java.util.List;

public class LocationPlugin extends DefaultLocationPlugin {
    @Override
    public Drawable obtainDrawable(Context context) {
        return context.getResources().getDrawable(R.drawable.location);
    }

    @Override
    public void onClick(final Fragment currentFragment, final RongExtension extension) {
        AndPermission.with(currentFragment).requestCode(116)
                .permission(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
                .rationale(new RationaleListener() {
                    @Override
                    public void showRequestPermissionRationale(int requestCode, Rationale rational) {
                        AndPermission.rationaleDialog(currentFragment.getActivity(), rational).show();
                    }
                }).callback(new PermissionListener() {
            @Override
            public void onSucceed(int requestCode, List<String> grantPermissions) {
                if (requestCode == 116) {
                    Intent intent = new Intent(currentFragment.getActivity(), AMapLocationActivity.class);
                    // Request code 1 with this plugin as the receiver, so the inherited
                    // onActivityResult handles the picked location.
                    extension.startActivityForPluginResult(intent, 1, LocationPlugin.this);
                }
            }

            @Override
            public void onFailed(int requestCode, List<String> deniedPermissions) {
                // Denial shows a settings dialog whose text joins the location-permission name and
                // its failure message; nothing is launched.
                AndPermission.defaultSettingDialog(currentFragment.getActivity()).setContent(currentFragment.getActivity().getString(R.string.location_permission)+" "+currentFragment.getActivity().getString(R.string.permission_message_permission_failed_location)).show(); }
        }).start();
    }}
