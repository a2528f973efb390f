package com.smart.system.advertisement.window;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import java.util.WeakHashMap;

/**
 * Shows a loading view over an activity while a full-screen ad is being fetched, and removes it.
 */
public final class AdWindowManager {
    private static final AdWindowManager INSTANCE = new AdWindowManager();
    /**
     * At most one loading view per activity.
     */
    private final WeakHashMap<Activity, View> views = new WeakHashMap<>();

    public static AdWindowManager getInstance() {
        return INSTANCE;
    }

    public void showCustomView(Context context) {
        // Non-activity contexts are ignored, and a second call for the same activity adds nothing.
        if (!(context instanceof Activity) || views.containsKey(context)) {
            return;
        }
        Activity activity = (Activity) context;
        // The view is added on top of the activity's content frame, centred.
        ViewGroup content = activity.findViewById(android.R.id.content);
        if (content == null) {
            return;
        }
        ProgressBar progress = new ProgressBar(activity);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        content.addView(progress, lp);
        views.put(activity, progress);
    }

    public void removeCustomView(Context context) {
        // The map entry is removed first, then the view is taken from whatever parent it has now.
        // With nothing shown, the call does nothing.
        View view = context instanceof Activity ? views.remove(context) : null;
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
