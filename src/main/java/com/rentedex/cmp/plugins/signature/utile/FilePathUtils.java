package com.rentedex.cmp.plugins.signature.utile;

/**
 * File name helpers.
 */
public class FilePathUtils {
    /** The part after the last dot ("report.pdf" gives "pdf"); "" when there is none. */
    public static String getFileSuffix(String fileName) {
        int dot = fileName == null ? -1 : fileName.lastIndexOf('.');
        return dot < 0 ? "" : fileName.substring(dot + 1);
    }
}
