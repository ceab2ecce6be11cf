/*
 * Keeps an empty-state view and the list mutually exclusive: an observer registered on the current
 * adapter re-checks the counts on each full change and makes exactly one of the two visible. The
 * nested adapter base lays rows out as an optional header at position 0, then the body items, then
 * an optional footer at the last position. The visibility check looks through that base at its
 * body count, so a list holding only a header or footer still shows the empty view. Only onChanged
 * is overridden, so ranged notifications such as notifyItemInserted leave visibility as it is.
 */
package ru.lordetro.android.yourday.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView that shows a separate view instead of itself while its adapter has no body items.
 */
public class RecyclerViewEmptySupport extends RecyclerView {

    private View emptyView;

    public RecyclerViewEmptySupport(Context context) {
        super(context);
    }

    public RecyclerViewEmptySupport(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerViewEmptySupport(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // Detaching the observer from the previous adapter stops its later changes from toggling
        // visibility for a list that no longer shows it.
        Adapter oldAdapter = getAdapter();
        if (oldAdapter != null) {
            oldAdapter.unregisterAdapterDataObserver(emptyObserver);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            // Only the new adapter keeps the observer, so only its full change notifications reach
            // onChanged below.
            adapter.registerAdapterDataObserver(emptyObserver);
        }

        // Runs the check at once so visibility matches the new adapter; nothing changes when the
        // adapter is null or no empty view is set yet.
        emptyObserver.onChanged();
    }
    public void setEmptyView(View emptyView) {
        // Only stores the view; visibility is first applied at the next setAdapter or full change
        // notification, so setting it before setAdapter gives the right state at once.
        this.emptyView = emptyView;
    }

    private RecyclerView.AdapterDataObserver emptyObserver = new RecyclerView.AdapterDataObserver() {

        @Override
        public void onChanged() {
            Adapter adapter = getAdapter();
            if(adapter != null && emptyView != null) {
                // Counts as empty when there are no rows at all or, for a header/footer adapter,
                // no body rows; e.g. header and footer with zero body items give getItemCount 2
                // yet show the empty view.
                if(adapter.getItemCount() == 0 || (adapter instanceof HeaderFooterAdapter && 0 == ((HeaderFooterAdapter) adapter).getBodyItemCount())) {
                    emptyView.setVisibility(View.VISIBLE);
                    RecyclerViewEmptySupport.this.setVisibility(View.GONE);
                }
                else {
                    emptyView.setVisibility(View.GONE);
                    RecyclerViewEmptySupport.this.setVisibility(View.VISIBLE);
                }
            }

        }
    };

    /**
     * Subclasses supply only the body count and body holders; this class maps adapter positions to
     * header, body or footer and shifts body positions past the header.
     */
    public static abstract class HeaderFooterAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
        private static final String TAG = "vdnh.HFooterAdapter";
        protected static final int TYPE_HEADER = 0;
        protected static final int TYPE_FOOTER = 1;
        protected static final int TYPE_ITEM = 2;
        private Context mContext;
        private ViewGroup.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        private ViewGroup mFooter = null;
        private ViewGroup mHeader = null;

        public HeaderFooterAdapter(Context context) {
            mContext = context;
        }

        protected abstract int getBodyItemCount();

        protected abstract VH onCreateHeaderViewHolder(View header);
        protected abstract VH onCreateFooterViewHolder(View footer);
        protected abstract VH onCreateBodyViewHolder(ViewGroup parent, int viewType);
        protected abstract void onBindBodyViewHolder(VH holder, int position);


        /**
         * Sets the view group used as the header
         */
        public void setHeaderViewGroup(ViewGroup headerViewGroup) {
            mHeader = headerViewGroup;
        }

        public void setFooterViewGroup(ViewGroup footerViewGroup) {
            mFooter = footerViewGroup;
        }

        protected int getFooterPosition(){
            // Derived from the full count, so it follows body growth: header, three body items and
            // footer give count 5 and footer position 4; -1 marks no footer and matches no real
            // position.
            return mFooter == null ? -1 : getItemCount() - 1;
        }

        protected boolean isPositionFooter(int position){
            return position == getFooterPosition();
        }

        protected int getHeaderPosition(){
            return mHeader == null ? -1 : 0;
        }

        protected boolean isPositionHeader(int position){
            return position == getHeaderPosition();
        }

        protected int getHeaderFooterCount(){
            int count = 0;
            if(mHeader != null) count++;
            if(mFooter != null)  count++;
            return count;
        }

        protected boolean isHeaderViewType(int viewType){
            return viewType == TYPE_HEADER;
        }

        protected boolean isFooterViewType(int viewType){
            return TYPE_FOOTER == viewType;
        }

        @Override
        public int getItemViewType(int position){
            // Header is tested first; with a header and footer but no body, count 2 puts the
            // header at 0 and the footer at 1, so the two never collide.
            if(isPositionHeader(position)){
                return TYPE_HEADER;
            }
            else if(isPositionFooter(position)){
                return TYPE_FOOTER;
            }
            return TYPE_ITEM;
        }

        @Override
        public VH onCreateViewHolder (ViewGroup parent, int viewType){
            VH viewHolder = null;
            // A header or footer type whose group is unset falls through to body creation with
            // that view type.
            if(isHeaderViewType(viewType) && mHeader != null){
                viewHolder = onCreateHeaderViewHolder(mHeader);
            }
            else if(isFooterViewType(viewType) && mFooter != null){
                viewHolder = onCreateFooterViewHolder(mFooter);
            }
            else{
                viewHolder = onCreateBodyViewHolder(parent, viewType);
            }
            return viewHolder;
        }

        public void onBindViewHolder(VH holder, int position) {
            // Header and footer rows bind no data; their group is only removed from any parent
            // currently holding it.
            if(isPositionFooter(position)){
                if (mFooter != null && mFooter.getParent() != null) {
                    ((ViewGroup) mFooter.getParent()).removeView(mFooter);
                }
            }
            else if(isPositionHeader(position)){
                if (mHeader != null && mHeader.getParent() != null) {
                    ((ViewGroup) mHeader.getParent()).removeView(mHeader);
                }
            }
            else {
                // The body index skips the header row: with a header, adapter position 3 binds
                // body item 2.
                int bodyPos = position;
                if (mHeader != null) {
                    bodyPos--;
                }
                onBindBodyViewHolder(holder, bodyPos);
            }
        }

        public int getItemCount(){
            return getHeaderFooterCount() + getBodyItemCount();
        }

        /*
         * interface
         */
        public void addHeaderView(View header){
            // The container is a vertical LinearLayout made on first use, and its new row is
            // announced before any view is added to it.
            if(mHeader == null){
                mHeader = new LinearLayout(mContext);
                mHeader.setLayoutParams(mLayoutParams);
                ((LinearLayout)mHeader).setOrientation(LinearLayout.VERTICAL);
                notifyItemInserted(getHeaderPosition());
            }
            mHeader.addView(header);
            notifyItemChanged(getHeaderPosition());
        }

        public void addFooterView(View footer){
            if(mFooter == null){
                mFooter = new LinearLayout(mContext);
                mFooter.setLayoutParams(mLayoutParams);
                ((LinearLayout)mFooter).setOrientation(LinearLayout.VERTICAL);
                // Read after mFooter is set, so the count already includes the footer and this is
                // the new last index.
                notifyItemInserted(getFooterPosition());
            }
            mFooter.addView(footer);
            notifyItemChanged(getFooterPosition());
        }

        public int getFirstBodyPosition(){
            return getHeaderPosition() + 1;
        }
    }
}
