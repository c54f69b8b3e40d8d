package com.rentedex.cmp.downloadManagement.utils;

/**
 * The outcome of editing an OFD document in the OFD reader app: the document (bpmId) was saved,
 * hasItem telling whether it holds the user's signing.
 */
public abstract class SkOfdResultCallback extends OfdResultCallback {

    public abstract void onSkEditSuccess(String bpmId, boolean hasItem);
}
