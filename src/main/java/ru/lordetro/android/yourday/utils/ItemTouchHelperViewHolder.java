/*
 * Two no-argument callbacks a view holder gets when selected and cleared.
 */
package ru.lordetro.android.yourday.utils;

public interface ItemTouchHelperViewHolder {

	void onItemSelected();

	void onItemClear();
}
