/*
 * Builds and runs the side navigation drawer. It turns a list of categories into flat
 * NavigationRow entries: optional install and home rows, then each category followed by its
 * subcategory rows, then settings. It hands these to a NavigationAdapter and turns row clicks into
 * navigation through the host activity. Deferred actions live in mPendingTask: navigate runs them
 * before it returns, while the result of the date picker waits for the drawer-closed listener in
 * portrait. A requested fact set with setNavigationFact is searched for on background threads each
 * time the rows are rebuilt, and the first match navigates on the main thread.
 */
package ru.lordetro.android.yourday;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NavUtils;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.wrappers.InstantApps;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ru.lordetro.android.yourday.dyk.Dyk;
import ru.lordetro.android.yourday.persistence.CategoryEntity;
import ru.lordetro.android.yourday.persistence.DateEntity;
import ru.lordetro.android.yourday.sync.CategoryListRepository;
import ru.lordetro.android.yourday.sync.CategoryListViewModel;
import ru.lordetro.android.yourday.utils.Utils;

/**
 * Fragment used for managing interactions for and presentation of a navigation drawer.
 */

public class NavigationDrawerFragment extends Fragment implements NavigationAdapter.ClickListener, NavigationInterface, NavigationPresentation {

    private static final String TAG = "NavigationDrawerFragmen";

    /**
     * Fixed ids of the non-category rows; navigate checks a clicked id against these rows before
     * treating it as a category id key.
     */
    public static final String HOME_ROW_ID = "c1e95e45-96f0-4513-b74b-056c0df63bf1";
    public static final String SETTING_ROW_ID = "c1e95e45-96f0-4513-b74b-056c0df63bf2";
    public static final String SHARE_ROW_ID = "c1e95e45-96f0-4513-b74b-056c0df63bf3";
    public static final String DOWNLOAD_ROW_ID = "c1e95e45-96f0-4513-b74b-056c0df63bf4";
    public static final String ADS_OFF_ROW_ID = "c1e95e45-96f0-4513-b74b-056c0df63bf5";

    /**
     * Category name or fact short id to open once categories are loaded; navigateToFact clears it
     * on the first match.
     */
    private String mNavigationFact;

    /**
     * Row objects kept so navigate can compare a clicked id with their ids; while a row is null
     * its branch never matches.
     */
    private NavigationRow mDownloadRow;

    private RecyclerView mRecyclerView;
    private DrawerLayout mDrawerLayout;
    NavigationRow mCalendarRow;
    NavigationRow mHomeRow;
    NavigationRow mSettingsRow;
    private NavigationRow mShareRow;
    NavigationRow mCategoriesManagementRow;
    private NavigationRow mAdsOffRow;
    List<NavigationRow> mNavigationRows;

    private NavigationAdapter mAdapter;
    /**
     * Id key of the category being shown: it picks the highlighted icon in fillNavigation, is
     * parsed in onActivityCreated, and clicking it again only closes the drawer.
     */
    private String mCurrentId;
    /**
     * Action to run once; both drawer listeners and the end of navigate run it and then set it
     * back to null.
     */
    private Runnable mPendingTask;
    /**
     * Drawer content view found in setUp; while it is null, the open and close calls do not move
     * the drawer and postDelayed drops its runnable.
     */
    private View mContainerView;
    /** Runs the navigation that the fact lookup threads find. */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    /**
     * The fragment framework needs this empty public constructor to recreate the fragment.
     */
    public NavigationDrawerFragment() {
    }

    private ActionBarDrawerToggle mDrawerToggle;

    /**
     * Header rows of categories that have several subcategories do nothing on click; plain
     * category rows and subcategory rows navigate, and subcategory rows also pass their
     * subcategory id.
     */
    @Override
    public void clickNavigationRow(NavigationRow navigationRow) {
        if (NavigationRow.TYPE_CATEGORY_WITH_SUBCATEGORIES != navigationRow.type){
            clickNavigationRow(navigationRow.id, navigationRow.subcategoryId);
        }
    }

