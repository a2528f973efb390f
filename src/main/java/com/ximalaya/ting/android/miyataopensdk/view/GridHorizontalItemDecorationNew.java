package com.ximalaya.ting.android.miyataopensdk.view;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Spacing for a grid of spanCount columns: left and right gaps between columns, and a gap above
 * every row after the first.
 */
public class GridHorizontalItemDecorationNew extends RecyclerView.ItemDecoration {
    private final int spanCount;
    private final int leftGap;
    private final int rightGap;
    private final int rowGap;

    public GridHorizontalItemDecorationNew(int spanCount, int leftGap, int rightGap, int rowGap) {
        // A spanCount below 1 is raised to 1. With 0, every item after the first would get the row
        // gap.
        this.spanCount = Math.max(1, spanCount);
        this.leftGap = leftGap;
        this.rightGap = rightGap;
        this.rowGap = rowGap;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        outRect.left = leftGap;
        outRect.right = rightGap;
        // Positions below spanCount form the first row and get no top gap.
        // RecyclerView.NO_POSITION (-1) also lands here and gets no top gap.
        outRect.top = position >= spanCount ? rowGap : 0;
    }
}
