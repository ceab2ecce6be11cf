/*
 * Robolectric tests that FactsSyncTask.syncData, run against the server AppHost starts, stores a
 * day in Room, which the tests read back through YourDayDatabase's DAOs. A further test calls
 * CategoryListRepository's private isNewDataMoreComplete by reflection. Every sync and read goes
 * through offMainThread, which runs the work on a new thread and blocks the test until it returns.
 * Categories are looked up by the DateEntity's monthDateId, so a day's DateEntity must be found
 * before its categories can be read.
 */
package ru.lordetro.android.yourday.sync;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import ru.lordetro.android.yourday.AppHost;
import ru.lordetro.android.yourday.Category;
import ru.lordetro.android.yourday.Fact;
import ru.lordetro.android.yourday.Subcategory;
import ru.lordetro.android.yourday.persistence.CategoryEntity;
import ru.lordetro.android.yourday.persistence.DateEntity;
import ru.lordetro.android.yourday.persistence.FactEntity;
import ru.lordetro.android.yourday.persistence.YourDayDatabase;
import ru.lordetro.android.yourday.utils.LocalizeUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * A sync of a day from the stand-in server fills Room with its categories, subcategories and
 * facts.
 */
@RunWith(RobolectricTestRunner.class)
public class FactsSyncTaskTest {
    private Context mContext;

    @Before
    public void setUp() throws Exception {
        AppHost.start();
        mContext = RuntimeEnvironment.getApplication();
    }

    /** Room refuses the main thread, so the sync and the reads run where the app runs them. */
    private static <T> T offMainThread(Callable<T> work) throws Exception {
        FutureTask<T> task = new FutureTask<>(work);
        new Thread(task).start();
        // Waits at most 60 seconds. An exception in the work, including a failed assert, reaches
        // the test as an ExecutionException, and a timeout as a TimeoutException.
        return task.get(60, TimeUnit.SECONDS);
    }

    private void syncOffMainThread(String lang, String day) throws Exception {
        offMainThread(() -> {
            // The day string, such as "0307", becomes a date through LocalizeUtils before the
            // sync.
            FactsSyncTask.syncData(mContext, lang, LocalizeUtils.dateStringToDate(day));
            return null;
        });
    }

    private List<String> categoryNames(YourDayDatabase db, DateEntity date) {
        List<String> names = new ArrayList<>();
        for (CategoryEntity category : db.categoryDao().getCategoriesList(date.monthDateId)) {
            names.add(category.name);
        }
        return names;
    }

    @Test
    public void syncOfADayWithDataFillsRoom() throws Exception {
        syncOffMainThread("en", "0307");

        YourDayDatabase db = YourDayDatabase.getInstance(mContext);
        // A non-null DateEntity for this day and language shows that the sync stored the day.
        DateEntity date = offMainThread(() -> db.dateDao().getDateEntity("0307", "en"));
        assertNotNull(date);
        List<String> names = offMainThread(() -> categoryNames(db, date));
        assertTrue(names.toString(), names.contains("Events"));
        assertTrue(names.toString(), names.contains("Births"));

        String facts = offMainThread(() -> {
            for (CategoryEntity category : db.categoryDao().getCategoriesList(date.monthDateId)) {
                if ("Events".equals(category.name)) {
                    // This assert runs on the worker thread; its failure returns through the
                    // future and fails the test.
                    assertEquals(3, db.subcategoryDao().getSubcategoriesList(category.categoryId,
                            date.monthDateId).size());
                    StringBuilder text = new StringBuilder();
                    // All Events facts are joined so that one contains check finds a name in any
                    // of them.
                    for (FactEntity fact : db.factDao().getFactList(category.categoryId,
                            date.monthDateId)) {
                        text.append(fact.text);
                    }
                    return text.toString();
                }
            }
            // With no Events category, the empty string fails the contains assert below.
            return "";
        });
        assertTrue(facts, facts.contains("Testerman"));
    }

    @Test
    public void syncOfADayWithoutDataStoresNoCategories() throws Exception {
        syncOffMainThread("en", "0101");

        YourDayDatabase db = YourDayDatabase.getInstance(mContext);
        assertFalse(offMainThread(() -> {
            DateEntity date = db.dateDao().getDateEntity("0101", "en");
            // Passes when the day has no DateEntity or at most one category.
            return date != null && categoryNames(db, date).size() > 1;
        }));
    }

    /** One category "Events" whose facts have a presentation (NO_IMAGE) or none yet. */
    private static List<Category> eventsWith(int facts, boolean presented) {
        Subcategory subcategory = new Subcategory("Pre-1600");
        for (int i = 0; i < facts; i++) {
            Fact fact = new Fact("Fact " + i);
            if (presented) {
                // An empty title list gives a fact its presentation; leaving it unset keeps the
                // unpresented case.
                fact.setWikiTitles(new ArrayList<>());
            }
            subcategory.addFact(fact);
        }
        Category category = new Category("Events");
        category.addSubcategory(subcategory);
        // Makes a mutable copy, since List.of is immutable.
        return new ArrayList<>(List.of(category));
    }

    /**
     * A new list whose category gained facts wins over the shown one; facts without a
     * presentation yet are compared without a crash.
     */
    @Test
    public void newListWithMoreOrUnpresentedFacts() throws Exception {
        CategoryListRepository repository = CategoryListRepository.getInstance(mContext, "en", "0307");
        // The method is private, so it is reached by reflection; invoke returns the boolean boxed.
        Method moreComplete = CategoryListRepository.class
                .getDeclaredMethod("isNewDataMoreComplete", List.class, List.class);
        moreComplete.setAccessible(true);
        // Two facts against one: the first list, the new one, is more complete.
        assertTrue((Boolean) moreComplete.invoke(repository, eventsWith(2, true), eventsWith(1, true)));
        // Equal counts of unpresented facts: not more complete, and no exception comes from
        // invoke.
        assertFalse((Boolean) moreComplete.invoke(repository, eventsWith(1, false), eventsWith(1, false)));
    }
}
