/*
 * Shows every GIF message as the same fixed label. The picture itself is not read, so all GIFs
 * look alike in this text.
 */
package com.rentedex.rongyun.provider;

import android.content.Context;

import com.rentedex.cmp.R;

import io.rong.imkit.model.ProviderTag;
import io.rong.message.GIFMessage;

@ProviderTag(messageContent = GIFMessage.class)
public class CMPGifMessageProvider extends TextItemProvider<GIFMessage> {
    @Override
    protected String getText(Context context, GIFMessage content) {
        return context.getString(R.string.rc_message_content_gif);
    }
}
