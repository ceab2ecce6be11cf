/*
 * Shows one category of facts as a scrolling list, grouped under subcategory headings, and handles
 * the app's options menu. The category comes from a view model observed in onActivityCreated.
 * onLoadFinished copies its subcategories into the list the adapter shares, rebuilds the adapter's
 * flat row list, and then runs any scroll request that arrived before the data. The adapter turns
 * each subcategory into a heading row followed by one row per fact, picks a layout for each row
 * type, and warms up images for the facts just after each bound row. Date, theme and language
 * changes from the menu restart the home screen with new parameters. The fragment is retained
 * across recreation, so the adapter and loaded data outlive each view.
 */
package ru.lordetro.android.yourday;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NavUtils;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import ru.lordetro.android.yourday.dyk.Dyk;
import ru.lordetro.android.yourday.image.ThumbnailDownloader;
import ru.lordetro.android.yourday.image.ThumbnalPrecacher;
import ru.lordetro.android.yourday.persistence.CategoryEntity;
import ru.lordetro.android.yourday.persistence.DateEntity;
import ru.lordetro.android.yourday.sync.CategoryViewModel;
import ru.lordetro.android.yourday.sync.CategoryViewModelFactory;
import ru.lordetro.android.yourday.utils.ApplicationPreferences;
import ru.lordetro.android.yourday.utils.LocalizeUtils;
import ru.lordetro.android.yourday.utils.RecyclerViewEmptySupport;
import ru.lordetro.android.yourday.utils.SpaceItemDecoration;
import ru.lordetro.android.yourday.utils.Utils;
import ru.lordetro.android.yourday.wikipedia.Title;

public class SubcategoryListFragment extends Fragment implements NavigationInterface {
  private static final String TAG = "vdnh.FListFragment";

  /**
   * Argument and saved-state keys; the subcategory and fact ids are read once in onCreate as
   * pending scroll targets.
   */
  public static final String
    EXTRA_CATEGORY_ID =
      "yourday.CATEGORY_ID";

  public static final String
          EXTRA_SUBCATEGORY_ID =
          "yourday.SUBCATEGORY_ID";

  public static final String
          EXTRA_FACT_ID =
          "yourday.FACT_ID";

  private Observable mRemoveAdsObservable;
  /**
   * Package-visible so RemoveAdsDisposeConsumer can end this subscription.
   */
  Disposable mRemoveAdsDisposable;

  private Observable mVideoAdsObservable;
  private Disposable mVideoAdsDisposable;

  private String mCategoryId;

  private CategoryViewModel mViewModel;

  private String mDate;
  private String mLang;

  /**
   * The same list object is handed to the adapter, so it is refilled in place and never replaced.
   */
  private ArrayList<Subcategory> mSubcategories = new ArrayList<>();
  private Category mCategory;

  private SubCategoryAdapter mAdapter;
  private ThumbnailDownloader mThumbnailDownloader;
  private RecyclerView mSubcategoryListView;
  private Toolbar mToolbar;

  /**
   * Package-visible for the remove-ads consumers, which change its visibility.
   */
  MenuItem mRemoveAdsMenuItem;

  /**
   * Pending scroll targets, set from the arguments or by navigate and cleared only once a matching
   * row has been found and scrolled to.
   */
  private String mScrollToSubcategory;
  private String mScrollToFact;

  /**
   * Limits the rate dialog to one showing per fragment instance.
   */
  private boolean isRateDialogShown = false;

  private ArrayList mAdsViewHolder =  new ArrayList();;

  /**
   * Every date, theme and language change goes through a home screen restart instead of reloading
   * this list.
   */
  private void goHome(Date date, String lang, String theme, FragmentActivity root) {
    HomeActivity.restartActivityWithParams(date, lang, theme, root);
  }

  /**
   * Maps body positions to a flat list of row descriptions built from mSubCategories; the footer
   * row is handled by the base HeaderFooterAdapter.
   */
  class SubCategoryAdapter extends RecyclerViewEmptySupport.HeaderFooterAdapter {
    /**
     * These values serve both as the row kind stored in ListItemDescription and as the
     * RecyclerView view type.
     */
    static final int
      VIEW_TYPE_SUBCATEGORY_NAME = 10,
      VIEW_TYPE_FACT_UNKNOWN = 11,
      VIEW_TYPE_FACT_NO_PICTURES = 12,
      VIEW_TYPE_FACT_ONE_PICTURE_V = 13,
      VIEW_TYPE_FACT_MANY_PICTURES = 14,
      VIEW_TYPE_SUBCATEGORY_EMPTY_NAME = 15,
      VIEW_TYPE_DYK_MORE = 16,
      VIEW_TYPE_FACT_ONE_PICTURE_H = 17
      ;
    ArrayList<Subcategory> mSubCategories;
    ArrayList<ListItemDescription> mListItems;
    /**
     * Every body holder created, kept so their fact views can be destroyed together in
     * clearHolders.
     */
    ArrayList<SubcategoryViewHolder> mHolders;
    Disposable mAdsRemovedDisposable;
    Observable<Boolean> mAdsRemovedObservable;
    Disposable mVideoLoadingDisposable;
    Observable<Boolean> mVideoLoadingObservable;

