/*
 * Wraps an already built ad view so it can be handed on as an AdBaseView.
 */
package com.smart.system.advertisement.jdnative.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.smart.system.advertisement.AdBaseView;
import com.smart.system.advertisement.config.AdConfigData;
import com.smart.system.advertisement.log.AdLog;

/**
 *   京东模板视图
 */

public class JdExpressView extends AdBaseView {

    /**
     * Chains to the two-argument constructor, then stores the config and source id in inherited
     * fields.
     */
    public JdExpressView(Context context, AdConfigData configData, String fromId) {
        this(context, null);
        this.mAdConfigData = configData;
        this.mFromId = fromId;
    }

    /**
     * Keeps at most one child: old children are cleared, and adView is first detached from any
     * previous parent, because Android throws IllegalStateException when adding a view that still
     * has a parent. A null view leaves the current children in place.
     */
    public void renderView(View adView) {
        AdLog.debug("JDExpressView", "render ->");
        if (adView == null) {
            AdLog.debug("JDExpressView", "render null.");
            return;
        }
        //移除所有子View
        removeAllViews();

        //从原父容器移除
        if (adView.getParent() instanceof ViewGroup) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        addView(adView);
    }

    public JdExpressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public JdExpressView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }


    public JdExpressView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

}
