/*
 * Backs the navigation drawer list with a flat row list that mixes plain categories, parent
 * categories and their child rows, where a child carries its parent's id. Children are also kept
 * per parent id in a side map. A click on a parent inserts its children right after it or removes
 * them again. setData fills both structures, and setCurrent moves the selection marker. Every
 * change is followed by the matching RecyclerView notify call, so the list redraws in step with
 * the data.
 */
package ru.lordetro.android.yourday;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NavigationAdapter extends RecyclerView.Adapter<NavigationAdapter.NavigationRowViewHolder> {

    // data
    List<NavigationRow> mData = new ArrayList<>();
    /**
     * Keeps every parent's children, including hidden ones, so opening a parent can restore them
     * into mData.
     */
    private Map<String, ArrayList> mChildElements = new HashMap<>();
    /**
     * Lets setCurrent find the previously marked row and give it back the grey marker.
     */
    private String mCurrentCategoryId;
    private int mBackgroundColor;

    // screen
    View containerView;
    private LayoutInflater mInflater;
    ClickListener mClickListener;

    public NavigationAdapter(Context context, List<NavigationRow> data) {
        this.mInflater = LayoutInflater.from(context);
        setData(data);
    }

    /**
     * Inserts the parent's stored children right after the first row with its id and reports them
     * as one range. Example: a parent at 2 with three children puts them at 3, 4 and 5 and
     * notifies (3, 3). A parent with an empty child list notifies a zero-length range at 0.
     */
    private void addChildElements(NavigationRow row) {
        String rowId = row.id;
        int positionStart = 0;
        int itemCount = 0;
        for (int i = 0; i < mData.size(); i++) {
            NavigationRow row2 = mData.get(i);
            if (row2.id.equals(rowId)) {
                ArrayList<NavigationRow> dataToAdd = mChildElements.get(row2.id);
                for (int j = 0; j < dataToAdd.size(); j++) {
                    if (itemCount == 0) {
                        positionStart = i + 1;
                        i = positionStart;
                    }
                    mData.add(i + j, dataToAdd.get(j));
                    itemCount ++;
                }
                break;
            }
        }
        notifyItemRangeInserted(positionStart, itemCount);
    }

    /**
     * Removes every child row with the parent's id, while the parent row itself is kept because
     * its type differs. They are reported as one range from the first removal, which matches while
     * the children sit together as addChildElements places them. Example: children at 3 to 5 are
     * each removed at 3, giving (3, 3).
     */
    private void removeChildElements(NavigationRow row) {
        String rowId = row.id;
        int positionStart = 0;
        int itemCount = 0;
        int i = 0;
        while (i < mData.size()) {
            NavigationRow row2 = mData.get(i);
            // child category rows have type 3
            if (row2.id.equals(rowId) && NavigationRow.TYPE_SUBCATEGORY == row2.type) {
                mData.remove(i);
                if (itemCount == 0) {
                    positionStart = i;
                }
                itemCount ++;
                continue;
            }
            i++;
        }
        notifyItemRangeRemoved(positionStart, itemCount);
    }

    @Override
    public NavigationRowViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.navigation_row, parent, false);
        return new NavigationRowViewHolder(view);
    }

    /**
     * isOpened is held per holder, not per row, so onBindViewHolder recomputes it from the data on
     * every bind.
     */
    class NavigationRowViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        View mContainerView;
        ImageView mImageView;
        TextView mTextView;
        boolean isOpened = false;

        public NavigationRowViewHolder(View itemView) {
            super(itemView);
            mContainerView = itemView.findViewById(R.id.navigationRowContainerView);
            mImageView = (ImageView) itemView.findViewById(R.id.navigationIcon);
            mTextView = (TextView) itemView.findViewById(R.id.navigationText);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (mClickListener != null) {
                // A position outside mData, such as NO_POSITION (-1) while a layout is pending, is
                // ignored. Without a listener a parent is not toggled either.
                int pos = getAdapterPosition();
                if (pos >= 0 && pos < mData.size()) {
                    NavigationRow row = mData.get(pos);
                    // if parent category
                    if (NavigationRow.TYPE_CATEGORY_WITH_SUBCATEGORIES == row.type) {
                        // The list is changed before the listener runs, so the listener sees the
                        // opened or closed state.
                        if (isOpened) {
                            removeChildElements(row);
                            isOpened = false;
                        } else {
                            addChildElements(row);
                            isOpened = true;
                        }
                    }
                    mClickListener.clickNavigationRow(row);
                }
            }
        }

    }

    /**
     * A zero iconId hides the icon but keeps its space. A parent row then gets its icon chosen
     * from whether its children are shown, and that icon is written back into the row.
     */
    @Override
    public void onBindViewHolder(NavigationRowViewHolder holder, int position) {
        NavigationRow row = mData.get(position);

        // populate views
        holder.mTextView.setText(row.title);
        if (row.iconId != 0) {
            holder.mImageView.setImageResource(row.iconId);
            holder.mImageView.setVisibility(View.VISIBLE);
        } else {
            holder.mImageView.setVisibility(View.INVISIBLE);
        }

        // parent category: opened if the next row is one of its children
        if (NavigationRow.TYPE_CATEGORY_WITH_SUBCATEGORIES == row.type) {
            if (mData.size() > position + 1) {
                NavigationRow nextRow = mData.get(position + 1);
                if (nextRow.id.equals(row.id)) {
                    holder.isOpened = true;
                    row.iconId = R.drawable.ic_checkbox_blank_circle_black_24dp;
                    holder.mImageView.setImageResource(row.iconId);
                } else {
                    holder.isOpened = false;
                    row.iconId = R.drawable.ic_menu_down;
                    holder.mImageView.setImageResource(row.iconId);
                }
            } else {
                holder.isOpened = false;
                row.iconId = R.drawable.ic_menu_down;
                holder.mImageView.setImageResource(row.iconId);
            }
        }
    }

    public int getBackgroundColor() {
        return mBackgroundColor;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.mBackgroundColor = backgroundColor;
    }

    public void setCurrent(String categoryId) {
        // Null is ignored. Only the first row with this id gets the marker, and the previous
        // current row gets the grey one back. The id is remembered so setData shows its children.
        if (categoryId == null) {
            return;
        }
        for (int i = 0; mCurrentCategoryId != null && i < mData.size(); i++) {
            NavigationRow navigationRow = mData.get(i);
            if (mCurrentCategoryId.equals(navigationRow.id)) {
                navigationRow.iconId = R.drawable.ic_checkbox_blank_circle_grey600_24dp;
                notifyItemChanged(i);
                break;
            }
        }
        mCurrentCategoryId = categoryId;
        for (int i = 0; i < mData.size(); i++) {
            NavigationRow navigationRow = mData.get(i);
            if (categoryId.equals(navigationRow.id)) {
                navigationRow.iconId = R.drawable.ic_checkbox_blank_circle_black_24dp;
                notifyItemChanged(i);
                break;
            }
        }
    }

    // row types: 1 - menu, 2 - parent category, 3 - child category
    public void setData(List<NavigationRow> data) {
        // Rows are appended and never cleared here. A parent resets its stored children, so
        // children must come after their parent in the list. Children are shown at once only for
        // the current category. The insert is reported where the new rows start.
        int positionStart = mData.size();
        int numChanged = 0;
        for (NavigationRow navigationRow : data) {
            if (navigationRow.type == NavigationRow.TYPE_CATEGORY) {
                mData.add(navigationRow);
                numChanged ++;
            } else if (navigationRow.type == NavigationRow.TYPE_CATEGORY_WITH_SUBCATEGORIES) {
                // Re-adding a parent empties its old child list in place, so only children that
                // follow it in this data are kept for its id.
                ArrayList<NavigationRow> dataToAdd = mChildElements.get(navigationRow.id);
                if (dataToAdd == null) {
                    dataToAdd = new ArrayList<>();
                    mChildElements.put(navigationRow.id, dataToAdd);
                } else {
                    dataToAdd.clear();
                }
                mData.add(navigationRow);
                numChanged ++;
            } else if (navigationRow.type == NavigationRow.TYPE_SUBCATEGORY){
                ArrayList<NavigationRow> dataToAdd = mChildElements.get(navigationRow.id);
                if (dataToAdd == null) {
                    dataToAdd = new ArrayList<>();
                    mChildElements.put(navigationRow.id, dataToAdd);
                }
                dataToAdd.add(navigationRow);
                if (mCurrentCategoryId != null && mCurrentCategoryId.equals(navigationRow.id)) {
                    mData.add(navigationRow);
                    numChanged ++;
                }
            }
        }
        // Example: an empty adapter given parent P and two children of P appends three rows and
        // notifies (0, 3) when P is current. With another category current it appends only P and
        // notifies (0, 1).
        notifyItemRangeInserted(positionStart, numChanged);
    }

    /**
     * Deleting a parent forgets its stored children, but any of its child rows already shown stay
     * in the list.
     */
    public void delete(int position) {
        NavigationRow navigationRow = mData.remove(position);
        if (navigationRow != null && navigationRow.type == NavigationRow.TYPE_CATEGORY_WITH_SUBCATEGORIES) {
            mChildElements.remove(navigationRow.id);
        }
        notifyItemRemoved(position);
    }

    public void insert(int position, NavigationRow navigationRow) {
        mData.add(position, navigationRow);
        notifyItemInserted(position);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Returns the live list, so changes made through it skip the notify calls.
     */
    public List<NavigationRow> getData() {
        return mData;
    }

    /**
     * Clears rows and stored children but keeps mCurrentCategoryId, so a following setData still
     * shows the current category's children.
     */
    public void removeData() {
        int size = mData.size();
        mData.clear();
        mChildElements.clear();
        notifyItemRangeRemoved(0, size);
    }

    // place for click listener
    public void setClickListener(ClickListener clickListener) {
        this.mClickListener = clickListener;
    }

    /**
     * Within this adapter only the overload taking a row is called.
     */
    public interface ClickListener {
        void clickNavigationRow(NavigationRow navigationRow);
        void clickNavigationRow(String mainRowId, String subRowId);
    }
}
