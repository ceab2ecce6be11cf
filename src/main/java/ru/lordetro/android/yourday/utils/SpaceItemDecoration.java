/*
 * Gives every item a 16-pixel gap above and below and none at the sides, so neighbouring items end
 * up 32 pixels apart.
 */
package ru.lordetro.android.yourday.utils;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    private final int PADDING = 16;

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State
            state) {
        outRect.top = PADDING;
        outRect.right = 0;
        outRect.bottom = PADDING;
        outRect.left = 0;
    }

}
