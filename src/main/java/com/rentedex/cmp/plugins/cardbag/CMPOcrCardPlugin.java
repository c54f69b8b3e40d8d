package com.rentedex.cmp.plugins.cardbag;

import com.google.gson.Gson;
import com.rentedex.cmp.ui.CardbagDefaultActivity;
import com.rentedex.cmp.ui.CardbagListActivity;
import com.rentedex.cmp.ui.CardbagPackageActivity;
import com.rentedex.cpm.lib_cardbag.bean.CardbagData;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Opens the card bag from a page. openCardbag opens the default bag; given a form's templateId and
 * formId it opens it for that form, and the package the chosen invoices went into comes back to
 * the page (oneClick). openPackage opens a package by its id; openCardList a template's packages
 * being filled in, or with "mine" the user's reimbursements of it.
 */
public class CMPOcrCardPlugin extends CordovaPlugin {
    private static final String ACTION_OPEN_CARDBAG = "openCardbag";
    private static final String ACTION_OPEN_PACKAGE = "openPackage";
    private static final String ACTION_OPEN_CARD_LIST = "openCardList";

    /** The page waiting for the invoices chosen for its form. */
    private static CallbackContext formCallback;

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        JSONObject params = args.optJSONObject(0) == null ? new JSONObject() : args.optJSONObject(0);
        if (ACTION_OPEN_CARDBAG.equals(action)) {
            long templateId = params.optLong("templateId", -1);
            long formId = params.optLong("formId", -1);
            if (templateId == -1) {
                CardbagDefaultActivity.openActivity(cordova.getActivity(), 0, -1, -1);
                callbackContext.success();
            } else {
                formCallback = callbackContext;
                PluginResult waiting = new PluginResult(PluginResult.Status.NO_RESULT);
                waiting.setKeepCallback(true);
                callbackContext.sendPluginResult(waiting);
                CardbagDefaultActivity.openActivity(cordova.getActivity(), 2, templateId, formId);
            }
            return true;
        } else if (ACTION_OPEN_PACKAGE.equals(action)) {
            if (!params.has("id")) {
                callbackContext.error("id is required");
                return true;
            }
            CardbagData data = new Gson().fromJson(params.toString(), CardbagData.class);
            CardbagPackageActivity.openActivity(cordova.getActivity(), data, params.optBoolean("edit", true), 0);
            callbackContext.success();
            return true;
        } else if (ACTION_OPEN_CARD_LIST.equals(action)) {
            CardbagListActivity.openActivity(cordova.getActivity(), params.toString(), params.optBoolean("mine"));
            callbackContext.success();
            return true;
        }
        return false;
    }

    /** The invoices chosen for a form went into this package: tells the page that asked. */
    public static void oneClick(CardbagData data) {
        if (formCallback == null) {
            return;
        }
        try {
            formCallback.success(new JSONObject(new Gson().toJson(data)));
        } catch (JSONException e) {
            formCallback.error(e.getMessage());
        }
        formCallback = null;
    }
}
