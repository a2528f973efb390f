/*
 * Draws a seek bar whose thumb is an inflated layout view painted straight onto the canvas, plus a
 * dot for each key point and a dot at each end of the track. The constructor wraps the framework
 * SeekBar's listener: its progress changes go on to the caller's listener and move the view thumb
 * through updateThumbPosition and calcThumbPosition. A press on the view thumb is handled here
 * instead. Moves change mThumbPosition and mProgress directly, mIsDrag blocks outside updates, and
 * the release pushes mProgress into the framework bar. Sizes cached in onMeasure feed both the
 * thumb math and the key point x positions.
 */
package com.ximalaya.ting.android.miyataopensdk.framework.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.collection.LongSparseArray;

import com.ximalaya.ting.android.miyataopensdk.R;

import java.util.List;

/**
 * getProgress reports mProgress rather than the framework value, so during a thumb drag it returns
 * the dragged value before the framework bar catches up.
 */
public class RichSeekBar extends ForbidableSeekBar {

    /**
     * Modes are chosen with changeMode; MODE_RICH, the starting mode, is the only one that shows
     * the inflated thumb view.
     */
    public static final int MODE_NONE = -1;
    public static final int MODE_RICH = 0;
    public static final int MODE_SIMPLE = 1;
    private boolean isInnerSetProgress;
    private TextView mTvSeekBarTime;
    /**
     * A marked spot on the bar, stored by id in mKeyPoints, so adding the same id again replaces
     * the earlier point.
     */
    public static class KeyPoint {
        public long id;
        public float progress;//[0,1]
        /**
         * Pixel x of the dot, the width times progress: width 600 and progress 0.25 give 150.
         */
        public int position;
    }

