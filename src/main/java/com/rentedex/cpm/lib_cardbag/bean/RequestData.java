package com.rentedex.cpm.lib_cardbag.bean;

/**
 * A server reply with data of any shape.
 */
public class RequestData {
    private String code;
    private String message;
    private Object data;

    public Object getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }
}