    private boolean mIsNeedAdsRefreshing = true;
    protected static final int VIEW_TYPE_ADS = 777;
    /**
     * Ad slots sit at multiples of ADS_POSITION_1, at most ADS_MAX_COUNT of them, so positions 7
     * and 14; onAdLoaded refreshes those positions.
     */
    protected static final int ADS_MAX_COUNT = 2;
    protected static final int ADS_POSITION_1 = 7;
    /**
     * Number of fact rows, headings not counted, that preparePresentationForNext warms up on each
     * bind.
     */
    static final int NUMBER_OF_NEXT_FACTS = 7;

    /**
     * Destroys each holder's fact view and forgets all holders; holders created afterwards are
     * tracked again from an empty list.
     */
    public void clearHolders() {
      for (SubcategoryViewHolder holder : mHolders) {
        holder.clear();
      }
      mHolders.clear();
    }

    /**
     * One row of the list. A heading carries only the subcategory name, while a fact row carries
     * its fact plus the name of the subcategory it belongs to.
     */
    class ListItemDescription {
      int mType;
      String mSubcategoryName;
      Fact mFact;
      ListItemDescription(int type, String subcategoryName, Fact fact) {
        mType = type;
        mSubcategoryName = subcategoryName;
        mFact = fact;
      }
    }

    /**
     * Calls getActivity(), so it must be built while the fragment is attached, as onCreate does.
     * Rows are built at once from whatever the shared list holds, which is empty until data loads.
     */
    SubCategoryAdapter(ArrayList<Subcategory> subcategories) {
      super(getActivity());
      mSubCategories = subcategories;
      mListItems = new ArrayList<>();
      fillListItems();
      addFooterView(Utils.getFooter(getActivity()));

      mHolders = new ArrayList<>(3);

    }

    @Override
    protected int getBodyItemCount() {
      int itemCount = mListItems.size();
      // The ad count is worked out first (20 rows give 20 / 7 = 2 slots, capped at 2) and is then
      // set to 0, so the body count equals the number of rows.
      int adsCount = itemCount / ADS_POSITION_1;
      adsCount = (adsCount > ADS_MAX_COUNT) ? ADS_MAX_COUNT : adsCount;
      Context context = SubcategoryListFragment.this.getContext();
      adsCount = (true) ? 0 : adsCount;
      return itemCount + adsCount;
    }

    @Override
    protected SubcategoryViewHolder onCreateHeaderViewHolder(View itemView) {
      return null;
    }

    @Override
    protected SubcategoryViewHolder onCreateFooterViewHolder(View itemView) {
      return new SubcategoryViewHolder(Utils.getFooter(getActivity()));
    }

    @Override
    public RecyclerView.ViewHolder onCreateBodyViewHolder(ViewGroup parent, int viewType) {
      RecyclerView.ViewHolder holder = null;
      if (viewType == VIEW_TYPE_ADS) {
        final ViewGroup container = (ViewGroup) LayoutInflater.from(getActivity())
                .inflate(R.layout.ads_container_layout, parent, false);
        // Picks the holder ADS_MAX_COUNT places from the end of the fragment's ad holder list, or
        // the first one when the list is shorter: 5 holders give index 3, 1 holder gives index 0.
        int index = SubcategoryListFragment.this.mAdsViewHolder.size()-ADS_MAX_COUNT;
        if (index < 0) index = 0;

        holder = (RecyclerView.ViewHolder) mAdsViewHolder.get(index);

        return holder;
      }
      // Pictured and unknown fact rows share the card layout; only headings and picture-less facts
      // get their own layouts.
      int layout = R.layout.list_item_subcategory_fact_card;
      switch (viewType) {
      case VIEW_TYPE_SUBCATEGORY_NAME:
        layout = R.layout.list_item_subdirectory;
        break;
      case VIEW_TYPE_SUBCATEGORY_EMPTY_NAME:
        layout = R.layout.list_item_subdirectory_empty_name;
        break;
      case VIEW_TYPE_FACT_NO_PICTURES:
        layout = R.layout.list_item_fact_row_nopicture;
        break;
      }
      final View view = LayoutInflater.from(getActivity()).inflate(layout, parent, false);
      holder = new SubcategoryViewHolder(view, viewType);
      mHolders.add((SubcategoryViewHolder) holder);
      return holder;
    }

