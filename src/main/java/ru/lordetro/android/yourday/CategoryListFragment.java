/*
 * Shows the fact categories for one language and day in a RecyclerView, with each card holding up
 * to three favorite facts and a "more" link. Data arrives mainly through CategoryListViewModel
 * observers, which call the private onLoadFinished. That method filters the categories into the
 * shared mCategories list that CategoryAdapter reads, starts a background thread that requests
 * fact title images, and hands the list to HomeActivity. A polling task posted on a Handler
 * watches mIsRefreshing, mLoadingStatus and a 21-second limit to end the swipe spinner or show the
 * error panel with its reload button. The options menu opens the date picker, restarts
 * HomeActivity for theme or language changes, or fires outside view intents.
 */
package ru.lordetro.android.yourday;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.appindexing.Action;
import com.google.firebase.appindexing.FirebaseUserActions;
import com.google.firebase.appindexing.builders.Actions;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import ru.lordetro.android.yourday.dyk.Dyk;
import ru.lordetro.android.yourday.firebase.IndexHelper;
import ru.lordetro.android.yourday.image.ThumbnailDownloader;
import ru.lordetro.android.yourday.reference.ManagedBitmapCache;
import ru.lordetro.android.yourday.sync.CategoryListRepository;
import ru.lordetro.android.yourday.sync.CategoryListViewModel;
import ru.lordetro.android.yourday.sync.FactsSyncUtils;
import ru.lordetro.android.yourday.utils.LocalizeUtils;
import ru.lordetro.android.yourday.utils.RecyclerViewEmptySupport;
import ru.lordetro.android.yourday.utils.SpaceItemDecoration;
import ru.lordetro.android.yourday.utils.Utils;

/**
 * The instance is retained across configuration changes (setRetainInstance in onCreate), so
 * mCategories, mAdapter and the Handler outlive each view hierarchy, and onCreateView reattaches
 * the same adapter to a new RecyclerView.
 */
