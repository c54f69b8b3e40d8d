/*
 * Keeps an office-app card as the JSON it arrived in, so encode sends back exactly what was
 * received. The getters read single keys from that JSON on each call, and only the dynamicData
 * rows are parsed up front into key/value pairs. The quick-process state is held in plain fields
 * set from outside: whether buttons were fetched, the buttons themselves and their handling
 * parameters. That state is not part of the JSON, so it is lost when the card is encoded and
 * decoded again.
 */
package com.rentedex.rongyun.message;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A card sent by an office app: "messageContent" (the title), "dynamicData" (key/value rows),
 * "imageUrl", "messageCategory", "appId", "appName", "appIconUrl", "createDate", "messageCard",
 * "mobileOpenStatus" (0 = cannot be opened) and "mobileUrlParam". The quick-process buttons
 * fetched for it are kept on the content, not sent.
 */
@MessageTag(value = "CMP:OACardMsg", flag = MessageTag.ISCOUNTED)
public class OACardMessage extends MessageContent {
    /**
     * One row of the card's dynamic data, which cannot change once built.
     */
    public static class ZxKeyValueBO {
        private final String key;
        private final String value;

        public ZxKeyValueBO(String key, String value) {
            this.key = key;
            this.value = value;
        }

        public String getKey() {
            return key;
        }

        public String getValue() {
            return value;
        }
    }

    /** A quick-process button: its label, the attitude key and value sent, and what it does. */
    public static class Attitude {
        public String display;
        public String key;
        public String value;
        public String operation;
        public String operationData;
    }

    private final JSONObject json;
    /**
     * Filled once in the constructor, and left empty when the JSON has no such array.
     */
    private final List<ZxKeyValueBO> dynamicData = new ArrayList<>();
    private boolean getQuickPro;
    private List<Attitude> attitudes;
    private JSONObject attitudeHandleParams;

    public OACardMessage(byte[] data) {
        json = parseJson(data);
        JSONArray rows = json.optJSONArray("dynamicData");
        // The null check is part of the loop condition, so a missing array skips the loop. Entries
        // that are not objects are skipped below, so [{"key":"a","value":"b"}, 5] gives one row.
        for (int i = 0; rows != null && i < rows.length(); i++) {
            JSONObject row = rows.optJSONObject(i);
            if (row != null) {
                dynamicData.add(new ZxKeyValueBO(optString(row, "key"), optString(row, "value")));
            }
        }
        readCommon(json);
    }

    @Override
    public byte[] encode() {
        return toBytes(json);
    }

    public String getMessageContent() {
        return optString(json, "messageContent");
    }

    public List<ZxKeyValueBO> getDynamicData() {
        // Returns the held list itself, so a caller's changes show in later calls.
        return dynamicData;
    }

    public String getImageUrl() {
        return optString(json, "imageUrl");
    }

    public String getMessageCategory() {
        return optString(json, "messageCategory");
    }

    public String getAppId() {
        return optString(json, "appId");
    }

    public String getAppName() {
        return optString(json, "appName");
    }

    public String getAppIconUrl() {
        return optString(json, "appIconUrl");
    }

    public String getCreateDate() {
        return optString(json, "createDate");
    }

    public String getMessageCard() {
        return optString(json, "messageCard");
    }

    public int getMobileOpenStatus() {
        // A card without the key reads as 1, not 0, so it is not taken as one that cannot be
        // opened.
        return json.optInt("mobileOpenStatus", 1);
    }

    public String getMobileUrlParam() {
        return optString(json, "mobileUrlParam");
    }

    public boolean isGetQuickPro() {
        return getQuickPro;
    }

    public void setGetQuickPro(boolean getQuickPro) {
        this.getQuickPro = getQuickPro;
    }

    public List<Attitude> getAttitudes() {
        // Null until setAttitudes is called.
        return attitudes;
    }

    public void setAttitudes(List<Attitude> attitudes) {
        this.attitudes = attitudes;
    }

    public JSONObject getAttitudeHandleParams() {
        return attitudeHandleParams;
    }

    public void setAttitudeHandleParams(JSONObject attitudeHandleParams) {
        this.attitudeHandleParams = attitudeHandleParams;
    }
}
