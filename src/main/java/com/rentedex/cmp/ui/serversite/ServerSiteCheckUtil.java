/*
 * Checks whether a server address is reachable by posting to its checkEnv endpoint, then turns the
 * reply into a server record and merges it with the stored ones. verifyServer wraps the caller's
 * VerifyResult in a VerifyInUseResult and calls verifyServerInUse. That method posts to every URL
 * in params.urls at once and retries at the context-path endpoint on a 302 body code or a 404
 * error. It reports the first success, or one error once every URL has failed. The success handler
 * builds a ServerInfo with getServerBeanFromResult, rejects it if VPN use is not allowed, and then
 * saves, replaces or rejects it by addType, copying local fields with getUpdateServerInfo. The
 * static flag isCheckEnvIng blocks a new check while one is running.
 */
package com.rentedex.cmp.ui.serversite;

import android.content.Context;
import android.text.TextUtils;

import com.rentedex.cmp.R;
import com.rentedex.cmp.common.base.BaseApplication;
import com.rentedex.cmp.common.utils.GsonUtil;
import com.rentedex.cmp.common.utils.HttpsHelper;
import com.rentedex.cmp.common.utils.StringUtils;
import com.rentedex.cmp.lib_http.OkHttpUtil;
import com.rentedex.cmp.lib_http.handler.CMPStringHttpResponseRequestIdHandler;
import com.rentedex.cmp.lib_http.utile.OkHttpRequestUtil;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.AssociatedAccountManager;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerInfoManager;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.entity.ServerInfo;
import com.rentedex.cmp.m3_base.db.object.ServerInfoRealmObject;
import com.rentedex.cmp.m3_base.utils.LanguageUtil;
import com.rentedex.cmp.vpn.GarsaDexVPNUtils;

import java.util.List;

