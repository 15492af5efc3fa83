/*
 * Spaces the items of a list RecyclerView: every item gets the same offset on its left, right and
 * top, and only the last item also gets it at its bottom.
 */
package com.gardevel.msbooks.decorations;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class RowSpacingItemDecoration extends RecyclerView.ItemDecoration {

    private int mItemOffset;

    public RowSpacingItemDecoration(int itemOffset) {
        mItemOffset = itemOffset;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int position = parent.getChildAdapterPosition(view); // item position
        int leftRight = mItemOffset;
        int bottom = 0;
        // Checks against the state's item count, so the extra bottom space goes under the last
        // adapter item and the list ends with the same gap it starts with.
        if (position == state.getItemCount() - 1) {
            bottom = mItemOffset;
        }
        outRect.set(leftRight, mItemOffset, leftRight, bottom);

    }
}