    @Override
    public int getItemViewType(int position) {
      int type = super.getItemViewType(position);
      if (TYPE_ITEM == type) {
        // getPositionWithoutAds returns its input, so the body position and the row index are the
        // same; positions past the rows fall back to the base type.
        final int convertedPosition = getPositionWithoutAds(position);
        String name = "";
        if (SubcategoryListFragment.this.mCategory != null) {
          name = SubcategoryListFragment.this.mCategory.getName();
        }
        Context context = SubcategoryListFragment.this.getContext();
        if (false && position > 0 && position <= ADS_POSITION_1*2 && position % ADS_POSITION_1 == 0) return VIEW_TYPE_ADS;
        if (convertedPosition < mListItems.size()) {
          return mListItems.get(convertedPosition).mType;
        }
      }
      return type;
    }

    @Override
    public void onBindBodyViewHolder(RecyclerView.ViewHolder holder, int position) {
      Log.d(TAG, "onBindBodyViewHolder:"+position);
      if (VIEW_TYPE_ADS == getItemViewType(position)) {
        onBindAdsHolder(holder, position);
        return;
      }
      final int convertedPosition = getPositionWithoutAds(position);
      // Positions beyond the rows bind nothing.
      if (convertedPosition >= mListItems.size()) {
        return;
      }
      final int type = mListItems.get(convertedPosition).mType;
      switch (type) {
        case VIEW_TYPE_SUBCATEGORY_NAME:
          fillSubcategoryLayout((SubcategoryViewHolder) holder, convertedPosition);
          break;
        // An unnamed heading has no text to fill.
        case VIEW_TYPE_SUBCATEGORY_EMPTY_NAME:
          break;
        default:
          // Remembered so the fact row can ask for itself to be rebound.
          ((SubcategoryViewHolder) holder).mPosition = position;
          fillFactLayout((SubcategoryViewHolder) holder, convertedPosition);
      }
      // The warm-up starts at the bound row itself, so a freshly bound fact also gets its titles
      // or thumbnails requested.
      preparePresentationForNext(convertedPosition);
    }

    private void onBindAdsHolder(final RecyclerView.ViewHolder holder, int position) {
    }

    /**
     * Walks forward from position until NUMBER_OF_NEXT_FACTS fact rows are handled or the rows run
     * out, passing headings without counting them. With a heading at 0 and facts at 1 to 9,
     * binding row 0 handles facts 1 to 7 and stops at index 8.
     */
    private void preparePresentationForNext(int position) {
      int preparedCount = NUMBER_OF_NEXT_FACTS;
      while (position < mListItems.size() && preparedCount > 0) {
        final int type = mListItems.get(position).mType;
        switch (type) {
          case VIEW_TYPE_SUBCATEGORY_NAME:

            break;
          case VIEW_TYPE_SUBCATEGORY_EMPTY_NAME:
            break;
          default:
            Fact fact = mListItems.get(position).mFact;
            // Titles are requested first; their images can only be queued on a later bind, once
            // the fact has a title list.
            if (fact.getWikiTitles() == null) {
              fact.requestTitlesImages();
            } else {
              // Fact.getWikiTitle() list exist, try to get Images
              for (Title title: fact.getWikiTitles()) {
                String bigPictureURL = title.getBigPictureURL();
                String pageId = title.getTitle();
                // Titles without a big picture address are skipped.
                if (bigPictureURL != null) {
                  ThumbnalPrecacher.queueThumbnailS(bigPictureURL, pageId);
                }
              }
            }
            preparedCount--;
        }
        position++;
      }
    }

    private void fillFactLayout(SubcategoryViewHolder holder, int position) {
      final Fact fact = mListItems.get(position).mFact;
      holder.mFactViewHolder.fillView(fact);
    }

