/*
 * Checks the facts content provider as another app would reach it. The provider is registered with
 * Robolectric under its authority, and queries go through the application's ContentResolver from a
 * worker. Each row's value of one column is collected into a list. One test reads a day's
 * categories and that category's favourite facts, and checks that unknown paths are refused. The
 * other reads a date row back through the database helper's month-date cursor.
 */
package ru.lordetro.android.yourday;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import ru.lordetro.android.yourday.cp.FactDataBaseHelper;
import ru.lordetro.android.yourday.cp.FactsProvider;
import ru.lordetro.android.yourday.persistence.YourDayDatabase;
import ru.lordetro.android.yourday.utils.ApplicationPreferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FactsProviderTest {

    /**
     * Base URI that each query path is appended to; because of the trailing slash, callers pass
     * paths such as "categories/en/0307" with no leading slash.
     */
    private static final String CP = "content://ru.lordetro.android.yourday.cp/";

    private ContentResolver mResolver;

    @Before
    public void setUp() throws Exception {
        BackgroundHost.newProcess();
        AppHost.start();
        // The authority given here must match the one inside CP, or the resolver will not route
        // the queries to this provider.
        Robolectric.setupContentProvider(FactsProvider.class, "ru.lordetro.android.yourday.cp");
        mResolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    /** Another app's query, made (as by a binder thread) off the main thread; the column's values. */
    private List<String> query(String uri, String column) throws Exception {
        return BackgroundHost.onWorker(() -> {
            List<String> values = new ArrayList<>();
            // Try-with-resources closes the cursor even when getColumnIndexOrThrow throws for a
            // column the cursor lacks.
            try (Cursor cursor = mResolver.query(Uri.parse(CP + uri), null, null, null, null)) {
                while (cursor.moveToNext()) {
                    values.add(cursor.getString(cursor.getColumnIndexOrThrow(column)));
                }
            }
            return values;
        });
    }

    /**
     * categories/<lang>/<MMdd> syncs the day when Room has none and answers its categories
     * filtered and ordered as saved; favfacts/<category id> answers that category's favourite
     * facts; other URIs are refused.
     */
    @Test
    public void answersOtherApps() throws Exception {
        // Before any query, Room holds no March 7 row for English, so the first categories query
        // has to sync the day itself.
        assertNull(BackgroundHost.onWorker(() -> YourDayDatabase.getInstance(RuntimeEnvironment.getApplication())
                .dateDao().getDateEntity("0307", "en")));
        // The saved English presentation puts Deaths first at priority 0 and marks Births hidden,
        // so the expected list starts with Deaths and leaves out Births.
        ApplicationPreferences.putStringPreference("CATEGORY_PRESENTATION_LIST_JSON_en",
                "[{\"name\":\"Deaths\",\"priority\":0,\"hidden\":0},"
                        + "{\"name\":\"Births\",\"priority\":1,\"hidden\":1}]",
                RuntimeEnvironment.getApplication());

        assertEquals(List.of("Deaths", "Holidays and observances", "Events", "Christian feast day"),
                query("categories/en/0307", "name"));

        // Given the saved order, the first row is Deaths, so its _id is the category id that the
        // favfacts path needs.
        String deaths = query("categories/en/0307", "_id").get(0);
        List<String> favourites = query("favfacts/" + deaths, "text");
        assertEquals(2, favourites.size());
        // Either of the two favourites may hold the text, so the order of the favourite facts is
        // not pinned.
        assertTrue(favourites.get(0).contains("Otto Mockingbird") || favourites.get(1).contains("Otto Mockingbird"));

        // These calls run on the test thread rather than through query(): dates paths and the bare
        // facts path both throw IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> mResolver.query(Uri.parse(CP + "dates/en/0307"), null, null, null, null));
        assertThrows(IllegalArgumentException.class, () -> mResolver.query(Uri.parse(CP + "facts"), null, null, null, null));
    }

    /** A date row read back through the helper's month-date cursor gives its own row id. */
    @Test
    public void monthDateCursorGivesTheRowId() {
        FactDataBaseHelper helper = new FactDataBaseHelper(RuntimeEnvironment.getApplication());
        // insertDate returns the new row id, and the cursor must give back the same number as a
        // string in monthDateId.
        long id = helper.insertDate("en", "0307");
        FactDataBaseHelper.MonthDateCursor cursor = helper.queryMonthDate("0307", "en");
        cursor.moveToFirst();
        assertEquals(String.valueOf(id), cursor.getMonthDate().monthDateId);
        cursor.close();
        helper.close();
    }
}
