package com.rentedex.cpm.lib_cardbag.contract;

import com.rentedex.cpm.lib_cardbag.bean.CardbagData;
import com.rentedex.cpm.lib_cardbag.bean.InvoiceData;
import com.rentedex.cpm.lib_cardbag.bean.ModelData;
import com.rentedex.cpm.lib_cardbag.bean.PackageItemData;
import com.rentedex.rongyun.entity.TabData;

import java.util.List;

/**
 * The default bag: its invoice models, moving and deleting invoices, and one-click reimbursement.
 */
public interface CardbagDefaultContract {

    interface View extends BaseView {
        /** The invoice models, or null when they could not be had. */
        void refreshTab(List<ModelData> modelData);

        /** The packages (null on failure), the package to check and the invoices to move. */
        void refreshPackageList(List<PackageItemData.PackageItem> datalist, long moveDefaultId, List<InvoiceData> moveList);

        /** A BaseRequestData after the invoices were moved or deleted. */
        void deleteRefreshList(Object bean, List<InvoiceData> moveList);

        /** The reimbursement templates. */
        void getTabData(List<TabData> list);

        /** The invoices were reimbursed: type 7 a new form (data is its package), 1 a new package. */
        void oneClickReimbursementCall(int type, TabData tabData, CardbagData data);

        /** The check before reimbursing allows it, as type 7 or 1. */
        void oneClickReimbursementCallCode(int type, TabData tabData, CardbagData data);

        void oneClickReimbursementCallCancel(int type, TabData tabData, CardbagData data);

        void refreshModel(List<ModelData> modelData, long templateId);
    }
}
