/*
 * Holds the fact categories for one date, language and theme, and keeps preference-backed app
 * state such as rate-prompt eligibility and ad timing. A single current instance lives in
 * sFactLab: get(Context) creates it lazily from stored preferences, while get(Date, ...) may build
 * a separate instance that loads data immediately and becomes current only through makeCurrent.
 * fetchData fills the categories from the JSON cache file when the cached date matches the
 * requested day, and otherwise from WikiData plus a DYK category. saveFacts writes the categories
 * and records the cached date. Several static helpers use whichever instance is current, so one
 * must be set before they are called.
 */
package ru.lordetro.android.yourday;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

import ru.lordetro.android.yourday.cp.FactDataBaseHelper;
import ru.lordetro.android.yourday.cp.FactsContract;
import ru.lordetro.android.yourday.utils.ApplicationPreferences;
import ru.lordetro.android.yourday.utils.LocalizeUtils;
import ru.lordetro.android.yourday.utils.Utils;
import ru.lordetro.android.yourday.wikipedia.WikiData;

public class FactLab {
    public static final boolean LOGD = false;
    /**
     * 1000*60*10 = 600000 ms, the minimum gap in milliseconds that isAdAllowed must exceed.
     */
    private static final long AD_PERIOD = 1000 * 60 * 10;
    private static final String JSON_FILENAME = "facts.json";
    private static final int LAUNCHES_UNTIL_RATE = 5;
    private static final int DAYS_UNTIL_RATE = 3;
    private static final String TAG = "FactLab";
    public static final String EXTRA_LANG = "lang";
    public static final String THEME = "theme";
    public static final String THEME_DARK = "dark";
    public static final String THEME_LIGHT = "light";
    public static final String APP_URL = "https://onthisday.page.link/today";

    public static final int PICTURE_MAX_SIZE = 352;

    /**
     * The current instance. Only get(Context) is synchronized; the other static accessors read and
     * replace it without locking.
     */
    private static FactLab sFactLab;
    private static final Object sLock = new Object();
    /**
     * Shared by all instances. A value of 0 means the time has not yet been loaded from
     * preferences.
     */
    private static long sAdLastTime;
    private ArrayList<Category> mCategories;
    private FactJSONSerializer mSerializer;
    private Context mAppContext;
    private Date mDate;
    private String mLang;
    private String mTheme;
    private boolean isRateAllowed = false;
    private WikiData mWikiData;

    /**
     * Reads language and theme from preferences and loads no facts, so mDate and mWikiData stay
     * null until they are set later.
     */
    private FactLab(Context appContext) {
        mAppContext = appContext.getApplicationContext();
        mCategories = new ArrayList<>();
        mSerializer = new FactJSONSerializer(mAppContext, JSON_FILENAME);

        mLang = getPreferenceLanguage();
        mTheme = getPreferenceTheme();
        getPreferenceRate();
    }

    /**
     * Loads facts inside the constructor on the caller's thread and never writes the cache
     * (isSaveToCache is false). Like the other constructor, it also counts a launch.
     */
    private FactLab(Date date, String lang, String theme, Context appContext, boolean useCachedData) {
        mAppContext = appContext.getApplicationContext();
        mLang = lang;
        mDate = date;
        mTheme = theme;
        mWikiData = new WikiData(mAppContext, mLang);
        mSerializer = new FactJSONSerializer(mAppContext, JSON_FILENAME);
        mCategories = new ArrayList<>();
        fetchData(date, false, useCachedData);
        getPreferenceRate();
    }

    public static void clearCurrent() {
        sFactLab = null;
    }

    public static FactLab get() {
        return sFactLab;
    }

    /**
     * Whenever the instance's language differs from the context's current locale language, it
     * applies the instance's language to the passed context, so a call can change that context's
     * configuration.
     */
    public static synchronized FactLab get(Context context) {
        if (sFactLab == null) {
            sFactLab = new FactLab(context);
        }
        String currentAppLanguage = context.getResources().getConfiguration().locale.getLanguage();
        if (!sFactLab.mLang.equals(currentAppLanguage)) {
            setLocale(context, sFactLab.mLang);
        }
        return sFactLab;
    }

