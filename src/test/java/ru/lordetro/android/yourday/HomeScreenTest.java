/*
 * Exercises the home screen end to end under Robolectric. Each test launches with date and
 * language extras, waits for the category list to load, and lays it out so every card is bound. It
 * then reads the card headers and fact rows. The static helpers here are shared with the menu,
 * category and rate tests. The tests cover the dated title, cards with up to three facts, pull to
 * refresh and Reload, the empty-day error, a toolbar tap back to today, resuming on a new day, an
 * empty delivered list, and the fallbacks for a bad date or an unknown language.
 */
package ru.lordetro.android.yourday;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import ru.lordetro.android.yourday.sync.CategoryListViewModel;
import ru.lordetro.android.yourday.sync.FactsSyncIntentService;
import ru.lordetro.android.yourday.utils.ApplicationPreferences;
import ru.lordetro.android.yourday.utils.LocalizeUtils;
import ru.lordetro.android.yourday.utils.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home screen: the day's category cards and dated title, pull to refresh and Reload, the
 * toolbar tap back to today, and the launch extras it falls back from.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    /**
     * The three fact row ids a card holds; shownFacts walks them in order and counts the visible
     * ones, so a card shows at most three facts.
     */
    private static final int[] FACT_ROWS = {R.id.category_card_fact1_tableRow,
            R.id.category_card_fact2_tableRow, R.id.category_card_fact3_tableRow};

    /** Each test starts as a fresh process would: no FactLab kept from an earlier test. */
    @Before
    public void setUp() throws Exception {
        AppHost.start();
    }

    /** Starts the home screen with the launcher's extras. */
    static HomeActivity launchHome(String date, String lang) {
        // The date is MMdd and the language a code, for example "0307" and "en".
        return launch(AppHost.launcherIntent(date, lang));
    }

    static <T extends Activity> T launch(Class<T> cls, Intent intent) {
        // setup() runs create, start, post-create, resume and visible, so the returned activity is
        // already on screen.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    static HomeActivity launch(Intent intent) {
        return launch(HomeActivity.class, intent);
    }

    /** Waits for at least two category cards, then lays the list out tall enough for all. */
    static RecyclerView loadedList(Activity activity) throws Exception {
        RecyclerView list = activity.findViewById(R.id.list_RecyclerViewEmptySupport);
        // Loading happens off the main thread, so the count is polled for up to 30 seconds; while
        // refreshing the list holds a single item, so a count above 2 means the cards have
        // arrived.
        assertTrue("no cards", AppHost.runUntil(() -> list.getAdapter().getItemCount() > 2, 30000));
        // RecyclerView only creates children that fit its height, so without this tall layout,
        // cardHeaders and card would miss cards below the visible area.
        layOutTall(list);
        return list;
    }

    static void layOutTall(RecyclerView list) {
        // EXACTLY forces a 1080 by 40000 pixel size whatever the content needs; 40000 is just more
        // than all the cards together take.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 40000);
    }

    /** The header texts of the cards the list shows. */
    static List<String> cardHeaders(RecyclerView list) {
        List<String> headers = new ArrayList<>();
        // Walks the laid-out children rather than adapter positions, so the list must have been
        // laid out first; children with no header view are skipped.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView header = list.getChildAt(i).findViewById(R.id.category_card_header_textView);
            if (header != null) {
                headers.add(header.getText().toString());
            }
        }
        return headers;
    }

    static View card(RecyclerView list, String header) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            TextView h = child.findViewById(R.id.category_card_header_textView);
            if (h != null && header.equals(h.getText().toString())) {
                return child;
            }
        }
        // The message lists the headers that were found, which separates a missing card from a
        // list that was never laid out.
        throw new AssertionError("no card " + header + " in " + cardHeaders(list));
    }

    static String title(SingleFragmentActivity activity) {
        // String.valueOf turns a null title into "null" instead of throwing, so the assertions
        // report it as text.
        return String.valueOf(activity.getSupportActionBar().getTitle());
    }

    /**
     * Counts the visible fact rows and checks each one: its year must be visible and end with "
     * years ago.", and its text must contain an en dash separator.
     */
    private static int shownFacts(View card) {
        int shown = 0;
        for (int row : FACT_ROWS) {
            View fact = card.findViewById(row);
            if (fact.getVisibility() == View.VISIBLE) {
                shown++;
                TextView year = fact.findViewById(R.id.fact_year_textView);
                TextView text = fact.findViewById(R.id.fact_textView);
                assertEquals(View.VISIBLE, year.getVisibility());
                assertTrue(year.getText().toString(), year.getText().toString().endsWith(" years ago."));
                assertTrue(text.getText().toString(), text.getText().toString().contains(" – "));
            }
        }
        return shown;
    }

    @Test
    public void homeShowsTheDaysCardsWithUpToThreeFactsAndTheDatedTitle() throws Exception {
        HomeActivity home = launchHome("0307", "en");
        RecyclerView list = loadedList(home);

        assertTrue(title(home), title(home).endsWith(" March 7"));
        assertTrue(cardHeaders(list).toString(),
                cardHeaders(list).containsAll(Arrays.asList("Events", "Births", "Deaths")));
        View events = card(list, "Events");
        // The more link shows for Events, which fills all three rows, and is gone for Deaths,
        // which shows two.
        assertEquals(3, shownFacts(events));
        assertEquals(View.VISIBLE, events.findViewById(R.id.category_card_more_textView).getVisibility());
        View deaths = card(list, "Deaths");
        assertEquals(2, shownFacts(deaths));
        assertEquals(View.GONE, deaths.findViewById(R.id.category_card_more_textView).getVisibility());
    }

    @Test
    public void pullToRefreshSyncsTheDayAgain() throws Exception {
        HomeActivity home = launchHome("0307", "en");
        RecyclerView list = loadedList(home);
        SwipeRefreshLayout swipe = home.findViewById(R.id.swipeRefreshLayout);

        // The refresh listener is read from SwipeRefreshLayout's private mListener field and
        // called directly, in place of a drag gesture.
        SwipeRefreshLayout.OnRefreshListener pull = ReflectionHelpers.getField(swipe, "mListener");
        pull.onRefresh();

        assertTrue(swipe.isRefreshing());
        // During a refresh the list drops to a single item; loadedList then waits for the cards
        // again, and the spinner has stopped by the time they are back.
        assertEquals(1, list.getAdapter().getItemCount());
        loadedList(home);
        assertTrue(cardHeaders(list).contains("Events"));
        assertFalse(swipe.isRefreshing());
    }

    /** The server has nothing for January 1 (the empty-day branch). */
    @Test
    public void anEmptyDayShowsTheLoadingErrorAndReloadSyncsItAgain() throws Exception {
        HomeActivity home = launchHome("0101", "en");
        TextView loading = home.findViewById(R.id.loading_textView);
        TextView reload = home.findViewById(R.id.reload_button);
        String error = home.getString(R.string.loading_error);
        // Each poll moves the main looper clock on by one second so delayed UI work runs; polling
        // stops once the loading text equals loading_error, or after 30 seconds.
        assertTrue(AppHost.runUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return error.equals(loading.getText().toString());
        }, 30000));
        assertEquals(View.VISIBLE, home.findViewById(R.id.empty_list_View).getVisibility());
        assertEquals(View.VISIBLE, reload.getVisibility());

        // Reload switches the text to loading_inprogress, hides the button and starts a sync for
        // the same day, as the checks below show.
        reload.performClick();

        assertEquals(home.getString(R.string.loading_inprogress), loading.getText().toString());
        assertEquals(View.GONE, reload.getVisibility());
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Intent sync = null;
        // Started services are recorded in order and can include the first sync of the day, so
        // records are drained for up to 10 seconds until one names 0101.
        long end = System.currentTimeMillis() + 10000;
        while (sync == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = app.getNextStartedService();
            if (started != null && "0101".equals(
                    started.getStringExtra(FactsSyncIntentService.EXTRA_DATE_STRING))) {
                sync = started;
            }
            // A short sleep between polls gives the work that starts the service time to run.
            Thread.sleep(20);
        }
        assertNotNull("no new sync", sync);
        assertEquals("en", sync.getStringExtra(FactsSyncIntentService.EXTRA_LANG));
    }

    @Test
    public void aTapOnTheToolbarReturnsToToday() throws Exception {
        Date today = new Date();
        // Tomorrow is now plus 86,400,000 ms; a home on a day other than today gives the toolbar
        // tap something to change.
        Date tomorrow = new Date(today.getTime() + 24L * 60 * 60 * 1000);
        HomeActivity home = launchHome(LocalizeUtils.dateToDateString(tomorrow), "en");

        home.getToolbar().performClick();

        Intent next = shadowOf(home).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(Utils.isSameDay(today, (Date) next.getSerializableExtra(HomeActivity.EXTRA_DATE)));
        assertTrue(home.isFinishing());
        HomeActivity todayHome = launch(next);
        // Today's title starts with app_name, while titles for other days end with the date.
        assertTrue(title(todayHome), title(todayHome).startsWith(home.getString(R.string.app_name)));
    }

    @Test
    public void aHomeOpenedWithoutADateMovesOnToTodayWhenResumedOnANewDay() throws Exception {
        Date yesterday = new Date(System.currentTimeMillis() - 24L * 60 * 60 * 1000);
        // The day shown last is reused while the day has not changed since the last launch.
        FactLab.get(RuntimeEnvironment.getApplication()).setDate(yesterday);
        // The last launch is now, so the day has not changed and creating the screen starts
        // nothing.
        ApplicationPreferences.putLastLaunchDate(RuntimeEnvironment.getApplication(), System.currentTimeMillis());
        ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class, new Intent()).setup();
        assertNull(shadowOf(c.get()).getNextStartedActivity());

        // Left in the background since yesterday's launch.
        ApplicationPreferences.putLastLaunchDate(RuntimeEnvironment.getApplication(), yesterday.getTime());
        // Pausing and resuming runs the resume check again, which now sees a launch on an earlier
        // day and restarts home on today.
        c.pause().resume();

        Intent next = shadowOf(c.get()).getNextStartedActivity();
        assertNotNull(next);
        assertTrue(Utils.isSameDay(new Date(), (Date) next.getSerializableExtra(HomeActivity.EXTRA_DATE)));
        assertTrue(c.get().isFinishing());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void anEmptyListDeliveredOverTheCardsEmptiesTheScreen() throws Exception {
        HomeActivity home = launchHome("0307", "en");
        RecyclerView list = loadedList(home);

        // Delivered through the screen's own ViewModel; the repository is shared by later tests.
        Fragment screen = home.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        ((MutableLiveData<List<Category>>) ViewModelProviders.of(screen)
                .get(CategoryListViewModel.class).getCategoryListObservable()).setValue(new ArrayList<>());
        // Idle so the observer hands the empty list to the adapter before the layout below.
        shadowOf(Looper.getMainLooper()).idle();
        // Laid out again so the children removed by the empty list are gone from the view tree
        // when the headers are read.
        layOutTall(list);

        assertEquals(List.of(), cardHeaders(list));
        assertEquals(View.VISIBLE, home.findViewById(R.id.empty_list_View).getVisibility());
    }

    @Test
    public void aBadLaunchDateFallsBackToToday() throws Exception {
        // "ab12" is not a valid MMdd date, so home replaces it with today.
        HomeActivity home = launchHome("ab12", "en");

        // The launch intent itself is rewritten, so getIntent holds today's Date rather than the
        // bad string.
        assertTrue(Utils.isSameDay(new Date(),
                (Date) home.getIntent().getSerializableExtra(HomeActivity.EXTRA_DATE)));
        assertTrue(title(home), title(home).startsWith(home.getString(R.string.app_name)));
    }

    @Test
    public void anUnknownLanguageShowsTheEnglishData() throws Exception {
        // "xx" is not a supported language, so both the title and the cards come out in English.
        HomeActivity home = launchHome("0307", "xx");
        RecyclerView list = loadedList(home);

        assertTrue(title(home), title(home).endsWith(" March 7"));
        assertTrue(cardHeaders(list).toString(), cardHeaders(list).contains("Events"));
    }
}
