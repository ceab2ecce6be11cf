/*
 * Serves category lists and favorite facts to other components through a content provider. A
 * category request for a language and date reads a cached provider table. If the date or its
 * categories are missing, it syncs, replaces the cached rows for that key with the repository's
 * filtered list and reopens the cursor. Favorite-fact requests go straight to the repository.
 * notifyChange rebuilds the cache and tells observers of the categories URI, on which query
 * registered each returned cursor.
 */
package ru.lordetro.android.yourday.cp;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

import ru.lordetro.android.yourday.CategoriesFilter;
import ru.lordetro.android.yourday.Category;
import ru.lordetro.android.yourday.Fact;
import ru.lordetro.android.yourday.dyk.Dyk;
import ru.lordetro.android.yourday.persistence.DateEntity;
import ru.lordetro.android.yourday.persistence.ProviderCategoryEntity;
import ru.lordetro.android.yourday.persistence.YourDayDatabase;
import ru.lordetro.android.yourday.sync.CategoryListRepository;
import ru.lordetro.android.yourday.sync.FactsSyncTask;
import ru.lordetro.android.yourday.utils.LocalizeUtils;
import ru.lordetro.android.yourday.utils.Utils;
import ru.lordetro.android.yourday.wikipedia.WikiData;
import ru.lordetro.android.yourday.wikipedia.WikiFetchr;

public class FactsProvider extends ContentProvider {
    private static final String TAG = "ContentProvider";


    /**
     * Match codes returned by sUriMatcher. query serves only CATEGORIES and FAV_FACTS, while
     * getType also recognises DATES_ID and CATEGORIES_ID.
     */
    private static final int DATES = 1;
    private static final int DATES_ID = 2;
    private static final int CATEGORIES = 3;
    private static final int CATEGORIES_ID = 4;
    private static final int FAV_FACTS = 5;

    private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    private static final long TIME_TO_LIVE = 24 * 24 * 60 * 60 * 1000;

    private YourDayDatabase mDB;

    static {
        // Under categories, a language followed by a number maps to CATEGORIES, while a lone
        // number maps to CATEGORIES_ID. Favorite facts accept any final segment, numeric or not.
        sUriMatcher.addURI("ru.lordetro.android.yourday.cp", "dates/*/#", DATES_ID);
        sUriMatcher.addURI("ru.lordetro.android.yourday.cp", "categories/*/#", CATEGORIES);
        sUriMatcher.addURI("ru.lordetro.android.yourday.cp", "categories/#", CATEGORIES_ID);
        sUriMatcher.addURI("ru.lordetro.android.yourday.cp", "favfacts/#", FAV_FACTS);
        sUriMatcher.addURI("ru.lordetro.android.yourday.cp", "favfacts/*", FAV_FACTS);
    }

    /**
     * Returns the cached instance, fetching it from YourDayDatabase on first use if the field is
     * still null.
     */
    private YourDayDatabase getDB() {
        if (mDB == null) {
            mDB = YourDayDatabase.getInstance(getContext());
        }
        return mDB;
    }

    private static YourDayDatabase getDB(Context ctx) {
        return YourDayDatabase.getInstance(ctx.getApplicationContext());
    }

    /**
     * When DYK is installed for the language and has a name, scans the rows for a category with
     * that name and stops at the first match. The same cursor comes back, left on the matching row
     * or past the last row. Otherwise the cursor is returned untouched.
     */
    private FactDataBaseHelper.CategoryCursor addDykCategoryIfNeed(FactDataBaseHelper.CategoryCursor categories, String lang,
                                                                   String month_day, String passCode){
        // проверяем, есть ли уже категория DYK в списке
        boolean dykInstalled = Dyk.isInstalled(lang, getContext());
        String dykCategoryName = Dyk.getDykCategoryName(lang, getContext());

        if(dykInstalled && dykCategoryName != null){
            boolean categoryAdded = false;
            categories.moveToFirst();
            while (!categories.isAfterLast()) {
                String name = categories.getString(categories.getColumnIndex(DatabaseContract.Category.COL_NAME));
                // если категория была загружена, то все ОК
                if (dykCategoryName.equals(name)) {
                    categoryAdded = true;
                    break;
                }
                categories.moveToNext();
            }
        }
        return categories;
    }

    /**
     * Drops every cached provider category for the language and date key built by
     * DateEntity.getKey.
     */
    private static void evictCategories(String lang, String dateString, Context ctx) {
        String langDateId = DateEntity.getKey(lang, dateString);
        YourDayDatabase.getInstance(ctx.getApplicationContext())
                .providerCategoryDao().deleteCategoriesList(langDateId);
    }