    /**
     * Reuses the current instance only when useCache is true and the day, language and theme all
     * match. Any new instance is returned without becoming current.
     */
    public static FactLab get(Date date, String lang, String theme, Context appContext, boolean useCache) {
        FactLab fl;
        if (useCache && sFactLab != null &&
                Utils.isSameDay(date, sFactLab.getDate()) &&
                lang.equals(sFactLab.getLang()) &&
                theme.equals(sFactLab.getCurrentTheme())) {
            fl = sFactLab;
        } else {
            fl = new FactLab(date, lang, theme, appContext, useCache);
        }
        return fl;
    }

    public static Resources getFLResources() {
        Resources result = null;
        // Returns null when no instance is current or it has no context.
        if ((sFactLab != null) && (sFactLab.mAppContext != null)) {
            result = sFactLab.mAppContext.getResources();
        }
        return result;
    }

    public static ArrayList<Category> getFilteredCategories() {
        // Calls get() three times, so it needs a current instance or it throws
        // NullPointerException.
        return CategoriesFilter.filterCategories(get().getCategories(), get().getLang(), get().getAppContext());
    }

    /**
     * Switches the context's locale to the restricted language, reads the formatted string, and
     * then switches back to the app language, so the caller sees the locale unchanged. When the
     * languages already match, no switch happens.
     */
    public static String getLocalizedString(int strId, String lang, Context appContext, Object... args) {
        String result = "";
        lang = restrictLanguage(lang);
        String appLanguage = appContext.getResources().getConfiguration().locale.getLanguage();
        boolean isLanguageRestored = true;
        if (!lang.equals(appLanguage)) {
            setLocale(appContext, lang);
            isLanguageRestored = false;
        }
        result = appContext.getString(strId, args);
        if (!isLanguageRestored) {
            setLocale(appContext, appLanguage);
        }
        return result;
    }

    private String getPreferenceLanguage() {
        return ApplicationPreferences.getLang(mAppContext);
    }

    /**
     * Every construction counts one launch unless the user opted out. The prompt is allowed after
     * at least 5 launches and 3 days since the first recorded launch: 3*24*60*60*1000 = 259200000
     * ms, which still fits in int. A fifth launch two days after the first therefore still gives
     * false.
     */
    private void getPreferenceRate() {
        isRateAllowed = !ApplicationPreferences.isRateDontShowAgain(mAppContext);
        if (!isRateAllowed) return;

        long launchCount = ApplicationPreferences.getLaunchCount(mAppContext);
        launchCount++;
        ApplicationPreferences.putLaunchCount(launchCount, mAppContext);

        Long dateFirstLaunch = ApplicationPreferences.getFirstLaunchDate(mAppContext);
        // A stored 0 means no first launch has been recorded yet, so now becomes the first launch
        // and the first-time flag is set.
        if (0 == dateFirstLaunch) {
            dateFirstLaunch = System.currentTimeMillis();
            ApplicationPreferences.putFirstLaunchDate(dateFirstLaunch, mAppContext);
            ApplicationPreferences.setIsFirstTimeLaunch(true, mAppContext);
        }

        // Reset before the checks so that falling through either condition leaves the prompt
        // disallowed.
        isRateAllowed = false;

        if (launchCount >= LAUNCHES_UNTIL_RATE) {
            if (System.currentTimeMillis() >= dateFirstLaunch + (DAYS_UNTIL_RATE * 24 * 60 * 60 * 1000)) {
                isRateAllowed = true;
            }
        }
    }

    private String getPreferenceTheme() {
        return ApplicationPreferences.getStringPreference(THEME, THEME_LIGHT, mAppContext);
    }

    private void requestNewInterstitial() {
    }

    public static String restrictLanguage(String lang) {
        return LocalizeUtils.restrictLanguage(lang);
    }

    private static void setLocale(Context context, String lang) {
        LocalizeUtils.setLocate(context, lang);
    }

    public void clearCachedData() {
        if (mSerializer != null) {
            mSerializer.deleteFacts();
        }
    }

    public void dontShowRateAgain() {
        isRateAllowed = false;
        ApplicationPreferences.putRateDontShowAgain(true, mAppContext);
        setAdLastTime(System.currentTimeMillis());
    }

    public void fetchData(Date date) {
        fetchData(date, false);
    }

    public void fetchData(Date date, boolean isSaveToCache) {
        fetchData(date, isSaveToCache, true);
    }

