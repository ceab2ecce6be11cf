/*
 * Adapter callbacks for moving an item between positions and dismissing one.
 */
package ru.lordetro.android.yourday.utils;

public interface ItemTouchHelperAdapter {

    boolean onItemMove(int fromPosition, int toPosition);
    void onItemDismiss(int position);
}
