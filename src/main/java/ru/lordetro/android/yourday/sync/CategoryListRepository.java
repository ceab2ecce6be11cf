/*
 * Keeps the categories, subcategories, facts and Wikipedia titles of one language and date in the
 * Room database and publishes them as LiveData. getInstance hands out one shared repository per
 * language and date key. getCategoryListLiveData starts a Room Flowable on that key. Each emission
 * is rebuilt into Category objects by getCategories and is posted only when isNewDataMoreComplete
 * accepts it. The insert, update and delete methods write the same tables for sync services and UI
 * actions, and loadingStatus tracks refreshes. onCleared ends the subscription once nothing
 * observes the data, and the next getCategoryListLiveData call starts it again.
 */
package ru.lordetro.android.yourday.sync;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.subscribers.DisposableSubscriber;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import ru.lordetro.android.yourday.Category;
import ru.lordetro.android.yourday.Fact;
import ru.lordetro.android.yourday.Subcategory;
import ru.lordetro.android.yourday.cp.FactsProvider;
import ru.lordetro.android.yourday.persistence.CategoryDao;
import ru.lordetro.android.yourday.persistence.CategoryEntity;
import ru.lordetro.android.yourday.persistence.DateDao;
import ru.lordetro.android.yourday.persistence.DateEntity;
import ru.lordetro.android.yourday.persistence.FactDao;
import ru.lordetro.android.yourday.persistence.FactEntity;
import ru.lordetro.android.yourday.persistence.SubcategoryDao;
import ru.lordetro.android.yourday.persistence.SubcategoryEntity;
import ru.lordetro.android.yourday.persistence.TitleDao;
import ru.lordetro.android.yourday.persistence.TitleEntity;
import ru.lordetro.android.yourday.persistence.YourDayDatabase;
import ru.lordetro.android.yourday.utils.LocalizeUtils;
import ru.lordetro.android.yourday.wikipedia.Title;
import ru.lordetro.android.yourday.wikipedia.WikiData;

public class CategoryListRepository {
    /**
     * Values posted on loadingStatus: LOADING when refeshDataFromUI starts, DONE when a subscriber
     * posts an accepted list, ERROR from setLoadingError.
     */
    public static final String STATUS_DONE = "STATUS_DONE";
    public static final String STATUS_LOADING = "STATUS_LOADING";
    public static final String STATUS_ERROR = "STATUS_ERROR";

    /**
     * Age cutoff for deleteOldDates: 30 days is 2,592,000,000 ms.
     */
    public static final long MILLIS_IN_MONTH = TimeUnit.DAYS.toMillis(30);

    /**
     * Keyed by LocalizeUtils.generateLangDateId(lang, dateString). getInstance adds an entry the
     * first time a key is requested and returns that same object afterwards.
     */
    private static Map<String, CategoryListRepository> sInstances =
            Collections.synchronizedMap(new HashMap<String, CategoryListRepository>());

    private static CategoryListRepository sInstance;

    /**
     * The application context, so a cached repository that outlives a screen does not hold on to
     * an Activity.
     */
    private final Context mContext;
    private final YourDayDatabase mDB;
    /**
     * Both LiveData are written with postValue, because the io scheduler and AsyncTask threads
     * used here are not the main thread.
     */
    private final MutableLiveData<String> loadingStatus = new MutableLiveData<>();
    private final MutableLiveData<List<Category>> data = new MutableLiveData<>();

    private final String TAG = "vdnh.CategoryListRep";

    /**
     * Set once through setParams when the instance is created. They select the rows that
     * getCategoryList, getDateCursor, initSubscriber and refeshDataFromUI work on.
     */
    private String mLang;
    private String mDateString;
    private FlowableCategoriesSubscriber mFlowableCategoriesSubscriber;
    private FlowableDateSubscriber mFlowableDateSubscriber;

    private CategoryListRepository(Context context) {
        mContext = context.getApplicationContext();
        mDB = YourDayDatabase.getInstance(mContext);
    }

