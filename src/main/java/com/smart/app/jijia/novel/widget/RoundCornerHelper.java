/*
 * Reads border and corner attributes from the host view's XML and keeps the corner radii in two
 * eight-entry arrays. Its drawing hooks then shape the host's canvas. beforeDraw clips the canvas
 * to a circle or a rounded rectangle, so anything drawn after it stays inside that shape.
 * afterDraw strokes a border along the rounded rectangle, so it belongs after the content.
 * setShape and setCornerRadius change the shape or radius and invalidate the host so the next draw
 * uses the new values.
 */
package com.smart.app.jijia.novel.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.smart.app.jijia.JJFreeNovel.R;

import java.util.Arrays;

public class RoundCornerHelper {
  private static final int SHAPE_RECTANGLE = 1;
  private static final int SHAPE_CIRCLE = 0;
  /**
   * -1 matches neither shape constant, so both draw hooks do nothing until the attribute or
   * setShape picks 0 or 1.
   */
  private int shape = -1;
  private int borderColor;
  private int borderWidth; // 边框宽度
  private View view; // 父 view
  private int radius; // 圆角
  private int topLeft;// 左上
  private int topRight;// 右上
  private int bottomLeft;// 左下
  private int bottomRight;// 右下
  /**
   * Both arrays use the Path.addRoundRect layout of x/y radius pairs: top-left, top-right,
   * bottom-right, bottom-left.
   */
  private float[] outerRadii;
  private float[] strokeRadii;
  // 画笔
  private Paint paint;
  private RectF rect = new RectF();
  private Path clipPath;
  private Path strokePath;

  public RoundCornerHelper(Context context, View view, AttributeSet attrs) {
    this.view = view;
    TypedArray a = null;
    try {
      a = context.obtainStyledAttributes(attrs, R.styleable.RoundWidget);
      shape = a.getInt(R.styleable.RoundWidget_shape, shape);
      borderColor = a.getColor(R.styleable.RoundWidget_borderColor, context.getResources().getColor(R.color.round_border));
      // The default is 0.5 dp; at density 3, dp(0.5f) = (int)(1.5 + 0.5) = 2 pixels.
      borderWidth = a.getDimensionPixelOffset(R.styleable.RoundWidget_borderWidth, dp(0.5f));
      radius = a.getDimensionPixelOffset(R.styleable.RoundWidget_radius, 0);
      topLeft = a.getDimensionPixelSize(R.styleable.RoundWidget_topLeft, 0);
      topRight = a.getDimensionPixelSize(R.styleable.RoundWidget_topRight, 0);
      bottomLeft = a.getDimensionPixelSize(R.styleable.RoundWidget_bottomLeft, 0);
      bottomRight = a.getDimensionPixelSize(R.styleable.RoundWidget_bottomRight, 0);
    } catch (Throwable ignored) {
      // keep the defaults when the attributes cannot be read
    } finally {
      // a is still null if obtainStyledAttributes threw; recycling returns the array to the
      // framework.
      if (a != null) {
        a.recycle();
      }
    }

    outerRadii = new float[8];
    strokeRadii = new float[8];
    paint = new Paint();
    clipPath = new Path();
    strokePath = new Path();
    // Must run after the arrays are allocated, because it writes into them.
    updateRadii();
  }

  private void clipCircle(Canvas canvas) {
    // Integer halves: a 101x60 view gives cx 50, cy 30 and radius 30, a circle that fits the
    // shorter side.
    int cx = view.getWidth() / 2;
    int cy = view.getHeight() / 2;
    int radius = Math.min(cx, cy);
    // The path object is reused on every draw, so it is reset to avoid stacking an earlier frame's
    // shape.
    clipPath.reset();
    clipPath.addCircle(cx, cy, radius, Path.Direction.CW);
    canvas.clipPath(clipPath);
  }

  private void clipRoundRect(Canvas canvas) {
    // Recomputed on every draw because the view's size can change between frames.
    rect.set(0, 0, view.getWidth(), view.getHeight());
    clipPath.reset();
    clipPath.addRoundRect(rect, outerRadii, Path.Direction.CW);
    canvas.clipPath(clipPath);
  }

  private void drawStroke(Canvas canvas) {
    rect.set(0, 0, view.getWidth(), view.getHeight());
    setupPaint(borderWidth, borderColor);
    strokePath.reset();
    // The stroke is centred on this path, which runs along the view's outer edge.
    strokePath.addRoundRect(rect, strokeRadii, Path.Direction.CCW);
    canvas.drawPath(strokePath, paint);
  }

  void beforeDraw(Canvas canvas) {
    // Any other shape value leaves the canvas unclipped.
    switch (shape) {
      case SHAPE_RECTANGLE:
        clipRoundRect(canvas);
        break;
      case SHAPE_CIRCLE:
        clipCircle(canvas);
        break;
    }
  }

  /**
   * Draws the border stroke for the rectangle shape.
   */
  void afterDraw(Canvas canvas) {
    // The circle shape gets no border.
    switch (shape) {
      case SHAPE_RECTANGLE:
        drawStroke(canvas);
        break;
    }
  }

  void setShape(int shape) {
    this.shape = shape;
    // Invalidating schedules a redraw, so the new shape is applied on the next draw.
    view.invalidate();
  }

  /**
   * 初始化 paint
   */
  private void setupPaint(int width, int color) {
    paint.reset();
    paint.setAntiAlias(true);
    paint.setStrokeWidth(width);
    paint.setColor(color);
    paint.setStyle(Paint.Style.STROKE);
  }

  private void updateRadii() {
    // A positive uniform radius overrides the per-corner values; radius 12 puts 12 in all eight
    // entries and ignores topLeft and the others.
    if (radius > 0) {
      Arrays.fill(outerRadii, radius);
      Arrays.fill(strokeRadii, radius);
    } else {
      // Each corner uses the same value for x and y, which makes the corners circular.
      strokeRadii[0] = strokeRadii[1] = topLeft;
      strokeRadii[2] = strokeRadii[3] = topRight;
      strokeRadii[4] = strokeRadii[5] = bottomRight;
      strokeRadii[6] = strokeRadii[7] = bottomLeft;

      outerRadii[0] = outerRadii[1] = topLeft;
      outerRadii[2] = outerRadii[3] = topRight;
      outerRadii[4] = outerRadii[5] = bottomRight;
      outerRadii[6] = outerRadii[7] = bottomLeft;
    }
  }

  private void refresh(boolean isRefreshRadius) {
    if (isRefreshRadius) {
      // Clearing the uniform radius lets the per-corner values take effect in updateRadii.
      radius = 0;
    }
    updateRadii();
    view.invalidate();
  }

  /**
   * 圆角半径
   */
  void setCornerRadius(int radius) {
    // The argument is in dp; at density 3, setCornerRadius(4) stores 12 pixels.
    this.radius = dp(radius);
    // Passing false keeps the radius just stored.
    refresh(false);
  }

  private static int dp(float dp) {
    // Adding 0.5 before the int cast rounds positive values to the nearest pixel, using the system
    // display density.
    return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
  }
}