public class CategoryListFragment extends Fragment implements
    ThumbnailDownloader.ThumbnailDownloaderListener<ImageView> {

  /**
   * Argument keys written by newInstance. onCreate reads the language back with getString, which
   * works because the stored Serializable is a String.
   */
  public static final String ARGS_LANG = "ru.lordetro.android.yourday.LANG";
  public static final String ARGS_DATE = "ru.lordetro.android.yourday.DATE";
  public static final String TAG = "vdnh.CLFragment";
  private static final boolean DEBUG = true;
  public static final String DIALOG_DATE = "date";
  private static final boolean LOGD = true;

  private ManagedBitmapCache mManagedBitmapCache;
  private Date mDate;
  private Handler mImageHandler;
  private RecyclerView mCategoryListView;
  private LinearLayoutManager mLinearLayoutManager;
  /**
   * The same list instance is handed to CategoryAdapter in onCreate, so clear and addAll here
   * change what the adapter shows directly. Each change is followed by notifyDataSetChanged. The
   * background image task reads it only through a copy.
   */
  private ArrayList<Category> mCategories;
  private CategoryAdapter mAdapter;
  /**
   * Set to the swipe start time by DataOnRefreshListener, then overwritten with the elapsed time
   * in the ViewModel path of onLoadFinished.
   */
  private long mRefreshTime;
  private TextView mReloadButton;
  private Toolbar mToolbar;
  private String mYearsAgoString;
  private int mCurrentYear;
  /**
   * A non-null value means the ViewModel observers are already registered, and
   * observeCategoryListViewModel then returns at once.
   */
  private Observer<List<Category>> mObserver;
  private Observer<String> mLoadingStatusObserver;
  private CategoryListViewModel mViewModel;
  private String mSelectedCategoryId = null; // category for animation after loading
  /**
   * Number of fact rows per card. It must match CategoryViewHolder, whose constructor fills
   * indices 0 to 2 of an array of this length, and onBindBodyViewHolder loops up to it.
   */
  private static int FACT_MAX_COUNT = 3;
  /**
   * True while data is awaited. It is set by onCreateView when the list is empty, and by refresh
   * and showLoading. It is cleared by loads, by mRefreshingTask once the list has three or more
   * categories, and by showLoadingError.
   */
  private boolean mIsRefreshing = false;
  private boolean canUseCache = true;
  /**
   * Reset each time polling restarts. mRefreshingTask gives up once more than REFRESH_TIME, 21,000
   * ms, has passed since this value was set.
   */
  private long mStartRefreshingMillis;
  private static final long REFRESH_TIME = 21_000L;
  /**
   * Last non-null status pushed by the ViewModel's loading-status observer, read by
   * mRefreshingTask on each poll.
   */
  private String mLoadingStatus = "STATUS_LOADING";
  /**
   * Makes sure indexContent starts the view action at most once per fragment instance.
   */
  private boolean isViewActionStarted = false;
  private ThumbnailDownloader mThumbnailDownloader;
  private View mEmptyListView;
  @Nullable
  private View mLoadingPanel;
  private Observable mVideoAdsObservable;
  private Disposable mVideoAdsDisposable;
  private Observable mRemoveAdsObservable;
  private int mLoaderId;
  private FactLab mUnModFactLab;
  Parcelable mListState;
  Disposable mRemoveAdsDisposable;
  private String mLang;
  private SwipeRefreshLayout mSwipeRefreshLayout;
  private String indexDescription;
  private String indexContentUrl;
  private String indexContentTitle;
  private boolean isRateDialogShown;
  MenuItem mRemoveAdsMenuItem;

  /**
   * Runs on its own thread. It iterates a snapshot so the UI thread clearing or refilling
   * mCategories does not disturb the loop; the unsynchronized copy can hold null slots from a clear
   * running meanwhile, which are skipped. Only facts whose wiki titles are still null get a
   * request.
   */
  private final Runnable mLoadPresentationTask = new Runnable() {
    @Override public void run() {
      if (mCategories != null) {

        ArrayList<Category> categoriesCopy = new ArrayList<>(mCategories);
        for (Category c :
            categoriesCopy) {
          if (c == null) {
            continue;
          }
          ArrayList<Fact> facts = c.getFavoriteFacts();
          for (Fact fact :
              facts) {
            if (fact.getWikiTitles() == null) {
              fact.requestTitlesImages();
            }
          }
        }
      }
    }
  };

  /**
   * Runs on the main-thread Handler about once a second while a load is pending. If still
   * refreshing and the status is an error or more than 21 s have passed, it shows the error panel.
   * If the status is loading, it reposts itself after 1,000 ms. Any other status stops the polling
   * and leaves the spinner as it is. Example: started at time t and still loading at t+22,000
   * gives the error panel. Exceptions are logged so a failure here does not reach the UI thread's
   * looper.
   */
  private final Runnable mRefreshingTask = new Runnable() {
    @Override
    public void run() {
      try {
        // Three or more categories count as loaded here, and the flag is cleared even if no load
        // callback has done so yet.
        if (mCategories != null && mCategories.size() > 2) {
          mIsRefreshing = false;
        }
        if (mIsRefreshing) {
          if (mLoadingStatus == "STATUS_ERROR"
              || System.currentTimeMillis() - mStartRefreshingMillis > REFRESH_TIME) {
            showLoadingError();
            stopRefreshingAnimation();
          } else if (mLoadingStatus == "STATUS_LOADING") {
            mImageHandler.postDelayed(this, 1_000);
          }
        } else {
          stopRefreshingAnimation();
        }
      } catch (Exception e) {
        Log.e(TAG, "Can't refresh subcategories list", e);
      }
    }
  };

  /**
   * Packs the date and language into the arguments. Either may be null, and onCreate then takes
   * the missing value from FactLab.
   */
  public static CategoryListFragment newInstance(Date date, String lang) {
    Bundle args = new Bundle();
    args.putSerializable(ARGS_DATE, date);
    args.putSerializable(ARGS_LANG, lang);
    CategoryListFragment fragment = new CategoryListFragment();
    fragment.setArguments(args);
    return fragment;
  }

  /**
   * langCode is the 1-based index of lang in languages_code_array, or 1 when lang is absent, which
   * is the same as the first entry. The year, zero-based month and day are then appended as
   * unpadded decimals and the whole string is parsed as an int. Example: lang at index 2 gives
   * langCode 3, and month 11 with day 3 gives "3" + year digits + "11" + "3". The result is stored
   * only in mLoaderId.
   */
  private int generateLoaderId(final String lang, final Date date) {
    int langCode = 1;
    String[] langCodes = getResources().getStringArray(R.array.languages_code_array);
    for (int i = 0; i < langCodes.length; i++) {
      String code = langCodes[i];
      if (code.equals(lang)) {
        langCode = i+1;
        break;
      }
    }
    Calendar calendar = Calendar.getInstance();
    calendar.setTime(date);
    String s = "" + calendar.get(Calendar.YEAR) + calendar.get(Calendar.MONTH) + calendar
        .get(Calendar.DATE);
    return Integer.parseInt(langCode + s);
  }

  /**
   * Builds an App Indexing view action from the title and URL prepared in onCreate.
   */
  private Action getDayViewAction() {
    return Actions.newView(indexContentTitle, indexContentUrl);
  }

  /**
   * Registers the content with IndexHelper, then starts the view action for this fragment if it
   * has not been started yet.
   */
  private void indexContent(@NonNull final String title, @NonNull final String url) {
    IndexHelper.indexContent(title, url);
    if (!isViewActionStarted) {
      FirebaseUserActions.getInstance().start(getDayViewAction());
      isViewActionStarted = true;
    }
  }

  /**
   * Same as the two-argument form but without a URL. updateTitle calls this overload each time the
   * title changes, while the view action is still started only once.
   */
  private void indexContent(@NonNull final String title) {
    IndexHelper.indexContent(title);
    if (!isViewActionStarted) {
      FirebaseUserActions.getInstance().start(getDayViewAction());
      isViewActionStarted = true;
    }
  }

  /**
   * The adapter is built on the still-empty mCategories so onCreateView can attach it before any
   * data exists. Values from the arguments take precedence, and FactLab fills in any that are
   * null. The hosting activity must implement ResourceManager for the thumbnail cache cast.
   */
  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Because the instance is retained, this runs once per fragment rather than once per rotation,
    // so the list and adapter created below persist.
    setRetainInstance(true);
    setHasOptionsMenu(true);

    FactLab lab = FactLab.get(getActivity().getApplication());
    mCategories = new ArrayList<>();
    mAdapter = new CategoryAdapter(mCategories);
    mImageHandler = new Handler();
    mCurrentYear = Calendar.getInstance().get(Calendar.YEAR);

    Bundle args = getArguments();
    if (args != null) {
      mDate = (Date) args.getSerializable(ARGS_DATE);
      mLang = args.getString(ARGS_LANG);
    }

    if (mDate == null) mDate = lab.getDate();
    if (mLang == null) mLang = lab.getLang();
    mManagedBitmapCache = ((ResourceManager)getActivity()).getThumbnailCache();

    // Example: language "en" gives index_site_url + "en/" + the date string + ".html". The same
    // URL is passed to IndexHelper and used by getDayViewAction.
    indexContentUrl =
        getString(R.string.index_site_url) + mLang + "/" + LocalizeUtils.dateToDateString(mDate)
        + ".html";
    IndexHelper.setIndexContentUrl(indexContentUrl);
    indexDescription = getString(R.string.index_content_description);
    indexContentTitle = indexDescription;
    IndexHelper.setIndexName(indexContentTitle);
  }

  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // The ViewModel is scoped to this fragment. Its key is set before observing, so the first
    // delivered list belongs to this language and date.
    mViewModel = ViewModelProviders.of(this).get(CategoryListViewModel.class);
    mViewModel.setLangDateKey(mLang, LocalizeUtils.dateToDateString(mDate));
    observeCategoryListViewModel(mViewModel);

    getActivity().getLayoutInflater().inflate(R.layout.ads_container_layout, mCategoryListView, false);
  }

  /**
   * Non-OK results are ignored. Request code 0 is the one given to DatePickerFragment in
   * onOptionsItemSelected. The chosen date goes to HomeActivity.updateDate after recording the
   * moment of the user's choice in FactLab.
   */
  @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (resultCode != Activity.RESULT_OK) {
      return;
    }
    if (requestCode == 0) {
      Date date = (Date) data.getSerializableExtra("EXTRA_DATE");
      FactLab.get().setLastUserChooseDate(new Date());
      ((HomeActivity)getActivity()).updateDate(date);
    }
  }

