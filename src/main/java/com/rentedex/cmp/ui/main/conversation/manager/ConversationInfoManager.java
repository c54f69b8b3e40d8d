/*
 * Serves the message list's actions by handing the work to the shared ConversationInfoDao and to a
 * per-kind ConversationOperat. Rows come straight from the DAO, and each row's type picks
 * V5_OPERAT for office message classes or RONG_OPERAT for any other type. Listeners registered
 * here are kept by the DAO, so resetInstance drops them together with the singleton. Opening a
 * row, the long-press menu and pinning all write to the DAO. They then report back through the
 * caller's callback or the Cordova CallbackContext.
 */
package com.rentedex.cmp.ui.main.conversation.manager;

import android.app.Activity;

import com.rentedex.cmp.R;
import com.rentedex.cmp.cmpex.CMPErrorCode;
import com.rentedex.cmp.m3_base.entity.CMPResultCallback;
import com.rentedex.cmp.m3_base.view.OptionDialog;
import com.rentedex.cmp.m3_base.view.SimpleDialog;
import com.rentedex.cmp.ui.main.conversation.dao.ConversationInfoDao;
import com.rentedex.cmp.ui.main.conversation.dao.Rongtest;
import com.rentedex.cmp.ui.main.conversation.dao.V5DataSourceProvide;
import com.rentedex.cmp.ui.main.conversation.listenner.OnConversationInfoDataChangeListenner;
import com.rentedex.cmp.ui.main.conversation.manager.operat.ConversationOperat;
import com.rentedex.cmp.ui.main.conversation.manager.operat.RongConversationOperat;
import com.rentedex.cmp.ui.main.conversation.manager.operat.V5ConversationOperat;
import com.rentedex.cmp.ui.main.conversation.model.UIConversationInfo;

import org.apache.cordova.CallbackContext;

import java.util.ArrayList;
import java.util.List;

/**
 * The message list's jobs: its rows, refreshing them, opening a row, a row's menu, pinning.
 */
public class ConversationInfoManager {
    /**
     * Created lazily by getInstance and cleared by resetInstance; both are synchronized on the
     * class.
     */
    private static ConversationInfoManager instance;
    /**
     * The operation objects hold no state and are static, so resetInstance leaves them in place.
     */
    private static final ConversationOperat V5_OPERAT = new V5ConversationOperat();
    private static final ConversationOperat RONG_OPERAT = new RongConversationOperat();

    /** What a row's menu did, for the list to show. */
    public enum CallBackType {
        /**
         * onLongClick picks these: TYPE_REFRESH after a pin change, TYPE_CLEAR after a mark-read,
         * TYPE_DELETE after a deletion.
         */
        TYPE_DELETE, TYPE_CLEAR, TYPE_REFRESH
    }

    /**
     * Told which menu option ran, after its DAO change was made.
     */
    public interface OnLongClickCallback {
        void onResult(CallBackType callBackType);
    }

    public static synchronized ConversationInfoManager getInstance() {
        if (instance == null) {
            instance = new ConversationInfoManager();
        }
        return instance;
    }

    /** A new main screen: the lists of the old one are no longer told of changes. */
    public static synchronized void resetInstance() {
        instance = null;
        ConversationInfoDao.getInstance().clearListeners();
    }

    /**
     * Only TYPE_V5 gets the office operation; private, group, discussion and any unknown value get
     * the IM one. For example, type 3 gives RONG_OPERAT.
     */
    public static ConversationOperat getConversationOperat(int type) {
        return type == UIConversationInfo.TYPE_V5 ? V5_OPERAT : RONG_OPERAT;
    }

    public static void setConversationBadge() {
        ConversationInfoDao.getInstance().setConversationBadgeByRealm();
    }

    /**
     * The DAO stores the listener, not this instance, so it stays registered until resetInstance
     * clears the DAO's listeners.
     */
    public void addOnConversationInfoDataChangeListenner(OnConversationInfoDataChangeListenner listenner) {
        ConversationInfoDao.getInstance().addListener(listenner);
    }

    /**
     * Answers synchronously with the DAO's current rows; the activity is not used.
     */
    public void getFirstConfigurationList(Activity activity, CMPResultCallback<List<UIConversationInfo>> callback) {
        callback.onSuccess(ConversationInfoDao.getInstance().getUIConversationInfos());
    }

