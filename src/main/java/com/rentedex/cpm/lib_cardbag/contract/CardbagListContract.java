package com.rentedex.cpm.lib_cardbag.contract;

import com.rentedex.cpm.lib_cardbag.bean.CardbagData;
import com.rentedex.cpm.lib_cardbag.bean.RequestCardbagData;

import java.util.List;

/**
 * The package lists of a template: the ones being filled in and the user's reimbursements.
 */
public interface CardbagListContract {

    interface View extends BaseView {
        /** One page of the template's packages (data null on failure). */
        void refreshList(long templateId, RequestCardbagData data, int currentPage);

        /** The package may be reimbursed with these invoices; callPC sends it to the PC instead. */
        void oneClickReimbursementCall(boolean isSuccess, CardbagData carbag, List<Long> formIds, boolean callPC);

        /** code 1: the package holds invoices that can't be reimbursed, to be removed first. */
        void oneClickReimbursementCallCode(int code, CardbagData carbag);

        void deleteItem(boolean success, int position, CardbagData item);
    }
}
