/*
 * A FrameLayout that creates one RichWebViewSys child in init and forwards rendering, loading,
 * listener and lifecycle calls to it. mContentView is private and assigned only in init, so the
 * instanceof checks pass for every call. Text and style reach the child together through setData
 * with a RichWebViewAttr, and the listener interfaces declared here are passed through unchanged.
 * onPause, onResume and destroy reach the child only when the host calls them on this view.
 */
package com.ximalaya.ting.android.miyataopensdk.framework.view.richwebview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ximalaya.ting.android.miyataopensdk.framework.activity.BaseFragmentActivity;

public class RichWebView extends FrameLayout {

    private View mContentView;
    private boolean mIsSysWebView;

    /**
     * Each constructor runs this once after super returns, so each instance gets one child. The
     * child fills the width and takes its height from its content.
     */
    private void init() {
        mContentView = new RichWebViewSys(getContext());
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(mContentView, lp);
    }

    /**
     * These callback types are handed to RichWebViewSys unchanged; when each one fires is decided
     * there.
     */
    public interface IContentChangeListener {
        void onContentChange();
    }

    public interface IOnPageFinishedListener {
        void onFinished();
    }

    public interface IShareSelectListener {
        void onShareSelect(String selectText);
    }

    public interface URLClickListener {
        boolean urlClick(String url);
    }

    public interface ActionSelectListener {
        void onClick(String url, String selectedText);
    }

    public static class RichWebViewAttr {
        public int marginRight = 20;
        public int marginLeft = 20;
        public int paddingRight;
        public int paddingLeft;
        public int marginTop;
        public int marginBottom;
        public int paddingTop;
        public int paddingBottom;
        public int fontSize = 16;
        public String backgroundColor;
        /**
         * Chosen when an instance is built: "#cfcfcf" if BaseFragmentActivity.sStatusBarTextColor
         * is true, otherwise "#333". Changing that flag later affects only instances made
         * afterwards.
         */
        public String color = BaseFragmentActivity.sStatusBarTextColor ? "#cfcfcf" : "#333";
        public int lineHeight = 30;
        public int forceFontSize = -1;
        public int blockForceFontSize = -1;
        public boolean useLightTextColor;
        public boolean doNotModifyColorWhileDarkMode;
    }

    public RichWebView(@NonNull Context context) {
        super(context);
        init();
    }

    public RichWebView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RichWebView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void addSelectAction(boolean needChangeColorInDarkMode, IShareSelectListener longClickListener) {
        if (mContentView instanceof RichWebViewSys) {
            ((RichWebViewSys) mContentView).addSelectAction(needChangeColorInDarkMode, longClickListener);
        }
    }

    /**
     * Only forwards teardown to the child; this frame is not removed from its parent here.
     */
    public void destroy() {
        if (mContentView instanceof RichWebViewSys) {
            ((RichWebViewSys) mContentView).destroy();
        }
    }

    public void enableSelectCopy() {
        if (mContentView instanceof RichWebViewSys) {
            ((RichWebViewSys) mContentView).enableSelectCopy();
        }
    }

    /**
     * Given the fixed child type, the result is whatever height the child reports.
     */
    public int getContentHeight() {
        if (mContentView instanceof RichWebViewSys) {
            return ((RichWebViewSys) mContentView).getContentHeight();
        }

        return 0;
    }

    public void loadUrl(String url) {
        if (mContentView instanceof RichWebViewSys) {
            ((RichWebViewSys) mContentView).loadUrl(url);
        }
    }

    public void onPause() {
        if (mContentView instanceof RichWebViewSys) {
            ((RichWebViewSys) mContentView).onPause();
        }
    }

    public void onResume() {
        if (mContentView instanceof RichWebViewSys) {
            ((RichWebViewSys) mContentView).onResume();
        }
    }

    public void resetParams() {
        if (mContentView instanceof RichWebViewSys) {
            ((RichWebViewSys) mContentView).resetParams();
        }
    }

    /**
     * Colours the child, not this frame, so the frame's own background stays as it was.
     */
    @Override
    public void setBackgroundColor(int color) {
        mContentView.setBackgroundColor(color);
    }

    /**
     * Hands the text and its style values to the child together; how they are rendered is decided
     * by RichWebViewSys.
     */
    public void setData(String text, RichWebViewAttr paramsObj) {
        if (mContentView instanceof RichWebViewSys) {
            ((RichWebViewSys) mContentView).setData(text, paramsObj);
        }
    }

    public void setDisableTopFading(boolean disableFading) {
        if (mContentView instanceof RichWebViewSys) {
            ((RichWebViewSys) mContentView).setDisableTopFading(disableFading);
        }
    }

    /**
     * Fading and scrollbar settings are standard View methods, so they go straight to the child
     * without a type check, and the frame keeps its own values.
     */
    @Override
    public void setFadingEdgeLength(int length) {
        mContentView.setFadingEdgeLength(length);
    }

    @Override
    public void setHorizontalFadingEdgeEnabled(boolean horizontalFadingEdgeEnabled) {
        mContentView.setHorizontalFadingEdgeEnabled(horizontalFadingEdgeEnabled);
    }

    @Override
    public void setHorizontalScrollBarEnabled(boolean enabled) {
        mContentView.setHorizontalScrollBarEnabled(enabled);
    }

    public void setOnContentChangeListener(IContentChangeListener contentChangeListener) {
        if (mContentView instanceof RichWebViewSys) {
            ((RichWebViewSys) mContentView).setOnContentChangeListener(contentChangeListener);
        }
    }

    /**
     * The listener is attached to the child instead of this frame, so the frame itself gets none
     * from this call.
     */
    @Override
    public void setOnLongClickListener(OnLongClickListener longClickListener) {
        if (mContentView instanceof RichWebViewSys) {
            ((RichWebViewSys) mContentView).setOnLongClickListener(longClickListener);
        }
    }

    public void setOnPageFinishedListener(IOnPageFinishedListener onPageFinishedListener) {
        if (mContentView instanceof RichWebViewSys) {
            ((RichWebViewSys) mContentView).setOnPageFinishedListener(onPageFinishedListener);
        }
    }

    public void setURLClickListener(URLClickListener URLClickListener) {
        if (mContentView instanceof RichWebViewSys) {
            ((RichWebViewSys) mContentView).setURLClickListener(URLClickListener);
        }
    }

    @Override
    public void setVerticalFadingEdgeEnabled(boolean verticalFadingEdgeEnabled) {
        mContentView.setVerticalFadingEdgeEnabled(verticalFadingEdgeEnabled);
    }

    @Override
    public void setVerticalScrollBarEnabled(boolean verticalScrollBarEnabled) {
        mContentView.setVerticalScrollBarEnabled(verticalScrollBarEnabled);
    }
}
