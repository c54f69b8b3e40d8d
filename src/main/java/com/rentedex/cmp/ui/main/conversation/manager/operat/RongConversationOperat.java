/*
 * Carries out message-list actions for IM chats through the RongIM kit and client, with typeOf
 * mapping the row type to an IM conversation type. Opening starts the kit's conversation page.
 * Marking read clears the client's unread status, notifies the kit's unread observers and zeroes
 * the stored count; with sync it also sends a read message to the user's other devices. The static
 * helpers keep stored data in step with the IM side. One clears a chat's messages, and the others
 * read group details from the server and write the name and department mark to the kit's group
 * cache and the DAO.
 */
package com.rentedex.cmp.ui.main.conversation.manager.operat;

import android.app.Activity;

import com.rentedex.cmp.cmpex.CMPErrorCode;
import com.rentedex.cmp.lib_http.handler.CMPStringHttpResponseHandler;
import com.rentedex.cmp.lib_http.utile.M3UrlUtile;
import com.rentedex.cmp.lib_http.utile.OkHttpRequestUtil;
import com.rentedex.cmp.m3_base.entity.CMPResultCallback;
import com.rentedex.cmp.ui.main.conversation.dao.ConversationInfoDao;
import com.rentedex.cmp.ui.main.conversation.dao.Rongtest;
import com.rentedex.cmp.ui.main.conversation.model.UIConversationInfo;
import com.rentedex.rongyun.RongyunManager;
import com.rentedex.rongyun.entity.GroupInfo;
import com.rentedex.rongyun.utile.RongUtile;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import org.json.JSONObject;

/**
 * An IM chat of the message list.
 */
public class RongConversationOperat extends ConversationOperat {
    /**
     * Only TYPE_GROUP and TYPE_DISCUSSION map to their own kinds; TYPE_PRIVATE and any other
     * value, TYPE_V5 included, become PRIVATE.
     */
    static Conversation.ConversationType typeOf(UIConversationInfo info) {
        switch (info.getType()) {
            case UIConversationInfo.TYPE_GROUP:
                return Conversation.ConversationType.GROUP;
            case UIConversationInfo.TYPE_DISCUSSION:
                return Conversation.ConversationType.DISCUSSION;
            default:
                return Conversation.ConversationType.PRIVATE;
        }
    }

    @Override
    public void open(Activity activity, UIConversationInfo info) {
        // The row's title is passed as the page title and the last argument as null.
        RongyunManager.getInstance().startConversation(activity, typeOf(info), info.getC_id(), info.getTitle(), null);
    }

    @Override
    public void clearConversationUnRead(UIConversationInfo info, boolean sync, CMPResultCallback<Boolean> callback) {
        Conversation.ConversationType type = typeOf(info);
        // The client call gets no result callback, so its outcome is not awaited and the steps
        // below run straight away.
        RongIMClient.getInstance().clearMessagesUnreadStatus(type, info.getC_id(), null);
        // Observers are notified right after the clear, so unread counts shown by the kit refresh.
        RongIM.getInstance().notifyUnreadObservers();
        ConversationInfoDao.getInstance().setUnreadCount(info.getC_id(), 0);
        if (sync) {
            // The read message carries the chat id and the IM type's name from getName().
            RongyunManager.sendCMPReadedMessage(info.getC_id(), type.getName());
        }
        if (callback != null) {
            // Always answers true, whatever the IM calls did.
            callback.onSuccess(true);
        }
    }

    /** The user's other device cleared the chat: its messages kept here go too. */
    public static void updateLocalRealm4Delete(final String talkId, String type, final CMPResultCallback<Boolean> callback) {
        // type arrives as a name and is turned back into an IM type. The callback must not be
        // null, since both branches call it.
        RongIM.getInstance().clearMessages(RongUtile.getConversationTypeByName(type), talkId, new RongIMClient.ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                // Once the IM side has cleared, the row's stored last message is cleared too,
                // before the caller hears the result.
                Rongtest.clearConversationLastMessage(talkId);
                callback.onSuccess(result);
            }

            @Override
            public void onError(RongIMClient.ErrorCode e) {
                // An IM error becomes a CMPErrorCode with its code value, its message and the
                // operation's name.
                callback.onError(new CMPErrorCode(e.getValue(), e.getMessage(), "clearMessages"));
            }
        });
    }

    /** Reads every listed group from the server again (name, department or not). */
    public static void refreshDepartmentType() {
        // Sends one independent request per stored group id; an empty list sends none.
        for (String groupId : ConversationInfoDao.getInstance().getIds(UIConversationInfo.TYPE_GROUP)) {
            setDepartmentType(groupId);
        }
    }

    /**
     * Reads the group from the server (GET /rest/uc/rong/groups/{id} → {"data": {"id", "name",
     * "type": "DEPARTMENT"|"NORMAL"}}): the IM kit and the message list get its name, and a
     * department group its mark.
     */
    public static void setDepartmentType(final String groupId) {
        setDepartmentType(groupId, null);
    }

    /** As setDepartmentType(groupId), then runs onRead (if given) once the group is known. */
    public static void setDepartmentType(final String groupId, final Runnable onRead) {
        // groupId is appended to the path as it is.
        OkHttpRequestUtil.getAsync(M3UrlUtile.getRequestV5Path("/rest/uc/rong/groups/" + groupId), new CMPStringHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                JSONObject data = new JSONObject();
                try {
                    // A body that isn't JSON or has no data object ends here: nothing changes and
                    // onRead is not called.
                    data = new JSONObject(response).getJSONObject("data");
                } catch (Exception e) {
                    return;
                }
                // Any type other than exactly DEPARTMENT, a missing one included, counts as
                // NORMAL.
                boolean department = "DEPARTMENT".equals(data.optString("type"));
                // The kit's group cache is updated even for groups with no stored row.
                RongUtile.putGroupInfo(new GroupInfo(groupId, data.optString("name"),
                        department ? GroupInfo.GroupType.DEPARTMENT : GroupInfo.GroupType.NORMAL));
                // Only stored rows change: the title takes the name, and departmentType becomes 1
                // for a department or 0 otherwise.
                if (ConversationInfoDao.getInstance().get(groupId) != null) {
                    ConversationInfoDao.getInstance().setTitle(groupId, data.optString("name"));
                    ConversationInfoDao.getInstance().setDepartmentType(groupId, department ? 1 : 0);
                }
                // onRead runs only after a readable answer; the empty onError below never calls
                // it.
                if (onRead != null) {
                    onRead.run();
                }
            }

            @Override
            public void onError(JSONObject error) {
            }
        });
    }
}
