/*
 * Shows a template's packages as cards and turns each tap on a card into a named event for the
 * screen. The screen owns the rows through getList, clearList and addListData. onBindViewHolder
 * fills each row from that list and hooks the card and its four buttons to the one ClickCall.
 * ClickCall gets the event name and the row's position, which the screen can use to look the
 * package up in getList.
 */
package com.rentedex.cpm.lib_cardbag.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rentedex.cpm.lib_cardbag.R;
import com.rentedex.cpm.lib_cardbag.bean.CardbagData;

import java.util.ArrayList;
import java.util.List;

/**
 * The packages of a template being filled in, as cards: a tap on the card ("itemRoot"), edit,
 * delete, one-click reimbursement ("yijianbaoxiao") and sending it to the PC ("callPC").
 */
public class CardbagAdapter extends RecyclerView.Adapter<CardbagAdapter.CardHolder> {
    private final Activity activity;
    private final ClickCall call;
    /**
     * Holds the packages shown, in row order, so a position from ClickCall indexes this list
     * directly.
     */
    private final List<CardbagData> list = new ArrayList<>();

    /**
     * Receives "itemRoot", "edit", "delete", "yijianbaoxiao" or "callPC", with the row's position
     * at the time of the tap.
     */
    public interface ClickCall {
        void call(String methodName, int position);
    }

    public CardbagAdapter(Activity activity, ClickCall call) {
        this.activity = activity;
        this.call = call;
    }

    /**
     * Returns the live list, not a copy, so changes made through it appear once the adapter is
     * notified.
     */
    public List<CardbagData> getList() {
        return list;
    }

    public void clearList() {
        list.clear();
    }

    /**
     * Appends after the current rows, as for a next page; like clearList it does not notify the
     * RecyclerView, so the caller has to.
     */
    public void addListData(List<CardbagData> data) {
        list.addAll(data);
    }

    @Override
    public CardHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CardHolder(LayoutInflater.from(activity).inflate(R.layout.item_cardbag_card, parent, false));
    }

    @Override
    public void onBindViewHolder(CardHolder holder, int position) {
        CardbagData data = list.get(position);
        holder.name.setText(data.getName());
        holder.total.setText(data.getTotal());
        // The position is read with getAdapterPosition when the tap happens, not when the row is
        // bound, so a row that has moved since reports where it is now; during a removal it can be
        // RecyclerView.NO_POSITION (-1).
        holder.itemView.setOnClickListener(v -> call.call("itemRoot", holder.getAdapterPosition()));
        holder.edit.setOnClickListener(v -> call.call("edit", holder.getAdapterPosition()));
        holder.delete.setOnClickListener(v -> call.call("delete", holder.getAdapterPosition()));
        holder.oneClick.setOnClickListener(v -> call.call("yijianbaoxiao", holder.getAdapterPosition()));
        holder.callPc.setOnClickListener(v -> call.call("callPC", holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class CardHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView total;
        final View edit;
        final View delete;
        final View oneClick;
        final View callPc;

        CardHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tv_item_cardbag_card_name);
            total = itemView.findViewById(R.id.tv_item_cardbag_card_total);
            edit = itemView.findViewById(R.id.tv_item_cardbag_card_edit);
            delete = itemView.findViewById(R.id.tv_item_cardbag_card_delete);
            oneClick = itemView.findViewById(R.id.tv_item_cardbag_card_one_click);
            callPc = itemView.findViewById(R.id.tv_item_cardbag_card_call_pc);
        }
    }
}
