package com.rentedex.cmp.plugins.barcode;

import android.app.Activity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The pages' barcode scanner ("scan"). A page shown inside the scanner (HmsScanActivity opened with
 * a page and type 1025) hears every code it reads as {text, format, cancelled, scanType}, the one
 * handed over at the start first; any other page opens the scanner (type 1026) and gets the text of
 * the first code read, and the scanner closes.
 */
public class CDVBarcodeScanner extends CordovaPlugin {
    private CallbackContext callbackContext;

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        if (!"scan".equals(action)) {
            return false;
        }
        this.callbackContext = callbackContext;
        HmsScanActivity.cdvBarcodeScanner = this;
        Activity activity = cordova.getActivity();
        if (activity instanceof HmsScanActivity) {
            ((HmsScanActivity) activity).handlePendingResult();
        } else {
            HmsScanActivity.openHmsScan(cordova, this, null, 1026, false, -1);
        }
        return true;
    }

    /** A code read by the scanner that shows this plugin's page; the page keeps listening. */
    public void sendResult(String text, String format, boolean cancelled, int scanType) {
        try {
            JSONObject result = new JSONObject();
            result.put("text", text);
            result.put("format", format);
            result.put("cancelled", cancelled);
            result.put("scanType", scanType);
            PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, result);
            pluginResult.setKeepCallback(true);
            callbackContext.sendPluginResult(pluginResult);
        } catch (JSONException e) {
            callbackContext.error(e.toString());
        }
    }

    /** The text of the code read for a page outside the scanner; closes the scanner. */
    public void sendStringResult(String text) {
        callbackContext.success(text);
        HmsScanActivity scanner = HmsScanActivity.getInstatnce();
        if (scanner != null) {
            scanner.finish();
        }
        HmsScanActivity.cdvBarcodeScanner = null;
    }
}
