package com.rentedex.cmp.plugins.attachment;

import org.apache.cordova.CordovaPlugin;

/**
 * The pages' attachment plugin. Here only what the chat's file permissions need: the answer to
 * "may this conversation's files be received".
 */
public class AttachmentPlugin extends CordovaPlugin {
    public interface ZhiXinCall {
        void call(boolean canReceive);
    }
}
