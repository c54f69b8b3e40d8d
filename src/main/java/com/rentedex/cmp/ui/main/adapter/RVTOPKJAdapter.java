/*
 * Backs the quick-create panel's top row with a RecyclerView adapter over a list of KjEntity. It
 * uses the same item layout as the grid, but draws no coloured circle. Each row's click is passed
 * to the ClickCall given to the constructor.
 */
package com.rentedex.cmp.ui.main.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.rentedex.cmp.R;
import com.rentedex.cmp.ui.main.ftagment.PopKJDialog;

import java.util.List;

/** The quick-create panel's top row (scan, chat, meeting, casting); a tap calls back its position. */
public class RVTOPKJAdapter extends RecyclerView.Adapter<RVTOPKJAdapter.Holder> {

    /**
     * Receives the tapped item's adapter position, read at the moment of the tap.
     */
    public interface ClickCall {
        void call(int position);
    }

    private final Context context;
    private final List<PopKJDialog.KjEntity> entities;
    private final ClickCall clickCall;

    public RVTOPKJAdapter(Context context, List<PopKJDialog.KjEntity> entities, ClickCall clickCall) {
        this.context = context;
        this.entities = entities;
        this.clickCall = clickCall;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_kj, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        PopKJDialog.KjEntity entity = entities.get(position);
        holder.icon.setImageResource(entity.getIcon());
        holder.name.setText(entity.getName());
        // Reads getAdapterPosition at click time instead of capturing the bound position, so the
        // reported index stays right after items move. During a removal it can be
        // RecyclerView.NO_POSITION, which is passed on unchanged.
        holder.itemView.setOnClickListener(v -> clickCall.call(holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        // The list must be non-null here, unlike in the grid adapter.
        return entities.size();
    }

    /**
     * Finds the icon and name views once per inflated row, so each bind only sets values.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;

        Holder(View view) {
            super(view);
            icon = view.findViewById(R.id.iv_kj_icon);
            name = view.findViewById(R.id.tv_kj_name);
        }
    }
}
