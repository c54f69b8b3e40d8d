// Stand-in for the IM UI kit's storage helper (io.rong.imkit.utilities.KitStorageUtils).
package io.rong.imkit.utilities;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.io.File;

public class KitStorageUtils {
    /** The folder where the kit keeps saved pictures; made when missing. */
    public static String getImageSavePath(Context context) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = new File(context.getFilesDir(), Environment.DIRECTORY_PICTURES);
        }
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /** Whether both the device and the app's target are Android 10 or later (scoped storage). */
    public static boolean isBuildAndTargetForQ(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                && context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.Q;
    }
}
