// Stand-in for EasyProtector (com.lahm.library.EasyProtectorLib): tells an emulator from a device by
// the build properties that Android emulators set.
package com.lahm.library;

import android.content.Context;
import android.os.Build;

public class EasyProtectorLib {

    public static boolean checkIsRunningInEmulator(Context context, EmulatorCheckCallback callback) {
        String info = "fingerprint=" + Build.FINGERPRINT + ", model=" + Build.MODEL + ", hardware="
                + Build.HARDWARE + ", product=" + Build.PRODUCT;
        if (callback != null) {
            callback.findEmulator(info);
        }
        // Judges only by Build fields; the real EasyProtector also reads system properties and
        // probes sensors and other hardware.
        return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for")
                || "goldfish".equals(Build.HARDWARE) || "ranchu".equals(Build.HARDWARE)
                || Build.PRODUCT.startsWith("sdk") || Build.PRODUCT.contains("emulator");
    }
}
