/*
 * Reserves space after each RecyclerView item and paints a divider drawable into it.
 * getItemOffsets puts the gap below items in vertical mode and to the right of items otherwise.
 * onDraw paints the divider at the end of each visible child's decorated bounds. Nothing is drawn
 * until setDrawable has been called. inset shortens every divider at both ends of its length.
 */
package com.smart.app.jijia.novel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class SimpleItemDecoration extends RecyclerView.ItemDecoration {
  /**
   * One scratch rect is reused for each child's bounds, so drawing allocates nothing per item.
   */
  private final Rect bounds = new Rect();

  private final int size;

  private final int inset;

  private Drawable divider;

  private int orientation;

  /**
   * size and inset are in pixels. A size of 0 or less falls back to the drawable's intrinsic size.
   */
  public SimpleItemDecoration(Context context, int orientation, int size, int inset) {
    this.size = size;
    this.inset = inset;
    // Validates the orientation and throws for any value other than the two LinearLayout
    // constants; the divider still has to be set separately.
    setOrientation(orientation);
  }

  private void drawHorizontal(Canvas canvas, RecyclerView parent) {
    // save and restore bracket the padding clip, so it does not leak into later drawing on the
    // canvas.
    canvas.save();
    final int top;
    final int bottom;
    // With clipToPadding on, dividers span only the area inside the padding and are clipped to it.
    if (parent.getClipToPadding()) {
      top = parent.getPaddingTop();
      bottom = parent.getHeight() - parent.getPaddingBottom();
      canvas.clipRect(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), bottom);
    } else {
      top = 0;
      bottom = parent.getHeight();
    }

    final int childCount = parent.getChildCount();
    for (int i = 0; i < childCount; i++) {
      final View child = parent.getChildAt(i);

      //skip draw for GONE
      boolean isSkipDraw = child.getVisibility() == View.GONE;
      if (isSkipDraw) {
        continue;
      }

      // Decorated bounds include the space from getItemOffsets, so bounds.right is the far edge of
      // that reserved gap.
      parent.getLayoutManager().getDecoratedBoundsWithMargins(child, bounds);
      final int right = bounds.right + Math.round(child.getTranslationX());
      // 宽
      final int left = right - (size > 0 ? size : divider.getIntrinsicWidth());
      divider.setBounds(left, top + inset, right, bottom - inset);
      divider.draw(canvas);
    }
    canvas.restore();
  }

  private void drawVertical(Canvas canvas, RecyclerView parent) {
    canvas.save();
    final int left;
    final int right;
    if (parent.getClipToPadding()) {
      left = parent.getPaddingLeft();
      right = parent.getWidth() - parent.getPaddingRight();
      canvas.clipRect(left, parent.getPaddingTop(), right, parent.getHeight() - parent.getPaddingBottom());
    } else {
      left = 0;
      right = parent.getWidth();
    }

    final int childCount = parent.getChildCount();
    for (int i = 0; i < childCount; i++) {
      final View child = parent.getChildAt(i);

      //skip draw for GONE
      boolean isSkipDraw = child.getVisibility() == View.GONE;
      if (isSkipDraw) {
        continue;
      }

      // Same logic as the horizontal case, turned to the vertical axis.
      parent.getDecoratedBoundsWithMargins(child, bounds);
      final int bottom = bounds.bottom + Math.round(child.getTranslationY());
      final int top = bottom - (size > 0 ? size : divider.getIntrinsicHeight());
      // Example: with no clip, width 400 and inset 16, the divider runs from x 16 to 384.
      divider.setBounds(left + inset, top, right - inset, bottom);
      divider.draw(canvas);
    }
    canvas.restore();
  }

  @Override
  public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
    // With no drawable and size <= 0, the offset is 0 and no gap is reserved.
    int dividerHeight = 0;
    int dividerWidth = 0;
    if (this.divider != null) {
      dividerHeight = divider.getIntrinsicHeight();
      dividerWidth = divider.getIntrinsicWidth();
    }
    if (orientation == LinearLayout.VERTICAL) {
      outRect.set(0, 0, 0, (size > 0 ? size : dividerHeight));
    } else {
      outRect.set(0, 0, (size > 0 ? size : dividerWidth), 0);
    }
  }

  @Override
  public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
    // Both a layout manager and a drawable are required before anything is drawn.
    if (parent.getLayoutManager() == null || divider == null) {
      return;
    }
    if (orientation == LinearLayout.VERTICAL) {
      drawVertical(c, parent);
    } else {
      drawHorizontal(c, parent);
    }
  }

  public void setDrawable(@NonNull Drawable drawable) {
    if (drawable == null) {
      throw new IllegalArgumentException("Drawable cannot be null.");
    }
    divider = drawable;
  }

  public void setOrientation(int orientation) {
    if (orientation != LinearLayout.HORIZONTAL && orientation != LinearLayout.VERTICAL) {
      throw new IllegalArgumentException("Invalid orientation. It should be either HORIZONTAL or VERTICAL");
    }
    this.orientation = orientation;
  }
}
