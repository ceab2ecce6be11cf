package ru.lordetro.android.yourday;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;

/**
 * This list sizes its own height to the rows that fit on the screen, checked again at each draw.
 */
public class ExListView extends ListView{
    View firstViewChild;

    public ExListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        View v;
        int firstVisiblePosition = getFirstVisiblePosition();
        // Child 0 is the row at the first visible position.
        v = getChildAt(0);
        // Recomputing only when the first child changes keeps setLayoutParams, which triggers a
        // new layout and draw, from running on every frame.
        if (v != null && !v.equals(firstViewChild)) {
            firstViewChild = v;
            Display display = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int width = size.x;
            int height = size.y;
            int total_height = v.getHeight();
            // Heights are added until the screen height is reached or the items run out. The
            // views made here are not laid out, so each is measured at the list's width.
            while (total_height < height && firstVisiblePosition < getCount() - 1) {
                firstVisiblePosition++;
                v = getAdapter().getView(firstVisiblePosition, null, null);
                if (v == null)
                    break;
                v.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                total_height += v.getMeasuredHeight();
            }
            // apply the computed height to the list view
            ViewGroup.LayoutParams layoutParams = getLayoutParams();
            layoutParams.height = total_height;
            setLayoutParams(layoutParams);
        }
    }
}
