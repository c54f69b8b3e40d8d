/*
 * Handles the page's "takePicture" action by having the camera write a JPEG to a new file. It then
 * stores that photo's path and the page's options as a Realm record and opens ShowPictureActivity
 * on the same path. The confirm screen's answer either completes the page's call or starts the
 * camera again. One request at a time lives in the callbackContext, options and photo fields:
 * execute and takePicture set them, and onActivityResult reads them each time the camera or the
 * confirm screen returns.
 */
package com.rentedex.cmp.plugins.image;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;

import com.rentedex.cmp.common.utils.FileProviderUtil;
import com.rentedex.cmp.m3_base.db.object.PicPathInfo;
import com.rentedex.cmp.m3_base.utils.FilePathUtils;
import com.rentedex.cmp.ui.ShowPictureActivity;

import java.io.File;

import io.realm.Realm;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Page action "takePicture" ({serverDateUrl, uploadPicUrl, username, location}): takes a photo with
 * the camera, then lets the user confirm it with its time, place and name stamped on
 * (ShowPictureActivity, which reads the photo's record kept here). "Again" retakes; "use" answers
 * {picpath, picLocation, uploadPicUrl}.
 */
public class CMPTakePicturePlugin extends CordovaPlugin {
    /**
     * These two codes tell onActivityResult whether the camera or the confirm screen returned.
     */
    private static final int REQUEST_CAMERA = 2301;
    private static final int REQUEST_CONFIRM = 2302;
    private CallbackContext callbackContext;
    private JSONObject options;
    private File photo;

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        if (!"takePicture".equals(action)) {
            return false;
        }
        this.callbackContext = callbackContext;
        // A missing or non-object first argument becomes an empty object, so each optString below
        // gives "" instead of failing.
        options = args.optJSONObject(0) == null ? new JSONObject() : args.optJSONObject(0);
        takePicture();
        return true;
    }

    private void takePicture() {
        Activity activity = cordova.getActivity();
        // The name comes from the current time in milliseconds, so each retake writes a new
        // CAMERA_<millis>.jpg file rather than overwriting the last.
        photo = new File(FilePathUtils.getImageDir(activity), "CAMERA_" + System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera app writes to the file through the content URI from FileProviderUtil, and the
        // write flag lets it do so.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProviderUtil.getUriForFile(activity, photo));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        cordova.startActivityForResult(this, intent, REQUEST_CAMERA);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // With no pending request there is nobody to answer, so the result is ignored.
        if (callbackContext == null) {
            return;
        }
        // Any non-OK result, from the camera or from the confirm screen, ends the request with
        // "cancel".
        if (resultCode != Activity.RESULT_OK) {
            callbackContext.error("cancel");
            return;
        }
        if (requestCode == REQUEST_CAMERA) {
            // The record is committed before the confirm screen starts, so that screen can find
            // it; the Realm instance is closed right after its one transaction.
            Realm realm = Realm.getDefaultInstance();
            realm.executeTransaction(r -> {
                PicPathInfo info = r.createObject(PicPathInfo.class);
                info.setClassName(CMPTakePicturePlugin.class.getSimpleName());
                info.setFilePath(photo.getAbsolutePath());
                info.setServerDateUrl(options.optString("serverDateUrl"));
                info.setUploadPicUrl(options.optString("uploadPicUrl"));
                info.setUsername(options.optString("username"));
                info.setLocation(options.optString("location"));
            });
            realm.close();
            Intent confirm = new Intent(cordova.getActivity(), ShowPictureActivity.class);
            confirm.putExtra("path", photo.getAbsolutePath());
            cordova.startActivityForResult(this, confirm, REQUEST_CONFIRM);
        } else if (requestCode == REQUEST_CONFIRM && intent != null) {
            // Any answer other than CLICK_USEPICTURE, including a missing extra (default -1),
            // leads to a retake.
            if (intent.getIntExtra(ShowPictureActivity.RESULT_INTENT_KEY, -1) == ShowPictureActivity.CLICK_USEPICTURE) {
                JSONObject result = new JSONObject();
                try {
                    result.put("picpath", intent.getStringExtra(ShowPictureActivity.C_sShowPicture_PICPATH));
                    result.put("picLocation", intent.getStringExtra(ShowPictureActivity.C_sShowPicture_Location));
                    result.put("uploadPicUrl", intent.getStringExtra("uploadPicUrl"));
                } catch (JSONException e) {
                    callbackContext.error(e.getMessage());
                    return;
                }
                callbackContext.success(result);
            } else {
                // A retake keeps the same callbackContext and options, so the page's original call
                // is answered by whichever photo is finally used.
                takePicture();
            }
        }
    }
}
