/*
 * Renders quote (reply) messages. bindView chooses the send or receive text view, bubble and
 * alignment by message direction, fills the body through processTextView, and adds a reply line
 * built from the JSON in the message extra. processTextView caches the styled body on the
 * UIMessage and uses the view's tag, the message id, to make sure a late result reaches only the
 * view still showing that message. Two summaries are given: a fixed label, and the message text
 * capped at 100 characters.
 */
package com.rentedex.rongyun.provider;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.rong.imkit.R;
import io.rong.imkit.emoticon.AndroidEmoji;
import io.rong.imkit.message.QuoteMessage;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.utils.TextViewUtils;
import io.rong.imkit.widget.AutoLinkTextView;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Message;

import java.util.List;

import org.json.JSONObject;

/**
 * showReadState = true asks the kit to show read state for these messages.
 */
@ProviderTag(messageContent = QuoteMessage.class, showReadState = true)
public class QuoteMessageProvider extends IContainerItemProvider.MessageProvider<QuoteMessage> {


    private static class ViewHolder {
        LinearLayout llGroup;//左右靠边
        LinearLayout llContent;//气泡背景
        AutoLinkTextView message_recive;
        AutoLinkTextView message_send;
        TextView quote_content;//引用内容
    }

    @Override
    public View newView(Context context, ViewGroup group) {
        View view = LayoutInflater.from(context).inflate(R.layout.rc_item_quote_message, null);
        ViewHolder holder = new ViewHolder();
        //左右靠边
        holder.llGroup = view.findViewById(R.id.rc_item_quote_message_group);
        //气泡底色
        holder.llContent = view.findViewById(R.id.rc_item_quote_message_content);
        //左边正文
        holder.message_recive = view.findViewById(R.id.rc_item_quote_message_recive);
        //右边正文
        holder.message_send = view.findViewById(R.id.rc_item_quote_message_send);
        //引用内容
        holder.quote_content = view.findViewById(R.id.rc_item_quote_message_quote_content);
        // bindView casts this tag back to ViewHolder.
        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(View view, int position, QuoteMessage data, UIMessage message) {
        if (data == null) {
            return;
        }

        ViewHolder holder = (ViewHolder) view.getTag();

        /*左右和气泡底色*/
        if (message.getMessageDirection() == Message.MessageDirection.SEND) {
            holder.llContent.setBackgroundResource(com.rentedex.cmp.R.drawable.rc_ic_bubble_right);
            holder.message_send.setVisibility(View.VISIBLE);
            holder.message_recive.setVisibility(View.GONE);
            holder.llGroup.setGravity(Gravity.RIGHT);
            //处理正文
            processTextView(null, position, data, message, holder.message_send);
        } else {
            holder.message_recive.setVisibility(View.VISIBLE);
            holder.message_send.setVisibility(View.GONE);
            holder.llContent.setBackgroundResource(com.rentedex.cmp.R.drawable.rc_ic_bubble_left);
            holder.llGroup.setGravity(Gravity.LEFT);
            processTextView(null, position, data, message, holder.message_recive);
        }

        /*塞入引用*/
        try {
            // The extra is expected to be JSON with optional "name" and "content". Example:
            // {"name":"A","content":"hi"} gives the reply label, then " A: hi". Missing keys give
            // "". A null or invalid extra throws, and the quote line is left empty.
            JSONObject json = new JSONObject(data.getExtra());
            StringBuilder quoteContent = new StringBuilder(view.getContext().getString(com.rentedex.cmp.R.string.rc_combine_common_reply)
                    + " " + json.optString("name") + ": ");
            quoteContent.append(json.optString("content"));
            holder.quote_content.setText(quoteContent.toString());
        } catch (Exception e) {
            holder.quote_content.setText("");
            e.printStackTrace();
        }
    }

    private void processTextView(View view, int position, QuoteMessage data, UIMessage message, final TextView textView) {
        // Tags the view with the message id so the async callback can tell whether the view was
        // reused for another message.
        textView.setTag(message.getMessageId());
        // Built only once per UIMessage. The value returned now is stored, and finish later
        // replaces it on the UI thread.
        if (message.getContentSpannable() == null) {
            message.setContentSpannable(TextViewUtils.getSpannable(data.getContent(), data.getMentionedInfo(), new TextViewUtils.RegularCallBack() {
                @Override
                public void finish(final SpannableStringBuilder spannable) {
                    textView.post(new Runnable() {
                        @Override
                        public void run() {
                            message.setContentSpannable(spannable);
                            // Compares the tag with equals, since tag and id are boxed objects.
                            if (textView.getTag().equals(message.getMessageId())) {
                                textView.setText(message.getContentSpannable());
                            }
                        }
                    });
                }
            }));
        }
        textView.setText(message.getContentSpannable());
    }

    /**
     * Appends [start, end) pairs for non-overlapping matches of son, searching from index.
     * Example: all "abab", son "ab", index 0 gives [0,2] and [2,4], then indexOf from 4 returns -1
     * and the recursion stops.
     */
    protected void getAllIndex(String all, String son, int index, List<Integer[]> list) {
        int i = all.indexOf(son, index);
        int j = 0;
        if (i >= 0) {
            j = i + son.length();
            list.add(new Integer[]{i, j});
            getAllIndex(all, son, j, list);
        }
    }


    //会话列表显示为[引用消息]
    @Override
    public Spannable getContentSummary(QuoteMessage data) {

        // Fixed text used by the single-argument summary.
        return new SpannableString("[引用消息]");
    }

    @Override
    public Spannable getContentSummary (Context context,QuoteMessage quoteMessage) {

        if (quoteMessage == null) {
            return null;
        }

        // Burn-after-reading messages show the rc_message_content_burn string instead of their
        // text.
        if(quoteMessage.isDestruct()) {
            return new SpannableString(context.getString(com.rentedex.cmp.R.string.rc_message_content_burn));
        }

        String content = quoteMessage.getContent();

        if (content != null) {

            // Example: a 150-character message is cut to its first 100 characters before passing
            // through AndroidEmoji.ensure.
            if (content.length() > 100) {
                content = content.substring(0, 100);
            }
            return new SpannableString(AndroidEmoji.ensure(content));

        }
        // A message with null content has no summary.
        return null;

    }

    /**
     * Intentionally empty: tapping a quote message does nothing.
     */
    @Override
    public void onItemClick(View view, int position, QuoteMessage content, UIMessage message) {

    }

}
