/*
 * Reads one reply of the paged package list: getData().getData() gives the packages on that page
 * and getData().getPages() the number of pages; code and message have no getters.
 */
package com.rentedex.cpm.lib_cardbag.bean;

import java.util.List;

/**
 * One page of packages, with the number of pages.
 */
public class RequestCardbagData {
    private String code;
    private String message;
    private Page data;

    public Page getData() {
        return data;
    }

    public static class Page {
        private List<CardbagData> data;
        private int pages;

        public List<CardbagData> getData() {
            return data;
        }

        public int getPages() {
            return pages;
        }
    }
}