    /** Fetches the office messages (and reloads the chats); the callback gets the fetch's outcome. */
    public void refreshDataFromV5(final CMPResultCallback<String> callback) {
        // Chats are reloaded before the office fetch starts, with no callback of their own, so
        // their outcome does not reach the caller.
        Rongtest.loadRongMessageFromRongList(null);
        // All four events are passed on one-to-one, each guarded so a caller may pass null. onDo
        // and onImportant carry what MsgDataAutoRefreshManager shows as a popup or as the greeting
        // page.
        V5DataSourceProvide.getMessageList(false, new CMPResultCallback<String>() {
            @Override
            public void onSuccess(String identifier) {
                if (callback != null) {
                    callback.onSuccess(identifier);
                }
            }

            @Override
            public void onError(CMPErrorCode error) {
                if (callback != null) {
                    callback.onError(error);
                }
            }

            @Override
            public void onDo(Object result) {
                if (callback != null) {
                    callback.onDo(result);
                }
            }

            @Override
            public void onImportant(Object result) {
                if (callback != null) {
                    callback.onImportant(result);
                }
            }
        });
    }

    /** Opens the row's page and marks it read. */
    public void onItemClick(Activity activity, UIConversationInfo info, CMPResultCallback callback) {
        // With sync true, the read mark also goes to the server, and for chats to the user's other
        // devices; the callback receives that call's result.
        ConversationOperat operat = getConversationOperat(info.getType());
        operat.open(activity, info);
        operat.clearConversationUnRead(info, true, callback);
    }

    /** The row's menu: pin or unpin a chat, mark read, delete a chat. */
    public void onLongClick(Activity activity, final UIConversationInfo info, final OnLongClickCallback callback) {
        // Any non-V5 row counts as a chat. An office row can get only the mark-read option, and
        // only with unread messages, so its option list may be empty.
        final boolean chat = info.getType() != UIConversationInfo.TYPE_V5;
        List<OptionDialog.Option> options = new ArrayList<>();
        if (chat) {
            // Option data 1 toggles pinning; the label reads unpin when top is above 0.
            options.add(new OptionDialog.Option(1, activity.getString(info.getTop() > 0 ? R.string.msg_menu_untop : R.string.msg_menu_top)));
        }
        if (info.getUnCount() > 0) {
            options.add(new OptionDialog.Option(2, activity.getString(R.string.msg_menu_read)));
        }
        if (chat) {
            options.add(new OptionDialog.Option(3, activity.getString(R.string.delete)));
        }
        new SimpleDialog(activity, info.getTitle(), options, option -> {
            ConversationOperat operat = getConversationOperat(info.getType());
            // Dispatch uses the option's data id. Any id other than 1 or 2 falls to delete, and
            // from the list built above only id 3 does.
            switch ((Integer) option.data) {
                case 1:
                    // Pins when top is 0 or less and unpins otherwise, stamping the current time.
                    // For example, top 1 leads to setTop(id, false, now).
                    ConversationInfoDao.getInstance().setTop(info.getC_id(), info.getTop() <= 0, System.currentTimeMillis());
                    callback.onResult(CallBackType.TYPE_REFRESH);
                    break;
                case 2:
                    // No callback is given here; TYPE_CLEAR is reported at once.
                    operat.clearConversationUnRead(info, true, null);
                    callback.onResult(CallBackType.TYPE_CLEAR);
                    break;
                default:
                    // Neither operation overrides delete, so this only removes the DAO row.
                    operat.delete(info);
                    callback.onResult(CallBackType.TYPE_DELETE);
                    break;
            }
        }).show();
    }

    /** The chat's page closed: its row shows nothing unread. */
    public void clearUpdataRongUnRead(String targetId, CMPResultCallback<Boolean> callback) {
        // A bare row holding only the id and type is all the IM read mark reads.
        UIConversationInfo info = new UIConversationInfo();
        info.setC_id(targetId);
        com.rentedex.cmp.m3_base.db.object.ConversationInfo row = ConversationInfoDao.getInstance().get(targetId);
        // With no stored row the chat is taken as private; a stored row's type picks group or
        // discussion.
        info.setType(row == null ? UIConversationInfo.TYPE_PRIVATE : row.getType());
        // sync is false, so the IM client's unread status and the stored count are cleared but no
        // read message is sent.
        RONG_OPERAT.clearConversationUnRead(info, false, callback);
    }

    /**
     * Pins or unpins by id with the current time, then acknowledges the Cordova call if one was
     * given; there is no error path.
     */
    public void setTop(String targetId, boolean top, CallbackContext callbackContext) {
        ConversationInfoDao.getInstance().setTop(targetId, top, System.currentTimeMillis());
        if (callbackContext != null) {
            callbackContext.success();
        }
    }

    public boolean isTop(String targetId) {
        return ConversationInfoDao.getInstance().isTop(targetId);
    }
}