    /**
     * Converts rows to Fact objects in query order. Titles found by factId are attached only when
     * there is at least one. Null input gives an empty list. Runs one title query per fact, so it
     * must not run on the main thread.
     */
    private ArrayList<Fact> factsFromEntities(List<FactEntity> factEntities, TitleDao titleDao) {
        ArrayList<Fact> facts = new ArrayList<>();
        if (factEntities != null) {
            for (FactEntity factEntity : factEntities) {
                Fact fact = new Fact(factEntity);

                List<TitleEntity> titleEntityList = titleDao.getTitleList(factEntity.factId);

                if (titleEntityList != null && titleEntityList.size() > 0) {
                    ArrayList<Title> titles = new ArrayList<>();
                    for (TitleEntity titleEntity : titleEntityList) {
                        titles.add(new Title(titleEntity));
                    }
                    fact.setWikiTitles(titles);
                }
                facts.add(fact);
            }
        }
        return facts;
    }

    /**
     * Synchronized so two callers with the same key cannot both create a repository. The first
     * call for a key builds the repository and binds its language and date through setParams.
     * Later calls with the same key return that object even when they pass a different Context.
     */
    public static synchronized CategoryListRepository getInstance(Context context,
                                                     final String lang, final String dateString) {
        String instanceKey = LocalizeUtils.generateLangDateId(lang, dateString);
        CategoryListRepository instance = sInstances.get(instanceKey);

        if (instance == null) {
            instance = new CategoryListRepository(context);
            instance.setParams(lang, dateString);
            sInstances.put(instanceKey, instance);
        }
        return instance;
    }

    public static CategoryListRepository getInstance(Context context,
                                                     final String lang, final Date date) {
        // Formats the Date first, so both overloads share one cache key.
        return getInstance(context, lang, LocalizeUtils.dateToDateString(date));
    }

    /**
     * Disposes any live subscriber first, so only one subscription feeds data. Subscribing and
     * observing on the io scheduler keeps the synchronous DAO queries that onNext runs through
     * getCategories off the main thread, where Room refuses them by default.
     */
    private void initSubscriber() {
        if (mFlowableCategoriesSubscriber != null && !mFlowableCategoriesSubscriber.isDisposed()) {
            mFlowableCategoriesSubscriber.dispose();
        }
        mFlowableCategoriesSubscriber = new FlowableCategoriesSubscriber();

        mDB.categoryDao().getFlowableCategoryEntityList
                (DateEntity.getKey(mLang, mDateString))
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(mFlowableCategoriesSubscriber);
    }

    private boolean isNewData(List<CategoryEntity> newCategoryEntities) {
        List<Category> old = data.getValue();
        if (old == null) return true;
        if (old.size() != newCategoryEntities.size()) return true;
        for (CategoryEntity entity : newCategoryEntities) {
            String id = entity.categoryId;
            String langDateId = entity.monthDateId;
            boolean exist = false;
            for (Category category : old) {
                if (category.getId().equals(id)
                        && category.getLangDateId().equals(langDateId)) {
                    exist = true;
                    break;
                }
            }
            if (!exist) return true;
        }
        return false;
    }

    /**
     * True only for a non-empty list in which every category has at least one fact. A single
     * category with zero facts makes the whole list incomplete.
     */
    private boolean isNewDataComplete(List<Category> categories) {
        if (categories == null || categories.size() == 0) return false;

        for (Category category : categories) {
            ArrayList<Fact> facts = category.getAllFacts();
            if (facts == null || facts.size() == 0) return false;
        }
        return true;
    }

