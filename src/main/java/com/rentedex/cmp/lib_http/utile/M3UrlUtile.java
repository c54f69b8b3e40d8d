/*
 * Builds server request URLs and local app page URLs from the server info held by
 * ServerInfoManager. Request paths can first be swapped for newer paths through a static lookup
 * table, but only when the stored server version is high enough; the result is then prefixed with
 * a server base URL. Local page URLs get a useNativebanner query flag, chosen from the app and
 * environment names parsed out of the URL's host segment. Avatar and group image URLs are built on
 * the server base and passed to CMPAppGlideModule to get a timestamp.
 */
package com.rentedex.cmp.lib_http.utile;

import android.net.Uri;
import android.text.TextUtils;

import com.rentedex.cmp.lib_http.glide.CMPAppGlideModule;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerInfoManager;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerUrlKt;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.entity.ServerInfo;
import com.rentedex.cmp.m3_base.utils.FeatureSupportControl;

import java.util.HashMap;
import java.util.Set;

public class M3UrlUtile {

    /**
     * Legacy request path mapped to its newer path. Lookups use exact string equality, so a key
     * such as "/api/message/delete/" matches only that exact string, not a path with an id
     * appended after it.
     */
    private static HashMap<String, String> versionedUrlMap = new HashMap<String, String>();

    static {
        versionedUrlMap.put("/api/pns/device/register", "/rentedex/rest/pns/device/register");
        versionedUrlMap.put("/api/verification/logout", "/rentedex/rest/m3/login/logout");//注销接口

        versionedUrlMap.put("/api/verification/login", "/rentedex/rest/m3/login/verification");

        versionedUrlMap.put("/api/mobile/app/list", "/seeyon/rest/m3/appManager/getCurrentUserAppList");

        versionedUrlMap.put("/api/mobile/app/download/", "/seeyon/rest/m3/appManager/download/");

        versionedUrlMap.put("/api/message/classification", "/rentedex/rest/m3/message/classification");

        versionedUrlMap.put("/api/message/delete/", "/rentedex/rest/m3/message/remove/");

        versionedUrlMap.put("/api/message/update/", "/rentedex/rest/m3/message/update/");

        versionedUrlMap.put("/api/bind/apply", "/rentedex/rest/m3/security/device/apply");

        versionedUrlMap.put("/api/contacts2/frequentContacts/", "/seeyon/rest/contacts2/frequentContacts/");//我的联系人

        versionedUrlMap.put("/m3/homeSkinController.do", "/rest/m3/theme/homeSkin");//获取当前主题的url

        versionedUrlMap.put("/rentedex/fileUpload.do?method=showRTE&fileId=", "/rest/commonImage/showImage?id=");

        versionedUrlMap.put("/m3/offlineDownload.do?file=", "/rest/m3/contacts/offline/download/");
    }

    public static final int C_iLocalUrl_Message = 1;// 消息
    public static final int C_iLocalUrl_Shortcut = 2;// 事物
    public static final int C_iLocalUrl_Address = 3;// 通讯录
    /**
     * 智信
     **/
    public static final int C_iLocalUrl_ZhiXin = 4;// 智信 基础设置
    /**
     * 语音
     **/
    public static final int C_iLocalUrl_Speech = 4;// 语音 基础设置


    /**
     * Non-static inner class, so an instance can only be created through an enclosing M3UrlUtile
     * instance. Both flags start as false.
     */
    public class LocalUrlPar {
        /**
         * 默认都是false
         **/
        private boolean isOrientation = false;
        private boolean isShowNav = false;

        public boolean isOrientation() {
            return isOrientation;
        }

        public void setOrientation(boolean orientation) {
            isOrientation = orientation;
        }

        public boolean isShowNav() {
            return isShowNav;
        }

        public void setShowNav(boolean showNav) {
            isShowNav = showNav;
        }
    }

