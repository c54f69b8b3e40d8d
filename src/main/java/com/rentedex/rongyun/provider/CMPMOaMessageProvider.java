/*
 * Shows a mobile-collaboration notice as a label followed by a space and its "content". A notice
 * without content shows only the label, with no trailing space.
 */
package com.rentedex.rongyun.provider;

import android.content.Context;

import com.rentedex.cmp.R;
import com.rentedex.rongyun.message.MOaMessage;

import io.rong.imkit.model.ProviderTag;

@ProviderTag(messageContent = MOaMessage.class)
public class CMPMOaMessageProvider extends TextItemProvider<MOaMessage> {
    @Override
    protected String getText(Context context, MOaMessage content) {
        String text = content.get("content");
        return context.getString(R.string.rc_message_content_moa) + (text == null ? "" : " " + text);
    }
}
