/*
 * Mutable display state for one splash ad that components fill in and hand to forwardAdState:
 * current state, previous state, progress and a finished flag.
 */
package com.ximalaya.ting.android.adsdk.splash;

public final class SplashAdState {

    /**
     * 当前广告所处状态
     */
    public int state = 0;
    /**
     * Starts at -1, but resetLastState sets it to 0, not back to -1.
     */
    public int lastState = -1;


    public int progress = 0;

    boolean finished = false;

    private int getState() {
        return state;
    }

    private void resetLastState() {
        lastState = 0;
    }

    private int getLastState() {
        return lastState;
    }

    private boolean isFinished() {
        return finished;
    }

    /**
     * The flag only ever moves to true; nothing here clears it.
     */
    private void markFinished() {
        this.finished = true;
    }

    private int getProgress() {
        return progress;
    }

    private void setState(int state) {
        this.state = state;
    }

    private void setProgress(int progress) {
        this.progress = progress;
    }
}
