// Stand-in for the IM UI kit's conversation screen (io.rong.imkit.fragment.ConversationFragment):
// lists the conversation's messages through the registered providers, with the chat input below.
// A tap goes to the app's behaviour listener, then the provider; a long press offers the kit's
// long-press actions; in multi-select the bar shows the more-click actions, which act on the
// checked messages. Opening the conversation clears its unread count.
package io.rong.imkit.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import io.rong.eventbus.EventBus;
import io.rong.imkit.DeleteClickActions;
import io.rong.imkit.IClickActions;
import io.rong.imkit.R;
import io.rong.imkit.RongExtension;
import io.rong.imkit.RongIM;
import io.rong.imkit.RongMessageItemLongClickActionManager;
import io.rong.imkit.model.Event;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imkit.widget.adapter.MessageListAdapter;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.ImageMessage;

public class ConversationFragment extends Fragment {
    /** When set, the next opened conversation is positioned at the first message sent at or after it. */
    public static long mDateTime;

    private Uri uri;
    private Conversation.ConversationType conversationType;
    private String targetId;
    private ListView listView;
    private MessageListAdapter adapter;
    private RongExtension extension;
    private LinearLayout moreActionsBar;
    private boolean moreActionState;

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rc_fr_conversation, container, false);
        Uri data = uri != null ? uri : getActivity().getIntent().getData();
        targetId = data.getQueryParameter("targetId");
        conversationType = Conversation.ConversationType.valueOf(data.getLastPathSegment().toUpperCase(Locale.US));
        listView = view.findViewById(R.id.rc_list);
        moreActionsBar = view.findViewById(R.id.rc_more_actions);
        extension = view.findViewById(R.id.rc_extension);
        extension.setConversation(this, conversationType, targetId);
        adapter = new MessageListAdapter(getContext());
        adapter.setSenderClickListener(this::onSenderClick);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, item, position, id) -> onMessageClick(item, position));
        listView.setOnItemLongClickListener((parent, item, position, id) -> onMessageLongClick(item, position));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        loadMessages();
        RongIMClient.getInstance().clearMessagesUnreadStatus(conversationType, targetId, null);
        RongIM.getInstance().notifyUnreadObservers();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (extension == null || !extension.onActivityPluginResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    public String getTargetId() {
        return targetId;
    }

    public Conversation.ConversationType getConversationType() {
        return conversationType;
    }

    public MessageListAdapter getMessageAdapter() {
        return adapter;
    }

    /** The actions of the multi-select bar; a subclass gives its own. */
    public List<IClickActions> getMoreClickActions() {
        List<IClickActions> actions = new ArrayList<>();
        actions.add(new DeleteClickActions() {
            @Override
            public Drawable obtainDrawable(Context context) {
                return null;
            }

            @Override
            public String getName(Context context) {
                return context.getString(R.string.delete);
            }
        });
        return actions;
    }

    /** The checked messages, in list order. */
    public List<Message> getCheckedMessages() {
        List<Message> checked = new ArrayList<>();
        for (UIMessage message : adapter.getMessages()) {
            if (message.isChecked()) {
                checked.add(message.getMessage());
            }
        }
        return checked;
    }

    /** The intent of the app's conversation picker, to which checked messages are forwarded. */
    public Intent getSelectIntentForForward() {
        return new Intent("io.rong.imkit.intent.action.forward").setPackage(getActivity().getPackageName());
    }

    /** Starts multi-select with this message checked, showing the more-click actions in place of the input. */
    public void enterMoreActionState(UIMessage message) {
        moreActionState = true;
        message.setChecked(true);
        moreActionsBar.removeAllViews();
        for (final IClickActions action : getMoreClickActions()) {
            Button button = new Button(getContext());
            button.setText(action.getName(getContext()));
            button.setCompoundDrawablesWithIntrinsicBounds(null, action.obtainDrawable(getContext()), null, null);
            button.setOnClickListener(v -> action.onClick(this));
            moreActionsBar.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        moreActionsBar.setVisibility(View.VISIBLE);
        extension.setVisibility(View.GONE);
        adapter.setShowCheckBox(true);
    }

    /** Leaves multi-select: nothing checked, the input back. */
    public void resetMoreActionState() {
        moreActionState = false;
        for (UIMessage message : adapter.getMessages()) {
            message.setChecked(false);
        }
        moreActionsBar.setVisibility(View.GONE);
        extension.setVisibility(View.VISIBLE);
        adapter.setShowCheckBox(false);
    }

    /** Leaves multi-select or closes the plugin board; false when neither was open. */
    public boolean onBackPressed() {
        if (moreActionState) {
            resetMoreActionState();
            return true;
        }
        return extension.collapse();
    }

    /** Sends the picked images (uri to media type, in order) as image messages. */
    public void onImageResult(LinkedHashMap<String, Integer> selectedMedias, boolean origin) {
        if (selectedMedias == null) {
            return;
        }
        for (Map.Entry<String, Integer> entry : selectedMedias.entrySet()) {
            Uri image = Uri.parse(entry.getKey());
            ImageMessage content = ImageMessage.obtain(image, image, origin);
            RongIM.getInstance().sendMediaMessage(Message.obtain(targetId, conversationType, content), null, null, null);
        }
    }

    // ------------------------------------------------------------------ events

    public void onEventMainThread(Message message) {
        if (isThisConversation(message)) {
            loadMessages();
        }
    }

    public void onEventMainThread(Event.OnReceiveMessageEvent event) {
        if (isThisConversation(event.getMessage())) {
            RongIMClient.getInstance().clearMessagesUnreadStatus(conversationType, targetId, null);
            loadMessages();
        }
    }

    public void onEventMainThread(Event.MessageDeleteEvent event) {
        loadMessages();
    }

    public void onEventMainThread(Event.MessagesClearEvent event) {
        if (event.getType() == conversationType && event.getTargetId().equals(targetId)) {
            loadMessages();
        }
    }

    // ------------------------------------------------------------------ list

    private boolean isThisConversation(Message message) {
        return message.getConversationType() == conversationType && targetId != null && targetId.equals(message.getTargetId());
    }

    /** Reads the conversation from the store, oldest first, keeping the messages that have a provider. */
    private void loadMessages() {
        if (adapter == null) {
            return;
        }
        // This stub reads the whole conversation in one call, asking for up to Integer.MAX_VALUE
        // messages, and rebuilds the full list after every event, unlike the kit's own fragment,
        // which loads history in pages as the user scrolls.
        RongIMClient.getInstance().getLatestMessages(conversationType, targetId, Integer.MAX_VALUE, new RongIMClient.ResultCallback<List<Message>>() {
            @Override
            public void onSuccess(List<Message> messages) {
                List<Integer> checked = new ArrayList<>();
                for (Message message : getCheckedMessages()) {
                    checked.add(message.getMessageId());
                }
                Collections.reverse(messages);
                List<UIMessage> items = new ArrayList<>();
                int position = -1;
                for (Message message : messages) {
                    UIMessage item = new UIMessage(message);
                    if (adapter.getProvider(item) == null) {
                        continue;
                    }
                    item.setChecked(checked.contains(message.getMessageId()));
                    if (position < 0 && mDateTime > 0 && message.getSentTime() >= mDateTime) {
                        position = items.size();
                    }
                    items.add(item);
                }
                adapter.setMessages(items);
                if (position >= 0) {
                    mDateTime = 0;
                    listView.setSelection(position);
                } else {
                    listView.setSelection(items.size() - 1);
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode e) {
            }
        });
    }

    @SuppressWarnings("unchecked")
    private void onMessageClick(View item, int position) {
        UIMessage message = adapter.getItem(position);
        if (moreActionState) {
            message.setChecked(!message.isChecked());
            adapter.notifyDataSetChanged();
            return;
        }
        RongIM.ConversationBehaviorListener listener = RongIM.getConversationBehaviorListener();
        View content = ((ViewGroup) item.findViewById(R.id.rc_content)).getChildAt(0);
        if (listener != null && listener.onMessageClick(getContext(), content, message.getMessage())) {
            return;
        }
        IContainerItemProvider.MessageProvider provider = adapter.getProvider(message);
        provider.onItemClick(content, position, message.getContent(), message);
    }

    private boolean onMessageLongClick(View item, int position) {
        final UIMessage message = adapter.getItem(position);
        if (moreActionState) {
            return true;
        }
        RongIM.ConversationBehaviorListener listener = RongIM.getConversationBehaviorListener();
        if (listener != null && listener.onMessageLongClick(getContext(), item, message.getMessage())) {
            return true;
        }
        final List<RongMessageItemLongClickActionManager.MessageItemLongClickAction> actions = new ArrayList<>();
        List<String> titles = new ArrayList<>();
        for (RongMessageItemLongClickActionManager.MessageItemLongClickAction action
                : RongMessageItemLongClickActionManager.getInstance().getMessageItemLongClickActions()) {
            if (action.filter(message)) {
                actions.add(action);
                titles.add(action.getTitle(getContext()));
            }
        }
        new AlertDialog.Builder(getContext())
                .setItems(titles.toArray(new String[0]), (dialog, which) -> actions.get(which).run(this, message))
                .show();
        return true;
    }

    /** A tap on a sender's name goes to the app's behaviour listener. */
    private void onSenderClick(String userId) {
        RongIM.ConversationBehaviorListener listener = RongIM.getConversationBehaviorListener();
        if (listener != null) {
            listener.onUserPortraitClick(getContext(), conversationType, RongUserInfoManager.getInstance().getUserInfo(userId));
        }
    }
}
