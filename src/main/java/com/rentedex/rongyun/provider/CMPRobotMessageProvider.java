/*
 * Renders robot messages as a bubble with a title and content, and opens the message's link in the
 * kit's web view when tapped. newView inflates the kit's robot layout and tags the view with a
 * ViewHolder, and bindView reads that holder back. bindView fills the title and content from the
 * message's robot object, then sets the bubble, gravity and padding on the group by message
 * direction. onItemClick builds an intent for the kit's web view action, kept inside this app's
 * package, carrying the robot object's pierce URL.
 */
package com.rentedex.rongyun.provider;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rentedex.cmp.R;
import com.rentedex.cmp.common.utils.DensityUtil;

import io.rong.imkit.message.CMPRobotMessage;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Message;

/**
 * Description: 机器人消息
 */
@ProviderTag(messageContent = CMPRobotMessage.class, showReadState = true)
public class CMPRobotMessageProvider extends IContainerItemProvider.MessageProvider<CMPRobotMessage> {
    /**
     * Caches the row's views so bindView can refill a reused row without further lookups.
     */
    class ViewHolder {
        public TextView title;
        public TextView content;
        public TextView des;
        public LinearLayout llGroup;
        public LinearLayout llContent;
    }

    @Override
    public View newView(Context context, ViewGroup viewGroup) {
        View view = LayoutInflater.from(context).inflate(io.rong.imkit.R.layout.rc_item_robot_message, null);
        ViewHolder holder = new ViewHolder();
        holder.title = view.findViewById(io.rong.imkit.R.id.tv_rc_item_robot_title);
        holder.content = view.findViewById(io.rong.imkit.R.id.tv_rc_item_robot_content);
        holder.des = view.findViewById(io.rong.imkit.R.id.tv_rc_item_robot_des);
        holder.llGroup = view.findViewById(io.rong.imkit.R.id.rc_item_robot_group);
        holder.llContent = view.findViewById(io.rong.imkit.R.id.rc_item_robot_content);
        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(View v, int position, CMPRobotMessage content, UIMessage message) {
        if (content == null) {
            return;
        }
        ViewHolder holder = (ViewHolder) v.getTag();
        CMPRobotMessage.ZXRobotVO zxRobotVO = content.getZxRobotVO();
        // With no robot object the title and content are left as they were, so a reused row keeps
        // its earlier text.
        if (zxRobotVO != null) {
            holder.title.setText(zxRobotVO.getTitle());
            holder.content.setText(zxRobotVO.getContent());
        }
        // The 8 dp inset goes on the side matching the bubble: right for sent messages and left
        // for received ones.
        int dp8 = DensityUtil.dip2px(8);
        if (message.getMessageDirection() == Message.MessageDirection.SEND) {
            holder.llGroup.setBackgroundResource(R.drawable.rc_ic_bubble_right_file);
            holder.llGroup.setGravity(Gravity.RIGHT);
            // The other three sides are set to zero, so a reused row that changes direction drops
            // its earlier inset.
            holder.llGroup.setPadding(0, 0, dp8, 0);
        } else {
            holder.llGroup.setBackgroundResource(R.drawable.rc_ic_bubble_no_left);
            holder.llGroup.setGravity(Gravity.LEFT);
            holder.llGroup.setPadding(dp8, 0, 0, 0);
        }
    }

    @Override
    public Spannable getContentSummary(CMPRobotMessage data) {
        // Hard-coded preview label, the same for every robot message.
        return new SpannableString("[机器人消息]");
    }

    @Override
    public void onItemClick(View view, int position, CMPRobotMessage data, UIMessage message) {
        // Without a robot object the tap is ignored, which matches bindView's null handling.
        if (data != null && data.getZxRobotVO() != null) {
            Intent intent = new Intent("io.rong.imkit.intent.action.webview");
            // setPackage limits the action to activities in this app, so no other app can take the
            // intent.
            intent.setPackage(view.getContext().getPackageName());
            intent.putExtra("url", data.getZxRobotVO().getPierceUrl());
            // Started from the view's own context rather than the application context.
            view.getContext().startActivity(intent);
        }
    }
}
