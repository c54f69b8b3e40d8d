package com.rentedex.cmp.plugins.barcode;

/**
 * The scanner under its older name; it scans as HmsScanActivity does.
 */
public class BarcodeScanActivity2 extends HmsScanActivity {
}
