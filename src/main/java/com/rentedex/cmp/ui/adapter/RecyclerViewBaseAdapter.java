package com.rentedex.cmp.ui.adapter;

import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView adapter over a list of items (mListObject).
 */
public abstract class RecyclerViewBaseAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected List<T> mListObject = new ArrayList<>();

    @Override
    public int getItemCount() {
        return mListObject == null ? 0 : mListObject.size();
    }

    public List<T> getAllItem() {
        return mListObject;
    }

    /** Takes the item out of the list and its row out of the view. */
    public void removeItem(T item) {
        int position = mListObject.indexOf(item);
        if (position >= 0) {
            mListObject.remove(position);
            notifyItemRemoved(position);
        }
    }
}
