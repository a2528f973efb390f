package start;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.ximalaya.ting.android.adsdk.AdSDKNativeAdTest;
import com.ximalaya.ting.android.miyataopensdk.AdManager;
import com.ximalaya.ting.android.miyataopensdk.MainActivity;
import com.ximalaya.ting.android.miyataopensdk.XmUISdk;
import com.ximalaya.ting.android.miyataopensdk.framework.data.model.HomePageConfigModel;
import com.ximalaya.ting.android.miyataopensdk.helper.LoginManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.server.AdServer;
import stubs.server.ListenServer;
import stubs.server.OfflineServer;
import stubs.server.StubServer;

/**
 * The listening SDK's start, as a host app does it: the SDK is set up with the host's keys, then
 * its MainActivity is started; the home page shows the site's modules from the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = Application.class, qualifiers = "w400dp-h1600dp")
public class ListenStart {

    /**
     * Runs the main looper until the condition holds, letting background work finish (at most 60 s of
     * real time, so that a slow or loaded machine's HTTP, executors and timers have their time).
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // nanoTime is not moved by wall-clock changes; 60_000_000_000 ns is 60 s.
        long deadline = System.nanoTime() + 60_000_000_000L;
        while (!condition.getAsBoolean() && System.nanoTime() < deadline) {
            // the app's own delayed work (and the player's progress tick) runs as the clock moves on
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            Thread.sleep(25);
        }
        // Runs what became due once the loop ends; a timeout fails nothing here, the caller's
        // assertions decide.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A new host process: the SDK's singletons start empty, as they would in a new app process. */
    private static void newProcess(boolean holders) {
        String[] singletons = {
            "com.ximalaya.ting.android.opensdk.player.XmPlayerManager",
            "com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest",
            "com.ximalaya.ting.android.opensdk.datatrasfer.AccessTokenManager",
            "com.ximalaya.ting.android.opensdk.util.SharedPreferencesUtil",
            "com.ximalaya.ting.android.miyataopensdk.PlayerHistoryManager",
            "com.ximalaya.ting.android.miyataopensdk.AlbumRecordReporter",
            "com.ximalaya.ting.android.miyataopensdk.AdManager",
            "com.ximalaya.ting.android.miyataopensdk.fragment.playpage.cache.PlayingSoundCache",
            "com.ximalaya.ting.android.miyataopensdk.helper.LoginManager",
            "com.ximalaya.ting.android.miyataopensdk.helper.LoginManager2",
            "com.ximalaya.ting.android.miyataopensdk.helper.PlayTempoManager",
            "com.ximalaya.ting.android.miyataopensdk.helper.AlbumCache",
            "com.ximalaya.ting.android.miyataopensdk.helper.PlayerFragmentManager",
            "com.ximalaya.ting.android.miyataopensdk.helper.GlideImageLoader2",
            "com.ximalaya.ting.android.miyataopensdk.support.DoubleClickGuard",
        };
        for (String name : singletons) {
            try {
                Class<?> c = Class.forName(name);
                List<Class<?>> owners = new ArrayList<>();
                // With holders, the nested classes' static fields are looked at; without, the
                // class's own.
                if (holders) {
                    owners.addAll(Arrays.asList(c.getDeclaredClasses()));
                } else {
                    owners.add(c);
                }
                for (Class<?> h : owners) {
                    for (Field f : h.getDeclaredFields()) {
                        // Only static fields whose type is exactly the class count as its
                        // instance.
                        if (Modifier.isStatic(f.getModifiers()) && f.getType() == c) {
                            f.setAccessible(true);
                            // Setting a static final field throws IllegalAccessException even
                            // after setAccessible, so such fields keep their instance.
                            if (Modifier.isFinal(f.getModifiers())) {
                                continue;
                            }
                            // a holder class keeps its instance: it gets a fresh one
                            f.set(null, h != c ? newInstance(c) : null);
                        }
                    }
                }
            } catch (ReflectiveOperationException e) {
                // A missing class, constructor or field fails the setup instead of being skipped.
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Needs a no-argument constructor, private or not; without one this throws
     * NoSuchMethodException.
     */
    private static Object newInstance(Class<?> c) throws ReflectiveOperationException {
        java.lang.reflect.Constructor<?> k = c.getDeclaredConstructor();
        k.setAccessible(true);
        return k.newInstance();
    }

    /** The host's part: the stand-in server, the SDK's keys, and the player's media. */
    public static Context setUpHost() {
        // The classes' own static instances are cleared before the servers and init; instances in
        // holder classes are replaced only after init, below.
        newProcess(false);
        ListenServer.start();
        // the ad SDK that the home page's feed ads come from
        AdServer.start();
        // the trace log's sink and the offline cache's check server
        String offline = OfflineServer.start();
        System.setProperty("trace.upload.url", offline + "xrc/open/v1");
        System.setProperty("offline.server.url", offline);
        // Every media reports 600000 ms (10 minutes) long and prepares with no delay.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(600_000, 0));
        Context app = RuntimeEnvironment.getApplication();
        // the device is on a wifi network, and its HTTP agent is set, as on a phone
        AdSDKNativeAdTest.deviceNetwork(RuntimeEnvironment.getApplication());
        // Counted before init, so the wait below needs a slot request from this init, not from an
        // earlier test.
        int adSlots = StubServer.get().received("/h5-site/ad/slot").size();
        XmUISdk.getInstance().init(app, "listen-app-key", "com.example.listenhost", "8",
                "http://open_ui_sdk_scheme/open_sdk/com.example.listenhost/auth");
        // the host signs its users in through the SDK's own authorisation (login type 4)
        newProcess(true);
        // a host starts the SDK at its own start, well before the user opens it: its ad settings are in by then
        try {
            waitFor(() -> StubServer.get().received("/h5-site/ad/slot").size() > adSlots);
            // its answer is in: the ad SDK is set up with the slot ids
            waitFor(() -> ReflectionHelpers.getField(AdManager.getInstance(app), "slotIdsMap") != null);
            // 20 turns of 25 ms: 500 ms of looper time, and about as much real time, for the ad
            // settings to be applied.
            for (int i = 0; i < 20; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
                Thread.sleep(25);
            }
        } catch (InterruptedException e) {
            // Keeps the interrupt flag set and goes on without waiting further.
            Thread.currentThread().interrupt();
        }
        // Set after newProcess(true), which may replace LoginManager's held instance and with it
        // this field.
        LoginManager.getInstance().loginType = HomePageConfigModel.LoginType.AUTH_LOGIN;
        return app;
    }

    @Test
    public void start() throws Exception {
        Context app = setUpHost();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        waitFor(() -> ScreenDump.visibleTexts(activity.getWindow().getDecorView()).contains("热门推荐"));
        List<String> texts = ScreenDump.dump(activity, "listen");
        assertTrue(texts.contains("搜索专辑"));
        assertTrue(texts.contains("有声书"));
        assertTrue(texts.contains("精选专辑"));
        assertTrue(texts.contains("热门推荐"));
        // the ad SDK's native feed ad, in the content list
        assertTrue(texts.contains("Sleep Stories Weekly"));
    }
}
