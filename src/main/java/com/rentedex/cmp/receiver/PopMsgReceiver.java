package com.rentedex.cmp.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.rentedex.cmp.utiles.GreetingAndSmartMsgUtil;

/** "showNextMsg": the message page on screen closed, so the next queued one may show. */
public class PopMsgReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        GreetingAndSmartMsgUtil.getInstance().currentMsgPageIsClose();
        GreetingAndSmartMsgUtil.getInstance().showMsgPage(context);
    }
}
