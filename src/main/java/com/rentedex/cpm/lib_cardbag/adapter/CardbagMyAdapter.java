/*
 * Lists a template's reimbursements, read only. The screen fills the list through clearList and
 * addListData and then notifies the adapter. Each row shows the name, the sum and a status text,
 * and a tap sends "itemRoot" with the row's position to ClickCall.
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
 * The user's reimbursements of a template, read only: name, sum and status; a tap reports
 * "itemRoot".
 */
public class CardbagMyAdapter extends RecyclerView.Adapter<CardbagMyAdapter.MyHolder> {
    private final Activity activity;
    private final ClickCall call;
    private final List<CardbagData> list = new ArrayList<>();

    public interface ClickCall {
        void call(String methodName, int position);
    }

    public CardbagMyAdapter(Activity activity, ClickCall call) {
        this.activity = activity;
        this.call = call;
    }

    /**
     * Returns the live list, so the position passed to ClickCall indexes it directly.
     */
    public List<CardbagData> getList() {
        return list;
    }

    public void clearList() {
        list.clear();
    }

    /**
     * Adds after the current rows without notifying the RecyclerView; the caller does that.
     */
    public void addListData(List<CardbagData> data) {
        list.addAll(data);
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyHolder(LayoutInflater.from(activity).inflate(R.layout.item_cardbag_my, parent, false));
    }

    @Override
    public void onBindViewHolder(MyHolder holder, int position) {
        CardbagData data = list.get(position);
        holder.name.setText(data.getName());
        holder.total.setText(data.getTotal());
        // Status 3 reads as finished; every other value, 1 and 2 alike, reads as in progress.
        holder.status.setText(data.getStatus() == 3 ? R.string.card_status_finished : R.string.card_status_in_progress);
        // getAdapterPosition gives the position at tap time, and -1 if the row is being removed.
        holder.itemView.setOnClickListener(v -> call.call("itemRoot", holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class MyHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView total;
        final TextView status;

        MyHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tv_item_cardbag_my_name);
            total = itemView.findViewById(R.id.tv_item_cardbag_my_total);
            status = itemView.findViewById(R.id.tv_item_cardbag_my_status);
        }
    }
}
