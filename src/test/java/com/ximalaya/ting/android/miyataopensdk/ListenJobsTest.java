package com.ximalaya.ting.android.miyataopensdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

import start.ListenStart;
import start.ScreenDump;

/** One test a job, each from MainActivity as the host starts it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = android.app.Application.class)
public class ListenJobsTest {

    private MainActivity start(String deepLink) throws Exception {
        Context app = ListenStart.setUpHost();
        Intent intent = new Intent(app, MainActivity.class);
        if (deepLink != null) {
            intent.setData(Uri.parse(deepLink));
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        ListenStart.waitFor(() -> texts(activity).contains("热门推荐"));
        return activity;
    }

    static List<String> texts(MainActivity activity) {
        return ScreenDump.visibleTexts(activity.getWindow().getDecorView());
    }

    static void waitText(MainActivity activity, String text) throws InterruptedException {
        ListenStart.waitFor(() -> texts(activity).contains(text));
    }

    /** Taps the first visible view showing the text, or its nearest clickable parent. */
    static void tap(MainActivity activity, String text) {
        View v = find(activity.getWindow().getDecorView(), text);
        assertTrue("no view shows " + text, v != null);
        while (v != null && !v.isClickable()) {
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        assertTrue("nothing clickable at " + text, v != null);
        v.performClick();
    }

    static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void categoryListOpensWithSortTabs() throws Exception {
        MainActivity activity = start(null);
        tap(activity, "有声书");
        waitText(activity, "三体 精品有声剧");
        List<String> texts = ScreenDump.dump(activity, "listen-category");
        assertTrue(texts.contains("小王子"));
    }

    @Test
    public void albumDeepLinkOpensAlbumPageWithTracks() throws Exception {
        MainActivity activity = start("xmuisdk://open/link.album?albumId=1001");
        waitText(activity, "小王子 第1集");
        List<String> texts = ScreenDump.dump(activity, "listen-album");
        assertTrue(texts.contains("主播：晓月"));
    }

    @Test
    public void trackDeepLinkPlaysAndShowsPlayBar() throws Exception {
        MainActivity activity = start("xmuisdk://open/link.track?trackId=1001003");
        ListenStart.waitFor(() -> XmPlayerManager.getInstance(activity).isPlaying());
        Track track = XmPlayerManager.getInstance(activity).getCurrSound();
        assertEquals(1001003L, track.getDataId());
        ScreenDump.dump(activity, "listen-play");
    }
}
