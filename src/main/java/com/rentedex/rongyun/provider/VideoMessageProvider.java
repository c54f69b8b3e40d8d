/*
 * Shows a VideoMessage as its localized label followed by a space and its "content" value; when
 * that value is null, the label stands alone.
 */
package com.rentedex.rongyun.provider;

import android.content.Context;

import com.rentedex.cmp.R;
import com.rentedex.rongyun.message.VideoMessage;

import io.rong.imkit.model.ProviderTag;

@ProviderTag(messageContent = VideoMessage.class)
public class VideoMessageProvider extends TextItemProvider<VideoMessage> {
    @Override
    protected String getText(Context context, VideoMessage content) {
        String text = content.get("content");
        return context.getString(R.string.rc_message_content_video) + (text == null ? "" : " " + text);
    }
}
