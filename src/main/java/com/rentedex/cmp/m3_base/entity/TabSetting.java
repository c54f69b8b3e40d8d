/*
 * Describes the main screen's navigation bar as plain properties: two button lists plus style
 * values. Colours, font size and font name are kept as text, and nothing in this class parses or
 * checks them. The two lists are created at construction and have getters but no setters, so
 * callers fill them by adding to the list objects they get back.
 */
package com.rentedex.cmp.m3_base.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen's navigation bar: its buttons, the expanded bar's buttons (openExpandNavBar 1),
 * the default app (serverDef), the portal and the bar's colours and font.
 */
public class TabSetting {
    /**
     * Both lists start empty rather than null, so a freshly constructed TabSetting returns empty
     * lists. Each getter hands out the same list object every time.
     */
    private List<BarInfo> barButtons = new ArrayList<>();
    private List<BarInfo> expandButtons = new ArrayList<>();
    private String serverDef;
    private String portalID;
    private boolean showApps;
    private String titleColor;
    private String titleSelectedColor;
    /**
     * Kept as text, like the colours; this class does no conversion to a number.
     */
    private String titleFontSize;
    private String titleFontName;
    private String iconNormalColor;
    private String iconSelectedColor;
    private String bgImg;
    private String bgColor;
    private String classType;
    /**
     * A font file path, returned unchanged by getTtfPath.
     */
    private String ttfPath;
    /**
     * An int rather than a boolean; it is 0 in a freshly built setting. The class comment ties the
     * value 1 to the expanded bar's buttons.
     */
    private int openExpandNavBar;
    /**
     * Starts false until setCanModify(true) is called.
     */
    private boolean canModify;

    public List<BarInfo> getBarButtons() {
        return barButtons;
    }

    public List<BarInfo> getExpandButtons() {
        return expandButtons;
    }

    public String getServerDef() {
        return serverDef;
    }

    public void setServerDef(String serverDef) {
        this.serverDef = serverDef;
    }

    public String getPortalID() {
        return portalID;
    }

    public void setPortalID(String portalID) {
        this.portalID = portalID;
    }

    public boolean isShowApps() {
        return showApps;
    }

    public void setShowApps(boolean showApps) {
        this.showApps = showApps;
    }

    public String getTitleColor() {
        return titleColor;
    }

    public void setTitleColor(String titleColor) {
        this.titleColor = titleColor;
    }

    public String getTitleSelectedColor() {
        return titleSelectedColor;
    }

    public void setTitleSelectedColor(String titleSelectedColor) {
        this.titleSelectedColor = titleSelectedColor;
    }

    public void setTitleFontSize(String titleFontSize) {
        this.titleFontSize = titleFontSize;
    }

    public void setTitleFontName(String titleFontName) {
        this.titleFontName = titleFontName;
    }

    public String getIconNormalColor() {
        return iconNormalColor;
    }

    public void setIconNormalColor(String iconNormalColor) {
        this.iconNormalColor = iconNormalColor;
    }

    public String getIconSelectedColor() {
        return iconSelectedColor;
    }

    public void setIconSelectedColor(String iconSelectedColor) {
        this.iconSelectedColor = iconSelectedColor;
    }

    public void setBgImg(String bgImg) {
        this.bgImg = bgImg;
    }

    public void setBgColor(String bgColor) {
        this.bgColor = bgColor;
    }

    public void setClassType(String classType) {
        this.classType = classType;
    }

    public String getTtfPath() {
        return ttfPath;
    }

    public void setTtfPath(String ttfPath) {
        this.ttfPath = ttfPath;
    }

    public int getOpenExpandNavBar() {
        return openExpandNavBar;
    }

    public void setOpenExpandNavBar(int openExpandNavBar) {
        this.openExpandNavBar = openExpandNavBar;
    }

    public boolean isCanModify() {
        return canModify;
    }

    public void setCanModify(boolean canModify) {
        this.canModify = canModify;
    }
}
