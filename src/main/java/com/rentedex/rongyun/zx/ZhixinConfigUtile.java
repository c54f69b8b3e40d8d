/*
 * Works out chat-related permissions and settings for a conversation from the server version,
 * local config and server or IM-library queries. File send/receive rights are fetched per target
 * (group REST call before 8.2, IM-library permission call from 8.2), written by refreshCacheMap
 * into the shared zxAuthMap and persisted under "zx_config". The synchronous getters read that
 * cache afterwards, so a fetch should run before they are trusted. Separate helpers build the
 * watermark text, fetch video-meeting rights, map online status to an int code and gate forwarding
 * of file messages.
 */
package com.rentedex.rongyun.zx;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.rentedex.cmp.R;
import com.rentedex.cmp.cmpex.CMPErrorCode;
import com.rentedex.cmp.cmpex.CMPToJsErrorEntityUtile;
import com.rentedex.cmp.common.utils.GsonUtil;
import com.rentedex.cmp.common.utils.ListUtils;
import com.rentedex.cmp.common.utils.LogUtils;
import com.rentedex.cmp.common.utils.ResourcesUtile;
import com.rentedex.cmp.lib_http.handler.CMPStringHttpResponseHandler;
import com.rentedex.cmp.lib_http.utile.M3UrlUtile;
import com.rentedex.cmp.lib_http.utile.OkHttpRequestUtil;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerInfoManager;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.entity.ServerInfo;
import com.rentedex.cmp.m3_base.db.manager.userinfo.CMPUserInfoManager;
import com.rentedex.cmp.m3_base.db.manager.userinfo.entity.UserInfo;
import com.rentedex.cmp.m3_base.entity.CMPResultCallback;
import com.rentedex.cmp.m3_base.utils.CMPDialogUtil;
import com.rentedex.cmp.m3_base.utils.LocalDataUtile;
import com.rentedex.cmp.plugins.attachment.AttachmentPlugin;
import com.rentedex.rongyun.message.MergeTransmitMessage;

import io.rong.imkit.RongIM;
import io.rong.imkit.utils.RongOnLineOpenFileUtil;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.FileMessage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取个人／群权限
 * 获取：能否发文件／能否接受文件
 */
public class ZhixinConfigUtile {
    /**
     * Returns null when watermarking is off, otherwise the enabled parts in the order name,
     * department, date, each followed by six spaces. Example: name and dept flags on, time off,
     * user "A" in "B" gives "A      B      ". If all three part flags are off but the master
     * switch is on, the result is "" rather than null.
     */
    public static String getMarkString() {
        boolean materMarkEnable;
        boolean materMarkTimeEnable;
        boolean materMarkNameEnable;
        boolean materMarkDeptEnable;
        boolean materMarkZxEnable;
        try {
            // A missing or empty stored config means no watermark, before any JSON parsing.
            String config = LocalDataUtile.getDataForKey("config_key", true, true);
            if (TextUtils.isEmpty(config)) return null;
            JSONObject jsonObject = new JSONObject(config);
            materMarkTimeEnable = jsonObject.getJSONObject("data").optBoolean("materMarkTimeEnable", false);
            materMarkNameEnable = jsonObject.getJSONObject("data").optBoolean("materMarkNameEnable", false);
            materMarkDeptEnable = jsonObject.getJSONObject("data").optBoolean("materMarkDeptEnable", false);
            materMarkEnable = jsonObject.getJSONObject("data").optBoolean("materMarkEnable", false);
            materMarkZxEnable = jsonObject.getJSONObject("data").optBoolean("materMarkZxEnable", false);

        } catch (Exception e) {
            materMarkEnable = false;
            materMarkTimeEnable = false;
            materMarkNameEnable = false;
            materMarkDeptEnable = false;
            materMarkZxEnable = false;
        }
        if (!materMarkEnable) return null;
        // 7.1及以上除通用开关materMarkEnable外，还需致信开关materMarkZxEnable
        boolean isV1_0 = ServerInfoManager.versionCompare(ServerInfoManager.VERSION.V_7_1);
        if (isV1_0 && !materMarkZxEnable) return null;

        // The date uses the device's current time and default locale in yyyy-MM-dd form.
        String timeStr = materMarkTimeEnable ? new SimpleDateFormat("yyyy-MM-dd").format(new Date().getTime()) : "";
        UserInfo userInfo = CMPUserInfoManager.getUserInfo();
        // A null user only blanks the name and department parts; the date part can still be
        // produced.
        String nameStr = (materMarkNameEnable && userInfo != null) ? userInfo.getUserName() : "";
        String deptStr = (materMarkDeptEnable && userInfo != null) ? userInfo.getAccShortName() : "";
        String markStr = "";
        markStr = markStr + (TextUtils.isEmpty(nameStr) ? "" : nameStr + "      ");
        markStr = markStr + (TextUtils.isEmpty(deptStr) ? "" : deptStr + "      ");
        markStr = markStr + (TextUtils.isEmpty(timeStr) ? "" : timeStr + "      ");
        return markStr;
    }

