/*
 * Describes where a message came from as a JSON FromBean holding a display name, whether the
 * conversation is a group, and whether this side sent the message. A private chat whose target is
 * the current user is named with the file assistant string. Other private chats take the name from
 * the local user cache, or else from an asynchronous server lookup. Every other conversation type
 * uses cached group info. The result reaches the callback either at once or later, and an empty
 * string marks an unknown source.
 */
package com.rentedex.rongyun.utile;

import com.rentedex.cmp.R;
import com.rentedex.cmp.cmpex.CMPErrorCode;
import com.rentedex.cmp.common.base.BaseApplication;
import com.rentedex.cmp.common.utils.GsonUtil;
import com.rentedex.cmp.m3_base.db.manager.userinfo.CMPUserInfoManager;
import com.rentedex.cmp.m3_base.db.object.not_realm.FromBean;
import com.rentedex.cmp.m3_base.entity.CMPResultCallback;
import com.rentedex.rongyun.entity.GroupInfo;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

public class FromGetter {

    public static void get(final Message message, final CallBack callback) {
        // In this branch the group flag of every FromBean is false, since the type was just
        // checked to be PRIVATE.
        if (message.getConversationType() == Conversation.ConversationType.PRIVATE) {
            // A chat with one's own id is named with the file assistant string from the top
            // activity's resources.
            if (message.getTargetId().equals(CMPUserInfoManager.getUserInfo().getUserID())) {
                callback.onResult(GsonUtil.toJson(
                        new FromBean(BaseApplication.getInstance()
                                .getTopActivity().getString(R.string.file_assist),
                                Conversation.ConversationType.GROUP == message.getConversationType(),
                                Message.MessageDirection.SEND == message.getMessageDirection())));
                return;
            }
            UserInfo userInfo = RongUtile.getUserInfo(message.getTargetId());
            if (userInfo != null) {
                callback.onResult(GsonUtil.toJson(
                        new FromBean(userInfo.getName(),
                                Conversation.ConversationType.GROUP == message.getConversationType(),
                                Message.MessageDirection.SEND == message.getMessageDirection())));
                return;
            }
            // The name is not cached, so it comes from the server and the callback runs later; a
            // lookup error yields an empty string.
            RongUserInfoUtil.getUserInfoByServer(message.getTargetId(),
                    new CMPResultCallback<UserInfo>() {
                        @Override
                        public void onSuccess(UserInfo userInfo) {
                            FromBean fromBean = new FromBean(userInfo.getName(),
                                    Conversation.ConversationType.GROUP == message.getConversationType(),
                                    Message.MessageDirection.SEND == message.getMessageDirection());
                            callback.onResult(GsonUtil.toJson(fromBean));
                        }

                        @Override
                        public void onError(CMPErrorCode errorCode) {
                            callback.onResult("");
                        }
                    });
        } else {
            // Any non-private type, including discussion or chatroom, is looked up as a group; if
            // no group is cached the result is an empty string.
            GroupInfo info = RongUtile.getGroupInfo(message.getTargetId());
            if (info == null) {
                callback.onResult("");
                return;
            }
            callback.onResult(GsonUtil.toJson(
                    new FromBean(info.getName(),
                            Conversation.ConversationType.GROUP == message.getConversationType(),
                            Message.MessageDirection.SEND == message.getMessageDirection())));
        }
    }

    public interface CallBack {
        void onResult(String from);
    }
}
