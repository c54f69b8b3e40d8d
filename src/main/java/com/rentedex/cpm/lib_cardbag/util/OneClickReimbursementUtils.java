package com.rentedex.cpm.lib_cardbag.util;

import android.app.Activity;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.rentedex.cmp.common.utils.ToastCommonUtil;
import com.rentedex.cmp.lib_http.handler.CMPStringHttpResponseHandler;
import com.rentedex.cmp.lib_http.utile.OkHttpRequestUtil;
import com.rentedex.cpm.lib_cardbag.R;
import com.rentedex.cpm.lib_cardbag.dialog.SettingItemDialog;
import com.rentedex.rongyun.entity.TabData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * One-click reimbursement's helpers: choosing the template, and removing the invoices of a package
 * that can't be reimbursed.
 */
public class OneClickReimbursementUtils {

    public interface SelectCall {
        void select(TabData tabData);
    }

    public interface DeleteCall {
        /** The invoices left in the package. */
        void deleteSuccess(List<Long> formIds);

        void error(String msg);
    }

    /**
     * Lets the user pick one of the frequently used templates (the ones marked isOften), in the
     * templates dialog, where the templates can also be sorted.
     */
    public void showSelectTabDataDialog(Activity activity, List<TabData> list, SelectCall call) {
        List<TabData> often = new ArrayList<>();
        for (TabData tabData : list) {
            if (1 == tabData.getIsOften()) {
                often.add(tabData);
            }
        }
        new SettingItemDialog(activity, often, list, new SettingItemDialog.SettingItemCall() {
            @Override
            public void call(boolean settingTab) {
                if (!settingTab) {
                    ToastCommonUtil.showToast(activity.getString(R.string.card_http_error));
                }
            }

            @Override
            public void select(int pos) {
                call.select(often.get(pos));
            }
        }).show();
    }

    /** Removes from the package (id) the invoices that can't be reimbursed. */
    public static void deleteExitInvoice(String id, DeleteCall call) {
        OkHttpRequestUtil.postAsync("clearInvalid", CardbagCommonType.getUrl("package/clearInvalid"),
                new Gson().toJson(Collections.singletonMap("id", Long.valueOf(id))), 30 * 1000L,
                "application/json", new HashMap<>(), new CMPStringHttpResponseHandler(true) {
                    @Override
                    public void onSuccess(String json) {
                        JsonObject root = JsonParser.parseString(json).getAsJsonObject();
                        if ("200".equals(root.get("code").getAsString())) {
                            call.deleteSuccess(new Gson().fromJson(root.get("data"), new TypeToken<List<Long>>() {
                            }.getType()));
                        } else {
                            call.error(root.get("message").getAsString());
                        }
                    }

                    @Override
                    public void onError(JSONObject error) {
                        call.error(error.optString("message"));
                    }
                });
    }
}
