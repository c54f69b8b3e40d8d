/*
 * Shows a RecallEditMessage as one fixed localized line; the tag's centerInHorizontal makes
 * TextItemProvider centre it, with no bubble and in grey text.
 */
package com.rentedex.rongyun.provider;

import android.content.Context;

import com.rentedex.cmp.R;
import com.rentedex.rongyun.message.RecallEditMessage;

import io.rong.imkit.model.ProviderTag;

@ProviderTag(messageContent = RecallEditMessage.class, centerInHorizontal = true)
public class RecallEditMessageProvider extends TextItemProvider<RecallEditMessage> {
    @Override
    protected String getText(Context context, RecallEditMessage content) {
        return context.getString(R.string.rc_message_content_recall);
    }
}
