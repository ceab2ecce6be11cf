package ru.lordetro.android.yourday;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SortedList;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;

import ru.lordetro.android.yourday.cp.FactsProvider;
import ru.lordetro.android.yourday.utils.ItemTouchHelperAdapter;
import ru.lordetro.android.yourday.utils.LocalizeUtils;
import ru.lordetro.android.yourday.utils.RecyclerViewEmptySupport;
import ru.lordetro.android.yourday.utils.SimpleItemTouchHelperCallback;
import ru.lordetro.android.yourday.utils.SpaceItemDecoration;

/**
 * CategoryManagementFragment lets the user show or hide categories and change their order.
 * This Fragment is not for managing categories themselves.
 */
public class CategoryManagementFragment extends Fragment {
    private final static String TAG = "vdnh."+CategoryManagementFragment.class.getSimpleName();

    ArrayList<CategoriesFilter.CategoryPresentation> mCategoriesPresentation;
    private ArrayList<Category> mCategories;
    private CategoryAdapter mAdapter;
    private Context mContext;
    private RecyclerView mCategoryListView;
    private NavigationPresentation mNavigationPresentation;


    /****************** Factory Section ******************/

    //внимание это единственный верный способ создания этого фрагмента, не использовать никакой стандартный конструктор!!!!
    public static CategoryManagementFragment createInstance(Context context, NavigationPresentation navigationPresentation)
    {
        // These are plain fields, not fragment arguments, so only this factory fills them; the
        // activity sets the navigation presentation again on every onCreate.
        CategoryManagementFragment result = new CategoryManagementFragment();
        result.mContext = context;
        result.mNavigationPresentation = navigationPresentation;
        return result;
    }

    /****************** Supporting methods Section ******************/


    private ArrayList<CategoriesFilter.CategoryPresentation> getVisiblePresentation(ArrayList<CategoriesFilter.CategoryPresentation> presentation)
    {
        // Null input gives null, and empty input gives an empty list. The order of visible items
        // is kept.
        if(presentation == null)
            return null;

        ArrayList<CategoriesFilter.CategoryPresentation> visiblePresentation = new ArrayList<>();
        for(CategoriesFilter.CategoryPresentation cp : presentation)
        {
            if(!cp.isHidden())
                visiblePresentation.add(cp);
        }

        return visiblePresentation;
    }

    /****************** Overrided methods Section ******************/

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        //---------данные----------
        mCategories = FactLab.get(getContext()).getCategories();

        //--------адаптер---------
        mAdapter = new CategoryAdapter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        //--------- создание main view -------
        View mainView = inflater.inflate(R.layout.fragment_list_categorymanagement, null, false);

        SpaceItemDecoration spaceItemDecoration = new SpaceItemDecoration();

