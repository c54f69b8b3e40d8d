/*
 * Wraps the reply listing packages; each PackageItem gives an id and a name, which
 * AddCardbagItemDialog turns into one radio button.
 */
package com.rentedex.cpm.lib_cardbag.bean;

import java.util.List;

/**
 * The packages invoices can be moved into.
 */
public class PackageItemData {
    private List<PackageItem> data;

    public List<PackageItem> getData() {
        return data;
    }

    public static class PackageItem {
        private long id;
        private String name;

        public long getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