    /**
     * Calls back with true only when permissions were obtained; from 8.2 on a failed library call
     * yields onSuccess(false), not onError. On success the cache is refreshed before the callback,
     * so getCanSendFile and getCanReceiveFile read fresh values inside it.
     */
    public static void getZhixinFileConfig(final Conversation.ConversationType conversationType, final String targetId, final CMPResultCallback<Boolean> callback) {
        if (ServerInfoManager.versionCompare(ServerInfoManager.VERSION.V_8_2)) {
            RongOnLineOpenFileUtil.getFilePermission(conversationType, targetId, new RongOnLineOpenFileUtil.FilePermissionCall() {
                @Override
                public void call(boolean success, boolean canSendFile, boolean canReceiveFile) {
                    if (success) {//操作成功
                        refreshCacheMap(targetId, canSendFile, canReceiveFile);
                    }
                    callback.onSuccess(success);
                }
            });
        } else {
            getZhixinConfig(conversationType, targetId, callback);
        }

    }


    /**
     * Pre-8.2 path. Non-group conversations and servers below 7.0 SP1 succeed at once without
     * writing the cache; getAuthByKey grants those cases without a cache lookup.
     */
    public static void getZhixinConfig(Conversation.ConversationType conversationType, final String targetId, final CMPResultCallback<Boolean> callback) {
        if (!ServerInfoManager.versionCompare(ServerInfoManager.VERSION.V_7_0_SP1)) {//低于7.0sp1，全部返回true
            callback.onSuccess(true);
            return;
        }
        if (!conversationType.equals(Conversation.ConversationType.GROUP)) {//个人全部返回true
            callback.onSuccess(true);
            return;
        }
        UserInfo userInfo = CMPUserInfoManager.getUserInfo();
        // The request body is built by string concatenation with an empty groupAuthType;
        // getUserInfo must not be null here.
        String json = "{\"groupId\":\"" + targetId + "\",\"memberId\":\"" + userInfo.getUserID() + "\",\"groupAuthType\":\"\"}";
        String requestV5API = M3UrlUtile.getRequestV5Path("/rest/m3/individual/zx/getGroupAuth");
        OkHttpRequestUtil.postAsync(requestV5API,
                json,
                new CMPStringHttpResponseHandler() {
                    @Override
                    public void onError(JSONObject jsonObject) {
                        callback.onError(CMPToJsErrorEntityUtile.getCMPError(jsonObject));
                    }

                    @Override
                    public void onSuccess(String str) {
                        if (TextUtils.isEmpty(str)) {
                            CMPErrorCode cmpErrorCode = new CMPErrorCode(500,
                                    ResourcesUtile.getStringByResourcesId(R.string.result_error), "返回数据结果为空");
                            callback.onError(cmpErrorCode);
                            return;
                        }
                        try {
                            //code是否是200
                            //data，取sendfile和receivefile两个的data的值。
                            Map<String, Object> resultSource = GsonUtil.fromJson(str, new TypeToken<Map<String, Object>>() {
                            }.getType());
                            // Gson turns JSON numbers in an untyped map into Double, so the code
                            // is compared as a double; a string "200" also parses to 200.0.
                            double code = Double.valueOf(resultSource.get("code").toString());
                            if (200 == code) {
                                // Expected shape is data.SENDFILE.data and data.RECEIVEFILE.data;
                                // any value other than the exact text "true" counts as denied.
                                Map<String, Object> data = (Map<String, Object>) resultSource.get("data");
                                Map<String, String> sendFileMap = (Map<String, String>) data.get("SENDFILE");
                                Map<String, String> recieveFileMap = (Map<String, String>) data.get("RECEIVEFILE");
                                String sendFile = sendFileMap.get("data").toString();
                                String receiveFile = recieveFileMap.get("data").toString();
                                refreshCacheMap(targetId, "true".equals(sendFile), "true".equals(receiveFile));
                                callback.onSuccess(true);
                                return;
                            }
                        } catch (Exception e) {
                            LogUtils.e("获取致信操作权限错误");
                            e.printStackTrace();
                        }
                        // Reached both for a non-200 code and for any exception while reading the
                        // nested maps, so the caller cannot tell these apart.
                        CMPErrorCode cmpErrorCode = new CMPErrorCode(500,
                                ResourcesUtile.getStringByResourcesId(R.string.result_error), "解析数据结果错误");
                        callback.onError(cmpErrorCode);
                    }
                });
    }

