package com.rentedex.cpm.lib_cardbag.bean;

import java.util.List;

/**
 * The invoices of a package and the tips on its uploads: a message to show (code not 0), the
 * number of uploads not recognized yet, and whether to look again soon (polling not 0).
 */
public class RequestPackageData {
    private String code;
    private String message;
    private List<InvoiceData> data;
    private Tips tips;

    public List<InvoiceData> getData() {
        return data;
    }

    public Tips getTips() {
        return tips;
    }

    public String getMessage() {
        return message;
    }

    public static class Tips {
        private int code;
        private String message;
        private int polling;
        private ExtraInfo extraInfo;

        public int getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }

        public int getPolling() {
            return polling;
        }

        public ExtraInfo getExtraInfo() {
            return extraInfo;
        }
    }

    public static class ExtraInfo {
        private int unDistinguishCount;

        public int getUnDistinguishCount() {
            return unDistinguishCount;
        }
    }
}
