/*
 * Robolectric tests of SubcategoryListActivity, the screen a category opens into, and of launch
 * extras that scroll the home list, built on helpers from HomeScreenTest and HomeMenuTest.
 * openEvents taps a view in the Events card of a loaded home list and returns the intent the home
 * started. openedScreen launches that intent, waits up to 30 seconds for more than two rows, and
 * lays the list out tall so enough rows are attached to read. ShadowUpActivity, enabled only by
 * upReturnsHome's Config, stores the Up intent in a static field that the test clears first.
 */
package ru.lordetro.android.yourday;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import ru.lordetro.android.yourday.sync.CategoryListRepository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.lordetro.android.yourday.HomeMenuTest.nextStarted;
import static ru.lordetro.android.yourday.HomeScreenTest.card;
import static ru.lordetro.android.yourday.HomeScreenTest.launch;
import static ru.lordetro.android.yourday.HomeScreenTest.launchHome;
import static ru.lordetro.android.yourday.HomeScreenTest.layOutTall;
import static ru.lordetro.android.yourday.HomeScreenTest.loadedList;
import static ru.lordetro.android.yourday.HomeScreenTest.title;

/**
 * A category's own screen: opened from its card, its subcategories and facts, Up back home; and
 * the launch extras that scroll the home list to a category and fact.
 */
@RunWith(RobolectricTestRunner.class)
public class SubcategoryScreenTest {

    @Before
    public void setUp() throws Exception {
        AppHost.start();
    }

