/*
 * Shows a ShakeWinMessage as one fixed localized line in a left or right bubble, depending on
 * whether the message was sent or received.
 */
package com.rentedex.rongyun.provider;

import android.content.Context;

import com.rentedex.cmp.R;
import com.rentedex.rongyun.message.ShakeWinMessage;

import io.rong.imkit.model.ProviderTag;

@ProviderTag(messageContent = ShakeWinMessage.class)
public class ShakeWinMessageProvider extends TextItemProvider<ShakeWinMessage> {
    @Override
    protected String getText(Context context, ShakeWinMessage content) {
        return context.getString(R.string.rc_message_content_shake);
    }
}
