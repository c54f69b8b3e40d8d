package com.rentedex.cmp.common.utils.safe;

import android.app.Activity;

import com.rentedex.cmp.m3_base.entity.CMPDialogEntity;
import com.rentedex.cmp.m3_base.utils.CMPDialogUtil;

/** The dialogs of the device-security answers of sign-in. */
public class ShowDialogUtil {

    /** Tells the user why the device may not sign in (e.g. it is bound to another account). */
    public static void showBindingDialog(Activity activity, String message) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        CMPDialogEntity entity = new CMPDialogEntity();
        entity.setMessage(message);
        activity.runOnUiThread(() -> CMPDialogUtil.showAlertView(activity, entity, false, null));
    }
}