    /**
     * The list is cleared first, so the result never mixes dates. The cache is used only when
     * useCache is set and the cached day matches the requested one. Load errors are logged and
     * fall through to a fresh fetch.
     */
    public void fetchData(Date date, boolean isSaveToCache, boolean useCache) {
        mDate = date;
        mCategories.clear();

        boolean isCacheLoaded = false;
        Date cachedDate = ApplicationPreferences.getCachedDate(mAppContext);
        if (Utils.isSameDay(date, cachedDate) && useCache) {
            try {
                ArrayList<Category> fromCache = mSerializer.loadFacts();
                mCategories.addAll(fromCache);
                isCacheLoaded = true;
            } catch (Exception e) {
                Log.e(TAG, "Error load facts.", e);
            }
        }

        // A cache that failed to load, or loaded empty, both lead to a fresh fetch.
        if (!(isCacheLoaded && mCategories.size() > 0)) {
            // The preference-based constructor leaves mWikiData null, so it is created here
            // without the language argument the other constructor passes.
            if (mWikiData == null) {
                mWikiData = new WikiData(mAppContext);
            }
            ArrayList<Category> fromNet = mWikiData.fetchData(date);
            mCategories.addAll(fromNet);

            final Category dyk = WikiData.fetchDYKCategory(mLang, mDate, mAppContext);
            // The DYK category is appended after the fetched ones, so when present it is always
            // last.
            if (dyk != null) mCategories.add(dyk);

            // The cached date is recorded inside saveFacts only if writing the file succeeds.
            if (isSaveToCache) {
                saveFacts(date);
            }
        }
    }

    public long getAdLastTime() {
        // 0 marks "not loaded" both in memory and in preferences. On first use the current time is
        // stored, so the first ad must wait a full AD_PERIOD.
        if (sAdLastTime == 0) {
            sAdLastTime = ApplicationPreferences.getAdLastTime(mAppContext);
            if (sAdLastTime == 0) {
                sAdLastTime = System.currentTimeMillis();
                ApplicationPreferences.putAdLastTime(sAdLastTime, mAppContext);
            }
        }
        return sAdLastTime;
    }

    public Context getAppContext() {
        return mAppContext;
    }

    /**
     * Requires at least one category whose first subcategory has a fact; otherwise get(0) throws
     * IndexOutOfBoundsException.
     */
    public Fact getBestFact() {
        Fact bestFact = null;
        Category category = mCategories.get(0);
        Subcategory subcategory = category.getSubcategories().get(0);
        bestFact = subcategory.getFacts().get(0);
        return bestFact;
    }

    public Date getCachedDate() {
        Date cachedDate;
        long cachedDateTime = ApplicationPreferences.getCachedDateTime(mAppContext);
        // A stored 0 stands for "no cache" and maps to null.
        if (cachedDateTime == 0) {
            cachedDate = null;
        } else {
            cachedDate = new Date(cachedDateTime);
        }
        return cachedDate;
    }

    public ArrayList<Category> getCategories() {
        return mCategories;
    }

