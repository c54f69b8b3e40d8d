/*
 * Opens the album picker once storage permission is granted and passes the chosen images back to
 * the conversation screen. onClick asks for READ_EXTERNAL_STORAGE under code 116. On success it
 * caches the conversation fragment and launches PictureSelectorActivity with code 201, and
 * onActivityResult later parses the selection and hands it to that cached fragment.
 */
package com.rentedex.rongyun.plugin;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;

import com.google.gson.reflect.TypeToken;
import com.permission.AndPermission;
import com.permission.PermissionListener;
import com.permission.Rationale;
import com.permission.RationaleListener;
import com.rentedex.cmp.R;
import com.rentedex.cmp.common.utils.GsonUtil;

import io.rong.imkit.RongExtension;
import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imkit.plugin.image.PictureSelectorActivity;
import io.rong.imlib.model.Conversation;

import java.util.LinkedHashMap;
import java.util.List;

public class ImagePlugin implements IPluginModule {
    private ConversationFragment conversationFragment;

    private Conversation.ConversationType conversationType;
    private String targetId;
    private int REQUEST_CODE = 201;

    /**
     * When non-null, the picker is started with this module as the result receiver in place of
     * this ImagePlugin.
     */
    private IPluginModule realPlugin;

    @Override
    public String obtainTitle(Context context) {
        return context.getResources().getString(R.string.takePicture);
    }

    public void setRealPlugin(IPluginModule plugin) {
        this.realPlugin = plugin;
    }

    @Override
    public Drawable obtainDrawable(Context context) {
        return context.getResources().getDrawable(R.drawable.takepictue);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Cancelled picks and other request codes are ignored; the Intent is read only after
        // RESULT_OK.
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            boolean isOrigin = intent.getBooleanExtra("sendOrigin", false);
            // The selection arrives as JSON in this extra and is parsed into a LinkedHashMap, so
            // the entries keep their JSON order.
            LinkedHashMap<String, Integer> result = GsonUtil.fromJson(intent.getStringExtra("android.intent.extra.RETURN_RESULT"), new TypeToken<LinkedHashMap<String, Integer>>(){}.getType());
            // Relies on onClick's success path having stored conversationFragment on this same
            // instance. isOrigin is false when the extra is absent.
            conversationFragment.onImageResult(result, isOrigin);
        }
    }

    @Override
    public void onClick(final Fragment fragment, final RongExtension rongExtension) {
        AndPermission.with(fragment).requestCode(116).permission(Manifest.permission.READ_EXTERNAL_STORAGE).rationale(new RationaleListener() {
            @Override
            public void showRequestPermissionRationale(int requestCode, Rationale rational) {
                AndPermission.rationaleDialog(fragment.getActivity(), rational).show();
            }
        }).callback(new PermissionListener() {
            @Override
            public void onSucceed(int requestCode, List<String> grantPermissions) {
                if (requestCode == 116) {
                    conversationType = rongExtension.getConversationType();
                    targetId = rongExtension.getTargetId();
                    // The cast requires the extension to be hosted by a ConversationFragment;
                    // otherwise a ClassCastException is thrown before the picker opens.
                    conversationFragment = (ConversationFragment) rongExtension.getFragment();

                    Intent intent = new Intent(fragment.getActivity(), PictureSelectorActivity.class);
                    if (realPlugin != null) {
                        rongExtension.startActivityForPluginResult(intent, REQUEST_CODE, realPlugin);
                    } else {
                        rongExtension.startActivityForPluginResult(intent, REQUEST_CODE, ImagePlugin.this);
                    }
                }
            }

            @Override
            public void onFailed(int requestCode, List<String> deniedPermissions) {
                // On denial a settings dialog is shown instead, with text joined from the
                // file-permission name and the failure message.
                AndPermission.defaultSettingDialog(fragment.getActivity()).setContent(fragment.getActivity().getString(R.string.file_permission) + " " + fragment.getActivity().getString(R.string.permission_message_permission_failed)).show();
            }
        }).start();
    }
}