    /**
     * Replaces the cached rights for one target and writes the whole map to storage. Only granted
     * rights are stored as items with value "true"; a denied right leaves no item, so a target
     * with both rights denied maps to an empty list.
     */
    public static void refreshCacheMap(String targetId, boolean sendFile, boolean recieveFile) {
        if (zxAuthMap == null) {
            zxAuthMap = new HashMap<>();
        }
        List<ZXAuthItem> list = zxAuthMap.get(targetId);
        if (list == null) {
            list = new ArrayList<>();
            zxAuthMap.put(targetId, list);
        }
        // The existing list object is cleared and refilled in place, so the entry for targetId
        // stays the same list instance.
        list.clear();
        list = zxAuthMap.get(targetId);
        if (sendFile) {
            ZXAuthItem item = new ZXAuthItem();
            item.setAuthKey("SENDFILE");
            item.setAuthValue("true");
            list.add(item);
        }
        if (recieveFile) {
            ZXAuthItem item = new ZXAuthItem();
            item.setAuthKey("RECEIVEFILE");
            item.setAuthValue("true");
            list.add(item);
        }
        LocalDataUtile.saveDataForKey("zx_config", GsonUtil.toJson(zxAuthMap), true, true);
    }

    /**
     * Every failure path calls onError(null), so callers see no error detail. Group results arrive
     * as the list of strings from "data"; a private conversation succeeds with a null list.
     */
    public static void getVideoConfig(final Conversation.ConversationType conversationType, final String targetId, final CMPResultCallback<ArrayList<String>> callback) {
        //是否支持视频会议
        if (!ServerInfoManager.versionCompare(ServerInfoManager.VERSION.V_7_1_SP1)) {
            callback.onError(null);
            return;
        }
        String requestUrl = "";
        // Only group and private conversations have a video-rights endpoint; any other type fails
        // right away.
        if (conversationType.equals(Conversation.ConversationType.GROUP)) {
            requestUrl = "/rest/uc/rong/video/group/auth/" + targetId;
        } else if (conversationType.equals(Conversation.ConversationType.PRIVATE)) {
            requestUrl = "/rest/uc/rong/video/personal/auth/" + targetId;
        } else {
            callback.onError(null);
            return;
        }
        requestUrl = M3UrlUtile.getRequestV5Path(requestUrl);
        OkHttpRequestUtil.getAsync(requestUrl,
                new CMPStringHttpResponseHandler() {
                    @Override
                    public void onError(JSONObject jsonObject) {
                        callback.onError(null);
                    }

                    @Override
                    public void onSuccess(String str) {
                        try {
                            JSONObject jsonObject = new JSONObject(str);
                            if (conversationType.equals(Conversation.ConversationType.GROUP)) {
                                ArrayList<String> videoConfigList = new ArrayList<>();
                                JSONArray configJsonArray = jsonObject.optJSONArray("data");
                                // A missing "data" array makes configJsonArray null and the loop
                                // throws, which the catch reports as onError(null).
                                for (int i = 0; i < configJsonArray.length(); i++) {
                                    videoConfigList.add(configJsonArray.getString(i));
                                }
                                // An empty array counts as no video rights.
                                if (videoConfigList.size() > 0) {
                                    callback.onSuccess(videoConfigList);
                                } else {
                                    callback.onError(null);
                                }
                            } else {
                                // For private chats the server value must be the exact string "1".
                                if ("1".equals(jsonObject.optString("data"))) {
                                    callback.onSuccess(null);
                                } else {
                                    callback.onError(null);
                                }
                            }
                        } catch (Exception e) {
                            callback.onError(null);
                        }
                    }
                });
    }

