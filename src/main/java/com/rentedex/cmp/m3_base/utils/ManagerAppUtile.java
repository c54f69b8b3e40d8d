package com.rentedex.cmp.m3_base.utils;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class ManagerAppUtile {
    /** The md5 (hex) of bundle name and team, the first part of a package's folder name. */
    public static String getAppFileNameMD5(String name, String domain) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest((name + "_" + domain).getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, digest));
    }
}
