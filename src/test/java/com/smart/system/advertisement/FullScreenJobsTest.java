/*
 * Runs each full-screen ad kind the ad manager singleton offers (interstitial, draw, splash with
 * its eye, and reward video) inside a Robolectric activity, logging listener callbacks as short
 * tags in one events list. Each test calls a JJAdManager entry point, then drains the paused main
 * looper or moves its clock forward so loads, countdowns and dismissals run. It then checks the
 * tag list and searches the view tree for the ad's text with BannerJobTest.findText. Splash tests
 * also report pause and resume for the position id, and the result depends on when those calls
 * come relative to the load and the simulated time. Some tests parse a one-source config for their
 * own position before showing it.
 */
package com.smart.system.advertisement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.FrameLayout;

import com.smart.system.advertisement.config.AdConfigData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Job 4: interstitial (I201), draw (D301), splash with its eye (S101 grouped, S102 sorted, S103/S104
 * Baidu first) and reward video (R401), each from the sources whose partner types their managers accept.
 */
@RunWith(RobolectricTestRunner.class)
public class FullScreenJobsTest {
    private Activity activity;
    /**
     * Set by the interstitial and draw listeners' onAdLoaded, so the test can search the returned
     * view for the text of the source that served it.
     */
    private AdBaseView loadedView;
    /**
     * Each listener appends one tag per callback. Several tests compare the whole list as a
     * string, so an extra or reordered callback fails them. JUnit makes a new instance for each
     * test, so the list starts empty every time.
     */
    private final List<String> events = new ArrayList<>();

