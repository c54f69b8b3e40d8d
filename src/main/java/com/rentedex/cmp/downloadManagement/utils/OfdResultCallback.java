package com.rentedex.cmp.downloadManagement.utils;

/**
 * The outcome of editing an OFD document in one of the readers.
 */
public abstract class OfdResultCallback {

    public abstract void onError(String msg);
}
