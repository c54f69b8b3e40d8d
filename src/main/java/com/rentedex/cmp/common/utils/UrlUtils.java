package com.rentedex.cmp.common.utils;

/**
 * URL helpers.
 */
public class UrlUtils {

    /**
     * Adds key=value to the query of url, ahead of any "#" part: "a.html#/p" with webviewId 3
     * gives "a.html?webviewId=3#/p", "a.html?x=1" gives "a.html?x=1&webviewId=3".
     */
    public static String splicingUrl(String url, String key, Object value) {
        if (url == null) {
            return null;
        }
        int hash = url.indexOf('#');
        String head = hash < 0 ? url : url.substring(0, hash);
        String tail = hash < 0 ? "" : url.substring(hash);
        String separator = !head.contains("?") ? "?" : head.endsWith("?") || head.endsWith("&") ? "" : "&";
        return head + separator + key + "=" + value + tail;
    }
}
