/*
 * Shows an end card over a full-screen ad video, inflating it lazily from a ViewStub. bindAdData()
 * stores the VideoPlayOptions and hides any card already shown. showEndCard() is called by
 * AdVideoPresenter on completion: it inflates the card on first use, makes it visible and fills
 * the icon, title and action text from those options. The retry button replays through the shared
 * AdBaseVideoView, and AdVideoPresenter hides the card again on the next start.
 */
package com.ximalaya.ting.android.adsdk.videoui;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.ximalaya.ting.android.adsdk.base.util.FactoryInstaller;
import com.ximalaya.ting.android.adsdk.base.util.ResourceHelper;
import com.ximalaya.ting.android.adsdk.base.video.AdBaseVideoView;
import com.ximalaya.ting.android.adsdk.base.video.VideoPlayOptions;
import com.ximalaya.ting.android.adsdk.XmAdSdk;
import com.ximalaya.ting.android.adsdk.view.XmAdRoundRectImageView;

/**
 * 广告结束卡
 */
final class AdEndCardView {
    /**
     * A ViewStub can be inflated only once, so a non-null endCardRoot is what marks the stub as
     * already used.
     */
    final ViewStub stub;
    AdBaseVideoView videoView;
    View endCardRoot;
    XmAdRoundRectImageView iconView;
    TextView titleView;
    TextView actionView;
    TextView retryView;
    /**
     * Set by bindAdData(). showEndCard() reads it without a null check, so bindAdData() must run
     * first.
     */
    VideoPlayOptions adData;

    public AdEndCardView(AdBaseVideoView baseVideoView, ViewStub stub) {
        this.videoView = baseVideoView;
        this.stub = stub;
    }

    private void inflateEndCard() {
        View view;
        if (stub == null) {
            view = null;
        } else {
            // The wrapped inflater must be installed before inflate(); otherwise the stub inflates
            // the card with its default inflater.
            stub.setLayoutInflater(FactoryInstaller.wrapInflater(LayoutInflater.from(stub.getContext())));
            view = stub.inflate();
        }
        endCardRoot = view;
        // Child views are looked up by resource name through ResourceHelper with the SDK context,
        // not by compile-time R ids.
        iconView = (XmAdRoundRectImageView) endCardRoot.findViewById(ResourceHelper.getId(
                XmAdSdk.getInstance().context, "host_ad_video_end_icon"));
        titleView = (TextView) endCardRoot.findViewById(ResourceHelper.getId(
                XmAdSdk.getInstance().context, "host_ad_video_end_title"));
        actionView = (TextView) endCardRoot.findViewById(ResourceHelper.getId(
                XmAdSdk.getInstance().context, "main_video_play_ad_click"));
        retryView = (TextView) endCardRoot.findViewById(ResourceHelper.getId(
                XmAdSdk.getInstance().context, "host_video_play_retry"));
    }

    final void showEndCard() {
        // Non-full-screen ads get no card: nothing is inflated or shown.
        if (!adData.fullScreen) {
            return;
        }
        if (endCardRoot == null) {
            inflateEndCard();
        }
        if (endCardRoot != null) {
            endCardRoot.setVisibility(View.VISIBLE);
        }

        // The icon is made visible whenever sourceUrl is set, even when no image source is
        // registered to load it.
        if (!TextUtils.isEmpty(adData.sourceUrl)) {
            if (XmAdSdk.getInstance().getImageSource() != null) {
                XmAdSdk.getInstance().getImageSource().displayImage(adData.sourceUrl, iconView, null, null);
            }
            iconView.setVisibility(View.VISIBLE);
        } else {
            iconView.setVisibility(View.GONE);
        }

        String title = adData.videoId;
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.GONE);
        }

        String action = adData.cacheKey;
        if (!TextUtils.isEmpty(action)) {
            actionView.setText(action);
            actionView.setVisibility(View.VISIBLE);
        } else {
            actionView.setVisibility(View.GONE);
        }

        // Each show replaces the previous listener. A click replays the same player without
        // rebinding any data.
        retryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                videoView.play();
            }
        });
    }

    private void showEndCardContent() {
        if (!TextUtils.isEmpty(adData.sourceUrl)) {
            if (XmAdSdk.getInstance().getImageSource() != null) {
                XmAdSdk.getInstance().getImageSource().displayImage(adData.sourceUrl, iconView, null, null);
            }
            iconView.setVisibility(View.VISIBLE);
        } else {
            iconView.setVisibility(View.GONE);
        }

        String title = adData.videoId;
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.GONE);
        }

        String action = adData.cacheKey;
        if (!TextUtils.isEmpty(action)) {
            actionView.setText(action);
            actionView.setVisibility(View.VISIBLE);
        } else {
            actionView.setVisibility(View.GONE);
        }

        retryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                videoView.play();
            }
        });
    }

    private void hideEndCard() {
        if (endCardRoot != null) {
            // INVISIBLE keeps the card's layout space. Before inflation there is nothing to hide.
            endCardRoot.setVisibility(View.INVISIBLE);
        }
    }

    final void bindAdData(VideoPlayOptions options) {
        // Hiding here clears a card left over from the previous ad when the presenter rebinds.
        this.adData = options;
        hideEndCard();
    }
}
