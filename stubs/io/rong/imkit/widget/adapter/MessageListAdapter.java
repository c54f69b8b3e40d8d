// Stand-in for the IM UI kit's message list adapter (io.rong.imkit.widget.adapter.MessageListAdapter):
// each message is drawn by the provider registered for its content class, under its sender's
// name, with a check box in multi-select. The maker's additions keep the group's member data.
package io.rong.imkit.widget.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import io.rong.imkit.R;
import io.rong.imkit.RongContext;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.UserInfo;

public class MessageListAdapter extends BaseAdapter {
    private final Context context;
    private final List<UIMessage> messages = new ArrayList<>();
    private boolean showCheckBox;
    private Map<String, String> mapData;
    private String mTargetId;
    private SenderClickListener senderClickListener;

    /** A tap on a sender's name. */
    public interface SenderClickListener {
        void onSenderClick(String userId);
    }

    public MessageListAdapter(Context context) {
        this.context = context;
    }

    /** The group members' data by user id (a sender found there shows it beside the name). */
    public void setMapData(Map<String, String> mapData) {
        this.mapData = mapData;
        notifyDataSetChanged();
    }

    public void setmTargetId(String targetId) {
        this.mTargetId = targetId;
    }

    public void setSenderClickListener(SenderClickListener listener) {
        senderClickListener = listener;
    }

    public void setMessages(List<UIMessage> list) {
        messages.clear();
        messages.addAll(list);
        notifyDataSetChanged();
    }

    public List<UIMessage> getMessages() {
        return messages;
    }

    public void setShowCheckBox(boolean show) {
        showCheckBox = show;
        notifyDataSetChanged();
    }

    public IContainerItemProvider.MessageProvider getProvider(UIMessage message) {
        return RongContext.getInstance().getMessageTemplate(message.getContent().getClass());
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public UIMessage getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return messages.get(position).getMessageId();
    }

    @Override
    public int getItemViewType(int position) {
        return IGNORE_ITEM_VIEW_TYPE;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        UIMessage message = messages.get(position);
        // The convertView argument is ignored, so a new row is inflated and filled on every call,
        // whereas the kit's adapter reuses a recycled row when one is passed in.
        View item = LayoutInflater.from(context).inflate(R.layout.rc_item_message, parent, false);
        CheckBox checkBox = item.findViewById(R.id.rc_checkbox);
        checkBox.setVisibility(showCheckBox ? View.VISIBLE : View.GONE);
        checkBox.setChecked(message.isChecked());
        String senderId = message.getMessage().getSenderUserId();
        UserInfo sender = senderId == null ? null : RongUserInfoManager.getInstance().getUserInfo(senderId);
        String name = sender != null && sender.getName() != null ? sender.getName() : senderId;
        String memberData = mapData == null || senderId == null ? null : mapData.get(senderId);
        TextView title = item.findViewById(R.id.rc_title);
        title.setText(TextUtils.isEmpty(memberData) ? name : name + "  " + memberData);
        if (senderId != null && senderClickListener != null) {
            title.setOnClickListener(v -> senderClickListener.onSenderClick(senderId));
        }
        FrameLayout content = item.findViewById(R.id.rc_content);
        IContainerItemProvider.MessageProvider provider = getProvider(message);
        View contentView = provider.newView(context, content);
        content.addView(contentView);
        provider.bindView(contentView, position, message);
        return item;
    }
}
