package com.ximalaya.ting.android.adsdk.view.span;

import android.animation.ValueAnimator;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.widget.TextView;

/** Plays ShimmerSpans over a text view's text, each at its delay; cancel() stops it. */
public class SpanAnimator {
    private final ValueAnimator animator;

    public SpanAnimator(final ShimmerSpan[] spans, final TextView textView) {
        long total = 0;
        for (ShimmerSpan span : spans) {
            // The run lasts until the last span ends. For example, delays 0 and 300 with duration
            // 500 give 800 ms.
            total = Math.max(total, span.delay + span.duration);
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        // The duration is at least 1 ms, since no spans give a total of 0.
        animator.setDuration(Math.max(1, total));
        final long totalTime = total;
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The animated fraction is interpolated, so elapsed follows the animator's easing
                // rather than the clock.
                long elapsed = (long) (animation.getAnimatedFraction() * totalTime);
                for (ShimmerSpan span : spans) {
                    span.setElapsed(elapsed);
                }
                // These spans only change appearance, so a redraw is enough to show the new
                // progress.
                textView.invalidate();
            }
        });
        for (ShimmerSpan span : spans) {
            // Every span is hidden before the first frame, since a new span starts at progress 1.
            span.setElapsed(0);
        }
        animator.start();
    }

    public void cancel() {
        animator.cancel();
    }

    /** What to animate: the view's text from start to end, per character or as a whole. */
    public static class Builder {
        public final TextView textView;
        public CharSequence text;
        public boolean perChar;
        public int start;
        public int end;
        public int mode;
        public long duration = 500;
        public long delay;

        public Builder(TextView textView) {
            this.textView = textView;
        }

        /** One span a character from start to end, each starting duration / length after the last. */
        public ShimmerSpan[] createSpans(SpannableStringBuilder spannable) {
            // An end before start gives no spans.
            int count = Math.max(0, end - start);
            ShimmerSpan[] spans = new ShimmerSpan[count];
            // For example, duration 500 over 5 characters gives a step of 100 ms. Each character
            // still fades over the full 500.
            long step = count > 0 ? duration / count : 0;
            for (int i = 0; i < count; i++) {
                spans[i] = new ShimmerSpan(textView, duration, i, i + 1, delay + i * step, mode);
                spannable.setSpan(spans[i], start + i, start + i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            return spans;
        }
    }
}
