package com.rentedex.cmp.utiles;

import android.app.Activity;

import com.rentedex.cmp.common.utils.FileUtils;
import com.rentedex.cmp.common.utils.ToastCommonUtil;

import java.io.File;

import io.realm.Realm;

/**
 * Support aid: copies the app's local database files into the app's external files folder
 * ("db"), where they can be taken off the device, and tells the user where they went.
 */
public class CopyOffDB {

    public static void copyDB(Activity activity) {
        File from = new File(Realm.getDefaultConfiguration().getPath()).getParentFile();
        File base = activity.getExternalFilesDir(null);
        File to = new File(base == null ? activity.getFilesDir() : base, "db");
        int copied = 0;
        File[] files = from.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile() && (file.getName().endsWith(".realm") || file.getName().endsWith(".db"))
                        && FileUtils.copyFile(file.getAbsolutePath(), new File(to, file.getName()).getAbsolutePath())) {
                    copied++;
                }
            }
        }
        ToastCommonUtil.showToast(activity, copied + " -> " + to.getAbsolutePath());
    }
}