    /**
     * Incomplete data never replaces what is shown. Otherwise the new list wins if there is no old
     * list or the old one is shorter, or when an old category has fewer facts than the new one at
     * the same position. Otherwise facts are compared by position. The new list wins only if some
     * presentation differs, so identical re-emissions are not reposted.
     */
    private boolean isNewDataMoreComplete(List<Category> newCategories, List<Category> oldCategories) {
        if (!isNewDataComplete(newCategories)) return false;
        if (oldCategories == null || oldCategories.size() < newCategories.size()) return true;

        boolean result = false;
        for (int i = 0; i < newCategories.size(); i++) {
            Category newCategory = newCategories.get(i);
            Category oldCategory = oldCategories.get(i);

            ArrayList<Fact> newFacts = newCategory.getAllFacts();
            ArrayList<Fact> oldFacts = oldCategory.getAllFacts();
            // The old list is at least as long as the new one here, so get(i) stays in range.
            // Example: the old category has 3 facts and the new one has 4, so the new list wins at
            // once.
            if (oldFacts.size() < newFacts.size()) return true;

            // Presentations are compared by identity. When the old category has more facts than
            // the new one, only the new one's length is checked.
            for (int j = 0; j < newFacts.size(); j++) {
                Fact newFact = newFacts.get(j);
                Fact oldFact = oldFacts.get(j);
                if (newFact.getPresentation() != oldFact.getPresentation()) return true;
            }
        }
        // Reached only when no size or presentation differed, so the result is false.
        return result;
    }

    /**
     * True while either subscriber is still live. getCategoryListLiveData uses this so it does not
     * stack a second subscription.
     */
    private boolean isSubscribed() {
        boolean res = false;
        if (mFlowableCategoriesSubscriber != null && !mFlowableCategoriesSubscriber.isDisposed()) {
            res = true;
        }
        if (mFlowableDateSubscriber != null && !mFlowableDateSubscriber.isDisposed()) {
            res = true;
        }
        return res;
    }

    /**
     * Called only from getInstance when the instance is created, so each repository keeps the pair
     * it was cached under.
     */
    private void setParams(final String lang, final String dateString) {
        if (!lang.equals(mLang) || !dateString.equals(mDateString)) {
            mLang = lang;
            mDateString = dateString;
        }
    }

    /**
     * A non-null monthDateId overrides each fact row's own value. Null keeps what toEntity
     * produced, and updateCategoryFacts relies on that. Each fact's titles are inserted as the
     * loop reaches it, with the fact's id copied so getTitleList finds them. The facts themselves
     * go in as one batch at the end.
     */
    private void updateFactsPrivate(ArrayList<Fact> facts, final String monthDateId) {
        ArrayList<FactEntity> factEntities = new ArrayList<>();

        FactDao factDao = mDB.factDao();
        TitleDao titleDao = mDB.titleDao();

        for (Fact fact : facts) {
            FactEntity factEntity = fact.toEntity();
            if (monthDateId != null) {
                factEntity.monthDateId = monthDateId;
            }
            factEntities.add(factEntity);
            ArrayList<TitleEntity> titleEntities = new ArrayList<>();
            ArrayList<Title> titles = fact.getWikiTitles();
            if (titles != null) {
                for (int j = 0; j < titles.size(); j++) {
                    Title title = titles.get(j);
                    TitleEntity titleEntity = title.toEntity();
                    titleEntity.factId = factEntity.factId;
                    titleEntities.add(titleEntity);
                }
                titleDao.insertAll(titleEntities);
            }
        }
        factDao.insertAll(factEntities);
    }

    /**
     * Removes the tree under one language and date, children before parents. Titles are found
     * through the fact list and facts through the category list, so deleting a parent first would
     * leave its children with no way to be found here. The date row itself stays; deleteOldDates
     * removes it afterwards.
     */
    public void deleteCategoryList(final String lang, final String monthDate) {
        DateDao dateDao = mDB.dateDao();
        CategoryDao categoryDao = mDB.categoryDao();
        SubcategoryDao subcategoryDao = mDB.subcategoryDao();
        FactDao factDao = mDB.factDao();
        TitleDao titleDao = mDB.titleDao();

        DateEntity dateEntity = dateDao.getDateEntity(monthDate, lang);
        String dateKey = DateEntity.getKey(lang, monthDate);

        List<CategoryEntity> categoryEntities = categoryDao.getCategoriesList(dateKey);
        if (categoryEntities != null && categoryEntities.size() > 0) {
            for (CategoryEntity categoryEntity : categoryEntities) {
                List<SubcategoryEntity> subcategoryEntities = subcategoryDao
                        .getSubcategoriesList(categoryEntity.categoryId, dateKey);

                if (subcategoryEntities != null && subcategoryEntities.size() > 0) {
                    subcategoryDao.deleteSubcategoryEntities(categoryEntity.categoryId, dateKey);
                }

                List<FactEntity> factEntities = factDao
                        .getFactList(categoryEntity.categoryId, dateKey);

                if (factEntities != null && factEntities.size() > 0) {
                    for (FactEntity factEntity : factEntities) {
                        List<TitleEntity> titleEntities = titleDao.getTitleList(factEntity.factId);
                        if (titleEntities != null && titleEntities.size() > 0) {
                            titleDao.deleteTitleList(factEntity.factId);
                        }
                    }
                    factDao.deleteFactEntities(categoryEntity.categoryId, dateKey);
                }
            }
            categoryDao.deleteCategoriesList(dateKey);
        }
    }

