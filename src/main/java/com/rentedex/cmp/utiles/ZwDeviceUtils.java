package com.rentedex.cmp.utiles;

import android.os.Build;

/** Tells the Eben e-ink devices apart, which draw slowly and need longer waits. */
public class ZwDeviceUtils {

    public static boolean isEben() {
        return "eben".equalsIgnoreCase(Build.MANUFACTURER) || "eben".equalsIgnoreCase(Build.BRAND);
    }
}