    /**
     * Receives both the framework bar's events and the events of a drag on the view thumb.
     */
    public interface OnSeekBarChangeListener {
        // 进度改变回调
        void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser);
        //开始拖动
        void onStartTrackingTouch(SeekBar seekBar);
        //结束拖动
        void onStopTrackingTouch(SeekBar seekBar);
    }

    private Context mContext;
    private Paint mLeftPaint, mRightPaint, mPointPaint;
    private OnSeekBarChangeListener mListener;
    /**
     * Progress as this class reports it; it follows setProgress, and during a drag it is derived
     * from the thumb position.
     */
    private int mProgress;
    private View mView;
    private boolean mIsDrag;
    private int mWidth, mHeight;

    /**
     * mLastX is the x of the previous touch event in a drag; mThumbPosition is the thumb view's
     * left edge before the thumb offset is added.
     */
    private float mLastX, mThumbPosition;
    private int mThumbWidth;//thumb的宽度
    private int mThumbHeight;//thumb的高度
    /**
     * Where the thumb view was last drawn; onTouchEvent hit-tests presses against mViewX.
     */
    private float mViewX;
    private float mViewY;

    private int mMode = MODE_RICH;
    private LongSparseArray<KeyPoint> mKeyPoints = new LongSparseArray<>();
    /**
     * When false, each thumb update also schedules resize so the thumb view is measured again.
     */
    private boolean mIsFixWidth = true;

    public RichSeekBar(Context context) {
        this(context, null);
    }

    public RichSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RichSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        mContext = context;
        // This resolves to the framework SeekBar setter because the argument is a
        // SeekBar.OnSeekBarChangeListener; the public overload below only stores mListener.
        setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (mListener != null) {
                    mListener.onProgressChanged(seekBar, progress, fromUser);
                }
                updateThumbPosition(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Inside a scrolling container, onTouchEvent already reports the start at
                // ACTION_DOWN, so it is not reported again here.
                if(!inScrollingContainerForMe()){
                    if (mListener != null) {
                        mListener.onStartTrackingTouch(seekBar);
                    }
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Copies the framework's final progress into mProgress, so getProgress agrees
                // after a drag the framework handled.
                setProgress(RichSeekBar.super.getProgress());
                if (mListener != null) {
                    mListener.onStopTrackingTouch(seekBar);
                }
            }
        });

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RichSeekBar, defStyleAttr, 0);
        int leftColor = ta.getColor(R.styleable.RichSeekBar_leftPointColor, Color.WHITE);
        int rightColor = ta.getColor(R.styleable.RichSeekBar_rightPointColor, Color.argb(36, 255, 255, 255));
        int keyColor = ta.getColor(R.styleable.RichSeekBar_keyPointColor, Color.BLACK);
        int thumbLayoutId = ta.getResourceId(R.styleable.RichSeekBar_thumbLayout, R.layout.framework_layout_play_page_seek_bar_thumb_white);
        // Inflated without a parent and never added to the hierarchy, so onMeasure, onLayout and
        // onDraw measure, place and paint it by hand.
        mView = LayoutInflater.from(context).inflate(thumbLayoutId, null);
        mView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mTvSeekBarTime = mView.findViewById(R.id.tv_time);
        ta.recycle();

        mLeftPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mLeftPaint.setColor(leftColor);
        mLeftPaint.setStrokeWidth(3);
        mLeftPaint.setStyle(Paint.Style.FILL);
        mRightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mRightPaint.setColor(rightColor);
        mRightPaint.setStrokeWidth(3);
        mRightPaint.setStyle(Paint.Style.FILL);
        mPointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPointPaint.setColor(keyColor);
        mPointPaint.setStrokeWidth(5);
        mPointPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * Maps progress linearly onto the track width left over after the thumb's own width: width
     * 600, thumb 100, max 1000 and progress 250 give 500 * 0.25 = 125.
     */
    private void calcThumbPosition(int progress) {
        mThumbPosition = ((float) (mWidth - mThumbWidth)) * ((float) progress * 1.0f / (float) getMax());
    }
    private float getThumbPosition(){
        return mThumbPosition;
    }

    /**
     * Walks up the parents and returns true as soon as any ViewGroup asks to delay its children's
     * pressed state, as scrolling containers do.
     */
    private boolean inScrollingContainerForMe(){
        boolean isForbid = false;
        ViewParent currentParent = getParent();
        while (currentParent != null && currentParent instanceof ViewGroup) {
            final ViewGroup p = (ViewGroup) currentParent;
            if (p.shouldDelayChildPressedState()) {
                isForbid = true;
                break;
            }
            currentParent = currentParent.getParent();
        }
        return isForbid;
    }

    private void setDrag(boolean isDrag) {
        mIsDrag = isDrag;
        if (mOnThumbDragListener != null) {
            mOnThumbDragListener.onDrag(isDrag);
        }
    }

    /**
     * Before the first measure mWidth is 0, so the dot sits at 0 until onMeasure recomputes it.
     */
    public void addKeyPoint(KeyPoint point) {
        point.position = (int) (mWidth * point.progress);
        mKeyPoints.put(point.id, point);
        postInvalidate();
    }

    /**
     * 切换模式
     * @param mode MODE_NONE、MODE_RICH、MODE_SIMPLE
     * @return 是否切换成功
     */
    public boolean changeMode(int mode) {
        // Returns false without touching the thumb when the mode is already active; a value that
        // matches no branch is still stored and returns true.
        if (mode == mMode) {
            return false;
        }
        if (mode == MODE_SIMPLE) {
            mView.setVisibility(View.INVISIBLE);
            setThumb(mContext.getResources().getDrawable(R.drawable.framework_seek_bar_thumb_oval_orange));
            setThumbOffset(0);
        } else if (mode == MODE_RICH) {
            mView.setVisibility(View.VISIBLE);
            setThumb(mContext.getResources().getDrawable(R.drawable.framework_seek_bar_thumb_transparent));
            setThumbOffset(0);
        } else if (mode == MODE_NONE) {
            mView.setVisibility(View.INVISIBLE);
            setThumb(mContext.getResources().getDrawable(R.drawable.framework_seek_bar_thumb_transparent));
            setThumbOffset(0);
        }
        mMode = mode;
        postInvalidate();
        return true;
    }

    public void clearKeyPoints() {
        mKeyPoints.clear();
        postInvalidate();
    }

    public int getMode() {
        return mMode;
    }

    @Override
    public synchronized int getProgress() {
        return mProgress;
    }

    public TextView getSeekBarTime() {
        return mTvSeekBarTime;
    }

    public float getThumbPositionAddOffset(){
        return getThumbPosition() + getThumbOffset();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Each key point is a radius-10 dot centred vertically at its cached x.
        if (mKeyPoints.size() != 0) {
            for (int i = 0; i < mKeyPoints.size(); i++) {
                KeyPoint point = mKeyPoints.valueAt(i);
                if(point!=null){
                    // position is the pixel x computed from the width, and is recomputed whenever
                    // the view is measured.
                    canvas.drawCircle(point.position, mHeight / 2, 10, mPointPaint);
                }
            }
        }
        if(mView!=null&&mView.getVisibility()==View.VISIBLE){
            int save = canvas.save();
            // The position is recomputed from progress only when it is negative, and it is never
            // drawn left of 0.
            if (mThumbPosition < 0) {
                calcThumbPosition(getProgress());
                if(mThumbPosition<0){
                    mThumbPosition=0;
                }
            }
            mViewX = getThumbPositionAddOffset();
            // Centres the thumb view inside the padding with integer math: height 60, padding 10
            // and 10 and thumb height 20 give (60-10-10-20)/2+10 = 20.
            mViewY = (mHeight - getPaddingTop() - getPaddingBottom() - mThumbHeight) / 2 +getPaddingTop();
            canvas.translate(mViewX,mViewY);
            mView.draw(canvas);
            canvas.restoreToCount(save);
        }
        canvas.drawCircle(0, getPaddingTop()+mHeight/2, 4, mLeftPaint);
        canvas.drawCircle(mWidth, getPaddingTop() + mHeight / 2, 4, mRightPaint);

    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mView != null) {
            // Gives the unattached thumb view the bar's own bounds, so it has a size when it is
            // drawn.
            mView.layout(left, top, right, bottom);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mView != null) {
            // UNSPECIFIED lets the thumb view take its natural size, which sets the drag range and
            // the hit area.
            mView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            mThumbWidth = mView.getMeasuredWidth();
            mThumbHeight = mView.getMeasuredHeight();
        }
        mWidth = getMeasuredWidth();
        mHeight = getMeasuredHeight();
        // Points added before the first measure get their real x here.
        for (int i = 0; i < mKeyPoints.size(); i++) {
            KeyPoint point = mKeyPoints.valueAt(i);
            if (point != null) {
                point.position = (int) (mWidth * point.progress);
            }
        }
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While seeking is not allowed, the event is consumed and nothing moves.
        if (!isCanSeek()) return true;
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if(inScrollingContainerForMe()) {
                if (mListener != null) {
                    mListener.onStartTrackingTouch(this);
                }
            }
        }
        float thisX = event.getX();
        float thisRight = mViewX + mThumbWidth;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 触碰点落在自定义thumb上时开始拖动
                if (thisX < thisRight && thisX > mViewX) {
                    setDrag(true);
                    if (mListener != null) {
                        mListener.onStartTrackingTouch(this);
                    }
                    mLastX = thisX;
                    if (getParent() != null) {
                        // Stops a scrolling parent from taking over the gesture while the thumb is
                        // held.
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    return true;
                }else {
                    // A press off the thumb goes to the framework SeekBar, whose progress changes
                    // come back through the wrapped listener.
                    isInnerSetProgress=true;
                    return super.onTouchEvent(event);
                }
            case MotionEvent.ACTION_MOVE:
                if (mIsDrag) {
                    // Moves the thumb by the finger's delta, clamped so the thumb plus its offset
                    // stays on the track.
                    mThumbPosition += (thisX - mLastX);
                    if (mThumbPosition < -getThumbOffset()) {
                        mThumbPosition = -getThumbOffset();
                    } else if (mThumbPosition > mWidth - getThumbOffset() - mThumbWidth) {
                        mThumbPosition = mWidth - getThumbOffset() - mThumbWidth;
                    }
                    // Inverse of calcThumbPosition: width 600, thumb 100, max 1000 and position
                    // 250 give progress 500.
                    mProgress = (int) (mThumbPosition * getMax() / (mWidth - mThumbWidth));
                    if (mListener != null) {
                        mListener.onProgressChanged(this, mProgress, true);
                    }
                    mLastX = thisX;
                    invalidate();
                    return true;
                } else {
                    return super.onTouchEvent(event);
                }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mIsDrag) {
                    if (mListener != null) {
                        mListener.onStopTrackingTouch(this);
                    }
                    // setDrag(false) comes first so setProgress writes the dragged value into the
                    // framework SeekBar.
                    setDrag(false);
                    setProgress(mProgress);
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(false);
                    }
                    return true;
                } else {
                    return super.onTouchEvent(event);
                }
            default:
                return super.onTouchEvent(event);
        }

    }

    public void removeKeyPoint(long id) {
        mKeyPoints.remove(id);
        postInvalidate();
    }

    /**
     * Re-measures the thumb view after a short delay.
     */
    public void resize() {
        // Waits 250 ms, then measures the thumb view again at its natural size and refreshes the
        // cached sizes from the bar's last measure; each call posts its own runnable.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mView != null) {
                    mView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                            MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                    mWidth = getMeasuredWidth();
                    mHeight = getMeasuredHeight();
                    mThumbWidth = mView.getMeasuredWidth();
                    mThumbHeight = mView.getMeasuredHeight();
                    // Places the thumb view at the origin with the bar's size, whereas onLayout
                    // uses the bounds relative to the parent.
                    mView.layout(0, 0, mWidth, mHeight);
                }
            }
        }, 250);
    }

    /**
     * Does the same work as resize, but at once on the calling thread.
     */
    public void resizeTimeThumbImmediately() {
        if (mView != null) {
            mView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            mWidth = getMeasuredWidth();
            mHeight = getMeasuredHeight();
            mThumbWidth = mView.getMeasuredWidth();
            mThumbHeight = mView.getMeasuredHeight();
            mView.layout(0, 0, mWidth, mHeight);
        }
    }

    public void setFixWidth(boolean fixWidth) {
        mIsFixWidth = fixWidth;
    }

    /**
     * Adds or replaces points by id without clearing those already held; a null list throws.
     */
    public void setKeyPoints(List<KeyPoint> points) {
        for (KeyPoint point : points) {
            point.position = (int) (mWidth * point.progress);
            mKeyPoints.put(point.id, point);
        }
        postInvalidate();
    }

    /**
     * Overload for this class's own listener type; it leaves in place the framework listener set
     * in the constructor.
     */
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        mListener = listener;
    }

    private IOnThumbDragListener mOnThumbDragListener;
    @Override
    public synchronized void setProgress(int progress) {
        // While a thumb drag is held, outside updates are dropped, so they cannot move the thumb
        // or overwrite mProgress under the finger.
        if(mIsDrag) return;
        mProgress = progress;
        // When the value changes, the framework setter reports it through the wrapped listener,
        // which moves the thumb view.
        super.setProgress(progress);
    }

    public void setOnThumbDragListener(IOnThumbDragListener listener) {
        mOnThumbDragListener = listener;
    }

    /**
     * Gets true when a drag on the thumb view starts and false when it ends.
     */
    public interface IOnThumbDragListener {
        void onDrag(boolean dragging);
    }

    /**
     * Skipped during a drag, because onTouchEvent is moving the thumb then.
     */
    public void updateThumbPosition(int progress) {
        if(mIsDrag) return;
        calcThumbPosition(progress);
        if (!mIsFixWidth) {
            resize();
        }
    }
}
