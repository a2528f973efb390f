/*
 * Shows a full-screen splash ad. In loadData it asks the aggregation manager for a splash ad and,
 * on success, places the ad's full-screen view into the host layout. A load error, a null ad, a
 * click, a skip or the end of the display time each make the fragment remove itself through
 * ImportSDKHelper.
 */
package com.ximalaya.ting.android.adsdk.aggregationsdk;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.ximalaya.ting.android.adsdk.base.util.ResourceHelper;
import com.ximalaya.ting.android.adsdk.bridge.importsdk.ImportSDKHelper;
import com.ximalaya.ting.android.adsdk.external.ISplashAd;
import com.ximalaya.ting.android.adsdk.external.ISplashAdLoadListener;
import com.ximalaya.ting.android.adsdk.external.XmSplashFragmentAdParams;
import com.ximalaya.ting.android.adsdk.external.fragment.BaseFragment;
import com.ximalaya.ting.android.adsdk.external.fragment.IFragmentManager;

/**
 * 开屏广告
 */
public final class SplashAdFragment extends BaseFragment {

    /**
     * Set only by newInstance, not through fragment arguments. It may be null, and the logo
     * lookups below allow for that.
     */
    private XmSplashFragmentAdParams splashParams;

    public static SplashAdFragment newInstance(XmSplashFragmentAdParams params) {
        SplashAdFragment splashAdFragment = new SplashAdFragment();
        splashAdFragment.splashParams = params;
        return splashAdFragment;
    }

    @Override
    public void initUi(Bundle savedInstanceState) {

    }

    @Override
    public int getContainerLayoutId() {
        return ResourceHelper.getLayoutId(getContext(), "xm_ad_splash_layout");
    }

    @Override
    public void loadData() {
        AggregationSdkManager.Holder.INSTANCE.loadSplashAd(getActivity(), splashParams, new ISplashAdLoadListener<ISplashAd>() {
            @Override
            public void onLoadError(int i, String s) {
                // Any load failure simply closes the splash; the error code and message are not
                // used.
                closeFragment();
            }

            @Override
            public void onSplashAdLoad(@Nullable ISplashAd iSplashAd) {
                if (iSplashAd != null) {
                    showSplashAd(iSplashAd);
                } else {
                    closeFragment();
                }
            }
        });
    }

    private void showSplashAd(@NonNull ISplashAd iSplashAd) {
        // The listener is set before the view check, so even when the view is gone, a click, skip
        // or time-over still closes the fragment.
        iSplashAd.setSplashInteractionListener(new ISplashAd.IAdInteractionListener() {
            @Override
            public void onAdShow() {

            }

            @Override
            public void onAdClicked() {
                closeFragment();
            }

            @Override
            public void onAdSkip() {
                closeFragment();
            }

            @Override
            public void onAdTimeOver() {
                closeFragment();
            }
        });
        // Without a view there is no root to attach to, so the ad is not shown and the fragment
        // stays open until a callback closes it.
        if (getView() == null) return;
        RelativeLayout root = getView().findViewById(ResourceHelper.getId(getContext(), "xm_ad_host_root_view"));
        Drawable canScaleLogo = splashParams != null ? splashParams.getCanScaleBottomLogoDrawable() : null;
        Drawable logo = splashParams != null ? splashParams.getLogoDrawable() : null;
        // The ad builds its view from the optional logo drawables, and it gets this fragment's
        // child FragmentManager for any fragments it hosts.
        View fullScreenView = iSplashAd.getFullScreenView(canScaleLogo, logo, new IFragmentManager() {
            @Override
            public FragmentManager getFragmentManager() {
                return getChildFragmentManager();
            }
        });
        root.addView(fullScreenView);
    }

    private void closeFragment() {
        // Removes this fragment from its activity, which is how every close path above ends the
        // splash.
        ImportSDKHelper.removeFragment(getActivity(), this);
    }
}
