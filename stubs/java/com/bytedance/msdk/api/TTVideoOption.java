// Stand-in for the GroMore mediation SDK (com.bytedance.msdk): no ad network; see stubs.ads.StandInAd.
package com.bytedance.msdk.api;

public class TTVideoOption {
    /**
     * Nothing in this stub reads these options, so they change no playback.
     */
    private final boolean muted;
    private final float admobAppVolume;

    private TTVideoOption(Builder b) {
        this.muted = b.muted;
        this.admobAppVolume = b.admobAppVolume;
    }

    public static class Builder {
        private boolean muted = true;
        private float admobAppVolume;

        public Builder setMuted(boolean muted) {
            this.muted = muted;
            return this;
        }

        public Builder setAdmobAppVolume(float volume) {
            this.admobAppVolume = volume;
            return this;
        }

        public TTVideoOption build() {
            return new TTVideoOption(this);
        }
    }
}