import okhttp3.HttpUrl;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerSiteCheckUtil {
    /**
     * Values for Params.addType; verifyServer branches on them to decide whether a verified server
     * is saved, merged with a stored record, or rejected as already added.
     */
    public static final String TYPE_FROMCLOUD = "fromCloud";
    public static final String TYPE_MANUAL = "manual";//手动输入
    public static final String TYPE_FROMASSACCOUNT = "fromAssAccount";

    /**
     * Codes this class passes to onError itself, along with -1 for an address without a colon;
     * other codes are copied from the error JSON of a failed request.
     */
    public static final int ERROR_VPN = -999;
    public static final int ERROR_ANALYSIS = -998;//解析错误
    public static final int ERROR_ADDED = -997;//地址已存在

    /**
     * Set when a check starts and cleared by the callbacks that end it: first success, VPN
     * rejection, code -10086, an unsplittable address, or the last counted failure. While it is
     * true, verifyServerInUse returns at once without any callback.
     */
    private static boolean isCheckEnvIng = false;

    /**
     * Final outcome for callers of verifyServer; onSuccess receives null when a stored record was
     * updated and saved in place, and a realm object otherwise.
     */
    public interface VerifyResult {
        void onSuccess(ServerInfoRealmObject realmObj);

        void onError(int code, String msg);
    }

    /**
     * Raw outcome of verifyServerInUse: the endpoint URL that answered and its response body, or
     * an error code and message.
     */
    public interface VerifyInUseResult {
        void onUse(String url, String result);

        void onError(int code, String msg);
    }

    /**
     * Posts one asynchronous checkEnv request per URL in params.urls, all from the same loop, so
     * the requests run side by side. The handlers share errCount and bHasSuccess, which decide
     * whether a result is reported. Each URL's request chain adds at most one to errCount, so the
     * error callback fires only after every URL has failed.
     */
    public static void verifyServerInUse(final Params params) {
        if (isCheckEnvIng) {
            return;
        }
        isCheckEnvIng = true;
        // One-element arrays let the anonymous handlers below change these shared values.
        final int[] errCount = {0};//counted per check: a late failure of an earlier check must not count here
        final boolean[] bHasSuccess = {false};//已有地址验证成功后不再回调onUse
        for (int i = 0; i < params.urls.length; i++) {
            HttpsHelper.checkSSL = false;
            OkHttpUtil.clientt = null;
            String[] addresses = params.urls[i].split(":");
            if (addresses.length > 1) {
                String portPart = addresses.length > 2 ? addresses[2] : "";
                // The port field carries the port found by the split, or an empty string when the
                // URL has none.
                String parm = "{\"cmpVersion\":\"v1.0\",\"identifier\":\"\",\"client\":\"androidphone\",\"port\":\"" + portPart + "\"}";
                // Spaces are stripped only from the URL that is requested; the split above used
                // the unstripped string.
                String tempUrl = (params.urls[i]).replace(" ", "");
                String finalUrl;
                if (!("/rentedex".equals(params.contextPath))) {
                    //自定义上下文路径时使用该路径下的接口
                    finalUrl = tempUrl + params.contextPath + "/rest/m3/appManager/checkEnv";
                } else {
                    finalUrl = tempUrl + "/mobile_portal/api/verification/checkEnv";
                }
                // Each request has a 10-second timeout.
                OkHttpRequestUtil.postAsync(true, finalUrl, parm, 10 * 1000, new CMPStringHttpResponseRequestIdHandler() {
                    @Override
                    public void onSuccess(String responseString, String requestId) {
                        try {
                            JSONObject jsonObject = new JSONObject(responseString);
                            if (jsonObject.optInt("code") == 302) {
                                String nurl = finalUrl.split("/mobile_portal")[0] + params.contextPath + "/rest/m3/appManager/checkEnv";
                                OkHttpRequestUtil.postAsync(true, nurl, parm, 10 * 1000, new CMPStringHttpResponseRequestIdHandler() {
                                    @Override
                                    public void onSuccess(String responseString, String requestId) {
                                        // The retry reports success without the canUseVPN check
                                        // that the direct path makes; verifyServer still checks
                                        // the server's VPN flag afterwards.
                                        if (onErrorIfCodeNot200(responseString)) return;
                                        // Only the first successful URL reaches onUse; a later
                                        // success still clears the flag but is otherwise ignored.
                                        if (!bHasSuccess[0]) {
                                            params.verifyInUseResult.onUse(nurl, responseString);
                                        }
                                        isCheckEnvIng = false;
                                        bHasSuccess[0] = true;
                                    }

                                    @Override
                                    public void onError(JSONObject jsonError) {
                                        // A failed retry counts as this URL's one failure.
                                        errCount[0]++;
                                        int errorCode = ERROR_ANALYSIS;
                                        String msg = null;
                                        if (jsonError.has("code")) {
                                            if (jsonError.optInt("code") != -1001) {
                                                try {
                                                    msg = jsonError.getString("message");
                                                    errorCode = jsonError.optInt("code");
                                                } catch (JSONException e) {
                                                }
                                            }
                                        }
                                        // Only the failure that brings the count to urls.length is
                                        // reported, with that failure's message and code. If its
                                        // error JSON has no "message", the generic
                                        // server_url_error text and ERROR_ANALYSIS are used.
                                        // Earlier failures stay silent.
                                        if (errCount[0] == params.urls.length) {
                                            if (msg == null) {
                                                try {
                                                    msg = jsonError.getString("message");
                                                    errorCode = jsonError.optInt("code");
                                                } catch (Exception ex) {
                                                    msg = params.context.getString(R.string.server_url_error);
                                                }
                                            }
                                            params.verifyInUseResult.onError(errorCode, msg);
                                            isCheckEnvIng = false;
                                        }
                                    }
                                });
                                // Returning here keeps the 302 body itself from being treated as a
                                // success or an error.
                                return;//重定向后改用上下文路径下的接口重新请求
                            }
                        } catch (JSONException e) {
                            // A body that is not JSON falls through to the code check below.
                            e.printStackTrace();
                        }

                        if (onErrorIfCodeNot200(responseString)) {
                            return;//服务器返回的code不是200时按错误处理
                        }
                        // Applies only when a VPN is set; canUseVPN decides from the raw response
                        // body.
                        if (GarsaDexVPNUtils.getInstance().isSetVPN() && !GarsaDexVPNUtils.getInstance().canUseVPN(responseString)) {
                            params.verifyInUseResult.onError(ERROR_VPN, params.context.getString(R.string.vpn_no_plugin));//已设置VPN，但服务器不允许使用VPN
                            isCheckEnvIng = false;
                            return;
                        }
                        if (!bHasSuccess[0]) {
                            params.verifyInUseResult.onUse(finalUrl, responseString);
                        }
                        isCheckEnvIng = false;
                        bHasSuccess[0] = true;
                    }

                    @Override
                    public void onError(JSONObject jsonError) {
                        // Only default-path requests contain "/mobile_portal", so a 404 from a
                        // custom context path goes straight to the failure count below.
                        if (jsonError.has("code") && jsonError.optInt("code") == 404 && finalUrl.contains("/mobile_portal")) {//可能url可访问。但未访问到目标资源
                            String nurl = finalUrl.split("/mobile_portal")[0] + params.contextPath + "/rest/m3/appManager/checkEnv";
                            OkHttpRequestUtil.postAsync(true, nurl, parm, 10 * 1000, new CMPStringHttpResponseRequestIdHandler() {
                                @Override
                                public void onSuccess(String responseString, String requestId) {
                                    if (onErrorIfCodeNot200(responseString)) return;
                                    if (!bHasSuccess[0]) {
                                        params.verifyInUseResult.onUse(nurl, responseString);
                                    }
                                    isCheckEnvIng = false;
                                    bHasSuccess[0] = true;
                                }

                                @Override
                                public void onError(JSONObject jsonError) {
                                    errCount[0]++;
                                    int errorCode = ERROR_ANALYSIS;
                                    String msg = null;
                                    if (jsonError.has("code")) {
                                        if (jsonError.optInt("code") != -1001) {
                                            try {
                                                msg = jsonError.getString("message");
                                                errorCode = jsonError.optInt("code");
                                            } catch (JSONException e) {
                                            }
                                        }
                                    }
                                    if (errCount[0] == params.urls.length) {
                                        if (msg == null) {
                                            try {
                                                msg = jsonError.getString("message");
                                                errorCode = jsonError.optInt("code");
                                            } catch (Exception ex) {
                                                msg = params.context.getString(R.string.server_url_error);
                                            }
                                        }
                                        params.verifyInUseResult.onError(errorCode, msg);
                                        isCheckEnvIng = false;
                                    }
                                }
                            });
                            return;//改用上下文路径下的接口重新请求
                        } else {
                            // Code -10086 ends the check without counting a failure and without
                            // calling onError, so the caller gets no callback for this URL.
                            if (jsonError.has("code") && jsonError.optInt("code") == -10086) {

                                isCheckEnvIng = false;
                            } else {
                                errCount[0]++;
                                int errorCode = ERROR_ANALYSIS;
                                String msg = null;
                                if (jsonError.has("code")) {
                                    if (jsonError.optInt("code") != -1001) {
                                        try {
                                            msg = jsonError.getString("message");
                                            errorCode = jsonError.optInt("code");
                                        } catch (JSONException ex) {
                                        }
                                    }
                                }
                                if (errCount[0] == params.urls.length) {
                                    if (msg == null) {
                                        try {
                                            msg = jsonError.getString("message");
                                            errorCode = jsonError.optInt("code");
                                        } catch (Exception ex) {
                                            msg = params.context.getString(R.string.server_url_error);
                                        }
                                    }
                                    params.verifyInUseResult.onError(errorCode, msg);
                                    isCheckEnvIng = false;
                                }
                            }
                        }
                    }
                });
            } else {
                // An address with no colon ends the loop and reports -1. Requests already posted
                // for earlier URLs keep running and may still call back.
                params.verifyInUseResult.onError(-1, BaseApplication.getInstance().getString(R.string.parse_param_error));
                isCheckEnvIng = false;
                return;
            }
        }
    }


    /**
     * Reshapes the "data" object of a checkEnv reply into the JSON a ServerInfoRealmObject stores.
     * It lifts identifier, version and productEdition.canUseVPN to top-level keys, adds the server
     * URL, connection fields and a default push-message app, then saves a copy of itself as
     * serverResult. Any exception returns null, for example a reply without "data", "identifier"
     * or "version".
     */
    public static ServerInfo getServerBeanFromResult(String protocol, String host, String port, String hint, String result) {
        try {
            JSONObject serverObj = new JSONObject(result).getJSONObject("data");
            String identifier = serverObj.getString("identifier");
            // productEdition is optional; without it canUseVPN stays absent, which verifyServer
            // treats as VPN not allowed when a VPN is set.
            try {
                JSONObject obj2 = serverObj.getJSONObject("productEdition");
                serverObj.put("canUseVPN", obj2.getString("canUseVPN"));
            } catch (Exception ex) {
            }
            serverObj.put("serverID", identifier);
            serverObj.put("serverVersion", serverObj.getString("version"));
            String serverUrl = ServerInfoManager.getServerUrl(protocol, host, port, serverObj.optString("version"));
            serverObj.put("serverurl", serverUrl);
            // optJSONObject yields null when "updateServer" is missing, and org.json's put with a
            // null value removes the key instead of storing null.
            serverObj.put("shellUpdateSever", serverObj.optJSONObject("updateServer"));
            // A default is added only when the server sent none, so a server-provided value is
            // never overwritten.
            if (!serverObj.has("handlePushMsgAppInfo")) {
                JSONObject appInfoObj = new JSONObject();
                appInfoObj.put("appId", "55");
                appInfoObj.put("version", "1.0.0");
                serverObj.put("handlePushMsgAppInfo", appInfoObj);
            }
            if (hint != null)
                serverObj.put("hint", hint);
            serverObj.put("ip", host);
            serverObj.put("port", port);
            serverObj.put("model", protocol);
            // serverResult is a string snapshot of every key added so far, made as the last change
            // so it holds all of them.
            serverObj.put("serverResult", serverObj.toString());
            ServerInfoRealmObject serverInfoRealmObject = new ServerInfoRealmObject();
            serverInfoRealmObject.setServerID(identifier + "_" + protocol.toLowerCase() + "://" + host.toLowerCase() + ":" + port);
            serverInfoRealmObject.setJsonString(serverObj.toString());
            return serverInfoRealmObject.getServerInfo();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Inputs and callbacks for one check. verifyServer overwrites verifyInUseResult, and
     * contextPath "/rentedex" selects the default mobile_portal endpoint. updateServerKey is the
     * pKey of a record being edited, which a manual add deletes before saving.
     */
    public static class Params {
        public Context context;
        public String[] urls;
        public String hint = "";
        public String updateServerKey = "";
        public boolean presetSwitchIfExists;
        public VerifyResult verifyResult;
        public String addType = TYPE_MANUAL;
        public VerifyInUseResult verifyInUseResult;
        public String contextPath = "/rentedex";
    }


    /**
     * Runs verifyServerInUse with a handler that turns the successful URL and reply into a
     * ServerInfo, applies the VPN rules, and resolves it against stored servers according to
     * addType before calling params.verifyResult.
     */
    public static void verifyServer(final Params params) {
        if (!TextUtils.isEmpty(params.hint)) {
            // Line breaks are removed so the hint stays on one line in the stored record.
            params.hint = params.hint.replaceAll("\\n|\\r", "");
        }
        params.verifyInUseResult = new VerifyInUseResult() {
            @Override
            public void onUse(String url, String result) {
                LanguageUtil.clear();
                if (TextUtils.isEmpty(result)) {
                    params.verifyResult.onError(ERROR_ANALYSIS, params.context.getString(R.string.server_url_error));
                    return;
                }
                // The host, port and scheme come from the endpoint that answered, which may be the
                // retry URL rather than the one the caller gave.
                final HttpUrl okHttpUrl = HttpUrl.parse(url);
                if (okHttpUrl == null) {
                    params.verifyResult.onError(ERROR_ANALYSIS, params.context.getString(R.string.server_url_error));
                    return;
                }
                // OkHttp returns IPv6 hosts without brackets, so "::1" becomes "[::1]" to keep the
                // stored URL and key in a valid form.
                String host = "" + okHttpUrl.host();
                if (host.contains(":")) {
                    host = "[" + host + "]";
                }
                // HttpUrl.port() gives the scheme's default when the URL has none, for example 443
                // for https.
                String port = "" + okHttpUrl.port();
                String protocol = "" + okHttpUrl.scheme();

                ServerInfo serverInfo = getServerBeanFromResult(protocol, host, port, params.hint, result);
                if (serverInfo == null) {
                    params.verifyResult.onError(ERROR_ANALYSIS, params.context.getString(R.string.server_url_error));
                    return;
                }
                if (serverInfo.getCanUseVPN() != null && GarsaDexVPNUtils.getInstance().isSetVPN() && "0".equals(serverInfo.getCanUseVPN())) {
                    params.verifyResult.onError(ERROR_VPN, params.context.getString(R.string.vpn_no_plugin));//服务器不允许使用VPN
                    return;
                } else if (serverInfo.getCanUseVPN() == null && GarsaDexVPNUtils.getInstance().isSetVPN()) {
                    params.verifyResult.onError(ERROR_VPN, params.context.getString(R.string.vpn_no_plugin));//服务器未返回VPN配置，不允许使用VPN
                    return;
                }

                // The new hint is put on the stored record first, so the merge below keeps the new
                // hint while other local fields come from the stored record.
                ServerInfo oldServerInfo = ServerInfoManager.getServerInfo(serverInfo.getpKey());
                if (oldServerInfo != null) {
                    oldServerInfo.setHint(serverInfo.getHint());
                }
                serverInfo = getUpdateServerInfo(oldServerInfo, serverInfo);
                // realmObject is taken now; the branches below rewrite its JSON, and for an
                // addType they do not handle it is returned as built here.
                ServerInfoRealmObject realmObject = serverInfo.getRealmObj();
                ServerInfo oldInfo = null;
                List<ServerInfo> serverInfoList = ServerInfoManager.getServerInfoList();
                // Looks for stored servers with the same ServerID, which is the identifier plus
                // scheme, host and port.
                for (int i = 0; i < serverInfoList.size(); i++) {
                    ServerInfo info = serverInfoList.get(i);
                    if (info.getServerID().equals(serverInfo.getServerID())) {
                        oldInfo = info;
                        // A stored language tag is kept when the new reply has none.
                        if (!StringUtils.isEmpty(oldInfo.getLanguageTag()) && StringUtils.isEmpty(serverInfo.getLanguageTag())) {
                            serverInfo.setLanguageTag(oldInfo.getLanguageTag());
                        }
                        // With presetSwitchIfExists, the stored record is updated in place and
                        // saved, and success reports null.
                        if (params.presetSwitchIfExists) {//支持预置登录前切换
                            ServerInfo realserverInfo = getUpdateServerInfo(oldInfo, serverInfo);
                            ServerInfoManager.setServerInfo(realserverInfo);
                            params.verifyResult.onSuccess(null);
                            return;
                        } else {
                            // An associated-account add that is not an edit is rejected as a
                            // duplicate; the message depends on whether the stored record came
                            // from an associated account.
                            if (ServerSiteCheckUtil.TYPE_FROMASSACCOUNT.equals(params.addType) && StringUtils.isEmpty(params.updateServerKey)) {//来自关联账号
                                if (oldInfo.isFromAssAccount()) {
                                    params.verifyResult.onError(ServerSiteCheckUtil.ERROR_ADDED, params.context.getString(R.string.server_added_hint));
                                } else {
                                    params.verifyResult.onError(ServerSiteCheckUtil.ERROR_ADDED, params.context.getString(R.string.already_added_hint));
                                }
                                return;
                            } else if (ServerSiteCheckUtil.TYPE_MANUAL.equals(params.addType)) {
                                if (oldInfo.isFromAssAccount()) {//来自关联账号的地址
                                    params.verifyResult.onError(ServerSiteCheckUtil.ERROR_ADDED, params.context.getString(R.string.server_added_hint));
                                    return;
                                } else if (oldInfo.isFromCloud()) {
                                    String oldServerurl = oldInfo.getServerurl();
                                    // The new URL is built with the stored version, so a changed
                                    // server version alone does not make the URLs differ.
                                    String newServerurl = ServerInfoManager.getServerUrl(protocol, host, port, oldInfo.getServerVersion());
                                    if (oldServerurl.equals(newServerurl)) {
                                        ServerInfo realserverInfo = getUpdateServerInfo(oldInfo, serverInfo);
                                        ServerInfoManager.setServerInfo(realserverInfo);
                                        params.verifyResult.onSuccess(null);
                                        return;
                                    }
                                }
                            }
                        }
                    }
                }
                // When editing a manual entry, the old record is deleted before the new one is
                // saved.
                if (ServerSiteCheckUtil.TYPE_MANUAL.equals(params.addType) && !StringUtils.isBlank(params.updateServerKey)) {
                    ServerInfoManager.deleteServerInfo(params.updateServerKey);
                }
                if (ServerSiteCheckUtil.TYPE_FROMASSACCOUNT.equals(params.addType)) {
                    serverInfo.setFromAssAccount(true);
                    realmObject.setJsonString(GsonUtil.toJson(serverInfo));
                } else if (ServerSiteCheckUtil.TYPE_FROMCLOUD.equals(params.addType) || ServerSiteCheckUtil.TYPE_MANUAL.equals(params.addType)) {
                    // The list is read again, so a record deleted just above is not matched.
                    boolean isNewServer = true;
                    List<ServerInfo> infos = ServerInfoManager.getServerInfoList();
                    for (int j = 0; j < infos.size(); j++) {
                        ServerInfo info = infos.get(j);
                        String oldServerurl = info.getServerurl();
                        // A stored record with the same server URL and key is reused as it is. One
                        // with a different key is merged into the new record, deleted, and has its
                        // associated accounts moved to the new key.
                        if (oldServerurl.equals(serverInfo.getServerurl())) {
                            if (serverInfo.getpKey().equals(info.getpKey())) {//已存在相同的地址
                                serverInfo = info;
                            } else {
                                String oldServerKey = info.getpKey();
                                ServerInfo realServerInfo = getUpdateServerInfo(info, serverInfo);
                                serverInfo = realServerInfo;
                                ServerInfoManager.deleteServerInfo(oldServerKey);
                                AssociatedAccountManager.updateAssociatedAccountOfServerKeyToNewKey(oldServerKey, serverInfo.getpKey());
                            }
                            isNewServer = false;
                            break;
                        }
                        // The same server stored as an associated-account address marks the new
                        // record the same way instead of adding it as new.
                        if (info.getServerID().equals(serverInfo.getServerID()) && info.isFromAssAccount()) {//同一服务器已作为关联账号地址存在
                            serverInfo.setFromAssAccount(true);
                            isNewServer = false;
                            break;
                        }
                    }
                    // Manual entries are saved here. Cloud entries are not saved here; only the
                    // returned realmObject carries them, flagged as from the cloud when new.
                    if (ServerSiteCheckUtil.TYPE_MANUAL.equals(params.addType)) {
                        ServerInfoManager.setServerInfo(serverInfo);
                    } else if (!ServerSiteCheckUtil.TYPE_MANUAL.equals(params.addType) && isNewServer) {//新地址
                        serverInfo.setFromCloud(true);
                    }
                    // The JSON is rewritten so realmObject reflects the flags and any record
                    // reused during the merge.
                    realmObject.setJsonString(GsonUtil.toJson(serverInfo));
                }
                params.verifyResult.onSuccess(realmObject);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                // Errors from the check, including ERROR_VPN and the "already checking" case's
                // absence of a call, pass through unchanged.
                params.verifyResult.onError(errorCode, errorMsg);
            }
        };
        // If another check is still running, this returns without calling either callback.
        verifyServerInUse(params);
    }

    /**
     * Copies the locally kept fields (origin flags, hint, cloud id, language, phone number, in-use
     * state, context path, org code, webview and rotation settings) from the stored record onto
     * the new one, which keeps its server-provided data. It changes and returns realserverInfo; a
     * null stored record returns realserverInfo untouched, and a null new record returns null.
     */
    public static ServerInfo getUpdateServerInfo(ServerInfo serverInfo, ServerInfo realserverInfo) {
        if (realserverInfo == null) {
            return null;
        }
        if (serverInfo == null) {
            return realserverInfo;
        }
        realserverInfo.setFromCloud(serverInfo.isFromCloud());//云标志
        realserverInfo.setHint(serverInfo.getHint());//用户标志
        realserverInfo.setFromAssAccount(serverInfo.isFromAssAccount());//关联账号标志
        realserverInfo.setCloudId(serverInfo.getCloudId());//cloudId云id
        realserverInfo.setLanguageTag(serverInfo.getLanguageTag());//语言id
        realserverInfo.setPhoneNumber(serverInfo.getPhoneNumber());//手机号
        realserverInfo.setUse(serverInfo.isUse());//是否当前地址
        realserverInfo.setContextPath(serverInfo.getContextPath());
        realserverInfo.setOrgCode(serverInfo.getOrgCode());//orgCode
        realserverInfo.forceSystemWebview = serverInfo.forceSystemWebview;//forceSystemWebview
        realserverInfo.setAllowRotation(serverInfo.isAllowRotation());
        return realserverInfo;
    }

}
