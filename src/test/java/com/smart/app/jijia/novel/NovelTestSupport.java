/*
 * Shared helpers for the novel app's Robolectric tests. launchAgreedController first waits for the
 * start-up config fetch and the background executor. It then builds MainActivity through setup and
 * clicks the positive button of the latest dialog, so callers get an activity past the privacy
 * gate. The other helpers let tests poll the main looper, find a fragment by class, match visible
 * text and switch the shadow connectivity state.
 */
package com.smart.app.jijia.novel;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.smart.app.jijia.novel.activity.MainActivity;
import com.smart.app.jijia.novel.data.PreferenceUtil;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import executor.TaskExecutor;

import start.ScreenDump;

/** Starts the app as a returning user would and waits for its background work. */
public final class NovelTestSupport {
    private NovelTestSupport() {}

    /** Runs the main looper until the condition holds (at most about ten seconds). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 400 rounds of idle plus a 25 ms sleep give about 10 s of sleeping. When time runs out it
        // returns without error, so callers assert the condition themselves afterwards.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        // This last idle runs even once the condition holds, so work posted by the final step
        // still runs before the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the config that MyApplication fetches at start, and for its parsing. */
    public static void awaitConfig() throws InterruptedException {
        // A stored fetch time above 0 marks that a fetch completed. The drain that follows covers
        // the work queued with it.
        waitFor(() -> PreferenceUtil.getLong("last_get_jjnovel_time", 0) > 0);
        drainBackgroundTasks();
    }

    /** Waits until the tasks queued on the app's background executor so far have run. */
    public static void drainBackgroundTasks() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        TaskExecutor.Holder.getInstance().execute(done::countDown);
        // The boolean from await is ignored, so after 5 s this returns whether or not the latch
        // was counted down.
        done.await(5, TimeUnit.SECONDS);
    }

    /** The launcher, its privacy dialog agreed through its own button. */
    public static MainActivity launchAgreed() throws InterruptedException {
        return launchAgreedController().get();
    }

    public static ActivityController<MainActivity> launchAgreedController() throws InterruptedException {
        awaitConfig();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // getLatestDialog must be the prompt that setup showed. If no dialog was shown it is null
        // and this line throws.
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_btn).performClick();
        // Runs whatever the agree click posted to the main looper before the controller is handed
        // back.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    public static <T extends Fragment> T fragment(MainActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // isInstance also matches subclasses, and the first attached match wins.
            if (type.isInstance(f)) return type.cast(f);
        }
        // Fails the test when no fragment of that type is attached.
        throw new AssertionError("no " + type.getSimpleName());
    }

    public static boolean shows(View root, String text) {
        // Matches one whole visible text exactly, unlike the substring check in dialogShows.
        return ScreenDump.visibleTexts(root).contains(text);
    }

    public static void setNetwork(Context context, boolean connected) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connected) {
            // Reports a connected, available Wi-Fi network with subtype 0 as the active one.
            shadowOf(manager).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                    android.net.NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                    android.net.NetworkInfo.State.CONNECTED));
        } else {
            // A null active network makes the app see no connection at all.
            shadowOf(manager).setActiveNetworkInfo(null);
        }
    }
}
