/*
 * Registers one receiver for the app's dialog action. On each broadcast it parses the dialog from
 * JSON and hands it to the front activity. Only the session-ended kind is handled, and only when
 * the front screen is a CMPBaseWebActivity or a CMPBaseActivity. Any other kind, a null result
 * from parsing, or any other front screen shows no dialog.
 */
package com.rentedex.cmp.m3_base.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.rentedex.cmp.common.base.BaseApplication;
import com.rentedex.cmp.common.utils.GsonUtil;
import com.rentedex.cmp.m3_base.activity.CMPBaseActivity;
import com.rentedex.cmp.m3_base.activity.CMPBaseWebActivity;
import com.rentedex.cmp.m3_base.entity.CMPDialogEntity;

/**
 * Shows the dialogs that other parts of the app ask for by broadcast: extras "type" (the kind,
 * "showSessionInvalidAlert") and "data" (the CMPDialogEntity as JSON), on the screen in front.
 */
public class ShowDialogBroadReciver extends BroadcastReceiver {
    public static final String C_sShowDialogBroadReciver_Action = "com.rentedex.cmp.action.SHOW_DIALOG";
    private static ShowDialogBroadReciver sReceiver;

    /** Starts listening for the broadcasts, once. */
    public static synchronized void init() {
        // The static field makes repeated init calls register only once; synchronized keeps two
        // threads from both passing this check.
        if (sReceiver == null) {
            sReceiver = new ShowDialogBroadReciver();
            // From Android 13 a flag is passed, and RECEIVER_NOT_EXPORTED limits delivery to
            // broadcasts sent from within this app.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                BaseApplication.getInstance().registerReceiver(sReceiver, new IntentFilter(C_sShowDialogBroadReciver_Action), Context.RECEIVER_NOT_EXPORTED);
            } else {
                BaseApplication.getInstance().registerReceiver(sReceiver, new IntentFilter(C_sShowDialogBroadReciver_Action));
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        CMPDialogEntity entity = GsonUtil.fromJson(intent.getStringExtra("data"), CMPDialogEntity.class);
        Activity top = BaseApplication.getInstance().getTopActivity();
        // CMPBaseWebActivity is tested before CMPBaseActivity, so a screen that is both always
        // takes the first branch.
        if (entity != null && "showSessionInvalidAlert".equals(intent.getStringExtra("type")) && top instanceof CMPBaseWebActivity) {
            ((CMPBaseWebActivity) top).showSessionInvalidAlert(entity);
        } else if (entity != null && "showSessionInvalidAlert".equals(intent.getStringExtra("type")) && top instanceof CMPBaseActivity) {
            ((CMPBaseActivity) top).showSessionInvalidAlert(entity);
        }
    }
}
