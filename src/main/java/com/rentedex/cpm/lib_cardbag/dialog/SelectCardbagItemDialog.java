/*
 * Builds a bottom sheet with three source rows and a cancel row. Each source row closes the sheet
 * and then passes its own view id to the listener, so the caller tells camera, album and files
 * apart by comparing that id with the layout's row ids.
 */
package com.rentedex.cpm.lib_cardbag.dialog;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.rentedex.cpm.lib_cardbag.R;

/**
 * Asks where the invoice files come from: camera, album or files. The choice (the id of the row
 * tapped) goes to the listener.
 */
public class SelectCardbagItemDialog extends BottomDialogBase {
    /**
     * May stay null; a source tap then only closes the sheet.
     */
    private OnSelectCardbagItemDialogClick listener;

    public interface OnSelectCardbagItemDialogClick {
        void clickItem(int viewId);
    }

    public SelectCardbagItemDialog(Activity context) {
        super(context, ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(R.layout.dialog_cardbag_select_item);
        // Shared by the three source rows. dismiss runs before the listener, so the sheet is
        // closed even when no listener is set.
        View.OnClickListener choose = v -> {
            dismiss();
            if (listener != null) {
                listener.clickItem(v.getId());
            }
        };
        findViewById(R.id.ll_cardbag_package_select_camera).setOnClickListener(choose);
        findViewById(R.id.ll_cardbag_package_select_photo).setOnClickListener(choose);
        findViewById(R.id.ll_cardbag_package_select_file).setOnClickListener(choose);
        findViewById(R.id.tv_cardbag_select_cancel).setOnClickListener(v -> dismiss());
    }

    public void setOnSelectCardbagItemDialogClick(OnSelectCardbagItemDialogClick listener) {
        this.listener = listener;
    }
}
