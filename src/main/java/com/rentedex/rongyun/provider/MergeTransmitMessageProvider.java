/*
 * Shows a forwarded record as a label followed by its title. A tap parses the record's content
 * array and shows it in a dialog titled with the record's title.
 */
package com.rentedex.rongyun.provider;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.rentedex.cmp.R;
import com.rentedex.rongyun.message.MergeTransmitMessage;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@ProviderTag(messageContent = MergeTransmitMessage.class)
public class MergeTransmitMessageProvider extends TextItemProvider<MergeTransmitMessage> {
    @Override
    protected String getText(Context context, MergeTransmitMessage content) {
        return context.getString(R.string.rc_message_content_record) + " " + content.getTitle();
    }

    /** Shows the record: one line a message, "sender: text". */
    @Override
    public void onItemClick(View view, int position, MergeTransmitMessage content, UIMessage message) {
        StringBuilder lines = new StringBuilder();
        try {
            JSONArray items = new JSONArray(content.getContent());
            for (int i = 0; i < items.length(); i++) {
                // getJSONObject throws on an entry that is not an object. The catch then appends
                // the raw content after any lines already built.
                JSONObject item = items.getJSONObject(i);
                // optString gives "" for a missing key, so [{"senderName":"Sales","content":"hi"}]
                // shows "Sales: hi", and an entry without a sender shows ": hi". The trim below
                // drops the final newline.
                lines.append(item.optString("senderName")).append(": ").append(item.optString("content")).append('\n');
            }
        } catch (JSONException e) {
            lines.append(content.getContent());
        }
        new AlertDialog.Builder(view.getContext()).setTitle(content.getTitle()).setMessage(lines.toString().trim()).show();
    }
}
