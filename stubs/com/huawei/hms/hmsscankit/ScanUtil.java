// Stand-in for the scan kit's picture decoder (com.huawei.hms.hmsscankit.ScanUtil): decodes a
// barcode or QR code in a bitmap with zxing core.
package com.huawei.hms.hmsscankit;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.common.HybridBinarizer;
import com.huawei.hms.ml.scan.HmsScan;
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions;

import java.util.EnumMap;
import java.util.Map;

public class ScanUtil {

    /** Returns the code found in the bitmap, or an empty array when there is none. */
    public static HmsScan[] decodeWithBitmap(Context context, Bitmap bitmap, HmsScanAnalyzerOptions options) {
        // The context argument goes unused in this stub, which decodes with zxing alone; the real
        // ScanUtil needs it to reach the scan kit.
        if (bitmap == null) {
            return new HmsScan[0];
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        LuminanceSource source = new RGBLuminanceSource(width, height, pixels);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        if (options != null && options.photoMode) {
            hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        }
        MultiFormatReader reader = new MultiFormatReader();
        Result result;
        try {
            result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
        } catch (NotFoundException e) {
            try {
                result = reader.decode(new BinaryBitmap(new GlobalHistogramBinarizer(source)), hints);
            } catch (NotFoundException e2) {
                return new HmsScan[0];
            }
        }
        return new HmsScan[]{new HmsScan(result.getText(), scanType(result.getBarcodeFormat()))};
    }

    private static int scanType(BarcodeFormat format) {
        switch (format) {
            case AZTEC:
                return HmsScan.AZTEC_SCAN_TYPE;
            case DATA_MATRIX:
                return HmsScan.DATAMATRIX_SCAN_TYPE;
            case PDF_417:
                return HmsScan.PDF417_SCAN_TYPE;
            case CODE_39:
                return HmsScan.CODE39_SCAN_TYPE;
            case CODE_93:
                return HmsScan.CODE93_SCAN_TYPE;
            case CODE_128:
                return HmsScan.CODE128_SCAN_TYPE;
            case EAN_13:
                return HmsScan.EAN13_SCAN_TYPE;
            case EAN_8:
                return HmsScan.EAN8_SCAN_TYPE;
            case ITF:
                return HmsScan.ITF14_SCAN_TYPE;
            case UPC_A:
                return HmsScan.UPCCODE_A_SCAN_TYPE;
            case UPC_E:
                return HmsScan.UPCCODE_E_SCAN_TYPE;
            case CODABAR:
                return HmsScan.CODABAR_SCAN_TYPE;
            default:
                return HmsScan.QRCODE_SCAN_TYPE;
        }
    }
}
