package com.rentedex.cmp.downloadManagement.pm.utils;

import org.json.JSONObject;

/**
 * Hears how getting a meeting file ends: the local file to open, or the reason it failed (a text,
 * or the download's error object). A listener that has nothing to do on failure need not hear it.
 */
public interface PMDownloadOpenListener {
    void onOpenFile(String fileId, String path, String fileName);

    default void onMessage(String msg) {
    }

    default void onMessage(JSONObject msg) {
    }
}
