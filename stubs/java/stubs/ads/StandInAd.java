// Stand-in: shared plumbing of the vendor ad SDK stand-ins (com.qq.e, com.baidu.mobads, com.bytedance,
// com.sigmob, com.heytap, com.jd.ad, com.umeng.union, com.smart.jjadsdk). No ad network is reached:
// an ad is a plain view of the asked size whose title names the slot; it reports its first showing,
// taps and its close control to the callbacks the SDK stand-in registered.
package stubs.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.List;
import java.util.function.LongConsumer;

public final class StandInAd {

    /** The ad image: a solid light-blue 64x32 PNG carried in the URL itself, so nothing is fetched. */
    public static final String IMAGE_URL = "data:image/png;base64,"
            + "iVBORw0KGgoAAAANSUhEUgAAAEAAAAAgCAIAAAAt/+nTAAAAOElEQVR42u3PQQkAAAgEsOufwTZm8m8Gn8JgBZbqeS0CAgICAgICAgICAgICAgICAgICAgICAlcLeqyhD4qK+xQAAAAASUVORK5CYII=";
    public static final int IMAGE_WIDTH = 64;
    public static final int IMAGE_HEIGHT = 32;

    private StandInAd() {
    }

    /** Runs on the main thread after the current call returns, as an SDK's answer does. */
    public static void post(Runnable r) {
        main().post(r);
    }

    public static void postDelayed(Runnable r, long delayMs) {
        main().postDelayed(r, delayMs);
    }

    public static void cancel(Runnable r) {
        main().removeCallbacks(r);
    }

    private static Handler handler;

    /** One handler on the main looper, made again when the main looper is a new one (as in each test). */
    private static synchronized Handler main() {
        if (handler == null || handler.getLooper() != Looper.getMainLooper()) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    /** The title an ad of this vendor and slot shows. */
    public static String title(String vendor, String slot) {
        return vendor + " ad " + slot;
    }

    /** Descriptive text of an ad, built from its slot. */
    public static String desc(String vendor, String slot) {
        return "Stand-in " + vendor + " ad for slot " + slot;
    }

    /** Makes every view of the list report a tap to onClick. */
    public static void clicks(List<View> views, final Runnable onClick) {
        if (views == null) {
            return;
        }
        for (View v : views) {
            if (v != null) {
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onClick.run();
                    }
                });
            }
        }
    }

    /** Calls onShown once, when the view is first attached to a window (at once if it already is). */
    public static void onShown(final View view, final Runnable onShown) {
        if (view.isAttachedToWindow()) {
            post(onShown);
            return;
        }
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                v.removeOnAttachStateChangeListener(this);
                post(onShown);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }

    /**
     * A plain ad view of widthPx x heightPx (-1 fills the parent; 0 or
     * another value below 0 wraps the title), with the title and, when onClose is given, a close
     * control. A tap on the title calls onClick; the close control removes the view and calls onClose;
     * the first attach to a window calls onShown.
     */
    public static View view(Context context, String title, int widthPx, int heightPx,
                            Runnable onShown, Runnable onClick, Runnable onClose) {
        FrameLayout frame = new FrameLayout(context);
        frame.setLayoutParams(new ViewGroup.LayoutParams(size(widthPx), size(heightPx)));
        fill(frame, title, onClick, onClose);
        if (onShown != null) {
            onShown(frame, onShown);
        }
        return frame;
    }

    /** Puts the title (and the close control, which takes the container away) into a container the SDK stand-in owns. */
    public static void fill(ViewGroup frame, String title, Runnable onClick, Runnable onClose) {
        fill(frame, title, onClick, onClose, true);
    }

    /**
     * Puts the title (and the close control) into a container the SDK stand-in owns; removeOnClose
     * false leaves taking the ad away to the close callback (a dislike choice).
     */
    public static void fill(final ViewGroup frame, String title, final Runnable onClick, final Runnable onClose,
                            final boolean removeOnClose) {
        frame.removeAllViews();
        frame.setBackgroundColor(Color.rgb(0xE8, 0xF0, 0xFE));
        TextView text = new TextView(frame.getContext());
        text.setText(title);
        text.setTextColor(Color.rgb(0x20, 0x20, 0x20));
        text.setGravity(Gravity.CENTER);
        text.setMinHeight(dp(frame.getContext(), 48));
        text.setPadding(8, 8, 8, 8);
        if (onClick != null) {
            text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClick.run();
                }
            });
        }
        frame.addView(text, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        if (onClose != null) {
            TextView close = new TextView(frame.getContext());
            close.setText("\u00D7");
            close.setTextColor(Color.WHITE);
            close.setBackgroundColor(Color.rgb(0x60, 0x60, 0x60));
            close.setGravity(Gravity.CENTER);
            close.setContentDescription("close");
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ViewGroup parent = (ViewGroup) frame.getParent();
                    if (parent != null && removeOnClose) {
                        parent.removeView(frame);
                    }
                    onClose.run();
                }
            });
            int s = dp(frame.getContext(), 20);
            frame.addView(close, new FrameLayout.LayoutParams(s, s, Gravity.TOP | Gravity.END));
        }
    }

    /**
     * Shows a full-screen ad view over the activity's content (an interstitial, a reward video):
     * onShown at once, onClick on a tap, onClose when its close control is tapped. Returns false,
     * showing nothing, when the context is no live activity.
     */
    public static boolean showFullScreen(Context context, String title, Runnable onShown, Runnable onClick,
                                         Runnable onClose) {
        if (!(context instanceof android.app.Activity) || ((android.app.Activity) context).isFinishing()) {
            return false;
        }
        ViewGroup content = ((android.app.Activity) context).findViewById(android.R.id.content);
        if (content == null) {
            return false;
        }
        content.addView(view(context, title, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, null, onClick, onClose));
        post(onShown);
        return true;
    }

    /** How long a reward video plays, on the main looper's clock. */
    public static final long REWARD_PLAY_MS = 5000;

    /**
     * Shows a reward video full screen over the activity (as showFullScreen) that plays for
     * REWARD_PLAY_MS on the main looper's clock, then calls onEnd (play complete, reward). Its close
     * control stops the play and gives onClose the milliseconds played: REWARD_PLAY_MS once played to
     * the end, less when closed before it, which has had no onEnd and so no reward.
     */
    public static boolean showRewardVideo(Context context, String title, Runnable onShown, Runnable onClick,
                                          final Runnable onEnd, final LongConsumer onClose) {
        final long start = SystemClock.uptimeMillis();
        final boolean[] ended = new boolean[1];
        final Runnable end = new Runnable() {
            @Override
            public void run() {
                ended[0] = true;
                onEnd.run();
            }
        };
        boolean shown = showFullScreen(context, title, onShown, onClick, new Runnable() {
            @Override
            public void run() {
                cancel(end);
                onClose.accept(ended[0] ? REWARD_PLAY_MS
                        : Math.min(SystemClock.uptimeMillis() - start, REWARD_PLAY_MS - 1));
            }
        });
        if (shown) {
            postDelayed(end, REWARD_PLAY_MS);
        }
        return shown;
    }

    public static int dp(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    private static int size(int px) {
        return px > 0 || px == ViewGroup.LayoutParams.MATCH_PARENT ? px : ViewGroup.LayoutParams.WRAP_CONTENT;
    }
}
