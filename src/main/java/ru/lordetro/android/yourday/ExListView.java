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
        v = getChildAt(firstVisiblePosition);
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
            // Heights are added until the screen height is reached or the child count runs out.
            while (total_height < height && firstVisiblePosition < getChildCount()) {
                firstVisiblePosition++;
                v = getAdapter().getView(firstVisiblePosition, null, null);
                if (v == null)
                    break;
                total_height += v.getHeight();
            }
            // apply the computed height to the list view
            ViewGroup.LayoutParams layoutParams = getLayoutParams();
            layoutParams.height = total_height;
            setLayoutParams(layoutParams);
        }
    }
}
