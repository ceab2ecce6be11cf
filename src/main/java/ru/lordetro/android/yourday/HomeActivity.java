/*
 * Hosts the category list as its single fragment and wires a navigation drawer beside it, choosing
 * the day and language to show from launch extras, a deep-link URI or, failing both, the FactLab
 * store. onCreate first copies deep-link data into the intent, starts the sync subsystem, then
 * builds a fresh CategoryListFragment through createFragment or adopts the restored one through
 * setFragment, and only then sets up the drawer. The activity's own intent extras carry the
 * resolved values between these steps and into restarts. The stored last-launch time is compared
 * with today to decide whether a new day needs a restart. Date or language changes are applied by
 * starting a new HomeActivity with fresh extras and finishing the current one.
 */
package ru.lordetro.android.yourday;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.google.firebase.appindexing.Action;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ru.lordetro.android.yourday.image.BitmapCache;
import ru.lordetro.android.yourday.sync.FactsSyncIntentService;
import ru.lordetro.android.yourday.sync.FactsSyncUtils;
import ru.lordetro.android.yourday.utils.ApplicationPreferences;
import ru.lordetro.android.yourday.utils.Utils;

public class HomeActivity extends SingleFragmentActivity
        implements NavigationInterface {

    public static final String EXTRA_DATE = "EXTRA_DATE";
    public static final String EXTRA_LANG = "EXTRA_LANG";
    public static final String EXTRA_FACT_ID = "EXTRA_FACT_ID";
    /**
     * When true, onCreate clears FactLab's cached data once and removes the flag, so a recreation
     * from the same intent does not clear it again.
     */
    public static final String EXTRA_CLEAR_CACHE = "EXTRA_CLEAR_CACHE";
    /** Marks an EXTRA_DATE that createFragment chose as the fallback, not one that was passed. */
    private static final String EXTRA_DATE_FALLBACK = "EXTRA_DATE_FALLBACK";
    public static final String TAG = "vdnh.HomeActivity";

    /**
     * Looked up by createNavigationDrawerFragment near the end of onCreate; dataSetChanged uses it
     * without a null check, so it must not be called before then.
     */
    private NavigationDrawerFragment mDrawerFragment;
    private CategoryListFragment mCategoryListFragment;
    private Handler mHandler;

    public void dataSetChanged(ArrayList<Category> categories) {
        mDrawerFragment.dataSetChanged(categories);
    }

    /**
     * Settles the date and language before building the fragment. APP_LANG and APP_DATE extras are
     * rewritten under EXTRA_LANG and EXTRA_DATE, deep-link data may override them, and whatever is
     * still missing comes from FactLab, which is then updated to match.
     */
    @Override
    protected Fragment createFragment() {

        // first check for language and date passed in extras
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String lang = extras.getString("ru.lordetro.android.yourday.APP_LANG");
            if (lang != null) {
                extras.remove("ru.lordetro.android.yourday.APP_LANG");
                getIntent().putExtra(EXTRA_LANG, lang);
            }
            String dateStr = extras.getString("ru.lordetro.android.yourday.APP_DATE");
            if (dateStr != null) {
                extras.remove("ru.lordetro.android.yourday.APP_DATE");
                // MMdd has no year, so parsing yields a day in 1970 before Utils.setCurrentYear
                // adjusts it; for example "0314" parses as 14 March 1970.
                SimpleDateFormat sdf = new SimpleDateFormat("MMdd");
                Date date = null;
                try {
                    date = sdf.parse(dateStr);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                if (date != null) {
                    Utils.setCurrentYear(date);
                    getIntent().putExtra(EXTRA_DATE, date);
                }
            }
        }

        // check for deep link data
        String factId = modifyIntentWithData();
        // A deep link carrying a fact id relaunches the activity in a fresh task with the resolved
        // extras; finish() does not return, so the rest of this method still runs for the closing
        // instance.
        if (factId != null && !factId.isEmpty()) {
            startActivityAsNewTask(getIntent());
            finish();
        }
        // read fact lab settings
        FactLab factLab = FactLab.get(getApplicationContext());

        // initialize activity data
        String lang = getIntent().getStringExtra(EXTRA_LANG);
        // Without an explicit language the stored one is used and written into the intent; an
        // explicit one becomes FactLab's new language.
        if (lang == null) {
            lang = factLab.getLang();
            getIntent().putExtra(EXTRA_LANG, lang);
        } else {
            factLab.setLang(lang);
        }
        Date date = (Date) getIntent().getSerializableExtra(EXTRA_DATE);
        // The stored FactLab date is kept only on the same day as the last launch; after a day
        // change, or with nothing stored, today is used.
        if (date == null) {
            date = factLab.getDate();
            if (isDateChanged() || date == null) {
                date = new Date();
            }
            getIntent().putExtra(EXTRA_DATE, date);
            // onResume reads this flag to tell a fallback date from a requested one, and only
            // replaces the fallback when the day rolls over.
            getIntent().putExtra(EXTRA_DATE_FALLBACK, true);
        }
        factLab.setDate(date);

        // make sync request to server
        FactsSyncIntentService.startService(this, lang, date.getTime());

        mCategoryListFragment = CategoryListFragment.newInstance(date, lang);
        return mCategoryListFragment;
    }

    /**
     * Builds a Firebase App Indexing action named ViewAction whose metadata asks for upload; it is
     * only returned, not started here.
     */
    public Action getViewAction() {
        return new Action.Builder("ViewAction")
                .setMetadata(new Action.Metadata.Builder().setUpload(true))
                .build();
    }

    /**
     * Navigation to the element specified by the following parameters: entityId, subcategoryId and factId
     * @param entityId specific identifier
     * @param subcategoryId subcategory id
     * @param factId fact id
     */
    @Override
    public void navigate(String entityId, String subcategoryId, String factId) {
        // This fixed entity id does not navigate: it closes the drawer and opens the install flow
        // with FactLab's current language and date.
        if (entityId != null && entityId.equals("c1e95e45-96f0-4513-b74b-056c0df63bf4")) {
            if (mDrawerFragment != null) {
                mDrawerFragment.closeDrawer();
            }
            Utils.navigateToInstall(this, FactLab.get().getLang(), FactLab.get().getDate());
            return;
        }
        // only close the navigation drawer
        if (entityId != null && entityId.equals("c1e95e45-96f0-4513-b74b-056c0df63bf1")) {
            if (mDrawerFragment != null) {
                mDrawerFragment.closeDrawer();
            }
            return;
        }
        if (mDrawerFragment != null) {
            mDrawerFragment.navigate(entityId, subcategoryId, factId);
        }
    }

    @Override
    protected boolean needRefreshFragment() {
        return isDateChanged();
    }

    /**
     * Notifies the list and the navigation drawer that ads have been removed
     */
    public void notifyAdsRemoved() {
        if (mCategoryListFragment != null) {
            mCategoryListFragment.notifyAdsRemoved();
        }
        if (mDrawerFragment != null) {
            mDrawerFragment.notifyAdsRemoved();
        }
    }

    /**
     * Order matters: deep-link data is copied into the intent first, so the sync setup,
     * createFragment and the drawer's fact-id lookup all read the same resolved extras.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        modifyIntentWithData();

        // create sync server sub-system
        String lang = getIntent().getStringExtra(EXTRA_LANG);
        if (lang == null) lang = ApplicationPreferences.getLang(this);
        Date date = (Date) getIntent().getSerializableExtra(EXTRA_DATE);
        if (date == null) date = new Date();
        FactsSyncUtils.initialize(this, lang, date.getTime());
        // check if we need to restart and create activity
        FragmentManager fm = getSupportFragmentManager();
        Fragment mainFragment = fm.findFragmentById(R.id.fragmentContainer);
        // A restored fragment is reused unless the day changed since the last launch, in which
        // case a new one is built for the new date.
        if (mainFragment == null || needRefreshFragment()) {
            mainFragment = createFragment();
            fm.beginTransaction()
                    .replace(R.id.fragmentContainer, mainFragment)
                    .commit();
        } else {
            setFragment(mainFragment);
        }

        boolean isClearCache = getIntent().getBooleanExtra(EXTRA_CLEAR_CACHE, false);
        // The flag is removed before clearing, so the cache is cleared only once per intent.
        if (isClearCache) {
            getIntent().removeExtra(EXTRA_CLEAR_CACHE);
            FactLab.get().clearCachedData();
        }

        getSupportActionBar().setDisplayShowHomeEnabled(true);

        createNavigationDrawerFragment();

        mHandler = new Handler();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Restarts with today only when the day has rolled over and no explicit date was passed
        // (none is set, or createFragment's fallback is set and is no longer today), so a date the
        // user chose is not replaced. The check runs before this launch time is stored below.
        if (isDateChanged() && getIntent() != null && (getIntent().getSerializableExtra(EXTRA_DATE) == null
                || (getIntent().getBooleanExtra(EXTRA_DATE_FALLBACK, false)
                && !Utils.isSameDay((Date) getIntent().getSerializableExtra(EXTRA_DATE), new Date())))) {
            Log.w(TAG, "Date changed.");
            String lang = FactLab.get().getLang();
            restartHomeActivity(lang, new Date());
        }

        // remember this launch time
        setLastLaunchDate(System.currentTimeMillis());
    }

    @Override
    protected void onStop() {
        BitmapCache.deleteTempFiles(this);

        super.onStop();
    }

    /**
     * At the first launch on the device, automatically open NavigationDrawer after a short delay.
     */
    public void openDrawerAtFirstLaunch() {
        // If mDrawerFragment is null nothing is scheduled and the first-launch flag stays set.
        // Otherwise the flag is cleared at once, so the drawer opens automatically, 2000 ms later,
        // at most once.
        if (mDrawerFragment != null && ApplicationPreferences.isFirstLaunch(getApplicationContext())) {
            mDrawerFragment.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mDrawerFragment.openDrawer();
                }
            }, 2000);
            ApplicationPreferences.setIsFirstTimeLaunch(false, getApplicationContext());
        }
    }

    /**
     * Restart home activity
     * @param lang language
     * @param date date
     */
    public void restartHomeActivity(String lang, Date date) {
        // Copies date, language and any APP_CATEGORY_ID into a new instance, then finishes this
        // one. EXTRA_DATE_FALLBACK is not set, so onResume treats the new date as explicit.
        Intent intent = new Intent(HomeActivity.this, HomeActivity.class);
        intent.putExtra(EXTRA_DATE, date);
        intent.putExtra(EXTRA_LANG, lang);
        String categoryId = getIntent().getStringExtra("ru.lordetro.android.yourday.APP_CATEGORY_ID");
        if (categoryId != null) {
            intent.putExtra("ru.lordetro.android.yourday.APP_CATEGORY_ID", categoryId);
        }
        startActivity(intent);
        finish();
    }

    @Override
    protected void setFragment(Fragment fragment) {
        mCategoryListFragment = (CategoryListFragment) fragment;
    }

    /**
     * Initialize Navigation Drawer
     */
    private void createNavigationDrawerFragment() {
        mDrawerFragment = (NavigationDrawerFragment)
                getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer);

        // set up the drawer
        View container = findViewById(R.id.drawer_layout);
        int configOrientation = getResources().getConfiguration().orientation;
        // The drawer is set up in portrait, or in landscape only when the layout contains a
        // drawer_layout view; otherwise setUp is skipped.
        if (
                configOrientation == Configuration.ORIENTATION_PORTRAIT
                || (configOrientation == Configuration.ORIENTATION_LANDSCAPE
                        && container != null)
                ) {
            mDrawerFragment.setUp(
                    (DrawerLayout) findViewById(R.id.drawer_layout), mToolbar, true);
        }

        // link to the specific fact cell
        String factId = getIntent().getStringExtra(EXTRA_FACT_ID);
        // The fact id is handed to the drawer once and removed, so a recreation does not jump to
        // it again.
        if (factId != null) {
            mDrawerFragment.setNavigationFact(factId);
            getIntent().removeExtra(EXTRA_FACT_ID);
        }
    }

    /**
     * get date of previous application launch
     * @return last launch date
     */
    private Date getLastLaunchDate() {
        return ApplicationPreferences.getLastLaunchDate(this);
    }

    /**
     * Is date changed in compare to previous launch?
     * @return boolean
     */
    private boolean isDateChanged() {
        // Compares the stored last launch with now by calendar day. onResume stores the new time
        // only after its own check, so until then this reflects the previous launch.
        Date lastDate = getLastLaunchDate();
        Date today = new Date();
        return ! Utils.isSameDay(lastDate, today);
    }

    /**
     * Accepts only ACTION_VIEW URIs on the expected host with exactly two path segments, language
     * then date. For example /en/0314.html gives language en and 14 March, and the part after #
     * becomes the fact id. Returns null when the intent does not match.
     */
    private String modifyIntentWithData() {
        Intent intent = getIntent();
        String factId = null;
        String action = intent.getAction();
        Uri data = intent.getData();
        if (Intent.ACTION_VIEW.equals(action) && data != null
                && data.getHost() != null && data.getHost().equals("facts-site.example")) {
            List<String> path = data.getPathSegments();
            if (path != null && path.size() == 2) {
                String lang = path.get(0);
                getIntent().putExtra(EXTRA_LANG, lang);

                String dateParam = path.get(1);

                // The date is read only when a dot follows at least one character; a segment
                // without a dot leaves EXTRA_DATE as it was.
                int i = dateParam.indexOf(".");
                if (i > 0) {
                    dateParam = dateParam.substring(0, i);
                    Date date = parseDate(dateParam);
                    if (date != null) {
                        getIntent().putExtra(EXTRA_DATE, date);
                    }
                }

                factId = data.getFragment();
                if (factId != null && !factId.isEmpty()) {
                    getIntent().putExtra(EXTRA_FACT_ID, factId);
                }
            }
        }
        return factId;
    }

    private Date parseDate(String dateParam) {
        SimpleDateFormat sdf = new SimpleDateFormat("MMdd");
        Date date = null;
        try {
            date = sdf.parse(dateParam);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (date != null) {
            Utils.setCurrentYear(date);
        }
        return date;
    }

    /**
     * Start an immediate sync and restart the home activity with the given parameters
     * @param date date
     * @param lang text language
     * @param themeName theme name
     * @param activity activity who call this method
     */
    public static void restartActivityWithParams(Date date, String lang,
                                                 String themeName, FragmentActivity activity) {
        // Each null argument falls back to FactLab: a missing stored date becomes now and is
        // saved, and the theme is written to preferences even when it came from FactLab.
        FactLab factLab = FactLab.get(activity.getApplicationContext());
        if (date == null) {
            date = factLab.getDate();
            if (date == null) {
                date = new Date();
                factLab.setDate(date);
            }
        }
        if (lang == null) {
            lang = factLab.getLang();
        }
        if (themeName == null) {
            themeName = factLab.getCurrentTheme();
        }
        factLab.setPreferenceTheme(themeName);

        FactsSyncUtils.startImmediateSync(activity.getApplicationContext(), lang, date.getTime());

        Intent intent = new Intent(activity, HomeActivity.class);
        // CLEAR_TOP with NEW_TASK drops activities above an existing HomeActivity; the caller is
        // then finished, so a call from HomeActivity replaces itself.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(EXTRA_DATE, date);
        intent.putExtra(EXTRA_LANG, lang);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * Set date of currently launched activity
     * @param lastLaunchDate last launch date
     */
    private void setLastLaunchDate(long lastLaunchDate) {
        ApplicationPreferences.putLastLaunchDate(this, lastLaunchDate);
    }

    /**
     * Restart activity in a new task
     * @param originalIntent original intent
     */
    private void startActivityAsNewTask(Intent originalIntent) {
        // Only date, language and fact id are copied, not the deep-link action or URI, so the new
        // instance's modifyIntentWithData finds no link and does not relaunch again.
        Intent intent = new Intent(this, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra(EXTRA_DATE, originalIntent.getSerializableExtra(EXTRA_DATE));
        intent.putExtra(EXTRA_LANG, originalIntent.getStringExtra(EXTRA_LANG));
        intent.putExtra(EXTRA_FACT_ID, originalIntent.getStringExtra(EXTRA_FACT_ID));
        startActivity(intent);
    }

    /**
     * Set a new date and restart the activity with it
     * @param date Date
     */
    public void updateDate(Date date) {
        // The date is saved before the restart, and language and theme are read back from FactLab,
        // so only the day changes.
        FactLab factLab = FactLab.get(getApplicationContext());
        factLab.setDate(date);
        restartActivityWithParams(date, factLab.getLang(), factLab.getCurrentTheme(), HomeActivity.this);
    }

    /**
     * Starts HomeActivity on the given day with the cache cleared once in onCreate; no language is
     * set, so the stored one applies.
     */
    public static Intent createClearStartIntent(Context context, Date date) {
        Intent intent = new Intent(context, HomeActivity.class);
        intent.putExtra(EXTRA_DATE, date);
        intent.putExtra(EXTRA_CLEAR_CACHE, true);
        return intent;
    }

}
