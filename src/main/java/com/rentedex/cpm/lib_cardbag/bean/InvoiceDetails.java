package com.rentedex.cpm.lib_cardbag.bean;

/**
 * One field of an invoice's details: its type (DetailCardbagItemAdapter.DetailCardbagItemAdapterType),
 * its key (index), label (desc) and value; editFlag "0" locks it, and validUsedFlag locks it once
 * the invoice has been verified.
 */
public class InvoiceDetails {
    private int type;
    private String index;
    private String desc;
    private String value;
    private String editFlag;
    private boolean validUsedFlag;

    public int getType() {
        return type;
    }

    public String getIndex() {
        return index;
    }

    public String getDesc() {
        return desc;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getEditFlag() {
        return editFlag;
    }

    public boolean isValidUsedFlag() {
        return validUsedFlag;
    }
}