    /**
     * 获取本地页面的url
     **/
    public static String getM3LocalUrl(String urlParam, int iTYpe) {
        // When versionCompare reports false for V_7_0_SP1, the URL is returned untouched and no
        // banner flag is added.
        if (!ServerInfoManager.versionCompare(ServerInfoManager.VERSION.V_7_0_SP1)) {
            return urlParam;
        }
        String[] appArray = getAppNameByUrl(urlParam);

        boolean isUseUav = true;
        if (appArray == null || appArray.length != 2) {
            isUseUav = false;
        }
        if (isUseUav) {
            String key = appArray[0];
            if (TextUtils.isEmpty(key) || "m3".equals(key)) {
                isUseUav = false;
            }

            if ("fullsearch".equals(appArray[1]) || "uc".equals(appArray[1])) {//全文检索一个参数都不能加
                isUseUav = false;
            }
        }

        Uri uri = Uri.parse(urlParam);
        String addUrlParam = "";
        String useNav = uri.getQueryParameter("useNativebanner");
        // A URL that already carries useNativebanner keeps its own value. That is the only case
        // where addUrlParam stays empty, and the next check then returns the URL as it is.
        if (TextUtils.isEmpty(useNav)) {
            addUrlParam = isUseUav ? "useNativebanner=1" : "useNativebanner=0";
        }

        if (TextUtils.isEmpty(addUrlParam)) {
            return urlParam;
        }

        Set paramNameSet = uri.getQueryParameterNames();
        if (paramNameSet == null || paramNameSet.size() == 0) {
            addUrlParam = "?" + addUrlParam;
        } else {
            addUrlParam = "&" + addUrlParam;
        }

        return urlParam + addUrlParam;
    }


    /**
     * Appends the path to the Rentedex base URL without any versioned rewriting. Returns null when
     * no server info is stored.
     */
    public static String getRequestV5Path(String path) {
        ServerInfo serverInfo = ServerInfoManager.getServerInfo();
        if (serverInfo != null) {
            return serverInfo.getServerurlForRentedex() + path;
        } else {
            return null;
        }
    }

    /**
     * 组装请求路径(调用M3自带的接口时使用)
     *
     * @param path 请求路径
     */
    public static String getRequestM3Path(String path) {
        return getRequestM3Path(ServerInfoManager.getServerInfo(), path);
    }

    /**
     * 组装请求路径(调用M3自带的接口时使用)
     *
     * @param path 请求路径
     */
    public static String getRequestM3PathForRentedex(String path) {
        return getRequestM3PathForRentedex(ServerInfoManager.getServerInfo(), path);
    }

    /**
     * 组装请求路径(调用M3自带的接口时使用)
     *
     * @param serverInfo 服务器信息
     * @param path       请求路径
     */
    public static String getRequestM3Path(ServerInfo serverInfo, String path) {
        // The path goes through the versioned-path table before the plain server URL is prefixed.
        // Returns null without server info.
        if (serverInfo != null) {
            return serverInfo.getServerurl() + getVersionedUrlPath(serverInfo, path);
        } else {
            return null;
        }
    }

    /**
     * 组装请求路径(调用M3自带的接口时使用)
     *
     * @param serverInfo 服务器信息
     * @param path       请求路径
     */
    public static String getRequestM3PathForRentedex(ServerInfo serverInfo, String path) {
        if (serverInfo != null) {
            // The versioned path is passed through ServerUrlKt.removeRentedex before the Rentedex
            // base URL is prefixed.
            return serverInfo.getServerurlForRentedex() + ServerUrlKt.removeRentedex(getVersionedUrlPath(serverInfo, path));
        } else {
            return null;
        }
    }

    public static String getVersionedUrlPath(String path) {
        // Precondition: server info must already be stored, because the overload calls methods on
        // it directly.
        ServerInfo serverInfo = ServerInfoManager.getServerInfo();
        return getVersionedUrlPath(serverInfo, path);
    }

    public static String getVersionedUrlPath(ServerInfo serverInfo, String path) {
        // The path is rewritten only when three things hold: the server version is set, it
        // compares at or above NO_PROXY_SERVICE_VERSION, and the table has an entry for this exact
        // path. Otherwise the input is returned unchanged. With context path "/ctx",
        // "/api/verification/login" becomes "/ctx/rest/m3/login/verification", while
        // "/api/mobile/app/list" maps to its "/seeyon/..." path as it stands.
        if (serverInfo.getServerVersion() != null
                && serverInfo.getServerVersion().compareTo(FeatureSupportControl.NO_PROXY_SERVICE_VERSION) >= 0
                && versionedUrlMap.get(path) != null) {

            String tmpPath = versionedUrlMap.get(path);
            // A leading "/rentedex" in the mapped path is replaced by the server's context path;
            // other mapped paths are used as they are.
            if (tmpPath.startsWith("/rentedex")) {
                tmpPath = tmpPath.replaceFirst("/rentedex", serverInfo.getContextPath());
            }
            path = tmpPath;
        }
        return path;
    }

