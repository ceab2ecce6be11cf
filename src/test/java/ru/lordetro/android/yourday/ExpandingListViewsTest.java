/*
 * Tests two ListView subclasses that set their own layout height in onDraw. laidOut fills a list
 * with rows of at least 100 px, measures and lays it out at a given height starting from a chosen
 * row. Each test then calls onDraw and reads the height back from getLayoutParams. Expected
 * heights are built from the row count, the divider height, or the display height read from the
 * window manager.
 */
package ru.lordetro.android.yourday;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** ExpandedListView and ExListView, which size their height to the rows that fit the screen. */
@RunWith(RobolectricTestRunner.class)
public class ExpandingListViewsTest {
    /**
     * Minimum pixel height of each row, which the expected heights below multiply.
     */
    private static final int ROW = 100;

    /** Gives the list rows of 100 px and lays it out at 320 px by height, from the given row. */
    private static <T extends ListView> T laidOut(T list, int rows, int height, int first) {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < rows; i++) {
            items.add("row " + i);
        }
        list.setAdapter(new ArrayAdapter<String>(list.getContext(), 0, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A new TextView on every call, ignoring convertView, with a minimum height, so
                // each row is at least ROW px tall.
                TextView row = new TextView(getContext());
                row.setText(getItem(position));
                row.setMinimumHeight(ROW);
                return row;
            }
        });
        list.setLayoutParams(new ViewGroup.LayoutParams(320, height));
        // The selection is set before measure and layout, so after layout the first visible
        // position is the given row.
        list.setSelection(first);
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, height);
        return list;
    }

    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    private static int screenHeight() {
        Point size = new Point();
        ((WindowManager) context().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(size);
        return size.y;
    }

    @Test
    public void expandedListKeepsItsHeightOnTheNextDraw() {
        ExpandedListView list = laidOut(new ExpandedListView(context(), null), 3, 400, 0);
        // Two draws in a row must leave the same height: three rows and two dividers between them,
        // that is 300 plus twice the divider height.
        list.onDraw(new Canvas());
        int height = list.getLayoutParams().height;
        list.onDraw(new Canvas());
        assertEquals(height, list.getLayoutParams().height);
        assertEquals(3 * ROW + 2 * list.getDividerHeight(), height);
    }

    @Test
    public void expandedListScrolledDownSizesToTheRowsShown() {
        ExpandedListView list = laidOut(new ExpandedListView(context(), null), 20, 300, 10);
        // Confirms the selection took effect, with row 10 first, before the height is checked.
        assertEquals(10, list.getFirstVisiblePosition());
        list.onDraw(new Canvas());
        assertTrue(list.getLayoutParams().height >= 300);
    }

    @Test
    public void exListScrolledDownIsSizedAgain() {
        ExListView list = laidOut(new ExListView(context(), null), 20, 300, 10);
        list.onDraw(new Canvas());
        // When scrolled down, ExListView's height must reach at least the display height.
        assertTrue(list.getLayoutParams().height >= screenHeight());
    }

    @Test
    public void exListCountsRowsNotYetLaidOut() {
        ExListView list = laidOut(new ExListView(context(), null), 20, 300, 0);
        list.onDraw(new Canvas());
        // Starting at row 0 with 20 rows, the height still reaches at least the display height,
        // counting rows that lie below the 300 px laid out.
        assertTrue(list.getLayoutParams().height >= screenHeight());
    }

    @Test
    public void exListWithFewRowsStopsAtTheLastOne() {
        ExListView list = laidOut(new ExListView(context(), null), 3, 400, 0);
        list.onDraw(new Canvas());
        // With three rows the height is exactly 3 × 100 = 300; unlike the ExpandedListView case,
        // the expected value adds no divider height.
        assertEquals(3 * ROW, list.getLayoutParams().height);
    }
}