    /**
     * Reads only attached children, so the result depends on the height layOutTall gives the list.
     * Subcategory rows become "#" plus their name text, which here carries its own spaces, giving
     * "# Pre-1600 ". Fact rows give their text, and a row with neither view is skipped.
     */
    private static List<String> rowTexts(RecyclerView rows) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            TextView name = row.findViewById(R.id.item_list_subcategory_name_textView);
            TextView fact = row.findViewById(R.id.fact_textView);
            if (name != null) {
                texts.add("#" + name.getText());
            } else if (fact != null) {
                texts.add(fact.getText().toString());
            }
        }
        return texts;
    }

    /** Opens the Events card by its header and returns the intent that opens its screen. */
    static Intent openEvents(HomeActivity home, int viewId) throws Exception {
        RecyclerView list = loadedList(home);
        card(list, "Events").findViewById(viewId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return nextStarted(home, SubcategoryListActivity.class);
    }

    static SubcategoryListActivity openedScreen(Intent open) throws Exception {
        SubcategoryListActivity screen = launch(SubcategoryListActivity.class, open);
        RecyclerView rows = screen.findViewById(R.id.subcategory_list_RecyclerViewEmptySupport);
        // Waits for the adapter to fill and fails with "no rows" if 30 seconds pass; layout
        // follows so that rows attach.
        assertTrue("no rows", AppHost.runUntil(() -> rows.getAdapter().getItemCount() > 2, 30000));
        layOutTall(rows);
        return screen;
    }

    @Test
    public void aTapOnACardHeaderOrMoreOpensItsCategoryWithSubcategoriesAndFacts() throws Exception {
        HomeActivity home = launchHome("0307", "en");

        // The header and the "more" label open the same category; its id ends in "_en_0307", the
        // language and day of the launch.
        Intent byHeader = openEvents(home, R.id.category_card_header_textView);
        Intent byMore = openEvents(home, R.id.category_card_more_textView);
        assertTrue(byHeader.getStringExtra(SubcategoryListFragment.EXTRA_CATEGORY_ID).endsWith("_en_0307"));
        assertEquals(byHeader.getStringExtra(SubcategoryListFragment.EXTRA_CATEGORY_ID),
                byMore.getStringExtra(SubcategoryListFragment.EXTRA_CATEGORY_ID));

        SubcategoryListActivity screen = openedScreen(byHeader);
        RecyclerView rows = screen.findViewById(R.id.subcategory_list_RecyclerViewEmptySupport);
        assertEquals("Events March 7", title(screen));
        List<String> texts = rowTexts(rows);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("# Pre-1600 ", "# 1601–1900 ",
                "# 1901–present ",
                "1871 – The Sample Valley Railway opens between Port Examplestad and Testford.")));
        // The tall layout yields exactly ten header and fact rows; a change in row height or
        // content shifts this count.
        assertEquals(10, texts.size());
    }

    @Test
    public void aFactRowThatChangesIsRedrawnAtItsPosition() throws Exception {
        HomeActivity home = launchHome("0307", "en");
        SubcategoryListActivity screen = openedScreen(openEvents(home, R.id.category_card_header_textView));
        RecyclerView rows = screen.findViewById(R.id.subcategory_list_RecyclerViewEmptySupport);
        SubcategoryListFragment.SubcategoryViewHolder row = null;
        // Walks the attached rows until one carries a fact view holder, which is the first fact
        // row.
        for (int i = 0; row == null || row.mFactViewHolder == null; i++) {
            row = (SubcategoryListFragment.SubcategoryViewHolder) rows.getChildViewHolder(rows.getChildAt(i));
        }
        // A one-element array lets the anonymous observer write the result. -2 matches no adapter
        // position, not even RecyclerView.NO_POSITION (-1), so the assert fails unless a change
        // was reported.
        int[] changed = {-2};
        rows.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                changed[0] = positionStart;
            }
        });

        // onItemChanged must notify the adapter of a change at this row's own position.
        row.onItemChanged();

        assertEquals(row.getAdapterPosition(), changed[0]);
    }

    @Test
    public void navigatingToASubcategoryWithoutNameLeavesTheListWhereItIs() throws Exception {
        HomeActivity home = launchHome("0307", "en");
        Intent open = openEvents(home, R.id.category_card_header_textView);
        SubcategoryListActivity screen = openedScreen(open);
        RecyclerView rows = screen.findViewById(R.id.subcategory_list_RecyclerViewEmptySupport);
        // Clears the name of the subcategory at index 1 in the list the adapter holds, so navigate
        // finds that id without a name.
        Subcategory nameless = ((SubcategoryListFragment.SubCategoryAdapter) rows.getAdapter()).mSubCategories.get(1);
        nameless.setName(null);

        ((SubcategoryListFragment) screen.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer))
                .navigate(open.getStringExtra(SubcategoryListFragment.EXTRA_CATEGORY_ID), nameless.getId(), null);
        shadowOf(Looper.getMainLooper()).idle();

        // The list stays at its first row instead of scrolling.
        assertEquals(0, ((LinearLayoutManager) rows.getLayoutManager()).findFirstVisibleItemPosition());
    }

    @Test
    public void restartWithACategoryKeepsItsId() throws Exception {
        HomeActivity home = launchHome("0307", "en");
        UUID id = UUID.randomUUID();

        // Restarting with a random id, the current theme and the home screen as starter shows that
        // the id reaches the new intent unchanged.
        SubcategoryListActivity.restartActivityWithParams(id, FactLab.get().getCurrentTheme(), home);

        Intent restart = nextStarted(home, SubcategoryListActivity.class);
        assertEquals(id.toString(), restart.getStringExtra(SubcategoryListFragment.EXTRA_CATEGORY_ID));
    }

    /** Android's part of Up, which Robolectric leaves out: it keeps the parent intent asked for. */
    @Implements(Activity.class)
    public static class ShadowUpActivity extends ShadowActivity {
        /**
         * Static because Robolectric creates the shadow instances; upReturnsHome clears it first
         * so that a value left from another run cannot pass.
         */
        static Intent sUpIntent;

        @Implementation
        protected boolean navigateUpTo(Intent upIntent) {
            sUpIntent = upIntent;
            // Returning true reports the navigation as done without starting anything.
            return true;
        }
    }

    @Test
    @Config(shadows = ShadowUpActivity.class)
    public void upReturnsHome() throws Exception {
        ShadowUpActivity.sUpIntent = null;
        HomeActivity home = launchHome("0307", "en");
        SubcategoryListActivity screen = openedScreen(openEvents(home, R.id.category_card_header_textView));

        Toolbar toolbar = screen.getToolbar();
        View up = null;
        // The Up control is the toolbar's ImageButton child; the loop keeps the last one it finds.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                up = toolbar.getChildAt(i);
            }
        }
        up.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(HomeActivity.class.getName(),
                ShadowUpActivity.sUpIntent.getComponent().getClassName());
    }

    @Test
    public void launchExtrasScrollHomeToTheCategoryAndFact() throws Exception {
        // The first launch loads the repository for "en" and "0307", whose Deaths category
        // supplies the ids for the second launch.
        HomeActivity first = launchHome("0307", "en");
        loadedList(first);
        Category deaths = null;
        for (Category c : CategoryListRepository.getInstance(first, "en", "0307")
                .getCategoryListLiveData().getValue()) {
            if ("Deaths".equals(c.getName())) {
                deaths = c;
            }
        }
        Intent intent = AppHost.launcherIntent("0307", "en");
        intent.putExtra("ru.lordetro.android.yourday.APP_CATEGORY_ID", deaths.getIdKey());
        // Uses the id of the second favorite fact, so the scroll must go past the card's top to
        // reach it.
        intent.putExtra("ru.lordetro.android.yourday.APP_FACT_ID",
                deaths.getFavoriteFacts().get(1).toEntity().factId);
        HomeActivity home = launch(intent);
        RecyclerView list = home.findViewById(R.id.list_RecyclerViewEmptySupport);
        assertTrue(AppHost.runUntil(() -> list.getAdapter().getItemCount() > 2, 30000));
        // Idling after the rows arrive lets the scroll requested by the extras run.
        shadowOf(Looper.getMainLooper()).idle();

        View top = list.getChildAt(0);
        assertEquals("Deaths",
                ((TextView) top.findViewById(R.id.category_card_header_textView)).getText().toString());
        // A negative top means the Deaths card is first and scrolled part way, past its header
        // toward the fact.
        assertTrue("not scrolled to the second fact: " + top.getTop(), top.getTop() < 0);
    }
}
