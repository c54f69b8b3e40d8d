/*
 * Shows a group notification as the summary that GNMessagepParseUtile builds from it, centred
 * horizontally. A null summary becomes an empty string, so the item never shows the word null.
 */
package com.rentedex.rongyun.provider;

import android.content.Context;

import com.rentedex.cmp.R;
import com.rentedex.rongyun.utile.GNMessagepParseUtile;

import io.rong.imkit.model.ProviderTag;
import io.rong.message.GroupNotificationMessage;

@ProviderTag(messageContent = GroupNotificationMessage.class, centerInHorizontal = true)
public class CMPRongGroupNotificationMessageItemProvider extends TextItemProvider<GroupNotificationMessage> {
    @Override
    protected String getText(Context context, GroupNotificationMessage content) {
        CharSequence text = GNMessagepParseUtile.getContentSummary(content);
        return text == null ? "" : text.toString();
    }
}