    /** Walks the stored category names for the given date; nothing is collected yet, so it returns null. */
    public ArrayList<Category> getCategories(Date forDate, Context appContext) {
        String currentAppLanguage = appContext.getResources().getConfiguration().locale.getLanguage();
        // "MMdd" turns the seventh of March into "0307". The query URI becomes the categories URI
        // followed by the app language and that string.
        String dateStr = new SimpleDateFormat("MMdd").format(forDate);

        ContentResolver cr = appContext.getContentResolver();
        String[] cats = {"name"};
        Uri eventsUri = FactsContract.Categories.CONTENT_URI;
        eventsUri = Uri.withAppendedPath(eventsUri, currentAppLanguage);
        eventsUri = Uri.withAppendedPath(eventsUri, dateStr);

        Cursor cursor = cr.query(eventsUri, cats, null, null, null);
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            cursor.getString(cursor.getColumnIndex("name"));

            cursor.moveToNext();
        }
        cursor.close();
        return null;
    }

    /**
     * Linear search by id; returns the first match or null.
     */
    public Category getCategory(UUID id) {
        for (int i = 0; i < mCategories.size(); i++) {
            Category category = mCategories.get(i);
            if (id.equals(category.getId())) {
                return category;
            }
        }
        return null;
    }

    public String getCurrentTheme() {
        return mTheme;
    }

    public Date getDate() {
        return mDate;
    }

    /**
     * Searches categories, then their subcategories, then their facts in list order, and returns
     * the first fact whose id matches, or null.
     */
    public Fact getFact(UUID id) {
        for (int i = 0; i < mCategories.size(); i++) {
            Category category = mCategories.get(i);
            ArrayList<Subcategory> subcategories = category.getSubcategories();
            for (int j = 0; j < subcategories.size(); j++) {
                Subcategory subcategory = subcategories.get(j);
                ArrayList<Fact> facts = subcategory.getFacts();
                for (Fact fact : facts) {
                    if (id.equals(fact.getId())) {
                        return fact;
                    }
                }
            }
        }
        return null;
    }

    public String getLang() {
        return mLang;
    }

    public Date getLastUserChooseDate() {
        return ApplicationPreferences.getUserChooseDate(mAppContext);
    }

    String getTitle(Date date) {
        if (mWikiData == null) {
            mWikiData = new WikiData(mAppContext);
        }
        return mWikiData.calcTitle(date);
    }

    public boolean isAdAllowed() {
        boolean allowed;
        long now = System.currentTimeMillis();
        long lastTime = getAdLastTime();
        // A stored time in the future, for example after a clock change, is clamped to now and
        // saved, which restarts the wait.
        if (lastTime > now) {
            lastTime = now;
            setAdLastTime(lastTime);
        }
        long dif = now - lastTime;
        // The gap must be strictly greater than AD_PERIOD: exactly 600000 ms gives false.
        allowed = dif > AD_PERIOD;
        return allowed;
    }

    public boolean isRateAllowed() {
        return isRateAllowed;
    }

    /**
     * Appends the cached categories to the current list without clearing it first. A load failure
     * is only logged.
     */
    public void loadCachedDate() {
        try {
            ArrayList<Category> fromCache = mSerializer.loadFacts();
            mCategories.addAll(fromCache);
        } catch (Exception e) {
            Log.e(TAG, "Error load facts.", e);
        }
    }

    public void makeCurrent() {
        sFactLab = this;
    }

    public void saveFacts() {
        saveFacts(mDate);
    }

    /**
     * On failure it returns false, and the cached date keeps its old value because it is written
     * after the file.
     */
    public boolean saveFacts(Date date) {
        boolean isSaved = true;
        try {
            mSerializer.saveFacts(mCategories);
            ApplicationPreferences.putCachedDateTime(date.getTime(), mAppContext);
        } catch (Exception e) {
            isSaved = false;
            Log.e(TAG, "Error save facts.", e);
        }
        return isSaved;
    }

    /**
     * Inserts one date row keyed by the context's locale language rather than mLang, then links
     * every category to that row's id.
     */
    public void saveFactsToDB() {
        String appLang = mAppContext.getResources().getConfiguration().locale.getLanguage();
        FactDataBaseHelper dataBaseHelper = new FactDataBaseHelper(mAppContext);
        long idDate = dataBaseHelper.insertDate(mDate, appLang);
        for (Category category : mCategories) {
            dataBaseHelper.insertCategory(category, idDate);
        }
    }

    public void setAdLastTime(long adLastTime) {
        sAdLastTime = adLastTime;
        ApplicationPreferences.putAdLastTime(sAdLastTime, mAppContext);
    }

    public void setDate(Date date) {
        mDate = date;
    }

    /**
     * Acts only when the language actually changes. It stores the language, switches the app
     * locale, deletes the cache file through the current instance, and replaces the current
     * instance with a new one built from preferences. The new instance reads the just-stored
     * language and takes only this object's date, not its categories; afterwards this object is no
     * longer current.
     */
    public void setLang(String lang) {
        if (mLang != null && !mLang.equals(lang)) {
            mLang = lang;
            ApplicationPreferences.putLang(mLang, mAppContext);
            setLocale(mAppContext, lang);

            sFactLab.mSerializer.deleteFacts();
            sFactLab = new FactLab(mAppContext);
            sFactLab.mDate = mDate;
        }
    }

    public void setLastUserChooseDate(Date lastUserChooseDate) {
        ApplicationPreferences.putUserChooseDateTime(lastUserChooseDate.getTime(), mAppContext);
    }

    /**
     * Writes the preference only when the theme differs from the one held.
     */
    public void setPreferenceTheme(String theme) {
        if (!mTheme.equals(theme)) {
            mTheme = theme;
            ApplicationPreferences.putStringPreference(THEME, theme, mAppContext);
        }
    }

    /**
     * Checks the ad interval, then runs the runnable, if any, on the caller's thread in both
     * outcomes.
     */
    public void showAdAndRun(Runnable runnable) {
        boolean allowed = isAdAllowed();
        if (!allowed) {
            if (runnable != null) runnable.run();
            return;
        }
        if (runnable != null) runnable.run();
    }
}
