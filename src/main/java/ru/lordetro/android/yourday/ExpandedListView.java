package ru.lordetro.android.yourday;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Display;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;

public class ExpandedListView extends ListView{

    private int mOldCount = 0;
    /**
     * -1 never equals a real position, so the first draw always computes a height.
     */
    private int visiblePosition = -1;
    private ViewGroup.LayoutParams params;

    public ExpandedListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        params = getLayoutParams();

        int firstVisiblePosition = getFirstVisiblePosition();
        // Children are indexed from the first visible position, so child 0 is that row.
        if (visiblePosition != firstVisiblePosition && getChildCount() > 0)
        {
            visiblePosition = firstVisiblePosition;

            Display display = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            Rect size = new Rect();
            display.getRectSize(size);
            int height = size.height();

            int total_height = getChildAt(0).getHeight();

            // The loop stops at the screen height, at the last item, or at a missing child. Each
            // step adds the next row's height plus one divider.
            while (total_height < height && firstVisiblePosition<(getCount()-1) && getChildAt(firstVisiblePosition+1-visiblePosition)!=null)
            {
                firstVisiblePosition++;
                total_height += (getChildAt(firstVisiblePosition-visiblePosition).getHeight()+getDividerHeight());
            }

            params.height = total_height;
            // Layout params are applied only when the height was recomputed; applying them asks
            // for a new layout and draw.
            setLayoutParams(params);
        }

        // remember the current item count
        mOldCount = getCount();
    }
}
