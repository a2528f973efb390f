package com.ximalaya.ting.android.adsdk.view.span;

import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.UpdateAppearance;
import android.widget.TextView;

/**
 * Fades a stretch of text in: its alpha goes from 0 to full over duration ms after delay ms of the
 * span animation. Mode 1 also lifts it, so the text rises into place.
 */
public class ShimmerSpan extends CharacterStyle implements UpdateAppearance {
    final TextView textView;
    final long duration;
    final long delay;
    final int mode;
    private final int startOffset;
    private final int endOffset;
    /**
     * Progress starts at 1, so a span that is never animated draws fully.
     */
    private float progress = 1f;

    public ShimmerSpan(TextView textView, long duration, int startOffset, int endOffset, long delay, int mode) {
        this.textView = textView;
        this.duration = duration;
        this.startOffset = startOffset;
        this.endOffset = endOffset;
        this.delay = delay;
        this.mode = mode;
    }

    /** Sets the progress from the animation's elapsed time. */
    void setElapsed(long elapsed) {
        // For example, delay 100 and duration 200 give progress 0.5 at elapsed 200.
        if (elapsed <= delay) {
            progress = 0f;
        } else if (duration <= 0 || elapsed >= delay + duration) {
            progress = 1f;
        } else {
            progress = (elapsed - delay) / (float) duration;
        }
    }

    @Override
    public void updateDrawState(TextPaint tp) {
        // This scales the paint's current alpha, so it composes with the colour's own alpha.
        tp.setAlpha((int) (Math.min(255, tp.getAlpha()) * progress));
        if (mode == 1) {
            // Mode 1 raises the text by half its size at progress 0, and the shift falls to 0 at
            // the end.
            tp.baselineShift += (int) ((1f - progress) * tp.getTextSize() / 2);
        }
    }
}
