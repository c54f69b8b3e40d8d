package com.rentedex.cpm.lib_cardbag.contract;

import com.rentedex.cpm.lib_cardbag.bean.CardbagData;
import com.rentedex.cpm.lib_cardbag.bean.InvoiceData;
import com.rentedex.cpm.lib_cardbag.bean.PackageItemData;

import java.util.List;

/**
 * One package: its invoices and upload tips, deleting and moving invoices, and committing it.
 */
public interface CardbagPackageContract {

    interface View extends BaseView {
        /** The upload tips (RequestPackageData.Tips) of the last search. */
        void refreshTips(Object data);

        /** A BaseRequestData after deleting or moving the invoice deleteId ("" reloads all). */
        void deleteRefresh(Object data, String deleteId);

        /** The package may go to its form. */
        void oneClickReimbursementCall(boolean isSuccess, CardbagData data);

        void refreshPackageList(List<PackageItemData.PackageItem> packageItemData, long packageId, List<InvoiceData> list);

        void refreshInvoiceList(List<InvoiceData> list);

        /** The invoices found (null on failure). */
        void refreshList(List<InvoiceData> list);

        /** Searches the package again. */
        void requestService();

        /** The package's form is filled in already: open it. */
        void getSummaryIdCall(String summaryId);
    }
}
