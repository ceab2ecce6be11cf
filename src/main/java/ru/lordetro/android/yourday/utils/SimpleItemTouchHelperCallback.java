/*
 * Turns ItemTouchHelper gestures into adapter calls: long-press drags report each step to
 * onItemMove and completed swipes report onItemDismiss. Grids allow dragging in all four
 * directions and no swipe; other layouts drag vertically and declare start/end swipe, but
 * isItemViewSwipeEnabled returns false, so a touch never begins a swipe.
 */
package ru.lordetro.android.yourday.utils;

import android.util.Log;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Call back for drag-drop items
 */
public class SimpleItemTouchHelperCallback extends ItemTouchHelper.Callback {

    public static final float ALPHA_FULL = 1.0f;
    private static final String TAG = "HelperCallback";
    private final ItemTouchHelperAdapter mAdapter;

    public SimpleItemTouchHelperCallback(ItemTouchHelperAdapter adapter) {
        mAdapter = adapter;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView,
                                RecyclerView.ViewHolder viewHolder) {
        final int dragFlags;
        final int swipeFlags;
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper
                    .LEFT | ItemTouchHelper.RIGHT;
            swipeFlags = 0;
        } else {
            dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            swipeFlags = ItemTouchHelper.START | ItemTouchHelper.END;
        }
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView,
                          RecyclerView.ViewHolder source,
                          RecyclerView.ViewHolder target) {
        // Rows of different view types never trade places, e.g. a header cannot be dragged onto a
        // body row; returning false leaves both where they are.
        if (source.getItemViewType() != target.getItemViewType()) {
            return false;
        }
        // The adapter performs the move; returning true tells ItemTouchHelper the item now sits at
        // the target position.
        mAdapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
        Log.d(TAG, "onMove s:" + source.getAdapterPosition() + " t:" + target
                .getAdapterPosition() );
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        mAdapter.onItemDismiss(viewHolder.getAdapterPosition());
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }
}
