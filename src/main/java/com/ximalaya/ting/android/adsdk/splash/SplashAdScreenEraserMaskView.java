/*
 * Draws a translucent gray cover over its bounds and lets a finger wipe it away. Each stroke is
 * added to a path drawn with a CLEAR paint inside an offscreen layer, so the wiped track becomes
 * transparent. The first touch event reads the stroke distance and timeout from JsonConfigStore
 * and builds a countdown timer. A down event hides the tip views, resets the per-gesture flags,
 * restarts the timer and asks eraserCallback to restart the splash countdown. Moves extend the
 * path and report one click to clickListener once the gesture qualifies; if the timer runs out
 * first, onFinish may report a click with a null view. The owner must set the public fields before
 * touches arrive.
 */
package com.ximalaya.ting.android.adsdk.splash;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ximalaya.ting.android.adsdk.base.log.Logger2;
import com.ximalaya.ting.android.adsdk.base.util.AdCommonUtils;
import com.ximalaya.ting.android.adsdk.config.JsonConfigStore;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashAdScreenEraserMaskView extends View {
    public View.OnClickListener clickListener;
    public ImageView tipImage;
    public TextView tipText;
    public int mode;
    public SplashAdView eraserCallback;
    private Path erasePath;
    private Paint strokePaint;
    private Paint backgroundPaint;
    /**
     * Pixel threshold that a move must exceed on either axis, measured from the down point. It
     * starts at 200 dp from initPaints and may be replaced from config.
     */
    private int eraserDistance;
    private boolean finished;
    /**
     * Timeout in milliseconds; the timer is built with this value plus 100 ms.
     */
    private int eraserMaxTime = 3000;
    private int viewWidth;
    private int viewHeight;
    private CountDownTimer timeoutTimer;
    private boolean clickNotified;
    /**
     * The -100 values sit off-screen and last only until the first down and move events overwrite
     * them.
     */
    private float downX = -100;
    private float downY = -100;
    private float lastX = -100;
    private float lastY = -100;
    /**
     * Set after the first touch event whatever the config held, so the config is read and the
     * timer built only once per view.
     */
    private boolean paramsLoaded = false;

    public SplashAdScreenEraserMaskView(Context context){
        super(context);
        initPaints();
    }

    public SplashAdScreenEraserMaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public SplashAdScreenEraserMaskView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int saveFlags = Canvas.ALL_SAVE_FLAG;

        // The offscreen layer keeps the CLEAR stroke confined to this view's own gray fill.
        // Restoring it composites the gray, with its transparent holes, over whatever lies
        // beneath.
        int id = canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(), null, saveFlags);

        canvas.drawRect(0, 0, viewWidth, viewHeight, backgroundPaint);

        // erasePath is not reset anywhere here, so strokes from earlier gestures stay cleared.
        canvas.drawPath(erasePath, strokePaint);

        canvas.restoreToCount(id);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // getDefaultSize takes the spec size for EXACTLY and AT_MOST, and the suggested minimum
        // only when UNSPECIFIED; onDraw fills this size.
        viewWidth = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        viewHeight = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(viewWidth, viewHeight);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // A non-positive value falls back to a default: eraserDistance 0 becomes 200 dp, and
        // eraserMaxTime -5 becomes 3000 ms. If a key is missing, getInt throws, and any field not
        // yet assigned keeps its earlier value.
        if (!paramsLoaded) {
            JSONObject jsonObject = JsonConfigStore.getInstance().getJsonObject("splashEraserStyleParam");
            if (jsonObject != null) {
                try {
                    int distance = jsonObject.getInt("eraserDistance");
                    if (distance <= 0) {
                        distance = 200;
                    }
                    eraserDistance = AdCommonUtils.dpToPx(getContext(), distance);

                    eraserMaxTime = jsonObject.getInt("eraserMaxTime");
                    if (eraserMaxTime <= 0) {
                        eraserMaxTime = 3000;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            paramsLoaded = true;
            // The one-second tick only logs. With eraserMaxTime 3000, onFinish runs about 3100 ms
            // after the latest down.
            timeoutTimer = new CountDownTimer(eraserMaxTime + 100, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    Logger2.debug("devtester", "SplashAdScreenEraserMaskView onTick " + millisUntilFinished);
                }

                @Override
                public void onFinish() {
                    // A timeout click needs three things: no click yet in this gesture, the finger
                    // still down, and the splash countdown not yet done. The listener is then
                    // called with a null view and must accept it.
                    if (!clickNotified && !finished && eraserCallback != null) {
                        //超时仍未完成擦除时按点击处理
                        boolean eraserCallbackShown = eraserCallback.isSplashCountDownDone();
                        if (!eraserCallbackShown) {
                            Logger2.debug("devtester", "超时跳转");
                            if (clickListener != null) {
                                clickListener.onClick(null);
                            }
                        }
                    }
                }
            };
        }
        // getAction is not masked, so pointer events of a second finger carry index bits, match no
        // case here and go to super.
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                if (tipImage != null && tipImage.getVisibility() == VISIBLE) {
                    tipImage.setVisibility(INVISIBLE);
                }
                if (tipText != null && tipText.getVisibility() == VISIBLE) {
                    tipText.setVisibility(INVISIBLE);
                }
                // Reset per gesture so every new down can report one click and arm the timeout
                // again.
                clickNotified = false;
                finished = false;
                downX = event.getX();
                downY = event.getY();
                erasePath.moveTo(downX, downY);
                invalidate();
                // Cancel then start restarts the full timeout from this down instead of letting an
                // older countdown finish.
                timeoutTimer.cancel();
                timeoutTimer.start();
                if (eraserCallback != null) {
                    eraserCallback.restartSplashCountDown();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                lastX = event.getX();
                lastY = event.getY();
                erasePath.lineTo(lastX, lastY);
                // Starting a new contour at each point makes the path a chain of short segments,
                // each drawn with round caps.
                erasePath.moveTo(lastX, lastY);
                invalidate();
                // Mode 1 fires on any move. Otherwise only straight displacement from the down
                // point counts, not path length. At 200 dp and density 3 the threshold is 600 px,
                // so a move 650 px to the right fires, while scrubbing back and forth inside 600
                // px never does.
                if (mode == 1 || Math.abs(event.getX() - downX) > eraserDistance || Math.abs(event.getY() - downY) > eraserDistance) {
                    // clickNotified limits this to one click per gesture and also blocks the
                    // timeout click.
                    if (clickListener != null && !clickNotified) {
                        clickListener.onClick(this);
                        clickNotified = true;
                    }
                }

                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Lifting the finger, or a cancel, sets finished, which stops the timeout from
                // reporting a click.
                finished = true;
                break;
            default:
                return super.onTouchEvent(event);
        }
        // Returning true for the down event keeps the later move and up events of the gesture
        // coming to this view.
        return true;
    }

    /**
     * Sets the same five fields that SplashAdScreenEraserView.bindMask assigns directly.
     */
    private void bind(View.OnClickListener listener, ImageView eraserTipImage, TextView eraserTipText, int showType, SplashAdView splashAdView) {
        clickListener = listener;
        tipImage = eraserTipImage;
        tipText = eraserTipText;
        mode = showType;
        eraserCallback = splashAdView;
    }


    /**
     * The stroke color has no effect under CLEAR, which zeroes every pixel it covers. The stroke
     * width of 150 is in pixels, not dp.
     */
    private void initPaints() {
        eraserDistance = AdCommonUtils.dpToPx(getContext(), 200);
        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setColor(Color.parseColor("#e0e4e4e4"));
        strokePaint.setStrokeWidth(150);
        PorterDuffXfermode porterDuffXfermode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
        strokePaint.setXfermode(porterDuffXfermode);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);

        backgroundPaint = new Paint();
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setColor(Color.parseColor("#e0e4e4e4"));

        erasePath = new Path();
    }

    /**
     * Uses the same parsing and fallbacks as the first-touch block in onTouchEvent, returning
     * early when the config object is absent.
     */
    private void loadEraserParams() {
        JSONObject jsonObject = JsonConfigStore.getInstance().getJsonObject("splashEraserStyleParam");
        if (jsonObject == null) {
            return;
        }
        try {
            int distance = jsonObject.getInt("eraserDistance");
            if (distance <= 0) {
                distance = 200;
            }
            eraserDistance = AdCommonUtils.dpToPx(getContext(), distance);

            eraserMaxTime = jsonObject.getInt("eraserMaxTime");
            if (eraserMaxTime <= 0) {
                eraserMaxTime = 3000;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
