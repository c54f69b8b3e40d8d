package com.rentedex.cmp.plugins.uc.entity;

import org.apache.cordova.CallbackContext;

/**
 * A page's sendPacket call waiting for the reply packet: its callback and when it was sent.
 */
public class CMPPluginEntity {
    private CallbackContext callbackContext;
    private long sendTime;

    public CallbackContext getCallbackContext() {
        return callbackContext;
    }

    public void setCallbackContext(CallbackContext callbackContext) {
        this.callbackContext = callbackContext;
    }

    public long getSendTime() {
        return sendTime;
    }

    public void setSendTime(long sendTime) {
        this.sendTime = sendTime;
    }
}
