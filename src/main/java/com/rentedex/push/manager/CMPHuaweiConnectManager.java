package com.rentedex.push.manager;

import android.app.Activity;

/**
 * Checks whether Huawei's mobile services must be installed or updated before the push channel
 * works, and takes over the start when they must.
 */
public class CMPHuaweiConnectManager {

    /**
     * Returns true when the start waits for the services to be set up. Push here goes through the
     * push stand-in, which needs none, so the start always goes on.
     */
    public static boolean checkHuaweiService(Activity activity) {
        return false;
    }
}
