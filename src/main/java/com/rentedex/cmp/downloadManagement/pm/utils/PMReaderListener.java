package com.rentedex.cmp.downloadManagement.pm.utils;

/**
 * Hears whether the reader's annotations were saved to the server.
 */
public interface PMReaderListener {
    void onContentSavedSuccess();

    void onContentSavedFailed();
}
