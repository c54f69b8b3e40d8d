/*
 * Takes a photo for the open conversation. A tap asks for the camera permission, and once it is
 * granted the plugin picks a fresh cache file, starts the camera app to write there, and remembers
 * the file and the conversation fragment. When the result comes back with this request code and
 * success, the file is handed to that fragment as an image to send. onClick must therefore run
 * before onActivityResult, and each new tap replaces the remembered file.
 */
package com.rentedex.rongyun.plugin;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import com.permission.AndPermission;
import com.permission.PermissionListener;
import com.rentedex.cmp.R;

import io.rong.imkit.RongExtension;
import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imkit.plugin.IPluginModule;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Takes a photo with the camera app, once the camera permission is granted, and sends it as an
 * original-size picture to the conversation.
 */
public class CameraPlugin implements IPluginModule {
    /**
     * Marks the camera's result; the 116 below belongs to the permission request and is a separate
     * code.
     */
    private static final int REQUEST_CODE = 202;
    /**
     * Null by default, in which case this plugin itself receives the result.
     */
    private IPluginModule realPlugin;
    private ConversationFragment conversationFragment;
    private File photo;

    /** When set, the camera is started with that plugin as the result receiver. */
    public void setRealPlugin(IPluginModule plugin) {
        realPlugin = plugin;
    }

    @Override
    public Drawable obtainDrawable(Context context) {
        return context.getResources().getDrawable(R.drawable.takepictue);
    }

    @Override
    public String obtainTitle(Context context) {
        return context.getString(R.string.openCamera);
    }

    @Override
    public void onClick(final Fragment fragment, final RongExtension extension) {
        AndPermission.with(fragment).requestCode(116).permission(Manifest.permission.CAMERA)
                .rationale((requestCode, rationale) -> AndPermission.rationaleDialog(fragment.getActivity(), rationale).show())
                .callback(new PermissionListener() {
                    @Override
                    public void onSucceed(int requestCode, List<String> grantPermissions) {
                        conversationFragment = (ConversationFragment) extension.getFragment();
                        // Falls back to the internal cache directory when getExternalCacheDir
                        // returns null.
                        File dir = fragment.getContext().getExternalCacheDir() != null
                                ? fragment.getContext().getExternalCacheDir() : fragment.getContext().getCacheDir();
                        photo = new File(dir, "photo_" + System.currentTimeMillis() + ".jpg");
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
                        // A merge plugin that holds this one hands each result back to it, so
                        // onActivityResult below still runs with REQUEST_CODE.
                        extension.startActivityForPluginResult(intent, REQUEST_CODE, realPlugin != null ? realPlugin : CameraPlugin.this);
                    }

                    @Override
                    public void onFailed(int requestCode, List<String> deniedPermissions) {
                        AndPermission.defaultSettingDialog(fragment.getActivity()).setContent(
                                fragment.getString(R.string.permission_message_permission_failed)).show();
                    }
                }).start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The file check keeps a result with no written photo from being sent.
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK && photo != null && photo.isFile()) {
            LinkedHashMap<String, Integer> result = new LinkedHashMap<>();
            result.put(Uri.fromFile(photo).toString(), 1);
            // conversationFragment is set just before photo in onSucceed, so it is present
            // whenever photo is.
            conversationFragment.onImageResult(result, true);
        }
    }
}
