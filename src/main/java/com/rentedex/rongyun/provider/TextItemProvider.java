/*
 * Renders a message kind as a single TextView. newView builds the holder, bindView fills and
 * places it for each item, and both summary methods reuse the same getText result, so the list
 * preview and the bubble agree. Placement comes from the subclass's ProviderTag, which is read by
 * reflection at bind time.
 */
package com.rentedex.rongyun.provider;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.rentedex.cmp.R;
import com.rentedex.cmp.common.base.BaseApplication;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

/**
 * A message shown as one line of text in a bubble (or centred, for notices): its summary, which
 * subclasses give. A tap does nothing unless a subclass says otherwise.
 */
public abstract class TextItemProvider<K extends MessageContent> extends IContainerItemProvider.MessageProvider<K> {
    /** The text shown for this content. */
    protected abstract String getText(Context context, K content);

    @Override
    public View newView(Context context, ViewGroup group) {
        // The frame is the parent whose FrameLayout.LayoutParams gravity bindView sets to place
        // the text left, right or centre.
        FrameLayout frame = new FrameLayout(context);
        TextView text = new TextView(context);
        text.setId(R.id.rc_text);
        // This is 8 dp in pixels, truncated: at density 2.0 it is 16 px on each side.
        int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        text.setPadding(padding, padding, padding, padding);
        text.setTextColor(0xFF333333);
        frame.addView(text, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return frame;
    }

    @Override
    public void bindView(View v, int position, K content, UIMessage message) {
        // Finds the TextView that newView gave the id rc_text.
        TextView text = v.findViewById(R.id.rc_text);
        text.setText(getText(v.getContext(), content));
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) text.getLayoutParams();
        // A subclass without ProviderTag gets a bubble by direction; with centerInHorizontal the
        // notice is centred, bare and grey, whatever its direction.
        ProviderTag tag = getClass().getAnnotation(ProviderTag.class);
        if (tag != null && tag.centerInHorizontal()) {
            params.gravity = Gravity.CENTER_HORIZONTAL;
            text.setBackground(null);
            text.setTextColor(0xFF999999);
        } else if (message.getMessageDirection() == Message.MessageDirection.SEND) {
            params.gravity = Gravity.RIGHT;
            text.setBackgroundResource(R.drawable.rc_ic_bubble_right);
        } else {
            params.gravity = Gravity.LEFT;
            text.setBackgroundResource(R.drawable.rc_ic_bubble_left);
        }
        // Setting the params again makes the changed gravity take effect on the next layout.
        text.setLayoutParams(params);
    }

    @Override
    public Spannable getContentSummary(K data) {
        // Without a caller context, the application instance supplies the string resources.
        return getContentSummary(BaseApplication.getInstance(), data);
    }

    @Override
    public Spannable getContentSummary(Context context, K data) {
        return new SpannableString(getText(context, data));
    }

    @Override
    public void onItemClick(View view, int position, K content, UIMessage message) {
    }
}
