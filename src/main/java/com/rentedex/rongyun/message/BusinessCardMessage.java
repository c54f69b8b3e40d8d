/*
 * Carries a person's card as five text fields. The byte-array constructor fills them from the
 * received JSON and then reads the fields common to all contents. obtain builds a card to send,
 * and encode writes the fields back under the same keys, so a card keeps its values when it is
 * sent and received.
 */
package com.rentedex.rongyun.message;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A person's card: "name", "department", "post", "personnelId" and "portraitUrl".
 */
@MessageTag(value = "CMP:BusinessCardMsg", flag = MessageTag.ISCOUNTED)
public class BusinessCardMessage extends MessageContent {
    private String name;
    private String department;
    private String post;
    private String personnelId;
    private String portraitUrl;

    /**
     * Only obtain uses this constructor, and every field stays null until obtain sets it.
     */
    private BusinessCardMessage() {
    }

    public BusinessCardMessage(byte[] data) {
        JSONObject json = parseJson(data);
        name = optString(json, "name");
        department = optString(json, "department");
        post = optString(json, "post");
        personnelId = optString(json, "personnelId");
        portraitUrl = optString(json, "portraitUrl");
        readCommon(json);
    }

    public static BusinessCardMessage obtain(String name, String department, String post, String personnelId, String portraitUrl) {
        BusinessCardMessage message = new BusinessCardMessage();
        message.name = name;
        message.department = department;
        message.post = post;
        message.personnelId = personnelId;
        message.portraitUrl = portraitUrl;
        return message;
    }

    @Override
    public byte[] encode() {
        // putOpt skips a key whose value is null, so a card built with a null department is sent
        // without "department" and reads back as missing.
        JSONObject json = new JSONObject();
        try {
            json.putOpt("name", name);
            json.putOpt("department", department);
            json.putOpt("post", post);
            json.putOpt("personnelId", personnelId);
            json.putOpt("portraitUrl", portraitUrl);
        } catch (JSONException e) {
            // JSONException is a checked exception, so it is rethrown unchecked and encode keeps
            // the kit's signature.
            throw new IllegalStateException(e);
        }
        return toBytes(json);
    }

    public String getName() {
        return name;
    }

    public String getDepartment() {
        return department;
    }

    public String getPost() {
        return post;
    }

    public String getPersonnelId() {
        return personnelId;
    }
}
