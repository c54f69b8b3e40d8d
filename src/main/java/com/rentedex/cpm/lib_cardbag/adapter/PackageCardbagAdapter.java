/*
 * Lists the invoices of one package and reports taps to the screen by name. The screen hands in
 * its list with setDataList, shows or hides the row buttons with setEdit, and looks up a tapped
 * invoice with getDataByPostion. removeData drops an invoice together with the deputies linked to
 * it, then redraws the list.
 */
package com.rentedex.cpm.lib_cardbag.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rentedex.cpm.lib_cardbag.R;
import com.rentedex.cpm.lib_cardbag.bean.InvoiceData;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A package's invoices: model, sum, date and status; a tap reports "itemRoot", and while the
 * package may be edited its delete and move buttons report "delete" and "move".
 */
public class PackageCardbagAdapter extends RecyclerView.Adapter<PackageCardbagAdapter.InvoiceHolder> {
    private final Activity activity;
    private final ClickCall call;
    /**
     * setDataList can replace this with the screen's own list, so the screen and the adapter then
     * share one list.
     */
    private List<InvoiceData> dataList = new ArrayList<>();
    /**
     * When false, the delete and move buttons are hidden on each bind.
     */
    private boolean edit;

    public interface ClickCall {
        void call(String type, int position);
    }

    public PackageCardbagAdapter(Activity activity, ClickCall call) {
        this.activity = activity;
        this.call = call;
    }

    /**
     * Affects only rows bound afterwards; to change rows already on screen, the caller notifies
     * the adapter.
     */
    public void setEdit(boolean edit) {
        this.edit = edit;
    }

    public InvoiceData getDataByPostion(int position) {
        return dataList.get(position);
    }

    /** Shows this list itself (not a copy). */
    public void setDataList(List<InvoiceData> list) {
        dataList = list;
    }

    public List<InvoiceData> getDataList() {
        return dataList;
    }

    /** Drops the invoice with this id, and its deputies. */
    public void removeData(String id) {
        // An Iterator is used so items can be removed while the list is walked, without a
        // ConcurrentModificationException.
        Iterator<InvoiceData> iterator = dataList.iterator();
        while (iterator.hasNext()) {
            InvoiceData invoice = iterator.next();
            // Invoice ids are longs, so they are compared as text: removeData("42") drops the
            // invoice with id 42 and every deputy whose relationInvoiceId is "42", in a single
            // pass.
            if (id.equals(String.valueOf(invoice.getId())) || id.equals(invoice.getRelationInvoiceId())) {
                iterator.remove();
            }
        }
        // Redraws all rows, since several rows at scattered positions may have gone.
        notifyDataSetChanged();
    }

    @Override
    public InvoiceHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new InvoiceHolder(LayoutInflater.from(activity).inflate(R.layout.item_cardbag_invoice, parent, false));
    }

    @Override
    public void onBindViewHolder(InvoiceHolder holder, int position) {
        InvoiceData invoice = dataList.get(position);
        holder.name.setText(invoice.getModelName());
        holder.total.setText(invoice.getTotal());
        holder.date.setText(invoice.getCreateDateDisplay());
        // Status 3 shows finished, 2 shows in progress, and any other value shows free.
        holder.status.setText(invoice.getStatus() == 3 ? R.string.card_status_finished
                : invoice.getStatus() == 2 ? R.string.card_status_in_progress : R.string.card_status_free);
        holder.delete.setVisibility(edit ? View.VISIBLE : View.GONE);
        holder.move.setVisibility(edit ? View.VISIBLE : View.GONE);
        // Each position is read at tap time with getAdapterPosition, so rows shifted by removeData
        // report their current index.
        holder.itemView.setOnClickListener(v -> call.call("itemRoot", holder.getAdapterPosition()));
        holder.delete.setOnClickListener(v -> call.call("delete", holder.getAdapterPosition()));
        holder.move.setOnClickListener(v -> call.call("move", holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        // An adapter given a null list counts no rows.
        return dataList == null ? 0 : dataList.size();
    }

    static class InvoiceHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView total;
        final TextView date;
        final TextView status;
        final View delete;
        final View move;

        InvoiceHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tv_item_cardbag_invoice_name);
            total = itemView.findViewById(R.id.tv_item_cardbag_invoice_total);
            date = itemView.findViewById(R.id.tv_item_cardbag_invoice_date);
            status = itemView.findViewById(R.id.tv_item_cardbag_invoice_status);
            delete = itemView.findViewById(R.id.tv_item_cardbag_invoice_delete);
            move = itemView.findViewById(R.id.tv_item_cardbag_invoice_move);
        }
    }
}
