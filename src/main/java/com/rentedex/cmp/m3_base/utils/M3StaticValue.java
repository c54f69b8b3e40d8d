package com.rentedex.cmp.m3_base.utils;

import com.rentedex.cmp.BuildConfig;

public class M3StaticValue {
    /** The shell version sent to the server (User-Agent, app list); the manifest's m3_build_version when set. */
    public static String CHECK_UPDATE_VERSION = BuildConfig.VERSION_NAME;
}
