/*
 * Shows a little broadcast in the chat as plain text: the app's little-broadcast label, a space,
 * then the broadcast's title.
 */
package com.rentedex.rongyun.provider;

import android.content.Context;

import com.rentedex.cmp.R;
import com.rentedex.rongyun.message.LittleBroadcastMessage;

import io.rong.imkit.model.ProviderTag;

/**
 * The tag ties this provider to LittleBroadcastMessage content.
 */
@ProviderTag(messageContent = LittleBroadcastMessage.class)
public class LittleBroadcastMessageProvider extends TextItemProvider<LittleBroadcastMessage> {
    @Override
    protected String getText(Context context, LittleBroadcastMessage content) {
        return context.getString(R.string.rc_message_content_little_broadcast) + " " + content.getTitle();
    }
}