    /**
     * Passes no fact id; nothing happens when the fragment is detached or the host does not
     * implement NavigationInterface.
     */
    @Override
    public void clickNavigationRow(String mainRowId, String subRowId) {
        FragmentActivity a = getActivity();
        if (a instanceof NavigationInterface){
            ((NavigationInterface)a).navigate(mainRowId, subRowId, null);
        }
    }

    /**
     * Users of this fragment must call this method to set up the navigation drawer interactions.
     *
     * @param drawerLayout     The DrawerLayout containing this fragment's UI.
     * @param needDrawerToggle Whether an ActionBarDrawerToggle is attached to the toolbar.
     */
    public void setUp(DrawerLayout drawerLayout, Toolbar toolbar, boolean needDrawerToggle) {
        // The container is looked up in the activity layout, not in this fragment's view, so setUp
        // needs the activity's content to be set first.
        mContainerView = getActivity().findViewById(R.id.fragment_navigation_drawer);
        mDrawerLayout = drawerLayout;

        if (needDrawerToggle){

            mDrawerToggle = new ActionBarDrawerToggle(getActivity(), mDrawerLayout, toolbar,
                    R.string.drawer_open, R.string.drawer_close) {
                @Override
                public void onDrawerClosed(View drawerView) {
                    super.onDrawerClosed(drawerView);

                    getActivity().invalidateOptionsMenu();
                    // calls onPrepareOptionsMenu()

                    if (mPendingTask != null){
                        // Work queued while the drawer was open, such as the restart after a date
                        // pick, runs only once the drawer has fully closed, and is cleared so it
                        // runs once.
                        mPendingTask.run();
                        mPendingTask = null;
                    }
                }

                @Override
                public void onDrawerOpened(View drawerView) {
                    super.onDrawerOpened(drawerView);

                    getActivity().invalidateOptionsMenu(); // calls onPrepareOptionsMenu()
                }
            };

            // A layout keeps one listener here, so only the listener of the chosen branch is
            // active.
            mDrawerLayout.setDrawerListener(mDrawerToggle);


            // syncState is deferred to a later pass of the main loop, so the toggle icon reads the
            // drawer state after setup has finished.
            mDrawerLayout.post(new Runnable() {
                @Override
                public void run() {
                    mDrawerToggle.syncState();
                }
            });

        }else{
            // With no toggle, this bare listener is still needed so pending tasks run when the
            // drawer closes.
            mDrawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
                @Override
                public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {

                }

                @Override
                public void onDrawerOpened(@NonNull View drawerView) {

                }

                @Override
                public void onDrawerClosed(@NonNull View drawerView) {
                    if (mPendingTask != null){
                        mPendingTask.run();
                        mPendingTask = null;
                    }
                }

                @Override
                public void onDrawerStateChanged(int newState) {

                }
            });
        }

    }

    /**
     * Observing starts only if a current id was set before this point: the second part of that id
     * key is a date key, which gives the language and date for the view model.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (mCurrentId != null){
            String[] categoryIdKeyWithoutTheme = CategoryEntity.parseKey(mCurrentId);
            String longDateKey = categoryIdKeyWithoutTheme[1];
            if (longDateKey != null){
                String [] parts = DateEntity.parseKey(longDateKey);
                String lang = parts[0];
                String date = parts[1];
                mViewModel = ViewModelProviders.of(this).get(CategoryListViewModel.class);
                mViewModel.setLangDateKey(lang , date);
                observeCategoryListViewModel(mViewModel);
            }
        }

    }

    /**
     * Each non-null list is filtered for the view model's language and rebuilt into rows. The rows
     * replace the adapter data only when their count differs from what is shown: for example, 5
     * rows shown and 7 built replaces them, while 5 and 5 returns early with no refresh and no
     * fact lookup.
     */
    private void observeCategoryListViewModel(final CategoryListViewModel viewModel) {
        viewModel.getCategoryListObservable().observe(this, new Observer<List<Category>>() {
            @Override
            public void onChanged(List<Category> categoryList) {
                if (categoryList != null) {
                    final ArrayList<Category> finalCategories = CategoriesFilter.filterCategories((ArrayList<Category>)categoryList, viewModel.getLang(), getContext().getApplicationContext());
                    List<NavigationRow> newNavigation = fillNavigation(finalCategories);
                    List<NavigationRow> oldNavigation = mAdapter.getData();
                    if (newNavigation.size() != oldNavigation.size()){
                        if (null != mAdapter){
                            mAdapter.removeData();
                            mAdapter.setData(newNavigation);
                        }

                    }else{
                        return;
                    }

                    // The fact lookup runs on its own thread after each change; navigateToFact
                    // posts any navigation back to the main thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            navigateToFact(finalCategories);
                        }
                    }).start();
                }
            }
        });
    }

    /**
     * Created only in onActivityCreated when mCurrentId is set; otherwise it stays null.
     */
    private CategoryListViewModel mViewModel;

    /**
     * Tries a case-insensitive category name match first, then a fact short id within that
     * category. Once a match clears mNavigationFact, every later comparison fails, so only the
     * first match navigates. The lookup threads run it one at a time, and the navigation itself is
     * posted to the main thread.
     */
    private synchronized void navigateToFact(ArrayList<Category> categories) {
        if (mNavigationFact != null) {

            for (Category category : categories) {
                String categoryName = category.getName();
                // A name match takes priority over the fact ids of the same category and opens the
                // category with no fact.
                if (categoryName != null && categoryName.equalsIgnoreCase(mNavigationFact)) {
                    final String categoryIdKey = category.getIdKey();
                    mNavigationFact = null;
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            navigate(categoryIdKey, null, null);
                        }
                    });
                    break;
                } else {
                    ArrayList<Fact> facts = category.getAllFacts();

                    for (Fact fact : facts) {
                        if (fact.getShortId().equals(mNavigationFact)) {
                            final String categoryIdKey = category.getIdKey();
                            final String fId = fact.getId();
                            mNavigationFact = null;
                            mMainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    navigate(categoryIdKey, null, fId);
                                }
                            });
                            // This break leaves only the fact loop, so the remaining categories
                            // are still visited, but with nothing to match.
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Takes effect at the next lookup, which fillNavigation(), dataSetChanged or a changed view
     * model list starts.
     */
    public void setNavigationFact(String fact) {
        mNavigationFact = fact;
    }


    /**
     * Reads the filtered categories from FactLab once, so the background fact lookup and the rows
     * built on the calling thread use the same list.
     */
    public List<NavigationRow> fillNavigation(){
        final ArrayList<Category> categories = FactLab.getFilteredCategories();
        new Thread(new Runnable() {
            @Override
            public void run() {
                navigateToFact(categories);
            }
        }).start();
        return fillNavigation(categories);
    }

    /**
     * For a CategoryManagementActivity host the list holds only a home row. Otherwise insertIndex
     * puts the install row and then the home row at the top, before the categories and the
     * settings row at the end. For example, an instant-app HomeActivity host with categories A and
     * B gets install, home, A, B, settings. The remove-ads row is built and kept for navigate but
     * not added to the list.
     */
    public List<NavigationRow> fillNavigation(ArrayList<Category> dateFilteredCategories) {

        int insertIndex = 0;
        List<NavigationRow> newNavigation = new ArrayList<>();

        if (getActivity() instanceof CategoryManagementActivity){
            {
                // Home
                mHomeRow = new NavigationRow();
                mHomeRow.title = getResources().getString(R.string.navigation_home);
                mHomeRow.iconId = R.drawable.ic_home_grey600_24dp;
                mHomeRow.id = HOME_ROW_ID;

                newNavigation.add(0, mHomeRow);
            }
            return newNavigation;
        }

        for (Category entry : dateFilteredCategories) {
            NavigationRow item = new NavigationRow();
            item.title = entry.getName();
            item.id = entry.getIdKey();

            // The current category gets the black filled icon; every other category gets the grey
            // one.
            if (mCurrentId != null && mCurrentId.equals(entry.getIdKey())){
                item.iconId = R.drawable.ic_checkbox_blank_circle_black_24dp;
            }else{
                item.iconId = R.drawable.ic_checkbox_blank_circle_grey600_24dp;
            }

            newNavigation.add(item);
            ArrayList<Subcategory> subcategories = entry.getSubcategories();

            // One subcategory adds no extra rows. With two or more, the category row becomes a
            // header and each subcategory gets a row that carries the parent id key and its own
            // subcategory id.
            if (subcategories != null && subcategories.size() > 1){
                for (Subcategory subcategory: subcategories) {

                    item.type = NavigationRow.TYPE_CATEGORY_WITH_SUBCATEGORIES;

                    NavigationRow subItem = new NavigationRow();

                    String subcategoryId = subcategory.getId();

                    subItem.type = NavigationRow.TYPE_SUBCATEGORY;
                    subItem.id = entry.getIdKey();
                    subItem.subcategoryId = subcategoryId;
                    String subcategoryName = subcategory.getName();

                    // A subcategory with a null or empty name is shown under its category's name.
                    if (subcategoryName != null && !subcategoryName.isEmpty()){
                        subItem.title = subcategoryName;
                    }else {
                        subItem.title = entry.getName();
                    }

                    newNavigation.add(subItem);
                }
            }
        }

        // Instant apps get an install row at the very top.
        if (InstantApps.isInstantApp(getContext())) {
            mDownloadRow = new NavigationRow();
            mDownloadRow.title = getResources().getString(R.string.common_google_play_services_install_button);
            mDownloadRow.iconId = R.drawable.ic_download;
            mDownloadRow.id = DOWNLOAD_ROW_ID;
            newNavigation.add(insertIndex++, mDownloadRow);
        }

        if (getActivity() instanceof HomeActivity) {
            // Home
            mHomeRow = new NavigationRow();
            mHomeRow.title = getResources().getString(R.string.navigation_home);
            mHomeRow.iconId = R.drawable.ic_home;
            mHomeRow.id = HOME_ROW_ID;

            newNavigation.add(insertIndex++, mHomeRow);
        }else if (getActivity() instanceof SubcategoryListActivity){
            {
                // Home
                mHomeRow = new NavigationRow();
                mHomeRow.title = getResources().getString(R.string.navigation_home);
                mHomeRow.iconId = R.drawable.ic_home_grey600_24dp;
                mHomeRow.id = HOME_ROW_ID;

                newNavigation.add(insertIndex++, mHomeRow);
            }
        }

        if (true ) {
            {
                // Settings
                mSettingsRow = new NavigationRow();
                mSettingsRow.title = getResources().getString(R.string.settings);
                mSettingsRow.iconId = R.drawable.ic_settings_grey600_24dp;
                mSettingsRow.id = SETTING_ROW_ID;

                newNavigation.add(mSettingsRow);
            }

            {
                // Share row is kept for navigate() but not shown in the list
                mShareRow = new NavigationRow();

                mShareRow.title = getResources().getString(R.string.menu_item_share_button);
                mShareRow.iconId = R.drawable.ic_share_grey600_24dp;
                mShareRow.id = SHARE_ROW_ID;
            }
        }

        boolean adsRemoved = false;
        if (!adsRemoved) {
            mAdsOffRow = new NavigationRow();
            mAdsOffRow.title = getResources().getString(R.string.remove_ads);
            mAdsOffRow.iconId = R.drawable.ic_dollar;
            mAdsOffRow.id = ADS_OFF_ROW_ID;
        }

        return newNavigation;
    }

    /**
     * Builds a home row plus one title-only row for each presented category; those rows have no id
     * and no icon. After swapping the adapter data it also calls notifyDataSetChanged.
     */
    @Override
    public void fillNavigationPresentation(ArrayList<CategoriesFilter.CategoryPresentation> dateFilteredCategories) {
        List<NavigationRow> newNavigation = new ArrayList<>();
        // Home
        mHomeRow = new NavigationRow();
        mHomeRow.title = getResources().getString(R.string.navigation_home);
        mHomeRow.iconId = R.drawable.ic_home_grey600_24dp;
        mHomeRow.id = HOME_ROW_ID;
        newNavigation.add(0, mHomeRow);

        for (CategoriesFilter.CategoryPresentation categoryPresentation: dateFilteredCategories) {
            NavigationRow item = new NavigationRow();
            item.title = categoryPresentation.getName();
            newNavigation.add(item);
        }

        if (null != mAdapter){
            mAdapter.removeData();
            mAdapter.setData(newNavigation);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Rebuilds the rows only once the adapter exists, but always starts a fact lookup, even before
     * onCreateView has run.
     */
    public void dataSetChanged(ArrayList<Category> dateFilteredCategories) {
        if (null != mAdapter){
            mAdapter.removeData();
            mAdapter.setData(fillNavigation(dateFilteredCategories));
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                navigateToFact(dateFilteredCategories);
            }
        }).start();

    }

    /**
     * The "light" theme gets the navigation background color and any other theme gets the dark
     * floating color, applied to both the list and the adapter. Calling fillNavigation() here also
     * starts the first fact lookup.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.drawer_list);
        int colorResource = "light".equals(FactLab.get(getActivity()).getCurrentTheme()) ? R.color.navigationBackgroundColor: R.color.background_floating_material_dark;
        mRecyclerView.setBackgroundColor(getResources().getColor(colorResource));
        List<NavigationRow> navigationRows = fillNavigation();
        mAdapter = new NavigationAdapter(getActivity(), navigationRows);
        mAdapter.setCurrent(mCurrentId);
        mAdapter.setClickListener(this);
        mAdapter.setBackgroundColor(getResources().getColor(colorResource));
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        return view;
    }

    /**
     * The return value reports whether the device is in portrait, where the drawer is treated as
     * closable; onActivityResult uses it to decide whether to wait for the close event. In
     * landscape the drawer is left alone and the method returns false.
     */
    public boolean closeDrawer() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
            if(mDrawerLayout != null && mContainerView != null){
                mDrawerLayout.closeDrawer(mContainerView);
            }
            return true;
        }else{
            return false;
        }
    }

    /**
     * Follows the same portrait rule as closeDrawer, and also returns false when the fragment is
     * not attached.
     */
    public boolean openDrawer() {
        if (!isAdded()){
            return false;
        }

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
            if (mDrawerLayout != null && mContainerView != null){
                mDrawerLayout.openDrawer(mContainerView);
            }
            return true;
        }else{
            return false;
        }
    }

    /**
     * The clicked id is checked against the install, share, calendar, home, settings and
     * remove-ads rows in that order, and anything else is treated as a category id key. A task set
     * by a branch runs at the end of this method, right after the close request.
     */
    @Override
    public void navigate(String mainRowId, String subRowId, String factId) {

        if (mainRowId == null){
            return;
        }

        if (mainRowId.equals(DOWNLOAD_ROW_ID)){
            closeDrawer();
            Utils.navigateToInstall(getActivity(), FactLab.get().getLang(), FactLab.get().getDate());
            return;
        }else if (mShareRow != null && mainRowId.equals(mShareRow.id)){
            String appName = getResources().getString(R.string.app_name);
            String description = "\"" + appName + "\"" + " - " + "https://app-link.example/today";
            Intent sharingIntent = new Intent();
            sharingIntent.setAction(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(Intent.EXTRA_TEXT, description);
            startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.share_via)));
        }  else if (mCalendarRow != null && mainRowId.equals(mCalendarRow.id)){

            FragmentManager manager = getActivity().getSupportFragmentManager();
            DatePickerFragment dialog = DatePickerFragment.newInstance(FactLab.get(getActivity()).getDate());
            // The picker reports the chosen date back through onActivityResult with request code
            // 0.
            dialog.setTargetFragment(NavigationDrawerFragment.this, 0);
            dialog.show(manager, "date");

        } else if (mHomeRow != null && mainRowId.equals(mHomeRow.id)){
            // Going up is queued only when the manifest declares a parent activity; otherwise the
            // home row just closes the drawer.
            if (NavUtils.getParentActivityName(getActivity()) != null) {
                mPendingTask = new Runnable() {
                    @Override
                    public void run() {
                        NavUtils.navigateUpFromSameTask(getActivity());
                    }
                };
            }
            closeDrawer();

        } else if (mSettingsRow != null && mainRowId.equals(mSettingsRow.id)){
            FragmentManager manager = getActivity().getSupportFragmentManager();
            SettingsFragment dialog = SettingsFragment.newInstance(FactLab.get(getActivity()).getLang());
            dialog.show(manager, getResources().getString(R.string.settings));

        }else if (mAdsOffRow != null && mainRowId.equals(mAdsOffRow.id)){
            closeDrawer();
        } else{
            if (mainRowId.equals(mCurrentId)){
                closeDrawer();
                return;
            }


            // The id key splits into category name, language and date; the name decides whether
            // Dyk.startDYK takes over instead of the list screen.
            String [] categoryInfo = Category.parseIdKey(mainRowId);
            final String categoryName = categoryInfo[0];
            final String lang = categoryInfo[1];
            final String date = categoryInfo[2];

            if (Dyk.isDykCategory(categoryName)){
                Dyk.startDYK(getActivity(), lang);
                return;
            }else {
                mPendingTask = new Runnable() {
                    @Override
                    public void run() {
                        // The repository for that language and date fills the category first, then
                        // SubcategoryListActivity opens with the category, subcategory and fact
                        // ids as extras.
                        CategoryListRepository.getInstance(getContext(), lang, date).fillIfNeed(categoryName, getContext());

                        Intent i = new Intent(getActivity(), SubcategoryListActivity.class);
                        i.putExtra("yourday.CATEGORY_ID", mainRowId);
                        i.putExtra("yourday.SUBCATEGORY_ID", subRowId);
                        i.putExtra("yourday.FACT_ID", factId);
                        startActivityForResult(i, 0);
                    }
                };
                closeDrawer();
            }
        }

        if (mPendingTask != null){
            mPendingTask.run();
            mPendingTask = null;
        }
    }

    /**
     * On an OK result with code 0, HomeActivity restarts with the chosen date and the current
     * language and theme. In portrait the restart waits for the drawer-closed listener; in
     * landscape, where closeDrawer returns false, it happens at once.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        if (requestCode == 0) {
            final Date selectedDate = (Date)data.getSerializableExtra("EXTRA_DATE");

            if (closeDrawer()){
                mPendingTask = new Runnable() {
                    @Override
                    public void run() {
                        restartHomeActivity(selectedDate, FactLab.get().getLang(), FactLab.get().getCurrentTheme());
                    }
                };
            }else{
                restartHomeActivity(selectedDate, FactLab.get().getLang(), FactLab.get().getCurrentTheme());
            }
        }
    }

    public void restartHomeActivity(Date selectedDate, String language, String theme) {
        HomeActivity.restartActivityWithParams(selectedDate, language, theme, getActivity());
    }

    /**
     * Null and the already current id are ignored. The calendar row id is stored but not
     * highlighted. Any other change calls into mAdapter, so onCreateView must have run first.
     */
    public void setCurrent(String id) {
        if (id != null && !id.equals(mCurrentId)) {
            mCurrentId = id;
            if (mCalendarRow != null && mCurrentId.equals(mCalendarRow.id)){
                return;
            }
            mAdapter.setCurrent(id);
        }
    }

    /**
     * Schedules the runnable on the drawer container view, which exists only after setUp.
     */
    public void postDelayed(Runnable runnable, int delayMillis) {
        if (mContainerView != null){
            mContainerView.postDelayed(runnable, delayMillis);
        }
    }

    /**
     * Asks the adapter to redraw but does not rebuild the rows.
     */
    public void notifyAdsRemoved() {
        if (mAdapter != null){
            mAdapter.notifyDataSetChanged();
        }
    }

}
