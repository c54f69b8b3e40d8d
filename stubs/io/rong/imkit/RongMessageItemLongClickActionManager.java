// Stand-in for the IM UI kit's long-press menu (io.rong.imkit.RongMessageItemLongClickActionManager):
// the actions offered on a long-pressed message: quote (text and quotes), delete, and more, which
// starts multi-select with the message checked.
package io.rong.imkit;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imkit.message.QuoteMessage;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imkit.utils.QuoteManager;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;

public class RongMessageItemLongClickActionManager {
    private static final RongMessageItemLongClickActionManager instance = new RongMessageItemLongClickActionManager();
    private final List<MessageItemLongClickAction> actions = new ArrayList<>();
    private boolean manager;

    public interface Action {
        void run(ConversationFragment fragment, UIMessage message);
    }

    public static class MessageItemLongClickAction {
        private final int titleResId;
        private final boolean textOnly;
        private final Action action;

        MessageItemLongClickAction(int titleResId, boolean textOnly, Action action) {
            this.titleResId = titleResId;
            this.textOnly = textOnly;
            this.action = action;
        }

        public String getTitle(Context context) {
            return context.getString(titleResId);
        }

        public boolean filter(UIMessage message) {
            return !textOnly || message.getContent() instanceof TextMessage || message.getContent() instanceof QuoteMessage;
        }

        public void run(ConversationFragment fragment, UIMessage message) {
            action.run(fragment, message);
        }
    }

    /**
     * This stub registers just three actions (quote, delete and more) and has no way to add or
     * remove one, unlike the kit's own manager, which also offers copy and recall and lets the app
     * add and remove actions.
     */
    private RongMessageItemLongClickActionManager() {
        actions.add(new MessageItemLongClickAction(R.string.rc_dialog_item_message_quote, true,
                (fragment, message) -> QuoteManager.getInstance().setmExtra(quoteOf(message.getMessage()))));
        actions.add(new MessageItemLongClickAction(R.string.delete, false,
                (fragment, message) -> RongIM.getInstance().deleteMessages(new int[]{message.getMessageId()}, null)));
        actions.add(new MessageItemLongClickAction(R.string.rc_dialog_item_message_more, false,
                ConversationFragment::enterMoreActionState));
    }

    public static RongMessageItemLongClickActionManager getInstance() {
        return instance;
    }

    /** Whether the current user manages the open group; the app resets it on each chat it opens. */
    public void setManager(boolean manager) {
        this.manager = manager;
    }

    public List<MessageItemLongClickAction> getMessageItemLongClickActions() {
        return Collections.unmodifiableList(actions);
    }

    /** The quoted message as the extra a quote reply carries. */
    private static String quoteOf(Message message) {
        UserInfo sender = RongUserInfoManager.getInstance().getUserInfo(message.getSenderUserId());
        String content = message.getContent() instanceof TextMessage ? ((TextMessage) message.getContent()).getContent()
                : ((QuoteMessage) message.getContent()).getContent();
        JSONObject json = new JSONObject();
        try {
            json.putOpt("messageUId", message.getUId());
            json.put("messageType", message.getObjectName());
            json.put("messageId", message.getMessageId());
            json.putOpt("content", content);
            json.put("name", sender != null && sender.getName() != null ? sender.getName() : message.getSenderUserId());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json.toString();
    }
}
