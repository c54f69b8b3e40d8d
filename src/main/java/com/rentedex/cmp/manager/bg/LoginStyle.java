package com.rentedex.cmp.manager.bg;

/**
 * How the server styles the sign-in screen: its background picture (a URL, or from 7.1 SP1 JSON
 * {"pad"|"phone": {"w*h": url}}), the mask over it (alpha 0-100, colour), the status bar text
 * ("white"|"black") and the colours of the input, the server link, the title and the scan icon
 * ("#rrggbb"). Unset values keep the screen's own.
 */
public class LoginStyle {
    private String loginBg;
    private int maskAlpha;
    private String maskColor;
    private String statusType;
    private String inputTextColor;
    private String toServerSiteColor;
    private String titleColor;
    private String scanColor;

    public String getLoginBg() {
        return loginBg;
    }

    public int getMaskAlpha() {
        return maskAlpha;
    }

    public String getMaskColor() {
        return maskColor;
    }

    public String getStatusType() {
        return statusType;
    }

    public String getInputTextColor() {
        return inputTextColor;
    }

    public String getToServerSiteColor() {
        return toServerSiteColor;
    }

    public String getTitleColor() {
        return titleColor;
    }

    public String getScanColor() {
        return scanColor;
    }
}
