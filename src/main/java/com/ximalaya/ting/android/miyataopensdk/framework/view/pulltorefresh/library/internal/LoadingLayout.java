/*
 * Inflates the header layout chosen by scroll direction, finds its image, progress and text views,
 * installs the subclass's default drawable and starts in the reset state. Each public state call
 * first sets the label text, then calls the matching abstract hook, so subclasses only handle
 * their own views. The constructor calls abstract methods, so those subclass hooks run before the
 * subclass's own field initializers.
 */
package com.ximalaya.ting.android.miyataopensdk.framework.view.pulltorefresh.library.internal;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ximalaya.ting.android.miyataopensdk.R;
import com.ximalaya.ting.android.miyataopensdk.framework.view.pulltorefresh.library.PullToRefreshBase;

/**
 * The header of a pull-to-refresh view: an image, a progress view and a label, which the subclass
 * drives through the *Impl hooks as the pull goes on.
 */
public abstract class LoadingLayout extends FrameLayout {

    protected ImageView mHeaderImage;
    protected View mHeaderProgress;
    protected TextView mHeaderText;
    protected boolean mForceUseRefreshImg;
    protected final PullToRefreshBase.Mode mMode;
    protected final PullToRefreshBase.Orientation mScrollDirection;
    private boolean showRefreshText = true;
    private boolean randomRefresh;

    public LoadingLayout(Context context, PullToRefreshBase.Mode mode, PullToRefreshBase.Orientation scrollDirection, TypedArray attrs) {
        super(context);
        mMode = mode;
        mScrollDirection = scrollDirection;
        // Horizontal orientation uses the horizontal layout; any other value uses the vertical
        // one.
        int layoutId = scrollDirection == PullToRefreshBase.Orientation.HORIZONTAL ? getHorizontalLayoutId() : getVerticalLayoutId();
        LayoutInflater.from(context).inflate(layoutId, this);
        // findViewById gives null when the inflated layout lacks an id; the text methods check
        // mHeaderText for that case.
        mHeaderImage = findViewById(R.id.pull_to_refresh_image);
        mHeaderProgress = findViewById(R.id.pull_to_refresh_progress);
        mHeaderText = findViewById(R.id.pull_to_refresh_text);
        int drawableId = getDefaultDrawableResId();
        // A resource id of 0 means no default drawable, so onLoadingDrawableSet is not called.
        if (drawableId != 0) {
            setLoadingDrawable(getContext().getDrawable(drawableId));
        }
        // Puts the label and the subclass into their initial state before the header is shown.
        reset();
    }

    protected abstract int getDefaultDrawableResId();

    protected abstract int getVerticalLayoutId();

    protected abstract int getHorizontalLayoutId();

    protected abstract void onLoadingDrawableSet(Drawable imageDrawable);

    protected abstract void onPullImpl(float scaleOfLayout);

    protected abstract void pullToRefreshImpl();

    protected abstract void refreshingImpl();

    protected abstract void releaseToRefreshImpl();

    protected abstract void resetImpl();

    /**
     * Height for vertical pulls and width for horizontal ones; this is 0 until the view has been
     * laid out.
     */
    public final int getContentSize() {
        return mScrollDirection == PullToRefreshBase.Orientation.HORIZONTAL ? getWidth() : getHeight();
    }

    public final void setLoadingDrawable(Drawable drawable) {
        onLoadingDrawableSet(drawable);
    }

    public void setAllViewColor(int color) {
        setTextColor(color);
    }

    public void setTextColor(int color) {
        if (mHeaderText != null) {
            mHeaderText.setTextColor(color);
        }
    }

    /**
     * Hiding the text also stops setLabel from changing it until it is shown again.
     */
    public void setIsShowRefreshText(boolean show) {
        showRefreshText = show;
        if (mHeaderText != null) {
            mHeaderText.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    public void setIsRandomRefresh(boolean random) {
        randomRefresh = random;
    }

    private void setLabel(String text) {
        // Label changes are dropped while the text is hidden, so when it is shown again it keeps
        // the last label set before hiding.
        if (mHeaderText != null && showRefreshText) {
            mHeaderText.setText(text);
        }
    }

    public final void onPull(float scaleOfLayout) {
        onPullImpl(scaleOfLayout);
    }

    public final void pullToRefresh() {
        setLabel("下拉刷新");
        pullToRefreshImpl();
    }

    public final void releaseToRefresh() {
        setLabel("松开刷新");
        releaseToRefreshImpl();
    }

    public final void refreshing() {
        setLabel("正在刷新");
        refreshingImpl();
    }

    public final void reset() {
        setLabel("下拉刷新");
        resetImpl();
    }
}
