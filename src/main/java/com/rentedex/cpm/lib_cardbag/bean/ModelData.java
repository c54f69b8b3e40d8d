package com.rentedex.cpm.lib_cardbag.bean;

/**
 * An invoice model (taxi receipt, VAT invoice...), the tabs of the default bag.
 */
public class ModelData {
    private long id;
    private String modelName;

    public long getId() {
        return id;
    }

    public String getModelName() {
        return modelName;
    }
}
