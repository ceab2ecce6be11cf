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
        if (visiblePosition != firstVisiblePosition)
        {
            visiblePosition = firstVisiblePosition;

            Display display = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            Rect size = new Rect();
            display.getRectSize(size);
            int height = size.height();

            int total_height = getChildAt(firstVisiblePosition).getHeight();

            // The loop stops at the screen height, at the last item, or at a missing child. Each
            // step adds the row height plus one divider.
            while (total_height < height && firstVisiblePosition<(getCount()-1) && getChildAt(firstVisiblePosition)!=null)
            {
                total_height += (getChildAt(firstVisiblePosition).getHeight()+getDividerHeight());
                firstVisiblePosition++;
            }

            params.height = total_height;
        }
        else
            params.height = 0;

        // Layout params are applied on every draw, including the path that sets the height to 0.
        setLayoutParams(params);

        // remember the current item count
        mOldCount = getCount();
    }
}
