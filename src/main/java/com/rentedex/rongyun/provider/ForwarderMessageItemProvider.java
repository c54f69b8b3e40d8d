/*
 * Shows a shared work item as a label followed by its title. A tap opens the item's mobile page in
 * the app's web view.
 */
package com.rentedex.rongyun.provider;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.rentedex.cmp.R;
import com.rentedex.rongyun.message.ForwarderMessage;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;

@ProviderTag(messageContent = ForwarderMessage.class)
public class ForwarderMessageItemProvider extends TextItemProvider<ForwarderMessage> {
    @Override
    protected String getText(Context context, ForwarderMessage content) {
        return context.getString(R.string.rc_message_content_work) + " " + content.getTitle();
    }

    /** Opens the shared item's mobile page. */
    @Override
    public void onItemClick(View view, int position, ForwarderMessage content, UIMessage message) {
        // setPackage keeps the web-view action inside this app. Only "url" is passed, with none of
        // the extras that BaseH5Plugin sends.
        Intent intent = new Intent("io.rong.imkit.intent.action.webview").setPackage(view.getContext().getPackageName());
        intent.putExtra("url", content.getMobilePassURL());
        view.getContext().startActivity(intent);
    }
}
