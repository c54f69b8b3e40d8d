package com.rentedex.rongyun.utile;

import com.rentedex.cmp.cmpex.CMPErrorCode;
import com.rentedex.cmp.lib_http.handler.CMPStringHttpResponseHandler;
import com.rentedex.cmp.lib_http.utile.OkHttpRequestUtil;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerInfoManager;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.entity.ServerInfo;
import com.rentedex.cmp.m3_base.entity.CMPResultCallback;

import io.rong.imlib.model.UserInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Users and group members read from the office server's IM service (/rest/uc/rong/...); each user
 * read is kept for RongUtile.getUserInfo.
 */
public class RongUserInfoUtil {
    /** The server's code for "the user is not a member of this group". */
    public static final int NOT_IN_GROUP = -1111;

    /** GET /rest/uc/rong/users/{id} → {"data": {"id", "name", "portrait"}}. */
    public static void getUserInfoByServer(final String userId, final CMPResultCallback<UserInfo> callback) {
        get("/rest/uc/rong/users/" + userId, callback, data -> {
            JSONObject user = ((JSONObject) data);
            UserInfo info = RongUtile.toUserInfo(user.optString("id", userId), user.optString("name"), user.optString("portrait"));
            RongUtile.putUserInfo(info);
            return info;
        });
    }

    /** GET /rest/uc/rong/groups/{id}/members → {"data": [{"id", "name", "portrait"}, ...]}. */
    public static void getGroupMemberByGID(String groupId, final CMPResultCallback<List<UserInfo>> callback) {
        get("/rest/uc/rong/groups/" + groupId + "/members", callback, data -> {
            JSONArray array = (JSONArray) data;
            List<UserInfo> members = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject user = array.getJSONObject(i);
                UserInfo info = RongUtile.toUserInfo(user.getString("id"), user.optString("name"), user.optString("portrait"));
                RongUtile.putUserInfo(info);
                members.add(info);
            }
            return members;
        });
    }

    /**
     * GET /rest/uc/rong/groups/{id}/member/{userId} → {"data": {"mc": member count, ...}}, or code
     * -1111 when the user is not in the group (given to onError as that code).
     */
    public static void getGroupMemberByGID2(String userId, String groupId, final CMPResultCallback<Map<String, String>> callback) {
        get("/rest/uc/rong/groups/" + groupId + "/member/" + userId, callback, data -> {
            JSONObject json = (JSONObject) data;
            Map<String, String> map = new HashMap<>();
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, json.getString(key));
            }
            return map;
        });
    }

    /** GET /rest/uc/rong/groups/{id}/showPostName → {"data": "0"} when posts are not shown. */
    public static void getShowPostNameByGID(String groupId, final CMPResultCallback<String> callback) {
        get("/rest/uc/rong/groups/" + groupId + "/showPostName", callback, String::valueOf);
    }

    private interface Reader<T> {
        T read(Object data) throws Exception;
    }

    /** Reads "data" of a code-200 answer; another code (or a failure) goes to onError. */
    private static <T> void get(String path, final CMPResultCallback<T> callback, final Reader<T> reader) {
        ServerInfo serverInfo = ServerInfoManager.getServerInfo();
        if (serverInfo == null) {
            callback.onError(new CMPErrorCode(500, "no server", path));
            return;
        }
        OkHttpRequestUtil.getAsync(serverInfo.getServerurlForRentedex() + path, new CMPStringHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                T result;
                try {
                    JSONObject json = new JSONObject(response);
                    int code = json.optInt("code", 200);
                    if (code != 200) {
                        callback.onError(new CMPErrorCode(code, json.optString("message"), path));
                        return;
                    }
                    result = reader.read(json.get("data"));
                } catch (Exception e) {
                    callback.onError(new CMPErrorCode(500, e.toString(), path));
                    return;
                }
                callback.onSuccess(result);
            }

            @Override
            public void onError(JSONObject error) {
                callback.onError(new CMPErrorCode(error.optInt("code", 500), error.optString("message"), path));
            }
        });
    }
}
