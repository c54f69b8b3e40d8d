/*
 * Server calls for one package's screen: searching its invoices, deleting or moving them, listing
 * the packages to move to, and committing the package for reimbursement. Each call goes through
 * BasePresenter and hands the decoded reply to the matching view method. Search, delete and move
 * replies are decoded whole, while the package list and the commit read the data field. After a
 * delete or move, the view gets the id of the invoice that left, or an empty string when several
 * did.
 */
package com.rentedex.cpm.lib_cardbag.presenter;

import android.app.Activity;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.rentedex.cpm.lib_cardbag.bean.BaseRequestData;
import com.rentedex.cpm.lib_cardbag.bean.CardbagData;
import com.rentedex.cpm.lib_cardbag.bean.InvoiceData;
import com.rentedex.cpm.lib_cardbag.bean.PackageItemData;
import com.rentedex.cpm.lib_cardbag.bean.RequestData;
import com.rentedex.cpm.lib_cardbag.bean.RequestPackageData;
import com.rentedex.cpm.lib_cardbag.contract.CardbagPackageContract;
import com.rentedex.cpm.lib_cardbag.dialog.CardbagSureDialogUtil;

import java.util.Collections;
import java.util.List;

/**
 * A package's server calls.
 */
public class CardbagPackagePresenter extends BasePresenter<CardbagPackageContract.View> {

    /** The package's invoices matching the key (all for none), then its upload tips. */
    public void searchInvoice(long packageId, String key) {
        // A null key is sent as "", so the body always carries a condition field.
        post("invoice/search", body("packageId", packageId, "condition", key == null ? "" : key), new Reply() {
            @Override
            public void onReply(String json) {
                RequestPackageData data = GSON.fromJson(json, RequestPackageData.class);
                mView.refreshList(data.getData());
                // Tips are refreshed only when the reply has them; otherwise the tips already
                // shown stay.
                if (data.getTips() != null) {
                    mView.refreshTips(data.getTips());
                }
            }

            @Override
            public void onError(String message) {
                super.onError(message);
                mView.refreshList(null);
            }
        });
    }

    public void deleteInvoiceById(String invoiceId) {
        // invoiceId must be a decimal number string. Otherwise Long.valueOf throws
        // NumberFormatException before any request is sent.
        post("invoice/delete", body("invoiceIds", Collections.singletonList(Long.valueOf(invoiceId))), new Reply() {
            @Override
            public void onReply(String json) {
                mView.deleteRefresh(GSON.fromJson(json, BaseRequestData.class), invoiceId);
            }
        });
    }

    public void getAllPackageData(long packageId, List<InvoiceData> moveList) {
        get("package/list", new Reply() {
            // There is no onError override here. A failure is shown, but refreshPackageList is not
            // called, unlike in the default bag's version.
            @Override
            public void onReply(String json) {
                mView.refreshPackageList(data(json, new TypeToken<List<PackageItemData.PackageItem>>() {
                }.getType()), packageId, moveList);
            }
        });
    }

    /** Moves the invoices out of this package; one moved invoice leaves the list, more reload it. */
    public void moveInvoiceToPackage(List<InvoiceData> list, long packageId) {
        post("invoice/move", body("packageId", packageId, "invoiceIds", CardbagDefaultPresenter.ids(list)), new Reply() {
            @Override
            public void onReply(String json) {
                // Example: moving one invoice with id 42 passes "42", while moving three passes
                // "".
                mView.deleteRefresh(GSON.fromJson(json, BaseRequestData.class),
                        list.size() == 1 ? String.valueOf(list.get(0).getId()) : "");
            }
        });
    }

    /**
     * Commits the package to its form: a form already in reimbursement opens itself; a warning
     * is confirmed first; a refusal is shown.
     */
    public void oneClickReimbursement(Activity activity, CardbagData cardbagData) {
        post("package/commit", body("id", cardbagData.getId(), "templateId", cardbagData.getTemplateId(),
                "formId", cardbagData.getFormId()), new Reply() {
            @Override
            public void onReply(String json) {
                CardbagData data = data(json, CardbagData.class);
                // The message sits beside data at the reply's top level, so the same reply is
                // decoded twice.
                String message = GSON.fromJson(json, RequestData.class).getMessage();
                // Status 2 with a summary id takes precedence. The view opens that summary and no
                // dialog appears, even when a message came back.
                if (data.getStatus() == 2 && !TextUtils.isEmpty(data.getSummaryId())) {
                    mView.getSummaryIdCall(data.getSummaryId());
                } else if (TextUtils.isEmpty(message)) {
                    mView.oneClickReimbursementCall(true, data);
                } else {
                    // Confirming calls the view with success; cancelling leaves the view uncalled.
                    CardbagSureDialogUtil.showMsgDialog(activity, message, true, true,
                            sure -> mView.oneClickReimbursementCall(true, data));
                }
            }

            @Override
            public void onError(String message) {
                super.onError(message);
                // A failure is shown and then reported as false, with the package that was sent.
                mView.oneClickReimbursementCall(false, cardbagData);
            }
        });
    }
}
