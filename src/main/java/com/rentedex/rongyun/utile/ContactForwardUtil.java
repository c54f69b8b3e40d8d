/*
 * Forwards chat messages and business cards to one chosen conversation. It reports the outcome
 * with toasts and, when one is bound, to a Cordova JavaScript callback. A caller binds an activity
 * and callback with obtain and stores the messages with setMessageList or forwardView, which also
 * opens the contact picker. The target comes from initConversation, and an optional remark can be
 * set. forwardMessage then queues the work on one background thread, where forwardType picks a
 * one-by-one send, a share send, a combined record or a card, and a set remark follows as a
 * separate text message. Everything lives in one shared instance, so target, list, remark and
 * flags carry over between calls until replaced.
 */
package com.rentedex.rongyun.utile;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.rentedex.cmp.R;
import com.rentedex.cmp.cmpex.CMPToJsErrorEntityUtile;
import com.rentedex.cmp.common.extentions.AndroidUtil;
import com.rentedex.cmp.common.utils.LogUtils;
import com.rentedex.cmp.common.utils.ToastCommonUtil;
import com.rentedex.cmp.lib_http.handler.CMPStringHttpResponseHandler;
import com.rentedex.cmp.lib_http.utile.OkHttpRequestUtil;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerInfoManager;
import com.rentedex.cmp.m3_base.db.manager.userinfo.CMPUserInfoManager;
import com.rentedex.rongyun.activity.ContactForwardActivity;
import com.rentedex.rongyun.message.BusinessCardMessage;
import com.rentedex.rongyun.message.MergeTransmitMessage;
import com.rentedex.uc.AppContext;

