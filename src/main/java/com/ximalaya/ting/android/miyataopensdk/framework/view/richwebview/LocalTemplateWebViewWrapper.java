/*
 * FrameLayout that creates a single LocalTemplateWebView when constructed and passes calls to it:
 * loading data, selection actions, URL clicks, lifecycle and destroy. Scrollbar, fading-edge and
 * background setters are redirected to the inner view. getContentHeight converts the inner view's
 * content height into scaled pixels.
 */
package com.ximalaya.ting.android.miyataopensdk.framework.view.richwebview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class LocalTemplateWebViewWrapper extends FrameLayout {
    private boolean mIsSysWebView;
    private View mContentView;

    public LocalTemplateWebViewWrapper(@NonNull Context context) {
        super(context);
        init();
    }

    public LocalTemplateWebViewWrapper(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LocalTemplateWebViewWrapper(@NonNull Context context, @Nullable AttributeSet
            attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mContentView = new LocalTemplateWebView(getContext());

        // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height, so the frame takes its height
        // from the web view's unbounded measure.
        addView(mContentView, new FrameLayout.LayoutParams(-1, -2));
    }

    public  void addSelectAction(boolean needShare, IShareSelectListener listener){
        if (mContentView instanceof LocalTemplateWebView) {
            ((LocalTemplateWebView) mContentView).addSelectAction(needShare, listener);
        }
    }

    public View getView() {
        return mContentView;
    }

    @Override
    public void setVerticalScrollBarEnabled(boolean enabled) {
        mContentView.setVerticalScrollBarEnabled(enabled);
    }

    @Override
    public void setVerticalFadingEdgeEnabled(boolean enabled) {
        mContentView.setVerticalFadingEdgeEnabled(enabled);
    }

    @Override
    public void setFadingEdgeLength(int fadingEdge) {
        mContentView.setFadingEdgeLength(fadingEdge);
    }

    /**
     * Colors the inner web view and the frame, so no different color shows around the content.
     */
    @Override
    public void setBackgroundColor(int color) {
        setWebViewBackgroundColor(color);
        super.setBackgroundColor(color);
    }

    public void setData(String html) {
        if (mContentView instanceof LocalTemplateWebView) {
            ((LocalTemplateWebView) mContentView).setData(html);
        }
    }

    public void destroy() {
        if (mContentView instanceof LocalTemplateWebView) {
            ((LocalTemplateWebView) mContentView).destroy();
        }
    }

    public void setURLClickListener(
            com.ximalaya.ting.android.miyataopensdk.framework.view.richwebview.RichWebView.URLClickListener clickListener) {
        if (mContentView instanceof LocalTemplateWebView) {
            ((LocalTemplateWebView) mContentView).setURLClickListener(clickListener);
        }
    }

    public void setWebViewBackgroundColor(@ColorInt int color) {
        if (mContentView != null) {
            mContentView.setBackgroundColor(color);
        }
    }

    public void enableSelectCopy(){
        if (mContentView instanceof LocalTemplateWebView) {
            ((LocalTemplateWebView) mContentView).enableSelectCopy();
        }
    }

    public interface IShareSelectListener{
        void onShareSelect(String selectContent);
    }

    public int getContentHeight() {
        if (mContentView instanceof LocalTemplateWebView) {
            // Content height times the current scale gives scaled pixels; for example, 400 at
            // scale 2.5 gives 1000. The int cast drops any fraction.
            return(int) (((LocalTemplateWebView) mContentView).getContentHeight()*((LocalTemplateWebView) mContentView).getScale());
        }
        return 0;
    }

    public void onResume() {
        if (mContentView instanceof LocalTemplateWebView) {
            ((LocalTemplateWebView) mContentView).onResume();
        }
    }

    public void onPause() {
        if (mContentView instanceof LocalTemplateWebView) {
            ((LocalTemplateWebView) mContentView).onPause();
        }
    }
}
