package com.rentedex.cmp.m3_base.utils;

/**
 * Where scanned codes go.
 */
public class QRCodeUtil {

    /** The local page that the scanner opens to handle what it scanned. */
    public static String getScanUrl() {
        return "http://commons.m3.cmp/v1.0.0/layout/m3-scan-page.html";
    }
}