    /**
     * Worked example: a currentDate of 3,000,000,000 ms gives a cutoff of 3,000,000,000 −
     * 2,592,000,000 = 408,000,000. Each date row returned for that cutoff has its category tree
     * deleted before the row itself, because deleteCategoryList needs the row's lang and
     * monthDate.
     */
    public void deleteOldDates(Date currentDate) {
        long currentTime = currentDate.getTime();

        DateDao dateDao = mDB.dateDao();
        long time = currentTime - MILLIS_IN_MONTH;
        List<DateEntity> dateEntityList = dateDao.getOldDateEntities(time);
        for (DateEntity dateEntity : dateEntityList) {
            deleteCategoryList(dateEntity.lang, dateEntity.monthDate);
            mDB.dateDao().deleteDateEntity(dateEntity);
        }
    }

    /**
     * Requires data to hold a list. For the matching category, the first fact whose presentation
     * is null or UNKNOWN starts CategorySyncIntentService with the category's id key. The return
     * limits this to at most one start per call. If every fact already has a presentation, nothing
     * is started.
     */
    public void fillIfNeed(String categoryId, Context context) {
        for (Category category : data.getValue()) {
            if (category.getId().equals(categoryId)) {
                ArrayList<Fact> facts = category.getAllFacts();
                for (Fact fact : facts) {
                    if (fact.getPresentation() == null
                            || fact.getPresentation() == Fact.FactPresentation.UNKNOWN) {
                        Intent updateIntent = new Intent(context, CategorySyncIntentService.class);
                        updateIntent.putExtra("EXTRA_CATEGORY_ID_KEY", category.getIdKey());
                        context.startService(updateIntent);
                        return;
                    }
                }
            }
        }
    }

    /**
     * For each row, builds a Category with its favorite facts, its subcategories and their facts.
     * The local prefs fill then uses mLang and the date parsed from the first row's monthDateId
     * for the whole list, so the rows are expected to share one date. Empty input returns an empty
     * list and skips the fill. Makes several DAO queries per category.
     */
    public List<Category> getCategories(List<CategoryEntity> categoryEntityList) {
        SubcategoryDao subcategoryDao = mDB.subcategoryDao();
        FactDao factDao = mDB.factDao();
        TitleDao titleDao = mDB.titleDao();
        ArrayList<Category> categories = new ArrayList<>();

        for (CategoryEntity categoryEntity : categoryEntityList) {
            Category category = new Category(categoryEntity);

            List<FactEntity> fEntities = factDao
                    .getFavoriteFactList(category.getId(), category.getLangDateId());
            if (fEntities != null) {
                ArrayList<Fact> favoriteFacts = factsFromEntities(fEntities, titleDao);
                category.setFavoriteFacts(favoriteFacts,mContext);
            }

            List<SubcategoryEntity> subcategoryEntities = subcategoryDao
                    .getSubcategoriesList(categoryEntity.categoryId, categoryEntity.monthDateId);
            if (subcategoryEntities != null) {
                for (SubcategoryEntity subcategoryEntity : subcategoryEntities) {
                    Subcategory subcategory = new Subcategory(subcategoryEntity);

                    List<FactEntity> factEntities = factDao
                            .getSubcategoryFactList(subcategoryEntity.id);

                    if (factEntities != null) {
                        ArrayList<Fact> facts = factsFromEntities(factEntities, titleDao);
                        subcategory.setFacts(facts);
                    }
                    category.addSubcategory(subcategory);
                }
            }
            categories.add(category);
        }
        if (categories.size()>0){
            Date date = LocalizeUtils.dateStringToDate(CategoryEntity.getDateFromMonthDateId(categoryEntityList.get(0).monthDateId));
            WikiData.fillCategoryWithLocalPrefs(categories, mLang, date, mContext);
        }
        return categories;
    }

