/*
 * Server calls for the default bag's screen. Each method sends one request through BasePresenter
 * and passes the decoded reply to the matching view method. Reimbursing takes two requests.
 * preOneClickReimbursement posts the invoice ids to the check endpoint and tells the view the way
 * the server named, after any warning is confirmed. oneClickReimbursement then submits the same
 * ids with that way as type. Invoice lists are sent as ids built by ids, which the package
 * presenter also uses.
 */
package com.rentedex.cpm.lib_cardbag.presenter;

import android.app.Activity;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.rentedex.cpm.lib_cardbag.bean.BaseRequestData;
import com.rentedex.cpm.lib_cardbag.bean.CardbagData;
import com.rentedex.cpm.lib_cardbag.bean.InvoiceData;
import com.rentedex.cpm.lib_cardbag.bean.ModelData;
import com.rentedex.cpm.lib_cardbag.bean.PackageItemData;
import com.rentedex.cpm.lib_cardbag.contract.CardbagDefaultContract;
import com.rentedex.cpm.lib_cardbag.dialog.CardbagSureDialogUtil;
import com.rentedex.cpm.lib_cardbag.util.CardbagCommonType;
import com.rentedex.rongyun.entity.TabData;

import java.util.ArrayList;
import java.util.List;

/**
 * The default bag's server calls.
 */
public class CardbagDefaultPresenter extends BasePresenter<CardbagDefaultContract.View> {

    /** The invoice models of the default bag, for its tabs. */
    public void getModelData() {
        get("invoice/models?packageId=" + CardbagCommonType.getDefaultPackageID(), new Reply() {
            @Override
            public void onReply(String json) {
                mView.refreshTab(data(json, new TypeToken<List<ModelData>>() {
                }.getType()));
            }

            // Shows the error through the base class and then still calls refreshTab, with null,
            // so the view hears of the request's end on failure too.
            @Override
            public void onError(String message) {
                super.onError(message);
                mView.refreshTab(null);
            }
        });
    }

    /** The reimbursement templates. */
    public void getAllTabData() {
        get("template/list", new Reply() {
            // There is no onError override here. A failure is only shown, and getTabData is not
            // called.
            @Override
            public void onReply(String json) {
                mView.getTabData(data(json, new TypeToken<List<TabData>>() {
                }.getType()));
            }
        });
    }

    /** The packages to move invoices into; packageId is the one to check in the list. */
    public void getAllPackageData(long packageId, List<InvoiceData> moveList) {
        get("package/list", new Reply() {
            @Override
            public void onReply(String json) {
                mView.refreshPackageList(data(json, new TypeToken<List<PackageItemData.PackageItem>>() {
                }.getType()), packageId, moveList);
            }

            // Unlike the other overrides, this shows no error. The view only gets a null list,
            // with the same packageId and moveList it asked with.
            @Override
            public void onError(String message) {
                mView.refreshPackageList(null, packageId, moveList);
            }
        });
    }

    /**
     * Asks whether these invoices (ids as a JSON array) may be reimbursed with the template: a
     * refusal is shown, a warning is confirmed first, then the view hears the way (7 form, 1
     * package).
     */
    public void preOneClickReimbursement(Activity activity, TabData tabData, String ocrIds) {
        // ocrIds is parsed from a JSON array string into long[], so "[3,5]" becomes [3, 5] and the
        // body sends numbers, not a string.
        post("reimbursement/check", body("templateId", tabData.getTemplateId(), "formId", tabData.getFormId(),
                "invoiceIds", GSON.fromJson(ocrIds, long[].class)), new Reply() {
            @Override
            public void onReply(String json) {
                JsonObject check = data(json, JsonObject.class);
                int callCode = check.get("callCode").getAsInt();
                String message = check.has("message") && !check.get("message").isJsonNull()
                        ? check.get("message").getAsString() : "";
                // Any code other than 7 or 1 is a refusal: its message is shown and the view hears
                // nothing more. Example: callCode 7 with an empty message goes straight to the
                // view; callCode 1 with a message waits for the confirm dialog.
                if (callCode != 7 && callCode != 1) {
                    mView.showError(message);
                } else if (TextUtils.isEmpty(message)) {
                    mView.oneClickReimbursementCallCode(callCode, tabData, null);
                } else {
                    // The dialog's callback runs only on confirm, so cancelling drops the
                    // reimbursement.
                    CardbagSureDialogUtil.showMsgDialog(activity, message, true, true,
                            sure -> mView.oneClickReimbursementCallCode(callCode, tabData, null));
                }
            }
        });
    }

    /** Puts the invoices into a new package of the template; type is the way the check gave. */
    public void oneClickReimbursement(TabData tabData, String ocrIds, int type) {
        // Same body as the check, plus type.
        post("reimbursement/submit", body("templateId", tabData.getTemplateId(), "formId", tabData.getFormId(),
                "invoiceIds", GSON.fromJson(ocrIds, long[].class), "type", type), new Reply() {
            @Override
            public void onReply(String json) {
                // The view gets the new package decoded from data, or null when data is missing or
                // null.
                mView.oneClickReimbursementCall(type, tabData, data(json, CardbagData.class));
            }
        });
    }

    public void deleteInvoice(List<InvoiceData> list) {
        post("invoice/delete", body("invoiceIds", ids(list)), new Reply() {
            @Override
            public void onReply(String json) {
                // The whole reply is decoded as BaseRequestData, not just its data field, and is
                // passed with the list that was sent.
                mView.deleteRefreshList(GSON.fromJson(json, BaseRequestData.class), list);
            }
        });
    }

    public void moveInvoiceToPackage(List<InvoiceData> list, long packageId) {
        post("invoice/move", body("packageId", packageId, "invoiceIds", ids(list)), new Reply() {
            @Override
            public void onReply(String json) {
                // A move is reported through deleteRefreshList, the same way a delete is.
                mView.deleteRefreshList(GSON.fromJson(json, BaseRequestData.class), list);
            }
        });
    }

    /**
     * Keeps the list's order, and an empty list gives an empty id list. It is package-private so
     * CardbagPackagePresenter can reuse it.
     */
    static List<Long> ids(List<InvoiceData> list) {
        List<Long> ids = new ArrayList<>();
        for (InvoiceData invoice : list) {
            ids.add(invoice.getId());
        }
        return ids;
    }
}
