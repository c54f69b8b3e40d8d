/*
 * Binds conversation summaries to RecyclerView rows, drawing title, last message, time, unread
 * bubble, warning or mention marker, selection or pinned background, avatar and mute icon for each
 * row. setUIConversationInfos swaps in a new list and carries each conversation's selected flag
 * over by matching ids. Each bound row stores its UIConversationInfo as the view tag, and the
 * click, long-click and pad selection logic read that tag back. Drag events on the unread bubble
 * go to OnBubbleListener with the row's bind position. The item click listener has to be set
 * before rows are created, because onCreateViewHolder attaches it only when it is already present.
 */
package com.rentedex.cmp.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import channel.other.tool.ChannelUtil;

import com.rentedex.cmp.R;
import com.rentedex.cmp.common.utils.DisplayUtil;
import com.rentedex.cmp.common.utils.SharedPreferencesUtils;
import com.rentedex.cmp.lib_http.utile.GlideUtils;
import com.rentedex.cmp.m3_base.utils.FeatureSupportControl;
import com.rentedex.cmp.m3_base.view.BubbleDragView;
import com.rentedex.cmp.ui.main.conversation.dao.model.ConversationIcon;
import com.rentedex.cmp.ui.main.conversation.model.UIConversationInfo;

import java.util.List;

public class ConversationAdapter extends RecyclerViewBaseAdapter<UIConversationInfo> {
    private Context context;
    private View.OnClickListener onClickListener;
    private View.OnLongClickListener onLongClickListener;
    private OnBubbleListener onbubbleListener;
    /**
     * Built once in the constructor and shared by every department row, so the layout is not
     * rendered again on each bind.
     */
    private Drawable departmentIcon;

    public ConversationAdapter(Context context, List<UIConversationInfo> mListObject) {
        this.mListObject = mListObject;
        this.context = context;
        departmentIcon = getDepartmentIcon(context);
    }

    public void setUIConversationInfos(List<UIConversationInfo> UIConversationInfos) {
        // 保留原先选中状态
        if (UIConversationInfos != null && mListObject != null) {
            for (UIConversationInfo Info : UIConversationInfos) {
                for (UIConversationInfo info : mListObject) {
                    if (Info.getC_id().equals(info.getC_id())) {
                        Info.setSelected(info.isSelected());
                        break;
                    }
                }
            }
        }
        mListObject = UIConversationInfos;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_conversation, parent, false);
        MsgHolder mh = new MsgHolder(v);
        // Holders created while no listener is set get no click handler, and setting one later
        // does not reach them.
        if (onClickListener != null) {
            // The outside listener runs first, then on pad layouts the single selection moves to
            // the tapped row. Rows are compared by identity with the tag object, and only rows
            // whose flag flips are redrawn. For example, moving the selection from row 2 to row 5
            // refreshes just those two rows.
            v.setOnClickListener(v1 -> {
                onClickListener.onClick(v1);
                if (FeatureSupportControl.isPadLayout(v1.getContext())) {
                    boolean isChanged = false;
                    for (UIConversationInfo info : mListObject) {
                        boolean selected = info == v1.getTag();
                        isChanged = selected != info.isSelected();
                        info.setSelected(selected);
                        if (isChanged) {
                            notifyItemChanged(mListObject.indexOf(info));
                        }
                    }
                }
            });
        }
        return mh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final MsgHolder msgHolder = (MsgHolder) holder;
        // Reset here because a recycled holder may still show the marker from an earlier row; the
        // branches below only turn it on.
        msgHolder.mst_tv_mention.setVisibility(View.GONE);
        final UIConversationInfo ci = mListObject.get(position);
        //群组重命名
        ChannelUtil.getBaseInterface().renameConversation(context,ci);
        // Department type 1 puts the prebuilt icon to the right of the name. setCompoundDrawables
        // draws only within the drawable's bounds, which getDepartmentIcon sets.
        if (1 == ci.getDepartmentType()) {
            msgHolder.msg_tv_name.setCompoundDrawables(null, null, departmentIcon, null);
        } else {
            msgHolder.msg_tv_name.setCompoundDrawables(null, null, null, null);
        }
        msgHolder.msg_tv_name.setText(ci.getTitle());
        String content = ci.getContent() == null ? "" : ci.getContent().toString();
        msgHolder.msg_tv_content.setText(content);
        msgHolder.msg_tv_time.setText(ci.getTime());