    /**
     * Returns null when the category query returns null; otherwise hands the rows to the list
     * overload.
     */
    public List<Category> getCategories(DateEntity dateEntity) {
        CategoryDao categoryDao = mDB.categoryDao();
        List<CategoryEntity> categoryEntityList = categoryDao
                .getCategoriesList(dateEntity.monthDateId);

        if (categoryEntityList == null) {
            return null;
        }
        return getCategories(categoryEntityList);
    }

    /**
     * Linear search of the loaded list, matching categoryIdKey against each category's getIdKey.
     * Requires `data` to hold a list. Returns null when nothing matches.
     */
    public Category getCategory(final String categoryIdKey) {

        List<Category> categories = data.getValue();
        for (Category category : categories) {
            if (categoryIdKey.equals(category.getIdKey())) {
                return category;
            }
        }
        return null;
    }

    /**
     * Returns null when no date row exists for this repository's language and date.
     */
    public List<Category> getCategoryList() {

        DateDao dateDao = mDB.dateDao();

        DateEntity dateEntity = dateDao.getDateEntity(mDateString, mLang);

        if (dateEntity == null) {
            return null;
        }

        return getCategories(dateEntity);
    }

    /**
     * Starts the Flowable only when no subscriber is live, so repeated calls share one
     * subscription. After onCleared, the next call subscribes again. The same LiveData object is
     * returned every time.
     */
    public LiveData<List<Category>> getCategoryListLiveData() {
        if (!isSubscribed()) {
            initSubscriber();
        }
        return data;
    }

    public MutableLiveData<Category> getCategoryLiveData(final String lang, final String monthDate) {
        return null;
    }

    /**
     * The caller owns the returned Cursor and must close it.
     */
    public Cursor getDateCursor() {
        DateDao dateDao = mDB.dateDao();
        return dateDao.getDateEntityCursor(mLang, mDateString);
    }

    public Cursor getFavoriteFactsCursor(String categoryId, String langDateId){
        FactDao factDao = mDB.factDao();
        return factDao.getFavoriteFactListCursor(categoryId, langDateId);
    }

    public LiveData<String> getLoadingStatus() {
        return loadingStatus;
    }

    /**
     * Stores one category under lang and monthDate in this order: facts for each subcategory, then
     * the subcategories, then the category row, and last updateDateEntity with a fresh timestamp.
     * Unlike insertCategoryList, it never inserts the date row. setMonthDateId also changes the
     * caller's Subcategory objects.
     */
    public void insertCategory(String lang, String monthDate, Category category) {
        String parentKey = DateEntity.getKey(lang, monthDate);
        DateEntity dateEntity = new DateEntity();
        dateEntity.monthDateId = parentKey;
        dateEntity.monthDate = monthDate;
        dateEntity.lang = lang;

        dateEntity.timestamp = System.currentTimeMillis();
        SubcategoryDao subcategoryDao = mDB.subcategoryDao();

        CategoryEntity categoryEntity = new CategoryEntity();
        categoryEntity.monthDateId = dateEntity.monthDateId;
        categoryEntity.categoryId = category.getEntityId();

        String entityId = category.getEntityId();
        String idKey = Category.generateIDKey(entityId, dateEntity.monthDateId);
        categoryEntity.providerId = idKey;

        categoryEntity.name = category.getName();

        ArrayList<Subcategory> subcategories = category.getSubcategories();
        ArrayList<SubcategoryEntity> subcategoryEntities = new ArrayList<>();

        if (subcategories != null) {
            for (Subcategory subcategory : subcategories) {
                subcategory.setMonthDateId(dateEntity.monthDateId);
                SubcategoryEntity subcategoryEntity = subcategory.toEntity();
                subcategoryEntity.monthDateId = dateEntity.monthDateId;
                subcategoryEntities.add(subcategoryEntity);

                ArrayList<Fact> facts = subcategory.getFacts();
                if (facts != null && facts.size() > 0) {
                    updateFactsPrivate(facts, dateEntity.monthDateId);
                }
            }
            subcategoryDao.insertAll(subcategoryEntities);
        }

        mDB.categoryDao().insertCategoryEntity(categoryEntity);
        mDB.dateDao().updateDateEntity(dateEntity);
    }


