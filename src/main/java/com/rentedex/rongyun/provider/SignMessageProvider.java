/*
 * Shows a SignMessage as its localized label, followed by a space and the content's "content"
 * value when that value is not null.
 */
package com.rentedex.rongyun.provider;

import android.content.Context;

import com.rentedex.cmp.R;
import com.rentedex.rongyun.message.SignMessage;

import io.rong.imkit.model.ProviderTag;

@ProviderTag(messageContent = SignMessage.class)
public class SignMessageProvider extends TextItemProvider<SignMessage> {
    @Override
    protected String getText(Context context, SignMessage content) {
        String text = content.get("content");
        return context.getString(R.string.rc_message_content_sign) + (text == null ? "" : " " + text);
    }
}
