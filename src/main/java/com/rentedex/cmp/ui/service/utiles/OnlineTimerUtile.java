package com.rentedex.cmp.ui.service.utiles;

import android.content.Context;
import android.content.Intent;

import com.rentedex.cmp.ui.service.SafetyCheckService;

/**
 * The timer that re-checks the signed-in user while the app runs (SafetyCheckService).
 */
public class OnlineTimerUtile {

    public static void stopOnLineTimerService(Context context) {
        context.stopService(new Intent(context, SafetyCheckService.class));
    }
}
