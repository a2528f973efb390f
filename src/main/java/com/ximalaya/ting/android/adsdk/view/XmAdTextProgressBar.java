/*
 * A horizontal ProgressBar that paints a download-button label over its bar. The label depends on
 * one of five state constants and, while downloading, on the current percentage. setState stores
 * the state and invalidates. onDraw then calls drawState, which sets the text colour through
 * applyStateColors, picks the text through getButtonText and draws it. While downloading or
 * paused, the label is drawn in the progress colour, and the part lying over the filled bar is
 * recoloured to the default colour using an offscreen bitmap and a SRC_IN xfermode. The install,
 * open and default states force progress to 100 and draw the label in the default colour.
 */
package com.ximalaya.ting.android.adsdk.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.ProgressBar;

import androidx.annotation.RequiresApi;

import com.ximalaya.ting.android.adsdk.base.util.AdCommonUtils;
import com.ximalaya.ting.android.adsdk.base.util.NetworkType;
import com.ximalaya.ting.android.adsdk.base.util.ResourceHelper;

public class XmAdTextProgressBar extends ProgressBar {
    /**
     * State codes accepted by setState and compared in onDraw; any other value is drawn like
     * STATE_DEFAULT.
     */
    public static final int  STATE_DEFAULT       =   101;
    public static final int  STATE_DOWNLOADING   =   102;
    public static final int  STATE_PAUSED        =   103;
    public static final int  STATE_INSTALL       =   104;
    public static final int  STATE_OPEN          =   105;

    // Default text size in SP(指缩放像素，属于android的一种单位，不同的是，dip/dp是绝对值像素，sp是根据字体大小而改变...)
    private static final float DEFAULT_TEXT_SIZE_SP = 15;

    // 设置上下左右间隔为dp
    private static final float DEFAULT_PADDING_DP = 5;