    /**
     * Flattens the subcategories into rows: one heading per subcategory, then one row per fact,
     * typed by its presentation. A heading is named or unnamed depending on whether its name is
     * null or empty. Subcategory "A" with 2 facts and "" with 1 fact give five rows: NAME, fact,
     * fact, EMPTY_NAME, fact. The list is cleared first, so calling this again after the shared
     * list changes rebuilds it from scratch.
     */
    private void fillListItems()
    {
      mListItems.clear();
      for (Subcategory subcategory : mSubCategories) {
        final String subcategoryName = subcategory.getName();

        ListItemDescription listItemDescription = null;

        if (subcategoryName != null && !subcategoryName.isEmpty()) {
          listItemDescription = new ListItemDescription(VIEW_TYPE_SUBCATEGORY_NAME, subcategoryName, null);
        } else {
          listItemDescription = new ListItemDescription(VIEW_TYPE_SUBCATEGORY_EMPTY_NAME, subcategoryName, null);
        }

        mListItems.add(listItemDescription);

        final ArrayList<Fact> facts = subcategory.getFacts();
        // A subcategory with null facts keeps its header row, and later subcategories still get
        // theirs.
        if (facts == null) continue;

        for (final Fact fact: facts) {

          final Fact.FactPresentation presentation = fact.getPresentation();

          // Any presentation other than the four checked, including null, keeps the unknown type,
          // which uses the picture card layout.
          int viewType = VIEW_TYPE_FACT_UNKNOWN;

          if (Fact.FactPresentation.MANY_IMAGES == presentation) {
            viewType = VIEW_TYPE_FACT_MANY_PICTURES;
          } else if (Fact.FactPresentation.ONE_IMAGE_H == presentation) {
            viewType = VIEW_TYPE_FACT_ONE_PICTURE_H;
          } else if (Fact.FactPresentation.ONE_IMAGE_V == presentation) {
            viewType = VIEW_TYPE_FACT_ONE_PICTURE_V;
          } else if (Fact.FactPresentation.NO_IMAGE == presentation) {
            viewType = VIEW_TYPE_FACT_NO_PICTURES;
          }
          ListItemDescription fi = new ListItemDescription(viewType, subcategoryName, fact);
          mListItems.add(fi);
        }
      }
    }
    private void fillSubcategoryLayout(SubcategoryViewHolder holder, int position) {
      final String name = mListItems.get(position).mSubcategoryName;
      holder.mSubcategoryNameTextView.setText(name);
    }
    /**
     * Ends the ads-removed subscription if it is live and redraws every row.
     */
    public void notifyAdsRemoved() {
      if (mAdsRemovedDisposable != null && !mAdsRemovedDisposable.isDisposed()) {
        mAdsRemovedDisposable.dispose();
      }
      mIsNeedAdsRefreshing = false;
      notifyDataSetChanged();
    }
    /**
     * The loaded flag is not read; any signal redraws the whole list.
     */
    final void notifyVideoLoaded(boolean loaded) {
      notifyDataSetChanged();
    }
    void refreshAdsListeners() {
    }
    private void showRewardedVideoDialog() {
    }
    /**
     * Returns pos as given, so callers index mListItems with a body position directly.
     */
    private int getPositionWithoutAds(int pos) {

    if (SubcategoryListFragment.this.mCategory != null) {
      String name = SubcategoryListFragment.this.mCategory.getName();
    }
      Context context = SubcategoryListFragment.this.getContext();
      if (true) return pos;
      int adsCount = pos / ADS_POSITION_1;
      if (adsCount > ADS_MAX_COUNT) {
        adsCount = ADS_MAX_COUNT;
      }
      return (pos - adsCount);
    }

    /**
     * Redraws the ad slot positions 7 and 14 that fall inside the body count; with 10 rows only
     * position 7 is refreshed.
     */
    public void onAdLoaded() {
      for (int i = 1; i <= ADS_MAX_COUNT; i++) {
        final int position = i * ADS_POSITION_1;
        if (position < getBodyItemCount()) {
          notifyItemChanged(position);
        }
      }
    }

    public void onAdError(int code) {

    }

    public void onStatusChanged(int status) {

    }

