/*
 * Lets the user pick, from the bottom of the screen, where the invoices move to. The caller sets
 * the listener, the current package id and the invoices to move, then the package list, and may
 * then check one package. This order matters because setDataList skips whichever package matches
 * currentPackageId at the moment it runs.
 */
package com.rentedex.cpm.lib_cardbag.dialog;

import android.app.Activity;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.rentedex.cpm.lib_cardbag.R;
import com.rentedex.cpm.lib_cardbag.bean.InvoiceData;
import com.rentedex.cpm.lib_cardbag.bean.PackageItemData;

import java.util.List;

/**
 * Asks which package the invoices move into: one of the packages (but the current one), or a new
 * package. The choice goes to the listener as ("package", id, invoices) or ("new", -1, invoices).
 */
public class AddCardbagItemDialog extends BottomDialogBase {
    private final RadioGroup packages;
    /**
     * Read by setDataList, so it has to be set first to keep the current package out of the
     * choices.
     */
    private long currentPackageId;
    private List<InvoiceData> moveList;
    private AddCardbagItemDialogCall call;

    public interface AddCardbagItemDialogCall {
        void onCall(String type, long packageId, List<InvoiceData> list);
    }

    public AddCardbagItemDialog(Activity context, int height) {
        super(context, height);
        setContentView(R.layout.dialog_cardbag_add_item);
        packages = findViewById(R.id.rg_cardbag_add_item_packages);
        findViewById(R.id.tv_cardbag_add_item_new).setOnClickListener(v -> {
            dismiss();
            // The listener from setAddCardbagItemDialogCall has to be set by the time any button
            // is tapped; -1 stands for the new package.
            call.onCall("new", -1, moveList);
        });
        findViewById(R.id.tv_cardbag_add_item_sure).setOnClickListener(v -> {
            // With no button checked the id is -1, no view is found, and the tap does nothing,
            // leaving the dialog open.
            RadioButton checked = findViewById(packages.getCheckedRadioButtonId());
            if (checked != null) {
                dismiss();
                // The tag holds the package id, boxed as a Long by setDataList.
                call.onCall("package", (Long) checked.getTag(), moveList);
            }
        });
        findViewById(R.id.tv_cardbag_add_item_cancel).setOnClickListener(v -> dismiss());
    }

    public void setCurrentPackageid(long currentPackageId) {
        this.currentPackageId = currentPackageId;
    }

    public void setAddCardbagItemDialogCall(AddCardbagItemDialogCall call) {
        this.call = call;
    }

    public void setMoveList(List<InvoiceData> moveList) {
        this.moveList = moveList;
    }

    public void setDataList(List<PackageItemData.PackageItem> list) {
        // Removes earlier buttons so the list can be set again.
        packages.removeAllViews();
        for (PackageItemData.PackageItem item : list) {
            if (item.getId() == currentPackageId) {
                continue;
            }
            RadioButton button = new RadioButton(getContext());
            // Gives each button a unique id, so RadioGroup can track it and check() can find it.
            button.setId(android.view.View.generateViewId());
            button.setText(item.getName());
            button.setTag(item.getId());
            packages.addView(button);
        }
    }

    /** Checks the package with this id, if it is listed. */
    public void setDefaultChecked(long packageId) {
        packages.clearCheck();
        for (int i = 0; i < packages.getChildCount(); i++) {
            // The tag unboxes to a long, so the ids are compared by value.
            if ((Long) packages.getChildAt(i).getTag() == packageId) {
                packages.check(packages.getChildAt(i).getId());
            }
        }
    }
}