    /**
     * 获取用户头像
     */
    public static String getUserAvatarUrl(String memberId) {
        return getUserAvatarUrl(memberId, true);
    }

    public static String getUserAvatarUrl(String memberId, boolean add) {
        // Timestamping is left to CMPAppGlideModule, and add is passed on to it unchanged.
        return CMPAppGlideModule.getTimestampUrl(getUserAvatarUrlNoTimeStamp(memberId), add);
    }

    /**
     * 获取用户头像，使用上次的时间戳
     */
    public static String getLastUserAvatarUrl(String memberId) {
        // Reuses the timestamp last produced for this URL, so the image can be matched with its
        // earlier load instead of getting a fresh stamp.
        return CMPAppGlideModule.getLastTimestampUrl(getUserAvatarUrlNoTimeStamp(memberId));
    }

    /**
     * 获取用户头像，不含时间戳
     */
    public static String getUserAvatarUrlNoTimeStamp(String memberId) {
        ServerInfo serverInfo = ServerInfoManager.getServerInfo();
        // Without server info, only the relative path "/rest/orgMember/avatar/<id>?maxWidth=100"
        // is returned.
        return (serverInfo != null ? serverInfo.getServerurlForRentedex() : "")
                + "/rest/orgMember/avatar/" + memberId + "?maxWidth=100";
    }


    /**
     * 获取群组头像
     */
    public static String getGroupImage(String teamId) {

        ServerInfo serverInfo = ServerInfoManager.getServerInfo();
        // Falls back to an empty base, as for avatars. The group URL always asks for a timestamp
        // (true).
        String url = (serverInfo != null ? serverInfo.getServerurlForRentedex() : "");

        return CMPAppGlideModule.getTimestampUrl(url +
                "/rest/orgMember/groupavatar?groupId=" + teamId + "&ucFlag=yes&maxWidth=100", true);
    }

    /**
     * 根据app请求地址获取appName和envName,数组中第一项是envName第二项是appname
     */
    public static String[] getAppNameByUrl(String urlParam) {
        String envName = "", appName = "";//环境名称，应用名称
        String[] envNameArr = urlParam.split("\\/");
        String FindMatch = envNameArr.length > 2 ? envNameArr[2] : "";
        // A "cmp" host takes the whole segment as the app name and leaves the environment empty.
        if (urlParam.contains("http://cmp") || urlParam.contains("https://cmp")) {

            appName = FindMatch;
        } else {
            // For a "<app>.<env>.cmp" host, the segment is split on dots: the first piece is the
            // app name and the second is the environment name.
            if ((urlParam.startsWith("http://") && urlParam.contains(".cmp")) || (urlParam.startsWith("https://") && urlParam.contains(".cmp"))) {

                appName = FindMatch.split("\\.")[0];
                envName = FindMatch.split("\\.")[1];
            } else {
                return getAppNameByUrlRentedexCMP(urlParam);
            }
        }

        return new String[]{envName, appName};

    }

    private static String[] getAppNameByUrlRentedexCMP(String urlParam) {
        String envName = "", appName = "";//环境名称，应用名称
        String[] envNameArr = urlParam.split("\\/");
        String FindMatch = envNameArr.length > 2 ? envNameArr[2] : "";
        if (urlParam.contains("seeyoncmp://cmp")) {

            appName = FindMatch;
        } else {
            if (urlParam.startsWith("seeyoncmp://") && urlParam.contains(".cmp")) {

                appName = FindMatch.split("\\.")[0];
                envName = FindMatch.split("\\.")[1];
            } else {

                return null;
            }

        }

        return new String[]{envName, appName};
    }

}
