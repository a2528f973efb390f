/*
 * Wraps a FeedAd as an ISplashAd whose splash-specific methods do nothing. It reports itself as
 * neither direct nor united, has mediation type 0, gives no full-screen view and no extra info,
 * and ignores any listener set on it.
 */
package com.ximalaya.ting.android.adsdk;

import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.Nullable;

import com.ximalaya.ting.android.adsdk.adapter.base.BaseAd;
import com.ximalaya.ting.android.adsdk.external.ISplashAd;
import com.ximalaya.ting.android.adsdk.external.fragment.IFragmentManager;
import com.ximalaya.ting.android.adsdk.model.FeedAd;

import java.util.Map;

public final class ComposedSplashAd extends BaseAd<FeedAd> implements ISplashAd {

    /**
     * The given FeedAd, including null, is passed to BaseAd and stored as adModel without any
     * check.
     */
    public ComposedSplashAd(FeedAd splashAd) {
        super(splashAd);
        adModel = splashAd;
    }

    @Override
    public final boolean isDirectAd() {
        return false;
    }

    @Override
    public final boolean hasCustomClickViews() {
        return false;
    }

    @Override
    public final void setSplashUnitedAdListener(IUnitedAdListener listener) {

    }

    @Override
    public final View getFullScreenView(Drawable appLogo, Drawable topRightLogo, @Nullable IFragmentManager fragmentManager) {
        return null;
    }

    @Override
    public final int getMediationType() {
        return 0;
    }

    @Override
    public final boolean isUnitedAd() {
        return false;
    }

    @Override
    public final void setSplashInteractionListener(final IAdInteractionListener interactionListener) {

    }

    @Override
    public final Map<String, Object> getOtherInfo() {
        return null;
    }

    @Override
    public final boolean suggestFinishUseTranslationZ() {
        return false;
    }
}
