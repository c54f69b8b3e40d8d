/*
 * Holds a mixed list of items and, for each item, picks the manager that makes and binds its row.
 * An item that is a UniqueItemManager uses its own manager; any other item uses the manager
 * registered for its runtime class. View types are handed out lazily as indexes into a list of
 * managers, the first time each manager is seen, so onCreateViewHolder can find the manager again
 * from that number. Taps and long presses on rows go to the listeners with the row's holder.
 */
package com.rentedex.cpm.lib_cardbag.itemadapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A list of items of several kinds: each class of item has its registered manager, and a
 * UniqueItemManager item brings its own.
 */
public class BaseItemAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    private final List<Object> dataItems = new ArrayList<>();
    /**
     * Keyed by the exact runtime class of an item, so a subclass needs its own register call.
     */
    private final Map<Class<?>, BaseViewHolderManager<?>> managers = new HashMap<>();
    /**
     * A view type is a manager's index here. Entries are only ever appended, so a type number
     * stays valid for the adapter's life.
     */
    private final List<BaseViewHolderManager<?>> types = new ArrayList<>();
    private OnItemClickListener clickListener;
    private OnItemLongClickListener longClickListener;

    /**
     * A later call with the same class replaces the earlier manager.
     */
    public void register(Class<?> cls, BaseViewHolderManager<?> manager) {
        managers.put(cls, manager);
    }

    public void setDataItems(List<?> items) {
        dataItems.clear();
        dataItems.addAll(items);
        notifyDataSetChanged();
    }

    public void addDataItems(List<?> items) {
        dataItems.addAll(items);
        notifyDataSetChanged();
    }

    public void addDataItem(Object item) {
        dataItems.add(item);
        notifyItemInserted(dataItems.size() - 1);
    }

    public void removeDataItem(int position) {
        dataItems.remove(position);
        notifyItemRemoved(position);
    }

    /** The items themselves: changing it changes the list. */
    public List<Object> getDataList() {
        return dataItems;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        clickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        longClickListener = listener;
    }

    private BaseViewHolderManager<?> managerOf(Object item) {
        return item instanceof UniqueItemManager ? ((UniqueItemManager) item).getViewHolderManager() : managers.get(item.getClass());
    }

    @Override
    public int getItemViewType(int position) {
        BaseViewHolderManager<?> manager = managerOf(dataItems.get(position));
        // indexOf compares managers with equals. Example: if managers A and B are first seen at
        // positions 0 and 1, types becomes [A, B], and a later item using A gets type 0 without a
        // new entry.
        int type = types.indexOf(manager);
        if (type < 0) {
            types.add(manager);
            type = types.size() - 1;
        }
        return type;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder holder = types.get(viewType).createViewHolder(parent);
        holder.itemView.setOnClickListener(v -> {
            // getItemPosition is negative while the row has no place in the adapter, for instance
            // while it is being removed, so such taps are dropped.
            if (clickListener != null && holder.getItemPosition() >= 0) {
                clickListener.onItemClick(holder);
            }
        });
        holder.itemView.setOnLongClickListener(v -> {
            if (longClickListener != null && holder.getItemPosition() >= 0) {
                longClickListener.onItemLongClick(holder);
                // Returning true consumes the long press. false leaves the press to the view's
                // usual handling.
                return true;
            }
            return false;
        });
        return holder;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        Object item = dataItems.get(position);
        ((BaseViewHolderManager<Object>) managerOf(item)).onBindViewHolder(holder, item);
    }

    @Override
    public int getItemCount() {
        return dataItems.size();
    }
}