    /**
     * For each favorite fact, tries the titles from parseSummaryForAllTitles in order and keeps
     * the first non-empty thumbnail source found in the summary JSON. Any failure on one title is
     * logged and the next title is tried, so a fact with no usable summary keeps its existing
     * thumbnail.
     */
    private static void fetchImageUrlsForFavoriteFacts(ArrayList<Category> categories, String lang) {
        for (Category category : categories) {
            for (Fact fact : category.getFavoriteFacts()) {
                // первая найденная миниатюра статьи становится миниатюрой факта
                for (String title : fact.parseSummaryForAllTitles(lang)) {
                    try {
                        String json = WikiFetchr.getUrl(title);
                        JSONObject summary = new JSONObject(json);
                        if (!summary.isNull("thumbnail")) {
                            String thumbUrl = summary.getJSONObject("thumbnail").getString("source");
                            if (thumbUrl != null && !thumbUrl.isEmpty()) {
                                fact.setThumbnailUrl(thumbUrl);
                                break;
                            }
                        }
                    } catch (Throwable e) {
                        Log.e(TAG, "Can't get thumbnail", e);
                    }
                }
            }
        }
    }

    /**
     * Expects dateString as a four-digit year, month and day with no separators. If parsing fails,
     * the error is logged and a null date is passed on to WikiData instead of aborting. A DYK
     * category is appended only when it holds at least two facts.
     */
    private static List<Category> fetchWikipediaData(Context ctx, String lang, String dateString) {
        ArrayList<Category> categories = new ArrayList<>();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        Date date;
        try {
            date = sdf.parse(dateString);
        } catch (ParseException e) {
            Log.e(TAG, "Can't parse date:" + dateString, e);
            date = null;
        }
        categories.addAll(new WikiData(ctx, lang).fetchData(date));
        fetchImageUrlsForFavoriteFacts(categories, lang);
        Utils.setCurrentYear(date);
        Category dykCategory = WikiData.fetchDYKCategory(lang, date, ctx);
        if (dykCategory != null && dykCategory.getFactsCount() > 1) {
            categories.add(dykCategory);
        }
        return categories;
    }

    /**
     * Reads the language and date from the last two path segments: for categories/<lang>/<date>,
     * the date is last and the language sits just before it.
     */
    private Cursor queryCategories(Uri uri) {
        List<String> path = uri.getPathSegments();
        String dateString = path.get(path.size() - 1);
        String lang = path.get(path.size() - 2);

        Context ctx = getContext();
        CategoryListRepository listRepo = CategoryListRepository.getInstance(ctx, lang, dateString);

        String langDateId = DateEntity.getKey(lang, dateString);
        Cursor dateCursor = listRepo.getDateCursor();
        Cursor categoryListCursor = getCategoryCursor(langDateId);

        // если нет даты или категорий => надо обновить список категорий
        boolean needSync = dateCursor.getCount() == 0 || categoryListCursor.getCount() == 0;
        // Either cursor being empty triggers a rebuild. The first category cursor was opened
        // before the cached rows were replaced, so it is closed and a new one opened afterwards.
        // The date cursor is needed only for its row count.
        if (needSync) {
            FactsSyncTask.syncData(ctx, lang, LocalizeUtils.dateStringToDate(dateString));
            evictCategories(lang, dateString, ctx);
            copyCategories(lang, dateString, ctx);
            categoryListCursor.close();
            categoryListCursor = getCategoryCursor(langDateId);
        }
        dateCursor.moveToFirst();
        dateCursor.close();
        return categoryListCursor;
    }

    private Cursor getCategoryCursor(String langDateId) {
        Cursor dbCursor = getDB().providerCategoryDao().getCategoriesListCursor(langDateId);
        return  dbCursor;
    }

    /**
     * The last path segment is a compound key that Category.parseIdKey splits into category id,
     * language and date, in that order. The result is wrapped as a FactCursor so callers can use
     * getFact.
     */
    private Cursor queryCategoryFavoriteFacts(Uri uri) {
        String[] idParts = Category.parseIdKey(uri.getLastPathSegment());
        String id = idParts[0];
        String lang = idParts[1];
        String date = idParts[2];

        Context ctx = getContext();
        CategoryListRepository listRepository = CategoryListRepository.getInstance(ctx, lang, date);
        String langDateId = DateEntity.getKey(lang, date);
        Cursor favFactsCursor = listRepository.getFavoriteFactsCursor(id, langDateId);
        return new FactDataBaseHelper.FactCursor(favFactsCursor);
    }

