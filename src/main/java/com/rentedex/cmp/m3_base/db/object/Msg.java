package com.rentedex.cmp.m3_base.db.object;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/** A message of a conversation. */
public class Msg extends RealmObject {
    @PrimaryKey
    private String messageId;
    private String content;
    private String title;
    private String fromId;
    private String subAppId;
    private String appName;
    private String iconUrl;
    private String thirdAppId;
    private String grade;
    private String gotoParams;
    private String createTime;
    private String status;
    private String senderName;
    private String serverIdentifier;
    private String senderMark;
    private String senderFaceUrl;
    private String readonly;
    private String appType;
    private String attachments;
    private String increment;
    private String type;
    private String jsonText;
    private int sentStatus;
}
