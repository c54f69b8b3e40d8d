package com.rentedex.rongyun.activity;

import com.rentedex.cmp.cmpex.CMPErrorCode;
import com.rentedex.cmp.m3_base.entity.CMPResultCallback;
import com.rentedex.rongyun.plugin.FilePlugin;
import com.rentedex.rongyun.plugin.ImageAndPhotoPlugin;
import com.rentedex.rongyun.zx.ZhixinConfigUtile;

import io.rong.imkit.RongExtension;
import io.rong.imkit.plugin.IPluginModule;

import java.util.Iterator;

/**
 * The chat's file permissions arrived: files may be opened from now on (isLoadAuth), and where the
 * user may not send files the picture and file entries leave the chat input.
 */
class ZhixinFileConfigCallback extends CMPResultCallback<Boolean> {
    private final ConversationHolder holder;
    private final RongExtension extension;

    ZhixinFileConfigCallback(ConversationHolder holder, RongExtension extension) {
        this.holder = holder;
        this.extension = extension;
    }

    @Override
    public void onSuccess(Boolean success) {
        holder.isLoadAuth = true;
        if (ZhixinConfigUtile.getCanSendFile(holder.mConversationType, holder.mTargetId)) {
            return;
        }
        extension.post(() -> {
            for (Iterator<IPluginModule> it = extension.getPluginModules().iterator(); it.hasNext(); ) {
                IPluginModule module = it.next();
                if (module instanceof FilePlugin || module instanceof ImageAndPhotoPlugin) {
                    it.remove();
                }
            }
        });
    }

    @Override
    public void onError(CMPErrorCode error) {
        holder.isLoadAuth = true;
    }
}
