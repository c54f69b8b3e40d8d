package com.rentedex.cpm.lib_cardbag.itemadapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Makes and binds the rows of one kind of item in a BaseItemAdapter.
 */
public abstract class BaseViewHolderManager<T> {

    protected abstract int getItemLayoutId();

    public abstract void onBindViewHolder(BaseViewHolder viewHolder, T data);

    /** Called once the row is made. */
    protected void onCreateViewHolder(BaseViewHolder viewHolder) {
    }

    BaseViewHolder createViewHolder(ViewGroup parent) {
        BaseViewHolder holder = new BaseViewHolder(LayoutInflater.from(parent.getContext()).inflate(getItemLayoutId(), parent, false));
        onCreateViewHolder(holder);
        return holder;
    }

    protected View getView(View itemView, int id) {
        return itemView.findViewById(id);
    }

    protected View getView(BaseViewHolder viewHolder, int id) {
        return viewHolder.itemView.findViewById(id);
    }
}