    private Paint paint;
    private PorterDuffXfermode xferMode;
    /**
     * Context used to read attributes, drawables and display metrics. The four-argument
     * constructor sets it to a separate resource context rather than the one getContext() returns.
     */
    private Context context;
    // 进度
    private int progress;
    // 背景
    private int backgroundDrawableRes;
    // 文字默认颜色
    private int textDefaultColor;
    // 文字进度颜色
    private int textProgressColor;
    // 当前状态
    private int currentState = STATE_DEFAULT;
    // 文字大小
    private float textSize = DEFAULT_TEXT_SIZE_SP;

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public XmAdTextProgressBar(Context context)
    {
        // Passes the horizontal progress bar style explicitly; the two-argument constructor uses
        // the default style instead.
        super(context, null, android.R.attr.progressBarStyleHorizontal);
        this.context = context;
        initAttributes(null);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public XmAdTextProgressBar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
        initAttributes(attrs);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public XmAdTextProgressBar(Context context, AttributeSet attrs, int defStyle,Context resourceContext)
    {
        // Attributes and resources are read from resourceContext, while the superclass gets context.
        super(context, attrs, defStyle);
        this.context = resourceContext;
        initAttributes(attrs);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void initAttributes(AttributeSet attrs)
    {
        // 1.初始化属性
        if (null != attrs)
        {
            // The styleable array and indices are resolved by name against getContext(), while the
            // values themselves are read through the context field.
            TypedArray attr =
                    context.obtainStyledAttributes(attrs,
                            ResourceHelper.getStyleableArray(this.getContext(), "TextProgressBar"));
            // 文字大小
            textSize =
                    attr.getDimensionPixelSize(ResourceHelper.getStyleableId(this.getContext(), "TextProgressBar_progressBarTextSize"),
                            getDefaultTextSizePx(context));
            // 背景
            backgroundDrawableRes =
                    attr.getResourceId(ResourceHelper.getStyleableId(this.getContext(), "TextProgressBar_progressBarDrawable"),
                            ResourceHelper.getDrawableId(this.getContext(), "xm_ad_progressbar_shape_web_bg"));
            // 默认文字显示颜色，默认白色
            textDefaultColor =
                    attr.getColor(ResourceHelper.getStyleableId(this.getContext(), "TextProgressBar_textDefaultColor"), Color.WHITE);
            // 进度文字显示颜色
            textProgressColor =
                    attr.getColor(ResourceHelper.getStyleableId(this.getContext(), "TextProgressBar_textProgressColor"), Color.parseColor("#FD5041"));

            attr.recycle();
        }
        else
        {
            textSize = getDefaultTextSizePx(context);
            backgroundDrawableRes = ResourceHelper.getDrawableId(this.getContext(), "xm_ad_progressbar_shape_web_bg");
            textDefaultColor = Color.WHITE;
            textProgressColor = Color.parseColor("#FD5041");
        }

        // Turning indeterminate mode off and setting max to 100 make progress a plain percentage,
        // which matches both the label and the width * progress / 100 overlay.
        setIndeterminate(false);
        setIndeterminateDrawable(AdCommonUtils.getCompatDrawable(context, android.R.drawable.progress_indeterminate_horizontal));
        setProgressDrawable(AdCommonUtils.getCompatDrawable(context, backgroundDrawableRes));
        setMax(100);

        // 2.初始化画笔
        paint = new Paint();

        // 3.设置防抖动
        paint.setDither(true);

        // 4.设置抗锯齿
        paint.setAntiAlias(true);

        // 5.设置文字样式
        paint.setStyle(Paint.Style.FILL_AND_STROKE);

        // 6.设置文字为居左
        paint.setTextAlign(Paint.Align.LEFT);

        // 7.设置文字大小
        paint.setTextSize(textSize);

        // 8.设置为默认字体
        paint.setTypeface(Typeface.DEFAULT);

        // SRC_IN keeps source pixels only where the destination already has alpha, so a rectangle
        // painted with it recolours just the text pixels already in the bitmap.
        xferMode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
    }

    private static int getDefaultTextSizePx(Context context)
    {
        // 将默认文字大小转化为px
        if (null == context)
        {
            // Fallback pixel size when there is no context. Otherwise 15 sp is scaled and rounded:
            // at scaledDensity 2, 15 * 2 + 0.5 = 30.5, which truncates to 30 px.
            return 22;
        }
        else
        {
            float defaultTextSizeSp = DEFAULT_TEXT_SIZE_SP;
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            return (int)(defaultTextSizeSp * dm.scaledDensity + 0.5f);
        }
    }

    private static int getDefaultPaddingPx(Context context)
    {
        if (null == context)
        {
            // The same rounding applies to the 5 dp padding: at density 3 the result is 15.5,
            // which truncates to 15 px. Without a context it is 7 px.
            return 7;
        }
        else
        {
            float defaultPaddingDp = DEFAULT_PADDING_DP;
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();

            return (int)(defaultPaddingDp * displayMetrics.density + 0.5f);
        }
    }

    private String getButtonText(int currentState)
    {
        // 按钮文字
        String text = "立即下载";

        // The label defaults to the download-now text. STATE_DEFAULT and unknown states replace it
        // with a Wi-Fi download label when NetworkType reports Wi-Fi. STATE_DOWNLOADING builds it
        // from progress, so a progress of 37 gives the downloaded-37% text.
        switch (currentState)
        {
            // 默认状态
            case STATE_DEFAULT:
                if (NetworkType.isWifi(this.getContext())){
                    text = "使用WIFI下载";
                }
                break;

            // 正在下载中
            case STATE_DOWNLOADING:
                text = "已下载" + progress + "%";
                break;

            // 暂停下载
            case STATE_PAUSED:
                text = "继续下载";
                break;

            // 下载完成，安装
            case STATE_INSTALL:
                text = "立即安装";
                break;

            // 下载完成，打开
            case STATE_OPEN:
                text = "立即打开";
                break;
            default:
                if (NetworkType.isWifi(this.getContext())){
                    text = "使用WiFi下载";
                }
                break;
        }

        return text;
    }

    public synchronized int getState()
    {
        return currentState;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        // Only install and open pass true, which draws one centred label without the progress
        // overlay.
        switch (currentState)
        {
            case STATE_DOWNLOADING:
                drawState(canvas, STATE_DOWNLOADING, false);
                break;
            case STATE_PAUSED:
                drawState(canvas, STATE_PAUSED, false);
                break;
            case STATE_INSTALL:
                drawState(canvas, STATE_INSTALL, true);
                break;
            case STATE_OPEN:
                drawState(canvas, STATE_OPEN, true);
                break;

            //默认状态
            case STATE_DEFAULT:
            default:
                drawState(canvas, STATE_DEFAULT, false);
                break;
        }
    }

    private void applyStateColors(int state)
    {
        switch (state)
        {
            case STATE_DOWNLOADING:
                paint.setColor(textProgressColor);
                break;

            case STATE_PAUSED:
                paint.setColor(textProgressColor);
                break;

            case STATE_INSTALL:
                // This runs during drawing; setProgress also updates the progress field, so these
                // states show a full bar each time they are drawn.
                setProgress(100);
                paint.setColor(textDefaultColor);
                break;

            case STATE_OPEN:
                setProgress(100);
                paint.setColor(textDefaultColor);
                break;

            case STATE_DEFAULT:

            default:
                setProgress(100);
                paint.setColor(textDefaultColor);
                break;
        }
    }

    private void drawState(Canvas canvas, int state, boolean drawBackground)
    {
        // 绘制上下居中文本

        applyStateColors(state);
        String text = getButtonText(state);

        Rect bounds = new Rect();
        // 获取文本外部矩阵框
        paint.getTextBounds(text, 0, text.length(), bounds);

        if (drawBackground)
        {
            // Subtracting the box centre turns the view centre into a baseline origin. With height
            // 40 and bounds from -20 to 4, centerY is -8 and the baseline lands at y = 28, which
            // centres the glyphs vertically.
            canvas.drawText(text, getWidth() / 2 - bounds.centerX(),
                    getHeight() / 2 - bounds.centerY(), paint);
        }
        else
        {
            // The x position goes through centerTextOffset instead of using the raw box centre;
            // see the example there.
            float x = getWidth() / 2 - centerTextOffset(bounds.centerX());
            int y = getHeight() / 2 - bounds.centerY();
            // 左中文字
            canvas.drawText(text, x, y, paint);

            // The default state gets plain text only; downloading and paused go on to the overlay.
            if (state == STATE_DEFAULT)
                return;

            // 先绘制字体，为dst
            Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            Canvas bitmapCanvas = new Canvas(bitmap);
            // 绘制字体
            bitmapCanvas.drawText(text, x, y, paint);
            paint.setXfermode(xferMode);
            paint.setColor(textDefaultColor);
            // 绘制进度bar
            RectF leftRectF = new RectF(0, 0, getWidth() * progress / 100, getHeight());
            bitmapCanvas.drawRect(leftRectF, paint);
            // 合成bitmap
            canvas.drawBitmap(bitmap, 0, 0, null);
            // Clearing the xfermode matters because applyStateColors resets only the colour before
            // the next draw.
            paint.setXfermode(null);
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }

    private float centerTextOffset(float centerX)
    {
        // 计算文字左偏移量
        return (getDefaultPaddingPx(context) + 0.0f + centerX * 2.0f) / 2.0f - 0.0f - 5.0f;
    }

    public synchronized void setState(int state)
    {
        // 当前状态
        this.currentState = state;
        // invalidate only schedules a redraw; the new label and colours appear in the next onDraw.
        invalidate();
    }

    @Override
    public synchronized void setProgress(int progress)
    {
        // super.setProgress clamps the value to the range 0..max, while the stored field keeps the
        // raw value used in the label.
        super.setProgress(progress);

        this.progress = progress;
    }
}