    /**
     * Uses the same mapping as insertCategory for a whole list. Subcategories are inserted per
     * category inside the loop. The date row is inserted before all category rows go in through
     * one insertAll. The date row is written once more at the end, so a change on it happens after
     * its categories are stored.
     */
    public void insertCategoryList(String lang, String monthDate, ArrayList<Category> categories) {
        String parentKey = DateEntity.getKey(lang, monthDate);
        DateEntity dateEntity = new DateEntity();
        dateEntity.monthDateId = parentKey;
        dateEntity.monthDate = monthDate;
        dateEntity.lang = lang;

        dateEntity.timestamp = System.currentTimeMillis();
        SubcategoryDao subcategoryDao = mDB.subcategoryDao();

        ArrayList<CategoryEntity> categoryEntities = new ArrayList<>();

        for (Category category : categories) {
            CategoryEntity categoryEntity = new CategoryEntity();
            categoryEntity.monthDateId = dateEntity.monthDateId;
            categoryEntity.categoryId = category.getEntityId();

            String entityId = category.getEntityId();
            String idKey = Category.generateIDKey(entityId, dateEntity.monthDateId);
            categoryEntity.providerId = idKey;

            categoryEntity.name = category.getName();

            ArrayList<Subcategory> subcategories = category.getSubcategories();
            ArrayList<SubcategoryEntity> subcategoryEntities = new ArrayList<>();

            if (subcategories != null) {
                for (Subcategory subcategory : subcategories) {
                    subcategory.setMonthDateId(dateEntity.monthDateId);
                    SubcategoryEntity subcategoryEntity = subcategory.toEntity();
                    subcategoryEntity.monthDateId = dateEntity.monthDateId;
                    subcategoryEntities.add(subcategoryEntity);

                    ArrayList<Fact> facts = subcategory.getFacts();
                    if (facts != null && facts.size() > 0) {
                        updateFactsPrivate(facts, dateEntity.monthDateId);
                    }
                }
                subcategoryDao.insertAll(subcategoryEntities);
            }
            categoryEntities.add(categoryEntity);
        }
        DateDao dateDao = mDB.dateDao();
        dateDao.insertDateEntity(dateEntity);
        mDB.categoryDao().insertAll(categoryEntities);
        Log.d(TAG, "insert:" +
                dateEntity.lang + "_" + dateEntity.monthDate + ":" + categoryEntities.size());
        dateDao.updateDateEntity(dateEntity);
    }

    /**
     * Disposes only when nothing observes data. A repository is shared per key, so another view
     * model that still observes keeps the subscription alive. Nulling the fields makes
     * isSubscribed false, so the next getCategoryListLiveData call subscribes again.
     */
    public void onCleared() {
        if (!data.hasObservers()) {
            if (mFlowableDateSubscriber != null && !mFlowableDateSubscriber.isDisposed()) {
                mFlowableDateSubscriber.dispose();
            }
            mFlowableDateSubscriber = null;

            if (mFlowableCategoriesSubscriber != null && !mFlowableCategoriesSubscriber.isDisposed()) {
                mFlowableCategoriesSubscriber.dispose();
            }
            mFlowableCategoriesSubscriber = null;
        }
    }

    /**
     * Posts the list as given, without the completeness check the subscribers apply.
     */
    public void postData(List<Category> newData) {
        data.postValue(newData);
    }

    public Cursor queryCategories(String monthDateId){
        return mDB.categoryDao().getCategoriesListCursor(monthDateId);
    }