        mCategoryListView = (RecyclerView)mainView.findViewById(R.id.list_RecyclerViewEmptySupport);
        mCategoryListView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mCategoryListView.addItemDecoration(spaceItemDecoration);
        mCategoryListView.setAdapter(mAdapter);
        //drag and drop support
        ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(mAdapter);
        ItemTouchHelper touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(mCategoryListView);
        return mainView;
    }

    @Override
    public void onPause()
    {
        //the time to store category presentations, this will be time to save order and hide/visible property
        mCategoriesPresentation = mAdapter.getList();
        String lang = FactLab.get().getLang();
        /*store filter in preference*/
        CategoriesFilter.saveFilter(mCategoriesPresentation, lang, getActivity().getApplicationContext());
        /*we need to notify change after settings change, providers must be aware about this*/
        FactsProvider.notifyChangeFromUI(getActivity(), lang, LocalizeUtils.dateToDateString(new Date()));

        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // setList replaces the whole adapter content with the stored filter, so edits made before
        // the last pause reappear from preferences.
        mCategories = FactLab.get().getCategories();//reload categories, they may have been re-created after restoring
        String lang = FactLab.get().getLang();
        mCategoriesPresentation = CategoriesFilter.getFilter(mCategories, lang, getActivity().getApplicationContext());
        mAdapter.setList(mCategoriesPresentation);

        /*we have to fill navigation presentation with new list, because it affect Navigation menu*/
        if(mNavigationPresentation != null)
            mNavigationPresentation.fillNavigationPresentation(getVisiblePresentation(mCategoriesPresentation));
    }

    /****************** RecyclerView section ******************/

    /**
     * ViewHolder for one category
     */
    private class CategoryViewHolder extends RecyclerView.ViewHolder{
        CategoryAdapter mAdapter;
        TextView mCategoryNameTextView;
        ImageView mAddDeleteCategoryImageView;
        CategoriesFilter.CategoryPresentation mPresentation;
        View mContainerView;

        public CategoryViewHolder(View itemView, CategoryAdapter adapter)
        {
            super(itemView);

            mAdapter = adapter;

            mContainerView = itemView.findViewById(R.id.container_View);
            mCategoryNameTextView = (TextView)itemView.findViewById(R.id.category_name_TextView);
            mAddDeleteCategoryImageView = (ImageView)itemView.findViewById(R.id.add_delete_category_imageView);

            mAddDeleteCategoryImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each tap flips the state; the holder's presentation is replaced on every
                    // bind.
                    if(!mPresentation.isHidden())
                        mAdapter.setPresentationHidden(mPresentation);
                    else
                        mAdapter.setPresentationVisible(mPresentation);
                }
            });
        }

        public void setPresentation(CategoriesFilter.CategoryPresentation presentation)
        {
            mPresentation = presentation;

            // The resolved theme attribute's data is used as the row colour: one colour for hidden
            // rows and another for visible ones.
            if(mPresentation.isHidden())
            {
                mAddDeleteCategoryImageView.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_category_add, null));
                TypedValue valueDS = new TypedValue();
                getContext().getTheme().resolveAttribute(R.attr.hiddenCategory, valueDS, true);
                mContainerView.setBackgroundColor(valueDS.data);
            }
            else
            {
                mAddDeleteCategoryImageView.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_category_delete, null));
                TypedValue valueDS = new TypedValue();
                getContext().getTheme().resolveAttribute(R.attr.pagerTabStripBackgroundColor, valueDS, true);
                mContainerView.setBackgroundColor(valueDS.data);
            }
        }
    }

    //чтоб показывать сообщение о пустом списке, для этого используется RecyclerViewEmptySupport, поэтому создаем
    private class CategoryAdapter extends RecyclerViewEmptySupport.HeaderFooterAdapter<CategoryViewHolder> implements ItemTouchHelperAdapter{

        private final Comparator<CategoriesFilter.CategoryPresentation> mComparator = new Comparator<CategoriesFilter.CategoryPresentation>() {
            @Override
            public int compare(CategoriesFilter.CategoryPresentation lhs, CategoriesFilter.CategoryPresentation rhs) {
                // Hidden items carry priority plus 400, so they always sort after visible ones.
                // For example, visible 2 comes before hidden 401. The subtraction cannot overflow
                // at these sizes.
                return lhs.getPriority()-rhs.getPriority();
            }
        };

        private final SortedList.Callback<CategoriesFilter.CategoryPresentation> mCategorySortedListCallBack = new SortedList.Callback<CategoriesFilter.CategoryPresentation>() {
            @Override
            public void onInserted(int position, int count) {
                notifyItemRangeInserted(position, count);
            }

            @Override
            public void onRemoved(int position, int count) {
                notifyItemRangeRemoved(position, count);
            }

            @Override
            public void onMoved(int fromPosition, int toPosition) {
                notifyItemMoved(fromPosition, toPosition);
            }

            @Override
            public int compare(CategoriesFilter.CategoryPresentation o1, CategoriesFilter.CategoryPresentation o2) {
                return mComparator.compare(o1, o2);
            }

            @Override
            public boolean areItemsTheSame(CategoriesFilter.CategoryPresentation item1, CategoriesFilter.CategoryPresentation item2) {
                // Identity is the object itself, so updateItemAt and indexOf must be given the
                // same instances that were added.
                return item1 == item2;
            }

            @Override
            public boolean areContentsTheSame(CategoriesFilter.CategoryPresentation oldItem, CategoriesFilter.CategoryPresentation newItem) {
                return oldItem.equals(newItem);
            }

            @Override
            public void onChanged(int position, int count) {
                notifyItemRangeChanged(position, count);
            }
        };
        /**
         * The SortedList keeps rows ordered by priority and forwards every insert, move and change
         * to the adapter.
         */
        private final SortedList<CategoriesFilter.CategoryPresentation> mCategorySortedList = new SortedList<CategoriesFilter.CategoryPresentation>(CategoriesFilter.CategoryPresentation.class, mCategorySortedListCallBack);

        private void fillNavigationPresentation(SortedList<CategoriesFilter.CategoryPresentation> sortedList)
        {
            if(mNavigationPresentation == null)
                return;

            ArrayList<CategoriesFilter.CategoryPresentation> presentations = new ArrayList<>();

            for(int i=0; i<sortedList.size(); i++)
            {
                CategoriesFilter.CategoryPresentation nextPresentation = sortedList.get(i);
                if(!nextPresentation.isHidden())
                    presentations.add(nextPresentation);
            }
            mNavigationPresentation.fillNavigationPresentation(getVisiblePresentation(presentations));
        }


        public CategoryAdapter() {
            super(getActivity());
        }

        @Override
        protected CategoryViewHolder onCreateHeaderViewHolder(View view) {
            return null;
        }

        @Override
        protected CategoryViewHolder onCreateFooterViewHolder(View view) {
            return null;
        }

        @Override
        protected CategoryViewHolder onCreateBodyViewHolder(ViewGroup parent, int viewType) {
            View rowView = LayoutInflater.from(getActivity()).inflate(R.layout.list_item_category_management, parent, false);
            CategoryViewHolder holder = new CategoryViewHolder(rowView, this);

            return holder;
        }

        @Override
        protected void onBindBodyViewHolder(CategoryViewHolder baseHolder, int position)
        {
            CategoriesFilter.CategoryPresentation presentation = mCategorySortedList.get(position);
            baseHolder.mCategoryNameTextView.setText(presentation.getName());

            baseHolder.setPresentation(presentation);
        }

        @Override
        protected int getBodyItemCount() {
            return mCategorySortedList.size();
        }

        public void setList(ArrayList<CategoriesFilter.CategoryPresentation> list)
        {
            mCategorySortedList.clear();
            // Items are re-sorted by priority on insert, whatever order the list has.
            mCategorySortedList.addAll(list);
        }

        /**
         * This returns a copy in the current display order; later changes to the sorted list do
         * not touch it.
         */
        public ArrayList<CategoriesFilter.CategoryPresentation> getList()
        {
            ArrayList<CategoriesFilter.CategoryPresentation> currentList = new ArrayList<>();
            for(int i=0; i<mCategorySortedList.size(); i++){
                currentList.add(mCategorySortedList.get(i));
            }
            return currentList;
        }

        /**
         * indexOf is called before the priority changes, because SortedList finds the item through
         * compare; after the change the lookup would miss.
         */
        public void setPresentationHidden(CategoriesFilter.CategoryPresentation sourcePresentation)
        {
            //Нужно учесть что при перемещении из одного цикла в другой значения priority сбрасываются. такой подход упрощает всю систему сортировки и в данном случае мне кажется оправдан.
            int position = mCategorySortedList.indexOf(sourcePresentation);
            // The offset splits visible and hidden into two groups. This assumes fewer than 400
            // items. The check stops a repeated hide from adding it twice, so 3 becomes 403, never
            // 803.
            int hiddenOffset = CategoriesFilter.CategoryPresentation.CATEGORY_PRESENTATION_HIDDEN_RATING;//такой варикнт совершенно не масштабироемый, нельзя расширить это решение до трех и более групп, но мне кажется и не нужно это
            sourcePresentation.setHidden(true);
            if(sourcePresentation.getPriority()<hiddenOffset)
                sourcePresentation.setPriority(sourcePresentation.getPriority()+hiddenOffset);

            // updateItemAt re-sorts the item to its new place at the start of the hidden group and
            // notifies the adapter.
            mCategorySortedList.updateItemAt(position, sourcePresentation);

            fillNavigationPresentation(mCategorySortedList);
        }

        public void setPresentationVisible(CategoriesFilter.CategoryPresentation sourcePresentation)
        {
            // The lookup again happens before the priority changes, so the item is still found by
            // its old position.
            int position = mCategorySortedList.indexOf(sourcePresentation);
            int hiddenOffset = CategoriesFilter.CategoryPresentation.CATEGORY_PRESENTATION_HIDDEN_RATING;

            sourcePresentation.setHidden(false);
            // This reverses the hide, for example 403 back to 3, so the item rejoins the visible
            // group.
            if(sourcePresentation.getPriority()>=hiddenOffset)
                sourcePresentation.setPriority(sourcePresentation.getPriority()-hiddenOffset);

            mCategorySortedList.updateItemAt(position, sourcePresentation);

            fillNavigationPresentation(mCategorySortedList);
        }

        /**
         * This renumbers the range crossed by the drag. Example: moving 1 to 3 gives the items at
         * 2 and 3 priorities 1 and 2 (plus 400 if hidden), and the moved item gets 3. Dragging
         * down onto a hidden item hides the moved item; dragging up past a visible one shows it.
         * Hiding and showing keep an item's old number, so every item is first numbered by its
         * position (plus 400 if hidden), which keeps the order and matches the renumbered range.
         */
        @Override
        public boolean onItemMove(int fromPosition, int toPosition) {
            //Нужно учесть что при перемещении из одного цикла в другой значения priority сбрасываются. такой подход упрощает всю систему сортировки и в данном случае мне кажется оправдан.
            int hiddenOffset = CategoriesFilter.CategoryPresentation.CATEGORY_PRESENTATION_HIDDEN_RATING;//такой варикнт совершенно не масштабироемый, нельзя расширить это решение до трех и более групп, но мне кажется и не нужно это
            for (int i=0; i<mCategorySortedList.size(); i++)
            {
                CategoriesFilter.CategoryPresentation presentation = mCategorySortedList.get(i);
                presentation.setPriority(i+(presentation.isHidden()?hiddenOffset:0));
            }
            CategoriesFilter.CategoryPresentation movingPresentation = mCategorySortedList.get(fromPosition);

            if(fromPosition<toPosition)
            {
                //проходим по всему диапазону и ЛИБО ставим приоритет текущей обработки ЛИБО
                // если в интервале никогда не встретился не hidden, то сбрасываем признак hidden (что приводит к смоу=ене цикла)
                // если мы переехали в hidden, то меняем признак на hidden
                for (int i=fromPosition+1; i<=toPosition; i++)
                {
                    CategoriesFilter.CategoryPresentation nextPresentation = mCategorySortedList.get(i);
                    // Each passed item shifts one place toward fromPosition. Their relative order
                    // does not change, so the sorted list stays consistent without updateItemAt on
                    // them.
                    nextPresentation.setPriority(i-1+(nextPresentation.isHidden()?hiddenOffset:0));
                    if(!movingPresentation.isHidden() && nextPresentation.isHidden())
                        movingPresentation.setHidden(true);
                }
            }
            else
            {
                for (int i=fromPosition-1; i>=toPosition; i--)
                {
                    CategoriesFilter.CategoryPresentation nextPresentation = mCategorySortedList.get(i);
                    // Moving up, each passed item shifts one place down, so it gets i+1.
                    nextPresentation.setPriority(i+1+(nextPresentation.isHidden()?hiddenOffset:0));
                    if(movingPresentation.isHidden() && !nextPresentation.isHidden())
                        movingPresentation.setHidden(false);
                }
            }
            // The final priority is the target index, plus 400 if the drag left the item hidden.
            movingPresentation.setPriority(toPosition+(!movingPresentation.isHidden()?0:hiddenOffset));

            // Only the moved item is re-sorted; SortedList moves it from fromPosition to its new
            // slot and fires onMoved.
            mCategorySortedList.updateItemAt(fromPosition, movingPresentation);

            fillNavigationPresentation(mCategorySortedList);

            // Every move is accepted, so the drag keeps going.
            return true;
        }

        @Override
        public void onItemDismiss(int position) {

        }
    };

    public void setNavigationPresentation(NavigationPresentation presentation)
    {
        mNavigationPresentation = presentation;
    }
}
