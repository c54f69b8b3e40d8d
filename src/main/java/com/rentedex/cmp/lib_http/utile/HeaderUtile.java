/*
 * Builds the HTTP request headers for the app and keeps a persisted cache of server-issued ticket,
 * extension and set-cookie headers. setCacheMapHander copies those three header kinds from a
 * response into the static cache, saves it under app_ticket, reloads it and records the
 * accessed-timeout value. getHander adds the login token, user agent, a Cookie header built from
 * the cache and the JSESSIONID, the URL scheme, a default Accept, Accept-Language and the channel.
 * If the cache is null, getHander first loads it from storage. The caller's map is changed in
 * place and returned.
 */
package com.rentedex.cmp.lib_http.utile;

import android.text.TextUtils;

import channel.other.tool.ChannelUtil;

import com.google.gson.reflect.TypeToken;
import com.rentedex.cmp.common.utils.GsonUtil;
import com.rentedex.cmp.common.utils.StringUtils;
import com.rentedex.cmp.lib_http.cookie.CookieManager;
import com.rentedex.cmp.lib_http.entity.SessionInfo;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerInfoManager;
import com.rentedex.cmp.m3_base.utils.LanguageUtil;
import com.rentedex.cmp.m3_base.utils.LocalDataUtile;
import com.rentedex.cmp.m3_base.utils.M3StaticValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class HeaderUtile {
    private static final String C_sCacheKey_Content_Ticket = "Content-Ticket";
    private static final String C_sCacheKey_Content_Extension = "Content-Extension";
    public static final String C_sCacheKey_SetCookies = "set-cookie";

    /**
     * Null until loaded, and stays null when nothing is stored under app_ticket.
     */
    private static Map<String, List<String>> cacheMapHeader;

    public static void initCacheMapHeader() {
        String header = LocalDataUtile.getDataForKey("app_ticket",false);
        if(TextUtils.isEmpty(header)){
            cacheMapHeader = null;
            return;
        }
        // Reads back the JSON that setCacheMapHander writes, so the loaded cache has the same
        // shape as the saved one.
        cacheMapHeader = GsonUtil.fromJson(header, new TypeToken<Map<String, List<String>>>(){}.getType());
    }

    public static Map<String,String> getHander(Map<String,String> mapHander,String url){
        return getHander(mapHander, url, true);
    }
    public static Map<String,String> getHander(Map<String,String> mapHander,String url, boolean addSession){
        // A null map gets a fresh HashMap; otherwise entries are added to the caller's own map.
        if (mapHander == null) {
            mapHander = new HashMap<>();
        }
        SessionInfo sessionInfo = CookieManager.getSession();
        if (sessionInfo != null && !StringUtils.isEmpty(sessionInfo.getToken())) {
            mapHander.put("ltoken", sessionInfo.getToken());
        }

        mapHander.put("User-Agent", "rentedex-m3/" + M3StaticValue.CHECK_UPDATE_VERSION);
        if(cacheMapHeader == null){//为空就从本地取下
            initCacheMapHeader();
        }
        String cookie = "";
        if(addSession) {
            // A session id that is empty, or the text "null" or "NULL", produces no Cookie header
            // at all, even when cookies are cached.
            if (!StringUtils.isEmpty(getSession()) && !"null".equals(getSession()) && !"NULL".equals(getSession())) {
                if (cacheMapHeader != null) {
                    for (String key : cacheMapHeader.keySet()) {
                        boolean isCookies = key.equals(C_sCacheKey_SetCookies);
                        List<String> value = cacheMapHeader.get(key);
                        if (value != null) {
                            for (String v : value) {
                                // set-cookie values are joined with ";" as they are. Every other
                                // cached header is both sent as its own header, where the last
                                // value wins if there are several, and appended to the cookie as
                                // key=value.
                                if (isCookies) {
                                    if (getSession().equals("")) {
                                        continue;
                                    }
                                    if (StringUtils.isEmpty(cookie)) {
                                        cookie = v;
                                    } else {
                                        cookie += ";" + v;
                                    }
                                } else {
                                    mapHander.put(key, v);
                                    cookie += ";" + key + "=" + v;
                                }
                            }

                        }
                    }
                }
                // The session id is prepended only when no cached cookie already carries
                // JSESSIONID=. For example, cached set-cookie ["a=1"] with session "s" gives
                // "JSESSIONID=s;a=1".
                if (!cookie.contains("JSESSIONID=")) {
                    cookie = "JSESSIONID=" + getSession() + ";" + cookie;
                }
                mapHander.put("Cookie", cookie);
            }
        }
        // The text before the first colon is sent as the scheme, for example "https". url must not
        // be null.
        if (url.contains(":")) {
            String schemes = url.substring(0, url.indexOf(":"));
            mapHander.put("accessm3-scheme", schemes);
        }
        // A caller-supplied Accept value is kept.
        if (!mapHander.containsKey("Accept")) {
            mapHander.put("Accept", "application/json," +
                    "text/html," +
                    "application/xhtml+xml," +
                    "application/xml," +
                    "image/webp," +
                    "image/apng," +
                    "*/*;" +
                    " charset=utf-8");
        }

        /*如果包含全部小写大写去掉*/
        if (mapHander.containsKey("Content-type") && mapHander.containsKey("Content-Type")) {
            // Keeps the Content-Type spelling when both spellings are present; a lone Content-type
            // is left as is.
            mapHander.remove("Content-type");
        }
        Locale locale = Locale.getDefault();
        // One case applies when server info exists, the V_7_1_SP1 check fails and low-support mode
        // is off: Chinese locales then send language plus country (such as zh-CN) and all others
        // send "en". Otherwise the app's language tag is sent with "_" replaced by "-". When that
        // tag is empty, the device locale is used instead: zh with its country, or else the bare
        // language.
        String languageAndCountry_zh_CN = ServerInfoManager.getServerInfo() != null
                && !ServerInfoManager.versionCompare(ServerInfoManager.VERSION.V_7_1_SP1)
                && !LanguageUtil.isLowSupport()
                ? "zh".equals(locale.getLanguage()) ? locale.getLanguage() + (StringUtils.isEmpty(locale.getCountry()) ? "" : "-" + locale.getCountry()) : "en"
                : LanguageUtil.getCurLanguageTag().isEmpty()
                ? "zh".equals(locale.getLanguage())
                ? locale.getLanguage() + (StringUtils.isEmpty(locale.getCountry()) ? "" : "-" + locale.getCountry())
                : locale.getLanguage()
                : LanguageUtil.getCurLanguageTag().replace("_", "-");
        mapHander.put("Accept-Language", languageAndCountry_zh_CN);


        // The channel header is sent only when the channel is non-empty.
        String channel = ChannelUtil.getBaseInterface().getM3Channel();
        if (!TextUtils.isEmpty(channel)) {
            mapHander.put("m3-channel", channel);
        }

        return mapHander;
    }

    /**
     * Returns a new map on each call, so callers may change it.
     */
    public static Map<String, String> getDefHander() {
        Map<String, String> map = new HashMap<>();
        map.put("Content-Type", "application/json;charset=utf-8");
        map.put("Accept", "application/json; charset=utf-8");

        return map;
    }

    public static void setCacheMapHander(Map<String, List<String>> cacheHander ) {
        // The cache is created even when cacheHander is null, which stops getHander from reloading
        // it from storage.
        if(cacheMapHeader==null) {
            cacheMapHeader = new HashMap<>();
        }
        if(cacheHander==null){
            return;
        }
        boolean isNotify = false;
        if(cacheHander.containsKey(C_sCacheKey_Content_Ticket)){
            cacheMapHeader.put(C_sCacheKey_Content_Ticket,cacheHander.get(C_sCacheKey_Content_Ticket));
            isNotify = true;
        }
        if(cacheHander.containsKey(C_sCacheKey_Content_Extension)){
            cacheMapHeader.put(C_sCacheKey_Content_Extension,cacheHander.get(C_sCacheKey_Content_Extension));
            isNotify = true;
        }

        if(cacheHander.containsKey(C_sCacheKey_SetCookies)){
            // The cast relies on the response having stored set-cookie as an ArrayList. An empty
            // list leaves the old cookies in the cache.
            ArrayList<String> value = (ArrayList<String>) cacheHander.get(C_sCacheKey_SetCookies);
            if(!value.isEmpty()){
                cacheMapHeader.put(C_sCacheKey_SetCookies,value);
                isNotify = true;
            }
        }

        // Saved and reloaded only when at least one of the three headers was copied; the reload
        // replaces the map with the deserialized copy.
        if(isNotify){
            LocalDataUtile.saveDataForKey("app_ticket",GsonUtil.toJson(cacheMapHeader), true, false);
            initCacheMapHeader();
        }
        // Stored as "<current millis>_<timeout>", so a clock of 1000 and a timeout of 1800 give
        // "1000_1800". A response without a parsable accessed-timeout overwrites the stored value
        // with "-1".
        if (cacheHander.containsKey("accessed-timeout")) {
            try {
                long time = Long.valueOf(cacheHander.get("accessed-timeout").get(0).toString());
                LocalDataUtile.saveDataForKey("Accessed_Timeout",System.currentTimeMillis()+"_"+time, true, false);
            } catch (Exception e) {
                LocalDataUtile.saveDataForKey("Accessed_Timeout","-1", true, false);
            }
        }else{
            LocalDataUtile.saveDataForKey("Accessed_Timeout","-1", true, false);
        }
    }

    public static  Map<String, List<String>> getCacheMapHander(){
       return cacheMapHeader;
    }

    /**
     * Returns "" when there is no session, otherwise the session's JSESSIONID value.
     */
    private static  String getSession() {
        SessionInfo mSession = CookieManager.getSession();
        if (mSession == null) {
            return "";
        }
        return mSession.getJsessionId();
    }
}
