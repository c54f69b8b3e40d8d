package com.rentedex.rongyun.activity;

import com.rentedex.cmp.cmpex.CMPErrorCode;
import com.rentedex.cmp.m3_base.entity.CMPResultCallback;
import com.rentedex.rongyun.plugin.AudioAndVideoPlugin;

import io.rong.imkit.RongExtension;
import io.rong.imkit.plugin.IPluginModule;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Whether the conversation may make video calls (a group: the users allowed; a private chat:
 * allowed or not). Where it may not, the video entry leaves the chat input.
 */
class VideoConfigCallback extends CMPResultCallback<ArrayList<String>> {
    private final ConversationHolder holder;
    private final RongExtension extension;

    VideoConfigCallback(ConversationHolder holder, RongExtension extension) {
        this.holder = holder;
        this.extension = extension;
    }

    @Override
    public void onSuccess(ArrayList<String> allowed) {
        holder.videoGroupList = allowed;
    }

    @Override
    public void onError(CMPErrorCode error) {
        extension.post(() -> {
            for (Iterator<IPluginModule> it = extension.getPluginModules().iterator(); it.hasNext(); ) {
                if (it.next() instanceof AudioAndVideoPlugin) {
                    it.remove();
                }
            }
        });
    }
}