    /**
     * Detaching, as happens when onDestroyView clears the adapter, destroys all fact views made
     * for that list.
     */
    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
      clearHolders();
      super.onDetachedFromRecyclerView(recyclerView);
    }
  }

  /**
   * Holds either a heading TextView or a fact view helper, chosen by view type, and lets the
   * helper ask for its own row to be redrawn.
   */
  class SubcategoryViewHolder extends RecyclerView.ViewHolder implements FactListItemViewHolder.OnItemChangeListener {
    /**
     * Adapter position of the bound fact row; it stays -1 for headings and until the first bind.
     */
    int mPosition = -1;
    TextView mSubcategoryNameTextView;
    FactListItemViewHolder mFactViewHolder;
    /**
     * Used for the footer; it leaves both the text view and the fact helper null.
     */
    public SubcategoryViewHolder(View itemView) {
      super(itemView);
    }
    public SubcategoryViewHolder(View itemView, int viewType) {
      super(itemView);
      if (SubCategoryAdapter.VIEW_TYPE_SUBCATEGORY_NAME == viewType
              || SubCategoryAdapter.VIEW_TYPE_SUBCATEGORY_EMPTY_NAME == viewType) {
        mSubcategoryNameTextView = (TextView) itemView.findViewById(R.id.item_list_subcategory_name_textView);
      } else if (SubCategoryAdapter.VIEW_TYPE_FACT_NO_PICTURES == viewType) {
        // The picture-less layout is itself the fact row, while card layouts hand only their inner
        // table row to the helper.
        mFactViewHolder = new FactListItemNoPictureViewHolder(itemView,
                this,
                LayoutInflater.from( SubcategoryListFragment.this.getActivity()));
        mFactViewHolder.setCategoryNameShow(true);
      } else if ( SubCategoryAdapter.VIEW_TYPE_FACT_UNKNOWN == viewType
               || SubCategoryAdapter.VIEW_TYPE_FACT_ONE_PICTURE_V == viewType
               || SubCategoryAdapter.VIEW_TYPE_FACT_ONE_PICTURE_H == viewType
               || SubCategoryAdapter.VIEW_TYPE_FACT_MANY_PICTURES == viewType) {
        mFactViewHolder = new FactListItemViewHolder(itemView.findViewById(R.id.category_card_fact_tableRow),
                this,
                LayoutInflater.from(SubcategoryListFragment.this.getActivity()));
        mFactViewHolder.setCategoryNameShow(true);
      }
    }
    /**
     * Footer and heading holders have no fact helper, so only fact rows have anything to destroy.
     */
    public void clear() {
      if (null != mFactViewHolder) {
        mFactViewHolder.destroy();
      }
    }
    /**
     * Redraws this holder's row through the fragment's adapter, using the position stored at bind
     * time.
     */
    @Override
    public void onItemChanged() {
      SubcategoryListFragment.this.mAdapter.notifyItemChanged(mPosition);
    }
  }

  /**
   * Any id may be null. A null category id makes onCreate look for one in saved state, and null
   * subcategory and fact ids mean no scroll.
   */
  public static SubcategoryListFragment newInstance(String categoryId,
                                                    String subcategoryId,
                                                    String factId
                                                    ) {
    Bundle args = new Bundle();
    args.putSerializable(EXTRA_CATEGORY_ID, categoryId);
    args.putSerializable(EXTRA_SUBCATEGORY_ID, subcategoryId);
    args.putSerializable(EXTRA_FACT_ID, factId);

    SubcategoryListFragment fragment = new SubcategoryListFragment();
    fragment.setArguments(args);
    return fragment;
  }
  /**
   * Registers one observer for the fragment's lifetime. Later calls return early, so running
   * onActivityCreated again after recreation adds no second observer. Null categories are ignored.
   */
  private void observeCategoryViewModel(CategoryViewModel viewModel) {
    if (mObserver != null) {
      return;
    }
    mObserver = new Observer<Category>() {
      @Override
      public void onChanged(@Nullable Category category) {
        if (category != null) {
          SubcategoryListFragment.this.onLoadFinished(category);
        }
      }
    };
    viewModel.getCategoryObservable().observe(this, mObserver);
  }

  private Observer<Category> mObserver;

  private void onLoadFinished(Category category) {
    mCategory = category;
    if (mCategory != null) {
      if (mToolbar != null) {
        setTitle();
      }
    }
    ArrayList<Subcategory> subcategories = category.getSubcategories();
    // A category without a subcategory list keeps the current rows and any pending scroll.
    if (subcategories != null) {
      mSubcategories.clear();
      mSubcategories.addAll(subcategories);
      mAdapter.fillListItems();
      mAdapter.notifyDataSetChanged();
      // A pending subcategory wins over a pending fact; navigate scrolls at once now, because the
      // list is no longer empty.
      if (mScrollToSubcategory != null) {
        navigate(mCategoryId, mScrollToSubcategory, null);
      } else if (mScrollToFact != null) {
        navigate(mCategoryId, null, mScrollToFact);
      }
    }
  }

  /**
   * Scans body positions for the first fact row whose fact id equals factId and puts that row at
   * the top. If nothing matches, mScrollToFact stays set, and onLoadFinished retries it after the
   * next load when no subcategory target is pending.
   */
  private void scrollToFact(String factId) {
    int position = -1;
    for (int i = 0; i < mAdapter.getBodyItemCount(); i++) {
      int viewType = mAdapter.getItemViewType(i);
      if (SubCategoryAdapter.VIEW_TYPE_FACT_MANY_PICTURES == viewType
          || SubCategoryAdapter.VIEW_TYPE_FACT_NO_PICTURES == viewType
          || SubCategoryAdapter.VIEW_TYPE_FACT_ONE_PICTURE_H == viewType
          || SubCategoryAdapter.VIEW_TYPE_FACT_ONE_PICTURE_V == viewType
          || SubCategoryAdapter.VIEW_TYPE_FACT_UNKNOWN == viewType) {
        //get position (without ads)
        int relPos = mAdapter.getPositionWithoutAds(i);
        SubCategoryAdapter.ListItemDescription d = mAdapter.mListItems.get(relPos);

        if (d != null) {
          Fact fact = d.mFact;
          if (fact != null) {
            String id = fact.getId();
            // The fact's id may be null, but factId must not be.
            if (factId.equals(id)) {
              position = i;
              break;
            }
          }
        }
      }
    }

    if (position > -1) {
      mScrollToFact = null;
      LinearLayoutManager manager = (LinearLayoutManager) mSubcategoryListView.getLayoutManager();
      manager.scrollToPositionWithOffset(position, 0);
    }
  }

  /**
   * Turns the id into a name through the loaded subcategories, the last match winning; with no
   * match the id itself is compared with heading names. Only named headings are searched and the
   * first equal name is used, so two subcategories with the same name both lead to the first.
   */
  private void scrollToSubcategory(String subcategoryId) {
    int position = -1;
    String subcategoryName = subcategoryId;
    for (Subcategory subcategory: mSubcategories) {
      if (subcategoryId.equals(subcategory.getId())) {
        subcategoryName = subcategory.getName();
      }
    }

    for (int i = 0; i < mAdapter.getBodyItemCount(); i++) {
      int viewType = mAdapter.getItemViewType(i);

      if (SubCategoryAdapter.VIEW_TYPE_SUBCATEGORY_NAME == viewType) {
        //get position (without ads)
        int relPos = mAdapter.getPositionWithoutAds(i);

        String name = mAdapter.mListItems.get(relPos).mSubcategoryName;
        if (name.equals(subcategoryName)) {
          position = i;
          break;
        }
      }
    }
    // If no heading matches, the target stays pending.
    if (position > -1) {
      mScrollToSubcategory = null;
      LinearLayoutManager manager = (LinearLayoutManager) mSubcategoryListView.getLayoutManager();
      manager.scrollToPositionWithOffset(position, 0);
    }
  }

  /**
   * Uses the category name, followed by a space and the date formatted by FactLab when the
   * category has one, and sets it on both the stored toolbar and the activity's action bar.
   */
  private void setTitle() {
    StringBuilder title = new StringBuilder();
    title.append(mCategory.getName());
    if (mCategory.getDate() != null) {
      title.append(" ");
      String titleDate = FactLab.get().getTitle(mCategory.getDate());
      title.append(titleDate);
    }
    mToolbar.setTitle(title.toString());
    ((SingleFragmentActivity)getActivity()).getSupportActionBar().setTitle(title.toString());
  }
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setHasOptionsMenu(true);
    setRetainInstance(true);
    mToolbar = ((SingleFragmentActivity) getActivity()).getToolbar();
    setHasOptionsMenu(true);
    Bundle args = getArguments();
    mCategoryId = args.getString(EXTRA_CATEGORY_ID);
    // When the arguments lack a category id, it is taken from saved state and written back as new
    // arguments, so a later recreation finds it there; the new bundle holds only the category id.
    if (mCategoryId == null) {
      mCategoryId = savedInstanceState.getString(EXTRA_CATEGORY_ID);
      if (mCategoryId != null) {
        Bundle newArgs = new Bundle();
        newArgs.putSerializable(EXTRA_CATEGORY_ID, mCategoryId);
        setArguments(newArgs);
      }
    }
    // Scroll targets come from the original arguments and wait until data arrives.
    mScrollToSubcategory = args.getString(EXTRA_SUBCATEGORY_ID);
    mScrollToFact = args.getString(EXTRA_FACT_ID);
    mAdapter = new SubCategoryAdapter(mSubcategories);
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    if (mCategory != null) {
      if (mToolbar != null) {
        setTitle();
      }
    }
    ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    View subcategoryFragmentLayout = inflater.inflate(R.layout.fragment_list_subcategories, null, false);
    mSubcategoryListView = (RecyclerView) subcategoryFragmentLayout.findViewById(R.id.subcategory_list_RecyclerViewEmptySupport);
    mSubcategoryListView.setLayoutManager(new LinearLayoutManager(getActivity()));
    mSubcategoryListView.addItemDecoration(new SpaceItemDecoration());
    mSubcategoryListView.setAdapter(mAdapter);
    return subcategoryFragmentLayout;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // The toolbar is read again because the activity may be new after recreation.
    mToolbar = ((SingleFragmentActivity) getActivity()).getToolbar();
    if (mCategory != null) {
      if (mToolbar != null) {
        setTitle();
      }
    }
    final ViewGroup container = (ViewGroup) LayoutInflater.from(getActivity())
            .inflate(R.layout.ads_container_layout, mSubcategoryListView, false);

    if (mCategoryId != null) {
      // The second part of the category key is a date key whose parts are language, then date.
      // mDate must be set for the calendar menu item to open the picker.
      final String dateKey = CategoryEntity.parseKey(mCategoryId)[1];
      if (dateKey != null) {
        String[] dateLang = DateEntity.parseKey(dateKey);
        mLang = dateLang[0];
        mDate = dateLang[1];
      }
      CategoryViewModelFactory factory = new CategoryViewModelFactory(getActivity().getApplication(),
              mCategoryId);
      // The factory binds the view model to this category id; ViewModelProviders keeps one per
      // fragment.
      mViewModel = ViewModelProviders.of(this, factory).get(CategoryViewModel.class);
      observeCategoryViewModel(mViewModel);
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (resultCode != Activity.RESULT_OK) {
      return;
    }
    // Request code 0 is the one given to the date picker through setTargetFragment.
    if (requestCode == 0) {
      Date date = (Date) data.getSerializableExtra("EXTRA_DATE");
      // The time of the choice is recorded as now, not as the picked date.
      FactLab.get().setLastUserChooseDate(new Date());
      HomeActivity.restartActivityWithParams(date, FactLab.get().getLang(), FactLab.get().getCurrentTheme(), getActivity());
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    String theme;
    int id = item.getItemId();
    int menuGroupId = item.getGroupId();
    // Without a date parsed from the category key, the calendar action is consumed and nothing
    // opens.
    if (id == R.id.menu_item_calendarButton) {
      if (mDate == null) return true;
      FragmentManager fm = getActivity().getSupportFragmentManager();
      DatePickerFragment datePickerFragment = DatePickerFragment.newInstance(LocalizeUtils.dateStringToDate(mDate));
      datePickerFragment.setTargetFragment(SubcategoryListFragment.this, 0);
      datePickerFragment.show(fm, "date");
    } else if (id == R.id.menu_item_themeButton) {
      FactLab factLab = FactLab.get(getContext().getApplicationContext());

      theme = "dark";

      // Flips the theme: "dark" becomes "light", and any other value becomes "dark".
      if ("dark".equals(factLab.getCurrentTheme())) {
        theme = "light";
      }
      factLab.setPreferenceTheme(theme);

      goHome(factLab.getDate(), factLab.getLang(), theme, getActivity());
    } else if (id == R.id.menu_item_shareButton) {

      // Opens an address decoded from Base64 at runtime in whatever app handles it; the ads-off
      // item below opens the same address.
      Intent intent = new Intent(Intent.ACTION_VIEW)
        .setData(
          Uri.parse(new String(Base64.decode("aHR0cHM6Ly90Lm1lL2FsZXhzdHJhbm5pa2xpdGU=", Base64.DEFAULT)))
        );
      startActivity(intent);

    } else if (id == R.id.menu_item_adsOffButton) {
      Intent intent = new Intent(Intent.ACTION_VIEW)
        .setData(
          Uri.parse(new String(Base64.decode("aHR0cHM6Ly90Lm1lL2FsZXhzdHJhbm5pa2xpdGU=", Base64.DEFAULT)))
        );
      startActivity(intent);
    } else if (menuGroupId == R.id.menu_group_lang) {
      String locale;
      FactLab factLab = FactLab.get(getContext().getApplicationContext());

      switch (id) {
        case R.id.menu_item_lang_en:
          locale = "en";
          break;
        case R.id.menu_item_lang_de:
          locale = "de";
          break;
        case R.id.menu_item_lang_es:
          locale = "es";
          break;
        case R.id.menu_item_lang_fr:
          locale = "fr";
          break;
        case R.id.menu_item_lang_pt:
          locale = "pt";
          break;
        case R.id.menu_item_lang_ru:
          locale = "ru";
          break;
        // An unmatched language item keeps the current language, so the check below skips the
        // restart.
        default:
          locale = factLab.getLang();
      }

      if (!locale.equals(factLab.getLang())) {
        factLab.setLang(locale);
        goHome(factLab.getDate(), locale, factLab.getCurrentTheme(), getActivity());
      }
    } else if (id == R.id.menu_item_plugin_otd_widget) {
      Intent intent = new Intent(Intent.ACTION_VIEW,
                                 Uri.parse("market://details?id=ru.lordetro.android.atthisdaywidgetapp"));
      startActivity(intent);
    } else if (id == R.id.menu_item_plugin_dyk) {
      String appUri = Dyk.getDykAppUri();
      Intent intent = new Intent(Intent.ACTION_VIEW,
                                 Uri.parse(appUri));
      startActivity(intent);
    } else if (id == android.R.id.home) {
      if (NavUtils.getParentActivityName(getActivity()) != null) {
        NavUtils.navigateUpFromSameTask(getActivity());
      }
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_home, menu);
    // MenuBuilder lets overflow items show their icons too.
    if (menu instanceof MenuBuilder) {
      MenuBuilder m = (MenuBuilder) menu;
      m.setOptionalIconsVisible(true);
    }
    MenuItem cal = menu.findItem(R.id.menu_item_calendarButton);
    cal.setIcon("dark".equals(FactLab.get(getActivity()).getCurrentTheme())
                ? R.drawable.ic_v_calendar_white
                : R.drawable.ic_v_calendar);

    final String lang = FactLab.get().getLang();


    int[] plugins = PluginManager.getAllPluginIds();
    MenuItem plugin = menu.findItem(R.id.menu_item_pluginButton);
    // Each plugin item is hidden when PluginManager says it is not wanted for the current
    // language.
    for(int pluginId: plugins) {
      if (!PluginManager.isNeedToShow(pluginId, lang, getActivity())) {
        menu.findItem(pluginId).setVisible(false);
      }
    }

    final boolean needToHideAdsOff = false;

    if (needToHideAdsOff) {
      menu.findItem(R.id.menu_item_adsOffButton).setVisible(false);
    }
	}

  void refreshMenuAdsListeners() {
  }

  @Override
  public void onStart() {
    super.onStart();
  }

  @Override
  public void onResume() {
    // The ads flags are fixed to false, so the first condition always holds and the rate dialog
    // depends only on FactLab allowing it and on it not having been shown by this retained
    // instance.
    super.onResume();

    String name;
    if (mCategory != null) {
      name = mCategory.getName();
    }
    FactLab factLab = FactLab.get(getActivity().getApplicationContext());
    final boolean hasAds = false;
    final boolean hasReward = false;
    if ((!hasAds || !hasReward)
    && factLab.isRateAllowed()
    && !isRateDialogShown) {
      showRateDialog();
    }
    if (mAdsViewHolder != null && mAdsViewHolder.size() > 0) {
      Iterator iterator = mAdsViewHolder.iterator();
      while (iterator.hasNext()) {
      }
    }

  }

  @Override
  public void onPause() {
    if (mAdsViewHolder != null && mAdsViewHolder.size() > 0) {
      Iterator iterator = mAdsViewHolder.iterator();
      while (iterator.hasNext()) {
      }
    }
    super.onPause();
  }

  @Override
  public void onStop() {
    super.onStop();
  }

  @Override
  public void onDestroyView() {
    // The retained adapter outlives this view, so the old list lets go of it here.
    mSubcategoryListView.setAdapter(null);
    super.onDestroyView();
  }

  @Override
  public void onDestroy() {
    // Destroys every fact view the adapter still tracks once the fragment itself goes away.
    mSubcategoryListView.setAdapter(null);
    if (mAdapter != null) {
      mAdapter.clearHolders();
    }
    if (mAdsViewHolder != null) {
      Iterator iterator = mAdsViewHolder.iterator();
      while (iterator.hasNext()) {
      }
    }
    super.onDestroy();
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

    // Only the category id is saved; the scroll targets are not.
    if (mCategoryId != null) {
      outState.putSerializable(EXTRA_CATEGORY_ID, mCategoryId);
    }
  }

  @Override
  public void navigate(String categoryId, String subcategoryId, String factId) {
    // Acts only on this fragment's category and only when a target is given. Before subcategories
    // load, the targets are stored for onLoadFinished; after that, a subcategory id takes
    // precedence over a fact id.
    if (categoryId == null || !categoryId.equals(mCategoryId)) return;
    if (subcategoryId == null && factId == null) return;
    if (mSubcategories.size() == 0) {
      mScrollToSubcategory = subcategoryId;
      mScrollToFact = factId;
      return;
    }

    if (subcategoryId != null) {
      scrollToSubcategory(subcategoryId);
    } else if (factId != null) {
      scrollToFact(factId);
    }
  }

  private void showRateDialog() {
    // The flag is set before showing, so repeated resumes do not stack dialogs.
    isRateDialogShown = true;
    FragmentManager fm = getActivity().getSupportFragmentManager();
    RateItFragment dialog = RateItFragment.newInstance();
    dialog.show(fm, getString(R.string.rate_it_header));
  }

  private void showRewardedVideoDialog() {
  }

  /**
   * If the user's last date choice was made today, the cached date is reloaded and then set from
   * the loaded category, or the home screen restarts when no category is loaded. On any other day
   * the home screen restarts on today.
   */
  private void tryLoadFromCacheOrGoHome() {
    final Context context = getContext().getApplicationContext();
    final FactLab factLab = FactLab.get(context);
    long userChooseTimestamp = ApplicationPreferences.getUserChooseDateTime(context);
    Date userChooseDate = new Date(userChooseTimestamp);
    Date currentDate = new Date();

    if (Utils.isSameDay(currentDate, userChooseDate)) {
      factLab.loadCachedDate();
      if (mCategory == null) {
        goHome(factLab.getDate(), factLab.getLang(),
               factLab.getCurrentTheme(), getActivity());
      } else {
        factLab.setDate(mCategory.getDate());
      }
    } else {
      goHome(currentDate, factLab.getLang(),
             factLab.getCurrentTheme(), getActivity());
    }
  }

  public void notifyAdsRemoved() {
    // Does nothing before onCreate has built the adapter.
    if (null != mAdapter) {
      mAdapter.notifyAdsRemoved();
    }
  }
}
