package com.rentedex.cpm.lib_cardbag.presenter;

import android.app.Activity;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.rentedex.cmp.common.utils.ToastCommonUtil;
import com.rentedex.cpm.lib_cardbag.bean.BaseRequestData;
import com.rentedex.cpm.lib_cardbag.bean.CardbagData;
import com.rentedex.cpm.lib_cardbag.bean.RequestCardbagData;
import com.rentedex.cpm.lib_cardbag.contract.CardbagListContract;
import com.rentedex.cpm.lib_cardbag.dialog.CardbagSureDialogUtil;

import java.util.List;

/**
 * The server calls of a template's package lists.
 */
public class CardbagListPresenter extends BasePresenter<CardbagListContract.View> {
    static final int PAGE_SIZE = 10;

    /**
     * One page of the template's packages: with isCard the ones still being filled in, else the
     * user's reimbursements (in reimbursement or done).
     */
    public void getCardbagList(long templateId, long formId, int page, boolean isCard) {
        get("package/page?templateId=" + templateId + "&formId=" + formId + "&pageNo=" + page
                + "&pageSize=" + PAGE_SIZE + "&mine=" + !isCard, new Reply() {
            @Override
            public void onReply(String json) {
                mView.refreshList(templateId, GSON.fromJson(json, RequestCardbagData.class), page);
            }

            @Override
            public void onError(String message) {
                super.onError(message);
                mView.refreshList(templateId, null, page);
            }
        });
    }

    public void deleteItem(int position, CardbagData item) {
        post("package/delete", body("id", item.getId()), new Reply() {
            @Override
            public void onReply(String json) {
                mView.deleteItem(GSON.fromJson(json, BaseRequestData.class).isData(), position, item);
            }

            @Override
            public void onError(String message) {
                mView.deleteItem(false, position, item);
            }
        });
    }

    /**
     * Checks the package before it is reimbursed (or sent to the PC with callPc): it hands on its
     * invoice ids, or, when it holds invoices that can't be reimbursed, asks the user to let them
     * be removed first.
     */
    public void oneClickReimbursement(Activity activity, CardbagData cardbagData, boolean callPc) {
        post("package/check", body("id", cardbagData.getId()), new Reply() {
            @Override
            public void onReply(String json) {
                JsonObject check = data(json, JsonObject.class);
                if (check.get("code").getAsInt() == 1) {
                    CardbagSureDialogUtil.showMsgDialog(activity, check.get("message").getAsString(), true, true,
                            sure -> mView.oneClickReimbursementCallCode(1, cardbagData));
                } else {
                    List<Long> ids = GSON.fromJson(check.get("invoiceIds"), new TypeToken<List<Long>>() {
                    }.getType());
                    mView.oneClickReimbursementCall(true, cardbagData, ids, callPc);
                }
            }

            @Override
            public void onError(String message) {
                super.onError(message);
                mView.oneClickReimbursementCall(false, cardbagData, null, callPc);
            }
        });
    }

    /** Sends the invoices to the user's PC client, to be reimbursed there. */
    public void callPCByList(long templateId, long formId, List<Long> invoiceIds) {
        post("package/callPC", body("templateId", templateId, "formId", formId, "invoiceIds", invoiceIds), new Reply() {
            @Override
            public void onReply(String json) {
                ToastCommonUtil.showToast(GSON.fromJson(json, BaseRequestData.class).getMessage());
            }
        });
    }
}
