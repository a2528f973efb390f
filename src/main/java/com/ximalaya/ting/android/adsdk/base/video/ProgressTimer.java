/*
 * Drives progress polling: a countdown of Integer.MAX_VALUE ms, about 24.8 days, ticks every
 * second and asks the controller to check progress, so it runs until cancelled.
 */
package com.ximalaya.ting.android.adsdk.base.video;

import android.os.CountDownTimer;

final class ProgressTimer extends CountDownTimer {
    final AdMediaPlayer.PlaybackController controller;

    ProgressTimer(AdMediaPlayer.PlaybackController controller) {
        super(Integer.MAX_VALUE, 1000);
        this.controller = controller;
    }


    @Override
    public final void onTick(long millisUntilFinished) {
        controller.checkProgress();
    }

    @Override
    public final void onFinish() {
    }
}
