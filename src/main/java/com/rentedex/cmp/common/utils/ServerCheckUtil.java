/*
 * Checks a typed server address. isIp strips an http or https prefix, then accepts the rest if it
 * is a full IPv4 address, an IPv6 address (via isIpV6) or a host name. Each pattern must match the
 * whole rest, so a port or a path makes it fail.
 */
package com.rentedex.cmp.common.utils;

import java.util.regex.Pattern;

/**
 * Checks the server address a user types.
 */
public class ServerCheckUtil {
    /**
     * Each octet is 0 to 255 with no leading zero: "01" fails, because two digits need a first
     * digit from 1 to 9.
     */
    private static final Pattern IPV4 = Pattern.compile(
            "((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)");
    /**
     * Labels are 1 to 63 characters, start and end with a letter or digit, and are joined by dots.
     */
    private static final Pattern HOST_NAME = Pattern.compile(
            "([A-Za-z0-9]([A-Za-z0-9-]{0,61}[A-Za-z0-9])?\\.)*[A-Za-z0-9]([A-Za-z0-9-]{0,61}[A-Za-z0-9])?");

    /**
     * True for an address a server can have: an IPv4 or IPv6 address or a host name, with or
     * without "http://" or "https://" in front.
     */
    public static boolean isIp(String address) {
        if (address == null) {
            return false;
        }
        String host = address.trim().replaceFirst("^(?i)https?://", "");
        return IPV4.matcher(host).matches() || isIpV6(host) || HOST_NAME.matcher(host).matches();
    }

    /** True for an IPv6 address, bare or in brackets. */
    public static boolean isIpV6(String address) {
        if (address == null) {
            return false;
        }
        String host = address.trim();
        if (host.startsWith("[") && host.endsWith("]")) {
            host = host.substring(1, host.length() - 1);
        }
        // Quick rejects: no colon at all, any character other than hex digits, colons and dots, or
        // three colons in a row.
        if (!host.contains(":") || !host.matches("[0-9A-Fa-f:.]+") || host.contains(":::")) {
            return false;
        }
        int doubleColon = host.indexOf("::");
        // "::" may appear only once, since it stands for one run of zero groups.
        if (doubleColon >= 0 && host.indexOf("::", doubleColon + 1) >= 0) {
            return false;
        }
        // A single colon at either end is not valid; only "::" may begin or end the address.
        if ((host.startsWith(":") && !host.startsWith("::")) || (host.endsWith(":") && !host.endsWith("::"))) {
            return false;
        }
        // The -1 limit keeps trailing empty strings; empty groups come only from "::" and are
        // skipped.
        String[] groups = host.split(":", -1);
        int count = 0;
        for (int i = 0; i < groups.length; i++) {
            String group = groups[i];
            if (group.isEmpty()) {
                continue;
            }
            if (i == groups.length - 1 && group.contains(".")) {
                if (!IPV4.matcher(group).matches()) {
                    return false;
                }
                count += 2;
            } else if (group.length() > 4 || group.contains(".")) {
                return false;
            } else {
                count++;
            }
        }
        // With "::" fewer than 8 groups may be written: "fe80::1" counts 2, so it passes. Without
        // "::" exactly 8 are needed.
        return doubleColon >= 0 ? count < 8 : count == 8;
    }
}
