package com.rentedex.cmp.ui.mokey;

import android.app.Activity;

import com.rentedex.cmp.R;
import com.rentedex.cmp.m3_base.activity.CMPBaseWebActivity;
import com.rentedex.cmp.ui.serversite.ServerSiteCheckUtil;

/**
 * The hardware-key (mokey) sign-in: signing in, reading the key's id and activating a key need the
 * key device and its SDK, which this build doesn't have (FeatureSupportControl.isSupportMokeyLogin
 * is off), so every operation answers that the key is not available.
 */
public class Mokey_Manger {
    public static final int NO_DEVICE = -4001;

    /** Signs the account in with its key, giving the key's token. */
    public static void doMokeyLogin(CMPBaseWebActivity activity, String account, MokeyCallBack callBack) {
        callBack.onError(NO_DEVICE, activity.getString(R.string.mokey_unavailable));
    }

    /** Reads the id and seed of the account's key. */
    public static void reqMokeyKeyId(Activity activity, String account, ServerSiteCheckUtil.VerifyInUseResult result) {
        result.onError(NO_DEVICE, activity.getString(R.string.mokey_unavailable));
    }

    /** A key operation (opType 0 show, 2 activate with a QR code). */
    public void doMokey(Activity activity, int opType, String seed, String qrCode, MokeyCallBack callBack) {
        callBack.onError(NO_DEVICE, activity.getString(R.string.mokey_unavailable));
    }
}
