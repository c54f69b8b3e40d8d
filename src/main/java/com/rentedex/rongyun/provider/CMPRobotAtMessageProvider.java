/*
 * Renders robot mention messages as a text bubble and highlights the mention when it names the
 * signed-in user. newView inflates the kit's robot mention layout and tags the view with a
 * ViewHolder, and bindView reads that holder back. bindView builds "@" plus the noticed member's
 * name and adds a rounded background span only when the noticed member id equals the current user
 * id. It then sets the bubble and alignment by message direction. Previews show a fixed label and
 * taps do nothing.
 */
package com.rentedex.rongyun.provider;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rentedex.cmp.R;

import io.rong.imkit.message.CMPRobotAtMessage;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imkit.widget.provider.RoundBackgroundColorSpan;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;

/**
 * Description: 机器人@消息
 */
@ProviderTag(messageContent = CMPRobotAtMessage.class, showReadState = true)
public class CMPRobotAtMessageProvider extends IContainerItemProvider.MessageProvider<CMPRobotAtMessage> {
    /**
     * Caches the text view and the two layouts, so that bindView can restyle a reused row without
     * looking them up again.
     */
    class ViewHolder {
        public TextView content;
        public LinearLayout llGroup;
        public LinearLayout llContent;
    }

    @Override
    public View newView(Context context, ViewGroup viewGroup) {
        View view = LayoutInflater.from(context).inflate(io.rong.imkit.R.layout.rc_item_robot_at_message, null);
        ViewHolder holder = new ViewHolder();
        holder.content = view.findViewById(io.rong.imkit.R.id.tv_rc_item_robot_at_content);
        holder.llGroup = view.findViewById(io.rong.imkit.R.id.rc_item_robot_at_group);
        holder.llContent = view.findViewById(io.rong.imkit.R.id.rc_item_robot_at_content);
        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(View v, int position, CMPRobotAtMessage content, UIMessage message) {
        if (content == null) {
            return;
        }
        ViewHolder holder = (ViewHolder) v.getTag();
        CMPRobotAtMessage.ZXRobotAtVO zxRobotAtVO = content.getZxRobotAtVO();
        // With no mention data the text is not set, so a reused row keeps its previous text.
        if (zxRobotAtVO != null) {
            String contentStr = "@" + zxRobotAtVO.getNoticeMemberName();
            // Only a mention of the current user gets the styled span, and any other member's
            // mention is shown as plain text.
            if (RongIMClient.getInstance().getCurrentUserId().equals(zxRobotAtVO.getNoticeMemberId())) {
                // The trailing full-width space lies outside the span, which covers 0 to
                // contentStr.length. For "@Li" the span covers indices 0 to 3 and the space stays
                // unstyled.
                SpannableStringBuilder contentStyledStringBuilder = new SpannableStringBuilder(contentStr + "　");
                contentStyledStringBuilder.setSpan(new RoundBackgroundColorSpan(Color.parseColor("#297FFB"), Color.parseColor("#FFFFFF")), 0, contentStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.content.setText(contentStyledStringBuilder);
            } else {
                holder.content.setText(contentStr);
            }

        }

        // Direction sets both the bubble drawable on llContent and the gravity on llGroup, so sent
        // mentions sit right and received ones sit left.
        if (message.getMessageDirection() == Message.MessageDirection.SEND) {
            holder.llContent.setBackgroundResource(R.drawable.rc_ic_bubble_right);
            holder.llGroup.setGravity(Gravity.RIGHT);
        } else {
            holder.llContent.setBackgroundResource(R.drawable.rc_ic_bubble_left);
            holder.llGroup.setGravity(Gravity.LEFT);
        }
    }

    @Override
    public Spannable getContentSummary(CMPRobotAtMessage data) {
        // A fixed label that does not depend on the message content.
        return new SpannableString("[机器人@消息]");
    }

    /**
     * Left empty, so tapping a mention bubble has no effect.
     */
    @Override
    public void onItemClick(View view, int position, CMPRobotAtMessage data, UIMessage message) {
        
    }
}