    /**
     * In-memory cache of rights per targetId, lazily loaded from "zx_config" by getAuthByKey and
     * rewritten by refreshCacheMap. It is static and unsynchronized, shared by every caller in the
     * process.
     */
    private static Map<String, List<ZXAuthItem>> zxAuthMap;

    /**
     * Sending needs both the user-level upload switch and a cached SENDFILE grant for this target.
     */
    public static boolean getCanSendFile(Conversation.ConversationType conversationType, String targetId) {
        return getCanSendMediaEnable() && getAuthByKey(conversationType, targetId, "SENDFILE");
    }

    public static boolean getCanSendMediaEnable() {
        // Uploads are allowed unless the config value is exactly "0"; the default "1" applies when
        // the key is absent.
        return !"0".equals(CMPUserInfoManager.getUcConfig("fileUploadEnable", "1"));
    }

    public static boolean getCanReceiveFile(Conversation.ConversationType conversationType, String targetId) {
        return getAuthByKey(conversationType, targetId, "RECEIVEFILE");
    }

    /**
     * Grants by default for servers below 7.0 SP1, for non-group chats below 8.2, and for an empty
     * targetId. Otherwise answers only from the cache: no entry, no matching item, or an empty
     * store all mean false.
     */
    private static boolean getAuthByKey(Conversation.ConversationType conversationType, String targetId, String key) {
        if (!ServerInfoManager.versionCompare(ServerInfoManager.VERSION.V_7_0_SP1)) {
            return true;
        }
        if (!conversationType.equals(Conversation.ConversationType.GROUP) && !ServerInfoManager.versionCompare(ServerInfoManager.VERSION.V_8_2)) {//个人聊天不需要查权限
            return true;
        }
        if (TextUtils.isEmpty(targetId)) {
            return true;
        }
        // Lazy load from storage. If the stored map is empty the field keeps that empty map and
        // this and later lookups return false without reloading; if parsing yields null the load
        // is retried on the next call.
        if (zxAuthMap == null) {
            String zxAuth = LocalDataUtile.getDataForKey("zx_config", true);
            zxAuthMap = GsonUtil.fromJson(zxAuth, new TypeToken<Map<String, List<ZXAuthItem>>>() {
            }.getType());
            if (zxAuthMap == null || zxAuthMap.size() == 0) {
                return false;
            }
        }
        List<ZXAuthItem> list = zxAuthMap.get(targetId);
        if (list == null) return false;
        for (ZXAuthItem item : list) {
            if (key.equals(item.getAuthKey()) && "true".equals(item.getAuthValue())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reports the answer through zhiXinCall and also returns it when it is known at once. A false
     * return means either denied or still pending an async request, so callers must rely on
     * zhiXinCall for the final answer.
     */
    public static boolean getCanReceiveFile4Plugin(Conversation.ConversationType conversationType, final String targetId, final AttachmentPlugin.ZhiXinCall zhiXinCall) {
        if (!ServerInfoManager.versionCompare(ServerInfoManager.VERSION.V_7_0_SP1)) {
            zhiXinCall.call(true);
            return true;
        }
        // Only the in-memory map is checked here, not the stored copy. Because refreshCacheMap
        // writes only "true" items, a cached list without RECEIVEFILE falls through to a fresh
        // query rather than denying.
        if (zxAuthMap != null && zxAuthMap.containsKey(targetId)) {
            List<ZXAuthItem> zxAuthItems = zxAuthMap.get(targetId);
            if (zxAuthItems != null) {
                for (ZXAuthItem item : zxAuthItems) {
                    if ("RECEIVEFILE".equals(item.getAuthKey())) {
                        if ("true".equals(item.getAuthValue())) {
                            zhiXinCall.call(true);
                            return true;
                        } else {
                            zhiXinCall.call(false);
                            return false;
                        }
                    }
                }
            }
        }
        if (ServerInfoManager.versionCompare(ServerInfoManager.VERSION.V_8_2)) {
            // From 8.2 the library answer is passed on as is; when success is false,
            // canReceiveFile is forwarded unchanged.
            RongOnLineOpenFileUtil.getFilePermission8_2sp2(conversationType, targetId, new RongOnLineOpenFileUtil.FilePermissionCall() {
                @Override
                public void call(boolean success, boolean canSendFile, boolean canReceiveFile) {
                    zhiXinCall.call(canReceiveFile);
                }
            });
            return false;
        }
        // Below 8.2, private chats and a blank target are allowed without a request.
        if (!conversationType.equals(Conversation.ConversationType.GROUP) || TextUtils.isEmpty(targetId)) {
            zhiXinCall.call(true);
            return true;
        }
        getGroupInfo(targetId, zhiXinCall);
        return false;
    }

    /**
     * Same group-rights request and parsing as getZhixinConfig, but it grants on every failure:
     * HTTP error, empty body, non-200 code or parse exception all call zhiXinCall(true). The cache
     * is updated only on a 200 response.
     */
    private static void getGroupInfo(final String targetId, final AttachmentPlugin.ZhiXinCall zhiXinCall) {
        UserInfo userInfo = CMPUserInfoManager.getUserInfo();
        String json = "{\"groupId\":\"" + targetId + "\",\"memberId\":\"" + userInfo.getUserID() + "\",\"groupAuthType\":\"\"}";
        String requestV5API = M3UrlUtile.getRequestV5Path("/rest/m3/individual/zx/getGroupAuth");
        OkHttpRequestUtil.postAsync(requestV5API,
                json,
                new CMPStringHttpResponseHandler() {
                    @Override
                    public void onError(JSONObject jsonObject) {
                        zhiXinCall.call(true);
                    }

                    @Override
                    public void onSuccess(String str) {
                        if (TextUtils.isEmpty(str)) {
                            zhiXinCall.call(true);
                            return;
                        }
                        try {
                            //code是否是200
                            //data，取sendfile和receivefile两个的data的值。
                            Map<String, Object> resultSource = GsonUtil.fromJson(str, new TypeToken<Map<String, Object>>() {
                            }.getType());
                            double code = Double.valueOf(resultSource.get("code").toString());
                            if (200 == code) {
                                Map<String, Object> data = (Map<String, Object>) resultSource.get("data");
                                Map<String, String> sendFileMap = (Map<String, String>) data.get("SENDFILE");
                                Map<String, String> recieveFileMap = (Map<String, String>) data.get("RECEIVEFILE");
                                String sendFile = sendFileMap.get("data").toString();
                                String receiveFile = recieveFileMap.get("data").toString();
                                refreshCacheMap(targetId, "true".equals(sendFile), "true".equals(receiveFile));
                                zhiXinCall.call("true".equals(receiveFile));
                                return;
                            }
                        } catch (Exception e) {
                            LogUtils.e("获取致信操作权限错误");
                        }
                        zhiXinCall.call(true);
                    }
                });
    }

    /**
     * Synchronous variant of the 8.2 permission query. Missing "sendfile" or "receivefile" keys
     * default to granted. The raw JSON is returned whether or not it parsed; on a parse failure
     * the cache is left untouched.
     */
    private static String getGroupInfofor8_2(Conversation.ConversationType conversationType, String targetId) {
        String json = RongOnLineOpenFileUtil.getSyncFilePermission(conversationType, targetId);
        if (json != null) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                JSONObject dataObject = jsonObject.getJSONObject("data");
                refreshCacheMap(targetId, dataObject.optBoolean("sendfile", true), dataObject.optBoolean("receivefile", true));
            } catch (Exception e) {
                return json;
            }
        }
        return json;
    }

    /**
     * Calls back with an int status: -1 for the current user or a match from isRobot, 7 for any
     * non-private conversation, and for private chats a code from the online-status request.
     * Example: pc 0, mobile 1, web 1 yields 1, because PC is checked first, then mobile, then web,
     * and 4 means none is 1.
     */
    public static void getPeopleOnlineConfig(final Conversation.ConversationType conversationType, final String targetId, final CMPResultCallback<Integer> callback) {
        if (targetId.equals(RongIM.getInstance().getCurrentUserId()) || isRobot(conversationType, targetId)) {//自己与M-Agent
            callback.onSuccess(-1);
            return;
        }
        if (conversationType.equals(Conversation.ConversationType.PRIVATE)) {
            ServerInfo serverInfo = ServerInfoManager.getServerInfo();
            // With no stored server info the method returns without calling either callback
            // method.
            if (serverInfo == null) return;
            // This URL is built from the server base URL directly, unlike the other requests,
            // which go through getRequestV5Path.
            String requestUrl = serverInfo.getServerurlForRentedex() + "/rest/uc/rong/onlineStatus/" + targetId;
            OkHttpRequestUtil.getAsync(requestUrl,
                    new CMPStringHttpResponseHandler() {
                        @Override
                        public void onError(JSONObject jsonObject) {
                            callback.onError(null);
                        }

                        @Override
                        public void onSuccess(String str) {
                            try {
                                JSONObject jsonObject = new JSONObject(str);
                                int pcOnlineStatus = jsonObject.optInt("pcOnlineStatus", 0);
                                int webOnlineStatus = jsonObject.optInt("webOnlineStatus", 0);
                                int mobileOnlineStatus = jsonObject.optInt("mobileOnlineStatus", 0);
                                if (1 == pcOnlineStatus) {//0-不在线 1-在线
                                    callback.onSuccess(2);
                                } else if (1 == mobileOnlineStatus) {//0-不在线 1-在线
                                    callback.onSuccess(1);
                                } else if (1 == webOnlineStatus) {//0-不在线 1-在线
                                    callback.onSuccess(3);
                                } else {
                                    callback.onSuccess(4);
                                }
                            } catch (Exception e) {
                                callback.onError(null);
                            }
                        }
                    });
        } else {
            callback.onSuccess(7);
        }
    }

    /**
     * Calls back 1 when sending may go ahead and -1 when file sending is denied. Servers below
     * 8.2, an empty message list, hostFrom 4 or 5, and lists with no file content all return 1
     * without a request.
     */
    public static void getCanSendFilePermission(Activity activity, int hostFrom, Conversation.ConversationType type, String targetId, List<Message> messages, final CMPResultCallback<Integer> callback) {
        if (!ServerInfoManager.versionCompare(ServerInfoManager.VERSION.V_8_2)) {
            callback.onSuccess(1);
            return;
        }
        //判断列表中是否有文件，有再判断权限。hostFrom为4、5时不检查
        boolean hasFileDoc = false;
        if (!ListUtils.isEmpty(messages) && hostFrom != 4 && hostFrom != 5) {
            for (Message message : messages) {
                if (message.getContent() instanceof FileMessage) {
                    hasFileDoc = true;
                    break;
                } else if (message.getContent() instanceof MergeTransmitMessage) {
                    String content = ((MergeTransmitMessage) message.getContent()).getContent();
                    try {
                        JSONArray jsonArray = new JSONArray(content);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            String type_json = jsonArray.getJSONObject(i).getString("type");
                            if ("file".equals(type_json)) {
                                hasFileDoc = true;
                                break;
                            }
                        }
                    } catch (JSONException e) {
                    }
                }
            }
        } else {
            callback.onSuccess(1);
            return;
        }
        if (!hasFileDoc) {//无文件直接返回
            callback.onSuccess(1);
            return;
        } else {
            // The progress dialog is shown while the async permission query runs and dismissed in
            // its callback before the result is delivered. Only canSendFile decides the outcome; a
            // failed query with canSendFile false gives -1.
            Dialog dialog = CMPDialogUtil.showProgressDialog(activity);
            RongOnLineOpenFileUtil.getFilePermission(type, targetId, new RongOnLineOpenFileUtil.FilePermissionCall() {
                @Override
                public void call(boolean success, boolean canSendFile, boolean canReceiveFile) {
                    dialog.dismiss();
                    if (canSendFile)//可以发送
                    {
                        callback.onSuccess(1);
                    } else {//不能发送
                        callback.onSuccess(-1);
                    }
                }
            });
        }
    }

    /**
     * True only for a private conversation whose target ID and the current user's account ID both
     * equal the fixed strings below; with no logged-in user it is always false.
     */
    public static boolean isRobot(Conversation.ConversationType conversationType, String targetId) {
        UserInfo userInfo = CMPUserInfoManager.getUserInfo();
        if (userInfo == null) {
            return false;
        }
        if (conversationType.equals(Conversation.ConversationType.PRIVATE) && "2580014621208301249".equals(targetId) && "670869647114347".equals(userInfo.getAccountID())) {
            return true;
        }
        return false;
    }
}
