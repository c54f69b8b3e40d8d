package com.rentedex.cpm.lib_cardbag.bean;

/**
 * A server reply whose data says whether the change was made.
 */
public class BaseRequestData {
    private String code;
    private String message;
    private boolean data;

    public boolean isData() {
        return data;
    }

    public String getMessage() {
        return message;
    }
}
