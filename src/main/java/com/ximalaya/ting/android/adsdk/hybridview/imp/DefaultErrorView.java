/*
 * Shows a full-size error panel for a hybrid page. It inflates its layout into itself and picks a
 * dark or light background from the night-mode bits of the current configuration. Taps on the
 * error container reach onClick, which reloads the hybrid view unless a click listener has been
 * set. show and hide change both the view's visibility and the shown flag that isShowing reports,
 * so the two stay in step only while callers use these methods rather than setVisibility.
 */
package com.ximalaya.ting.android.adsdk.hybridview.imp;

import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.ximalaya.ting.android.adsdk.base.util.FactoryInstaller;
import com.ximalaya.ting.android.adsdk.base.util.ResourceHelper;
import com.ximalaya.ting.android.adsdk.hybridview.HybridSdk;
import com.ximalaya.ting.android.adsdk.hybridview.view.ErrorView;
import com.ximalaya.ting.android.adsdk.hybridview.view.HybridView;

public class DefaultErrorView extends LinearLayout implements View.OnClickListener, ErrorView {

    private HybridView hybridView;

    private TextView errorMsgView;
    // 是否在显示状态
    private boolean shown;
    private View.OnClickListener clickListener;
    private View.OnClickListener extraClickListener;
    /**
     * Starts from the SDK debug setting; setShowErrorInfo replaces it.
     */
    private boolean showErrorInfo = HybridSdk.isDebug();

    public DefaultErrorView(Context context, @Nullable HybridView hybridView) {
        super(context);
        this.hybridView = hybridView;
        // Inflating with this as the root attaches the layout's children to this LinearLayout, so
        // the findViewById calls below search them.
        View view = FactoryInstaller.wrapInflater(LayoutInflater.from(getContext())).inflate(ResourceHelper.getLayoutId(getContext(), "xm_ad_view_hybrid_error"), this);
        int mode = context.getResources().getConfiguration().uiMode;
        // The mask keeps only the night bits of uiMode, so other mode bits cannot affect the
        // choice; for example, a normal-type device in night mode masks to UI_MODE_NIGHT_YES and
        // gets the dark background.
        boolean darkMod = (mode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
        if(darkMod) {
            setBackgroundResource(ResourceHelper.getColorId(getContext(), "component_background_dark"));
        }else{
            setBackgroundResource(ResourceHelper.getColorId(getContext(), "component_background"));
        }
        errorMsgView = findViewById(ResourceHelper.getId(getContext(), "tv_error_msg"));
        findViewById(ResourceHelper.getId(getContext(), "error_container")).setOnClickListener(this::onClick);

    }

    @Override
    public final void show() {
        shown = true;
        setVisibility(View.VISIBLE);
    }

    @Override
    public final void release() {

    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public final void hide() {
        shown = false;
        setVisibility(View.GONE);
    }

    @Override
    public final boolean isShowing() {
        return shown;
    }

    @Override
    public void onClick(View view) {
        // A set clickListener takes precedence over reloading, and if both it and hybridView are
        // null the tap does nothing.
        if (clickListener != null) {
            clickListener.onClick(view);
        } else {
            if (hybridView != null) {
                hybridView.reload();
            }
        }
    }

    public void setShowErrorInfo(boolean showErrorInfo) {
        this.showErrorInfo = showErrorInfo;
    }

}
