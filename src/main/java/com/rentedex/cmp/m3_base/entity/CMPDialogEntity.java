package com.rentedex.cmp.m3_base.entity;

import java.util.List;

/**
 * A dialog to show: title, message, the buttons' titles and the code of what it reports. Sent as
 * JSON (Gson) in broadcasts and to pages.
 */
public class CMPDialogEntity {
    private String title;
    private String message;
    private List<String> buttonTitles;
    private int code;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public List<String> getButtonTitles() {
        return buttonTitles;
    }

    public void setButtonTitles(List<String> buttonTitles) {
        this.buttonTitles = buttonTitles;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }
}