/**
 * Shows icons in the overflow through MenuBuilder when the menu is of that type, and picks the
 * white calendar icon for the dark theme. Each plugin item that PluginManager reports as not
 * needed for the current language and activity is hidden.
 */
@Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);

    inflater.inflate(R.menu.menu_home, menu);
    if (menu instanceof MenuBuilder) {
      final MenuBuilder menuBuilder = (MenuBuilder) menu;
      menuBuilder.setOptionalIconsVisible(true);
    }
    MenuItem calendarItem = menu.findItem(R.id.menu_item_calendarButton);
    boolean isDarkTheme = getActivity() != null && "dark".equals(FactLab.get(getActivity()).getCurrentTheme());
    int resourceId = isDarkTheme ? R.drawable.ic_v_calendar_white : R.drawable.ic_v_calendar;
    calendarItem.setIcon(resourceId);

    final String lang = FactLab.get().getLang();
    int[] pluginKeys = PluginManager.getAllPluginIds();
    final MenuItem pluginButton = menu.findItem(R.id.menu_item_pluginButton);
    for (int key : pluginKeys) {
      if (!PluginManager.isNeedToShow(key, lang, getActivity())) {
        menu.findItem(key).setVisible(false);
      }
    }

    if (false) {
      menu.findItem(R.id.menu_item_adsOffButton).setVisible(false);
    }
  }

  /**
   * The host activity must be a SingleFragmentActivity for the toolbar and a HomeActivity for
   * toolbar clicks. The list view must be a RecyclerViewEmptySupport, because of the cast when
   * setting the empty view.
   */
  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater,
      ViewGroup container,
      Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_list_category, null, false);

    mCategoryListView = (RecyclerView) view.findViewById(R.id.list_RecyclerViewEmptySupport);
    mLinearLayoutManager =  new LinearLayoutManager(getActivity());
    mCategoryListView.setLayoutManager(mLinearLayoutManager);
    mCategoryListView.addItemDecoration(new SpaceItemDecoration());
    mEmptyListView = view.findViewById(R.id.empty_list_View);
    ((RecyclerViewEmptySupport)mCategoryListView).setEmptyView(mEmptyListView);
    mCategoryListView.setAdapter(mAdapter);
    mLoadingPanel = mEmptyListView;

    mToolbar = ((SingleFragmentActivity) getActivity()).getToolbar();
    // Jumps back to today only when the shown date is a different day, through
    // HomeActivity.updateDate.
    mToolbar.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Log.d(TAG, "click on toolbar");
        String lang = FactLab.get().getLang();
        String theme = FactLab.get().getCurrentTheme();
        Date date = new Date();
        if (!Utils.isSameDay(mDate, date)) {
          ((HomeActivity)getActivity()).updateDate(date);
        }
      }
    });
    updateTitle(mDate);
    mSwipeRefreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.swipeRefreshLayout);
    mSwipeRefreshLayout.setOnRefreshListener(new DataOnRefreshListener());

    // After a rotation, a retained list that still holds categories skips the spinner. An empty
    // list starts it, and polling is then restarted with a fresh clock.
    if (mCategories == null || mCategories.size() == 0) {
      mIsRefreshing = true;
    }
    mSwipeRefreshLayout.setRefreshing(mIsRefreshing);
    mStartRefreshingMillis = System.currentTimeMillis();
    mImageHandler.post(mRefreshingTask);

    mReloadButton = (TextView) view.findViewById(R.id.reload_button);
    // Resets the polling clock before refresh(), which clears the list and asks the repository for
    // fresh data. The spinner is then forced on.
    mReloadButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        mStartRefreshingMillis = System.currentTimeMillis();
        refresh();
        mSwipeRefreshLayout.setRefreshing(true);
      }
    });

    return view;
  }

  /**
   * Empties the shared list and redraws the adapter. It does nothing before onCreate has created
   * the list.
   */
  public void clearData() {
    if (mCategories != null) {
      mCategories.clear();
      if (mAdapter != null) {
        mAdapter.notifyDataSetChanged();
      }
    }
  }

  public void notifyAdsRemoved() {
    if (mAdapter != null) {
      mAdapter.notifyAdsRemoved();
    }
  }

  /**
   * Holders are cleared first. Setting the adapter to null then makes RecyclerView call
   * CategoryAdapter.onDetachedFromRecyclerView, which destroys every fact row holder.
   */
  @Override
  public void onDestroy() {
    if (mAdapter != null) {
      mAdapter.clearHolders();
    }
    if (mCategoryListView != null) {
      mCategoryListView.setAdapter(null);
    }

    if (isViewActionStarted) {
      FirebaseUserActions.getInstance().start(getDayViewAction());
    }

    super.onDestroy();
  }

  /**
   * Disposes the video-ads subscription, if any, when the menu is torn down.
   */
  @Override public void onDestroyOptionsMenu() {
    if (mVideoAdsDisposable != null && !mVideoAdsDisposable.isDisposed()) {
      mVideoAdsDisposable.dispose();
    }
    super.onDestroyOptionsMenu();
  }

  /**
   * Drops queued thumbnail requests when the view goes away, if a downloader exists.
   */
  @Override
  public void onDestroyView() {
    if (mThumbnailDownloader != null) {
      mThumbnailDownloader.clearQueue();
    }
    super.onDestroyView();
  }

  /**
   * Loader-based entry. Unlike the private ViewModel overload, it saves the facts and makes the
   * lab current, but only when more than one category survives filtering. Fewer than two clears
   * the list and shows the error panel, after the spinner has been stopped.
   */
  public void onLoadFinished(Loader<FactLab> loader, FactLab factLab) {
    Log.d(TAG, "fragment onLoadFinished");
    mCategories.clear();
    List<Category> categories = factLab.getCategories();
    // CategoriesFilter receives a new ArrayList, so anything it does to its argument leaves the
    // lab's own list unchanged.
    ArrayList<Category> filtered =
        CategoriesFilter.filterCategories(new ArrayList<>(categories), FactLab.get()
            .getLang(), getContext().getApplicationContext());
    mCategories.addAll(filtered);
    mAdapter.notifyDataSetChanged();

    if (mCategories !=null && mCategories.size() > 1 ) {
      factLab.saveFacts();
      factLab.makeCurrent();
      // start loading images
      Thread thread = new Thread(mLoadPresentationTask);
      thread.start();
    }
    if (mIsRefreshing) {
      mIsRefreshing = false;
      mSwipeRefreshLayout.setRefreshing(mIsRefreshing);
    }
    // Example: filtering leaves one category, so the list is emptied, the empty view appears, and
    // showLoadingError sets the error text and the reload button.
    if (mCategories.size() < 2) {
      mCategories.clear();
      mAdapter.notifyDataSetChanged();
      showLoadingError();
    }
    // isAdded keeps getActivity from being null here, and the host must be a HomeActivity.
    if (isAdded()) {
      HomeActivity homeActivity = (HomeActivity)getActivity();
      homeActivity.dataSetChanged(mCategories);
    }
    scrollToSelectedCategory();
  }

  public void onLoaderReset(Loader<FactLab> loader) {
    // nothing to do
  }

  /**
   * Calendar opens DatePickerFragment targeted at this fragment with request code 0, and the
   * result comes back in onActivityResult. Theme toggles "dark" to "light", while any other value
   * becomes "dark"; it is saved and the activity restarts with the same date and language. Share
   * and ads-off both open a view intent on a URI decoded from the same Base64 constant. Plugin
   * items open their own URIs. The super result is returned in every case.
   */
  @Override public boolean onOptionsItemSelected(MenuItem item) {
    Intent i;
    int itemId = item.getItemId();
    int groupId = item.getGroupId();

    if (itemId == R.id.menu_item_calendarButton) {
      FragmentManager fm = getActivity().getSupportFragmentManager();
      DatePickerFragment dialog = DatePickerFragment.newInstance(mDate);
      dialog.setTargetFragment(CategoryListFragment.this, 0);
      dialog.show(fm, DIALOG_DATE);
    } else if (itemId == R.id.menu_item_themeButton) {
      FactLab lab = FactLab.get(getContext().getApplicationContext());
      String theme = lab.getCurrentTheme();
      if ("dark".equals(theme)) {
        theme = "light";
      } else {
        theme = "dark";
      }
      lab.setPreferenceTheme(theme);
      Date date = lab.getDate();
      String lang = lab.getLang();
      restartHomeActivity(date, lang, theme);
    } else if (itemId == R.id.menu_item_shareButton) {
      i = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(
          new String(Base64.decode("aHR0cHM6Ly90Lm1lL2FsZXhzdHJhbm5pa2xpdGU=", Base64.DEFAULT))));
      startActivity(i);
    } else if (itemId == R.id.menu_item_adsOffButton) {
      i = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(
          new String(Base64.decode("aHR0cHM6Ly90Lm1lL2FsZXhzdHJhbm5pa2xpdGU=", Base64.DEFAULT))));
      startActivity(i);
    } else if (groupId == R.id.menu_group_lang) {
      String lang = FactLab.get().getLang();
      switch (itemId) {
        case R.id.menu_item_lang_en:
          lang = "en";
          break;
        case R.id.menu_item_lang_ru:
          lang = "ru";
          break;
        case R.id.menu_item_lang_de:
          lang = "de";
          break;
        case R.id.menu_item_lang_fr:
          lang = "fr";
          break;
        case R.id.menu_item_lang_pt:
          lang = "pt";
          break;
        case R.id.menu_item_lang_es:
          lang = "es";
          break;
      }
      if (!lang.equals(FactLab.get().getLang())) {
        restartHomeActivity(FactLab.get().getDate(), lang, FactLab.get().getCurrentTheme());
      }
    } else if (itemId == R.id.menu_item_plugin_otd_widget) {
      i = new Intent(Intent.ACTION_VIEW,
          Uri.parse("market://details?id=ru.lordetro.android.atthisdaywidgetapp"));
      startActivity(i);
    } else if (itemId == R.id.menu_item_plugin_dyk) {
      String pkg = Dyk.getDykAppUri();
      i = new Intent(Intent.ACTION_VIEW, Uri.parse(pkg));
      startActivity(i);
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onPause() {
    Log.d(TAG, "fragment onPause");
    super.onPause();
  }

  /**
   * The rate dialog is offered when FactLab allows it and at most once per fragment instance,
   * since showRateDialog sets isRateDialogShown.
   */
  @Override
  public void onResume() {
    super.onResume();
    Log.d(TAG, "fragment onResume");
    final FactLab factLab = FactLab.get(getActivity().getApplicationContext());
    boolean isDialogDisplays = false || false;
    if (!isDialogDisplays && factLab.isRateAllowed() && !isRateDialogShown) {
      showRateDialog();
    }
  }

  @Override public void onStart() {
    super.onStart();
    if (mAdapter != null) {
      mAdapter.refreshAdsListeners();
    }
  }

  /**
   * Disposes the adapter's ads-removed and video-loading subscriptions when they are still active.
   */
  @Override public void onStop() {
    if (mAdapter != null) {
      if (mAdapter.mAdsRemovedDisposable != null && !mAdapter.mAdsRemovedDisposable.isDisposed()) {
        mAdapter.mAdsRemovedDisposable.dispose();
      }
      if (mAdapter.mVideoLoadingDisposable != null && !mAdapter.mVideoLoadingDisposable.isDisposed()) {
        mAdapter.mVideoLoadingDisposable.dispose();
      }
    }
    super.onStop();
  }

  /**
   * Thumbnail callbacks only log. isResponseActual returns true, so every download counts as
   * current for its target.
   */
  @Override
  public void onThumbnailDownloaded(ImageView imageView,
      Bitmap thumbnail) {
    Log.i(TAG, "onThumbnailDownloaded");
  }

  @Override public boolean isResponseActual(ImageView target, String url) {
    return true;
  }

  /**
   * The list is emptied and the adapter notified before holders are cleared, so no bound card
   * keeps showing stale facts. canUseCache is set to false. The repository is asked to refresh,
   * and new data reaches the fragment through the ViewModel observer. Polling restarts with a
   * fresh clock.
   */
  protected void refresh() {
    mCategories.clear();
    mAdapter.notifyDataSetChanged();
    mAdapter.clearHolders();
    mIsRefreshing = true;
    canUseCache = false;
    showLoading();
    CategoryListRepository.getInstance(getContext(), mLang, LocalizeUtils.dateToDateString(mDate))
        .refeshDataFromUI(getContext().getApplicationContext());
    mStartRefreshingMillis = System.currentTimeMillis();
    mImageHandler.post(mRefreshingTask);
  }

  /**
   * Delegates to HomeActivity, which restarts itself with these date, language and theme values.
   */
  public void restartHomeActivity(Date date, String lang, String theme) {
    HomeActivity.restartActivityWithParams(date, lang, theme, getActivity());
  }

  /**
   * Navigates only when the host implements NavigationInterface. Otherwise a click on a card
   * header or "more" does nothing.
   */
  public void showCategory(String categoryIdKey) {
    FragmentActivity activity = getActivity();
    if (activity instanceof NavigationInterface) {
      ((NavigationInterface)activity).navigate(categoryIdKey, null, null);
    }
  }

  void refreshMenuAdsListeners() {
  }

  /**
   * The loading text is set only while the panel is visible, which means the list is empty and the
   * empty view is showing. The reload button is hidden then.
   */
  private void showLoading() {
    mIsRefreshing = true;
    mSwipeRefreshLayout.setRefreshing(mIsRefreshing);
    View panel = mLoadingPanel;
    if (panel != null && panel.getVisibility() == View.VISIBLE) {
      TextView textView = (TextView) panel.findViewById(R.id.loading_textView);
      textView.setText(R.string.loading_inprogress);
      mReloadButton.setVisibility(View.GONE);
    }
  }

  /**
   * Returns early when the fragment is detached or not added, because getString and FactLab need a
   * context. The title starts with app_name for today and on_this_day for any other day, followed
   * by a space and the lab's title for the date when that is non-null. The same text goes to the
   * toolbar, the action bar and indexContent.
   */
  private void updateTitle(final Date date) {
    if (isDetached()) {
      return;
    }
    if (!isAdded()) {
      return;
    }
    FactLab lab = FactLab.get(getContext());
    StringBuilder sb = new StringBuilder();
    if (Utils.isSameDay(new Date(), date)) {
      sb.append(getString(R.string.app_name));
    } else {
      sb.append(getString(R.string.on_this_day));
    }
    String title = lab.getTitle(date);
    if (title != null) {
      sb.append(" ");
      sb.append(title);
    }
    mToolbar.setTitle(sb.toString());
    ((SingleFragmentActivity)getActivity()).getSupportActionBar().setTitle(sb.toString());
    indexContent(sb.toString());
  }

  /**
   * Reads the target category id from the activity intent. The extra is removed only once the list
   * and layout manager exist, so an early call leaves it for a later load and a successful pass
   * does not scroll again on the next one. A category that is not found scrolls nowhere.
   */
  private void scrollToSelectedCategory() {
    Intent intent = getActivity().getIntent();
    if (intent == null) {
      return;
    }
    mSelectedCategoryId =
        intent.getStringExtra("ru.lordetro.android.yourday.APP_CATEGORY_ID");
    if (mSelectedCategoryId !=null) {
      if (mCategories==null || mLinearLayoutManager == null) return;
      intent.removeExtra("ru.lordetro.android.yourday.APP_CATEGORY_ID");
      int targetIndex = -1;
      Category targetCategory = null;
      int offset = 0;
      int screenWidth = ((SingleFragmentActivity)getActivity()).getDisplaySize().x;
      final int displayOrientation = getActivity().getResources().getConfiguration().orientation;
      // Finds the adapter position of the target category. Since no ads row is shown, the index in
      // mCategories is used as is.
      for (int i = 0; i < mCategories
          .size(); i++) {
        Category category = mCategories.get(i);
        if (mSelectedCategoryId.equals(category
            .getIdKey())) {
          targetIndex = i;
          targetCategory = category;
          // With an ads row at position 2, category indices from 2 on would shift by one; no ads
          // row is shown, as in getBodyItemCount.
          final boolean needAdsViews = false;
          if (needAdsViews && i >= CategoryAdapter.ADS_POSITION) {
            // add ads banner offset
            targetIndex++;
          }
          break;
        }
      }
      if (targetCategory != null) {
        // The offset estimates the height of the favorite facts shown above the target fact. When
        // no fact id is given, the offset stays 0 and the card's top is used. When the fact is not
        // found, every favorite fact is summed.
        String factIdKey = intent.getStringExtra("ru.lordetro.android.yourday.APP_FACT_ID");
        if (factIdKey != null) {
          ArrayList<Fact> facts = targetCategory.getFavoriteFacts();
          if (facts != null) {
            for (int j = 0; j < facts.size(); j++) {
              Fact fact = facts.get(j);
              // The loop stops at the target fact, so only the facts before it add height.
              if (fact.toEntity().factId.equals(factIdKey)) {
                break;
              }
              Fact.FactPresentation presentation = fact.getPresentation();
              // Per-fact height as a share of screen width, portrait/landscape: plain 0.5/0.2,
              // ONE_IMAGE_V 0.35/0.3, ONE_IMAGE_H 1/0.45, MANY_IMAGES 1.1/0.45. Example, portrait
              // with width 1080: a plain fact then a ONE_IMAGE_V fact before the target give 540 +
              // 378 = 918. Each += truncates to int.
              if (presentation == null || presentation.equals(Fact.FactPresentation.NO_IMAGE)
                  || presentation.equals(Fact.FactPresentation.UNKNOWN)) {
                // standard fact item to display
                if (displayOrientation == Configuration.ORIENTATION_PORTRAIT) {
                  offset += (screenWidth * 0.5);
                } else {
                  offset += (screenWidth * 0.2);
                }
              } else if (presentation.equals(Fact.FactPresentation.ONE_IMAGE_V)) {
                if (displayOrientation == Configuration.ORIENTATION_PORTRAIT) {
                  offset += (screenWidth * 0.35);
                } else {
                  offset += (screenWidth * 0.3);
                }
              } else if (presentation.equals(Fact.FactPresentation.ONE_IMAGE_H)) {
                if (displayOrientation == Configuration.ORIENTATION_PORTRAIT) {
                  offset += (screenWidth * 1);
                } else {
                  offset += (screenWidth * 0.45);
                }
              } else if (presentation.equals(Fact.FactPresentation.MANY_IMAGES)) {
                if (displayOrientation == Configuration.ORIENTATION_PORTRAIT) {
                  offset += (screenWidth * 1.1);
                } else {
                  offset += (screenWidth * 0.45);
                }
              }
            }
          }
        }
      }
      if (targetIndex > -1) {
        // A negative offset puts the card's top that many pixels above the list's top edge,
        // bringing the target fact row near the top.
        mLinearLayoutManager.scrollToPositionWithOffset(targetIndex, offset * (-1));
        mSelectedCategoryId = null;
      }
    }
  }

  /**
   * Both observers are bound to this fragment's lifecycle, so LiveData stops delivering once it is
   * destroyed. The list is copied before onLoadFinished, so the fragment's processing never
   * touches the list held by the ViewModel. A null status is ignored and the last one is kept.
   */
  private void observeCategoryListViewModel(final CategoryListViewModel viewModel) {
    if (mObserver != null) return;

    mObserver = new Observer<List<Category>>() {
      @Override
      public void onChanged(@Nullable List<Category> categories) {
        if (categories != null) {
          if (LOGD) {
            Log.d(TAG, "ViewModel changed:" + CategoryListFragment.this + mViewModel
                .getLangDateKeyValue() + ":" + categories.size());
          }
          ArrayList<Category> categoriesCopy = new ArrayList<>(categories);
          onLoadFinished(categoriesCopy);
        }
      }
    };
    viewModel.getCategoryListObservable().observe(this, mObserver);
    mLoadingStatusObserver = new Observer<String>() {
      @Override public void onChanged(@Nullable String string) {
        if (string != null) {
          mLoadingStatus = string;
        }
      }
    };
    viewModel.getLoadingStatus().observe(this, mLoadingStatusObserver);
  }

  /**
   * ViewModel path. mRefreshTime becomes elapsed time only when a swipe set it beforehand. An
   * empty result empties the list and leaves the spinner to mRefreshingTask.
   * The same two-category minimum applies; facts are not saved here.
   */
  private void onLoadFinished(ArrayList<Category> categories) {
    mRefreshTime = System.currentTimeMillis() - mRefreshTime;
    Log.d(TAG, "sync fragment onLoadFinished time:" + mRefreshTime);

    mCategories.clear();
    if (categories.size() == 0) {
      mAdapter.notifyDataSetChanged();
      return;
    }
    ArrayList<Category> filtered =
        CategoriesFilter.filterCategories(new ArrayList<>(categories), FactLab.get()
            .getLang(), getContext().getApplicationContext());
    mCategories.addAll(filtered);
    mAdapter.notifyDataSetChanged();

    if (mCategories !=null && mCategories.size() > 1 ) {
      // start loading images
      Thread thread = new Thread(mLoadPresentationTask);
      thread.start();
    }
    if (mIsRefreshing) {
      mIsRefreshing = false;
      mSwipeRefreshLayout.setRefreshing(mIsRefreshing);
    }
    if (mCategories.size() < 2) {
      mCategories.clear();
      mAdapter.notifyDataSetChanged();
      showLoadingError();
    }
    // Only this path also asks HomeActivity to open the drawer on first launch.
    if (isAdded()) {
      HomeActivity homeActivity = (HomeActivity)getActivity();
      homeActivity.dataSetChanged(mCategories);
      homeActivity.openDrawerAtFirstLaunch();
    }
    scrollToSelectedCategory();
  }

  /**
   * Restarts the activity with the date, language and theme currently stored in FactLab.
   */
  private void restartHomeActivity() {
    FactLab lab = FactLab.get(getActivity());
    restartHomeActivity(lab.getDate(), lab.getLang(), lab.getCurrentTheme());
  }


  /**
   * Acts only once onCreateView has set the panel. Clearing mIsRefreshing here also makes the next
   * run of mRefreshingTask stop the spinner instead of reposting. The panel is forced visible even
   * if the list is not empty.
   */
  private void showLoadingError() {
    if (mLoadingPanel != null) {
      mIsRefreshing = false;
      mSwipeRefreshLayout.setRefreshing(mIsRefreshing);
      TextView textView = (TextView) mLoadingPanel.findViewById(R.id.loading_textView);
      textView.setText(R.string.loading_error);
      mLoadingPanel.setVisibility(View.VISIBLE);
      mReloadButton.setVisibility(View.VISIBLE);
    }
  }

  /**
   * The null check covers calls before onCreateView. Unlike showLoadingError, it leaves
   * mIsRefreshing untouched.
   */
  private void stopRefreshingAnimation() {
    if (mSwipeRefreshLayout != null) {
      mSwipeRefreshLayout.setRefreshing(false);
    }
  }

  private void showRewardedVideoDialog() {
  }

  /**
   * The flag is set before showing, so a later onResume of this instance does not open a second
   * dialog.
   */
  private void showRateDialog() {
    isRateDialogShown = true;
    final FragmentManager supportFragmentManager = getActivity()
        .getSupportFragmentManager();
    RateItFragment dialog = RateItFragment.newInstance();
    dialog.show(supportFragmentManager, getString(R.string.rate_it_header));
  }

  /**
   * Only switches the UI to the loading state and requests no data itself.
   */
  public void startDataFetcher() {
    showLoading();
  }

  /**
   * Switches to a new day: it recomputes the loader id, empties the list, retitles, shows the
   * loading state and restarts polling. It then points the ViewModel at the new key, creating the
   * ViewModel if this runs before onActivityCreated, and starts an immediate sync for the language
   * and the date in milliseconds.
   */
  public void updateDate(Date date) {
    mDate = date;
    mLoaderId = generateLoaderId(mLang, mDate);

    mCategories.clear();
    if (mAdapter!=null) mAdapter.notifyDataSetChanged();
    updateTitle(date);
    showLoading();
    mStartRefreshingMillis = System.currentTimeMillis();
    mImageHandler.post(mRefreshingTask);
    if (mViewModel == null) {
      mViewModel = ViewModelProviders.of(this).get(CategoryListViewModel.class);
    }
    mViewModel.setLangDateKey(mLang, LocalizeUtils.dateToDateString(mDate));

    FactsSyncUtils.startImmediateSync(getContext(), mLang, mDate.getTime());
  }

  /**
   * Records the swipe start time so the ViewModel path of onLoadFinished can log the elapsed load
   * time.
   */
  class DataOnRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    @Override public void onRefresh() {
      mRefreshTime = System.currentTimeMillis();
      refresh();
    }
  }

  /**
   * Body items map to categories in the fragment's shared list, and the single footer comes from
   * Utils.getFooter. With needAdsViews and isAdsNeeded fixed at false, no TYPE_ADS row is produced
   * and each body position equals its category index.
   */
  class CategoryAdapter extends RecyclerViewEmptySupport.HeaderFooterAdapter {
    protected static final int TYPE_ADS = 777;
    Observable<Boolean> mAdsRemovedObservable;
    Disposable mAdsRemovedDisposable;
    /**
     * -1 means no ads row position has been recorded. Only getItemViewType sets it.
     */
    private int mAdsPosition = -1;
    private boolean mIsNeedAdsRefreshing = true;
    private static final int ADS_POSITION = 2;
    Observable<Boolean> mVideoLoadingObservable;
    Disposable mVideoLoadingDisposable;

    ArrayList<Category> mCategories;
    /**
     * Every body holder ever created is appended and none is removed, so clearHolders and
     * destroyHolders reach all of them.
     */
    ArrayList<RecyclerView.ViewHolder> mHolders;

    CategoryAdapter(ArrayList<Category> categories) {
      super(getActivity());
      mCategories = categories;
      mHolders = new ArrayList<>(3);
      addFooterView(Utils.getFooter(getActivity()));
    }

    /**
     * Rebinds the ads row only when its position is known.
     */
    final void notifyVideoLoaded(boolean isLoaded) {
      if (mAdsPosition != -1) {
        mIsNeedAdsRefreshing = false;
        notifyItemChanged(mAdsPosition);
        Log.d(TAG, "Ads view notified");
      }
    }

    private void onBindAdsHolder(final RecyclerView.ViewHolder holder, final int position) {
    }

    /**
     * Clears the fact rows of each category holder while keeping them usable for later binds.
     */
    void clearHolders() {
      for (int i = 0; i < mHolders
          .size(); i++) {
        RecyclerView.ViewHolder holder = mHolders.get(i);
        if (holder instanceof CategoryViewHolder) {
          CategoryViewHolder cvh = (CategoryViewHolder) holder;
          cvh.clear();
        }
      }
    }

    /**
     * Releases the fact rows of each category holder, and is called when the adapter leaves the
     * RecyclerView.
     */
    void destroyHolders() {
      for (int i = 0; i < mHolders
          .size(); i++) {
        RecyclerView.ViewHolder holder = mHolders.get(i);
        if (holder instanceof CategoryViewHolder) {
          ((CategoryViewHolder) holder).destroy();
        }
      }
    }

    /**
     * Example: 5 categories give 5, since the ads term adds 0.
     */
    @Override protected int getBodyItemCount() {
      final boolean needAdsViews = false;
      int count = mCategories.size();
      return count + (count > 0 && needAdsViews ? 1 : 0);
    }

    @Override public int getItemViewType(final int position) {
      CategoryListFragment.this.getContext();
      final boolean isAdsNeeded = false;

      if (isAdsNeeded) {

        ArrayList<Category> list = mCategories;
        if (list != null && list.size() > 0 && position == ADS_POSITION) {
          mAdsPosition = position;
          return TYPE_ADS;
        }
      }
      return super.getItemViewType(position);
    }

    /**
     * Stops listening for ads-removed events and removes the ads row only if one was recorded.
     */
    public void notifyAdsRemoved() {
      if (mAdsRemovedDisposable != null && !mAdsRemovedDisposable.isDisposed()) {
        mAdsRemovedDisposable.dispose();
      }
      if (mAdsPosition != -1) {
        notifyItemRemoved(mAdsPosition);
      }
    }

    /**
     * Both ad callbacks rebind the fixed position 2 regardless of mAdsPosition.
     */
    public void onAdError(final int adsType) {
      notifyItemChanged(ADS_POSITION);
    }

    public void onAdLoaded() {
      notifyItemChanged(ADS_POSITION);
    }

    /**
     * Every body holder is a CategoryViewHolder, because onCreateBodyViewHolder only builds those,
     * so the cast holds and dataPosition equals position.
     */
    @Override
    public void onBindBodyViewHolder(RecyclerView.ViewHolder holder, int position) {
      long time = 0;
      if (LOGD) {
        time = System.currentTimeMillis();
      }

      if (getItemViewType(position) == TYPE_ADS && false) {
        onBindAdsHolder(holder, position);
        return;
      }
      int dataPosition = position;
      if (false && position > ADS_POSITION) {
        dataPosition = position - 1;
      }
      onBindBodyViewHolder((CategoryViewHolder) holder, dataPosition);
    }

    /**
     * Fills all three rows each time, passing null for rows beyond the favorite facts so a
     * recycled card shows no stale fact. "More" depends on the category's total fact count, not
     * the number of favorites. Example: 5 facts with 2 favorites fills rows 0 and 1, clears row 2
     * and shows "more". The position is stored for onItemChanged.
     */
    public void onBindBodyViewHolder(CategoryViewHolder holder, int position) {
      Category category = mCategories.get(position);
      holder.mCategoryTitleTextView.setText(category.getName());
      holder.mShowCategoryOnClickListener.mCategoryIdKey = category.getIdKey();
      ArrayList<Fact> favs = category.getFavoriteFacts();
      if (LOGD) Log.d(TAG, "favoriteFacts:" + favs.size());
      for (int i = 0; i < FACT_MAX_COUNT; i++) {
        if (favs.size() > i) {
          holder.mFactViewHolders[i].fillView(favs.get(i));
        } else {
          holder.mFactViewHolders[i].fillView(null);
        }
      }
      if (category.getFactsCount() <= FACT_MAX_COUNT) {
        holder.mMoreView.setVisibility(View.GONE);
      } else {
        holder.mMoreView.setVisibility(View.VISIBLE);
      }
      holder.mPosition = position;
    }

    /**
     * Inflates a category card and records the holder in mHolders for later clear and destroy
     * passes.
     */
    public RecyclerView.ViewHolder onCreateBodyViewHolder(ViewGroup parent, int viewType) {
      LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
      long time = 0;
      if (LOGD) {
        time = System.currentTimeMillis();
      }
      RecyclerView.ViewHolder holder;

      if (viewType == TYPE_ADS && false) {
        holder = null;
      } else {
        ViewGroup categoryCard =
            (ViewGroup) layoutInflater.inflate(R.layout.category_card, parent, false);
        holder = new CategoryViewHolder(categoryCard, this);
      }

      mHolders.add(holder);
      return holder;
    }

    /**
     * The footer holder uses the one-argument constructor, so its fact array stays null and clear
     * and destroy return early for it.
     */
    @Override
    protected CategoryViewHolder onCreateFooterViewHolder(View footerView) {
      return new CategoryViewHolder(Utils.getFooter(getActivity()));
    }

    /**
     * No header views are added, so no header holder is built.
     */
    @Override
    protected CategoryViewHolder onCreateHeaderViewHolder(View headerView) {
      return null;
    }

    @Override public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
      destroyHolders();
      super.onDetachedFromRecyclerView(recyclerView);
    }

    public void onStatusChanged(int newStatus) {
    }

    void refreshAdsListeners() {
    }

    /**
     * Replaces the contents of the adapter's list, which is the fragment's mCategories instance,
     * so the fragment's list changes too. It does not notify the adapter.
     */
    public void setCategoryList(List<Category> categories) {
      if (mCategories == null) {
        mCategories = new ArrayList<>();
      }
      mCategories.clear();
      mCategories.addAll(categories);
    }
  }

  /**
   * Card holders wire the header title and "more" to one click listener and build three fact rows
   * that show the category name. Through OnItemChangeListener, a change in any row rebinds this
   * card.
   */
  class CategoryViewHolder extends RecyclerView.ViewHolder
      implements FactListItemViewHolder.OnItemChangeListener {
    ViewGroup mContainer;
    ShowCategoryOnClickListener mShowCategoryOnClickListener;
    TextView mCategoryTitleTextView;
    FactListItemViewHolder[] mFactViewHolders;
    View mMoreView;
    int mPosition = -1;
    CategoryAdapter mAdapter;

    public CategoryViewHolder(View itemView) {
      super(itemView);
    }

    public CategoryViewHolder(ViewGroup container, CategoryAdapter adapter) {
      super(container);
      mContainer = container;
      mAdapter = adapter;
      mShowCategoryOnClickListener = new ShowCategoryOnClickListener();
      mCategoryTitleTextView =
          (TextView) mContainer.findViewById(R.id.category_card_header_textView);
      mCategoryTitleTextView.setOnClickListener(mShowCategoryOnClickListener);
      mMoreView = mContainer.findViewById(R.id.category_card_more_textView);
      mMoreView.setOnClickListener(mShowCategoryOnClickListener);

      mFactViewHolders = new FactListItemViewHolder[FACT_MAX_COUNT];
      mFactViewHolders[0] = new FactListItemViewHolder(mContainer
          .findViewById(R.id.category_card_fact1_tableRow), this,
          getActivity().getLayoutInflater());
      mFactViewHolders[0].setCategoryNameShow(true);
      mFactViewHolders[1] = new FactListItemViewHolder(mContainer
          .findViewById(R.id.category_card_fact2_tableRow), this,
          getActivity().getLayoutInflater());
      mFactViewHolders[1].setCategoryNameShow(true);
      mFactViewHolders[2] = new FactListItemViewHolder(mContainer
          .findViewById(R.id.category_card_fact3_tableRow), this,
          getActivity().getLayoutInflater());
      mFactViewHolders[2].setCategoryNameShow(true);
    }

    public void clear() {
      if (mFactViewHolders == null) return;
      for (FactListItemViewHolder factHolder :
          mFactViewHolders) {
        factHolder.clear();
      }
    }

    public void destroy() {
      if (mFactViewHolders == null) return;
      for (FactListItemViewHolder factHolder :
          mFactViewHolders) {
        factHolder.destroy();
      }
    }

    @Override
    public void onItemChanged() {
      // Uses the position from the last bind, which is -1 before any bind.
      mAdapter.notifyItemChanged(mPosition);
    }

    class ShowCategoryOnClickListener implements View.OnClickListener {
      String mCategoryIdKey;

      /**
       * The id key is reset on every bind, so a recycled holder navigates to the category it
       * currently shows.
       */
      public void onClick(View view) {
        showCategory(mCategoryIdKey);
      }
    }
  }
}
