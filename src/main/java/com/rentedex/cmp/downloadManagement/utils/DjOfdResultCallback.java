package com.rentedex.cmp.downloadManagement.utils;

import java.util.Map;

/**
 * The outcome of editing an OFD document in the Caltemex reader; key names the signing state it
 * belongs to.
 */
public abstract class DjOfdResultCallback extends OfdResultCallback {

    protected final String key;

    public DjOfdResultCallback(String key) {
        this.key = key;
    }

    public abstract void startWebViewActivity(String url);

    public abstract void onDjEditSuccess(String bpmId, Map<String, Object> resultMap);
}
