/*
 * Holds one stacked web page's state as a Serializable value. The constructor sets the address,
 * the opening parameters, the returned parameters and three display flags. Later, the address, the
 * returned parameters and some display switches can change through setters, while param and the
 * constructor's animated and inStack flags stay as built.
 */
package com.rentedex.cmp.m3_base.entity;

import java.io.Serializable;

/**
 * One page of a web page stack: its address, the parameters it was opened with and those it gets
 * back when the pages above it close, and how it is shown.
 */
public class StackPageInfo implements Serializable {
    private String url;
    private String param;
    /**
     * Replaced through setBackParam while the page stays where it is, unlike param, which only the
     * constructor sets.
     */
    private String backParam;
    private boolean animated;
    private boolean inStack;
    private boolean userNativebanner;
    /**
     * These two are public and also have setters, so callers may write them either way; both start
     * false.
     */
    public boolean showOrientationButton;
    public boolean isSupportOSystemShare;
    /**
     * fullscreenBtn and downLoadFile are not constructor arguments, so each starts false.
     */
    private boolean fullscreenBtn;
    private boolean downLoadFile;

    public StackPageInfo(String url, String param, String backParam, boolean animated, boolean inStack, boolean userNativebanner) {
        this.url = url;
        this.param = param;
        this.backParam = backParam;
        this.animated = animated;
        this.inStack = inStack;
        this.userNativebanner = userNativebanner;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getParam() {
        return param;
    }

    public String getBackParam() {
        return backParam;
    }

    public void setBackParam(String backParam) {
        this.backParam = backParam;
    }

    public boolean isInStack() {
        return inStack;
    }

    public boolean isUserNativebanner() {
        return userNativebanner;
    }

    public void setUserNativebanner(boolean userNativebanner) {
        this.userNativebanner = userNativebanner;
    }

    public void setShowOrientationButton(boolean showOrientationButton) {
        this.showOrientationButton = showOrientationButton;
    }

    /**
     * The parameter's name differs from the field's, so the assignment needs no this.
     */
    public void setSupportOSystemShare(boolean supportOSystemShare) {
        isSupportOSystemShare = supportOSystemShare;
    }

    public boolean isFullscreenBtn() {
        return fullscreenBtn;
    }

    public void setFullscreenBtn(boolean fullscreenBtn) {
        this.fullscreenBtn = fullscreenBtn;
    }

    public boolean isDownLoadFile() {
        return downLoadFile;
    }
}
