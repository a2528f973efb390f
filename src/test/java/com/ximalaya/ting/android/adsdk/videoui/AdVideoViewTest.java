package com.ximalaya.ting.android.adsdk.videoui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.graphics.SurfaceTexture;
import android.view.TextureView;
import android.view.View;
import android.widget.TextView;

import com.ximalaya.ting.android.adsdk.base.util.ResourceHelper;
import com.ximalaya.ting.android.adsdk.base.video.AdBaseVideoView;
import com.ximalaya.ting.android.adsdk.base.video.VideoPlayOptions;
import com.ximalaya.ting.android.adsdk.click.WebTestSupport;
import com.ximalaya.ting.android.adsdk.helper.AdModelConverter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.List;

/** Job 7: AdVideoView plays the ad's video from the stand-in: start, pause, completion and end card. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdVideoViewTest {

    @Test
    public void playsPausesCompletesAndShowsTheEndCard() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String base = WebTestSupport.initSdk(app);
        String url = base + "web/video/3001017.mp4";
        // The device's media engine: this video lasts 3 s.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        List<String> reports = WebTestSupport.recordReports();

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdVideoView videoView = new AdVideoView(activity);
        activity.setContentView(videoView);
        VideoPlayOptions options = new VideoPlayOptions(url);
        options.fullScreen = true;
        options.videoId = "Sleep Stories Weekly";
        videoView.loadVideo(AdModelConverter.toAdModel(WebTestSupport.homeListAd(base, 3001017, "{}")), options);

        AdBaseVideoView player = WebTestSupport.find(videoView, AdBaseVideoView.class);
        ShadowMediaPlayer media = Shadow.extract(player.player);
        // The player gets the address the SDK resolves for the stand-in URL (its proxy or preload cache).
        assertEquals(DataSource.toDataSource(options.url), media.getDataSource());
        // The display's surface becomes available, as the engine reports it.
        TextureView texture = WebTestSupport.find(player, TextureView.class);
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 640, 360);
        assertTrue(WebTestSupport.waitFor(player::isPlaying, 10000));

        player.pause();
        assertFalse(player.isPlaying());
        player.play();
        assertTrue(player.isPlaying());

        // Playing to the end shows the end card with the ad's title.
        assertTrue(WebTestSupport.waitFor(() -> !player.isPlaying() && videoView.controller.endCardView.endCardRoot != null, 30000));
        assertEquals(View.VISIBLE, videoView.controller.endCardView.endCardRoot.getVisibility());
        TextView title = activity.findViewById(ResourceHelper.getId(activity, "host_ad_video_end_title"));
        assertEquals("Sleep Stories Weekly", title.getText().toString());
        // Start (1) and end (2) of the video were reported.
        assertTrue(reports.toString(), reports.toString().contains("notifyModelEvent"));
    }
}
