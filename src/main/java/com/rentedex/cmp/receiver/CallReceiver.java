package com.rentedex.cmp.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.rentedex.cmp.speech.domain.util.XiaoZhiUtil;

/** A phone call rings or starts: the voice assistant stops listening for its wake word. */
public class CallReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        if (TelephonyManager.EXTRA_STATE_RINGING.equals(state) || TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
            XiaoZhiUtil.stopWeakUp(context);
        }
    }
}
