/*
 * Shows a loading overlay with a progress bar and a message line, both found by resource name
 * after its layout is inflated into itself. The visible flag mirrors the view's visibility. show
 * and hide do nothing when the view is already in the requested state, while setMessage and
 * showError always make it visible. show changes only visibility; the text shown comes from
 * setMessage or showError.
 */
package com.ximalaya.ting.android.adsdk.hybridview.imp;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ximalaya.ting.android.adsdk.base.util.FactoryInstaller;
import com.ximalaya.ting.android.adsdk.base.util.ResourceHelper;
import com.ximalaya.ting.android.adsdk.hybridview.view.LoadingView;

public class DefaultLoadingView extends LinearLayout implements LoadingView {

    private ProgressBar progressBar;
    private TextView progressText;
    private boolean visible;

    public DefaultLoadingView(Context context) {
        super(context);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater = FactoryInstaller.wrapInflater(inflater);
        View view = inflater.inflate(ResourceHelper.getLayoutId(getContext(), "xm_ad_view_hybrid_loading"), this);

        progressBar = findViewById(ResourceHelper.getId(getContext(), "loading_progressbar"));
        progressText = findViewById(ResourceHelper.getId(getContext(), "tv_progress"));
    }

    @Override
    public final void show(String msg) {
        // Repeated show calls return here, so visibility is set only on the hidden-to-shown
        // change.
        if (visible) {
            return;
        }
        setVisibility(VISIBLE);
        visible = true;
    }

    @Override
    public final void setMessage(String msg) {
        // A null or empty message clears any earlier text instead of leaving it on screen.
        if (!TextUtils.isEmpty(msg)) {
            progressText.setText(msg);
        } else {
            progressText.setText(null);
        }

        visible = true;
        setVisibility(VISIBLE);

    }

    @Override
    public final boolean isShowing() {
        return visible;
    }

    @Override
    public final void showError(int percent, String msg) {
        // ProgressBar clamps the value to its own range, which the layout defines; the message
        // update that follows also makes the view visible.
        progressBar.setProgress(percent);
        setMessage(msg);
    }

    @Override
    public final void hide() {
        // Skipping when already hidden keeps repeated hide calls from touching the view.
        if (!visible) {
            return;
        }
        setVisibility(View.GONE);
        visible = false;
    }

    @Override
    public final void release() {

    }

    @Override
    public View getView() {
        return this;
    }
}
