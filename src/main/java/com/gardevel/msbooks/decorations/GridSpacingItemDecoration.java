/*
 * Spaces the items of a grid RecyclerView evenly by setting each item's left and right offsets
 * from its column, so every column keeps the same width. Rows get vertical spacing too, and an
 * option decides whether the outer edges also get spacing.
 */
package com.gardevel.msbooks.decorations;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

    private int mSpanCount, mSpacing;
    private boolean mIncludeEdge;

    public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
        this.mSpanCount = spanCount;
        this.mSpacing = spacing;
        this.mIncludeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view); // item position
        // Assumes items fill the columns in order and each takes one span, so the column is just
        // the position modulo the span count.
        int column = position % mSpanCount; // item column

        if (mIncludeEdge) {
            // Example with 3 columns and spacing 30: column 0 gets left 30 and right 10, column 1
            // gets 20 and 20, and column 2 gets 10 and 30. Each item loses 40, and every gap
            // between items is 10 + 20 = 30. Integer division can drop a pixel when the spacing
            // does not divide evenly.
            outRect.left = mSpacing - column * mSpacing / mSpanCount; // mSpacing - column * ((1f / mSpanCount) * mSpacing)
            outRect.right = (column + 1) * mSpacing / mSpanCount; // (column + 1) * ((1f / mSpanCount) * mSpacing)

            // Only the first row gets top spacing, while every row gets bottom spacing, so no gap
            // is doubled between rows.
            if (position < mSpanCount) { // top edge
                outRect.top = mSpacing;
            }
            outRect.bottom = mSpacing; // item mSpacing
        } else {
            // Example with 3 columns and spacing 30: the left and right pairs are 0/20, 10/10 and
            // 20/0. Each item loses 20, the gaps between items are 30, and the outer edges stay
            // flush.
            outRect.left = column * mSpacing / mSpanCount; // column * ((1f / mSpanCount) * mSpacing)
            outRect.right = mSpacing - (column + 1) * mSpacing / mSpanCount; // mSpacing - (column + 1) * ((1f /
            // mSpanCount) * mSpacing)
            if (position >= mSpanCount) {
                outRect.top = mSpacing; // item mSpacing
            }
        }
    }
}