    /**
     * Drains the main looper's due tasks in five passes without moving the clock. Work that
     * arrives after one pass ends is picked up by the next, but tasks posted with a delay stay
     * queued until idleFor moves time on.
     */
    private static void idle() {
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Before
    public void setUp() throws Exception {
        // Loads the shared config that the positions used here (I201, D301, S101 to S104, R401)
        // come from. Tests with their own positions also call parseConfigWith.
        AdTestSupport.ensureConfig();
        // setup() takes the activity through create, start and resume, so the ads get a live
        // foreground host.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A plain FrameLayout as content gives the ad views an empty tree to attach to.
        activity.setContentView(new FrameLayout(activity));
    }

    @Test
    public void interstitial() {
        // Only the load is expected from this call. Exposure, click, close and error are logged
        // too, so any of them firing early would break the size check below.
        JJAdManager.getInstance().getInterstitialAd(activity, "11", "I201", new JJAdManager.AdEventListener() {
            @Override public void onAdLoaded(AdBaseView view) { events.add("loaded"); loadedView = view; }
            @Override public void onAdClick() { events.add("click"); }
            @Override public void onADExposure() { events.add("exposure"); }
            @Override public void onAdClose() { events.add("close"); }
            @Override public void onADDismissed() { events.add("dismissed"); }
            @Override public void onError() { events.add("error"); }
        });
        idle();
        // Exactly one event after draining: the load, with no exposure or error by then.
        assertEquals(1, events.size());
        assertTrue(events.get(0).startsWith("loaded"));
        // The slot id tt_inter_201 in the rendered text shows the TT source served I201.
        assertNotNull(BannerJobTest.findText(loadedView, "TT ad tt_inter_201"));
    }

    @Test
    public void draw() {
        // Asks for one draw ad (count 1) at 360 by 640. The error and preload callbacks log their
        // argument, so a failing run shows which slot or outcome came instead.
        JJAdManager.getInstance().getDrawAdView(activity, "11", "D301", 1, new JJAdManager.DrawAdEventListener() {
            @Override public void onAdLoaded(AdBaseView adBaseView) { events.add("loaded"); loadedView = adBaseView; }
            @Override public void onError(AdConfigData configData, String posId, String adPosId) { events.add("error " + adPosId); }
            @Override public void onAdClick() { events.add("click"); }
            @Override public void onADExposure() { events.add("exposure"); }
            @Override public void preLoadedAd(boolean success, AdConfigData configData, String posId, String adId) { events.add("preloaded " + success); }
        }, new AdPosition.Builder().setWidth(360).setHeight(640).build());
        idle();
        // The string form pins the list to the single load: no preload, error or exposure event.
        assertEquals("[loaded]", events.toString());
        assertNotNull(BannerJobTest.findText(loadedView, "TT ad tt_draw_301"));
    }

    /**
     * Builds a listener shared by the splash tests that logs every callback. getSplashCloseIntent
     * also logs and returns an intent back to a plain Activity; when the splash ends, that intent
     * shows up in the shadow's queue of started activities.
     */
    private JJAdManager.LoadSplashListener splashListener() {
        return new JJAdManager.LoadSplashListener() {
            @Override public void onAdClose() { events.add("close"); }
            @Override public void onAdSkip() { events.add("skip"); }
            @Override public void onAdClick() { events.add("click"); }
            @Override public void onADDismissed() { events.add("dismissed"); }
            @Override public void onError(String partnerName, String errorCode) { events.add("error " + partnerName + " " + errorCode); }
            @Override public void onGlobalTimeout() { events.add("globalTimeout"); }
            @Override public void onTimeout() { events.add("timeout"); }
            @Override public void onAdLoaded() { events.add("loaded"); }
            @Override public Intent getSplashCloseIntent() { events.add("closeIntent"); return new Intent(activity, Activity.class); }
            @Override public void onADExposure() { events.add("exposure"); }
            @Override public void onTTAdClick() { events.add("ttClick"); }
        };
    }

    @Test
    public void splash() {
        // A fresh container replaces the content view, so findText looks only where this splash is
        // drawn.
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        // S101 is the grouped splash; its GDT source is expected to render.
        JJAdManager.getInstance().showSplashAd(activity, "11", container, "S101", splashListener());
        // the splash activity tells the library it is in the foreground
        JJAdManager.getInstance().onResume(java.util.Collections.singletonList("S101"));
        idle();
        assertNotNull(BannerJobTest.findText(container, "GDT ad gdt_splash_101"));
        // Ten simulated seconds let the splash run out, so it is exposed, dismissed and asks for
        // the close intent.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(10));
        // containsAll rather than equality: other callbacks may be logged in between, and only
        // these four must appear. The list itself is the failure message.
        assertTrue(events.toString(), events.containsAll(java.util.Arrays.asList("loaded", "exposure", "dismissed", "closeIntent")));
        assertNotNull("the splash close intent was started", shadowOf(activity).getNextStartedActivity());
    }

    /** A pause and resume before the TT splash has loaded (a system dialog, say) leaves the splash in place. */
    @Test
    public void splashPausedBeforeItsAdLoads() throws Exception {
        // Parses a config for S105 with a single source, partner TT with slot tt_splash_105,
        // before the show looks the position up.
        AdTestSupport.parseConfigWith("{\"i\":\"S105\",\"t\":1,\"ploy\":4,\"sourceArr\":"
                + "[{\"ai\":\"5019001\",\"si\":\"tt_splash_105\",\"i\":\"TT\",\"t\":1}]}");
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        JJAdManager.getInstance().showSplashAd(activity, "11", container, "S105", splashListener());
        // The pause and resume come straight after the show and before idle() lets the load
        // finish, so the lifecycle change lands while the ad is still loading.
        JJAdManager.getInstance().onPause(java.util.Collections.singletonList("S105"));
        JJAdManager.getInstance().onResume(java.util.Collections.singletonList("S105"));
        // Only due tasks run here, with no idleFor, so no countdown time passes before the checks.
        idle();
        assertNotNull(BannerJobTest.findText(container, "TT ad tt_splash_105"));
        // A null means the close intent was not started, so the pause and resume did not end the
        // splash on their own.
        assertNull("no jump to the close intent yet", shadowOf(activity).getNextStartedActivity());
    }

    /** S106: a Sigmob splash that ends while the app is in the background waits for its return, then goes on. */
    @Test
    public void sigmobSplashEndingInTheBackground() throws Exception {
        // Parses a one-source config for S106 from partner SIGMOB, slot sigmob_splash_106.
        AdTestSupport.parseConfigWith("{\"i\":\"S106\",\"t\":1,\"ploy\":4,\"sourceArr\":"
                + "[{\"ai\":\"1110001\",\"si\":\"sigmob_splash_106\",\"i\":\"SIGMOB\",\"t\":1}]}");
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        List<String> ids = java.util.Collections.singletonList("S106");
        JJAdManager.getInstance().showSplashAd(activity, "11", container, "S106", splashListener());
        JJAdManager.getInstance().onResume(ids);
        idle();
        // The ad is searched from the activity's content root, not from the container.
        assertNotNull(BannerJobTest.findText(activity.findViewById(android.R.id.content), "Sigmob ad sigmob_splash_106"));
        // Pausing after the ad is shown puts the app in the background before the ten seconds
        // below run out.
        JJAdManager.getInstance().onPause(ids);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(10));
        // The activity is not finishing even after the splash's time has passed, so its end is
        // held.
        assertFalse("the splash stays while the app is away", activity.isFinishing());
        // No idling follows this resume: the held end runs inside the call, starting the close
        // intent and finishing the activity at once.
        JJAdManager.getInstance().onResume(ids);
        assertNotNull("back in front, it goes on to the close intent", shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.isFinishing());
    }

