/*
 * Checks when the rate dialog appears, what its buttons do, and how a web deep link to one fact of
 * a day is handled. Each launch is built and tracked in mControllers so tearDown can pause, stop
 * and destroy it. Earlier launches are faked by writing the launch count and first-launch date to
 * preferences before launching. The deep-link test first finds the Events fact for 1205 through a
 * plain launch. It then follows the link's relaunch of home, home's start of the category screen,
 * and that screen's scroll to the fact.
 */
package ru.lordetro.android.yourday;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import ru.lordetro.android.yourday.sync.CategoryListRepository;
import ru.lordetro.android.yourday.utils.ApplicationPreferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RateAndDeepLinkTest {
    /**
     * Every controller set up in this class, so tearDown can end each lifecycle; the deep-link
     * controller that is only created is destroyed in its test and never added.
     */
    private final List<ActivityController<?>> mControllers = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        AppHost.start();
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : mControllers) {
            // Runs each lifecycle down so activities do not outlive their test.
            c.pause().stop().destroy();
        }
    }

    @Test
    public void rateDialogAfterFiveLaunchesAndThreeDaysThenRateOpensStoreAndItStaysAway() throws Exception {
        // Four stored launches plus this one make five, and a first launch three days back meets
        // the day requirement.
        launchedBefore(4, 3);
        HomeActivity home = launch(new Intent());
        // The positive button is Rate, which opens the app's store page.
        dialog(rateDialog(home)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent store = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=ru.lordetro.android.yourday", store.getDataString());

        // Cleared between launches so the next one starts with no FactLab kept from the previous
        // launch.
        FactLab.clearCurrent();
        // After Rate the dialog stays away even though the launch count keeps growing.
        assertNull(rateDialog(launch(new Intent())));
    }

    @Test
    public void noThanksAlsoKeepsTheRateDialogAway() throws Exception {
        launchedBefore(4, 3);
        HomeActivity home = launch(new Intent());
        dialog(rateDialog(home)).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();

        FactLab.clearCurrent();
        assertNull(rateDialog(launch(new Intent())));
    }

    @Test
    public void noRateDialogBeforeFiveLaunchesOrThreeDays() throws Exception {
        // Three earlier launches make only four with this one; the second case has enough launches
        // but only two days.
        launchedBefore(3, 3);
        assertNull(rateDialog(launch(new Intent())));

        FactLab.clearCurrent();
        launchedBefore(4, 2);
        assertNull(rateDialog(launch(new Intent())));
    }

    @Test
    public void deepLinkOpensTheDayInItsLanguageAndScrollsToTheFact() throws Exception {
        Fact fact = factOfEvents1205();
        FactLab.clearCurrent();

        // The path carries the language and the MMdd day, and the fragment after # is the fact's
        // short id.
        Intent link = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://facts-site.example/en/0307.html#" + fact.getShortId()));
        // It finishes in onCreate, so Android destroys it without starting it.
        ActivityController<HomeActivity> linked = Robolectric.buildActivity(HomeActivity.class, link).create();
        // Home reads the link, finishes, and starts itself again with plain language and date
        // extras.
        assertTrue(linked.get().isFinishing());
        Intent relaunch = shadowOf(linked.get()).getNextStartedActivity();
        // Destroyed here because it was only created; it is not added to mControllers.
        linked.destroy();
        assertEquals("en", relaunch.getStringExtra(HomeActivity.EXTRA_LANG));
        // Formatting as MMdd compares only month and day, so the Date's year does not matter.
        assertEquals("0307", new SimpleDateFormat("MMdd").format(
                (Date) relaunch.getSerializableExtra(HomeActivity.EXTRA_DATE)));

        HomeActivity home = launch(relaunch);
        // peek leaves the start recorded, so the getNextStartedActivity below still finds it.
        assertTrue(AppHost.runUntil(() -> shadowOf(home).peekNextStartedActivity() != null, 20000));
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(SubcategoryListActivity.class.getName(), opened.getComponent().getClassName());
        // The link carried the short id, but the category screen is told the fact by its full id.
        assertEquals(fact.getId(), opened.getStringExtra("yourday.FACT_ID"));

        ActivityController<SubcategoryListActivity> c =
                Robolectric.buildActivity(SubcategoryListActivity.class, opened).setup();
        mControllers.add(c);
        RecyclerView list = c.get().findViewById(R.id.subcategory_list_RecyclerViewEmptySupport);
        // Scrolled from the top until the fact's row shows (the last rows cannot reach the top).
        assertTrue(AppHost.runUntil(() -> visibleText(list).contains("1205")
                && ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition() > 0,
                20000));
    }

    /** Stores the launch count and first launch date FactLab reads, as after earlier launches. */
    private static void launchedBefore(long launches, int daysAgo) {
        ApplicationPreferences.putLaunchCount(launches, RuntimeEnvironment.getApplication());
        // An extra minute is taken off so that at least daysAgo full days have passed when the
        // check runs a moment later.
        ApplicationPreferences.putFirstLaunchDate(
                System.currentTimeMillis() - TimeUnit.DAYS.toMillis(daysAgo) - 60_000,
                RuntimeEnvironment.getApplication());
    }

    private HomeActivity launch(Intent intent) {
        // Intents with neither data nor a date get the launcher's March 7 English extras;
        // deep-link intents and dated intents are left as they are.
        if (intent.getData() == null && !intent.hasExtra(HomeActivity.EXTRA_DATE)) {
            intent.putExtras(AppHost.launcherIntent("0307", "en"));
        }
        ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class, intent).setup();
        mControllers.add(c);
        idle();
        return c.get();
    }

    private static DialogFragment rateDialog(HomeActivity home) {
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            // The rate dialog is found by its fragment type, so null means it was not shown.
            if (f instanceof RateItFragment) {
                return (DialogFragment) f;
            }
        }
        return null;
    }

    private static AlertDialog dialog(DialogFragment fragment) {
        assertNotNull(fragment);
        return (AlertDialog) fragment.getDialog();
    }

    /** The 1205 fact of Events, the last of its last subcategory, read after a plain launch. */
    private Fact factOfEvents1205() throws Exception {
        final HomeActivity home = launch(new Intent());
        final RecyclerView list = home.findViewById(R.id.list_RecyclerViewEmptySupport);
        assertTrue(AppHost.runUntil(() -> list.getAdapter().getItemCount() > 2, 20000));
        // The repository instance for en and 0307 holds the categories that the launch above
        // loaded.
        for (Category category : CategoryListRepository.getInstance(home, "en", "0307")
                .getCategoryListLiveData().getValue()) {
            for (Subcategory subcategory : category.getSubcategories()) {
                for (Fact fact : subcategory.getFacts()) {
                    // The fact is found by the year 1205 appearing in its text.
                    if (fact.getText().contains("1205")) {
                        return fact;
                    }
                }
            }
        }
        throw new AssertionError("no 1205 fact");
    }

    private static String visibleText(RecyclerView list) {
        LinearLayoutManager manager = (LinearLayoutManager) list.getLayoutManager();
        StringBuilder texts = new StringBuilder();
        // With no visible rows both positions are -1; Math.max starts the loop at 0, and it then
        // runs zero times.
        for (int i = Math.max(0, manager.findFirstVisibleItemPosition());
                i <= manager.findLastVisibleItemPosition(); i++) {
            TextView text = manager.findViewByPosition(i).findViewById(R.id.fact_textView);
            // Rows without a fact text view add an empty line.
            texts.append(text == null ? "" : text.getText()).append('\n');
        }
        return texts.toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
