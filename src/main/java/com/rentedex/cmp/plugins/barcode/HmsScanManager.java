/*
 * Maps an HMS scan result's type to the format name the barcode pages receive. Each listed HMS
 * type has exactly one name, and any other type maps to "UNKNOWN".
 */
package com.rentedex.cmp.plugins.barcode;

import com.huawei.hms.ml.scan.HmsScan;

/**
 * Names a scanned code's format as the barcode-scanner pages know them ("QR_CODE", "EAN_13"...).
 */
public class HmsScanManager {

    /**
     * Only getScanType is read, so a non-null hmsScan is all that is needed.
     */
    public static String getStringByCode(HmsScan hmsScan) {
        switch (hmsScan.getScanType()) {
            case HmsScan.QRCODE_SCAN_TYPE:
                return "QR_CODE";
            case HmsScan.AZTEC_SCAN_TYPE:
                return "AZTEC";
            case HmsScan.DATAMATRIX_SCAN_TYPE:
                return "DATA_MATRIX";
            case HmsScan.PDF417_SCAN_TYPE:
                return "PDF_417";
            case HmsScan.CODE39_SCAN_TYPE:
                return "CODE_39";
            case HmsScan.CODE93_SCAN_TYPE:
                return "CODE_93";
            case HmsScan.CODE128_SCAN_TYPE:
                return "CODE_128";
            case HmsScan.EAN13_SCAN_TYPE:
                return "EAN_13";
            case HmsScan.EAN8_SCAN_TYPE:
                return "EAN_8";
            // The ITF-14 type is reported under the general name "ITF".
            case HmsScan.ITF14_SCAN_TYPE:
                return "ITF";
            case HmsScan.UPCCODE_A_SCAN_TYPE:
                return "UPC_A";
            case HmsScan.UPCCODE_E_SCAN_TYPE:
                return "UPC_E";
            case HmsScan.CODABAR_SCAN_TYPE:
                return "CODABAR";
            // Any type not listed above gives "UNKNOWN" instead of throwing.
            default:
                return "UNKNOWN";
        }
    }
}
