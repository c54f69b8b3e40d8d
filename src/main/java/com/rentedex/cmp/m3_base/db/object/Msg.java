/*
 * Realm row for one message, keyed by messageId, with sender, app, content and status fields held
 * mostly as Strings. ConversationInfo points at these rows through its lastestMsg list. The
 * accessors shown are plain one-line getters and setters.
 */
package com.rentedex.cmp.m3_base.db.object;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/** A message of a conversation. */
public class Msg extends RealmObject {
    /**
     * Unique per row, so saving a message whose id already exists with copyToRealmOrUpdate
     * replaces it, and every list referencing it sees the new values.
     */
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
    /**
     * The one int field here; it reads 0 until set, while the String fields read null.
     */
    private int sentStatus;

    public String getMessageId() { return messageId; }
    public void setMessageId(String messageId) { this.messageId = messageId; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public String getSubAppId() { return subAppId; }
    public void setSubAppId(String subAppId) { this.subAppId = subAppId; }
    public String getGotoParams() { return gotoParams; }
    public void setGotoParams(String gotoParams) { this.gotoParams = gotoParams; }
    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }
    public int getSentStatus() { return sentStatus; }
    public void setSentStatus(int sentStatus) { this.sentStatus = sentStatus; }
}
