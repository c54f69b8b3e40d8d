package com.rentedex.cmp.ui.main.conversation.dao.model;

/**
 * A row's head image: 1 a drawable (resID) on a coloured circle, 2 an image from the server (url,
 * defIcon while it loads or when it fails), 3 a drawable named by url on a coloured circle.
 */
public class ConversationIcon {
    private final int icontype;
    private int bgColor;
    private int resID;
    private int defIcon;
    private String url;

    public ConversationIcon(int icontype) {
        this.icontype = icontype;
    }

    public static ConversationIcon ofRes(int resID, int bgColor) {
        ConversationIcon icon = new ConversationIcon(1);
        icon.resID = resID;
        icon.bgColor = bgColor;
        return icon;
    }

    public static ConversationIcon ofUrl(String url, int defIcon) {
        ConversationIcon icon = new ConversationIcon(2);
        icon.url = url;
        icon.defIcon = defIcon;
        return icon;
    }

    public int getIcontype() {
        return icontype;
    }

    public int getBgColor() {
        return bgColor;
    }

    public int getResID() {
        return resID;
    }

    public int getDefIcon() {
        return defIcon;
    }

    public String getUrl() {
        return url;
    }
}
