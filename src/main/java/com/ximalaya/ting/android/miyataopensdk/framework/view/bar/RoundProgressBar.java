/*
 * Draws a circular progress indicator: a background ring, an optional centered percentage label,
 * and a progress arc that starts at the top and sweeps clockwise. The arc is either stroked or
 * drawn as a filled wedge. Colors, sizes, max, style, cap and the special style are read once from
 * XML attributes in the constructor, with defaults such as max 100. All geometry comes from
 * getWidth() alone, so the view is meant to be square. setProgress and setRoundColor request a
 * redraw; the other setters take effect only on the next draw.
 */
package com.ximalaya.ting.android.miyataopensdk.framework.view.bar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.ximalaya.ting.android.miyataopensdk.R;

public class RoundProgressBar extends View {
	private Paint paint = new Paint();
	private int roundColor;
	private int roundProgressColor;
	private int textColor;
	private float textSize;
	private float roundWidth;
	private int max;
	private int progress;
	private boolean textIsDisplayable;
	/**
	 * Either STROKE or FILL; only STROKE also draws the percentage text.
	 */
	private int style;
	public static final int STROKE = 0;
	public static final int FILL = 1;
	/**
	 * Index into Paint.Cap.values(), so 0 is BUTT, 1 is ROUND and 2 is SQUARE; a STROKE bar needs
	 * a value in that range when it draws.
	 */
	private int cap;
	/**
	 * STYLE_LISTEN_TASK uses the full ring width and radius; any other value shrinks both by 2 px.
	 */
	private int styleSpecial;// 特殊样式
	public static final int STYLE_NORMAL = 0;
	public static final int STYLE_LISTEN_TASK = 1;

	public RoundProgressBar(Context context) {
		this(context, null);
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);
		roundColor = mTypedArray.getColor(R.styleable.RoundProgressBar_roundColor, 0xFFFF0000);
		roundProgressColor = mTypedArray.getColor(R.styleable.RoundProgressBar_roundProgressColor, 0xFF00FF00);
		textColor = mTypedArray.getColor(R.styleable.RoundProgressBar_text_color, 0xFF00FF00);
		textSize = mTypedArray.getDimension(R.styleable.RoundProgressBar_text_size, 15);
		roundWidth = mTypedArray.getDimension(R.styleable.RoundProgressBar_roundWidth, 5);
		max = mTypedArray.getInteger(R.styleable.RoundProgressBar_max, 100);
		textIsDisplayable = mTypedArray.getBoolean(R.styleable.RoundProgressBar_textIsDisplayable, true);
		style = mTypedArray.getInt(R.styleable.RoundProgressBar_style, 0);
		cap = mTypedArray.getInt(R.styleable.RoundProgressBar_cap, 0);
		styleSpecial = mTypedArray.getInt(R.styleable.RoundProgressBar_style_special, 0);
		mTypedArray.recycle();

