/*
 * Shows an RCImMessage as its localized label, or as the label plus a space and its "content"
 * value when that value is set, e.g. label + " hi".
 */
package com.rentedex.rongyun.provider;

import android.content.Context;

import com.rentedex.cmp.R;
import com.rentedex.rongyun.message.RCImMessage;

import io.rong.imkit.model.ProviderTag;

@ProviderTag(messageContent = RCImMessage.class)
public class RCImMessageProvider extends TextItemProvider<RCImMessage> {
    @Override
    protected String getText(Context context, RCImMessage content) {
        String text = content.get("content");
        return context.getString(R.string.rc_message_content_text) + (text == null ? "" : " " + text);
    }
}
