package com.rentedex.cpm.lib_cardbag.util;

import com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerInfoManager;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The card bag's fixed values: the default bag's id, the invoice kinds, and where its server
 * paths start.
 */
public class CardbagCommonType {

    /** The default bag: the package every new invoice goes into. */
    private static final long DEFAULT_PACKAGE_ID = 0;

    /** Invoice kind codes, as the "kind" field holds them, with their names. */
    public static final Map<String, String> KINDS = new LinkedHashMap<>();

    static {
        KINDS.put("01", "增值税专用发票");
        KINDS.put("04", "增值税普通发票");
        KINDS.put("08", "增值税电子专用发票");
        KINDS.put("10", "增值税电子普通发票");
        KINDS.put("11", "增值税普通发票(卷式)");
        KINDS.put("14", "增值税电子普通发票(通行费)");
    }

    public static long getDefaultPackageID() {
        return DEFAULT_PACKAGE_ID;
    }

    /** The name of an invoice kind code; an unknown code shows as it is. */
    public static String getKindValue(String kind) {
        String name = kind == null ? null : KINDS.get(kind);
        return name == null ? (kind == null ? "" : kind) : name;
    }

    /** The address of a card bag server path, e.g. "invoice/search". */
    public static String getUrl(String path) {
        return ServerInfoManager.getServerInfo().getServerurlForRentedex() + "/rest/ai/user/reimbursement/v1/" + path;
    }
}
