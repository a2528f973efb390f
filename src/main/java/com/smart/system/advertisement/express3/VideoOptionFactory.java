package com.smart.system.advertisement.express3;

import com.bytedance.msdk.api.TTVideoOption;

/**
 * The video options of every GroMore ad: muted playback.
 */
final class VideoOptionFactory {
    /**
     * Each call builds a new option object, so callers never share one.
     */
    private VideoOptionFactory() {
    }

    static TTVideoOption create() {
        return new TTVideoOption.Builder().setMuted(true).build();
    }
}