		oval = new RectF(0, 0, 0, 0);
	}

	public int getCricleColor() {
		return roundColor;
	}

	public int getCricleProgressColor() {
		return roundProgressColor;
	}

	public synchronized int getMax() {
		return max;
	}

	public synchronized int getProgress() {
		return progress;
	}

	public float getRoundWidth() {
		return roundWidth;
	}

	public int getTextColor() {
		return textColor;
	}

	public float getTextSize() {
		return textSize;
	}

	/**
	 * Bounds for the progress arc, allocated once in the constructor and reset on every draw, so
	 * onDraw does not allocate a new RectF.
	 */
	RectF oval;

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		int centre = getWidth() / 2; // 获取圆心的x坐标
		// For width 100 and roundWidth 5, centre is 50; the special style gives radius (int)47.5 =
		// 47, otherwise 47 - 2 = 45.
		int radius = 0;
		if (styleSpecial == STYLE_LISTEN_TASK) {
			radius = (int) (centre - roundWidth / 2); // 圆环的半径
		} else {
			radius = (int) (centre - roundWidth / 2) - 2;
		}

		paint.setColor(roundColor); // 设置圆环的颜色
		paint.setStyle(Paint.Style.STROKE); // 设置空心

		float lineWidth = 0f;
		if (styleSpecial == STYLE_LISTEN_TASK) {
			lineWidth = roundWidth;
		} else {
			// Normal style thins the background ring by 2 px, so a width of 5 draws a 3 px ring
			// under a 5 px progress arc.
			lineWidth = roundWidth - 2;
		}

		paint.setStrokeWidth(lineWidth); // 设置圆环的宽度
		paint.setAntiAlias(true); // 消除锯齿

		canvas.drawCircle(centre, centre, radius, paint); // 画出圆环

		paint.setStrokeWidth(0);
		paint.setColor(textColor);
		paint.setTextSize(textSize);
		paint.setTypeface(Typeface.DEFAULT_BOLD); // 设置字体

		// For progress 1 and max 3 the ratio is 0.333..., times 100 is 33.33, truncated to 33.
		int percent = (int) (((float) progress / (float) max) * 100); // 中间的进度百分比，先转换成float在进行除法运算，不然都为0
		float textWidth = paint.measureText(percent + "%"); // 测量字体宽度，我们需要根据字体的宽度设置在圆环中间

		// drawText takes the baseline as y, so adding half the text size puts the label roughly at
		// the vertical middle, and subtracting half the measured width centers it horizontally.
		if (textIsDisplayable && style == STROKE) {
			canvas.drawText(percent + "%", centre - textWidth / 2, centre + textSize / 2, paint); // 画出进度百分比
		}

		// The arc always uses the full roundWidth, even when the ring under it was drawn thinner.
		paint.setStrokeWidth(roundWidth); // 设置圆环的宽度
		paint.setColor(roundProgressColor); // 设置进度的颜色

		if (styleSpecial == STYLE_LISTEN_TASK) {
			oval.set(centre - radius, centre - radius, centre + radius, centre + radius); // 用于定义的圆弧的形状和大小的界限
		} else {
			// Normal style grows the arc bounds by 1 px on each side; with radius 45 at centre 50
			// the bounds run from 4 to 96.
			oval.set(centre - radius - 1, centre - radius - 1, centre + radius + 1, centre + radius + 1);
		}

		switch (style) {
		case STROKE: {
			paint.setStyle(Paint.Style.STROKE);
			// 设置笔刷的样式，有圆形Paint.Cap.ROUND，方形Paint.Cap.SQUARE，平直Paint.Cap.BUTT
			paint.setStrokeCap(Paint.Cap.values()[cap]);
			// This uses integer arithmetic, so the sweep is truncated to whole degrees. If max is
			// 0 the sweep is 0.
			canvas.drawArc(oval, 270, max == 0 ? 0 : 360 * progress / max, false, paint); // 根据进度画圆弧
			break;
		}
		case FILL: {
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			// The zero check skips a degenerate wedge. When progress or max is zero, nothing is
			// drawn for the progress.
			if (progress != 0 && max != 0) {
				// useCenter true draws a pie slice from the centre; progress 25 of max 100 sweeps
				// 90 degrees from the top.
				canvas.drawArc(oval, 270, 360 * progress / max, true, paint); // 根据进度画圆弧
			}
			break;
		}
		}

	}

	public void setCricleColor(int cricleColor) {
		this.roundColor = cricleColor;
	}

	public void setCricleProgressColor(int cricleProgressColor) {
		this.roundProgressColor = cricleProgressColor;
	}

	/**
	 * Zero is accepted here; onDraw then draws no progress arc.
	 */
	public synchronized void setMax(int max) {
		// Lowering max neither clamps the stored progress nor requests a redraw.
		if (max < 0) {
			throw new IllegalArgumentException("max not less than 0");
		}
		this.max = max;
	}

	public synchronized void setProgress(int progress) {
		if (progress < 0) {
			throw new IllegalArgumentException("progress not less than 0, progress: " + progress);
		}
		// Values above max are clamped, so with max 100, setProgress(150) stores 100.
		if (progress > max) {
			progress = max;
		}

		if (progress <= max) {
			this.progress = progress;
			// postInvalidate, unlike invalidate, can be called from a non-UI thread, which matches
			// the synchronized access to progress and max.
			postInvalidate();
		}

	}

	public void setRoundColor(int roundColor) {
		this.roundColor = roundColor;
		invalidate();
	}

	public void setRoundWidth(float roundWidth) {
		this.roundWidth = roundWidth;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	public void setTextSize(float textSize) {
		this.textSize = textSize;
	}
}