    /**
     * Returns how many categories were cached, or 0 when the repository has no list. The list
     * passes through CategoriesFilter first, so only the filtered categories reach the provider
     * table.
     */
    private static int copyCategories(String lang, String dateString, Context ctx) {
        CategoryListRepository listRepo = CategoryListRepository.getInstance(ctx, lang, dateString);
        List<Category> categories = listRepo.getCategoryList();
        if (categories == null) {
            return 0;
        }
        categories = CategoriesFilter.filterCategories((ArrayList<Category>) categories, lang, ctx);
        saveData(categories, ctx);
        return  categories.size();
    }

    /**
     * Copies the id key, language-date key and name of each category into provider rows and
     * inserts them in one batch call.
     */
    private static void saveData(List<Category> categories, Context ctx) {
        ArrayList<ProviderCategoryEntity> providerCategories = new ArrayList<>(categories.size());
        for (Category cat : categories) {
            ProviderCategoryEntity pCat = new ProviderCategoryEntity();
            pCat.categoryId = cat.getIdKey();
            pCat.langDateId = cat.getLangDateId();
            pCat.name = cat.getName();
            providerCategories.add(pCat);
        }
        getDB(ctx).providerCategoryDao().insertAll(providerCategories);
    }

    /**
     * Rebuilds the cache for the language and date, then notifies categories/<lang>/<date>, the
     * URI that query registered its cursors on, so observers requery. It does database work on the
     * calling thread, which is why notifyChangeFromUI moves it to a background task.
     */
    public static void notifyChange(Context ctx, String lang, String dateString) {
        Uri uri = Uri.withAppendedPath(FactsContract.Categories.CONTENT_URI,
            lang + "/" + dateString);

        evictCategories(lang, dateString, ctx);
        copyCategories(lang, dateString, ctx);
        ctx.getContentResolver().notifyChange(uri, null);
    }

    // UI интерфейс, выполняет обновление категорий в фоновом потоке
    public static void notifyChangeFromUI(final Context ctx,
                                          final String lang, final String dateString) {
        // Only the application context is captured by the background task, not the caller's
        // context.
        final Context appCtx = ctx.getApplicationContext();
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void ... params) {
                notifyChange(appCtx, lang, dateString);
                return null;
            }
        };
        task.execute();
    }

    /**
     * Builds today's key in the same form as insertDate: month index 2 becomes 3, and with day 5
     * the zero padding gives "0305". It then reads the matching date row for the language if one
     * exists. Both the cursor and the helper are closed before returning.
     */
    public static void deleteForToday(String lang, Context context) {
        FactDataBaseHelper db = new FactDataBaseHelper(context);
        int month = Calendar.getInstance().get(Calendar.MONTH) + 1; // Month is 0-based
        int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        StringBuilder sb = new StringBuilder();
        if (month < 10) {   sb.append("0"); }
        sb.append(month);
        if (day < 10) {   sb.append("0"); }
        sb.append(day);

        FactDataBaseHelper.MonthDateCursor mdc = db.queryMonthDate(sb.toString(), lang);
        if ( mdc != null ) {
            if (mdc.getCount() > 0) {
                mdc.moveToFirst();
                mdc.getMonthDate();
            }
            mdc.close();
        }
        db.close();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Context ctx = getContext();
        Cursor cursor;
        // Any URI other than a category list or favorite facts throws IllegalArgumentException,
        // including the DATES_ID and CATEGORIES_ID paths that getType accepts.
        switch (sUriMatcher.match(uri)){

            case CATEGORIES:
                cursor = queryCategories(uri);
                break;
            case FAV_FACTS:
                cursor = queryCategoryFavoriteFacts(uri);
                break;
            default:{
                throw new IllegalArgumentException("Unsupported URI:" + uri);
            }
        }

        if (cursor != null) {
            // Registers the cursor on the request URI, so that a later notifyChange on that URI
            // makes observers requery.
            cursor.setNotificationUri(ctx.getContentResolver(), uri);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        switch (sUriMatcher.match(uri)){
            case DATES_ID:
                return "vnd.android.cursor.item/ru.lordetro.android.yourday.dates";
            case CATEGORIES:
                return "vnd.android.cursor.dir/ru.lordetro.android.yourday.categories";
            case CATEGORIES_ID:
                return "vnd.android.cursor.item/ru.lordetro.android.yourday.categories";
            case FAV_FACTS:
                return "vnd.android.cursor.dir/ru.lordetro.android.yourday.facts";
        }
        return null;
    }

    /**
     * Insert, delete and update change nothing: insert returns null, and the other two report zero
     * rows.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public boolean onCreate() {
        mDB = YourDayDatabase.getInstance(getContext());
        return true;
    }
}
