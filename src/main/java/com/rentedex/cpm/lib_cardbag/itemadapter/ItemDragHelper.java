package com.rentedex.cpm.lib_cardbag.itemadapter;

import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;

/**
 * Drags a row within its list to reorder it: startDrag picks the row up, the touches handed to
 * onTouch move it to the row under the finger, and lifting the finger drops it and tells the
 * listener.
 */
public class ItemDragHelper {
    private final RecyclerView parent;
    private OnItemDragListener listener = new OnItemDragListener();
    private RecyclerView dragList;
    private int fromPosition;
    private int currentPosition;

    public ItemDragHelper(RecyclerView parent) {
        this.parent = parent;
    }

    public void setOnItemDragListener(OnItemDragListener listener) {
        this.listener = listener;
    }

    public void startDrag(BaseViewHolder viewHolder) {
        if (viewHolder.itemView.getParent() instanceof RecyclerView) {
            dragList = (RecyclerView) viewHolder.itemView.getParent();
            fromPosition = viewHolder.getItemPosition();
            currentPosition = fromPosition;
        }
    }

    /** Takes the touches (window coordinates) while a row is dragged. */
    public boolean onTouch(MotionEvent event) {
        if (dragList == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                int[] location = new int[2];
                dragList.getLocationInWindow(location);
                View under = dragList.findChildViewUnder(event.getX() - location[0], event.getY() - location[1]);
                int target = under == null ? RecyclerView.NO_POSITION : dragList.getChildAdapterPosition(under);
                if (target != RecyclerView.NO_POSITION && target != currentPosition) {
                    BaseItemAdapter adapter = (BaseItemAdapter) dragList.getAdapter();
                    List<Object> items = adapter.getDataList();
                    items.add(target, items.remove(currentPosition));
                    adapter.notifyItemMoved(currentPosition, target);
                    currentPosition = target;
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                RecyclerView list = dragList;
                dragList = null;
                listener.onDragFinish(list, fromPosition, currentPosition);
                parent.invalidate();
                return true;
            default:
                return true;
        }
    }
}
