package start;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.ximalaya.ting.android.miyataopensdk.MainActivity;
import com.ximalaya.ting.android.miyataopensdk.XmUISdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.server.ListenServer;

/**
 * The listening SDK's start, as a host app does it: the SDK is set up with the host's keys, then
 * its MainActivity is started; the home page shows the site's modules from the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = Application.class)
public class ListenStart {

    /** Runs the main looper until the condition holds, letting background work finish (at most 10 s). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            // the app's own delayed work (and the player's progress tick) runs as the clock moves on
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The host's part: the stand-in server, the SDK's keys, and the player's media. */
    public static Context setUpHost() {
        ListenServer.start();
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(600_000, 0));
        Context app = RuntimeEnvironment.getApplication();
        XmUISdk.getInstance().init(app, "listen-app-key", "com.example.listenhost", "8",
                "http://open_ui_sdk_scheme/open_sdk/com.example.listenhost/auth");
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
    }
}
