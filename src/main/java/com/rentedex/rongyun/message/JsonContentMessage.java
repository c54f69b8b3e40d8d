package com.rentedex.rongyun.message;

import io.rong.imlib.model.MessageContent;

import org.json.JSONObject;

/**
 * A message content kept as the JSON it travels as, so every field survives storing and
 * forwarding; subclasses read the fields they show.
 */
public abstract class JsonContentMessage extends MessageContent {
    protected final JSONObject json;

    protected JsonContentMessage(byte[] data) {
        json = parseJson(data);
        readCommon(json);
    }

    @Override
    public byte[] encode() {
        return toBytes(json);
    }

    /** A text field; null when missing. */
    public String get(String key) {
        return optString(json, key);
    }
}
