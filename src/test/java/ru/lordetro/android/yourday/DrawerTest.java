/*
 * Tests the home screen's navigation drawer: row order and hiding from saved presentation
 * preferences, expanding a category into subcategories, the Home and Settings rows, opening on the
 * first launch, and rows added to a filled list. launchHome builds HomeActivity with the 0307 en
 * launcher intent and waits until the drawer adapter has more than two rows. Every controller is
 * kept in mControllers so that tearDown can end each activity. clickRow scrolls and idles the main
 * looper before and after the click, so the view holder exists and posted work runs. settle also
 * draws frames so the drawer's slide can finish.
 */
package ru.lordetro.android.yourday;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import ru.lordetro.android.yourday.utils.ApplicationPreferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DrawerTest {
    /**
     * Every activity built by launchHome, so tearDown can end them all even when one test launches
     * two.
     */
    private final List<ActivityController<?>> mControllers = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        AppHost.start();
        // Set before any activity launches, so every HomeActivity in these tests starts with this
        // flag false.
        ApplicationPreferences.setIsFirstTimeLaunch(false, RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : mControllers) {
            // Each activity goes through pause, stop and destroy, in lifecycle order.
            c.pause().stop().destroy();
        }
    }

    @Test
    public void listsCategoriesFilteredAndOrderedAsSaved() throws Exception {
        // Saved presentation for en: Deaths has priority 0 and Births has hidden 1, so Deaths
        // leads the categories and Births never appears.
        ApplicationPreferences.putStringPreference("CATEGORY_PRESENTATION_LIST_JSON_en",
                "[{\"name\":\"Deaths\",\"priority\":0,\"hidden\":0},"
                        + "{\"name\":\"Births\",\"priority\":1,\"hidden\":1}]",
                RuntimeEnvironment.getApplication());
        HomeActivity home = launchHome();

        List<String> titles = new ArrayList<>();
        for (NavigationRow row : drawerAdapter(home).getData()) {
            titles.add(row.title);
        }
        // Home is first, then Deaths by its saved priority, then the other categories; only the
        // first five rows are compared.
        assertEquals(List.of("Home", "Deaths", "Holidays and observances", "Events",
                "Christian feast day"), titles.subList(0, 5));
        assertFalse(titles.contains("Births"));
        // Settings is always the last row, after every category row.
        assertEquals("Settings", titles.get(titles.size() - 1));
    }

    @Test
    public void expandsCategoryAndOpensCategoryOrSubcategory() throws Exception {
        HomeActivity home = launchHome();
        NavigationAdapter adapter = drawerAdapter(home);
        int events = position(adapter, "Events");
        // The category id is kept so it can be compared with the extra that the subcategory click
        // sends.
        String eventsId = adapter.getData().get(events).id;

        // Clicking a category that has subcategories expands it in place: three subcategory rows
        // appear directly below it, and no activity starts.
        clickRow(home, events);
        assertEquals(List.of(" 1901–present ", " 1601–1900 ", " Pre-1600 "),
                titlesAfter(adapter, events, 3));
        assertNull(shadowOf(home).getNextStartedActivity());

        // events + 2 is the second subcategory row, " 1601–1900 ". It opens
        // SubcategoryListActivity with both the category id and that row's subcategoryId.
        NavigationRow sub = adapter.getData().get(events + 2);
        clickRow(home, events + 2);
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(SubcategoryListActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(eventsId, opened.getStringExtra("yourday.CATEGORY_ID"));
        assertEquals(sub.subcategoryId, opened.getStringExtra("yourday.SUBCATEGORY_ID"));

        // A click on Holidays and observances opens the list at once, with the category id and no
        // subcategory extra.
        int holidays = position(adapter, "Holidays and observances");
        clickRow(home, holidays);
        opened = shadowOf(home).getNextStartedActivity();
        assertEquals(SubcategoryListActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(adapter.getData().get(holidays).id, opened.getStringExtra("yourday.CATEGORY_ID"));
        assertNull(opened.getStringExtra("yourday.SUBCATEGORY_ID"));
    }

    @Test
    public void homeClosesDrawerAndSettingsOpensDialog() throws Exception {
        HomeActivity home = launchHome();
        DrawerLayout drawerLayout = home.findViewById(R.id.drawer_layout);
        // The drawer is opened in code, and settle lets the slide finish before the open state is
        // checked.
        drawerLayout.openDrawer(GravityCompat.START);
        settle(home);
        assertTrue(drawerLayout.isDrawerOpen(GravityCompat.START));

        // The Home row only closes the drawer and starts no activity.
        clickRow(home, position(drawerAdapter(home), "Home"));
        settle(home);
        assertFalse(drawerLayout.isDrawerOpen(GravityCompat.START));
        assertNull(shadowOf(home).getNextStartedActivity());

        clickRow(home, position(drawerAdapter(home), "Settings"));
        // Settings shows a fragment tagged with the settings string rather than starting an
        // activity.
        assertNotNull(home.getSupportFragmentManager().findFragmentByTag(home.getString(R.string.settings)));
    }

    @Test
    public void opensByItselfOnTheFirstLaunchOnly() throws Exception {
        HomeActivity first = launchHome();
        settle(first);
        assertTrue(((DrawerLayout) first.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START));

        // FactLab.clearCurrent runs between launches, so the second HomeActivity starts without
        // the first one's current FactLab state.
        FactLab.clearCurrent();
        HomeActivity second = launchHome();
        settle(second);
        assertFalse(((DrawerLayout) second.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void rowsAddedToAFilledDrawerShowBelowTheRowsBefore() throws Exception {
        HomeActivity home = launchHome();
        NavigationAdapter adapter = drawerAdapter(home);
        RecyclerView list = home.findViewById(R.id.drawer_list);
        // A tall layout binds many rows before the data change, so the check below covers views
        // that already existed.
        HomeScreenTest.layOutTall(list);
        NavigationRow row = new NavigationRow();
        row.title = "Added";
        row.id = "added";

        // After setData the new row must end up last in the adapter's data.
        adapter.setData(List.of(row));
        HomeScreenTest.layOutTall(list);

        assertEquals("Added", adapter.getData().get(adapter.getItemCount() - 1).title);
        // Every child on screen must show the title of the adapter row at its position, so no view
        // is left showing a stale title.
        for (int i = 0; i < list.getChildCount(); i++) {
            View shown = list.getChildAt(i);
            assertEquals(adapter.getData().get(list.getChildAdapterPosition(shown)).title,
                    ((TextView) shown.findViewById(R.id.navigationText)).getText().toString());
        }
    }

    private HomeActivity launchHome() throws Exception {
        Intent intent = AppHost.launcherIntent("0307", "en");
        ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class, intent).setup();
        mControllers.add(c);
        final HomeActivity home = c.get();
        // Waits up to 20000 ms for more than two rows, which means category rows have loaded
        // alongside the fixed ones.
        assertTrue(AppHost.runUntil(() -> drawerAdapter(home).getItemCount() > 2, 20000));
        return home;
    }

    private static NavigationAdapter drawerAdapter(HomeActivity home) {
        return (NavigationAdapter) ((RecyclerView) home.findViewById(R.id.drawer_list)).getAdapter();
    }

    /**
     * Returns the first row with this exact title; a missing row fails the test with an error
     * naming the title.
     */
    private static int position(NavigationAdapter adapter, String title) {
        for (int i = 0; i < adapter.getData().size(); i++) {
            if (title.equals(adapter.getData().get(i).title)) {
                return i;
            }
        }
        throw new AssertionError("no drawer row " + title);
    }

    private static List<String> titlesAfter(NavigationAdapter adapter, int position, int count) {
        List<String> titles = new ArrayList<>();
        // Takes rows position+1 through position+count, so count 3 after Events gives the three
        // rows directly below it.
        for (int i = position + 1; i <= position + count; i++) {
            titles.add(adapter.getData().get(i).title);
        }
        return titles;
    }

    private static void clickRow(HomeActivity home, int position) {
        RecyclerView list = home.findViewById(R.id.drawer_list);
        // Scrolling and idling first makes RecyclerView bind a holder at that position; without it
        // the lookup could return null for a row off screen.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets delayed posts run and draws frames, which move the drawer's slide on, for 3 s. */
    private static void settle(HomeActivity home) {
        View decor = home.getWindow().getDecorView();
        // A bitmap the size of the decor view gives draw a real target, because the drawer's slide
        // advances on drawn frames.
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(),
                Bitmap.Config.ARGB_8888));
        // 60 rounds of 50 ms make the 3 s, with a full draw after each round.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            decor.draw(canvas);
        }
    }
}
