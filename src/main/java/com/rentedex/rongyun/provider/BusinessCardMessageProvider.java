/*
 * Renders business-card chat messages in a conversation and opens the carded person's profile page
 * when one is tapped. newView inflates the card layout once and stores a ViewHolder as the view's
 * tag, and bindView reads that tag back, so newView must have run on a view before bindView gets
 * it. bindView picks the bubble by message direction and fills name, avatar, department and post
 * from the message. getContentSummary gives a bracketed label for conversation previews, and
 * onItemClick builds a web page URL from the personnel id and passes it to the web view activity.
 */
package com.rentedex.rongyun.provider;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rentedex.cmp.R;
import com.rentedex.cmp.SpeechApp;
import com.rentedex.cmp.common.utils.DensityUtil;
import com.rentedex.cmp.lib_http.utile.GlideUtils;
import com.rentedex.cmp.lib_http.utile.M3UrlUtile;
import com.rentedex.cmp.utiles.intent.CMPIntentUtil;
import com.rentedex.rongyun.message.BusinessCardMessage;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Message;

/**
 * Registers this provider for BusinessCardMessage content, so the kit hands every message of that
 * type to these methods.
 */
@ProviderTag(messageContent = BusinessCardMessage.class)
public class BusinessCardMessageProvider extends IContainerItemProvider.MessageProvider<BusinessCardMessage> {
    /**
     * Holds the card's child views so that bindView, run again on each reused view, skips the
     * findViewById lookups.
     */
    class ViewHolder {
        TextView name;
        TextView dept; // 部门
        TextView dept_;//职位
        ImageView headIcon;
        LinearLayout bgLayout;
    }

    @Override
    public View newView(Context context, ViewGroup viewGroup) {
        View view = LayoutInflater.from(context).inflate(R.layout.message_business_card, null);

        ViewHolder holder = new ViewHolder();
        holder.bgLayout = (LinearLayout) view.findViewById(R.id.message_business_card);
        holder.name = (TextView) view.findViewById(R.id.card_name);
        holder.dept = (TextView) view.findViewById(R.id.card_positon);
        holder.dept_ = (TextView) view.findViewById(R.id.card_positon_);
        holder.headIcon = (ImageView) view.findViewById(R.id.head_icon);

        view.setTag(holder);
        return view;
    }

    @Override
    public Spannable getContentSummary(BusinessCardMessage data) {
        // The one-argument overload uses the application instance as its Context, so the label
        // comes from the app's own resources.
        return getContentSummary(SpeechApp.getInstance(), data);
    }

    @Override
    public Spannable getContentSummary(Context context, BusinessCardMessage data) {
        // The preview ignores the message's fields, so every card previews as the same bracketed
        // personal_card string.
        String key = "[" + context.getString(R.string.personal_card) + "]";
        return new SpannableString(key);
    }

    @Override
    public void onItemClick(View view, int i, BusinessCardMessage businessCardMessage, UIMessage uiMessage) {
        Intent intent = new Intent();
        // The web view activity receives the isH5 flag and the page address under the "url" key.
        intent.putExtra("isH5", true);
        // The personnel id is joined into the query string as it stands, then the whole address
        // goes through getM3LocalUrl before the intent gets it.
        intent.putExtra("url", M3UrlUtile.getM3LocalUrl("http://my.m3.cmp/v/layout/my-person.html?page=search-next&id=" + businessCardMessage.getPersonnelId() + "&from=contacts&enableChat=true", 3));
        CMPIntentUtil.startWebViewActivity(SpeechApp.getInstance().getApplicationContext(), intent);
    }

    @Override
    public void bindView(View v, int position, BusinessCardMessage content, UIMessage message) {
        // With null content the reused view keeps whatever it showed last.
        if (content == null){
            return;
        }
        ViewHolder holder = (ViewHolder) v.getTag();
        // 8 dp converted to pixels by DensityUtil, used only as the left inset of received
        // bubbles.
        int dp8 = DensityUtil.dip2px( 8);
        // Sent cards get the right-hand bubble with no padding change, and received cards get the
        // left bubble with padding on the left side only.
        if (message.getMessageDirection() == Message.MessageDirection.SEND) {
            holder.bgLayout.setBackgroundResource(R.drawable.rc_ic_bubble_right_file);
        } else {
            holder.bgLayout.setBackgroundResource(R.drawable.rc_ic_bubble_no_left);
            holder.bgLayout.setPadding(dp8, 0, 0, 0);
        }
        holder.name.setText(content.getName());
        // The avatar URL comes from the personnel id alone, and the image loads into headIcon
        // through the session-aware Glide helper with CENTER scaling.
        String url = M3UrlUtile.getUserAvatarUrl(content.getPersonnelId(), true);
        GlideUtils.loadWithSession(SpeechApp.getInstance().getApplicationContext(), url, null, holder.headIcon, true, true, ImageView.ScaleType.CENTER);
        // A null department or post becomes an empty string, so both fields always get a defined
        // value.
        String dept = content.getDepartment() == null ? "" : content.getDepartment();
        String dept_ = content.getPost() == null ? "" : content.getPost();
        holder.dept.setText(dept);
        holder.dept_.setText(dept_);

    }

}
