/*
 * Rewrites URLs that point at virtual ".cmp" hosts, with either an http(s) or a "seeyoncmp"
 * scheme, into real server or local addresses before they are loaded. shouldRepalceLoadUrl decides
 * whether a URL needs rewriting. ReplaceLoadUrl then performs the rewrite: it tries debug mappings
 * first, then one of two resolvers picked by scheme, and caches the result. Both resolvers ask
 * MAppManager for the latest address of a domain/app type, swap it in for the URL prefix, and pass
 * the result through replaceForGovVersion. That step may add a product suffix before the file
 * extension. Two static caches are shared: the URL map and the parsed product type. clear() resets
 * both.
 */
package com.rentedex.cmp.m3_base.utils;

import com.rentedex.cmp.common.utils.CMPDebugUtil;
import com.rentedex.cmp.common.utils.GsonUtil;
import com.rentedex.cmp.common.utils.StringUtils;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerInfoManager;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.entity.ServerInfo;
import com.rentedex.cmp.m3_base.manager.MAppManager;

import java.io.File;
import java.net.URL;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class UrlInterceptParserUtil {
    /**
     * Scheme prefix; URLs starting with "seeyoncmp:" go to replaceLocalRentedexCmp instead of
     * replaceLocal.
     */
    public static final String NEW_TOP = "seeyoncmp";
    /**
     * Maps an original URL to its rewritten form. Only ReplaceLoadUrl writes to it, and it is
     * emptied by clear(). A URL found here is always reported as replaceable by both
     * should-replace checks.
     */
    private static ConcurrentHashMap<String, String> replaceUrlMaps = new ConcurrentHashMap<>(200);
    /**
     * Null until first loaded; afterwards it holds a V5Product, a String parsed from preferences,
     * or the fallback "none".
     */
    private static Object v5ProductType = null;

    public static String ReplaceLoadUrl(String url) throws Exception {
        String replaceURL;
        String split;
        String version;
        // A pending app update bypasses the cache, so the entry is recomputed and overwritten
        // further down.
        if (replaceUrlMaps.containsKey(url) && !MAppManager.hasUpdate()) {
            return replaceUrlMaps.get(url);
        }
        // Debug mappings apply only to non-.html URLs, and their results are never cached.
        if (CMPDebugUtil.isMapping() && !url.contains(".html")) {
            for (Map.Entry<String, String> entry : CMPDebugUtil.getMap().entrySet()) {
                if (url.contains(entry.getKey())) {
                    replaceURL = url.substring(entry.getKey().length() + 1, url.length());
                    split = replaceURL.substring(replaceURL.indexOf('/'), replaceURL.length());
                    String replace = entry.getValue() + split;
                    if (replace.contains("__CMPSHELL_PLATFORM__")) {
                        replace = replace.replace("__CMPSHELL_PLATFORM__", "android");
                    }
                    // Appends a millisecond timestamp with "?" or "&" depending on whether a query
                    // already exists, so every call yields a different URL.
                    version = "&";
                    if (!replace.contains("?")) {
                        version = "?";
                    }
                    replace += version + "buildversion=" + new Date().getTime();
                    return replace;
                }
            }

        }
        // If a resolver throws, the exception propagates and nothing is cached for this URL.
        if (url.startsWith(NEW_TOP + ":")) {
            replaceURL = replaceLocalRentedexCmp(url);
        } else {
            replaceURL = replaceLocal(url);
        }
        replaceUrlMaps.put(url, replaceURL);
        return replaceURL;
    }

    /**
     * Checks run in order: cached URLs; "http(s)://cmp"; the "seeyonbase.v5.cmp" host; any http(s)
     * URL containing ".cmp"; debug-map keys. Anything else falls through to the seeyoncmp-scheme
     * checks. A null URL is never replaceable.
     */
    public static boolean shouldRepalceLoadUrl(String url) {
        if (url == null)
            return false;
        if (replaceUrlMaps.containsKey(url)) {
            return true;
        }
        if (url.contains("http://cmp") || url.contains("https://cmp"))
        {
          return  true;
        }
        if (url.contains("seeyonbase.v5.cmp")) {
            return true;
        }
        if (url.startsWith("http://") && url.contains(".cmp")) {
            return true;
        }
        if (url.startsWith("https://") && url.contains(".cmp")) {
            return true;
        }
        if (CMPDebugUtil.isMapping()) {
            for (Map.Entry<String, String> entry : CMPDebugUtil.getMap().entrySet()) {
                if (url.contains(entry.getKey())) {
                    return true;
                }
            }
        }
        return shouldRepalceLoadUrlRentedexCMP(url);
    }

    public static boolean shouldRepalceLoadUrlRentedexCMP(String url) {
        if (url == null)
            return false;
        if (replaceUrlMaps.containsKey(url)) {
            return true;
        }
        if (url.contains(NEW_TOP + "://" + "cmp")) {
            return true;
        }
        if (url.contains("seeyonbase.v5.cmp")) {
            return true;
        }
        if (url.startsWith(NEW_TOP + "://")
                && url.contains(".cmp")) {
            return true;
        }
        if (CMPDebugUtil.isMapping()) {
            for (Map.Entry<String, String> entry : CMPDebugUtil.getMap().entrySet()) {
                if (url.contains(entry.getKey())) {
                    return true;
                }
            }
        }
        return false;
    }

    private static String replaceLocal(String url) throws Exception {
        String appType;
        String domain;
        String[] split = url.split("\\/");
        String pkey = split[2];
        // A "cmp" host uses the whole host as the domain with an empty app type. The seeyonbase
        // host is replaced by the server base URL. Any other ".cmp" host splits into domain
        // "commons" and app type "m3". All other URLs return unchanged.
        boolean http = url.contains("http://cmp") || url.contains("https://cmp");
        if (!http) {
            if (url.contains("seeyonbase.v5.cmp")) {
                String baseUrl = getBaseUrl();
                // getBaseUrl returns "" when no server info exists, so a missing server is turned
                // into an exception here.
                if (baseUrl == null || "".equals(baseUrl)) {
                    throw new Exception("获取baseUrl为空");
                }
                url = url.replace("http://seeyonbase.v5.cmp", baseUrl);
                url = url.replace("https://seeyonbase.v5.cmp", baseUrl);
                return url;
            } else if ((url.startsWith("http://") && url.contains(".cmp")) || (url.startsWith("https://") && url.contains(".cmp"))) {
                String substring = pkey.split("\\.")[0];
                appType = pkey.split("\\.")[1];
                domain = substring;
            } else {
                return url;
            }
        } else {
            domain = pkey;
            appType = "";
        }
        String serverDomainUrl = MAppManager.getLatestVersion(domain, appType);

        if (serverDomainUrl == null) {
            throw new Exception("未正确加载资源文件" + appType + "_" + domain);
        }
        if (split.length > 4) {
            url = url.replace(url.substring(0, (url.indexOf(split[4]) - 1)), serverDomainUrl);
            if (url.contains("__CMPSHELL_PLATFORM__")) {
                url = url.replace("__CMPSHELL_PLATFORM__", "android");
            }
            return replaceForGovVersion(url);
        } else
            throw new Exception("url 格式不对：ex：http://commons.m3.cmp/v1.0.0/-----替换地址" + url);
    }

    private static String replaceLocalRentedexCmp(String url) throws Exception {
        String appType;
        String domain;
        String[] split = url.split("\\/");
        String pkey = split[2];
        boolean isNewTop = url.contains("seeyoncmp://cmp");
        if (!isNewTop) {
            if (url.contains("seeyonbase.v5.cmp")) {
                String baseUrl = getBaseUrl();
                if (baseUrl == null || "".equals(baseUrl)) {
                    throw new Exception("获取baseUrl为空");
                }
                url = url.replace("seeyoncmp://seeyonbase.v5.cmp", baseUrl);
                return url;
            } else if (url.startsWith("seeyoncmp://") && url.contains(".cmp")) {
                String substring = pkey.split("\\.")[0];
                appType = pkey.split("\\.")[1];
                domain = substring;
            } else {
                return url;
            }
        } else {
            domain = pkey;
            appType = "";
        }
        String serverDomainUrl = MAppManager.getLatestVersion(domain, appType);

        if (serverDomainUrl == null) {
            throw new Exception("未正确加载资源文件" + appType + "_" + domain);
        }
        if (split.length > 4) {
            url = url.replace(url.substring(0, (url.indexOf(split[4]) - 1)), serverDomainUrl);
            if (url.contains("__CMPSHELL_PLATFORM__")) {
                url = url.replace("__CMPSHELL_PLATFORM__", "android");
            }
            return replaceForGovVersion(url);
        } else
            throw new Exception("url 格式不对：ex：http://commons.m3.cmp/v1.0.0/-----替换地址" + url);
    }

    /**
     * 政务版进行处理
     */
    public static String replaceForGovVersion(String url) {
        // Loads the product type once from the "v5ProductType" preference: first as a V5Product,
        // then as a plain String, and finally as "none". The value stays cached until clear().
        if (v5ProductType == null) {
            String stringValue = CMPSharedPreferenceUtil.getStringValue("v5ProductType", true, false);
            v5ProductType = GsonUtil.fromJson(stringValue, V5Product.class);
            if (v5ProductType == null) {
                v5ProductType = GsonUtil.fromJson(stringValue, String.class);
            }
            if (v5ProductType == null) {
                v5ProductType = "none";
            }
        }
        // The URL is left unchanged for a V5Product with an empty suffix, or for any string other
        // than "gov", including the fallback "none".
        if ((v5ProductType instanceof V5Product && StringUtils.isEmpty(((V5Product) v5ProductType).suffix))
                || (v5ProductType instanceof String && !"gov".equals(v5ProductType))) {
            return url;
        } else {
            try {
                String urlString = url;
                URL theLrl = new URL(urlString);
                String manucode = theLrl.getPath();
                String suffix = "";
                if (v5ProductType instanceof V5Product) {
                    suffix = ((V5Product) v5ProductType).suffix;
                } else if (v5ProductType instanceof String) {
                    suffix = "-gov";//gov 不返回，政务版重新加上urlSuffix
                }
                // Inserts the suffix before the last dot of the path, for example "/a/index.html"
                // with "-gov" becomes "/a/index-gov.html". A path without a dot throws, and the
                // catch returns the URL unchanged.
                manucode = manucode.substring(0, manucode.lastIndexOf(".")) + suffix + manucode.substring(manucode.lastIndexOf("."));
                url = urlString.replace(theLrl.getPath(), manucode);
                // The new path is checked as a local file; the suffixed URL is kept only if that
                // file exists, otherwise the original is returned.
                File file = new File(manucode);
                if (file.exists()) {
                    return url;
                } else {
                    return urlString;
                }
            } catch (Exception e) {
                return url;
            }
        }
    }

    private static String getBaseUrl() {
        ServerInfo serverInfo = ServerInfoManager.getServerInfo();
        if (serverInfo == null) {
            return "";
        } else {
            return serverInfo.getServerurlForRentedex();
        }
    }

    public static String getVersion(String url) {
        String version;
        String[] split = url.split("\\/");
        if (split.length >= 4) {
            version = split[3];
        } else {
            return "v";
        }
        if (!version.equals("v")) {
            version = version.substring(1, version.length());
        }
        return version;
    }

    /**
     * Filled by Gson from the "v5ProductType" preference. suffix drives replaceForGovVersion and
     * g6ProductLine drives isSupervision.
     */
    public static class V5Product {
        public String checkSSL;
        String value;
        String productLine;
        String suffix;

        //是否是产品产品直接能够获取到安全
        String g6ProductLine;

        // 是否开启录屏功能
        public String screenshotEnable;

        //是否可以使用短信登录
        public String canUseSMS;
    }

    //是否开启a8+ 对请求进行安全校验
    public static boolean isSupervision() {
        // Re-reads and re-parses the preference on every call rather than using the cached
        // v5ProductType.
        String stringValue = CMPSharedPreferenceUtil.getStringValue("v5ProductType", true, false);
        Object product = GsonUtil.fromJson(stringValue, V5Product.class);
        if (product instanceof V5Product && "supervision".equals(((V5Product) product).g6ProductLine)) {
            return true;
        }
        return false;
    }

    /**
     * After this, the next replaceForGovVersion reloads the product type, and every URL is
     * resolved afresh.
     */
    public static void clear() {
        v5ProductType = null;
        replaceUrlMaps.clear();
    }

}
