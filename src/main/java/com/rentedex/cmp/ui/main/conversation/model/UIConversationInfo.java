/*
 * A plain holder for one message-list row, filled from stored data and read by the list and the
 * manager classes. type decides which operation serves the row. c_id is the key into the stored
 * rows and, for chats, the IM target id. Besides getters and setters it has no logic. Only remind
 * starts true; every other field starts at zero, false or null.
 */
package com.rentedex.cmp.ui.main.conversation.model;

import com.rentedex.cmp.ui.main.conversation.dao.model.ConversationIcon;

/**
 * A row of the message list as it is shown: an office (V5) message class or an IM chat.
 */
public class UIConversationInfo {
    /** Office messages of one class (V5). */
    public static final int TYPE_V5 = 0;
    /**
     * Chat types. ConversationInfoManager treats any type but TYPE_V5 as a chat, and
     * RongConversationOperat maps 3 and 4 to group and discussion and everything else to private.
     */
    public static final int TYPE_PRIVATE = 2;
    public static final int TYPE_GROUP = 3;
    public static final int TYPE_DISCUSSION = 4;

    /**
     * Row key: the office message class for V5 rows, the target id for chats.
     */
    private String c_id;
    private int type;
    private String subType;
    private String title;
    /**
     * A CharSequence, so the preview can hold styled text as well as a plain string.
     */
    private CharSequence content;
    private String time;
    /**
     * The unread count; above 0 adds the mark-read option to the row's menu.
     */
    private int unCount;
    /**
     * Pin value: ConversationInfoManager treats above 0 as pinned and 0 or less as not pinned.
     */
    private int top;
    private boolean mark;
    /**
     * Starts true, so a new row reminds unless it is set otherwise.
     */
    private boolean remind = true;
    private boolean showMention;
    private int sentStatus;
    private ConversationIcon icon;
    /**
     * RongConversationOperat stores this as 1 for a department group and 0 otherwise.
     */
    private int departmentType;
    private boolean selected;
    /** The app a V5 row belongs to, and the parameters that open its page. */
    private String appId;
    /**
     * Passed with appId when a V5 row is opened.
     */
    private String gotoParams;

    public String getC_id() {
        return c_id;
    }

    public void setC_id(String c_id) {
        this.c_id = c_id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getSubType() {
        return subType;
    }

    public void setSubType(String subType) {
        this.subType = subType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public CharSequence getContent() {
        return content;
    }

    public void setContent(CharSequence content) {
        this.content = content;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getUnCount() {
        return unCount;
    }

    public void setUnCount(int unCount) {
        this.unCount = unCount;
    }

    /** Above 0 when the row is pinned. */
    public int getTop() {
        return top;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public boolean isMark() {
        return mark;
    }

    public void setMark(boolean mark) {
        this.mark = mark;
    }

    public boolean isRemind() {
        return remind;
    }

    public void setRemind(boolean remind) {
        this.remind = remind;
    }

    public boolean isShowMention() {
        return showMention;
    }

    public void setShowMention(boolean showMention) {
        this.showMention = showMention;
    }

    public int getSentStatus() {
        return sentStatus;
    }

    public void setSentStatus(int sentStatus) {
        this.sentStatus = sentStatus;
    }

    public ConversationIcon getIcon() {
        return icon;
    }

    public void setIcon(ConversationIcon icon) {
        this.icon = icon;
    }

    public int getDepartmentType() {
        return departmentType;
    }

    public void setDepartmentType(int departmentType) {
        this.departmentType = departmentType;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getGotoParams() {
        return gotoParams;
    }

    public void setGotoParams(String gotoParams) {
        this.gotoParams = gotoParams;
    }
}
