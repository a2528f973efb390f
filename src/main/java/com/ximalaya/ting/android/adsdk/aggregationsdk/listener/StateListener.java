package com.ximalaya.ting.android.adsdk.aggregationsdk.listener;

/**
 * Callbacks for start, stop and state changes. State carries mutable foreground, visible and
 * active flags, and its private constructor allows creation only within StateListener.
 */
public interface StateListener {

    void onStart();

    void onStateChanged(State state);

    void onStop();

    final class State {
        public boolean foreground;
        public boolean visible;
        public boolean active;

        private State(boolean foreground, boolean visible, boolean active) {
            this.foreground = foreground;
            this.visible = visible;
            this.active = active;
        }
    }

}
