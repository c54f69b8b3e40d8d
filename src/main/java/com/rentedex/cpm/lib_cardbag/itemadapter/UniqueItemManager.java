package com.rentedex.cpm.lib_cardbag.itemadapter;

/**
 * An item that brings its own manager: a row kind of its own in a BaseItemAdapter.
 */
public class UniqueItemManager {
    private final BaseViewHolderManager<?> manager;
    private String typeString;

    public UniqueItemManager(BaseViewHolderManager<?> manager) {
        this.manager = manager;
    }

    public UniqueItemManager setTypeString(String typeString) {
        this.typeString = typeString;
        return this;
    }

    public BaseViewHolderManager<?> getViewHolderManager() {
        return manager;
    }
}
