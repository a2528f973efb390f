package com.ximalaya.ting.android.adsdk.bridge.importsdk;

/** The Lottie view that ImportViewHelper creates (AdLottieAnimationView). */
public interface ILottieAnimationView {
    void setAnimation(String assetName);

    void loop(boolean loop);

    void playAnimation();

    /**
     * In Lottie, resume continues from the current frame, while playAnimation starts over.
     */
    void resumeAnimation();

    boolean isAnimating();

    void setVisibility(int visibility);
}