    /**
     * On a background thread: deletes the stored data for this language and date, marks LOADING,
     * then starts FactsSyncIntentService. The Flowable may emit the emptied list, but
     * isNewDataMoreComplete rejects empty lists, so observers keep the old list until complete
     * data arrives.
     */
    public void refeshDataFromUI(Context context) {
        AsyncTask<Void, Void, Void> deletTask = new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                deleteCategoryList(mLang, mDateString);
                loadingStatus.postValue(STATUS_LOADING);
                FactsSyncIntentService.startService(context, mLang, mDateString);
                return null;
            }
        };
        deletTask.execute();
    }

    /**
     * Only posts ERROR; data is left unchanged.
     */
    public void setLoadingError() {
        loadingStatus.postValue(STATUS_ERROR);
    }

    /**
     * Saves the category's facts with their own monthDateId (null is passed) and then its row. It
     * then reposts the list already held, so observers redraw with the changed category and the
     * completeness gate is bypassed.
     */
    public void updateCategoryFacts(Category category) {

        ArrayList<Fact> facts = category.getAllFacts();

        updateFactsPrivate(facts, null);

        CategoryEntity categoryEntity = category.toEntity();

        mDB.categoryDao().updateCategoryEntity(categoryEntity);

        data.postValue(data.getValue());
    }

    /**
     * Runs on an AsyncTask thread. Updates the fact row and inserts its titles under the fact's
     * id. Nothing is posted to data here.
     */
    public void updateFactFromUI(final Fact fact) {
        AsyncTask<Void, Void, Void> updateFactTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                FactDao factDao = mDB.factDao();
                FactEntity factEntity = fact.toEntity();
                factDao.updateFactEntity(factEntity);

                TitleDao titleDao = mDB.titleDao();
                ArrayList<Title> titles = fact.getWikiTitles();
                if (titles != null) {
                    ArrayList<TitleEntity> titleEntities = new ArrayList<>();
                    for (Title title : titles) {
                        TitleEntity titleEntity = title.toEntity();
                        titleEntity.factId = factEntity.factId;
                        titleEntities.add(titleEntity);
                    }
                    titleDao.insertAll(titleEntities);
                }
                return null;
            }
        };
        updateFactTask.execute();
    }

    /**
     * Same flow as FlowableCategoriesSubscriber, but it starts from a date row and reloads that
     * date's categories through getCategories(DateEntity).
     */
    private class FlowableDateSubscriber extends DisposableSubscriber<DateEntity> {
        final String TAG = "vdnh.FlowableDateSbcrbr";

        @Override
        public void onComplete() {
            Log.e(TAG, " onComplete:");
            // Disposing on completion lets isSubscribed report false.
            dispose();
        }

        @Override
        public void onError(Throwable t) {
            Log.e(TAG, " onError:" + t);
        }

        @Override
        public void onNext(DateEntity dateEntity) {
            Log.d(TAG, "FlowableDateSbcrbr onNext:" + dateEntity.lang + "_" + dateEntity.monthDate);

            List<Category> categories = getCategories(dateEntity);

            Log.d(TAG, "FlowableDateSbcrbr categories:" + categories.size());

            if (!isNewDataMoreComplete(categories, data.getValue())) return;

            loadingStatus.postValue(STATUS_DONE);

            data.postValue(categories);

            FactsProvider.notifyChange(mContext, mLang, mDateString);
        }
    }

    private class FlowableCategoriesSubscriber extends DisposableSubscriber<List<CategoryEntity>> {

        final String TAG = "vdnh.CategoriesSubscrib";

        @Override
        public void onComplete() {
            Log.e(TAG, " onComplete:");
            dispose();
        }

        @Override
        public void onError(Throwable t) {
            Log.e(TAG, " onError:" + t);
        }

        @Override
        public void onNext(List<CategoryEntity> categoryEntities) {
            List<Category> categories = getCategories(categoryEntities);

            Log.d(TAG, "vdnh.CategoriesSubscrib categories:" + categories.size());

            if (!isNewDataMoreComplete(categories, data.getValue())) {
                return;
            }

            loadingStatus.postValue(STATUS_DONE);

            data.postValue(categories);

            FactsProvider.notifyChange(mContext, mLang, mDateString);

            Log.d(TAG, "postValue");
        }
    }
}
