/*
 * Drives the category management screen, opened over a home screen loaded for 7 March in English.
 * Hiding and reordering categories by touch must show in the screen's own list, in its navigation
 * drawer, and in a change notification for today's categories on the content provider. They must
 * also show in a home screen launched afterwards, in both its drawer and its cards. Activities are
 * built with Robolectric controllers, kept in a list and ended after each test. The main looper is
 * idled by hand after every touch or click so that posted layout and animation work runs.
 */
package ru.lordetro.android.yourday;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import ru.lordetro.android.yourday.utils.ItemTouchHelperAdapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CategoryManagementTest {
    /**
     * Every activity a test builds, so tearDown can take each through the rest of its lifecycle.
     */
    private final List<ActivityController<?>> mControllers = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        AppHost.start();
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : mControllers) {
            c.pause().stop().destroy();
        }
    }

    @Test
    public void hideAndDragAreSavedAndFollowedByDrawerHomeAndProvider() throws Exception {
        ActivityController<CategoryManagementActivity> c = openManagement();
        CategoryManagementActivity screen = c.get();
        RecyclerView list = screen.findViewById(R.id.list_RecyclerViewEmptySupport);
        idle();
        assertEquals(List.of("Holidays and observances", "Events", "Births", "Deaths",
                "Christian feast day"), rowTitles(list).subList(0, 5));

        // Hides Births, at position 2, which moves it to the end of the list.
        list.findViewHolderForAdapterPosition(2).itemView
                .findViewById(R.id.add_delete_category_imageView).performClick();
        idle();
        // After the hide, Deaths sits at 2. Dragging it up gives Holidays, Deaths, Events;
        // dragging it up again from 1 puts Deaths first.
        dragUpOneRow(list, 2);
        dragUpOneRow(list, 1);
        List<String> rows = rowTitles(list);
        assertEquals(List.of("Deaths", "Holidays and observances", "Events", "Christian feast day"),
                rows.subList(0, 4));
        assertEquals("Births", rows.get(rows.size() - 1));
        // The drawer puts Home before the visible categories and leaves hidden ones out.
        List<String> expected = List.of("Home", "Deaths", "Holidays and observances", "Events",
                "Christian feast day");
        assertEquals(expected, drawerTitles(screen).subList(0, 5));
        assertFalse(drawerTitles(screen).contains("Births"));

        c.pause();
        ShadowContentResolver resolver = shadowOf(screen.getContentResolver());
        // The URI uses the real current date in MMdd form, not the 7 March shown on screen.
        String uri = "content://ru.lordetro.android.yourday.cp/categories/en/"
                + new SimpleDateFormat("MMdd").format(new Date());
        // The provider notifies from a worker thread, so read a copy of the list.
        assertTrue(AppHost.runUntil(() -> Arrays.stream(resolver.getNotifiedUris()
                .toArray(new ShadowContentResolver.NotifiedUri[0]))
                .anyMatch(n -> n != null && uri.equals(n.uri.toString())), 10000));

        // Back navigates up to the home screen.
        assertEquals(HomeActivity.class.getName(), pressBack(screen).getComponent().getClassName());

        HomeActivity home = launchHome();
        assertEquals(expected, drawerTitles(home).subList(0, 5));
        assertFalse(drawerTitles(home).contains("Births"));
        List<String> cards = cardTitles(home);
        // The home screen's cards have no Home entry, so they match the drawer list without its
        // first item.
        assertEquals(expected.subList(1, 5), cards.subList(0, 4));
        assertFalse(cards.contains("Births"));
    }

    @Test
    public void aHiddenCategoryDraggedDownAfterSeveralHidesLandsWhereDropped() throws Exception {
        RecyclerView list = openManagement().get().findViewById(R.id.list_RecyclerViewEmptySupport);
        idle();
        for (int i = 0; i < 3; i++) {
            // Hiding row 0 three times sends Holidays, Events and Births to the end, in the order
            // they were hidden.
            list.findViewHolderForAdapterPosition(0).itemView
                    .findViewById(R.id.add_delete_category_imageView).performClick();
            idle();
        }
        int n = list.getAdapter().getItemCount();
        assertEquals(List.of("Holidays and observances", "Events", "Births"),
                rowTitles(list).subList(n - 3, n));

        // The step ItemTouchHelper takes when the row is dragged one place down.
        ((ItemTouchHelperAdapter) list.getAdapter()).onItemMove(n - 3, n - 2);
        idle();
        assertEquals(List.of("Events", "Holidays and observances", "Births"),
                rowTitles(list).subList(n - 3, n));
    }

    /** Opens category management over a loaded home screen. */
    private ActivityController<CategoryManagementActivity> openManagement() throws Exception {
        // The management screen is opened only once a home screen for the day has loaded.
        launchHome();
        ActivityController<CategoryManagementActivity> c =
                Robolectric.buildActivity(CategoryManagementActivity.class).setup();
        mControllers.add(c);
        return c;
    }

    private HomeActivity launchHome() throws Exception {
        Intent intent = AppHost.launcherIntent("0307", "en");
        ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class, intent).setup();
        mControllers.add(c);
        final RecyclerView list = c.get().findViewById(R.id.list_RecyclerViewEmptySupport);
        // Waits up to 20000 ms for more than two items in the home list before the test goes on.
        assertTrue(AppHost.runUntil(() -> list.getAdapter().getItemCount() > 2, 20000));
        return c.get();
    }

    /** Long-presses the row at this position and moves it up over the row above. */
    private static void dragUpOneRow(RecyclerView list, int position) {
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        // Just past the top of the row above, short of the list's edge where it would scroll.
        float endY = y - (row.getTop() - list.findViewHolderForAdapterPosition(position - 1).itemView.getTop()) - 4;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Holding for a second outlasts the long-press timeout, so ItemTouchHelper starts the
        // drag.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Ten steps of a tenth of the distance each, with 50 ms of looper time between them, so
        // the helper sees a steady move.
        for (int i = 1; i <= 10; i++) {
            long now = SystemClock.uptimeMillis();
            list.dispatchTouchEvent(MotionEvent.obtain(down, now, MotionEvent.ACTION_MOVE, x,
                    y + (endY - y) * i / 10, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, now, MotionEvent.ACTION_UP, x, endY, 0));
        // Lets the drop's settle animation and the reorder finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Presses Back and returns the intent the activity navigated up to. The system's side of up
     * navigation, which Robolectric leaves out, is stood in for by a recorder.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Intent pressBack(Activity activity) throws Exception {
        Class controller = Class.forName("android.app.IActivityClientController");
        Class client = Class.forName("android.app.ActivityClient");
        // The real controller, kept so every call but navigateUpTo is forwarded to it.
        Object system = ReflectionHelpers.callStaticMethod(client, "getActivityClientController");
        Intent[] up = new Intent[1];
        Object recorder = Proxy.newProxyInstance(controller.getClassLoader(), new Class<?>[] {controller},
                (proxy, method, args) -> {
                    if (!method.getName().equals("navigateUpTo")) {
                        return method.invoke(system, args);
                    }
                    // The intent navigated up to is the second argument; true reports that
                    // navigation succeeded.
                    up[0] = (Intent) args[1];
                    return true;
                });
        Object previous = ReflectionHelpers.callStaticMethod(client, "setActivityClientController",
                new ReflectionHelpers.ClassParameter(controller, recorder));
        try {
            activity.onBackPressed();
        } finally {
            // The previous controller is put back even when onBackPressed throws.
            ReflectionHelpers.callStaticMethod(client, "setActivityClientController",
                    new ReflectionHelpers.ClassParameter(controller, previous));
        }
        return up[0];
    }

    private static List<String> rowTitles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Only laid-out rows have view holders, so each position is scrolled to and the layout
            // run before its title is read.
            list.scrollToPosition(i);
            idle();
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            titles.add(((TextView) row.findViewById(R.id.category_name_TextView)).getText().toString());
        }
        return titles;
    }

    private static List<String> drawerTitles(SingleFragmentActivity activity) {
        List<String> titles = new ArrayList<>();
        RecyclerView drawer = activity.findViewById(R.id.drawer_list);
        for (NavigationRow row : ((NavigationAdapter) drawer.getAdapter()).getData()) {
            titles.add(row.title);
        }
        return titles;
    }

    private static List<String> cardTitles(HomeActivity home) {
        RecyclerView list = home.findViewById(R.id.list_RecyclerViewEmptySupport);
        List<String> titles = new ArrayList<>();
        // The last item is the footer.
        for (int i = 0; i < list.getAdapter().getItemCount() - 1; i++) {
            list.scrollToPosition(i);
            idle();
            View card = list.findViewHolderForAdapterPosition(i).itemView;
            titles.add(((TextView) card.findViewById(R.id.category_card_header_textView)).getText().toString());
        }
        return titles;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