        // The count is shown as-is up to 99; above that, for example at 150, the text becomes
        // "99+". reCreate runs after the text is set.
        msgHolder.unread_bubble.setText(ci.getUnCount() + "");
        if (ci.getUnCount() > 0) {
            if (ci.getUnCount() > 99) {
                msgHolder.unread_bubble.setText("99+");
            }
            msgHolder.unread_bubble.reCreate();
            msgHolder.unread_bubble.setVisibility(View.VISIBLE);
            // Type 5 with subtype "1" shows a bare 10dp dot at the bottom end. All other types
            // show a wrap-content bubble with a 10dp radius at the top end.
            if (5 == ci.getType() && "1".equals(ci.getSubType())) {
                msgHolder.unread_bubble.setText("");
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        DisplayUtil.dip2px(10), DisplayUtil.dip2px(10));
                params.gravity = Gravity.END | Gravity.BOTTOM;
                msgHolder.unread_bubble.setLayoutParams(params);
                msgHolder.unread_bubble.setCircleRadius(DisplayUtil.dip2px(5));
            } else {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                params.gravity = Gravity.TOP | Gravity.END;
                msgHolder.unread_bubble.setLayoutParams(params);
                msgHolder.unread_bubble.setCircleRadius(DisplayUtil.dip2px(10));
            }
        } else {
            msgHolder.msg_tv_unreadcount.setVisibility(View.GONE);
            msgHolder.unread_bubble.setVisibility(View.GONE);
        }

        // The listener is replaced on every bind, and its callbacks report the position captured
        // at bind time.
        msgHolder.unread_bubble.setOnBubbleStateListener(new BubbleDragView.OnBubbleStateListener() {

            @Override
            public void onDrag() {
                if (onbubbleListener != null) {
                    onbubbleListener.onDrag(position, msgHolder.itemView);
                }
            }

            @Override
            public void onMove() {
                if (onbubbleListener != null) {
                    onbubbleListener.onMove(position);
                }
            }

            @Override
            public void onRestore() {
                if (onbubbleListener != null) {
                    onbubbleListener.onRestore(position);
                }
            }

            @Override
            public void onDismiss() {
                if (onbubbleListener != null) {
                    onbubbleListener.onDismiss(position, ci);
                }
            }
        });
        // Sent status 20 shows a "！" marker, which takes precedence over the mention text. In both
        // cases the colour depends on isRemind.
        if (20 == ci.getSentStatus()) {
            msgHolder.mst_tv_mention.setVisibility(View.VISIBLE);
            msgHolder.mst_tv_mention.setText("！");
            msgHolder.mst_tv_mention.setTextColor(ci.isRemind() ? context.getResources().getColor(R.color.hl_fc3) : context.getResources().getColor(R.color.hl_fc2));
        } else if (ci.isShowMention()) {
            msgHolder.mst_tv_mention.setVisibility(View.VISIBLE);
            msgHolder.mst_tv_mention.setText(context.getString(R.string.rc_message_content_mentioned));

            msgHolder.mst_tv_mention.setTextColor(ci.isRemind() ? context.getResources().getColor(R.color.hl_fc3) : context.getResources().getColor(R.color.hl_fc2));
        }

        if (ci.isSelected()) {
            // Selected rows get the theme colour at alpha 51 (255 × 0.2). Otherwise pinned rows
            // (getTop above 0) get input_bg and the rest become fully transparent, which also
            // clears colours left by recycling.
            Drawable drawable = new ColorDrawable(context.getResources().getColor(R.color.theme_bgc));
            drawable.setAlpha((int) (255 * 0.2f));
            msgHolder.itemView.setBackground(drawable);
        } else {
            if (ci.getTop() > 0) {
                msgHolder.itemView.setBackgroundColor(context.getResources().getColor(R.color.input_bg));
            } else {
                msgHolder.itemView.setBackgroundColor(Color.parseColor("#00000000"));
            }
        }

        ConversationIcon icon = ci.getIcon();
        // Type 1 shows a local resource over an oval of the icon's background colour. Type 2 loads
        // a URL through Glide into msg_iv_head, falling back to the icon's default or
        // uc_ic_head_img. Type 3 loads through loadFromRes into msg_img_head over an oval. Any
        // other type leaves both image views as the previous bind left them.
        switch (icon.getIcontype()) {
            case 1:
                GradientDrawable gradientDrawable = new GradientDrawable();
                gradientDrawable.setColor(icon.getBgColor());
                gradientDrawable.setShape(GradientDrawable.OVAL);
                msgHolder.msg_iv_head.setVisibility(View.GONE);
                msgHolder.msg_img_head.setVisibility(View.VISIBLE);
                msgHolder.msg_img_head.setImageResource(icon.getResID());
                msgHolder.msg_img_head.setBackground(gradientDrawable);
                break;
            case 2:
                msgHolder.msg_img_head.setVisibility(View.GONE);
                msgHolder.msg_iv_head.setVisibility(View.VISIBLE);
                int defRes = R.drawable.uc_ic_head_img;
                if (icon.getDefIcon() != 0) {
                    defRes = icon.getDefIcon();
                }
                GlideUtils.loadWithSession(context, icon.getUrl(), defRes, msgHolder.msg_iv_head, true, true, ImageView.ScaleType.FIT_CENTER, 2);
                break;
            case 3:
                GradientDrawable gradientDrawable_default = new GradientDrawable();
                gradientDrawable_default.setColor(icon.getBgColor());
                gradientDrawable_default.setShape(GradientDrawable.OVAL);
                msgHolder.msg_iv_head.setVisibility(View.GONE);
                msgHolder.msg_img_head.setVisibility(View.VISIBLE);
                GlideUtils.loadFromRes(context, icon.getUrl(), msgHolder.msg_img_head);
                msgHolder.msg_img_head.setBackground(gradientDrawable_default);
                break;
        }

        // This runs after the unread block and can override it. Reminding conversations get a red
        // bubble. Types 0 and 4, and type 2 with no unread messages, hide the bubble even when the
        // count is above zero and show the mute icon instead. All others get a light blue bubble.
        if (ci.isRemind()) {
            msgHolder.msg_iv_dont_remind.setVisibility(View.GONE);
            msgHolder.unread_bubble.setBubbleColor(0xffff5e5e);
        } else if (0 == ci.getType() || 4 == ci.getType() || (2 == ci.getType() && ci.getUnCount() == 0)) {
            msgHolder.unread_bubble.setVisibility(View.GONE);
            msgHolder.msg_iv_dont_remind.setVisibility(View.VISIBLE);
        } else {
            msgHolder.unread_bubble.setBubbleColor(0xff96d7f0);
            msgHolder.msg_iv_dont_remind.setVisibility(View.GONE);
        }
        
        
        // A marked conversation always shows a red, full-size bubble and hides the mute icon. Its
        // text becomes "1" unless the conversation reminds and has unread messages, in which case
        // the count text stays. For example, a muted type 0 conversation with 3 unread messages
        // that is marked shows "1".
        if (ci.isMark()) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.TOP | Gravity.END;
            msgHolder.unread_bubble.setLayoutParams(params);
            msgHolder.unread_bubble.setCircleRadius(DisplayUtil.dip2px(10));
            if (!ci.isRemind() || ci.getUnCount() == 0)
                msgHolder.unread_bubble.setText("1");
            msgHolder.unread_bubble.reCreate();
            msgHolder.unread_bubble.setBubbleColor(0xffff5e5e);
            msgHolder.unread_bubble.setVisibility(View.VISIBLE);
            msgHolder.msg_iv_dont_remind.setVisibility(View.GONE);
        }

        // The tag lets the click selection logic and both listeners recover which conversation a
        // row shows.
        msgHolder.itemView.setTag(ci);
        if (onLongClickListener != null) {
            msgHolder.itemView.setOnLongClickListener(onLongClickListener);
        }

        //根据字体大小 设置头像大小
        SharedPreferencesUtils sp = new SharedPreferencesUtils(context);
        // The stored font scale (default 1) selects the avatar size. A scale of 0.9 or less gives
        // 42dp, a scale strictly between 1.1 and 1.2 gives 46dp, and a scale above 1.2 gives 48dp.
        // Anything else, such as 1.0, gives 44dp. Only msg_iv_head is resized, always to a square.
        double scale = sp.getFloatValue("fontScale", 1f);
        int smallSize;
        int largeSize;
        if (scale <= 0.9) {
            smallSize = DisplayUtil.dip2px(42);
            largeSize = DisplayUtil.dip2px(42);
        } else if (scale > 1.1 && scale < 1.2) {
            smallSize = DisplayUtil.dip2px(46);
            largeSize = DisplayUtil.dip2px(46);
        } else if (scale > 1.2) {
            smallSize = DisplayUtil.dip2px(48);
            largeSize = DisplayUtil.dip2px(48);
        } else {
            smallSize = DisplayUtil.dip2px(44);
            largeSize = DisplayUtil.dip2px(44);
        }
        ViewGroup.LayoutParams layoutParams = msgHolder.msg_iv_head.getLayoutParams();
        layoutParams.width = smallSize;
        layoutParams.height = largeSize;
        msgHolder.msg_iv_head.setLayoutParams(layoutParams);
    }

    public void setOnItemClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public void setOnItemLongClickListener(View.OnLongClickListener onLongClickListener) {
        this.onLongClickListener = onLongClickListener;
    }

    public void clearItem(UIConversationInfo ciInfo) {
        // indexOf compares with equals. A conversation not in the list is ignored; otherwise its
        // unread count is zeroed and only its row is redrawn.
        int position = mListObject.indexOf(ciInfo);
        if (position < 0) {
            return;
        }
        ciInfo.setUnCount(0);
        notifyItemChanged(position);
    }

    public void setOnbubbleListener(OnBubbleListener onbubbleListener) {
        this.onbubbleListener = onbubbleListener;
    }

    public static Drawable getDepartmentIcon(Context context) {
        // Renders the department layout off-screen into a bitmap. measure(0, 0) passes UNSPECIFIED
        // for both sides, so the view takes its natural size, and layout places it at that size
        // before the drawing cache is captured. The bounds are set explicitly because
        // setCompoundDrawables relies on them.
        View view = LayoutInflater.from(context).inflate(R.layout.drawable_department, null);
        //支持获取DrawingCache
        view.setDrawingCacheEnabled(true);
        //设置measure宽高
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        //手动调用layout方法来拉升view
        view.measure(0, 0);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

        view.buildDrawingCache(true);

        Bitmap b = view.getDrawingCache();
        Drawable drawable = new BitmapDrawable(b);
        drawable.setBounds(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        return drawable;

    }
}
