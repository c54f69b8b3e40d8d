// Stand-in for the IM SDK's log helper (io.rong.common.RLog): writes to Android's log.
package io.rong.common;

import android.util.Log;

public class RLog {
    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }
}