    /** S103: the Baidu splash from its BMOB source, tapped, then ended into the close intent; S104: a BMOB slot without an id hands on to GDT. */
    @Test
    public void baiduSplash() {
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        JJAdManager.getInstance().showSplashAd(activity, "11", container, "S103", splashListener());
        JJAdManager.getInstance().onResume(java.util.Collections.singletonList("S103"));
        idle();
        // Clicking the ad's own text view logs click between exposure and dismissed, as the
        // equality below requires.
        BannerJobTest.findText(container, "Baidu ad bmob_splash_103").performClick();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(10));
        // Equality pins the whole order; the click does not end the splash early, since dismissed
        // still comes after the ten seconds.
        assertEquals("[loaded, exposure, click, dismissed, closeIntent]", events.toString());
        assertNotNull("the splash close intent was started", shadowOf(activity).getNextStartedActivity());
        // Clearing the container means the next findText can only match S104's view.
        container.removeAllViews();
        // No onResume is reported for S104, yet its ad still renders after the drain.
        JJAdManager.getInstance().showSplashAd(activity, "11", container, "S104", splashListener());
        idle();
        assertNotNull(BannerJobTest.findText(container, "GDT ad gdt_splash_104"));
    }

    /** S102 sorted: GDT (10) before TT (8); GDT's load drops it to 10 * 0.5, so TT comes next; when it ends, its eye moves into the next activity and stays there until its close control. */
    @Test
    public void sortedSplashAndItsEye() {
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        // The first show of S102 is served by GDT, the higher-ranked source.
        JJAdManager.getInstance().showSplashAd(activity, "11", container, "S102", splashListener());
        idle();
        assertNotNull(BannerJobTest.findText(container, "GDT ad gdt_splash_102"));
        // The second show runs in the same process, so ranking state left by the first load
        // carries over and a different source wins.
        container.removeAllViews();
        JJAdManager.getInstance().showSplashAd(activity, "11", container, "S102", splashListener());
        idle();
        assertNotNull(BannerJobTest.findText(container, "TT ad tt_splash_102"));
        // Six simulated seconds run the TT splash out into its close intent.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(6));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull("the TT splash ended into the close intent", next);
        // Builds the next activity from the close intent, as the host app would, then shows the
        // splash eye there by position id.
        Activity main = Robolectric.buildActivity(Activity.class, next).setup().get();
        JJAdManager.getInstance().showSplashEyeView(main, "S102");
        // One more simulated second lets the eye attach to the new activity.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        android.view.View content = main.findViewById(android.R.id.content);
        assertNotNull("the TT splash eye", BannerJobTest.findText(content, "TT ad tt_splash_102"));
        // Clicking the close control, found by its text, removes the eye, so the TT text is gone
        // from the content.
        BannerJobTest.findText(content, "\u00D7").performClick();
        assertNull(BannerJobTest.findText(content, "TT ad tt_splash_102"));
    }

    /**
     * The three download callbacks are left empty; these tests log only the play flow.
     */
    private JJAdManager.LoadRewardListener rewardListener() {
        return new JJAdManager.LoadRewardListener() {
            @Override public void onLoaded() { events.add("loaded"); }
            @Override public void onError(String msg) { events.add("error " + msg); }
            @Override public void onShowed() { events.add("showed"); }
            @Override public void onClicked() { events.add("clicked"); }
            @Override public void onRewarded() { events.add("rewarded"); }
            @Override public void onClosed() { events.add("closed"); }
            @Override public void onVideoComplete() { events.add("complete"); }
            @Override public void onDownloadStarted(String s) { }
            @Override public void onDownloadFinished(String s, String s1) { }
            @Override public void onInstalled(String s, String s1) { }
        };
    }

    /** Shows R401's reward video (TT) over the activity; returns its close control. */
    private android.view.View showReward() {
        // Loads and shows R401 in one call; both loaded and showed arrive within a single drain.
        JJAdManager.getInstance().showRewardAd(activity, "11", "R401", rewardListener());
        idle();
        assertEquals("[loaded, showed]", events.toString());
        android.view.View content = activity.findViewById(android.R.id.content);
        assertNotNull(BannerJobTest.findText(content, "TT ad tt_reward_401"));
        // Hands the close control, found by its text, to the caller, so each test clicks it at its
        // own point in simulated time.
        return BannerJobTest.findText(content, "\u00D7");
    }

    @Test
    public void reward() {
        android.view.View close = showReward();
        // the video plays to its end: complete and rewarded; closed when the user closes it
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
        // complete comes before rewarded, and closed has not been logged yet, because the video
        // stays up until the user closes it.
        assertEquals("[loaded, showed, complete, rewarded]", events.toString());
        close.performClick();
        idle();
        // The click adds only closed; completion and reward are not sent again.
        assertEquals("[loaded, showed, complete, rewarded, closed]", events.toString());
    }

    /** A Baidu reward (BMOB) is loaded ahead with the application context, as a service would. */
    @Test
    public void baiduRewardLoadedWithTheApplicationContext() throws Exception {
        // Parses a config for R402 with a single source, partner BMOB with slot bmob_reward_402.
        AdTestSupport.parseConfigWith("{\"i\":\"R402\",\"t\":10,\"ploy\":4,\"sourceArr\":"
                + "[{\"ai\":\"e866cfb0\",\"si\":\"bmob_reward_402\",\"i\":\"BMOB\",\"t\":6}]}");
        // loadRewardAd only loads, so nothing is shown. Passing the application context instead of
        // the activity must still end in a load.
        JJAdManager.getInstance().loadRewardAd(activity.getApplicationContext(), "11", "R402", rewardListener());
        idle();
        assertEquals("[loaded]", events.toString());
    }

    @Test
    public void rewardClosedBeforeItsEndGivesNoReward() {
        android.view.View close = showReward();
        // Closing after two seconds, then ten more seconds: neither complete nor rewarded arrives,
        // so a close before the end gives no reward.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        close.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(10));
        assertEquals("[loaded, showed, closed]", events.toString());
    }
}
