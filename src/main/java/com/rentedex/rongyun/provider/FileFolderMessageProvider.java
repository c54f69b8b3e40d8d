/*
 * Shows a shared folder as a label followed by a space and its "content" text. When the JSON has
 * no content, only the label is shown, with no trailing space.
 */
package com.rentedex.rongyun.provider;

import android.content.Context;

import com.rentedex.cmp.R;
import com.rentedex.rongyun.message.FolderMessage;

import io.rong.imkit.model.ProviderTag;

@ProviderTag(messageContent = FolderMessage.class)
public class FileFolderMessageProvider extends TextItemProvider<FolderMessage> {
    @Override
    protected String getText(Context context, FolderMessage content) {
        String text = content.get("content");
        return context.getString(R.string.rc_message_content_folder) + (text == null ? "" : " " + text);
    }
}
