/*
 * Spaces RecyclerView items: each item gets spaceLeft on its left and right and the value passed
 * as top below it, with no top offset. Example: (10, 8) gives 8 px at each side and 10 px between
 * stacked rows.
 */
package com.pelnovel.traveller.util;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class TripShootItemDecoration extends RecyclerView.ItemDecoration {
    private int spaceTop;
    private int spaceLeft;

    public TripShootItemDecoration(int top, int left) {
        this.spaceTop = top;
        this.spaceLeft = left;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.bottom = spaceTop;
        outRect.left = spaceLeft;
        outRect.right = spaceLeft;
        if (parent.getChildAdapterPosition(view) % 2 == 0) { // if position is even

        } else {   // if position is odd

        }
    }
}
