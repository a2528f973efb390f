package com.ximalaya.ting.android.adsdk.videoui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.view.TextureView;
import android.view.View;
import android.widget.TextView;

import com.ximalaya.ting.android.adsdk.base.util.ResourceHelper;
import com.ximalaya.ting.android.adsdk.base.video.AdBaseVideoView;
import com.ximalaya.ting.android.adsdk.cache.ProxyCacheHelper;
import com.ximalaya.ting.android.adsdk.click.WebTestSupport;
import com.ximalaya.ting.android.miyataopensdk.MainActivity;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import start.ListenStart;
import stubs.server.OfflineServer;
import stubs.server.WebServer;

/**
 * Job 7: the listening home list's video ad (show style 7019) plays the stand-in's video: start,
 * pause, completion and end card; the proxy caches the video and the play report reaches the
 * server. Legacy graphics: the native ones give no valid Surface for a SurfaceTexture.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "w400dp-h1600dp")
public class AdVideoViewTest {
    /**
     * Holds the edited ads.json. The folder is deleted after the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void homeListVideoAdPlaysPausesCompletesAndShowsTheEndCard() throws Exception {
        String url = WebServer.start() + "web/video/3001011.mp4";
        // Ad data of one's own: the home list's first ad is a video ad.
        JSONObject data = new JSONObject(new String(Files.readAllBytes(new File("stubs/data/core/ads.json").toPath()), StandardCharsets.UTF_8));
        JSONObject ad = data.getJSONObject("ads").getJSONArray("300101").getJSONObject(0);
        ad.put("showstyle", 7019).put("videoUrl", url);
        Files.write(new File(folder.getRoot(), "ads.json").toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        // Must be set before setUpHost so the host reads the edited copy.
        System.setProperty("adsdk.data.dir", folder.getRoot().getPath());
        Context app = ListenStart.setUpHost();
        // The device's media engine: this video lasts 3 s.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        View decor = activity.getWindow().getDecorView();
        // The home list loads asynchronously, so the ad view appears only later.
        ListenStart.waitFor(() -> WebTestSupport.find(decor, AdVideoView.class) != null);
        AdVideoView videoView = WebTestSupport.find(decor, AdVideoView.class);
        AdBaseVideoView player = WebTestSupport.find(videoView, AdBaseVideoView.class);
        // Playback can only begin once the shadow reports PREPARED.
        ShadowMediaPlayer media = Shadow.extract(player.player);
        ListenStart.waitFor(() -> media.getState() == ShadowMediaPlayer.State.PREPARED);

        // The window is shown, as a device tells its views (legacy graphics don't), then the
        // display's surface becomes available, as the engine reports it.
        ReflectionHelpers.callInstanceMethod(decor, "dispatchVisibilityAggregated", ReflectionHelpers.ClassParameter.from(boolean.class, true));
        TextureView texture = WebTestSupport.find(player, TextureView.class);
        // The texture name 0 and the 640x360 size are not checked. Only the callback matters.
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 640, 360);
        ListenStart.waitFor(player::isPlaying);
        assertTrue(player.isPlaying());

        // pause and play take effect synchronously, so each is checked right after the call.
        player.pause();
        assertFalse(player.isPlaying());
        player.play();
        assertTrue(player.isPlaying());

        // Playing to the end shows the end card with the ad's title.
        ListenStart.waitFor(() -> !player.isPlaying() && videoView.controller.endCardView.endCardRoot != null);
        assertEquals(View.VISIBLE, videoView.controller.endCardView.endCardRoot.getVisibility());
        TextView title = activity.findViewById(ResourceHelper.getId(activity, "host_ad_video_end_title"));
        assertEquals(ad.getString("name"), title.getText().toString());
        // The proxy has cached the video; its play report (start 1, end 2) reached the trace server.
        ListenStart.waitFor(() -> ProxyCacheHelper.proxyServer.isCached(url));
        assertTrue(ProxyCacheHelper.proxyServer.isCached(url));
        ListenStart.waitFor(() -> OfflineServer.uploadedLogs.toString().contains("videoRecord"));
        assertTrue(OfflineServer.uploadedLogs.toString(), OfflineServer.uploadedLogs.toString().contains("videoRecord"));
    }
}
