package com.rentedex.cmp.utiles;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.rentedex.cmp.ui.CardbagSelectFileActivity;

/**
 * Picks invoice files for the card bag, with the camera, the album or the files of the device; the
 * fragment's onActivityResult gets them under its request code: the photo's "path", the pictures'
 * "select_result" list, or the files as "data" JSON [{type: "1", filePath}].
 */
public class CardSelectUtil {

    public static void openCamera(Fragment fragment, Activity activity, int requestCode) {
        open(fragment, activity, CardbagSelectFileActivity.MODE_CAMERA, 1, requestCode);
    }

    public static void openAlubm(Fragment fragment, Activity activity, int maxCount, int requestCode) {
        open(fragment, activity, CardbagSelectFileActivity.MODE_ALBUM, maxCount, requestCode);
    }

    public static void openFile(Fragment fragment, Activity activity, int requestCode) {
        open(fragment, activity, CardbagSelectFileActivity.MODE_FILE, Integer.MAX_VALUE, requestCode);
    }

    private static void open(Fragment fragment, Activity activity, int mode, int maxCount, int requestCode) {
        Intent intent = new Intent(activity, CardbagSelectFileActivity.class);
        intent.putExtra(CardbagSelectFileActivity.EXTRA_MODE, mode);
        intent.putExtra(CardbagSelectFileActivity.EXTRA_MAX, maxCount);
        fragment.startActivityForResult(intent, requestCode);
    }
}
