package com.rentedex.cmp.utiles;

import android.text.TextUtils;

import com.rentedex.cmp.common.base.BaseApplication;
import com.rentedex.cmp.ui.LoadActivity;
import com.rentedex.cmp.ui.LoginActivity;

/**
 * A server address set in the build (the manifest's meta-data "preset_server_addr"), which the
 * start and sign-in screens use while no server is chosen.
 */
public class PresetIPUtil {

    public static void initPresetIp() {
        String preset = MainifestUtile.getMetaValue(BaseApplication.getInstance(), "preset_server_addr");
        if (!TextUtils.isEmpty(preset)) {
            LoadActivity.PRESET_SERVER_ADDR = preset;
            LoginActivity.PRESET_SERVER_ADDR = preset;
        }
    }
}