import io.rong.imkit.RongIM;
import io.rong.imkit.message.QuoteMessage;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.FileMessage;
import io.rong.message.ImageMessage;
import io.rong.message.LocationMessage;
import io.rong.message.MediaMessageContent;
import io.rong.message.TextMessage;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.cordova.CallbackContext;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactForwardUtil {

    private static final String TAG = "ContactForwardUtil";

    /**
     * Single shared instance created lazily by getInstance; every caller reads and writes the same
     * target, list and remark, so one forward's settings stay in place for the next unless
     * overwritten.
     */
    private static ContactForwardUtil ourInstance;

    /**
     * Set by the string overload of initConversation, by setForward (the forward picker) and while
     * forwardMessage's work runs; cleared once that work has sent the copies.
     */
    private boolean isForward = false;

    /**
     * Created on first use by getExecutor; it has one thread, so queued forwards run one at a time
     * in the order forwardMessage was called.
     */
    private ExecutorService executor;

    /**
     * Text sent as its own message after a forward's content; sendRemarkMessage and forwardCancel
     * both clear it, so a remark is used at most once.
     */
    private String remark;
    //转发目标id
    private String mTargetId;

    //转发目标Title
    private String mTitle;

    /**
     * Set together with mTargetId by initConversation; every outgoing copy, card and remark is
     * addressed with these two fields, not with the targetId and type arguments of forwardMessage.
     */
    private Conversation.ConversationType mConversationType;

    //转发消息
    private List<Message> messageList;

    /**
     * Holds the activity passed to obtain weakly; forwardView starts the picker from it.
     */
    private WeakReference<Activity> weakReference;

    /**
     * JavaScript-side callback from obtain; it is null after the one-argument obtain, and then
     * forwardByStep and forwardCancel report nothing.
     */
    private CallbackContext mCallbackContext;

    private int flag = 0;
    /**
     * 协同内消息类型 0:其他，-1：取消转发
     */
    private int contentType = 0;

    public static ContactForwardUtil getInstance() {
        if (ourInstance == null) {
            synchronized (ContactForwardUtil.class) {
                if (ourInstance == null) {
                    ourInstance = new ContactForwardUtil();
                }
            }
        }
        return ourInstance;
    }

    public void obtain(Activity activity) {
        obtain(activity, null);
    }

    /**
     * Rebinds activity and callback and resets contentType to 0, so a cancel state set for an
     * earlier request does not carry over into this one.
     */
    public void obtain(Activity activity, CallbackContext callbackContext) {
        weakReference = new WeakReference<>(activity);
        mCallbackContext = callbackContext;
        contentType = 0;
    }

    /**
     * 打开转发页面
     *
     * @param messageList 要转发的消息
     */
    public void forwardView(List<MessageContent> messageList){
        List<Message> messages = new ArrayList<>();
        for (MessageContent messageForward : messageList){
            // The empty target id and PRIVATE type only let the content sit in a Message; every
            // forward path builds a fresh Message addressed with mTargetId and mConversationType
            // before sending.
            Message message = Message.obtain("", Conversation.ConversationType.PRIVATE,messageForward);
            messages.add(message);
        }
        setMessageList(messages);
        // Without a prior obtain the list is still stored, but no picker opens.
        if (weakReference == null) {
            return;
        }
        Intent intent = new Intent(weakReference.get(), ContactForwardActivity.class);
        intent.putExtra(ContactForwardActivity.FORWARD_TYPE, 2);
        weakReference.get().startActivity(intent);
    }

    /**
     * 打开转发页面
     *
     * @param messageContent 要转发的消息
     */
    public void forwardView(MessageContent messageContent) {
        // Same as the list overload, with a one-element list.
        Message message = Message.obtain("", Conversation.ConversationType.PRIVATE,messageContent);
        List<Message> list = new ArrayList<>();
        list.add(message);
        setMessageList(list);
        if (weakReference == null) {
            return;
        }
        Intent intent = new Intent(weakReference.get(), ContactForwardActivity.class);
        intent.putExtra(ContactForwardActivity.FORWARD_TYPE, 2);
        weakReference.get().startActivity(intent);
    }

    private ExecutorService getExecutor() {
        if (executor == null)
            executor = Executors.newSingleThreadExecutor();
        return executor;
    }

    public void setMessageList(List<Message> messageList){
        this.messageList = messageList;
    }

    public List<Message> getMessageList() {
        return messageList;
    }

    /**
     * 转发动作实现
     *
     * @param startActivity 开始转发动作的activity
     * @param forwardType   转发动作的类型
     * @param targetId      对方id
     * @param type          会话类型
     */
    public void forwardMessage(final Activity startActivity, final int forwardType, final String targetId, final Conversation.ConversationType type,final String cardJson) {
        // Runs on the single executor thread, so the 400 ms sleeps inside the branches also delay
        // any forward queued after this one.
        getExecutor().execute(() -> {
            // the copies go out in forward mode, which a forward queued before this one cleared
            isForward = true;
            // 0、2：分条转发，1：合并转发，3：分享，4：OA名片，5：人员名片
            switch (forwardType) {
                case 0:
                case 2:
                    // Each branch uses the stored messageList field rather than anything passed
                    // in, so setMessageList or forwardView must run before this.
                    forwardByStep(startActivity, messageList);
                    break;
                case 3:
                    forwardByShare(startActivity, messageList);
                    break;
                case 1:
                    // sends its copy once the server has kept the record, and clears isForward then
                    forwardByCombine(startActivity, messageList, targetId, type);
                    return;
                case 4:
                    shareOACard(startActivity,cardJson);
                    break;
                case 5:
                    sharePeopleCard(startActivity,cardJson);
                    break;
                default:
                    break;
            }
            isForward = false;
        });
    }

    /**
     * 发送人员名片
     */
    private void sharePeopleCard(final Activity startActivity, String cardJson) {
        try {
            // Missing keys become empty strings through optString; only text that is not a JSON
            // object reaches the catch below, and then nothing is sent.
            JSONObject jsonObject = new JSONObject(cardJson);
            String name = jsonObject.optString("title");
            String id = jsonObject.optString("id");
            String title = jsonObject.optString("post");
            String departmentName = jsonObject.optString("dept");
            String portraitUrl = "";
            BusinessCardMessage businessCardMessage = BusinessCardMessage.obtain(name, departmentName, title, id, portraitUrl);
            Message message = Message.obtain(mTargetId, mConversationType, businessCardMessage);
            // The second argument is the push text for the card; the callbacks only toast the
            // result.
            RongIM.getInstance().sendMessage(message, AppContext.getInstance().getBaseContext().getString(R.string.rc_message_content_card), null, new IRongCallback.ISendMessageCallback() {
                @Override
                public void onAttached(Message message) {
                }
                @Override
                public void onSuccess(Message message) {
                    AndroidUtil.toastShort(startActivity.getString(cn.sharesdk.R.string.ssdk_sms_dialog_send_success));
                }
                @Override
                public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                    AndroidUtil.toastShort(startActivity.getString(R.string.send_failed));
                }
            });
            try {
                Thread.sleep(400);
            } catch (InterruptedException e) {
                LogUtils.e(TAG, () -> "forwardMessageByStep e:" + e.toString());
            }
            // The remark goes out 400 ms after the card send started, without waiting for the
            // card's result.
            sendRemarkMessage();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * OA名片接口
     */
    private void shareOACard(final Activity activity,String jsonStr){
        try {
            JSONObject areaListObj = new JSONObject(jsonStr);
            // The request is the params object with receiverIds set to the current target; if the
            // JSON has no params object, put is called on null and the catch-all shows the failure
            // toast.
            JSONObject params = areaListObj.optJSONObject("params");
            params.put("receiverIds",mTargetId);
            CardMessageUtil.sendMessageCard(params.toString(), new CMPStringHttpResponseHandler() {
                @Override
                public void onSuccess(String response) {
                    // Only in this branch is the remark tied to a result: it is sent only when the
                    // server accepted the card.
                    sendRemarkMessage();
                    AndroidUtil.toastShort(activity.getString(cn.sharesdk.R.string.ssdk_oks_share_completed));
                }
                @Override
                public void onError(JSONObject errObject) {
                    AndroidUtil.toastShort("分享失败");
                }
            });
        } catch (JSONException je){
            je.printStackTrace();
            AndroidUtil.toastShort("分享失败");
        } catch (Exception e) {
            e.printStackTrace();
            AndroidUtil.toastShort("分享失败");
        }
    }

    /**
     * 分享转发，逐条以媒体消息发送
     *
     * @param startActivity 开始转发动作的activity
     * @param messageList   要转发的消息
     */
    private void forwardByShare(final Activity startActivity, List<Message> messageList) {
        // Counts only non-null messages, giving each sent item a 1-based position; a toast fires
        // from the callback whose position equals messageList.size(), for example the third of
        // three.
        int index = 0;
        for (Message message : messageList) {
            if(message == null){
                continue;
            }
            index++;
            MessageContent messageContent = message.getContent();
            // The content object is reused as is; unlike forwardByStep, extras and location images
            // are not rewritten here.
            Message newMessage = Message.obtain(mTargetId, mConversationType, messageContent);
            newMessage.setMessageDirection(Message.MessageDirection.SEND);
            try {
                final int finalIndex = index;
                RongIM.getInstance().sendMediaMessage(newMessage, null, null, new IRongCallback.ISendMediaMessageCallback() {
                    @Override
                    public void onProgress(Message message, int i) {
                    }

                    @Override
                    public void onCanceled(Message message) {
                    }

                    @Override
                    public void onAttached(Message message) {
                    }

                    @Override
                    public void onSuccess(Message message) {
                        if (finalIndex == messageList.size()) {
                            startActivity.runOnUiThread(() -> ToastCommonUtil.showToast(startActivity.getString(R.string.already_send)));
                        }
                    }

                    @Override
                    public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                        if(finalIndex == messageList.size()){
                            startActivity.runOnUiThread(() -> ToastCommonUtil.showToast(startActivity.getResources().getString(R.string.forward_message_error)));
                        }
                    }
                });
            } catch (Exception e) {
                LogUtils.e(TAG, () -> "forwardMessageByStep e:" + e.toString());
                e.printStackTrace();
            }
            try {
                Thread.sleep(400);
            } catch (InterruptedException e) {
            }
        }
        sendRemarkMessage();
    }

    /**
     * 合并转发
     *
     * @param startActivity 开始转发动作的activity
     * @param messageList   要转发的消息
     * @param targetId      对方id
     * @param type          会话类型
     */
    private void forwardByCombine(final Activity startActivity, final List<Message> messageList, String targetId, Conversation.ConversationType type) {
        // forwardMessage returns without clearing forward mode for this branch, so each exit here
        // clears isForward itself.
        if(messageList == null){
            isForward = false;
            ToastCommonUtil.showToast(startActivity.getResources().getString(R.string.forward_message_error));
            return;
        }
        // The server first stores the selected messages as a chat record for targetId and type;
        // the combined message can only be built from its response.
        ChatHistoryUtil.generalChatHistory(messageList, targetId, type, new CMPStringHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                try {
                    String title = ChatHistoryUtil.getConbimeMessageTitle(messageList, targetId, type, startActivity);
                    String data = ChatHistoryUtil.getConbimeMessageData(messageList, targetId, type);
                    JSONObject obj = new JSONObject(response);
                    // The merged message carries the title, the data array of the locally built
                    // summary, the record data from the server response, and an empty last field.
                    MergeTransmitMessage mergeTransmitMessage = MergeTransmitMessage.obtain(title, new JSONObject(data).getJSONArray("data").toString(), obj.getString("data"), "");
                    Message message = Message.obtain(mTargetId, mConversationType, mergeTransmitMessage);
                    // No send callback is given, so the success toast below follows once the send
                    // has been started.
                    RongIM.getInstance().sendMessage(message, title, "", (IRongCallback.ISendMessageCallback)null);
                    try {
                        Thread.sleep(400);
                    } catch (InterruptedException e) {
                        LogUtils.e(TAG, () -> "forwardMessageByStep e:" + e.toString());
                    }
                    sendRemarkMessage();
                    startActivity.runOnUiThread(()->ToastCommonUtil.showToast(startActivity.getString(R.string.message_forword_success)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Also reached after a parse failure, so forward mode ends whenever the server has
                // replied.
                isForward = false;
            }

            @Override
            public void onError(JSONObject errorObject) {
                isForward = false;
                ToastCommonUtil.showToast(startActivity.getResources().getString(R.string.forward_message_error));
            }
        });
    }

    /**
     * 分条转发
     *
     * @param startActivity 开始转发动作的activity
     * @param messageList   要转发的消息
     */
    private void forwardByStep(final Activity startActivity, List<Message> messageList) {
        for (final Message message : messageList) {
            if(message == null){
                continue;
            }
            MessageContent messageContent = message.getContent();
            // Writes the target name and id into the JSON extra of quote, text, image and file
            // content before sending.
            updateExtraForMessageContent(messageContent);
            if (messageContent instanceof LocationMessage) {
                LocationMessage locationMessage = (LocationMessage) messageContent;
                // Location content gets a static map image URL built from its own coordinates.
                locationMessage.setImgUri(Uri.parse(getMapUrl(locationMessage.getLat(), locationMessage.getLng())));
            }

            Message newMessage = Message.obtain(mTargetId, mConversationType, messageContent);
            newMessage.setMessageDirection(Message.MessageDirection.SEND);
            try {
                // Push text is set only for quote and merged content; other types pass null.
                RongIM.getInstance().sendMessage(newMessage, getPushContent(messageContent), null,
                        new IRongCallback.ISendMessageCallback() {
                            @Override
                            public void onAttached(Message message) {
                            }
                            @Override
                            public void onSuccess(Message message) {
                                // When a file or image with a media URL reaches a group, the
                                // server is told about it, with type 1 for an image and 0 for a
                                // file.
                                if ((messageContent instanceof FileMessage
                                        || messageContent instanceof ImageMessage)
                                        && mConversationType == Conversation.ConversationType.GROUP
                                        && ((MediaMessageContent) messageContent).getMediaUrl() != null) {
                                    int type = 0;
                                    if (messageContent instanceof ImageMessage) {
                                        type = 1;
                                    }
                                    String url = ((MediaMessageContent) messageContent).getMediaUrl().toString();
                                    uploadFileToGroup(url, type, mTargetId);
                                }
                                if (mCallbackContext != null) {
                                    // Success is invoked for each message that is sent, not once
                                    // for the whole batch.
                                    mCallbackContext.success();
                                }
                            }
                            @Override
                            public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                                if (mCallbackContext != null) {
                                    // With contentType -1 the failure is reported as the plain
                                    // cancel string; otherwise the IM error code goes inside an
                                    // error object.
                                    if (-1 == contentType) {
                                        mCallbackContext.error("取消转发");
                                    } else {
                                        JSONObject jsonObject = CMPToJsErrorEntityUtile.creatError(errorCode.getValue(), "转发消息失败", "转发消息失败");
                                        mCallbackContext.error(jsonObject);
                                    }
                                }
                            }
                        });
            } catch (Exception e) {
            }
            try {
                // Sends are spaced 400 ms apart on the executor thread, and the remark follows the
                // last one.
                Thread.sleep(400);
            } catch (InterruptedException e) {
                LogUtils.e(TAG, () -> "forwardMessageByStep e:" + e.toString());
            }
        }
        sendRemarkMessage();
        // The final toast is skipped when contentType is -1.
        startActivity.runOnUiThread(()->{
            if (this.contentType != -1) {
                ToastCommonUtil.showToast(startActivity.getString(R.string.already_send));
            }
        });
    }

    /**
     * Sends the remark as plain text to the current target, then clears it so it goes out only
     * once; with no remark it does nothing.
     */
    private void sendRemarkMessage() {
        if(!TextUtils.isEmpty(remark)){
            Message remarkMessage = Message.obtain(mTargetId, mConversationType, TextMessage.obtain(remark));
            remarkMessage.setMessageDirection(Message.MessageDirection.SEND);
            try {
                RongIM.getInstance().sendMessage(remarkMessage, null, null, (IRongCallback.ISendMessageCallback) null);
            } catch (Exception e) {
                LogUtils.d("send mark message error!");
            }
            setRemark(null);
        }
    }

    /**
     * Matches the type name ignoring case, so "group" gives GROUP, while null or any unknown name
     * falls back to PRIVATE. Unlike the enum overload, this one also turns forward mode on.
     */
    public void initConversation(String targetId, String type, String title) {
        isForward = true;
        mTargetId = targetId;
        mTitle = title;
        if (Conversation.ConversationType.GROUP.name().equalsIgnoreCase(type)) {
            mConversationType = Conversation.ConversationType.GROUP;
        } else if (Conversation.ConversationType.PRIVATE.name().equalsIgnoreCase(type)) {
            mConversationType = Conversation.ConversationType.PRIVATE;
        } else if (Conversation.ConversationType.DISCUSSION.name().equalsIgnoreCase(type)) {
            mConversationType = Conversation.ConversationType.DISCUSSION;
        } else if (Conversation.ConversationType.CHATROOM.name().equalsIgnoreCase(type)) {
            mConversationType = Conversation.ConversationType.CHATROOM;
        } else {
            mConversationType = Conversation.ConversationType.PRIVATE;
        }
    }

    /**
     * Leaves isForward unchanged.
     */
    public void initConversation(String targetId, Conversation.ConversationType type, String title) {
        mTargetId = targetId;
        mConversationType = type;
        mTitle = title;

    }

    /**
     * The extra is replaced only when getNewExtra returns text; an empty or non-JSON extra is left
     * as it was.
     */
    private void updateExtraForMessageContent(MessageContent messageContent) {
        if (messageContent instanceof QuoteMessage) {
            QuoteMessage quoteMessage = (QuoteMessage) messageContent;
            String extra = quoteMessage.getExtra();
            extra = getNewExtra(extra);
            if (TextUtils.isEmpty(extra)) {
                return;
            }
            quoteMessage.setExtra(extra);
        } else if (messageContent instanceof TextMessage) {
            TextMessage textMessage = (TextMessage) messageContent;
            String extra = textMessage.getExtra();
            extra = getNewExtra(extra);
            if (TextUtils.isEmpty(extra)) {
                return;
            }
            textMessage.setExtra(extra);
        } else if (messageContent instanceof ImageMessage) {
            ImageMessage imageMessage = (ImageMessage) messageContent;
            String extra = imageMessage.getExtra();
            extra = getNewExtra(extra);
            if (TextUtils.isEmpty(extra)) {
                return;
            }
            // Image and file extras are stored without the outer braces of the JSON text, so
            // {"toId":"7"} becomes "toId":"7"; quote and text extras keep them.
            extra = extra.substring(1, extra.length() - 1);
            imageMessage.setExtra(extra);
        } else if (messageContent instanceof FileMessage) {
            FileMessage imageMessage = (FileMessage) messageContent;
            String extra = imageMessage.getExtra();
            extra = getNewExtra(extra);
            if (TextUtils.isEmpty(extra)) {
                return;
            }
            extra = extra.substring(1, extra.length() - 1);
            imageMessage.setExtra(extra);
        }
    }

    /**
     * Adds toName from mTitle and toId from mTargetId to the JSON object in extra and returns its
     * text. Empty input or text that does not parse gives an empty string, which callers read as
     * leave unchanged.
     */
    private String getNewExtra(String extra) {
        if (TextUtils.isEmpty(extra)) {
            return "";
        }
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(extra);
            jsonObject.put("toName", mTitle);
            jsonObject.put("toId", mTargetId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // 非 JSON 的 extra 保持不变
        if (jsonObject == null) {
            return "";
        }
        return jsonObject.toString();
    }

    /**
     * Longitude comes before latitude in both location and marker, so lat 30.5 and lng 120.1 give
     * location=120.1,30.5; the image is 408 by 240 at zoom 16 and scale 2.
     */
    private String getMapUrl(double lat, double lng) {
        StringBuilder str = new StringBuilder();
        str.append("http://restapi.amap.com/v3/staticmap?")
                .append("location=")
                .append(lng)
                .append(",")
                .append(lat)
                .append("&zoom=16&scale=2&size=408*240")
                .append("&markers=mid,,A:")
                .append(lng)
                .append(",")
                .append(lat)
                .append("&key=")
                .append("YOUR_AMAP_KEY");
        return str.toString();
    }

    /**
     * Tells the JavaScript caller, if any, that the forward was cancelled. It sends the plain
     * string when contentType is -1, otherwise an error object with code 36010, then drops the
     * remark so a later forward does not send it.
     */
    public void forwardCancel() {
        if (mCallbackContext != null) {
            if (-1 == contentType) {
                mCallbackContext.error("取消转发");
            } else {
                JSONObject jsonObject = CMPToJsErrorEntityUtile.creatError(36010, "转发取消", "");
                mCallbackContext.error(jsonObject);
            }
        }
        setRemark(null);
    }

    public Conversation.ConversationType getmConversationType() {
        return mConversationType;
    }

    public String getmTargetId() {
        return mTargetId;
    }

    public String getmTitle() {
        return mTitle;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setForward(boolean isForward) {
        this.isForward = isForward;
    }

    public boolean isForward() {
        return isForward;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public int getContentType() {
        return contentType;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    /**
     * Tells the server a file (type 0) or image (type 1) was forwarded into the group given as
     * reference. The media URL is passed as fileId, percent-encoded.
     */
    private void uploadFileToGroup(String fileId, int type, String reference) {
        String url = ServerInfoManager.getServerInfo().getServerurlForRentedex() + "/uc/rest.do?method=forwardFile" +
                "&fileId=" + Uri.encode(fileId) + "&type=" + type + "&reference=" + reference;
        OkHttpRequestUtil.getAsync(url, new CMPStringHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(JSONObject errObject) {
                String msg = errObject.optString("message", "unknow");
            }
        });
    }

    /**
     * Quote content gets sender name, a colon, then the quoted text, so user name "userA" and text
     * "ok" give "userA:ok"; merged content uses its title, and any other type gets null.
     */
    private String getPushContent(MessageContent messageContent) {
        String pushContent = null;
        if (messageContent instanceof QuoteMessage) {
            String ownerName = CMPUserInfoManager.getUserInfo().getUserName();
            String content = ((QuoteMessage) messageContent).getContent();
            pushContent = ownerName + ":" + content;
        } else if(messageContent instanceof MergeTransmitMessage){
            pushContent = ((MergeTransmitMessage)messageContent).getTitle();
        }
        return pushContent;
    }
}
