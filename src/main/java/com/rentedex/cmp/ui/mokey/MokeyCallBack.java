package com.rentedex.cmp.ui.mokey;

/**
 * The answer of a hardware-key (mokey) operation: its result, or the error.
 */
public interface MokeyCallBack {
    void onSuccess(String result);

    void onError(int code, String msg);
}
