/*
 * Drives PlayControlUtil against a real MainActivity and the XmPlayerManager singleton under
 * Robolectric. Animation frames are paused, so the main looper's clock moves only when waitFor or
 * idleFor moves it. Each test first puts track 21 of album 1008 into the play history and starts
 * the album, which opens on the page holding that track. The tests then step previous or next and
 * check which track plays and how much of the album the play list holds.
 */
package com.ximalaya.ting.android.miyataopensdk.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.ximalaya.ting.android.miyataopensdk.MainActivity;
import com.ximalaya.ting.android.miyataopensdk.PlayerHistoryManager;
import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.model.album.SubordinatedAlbum;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayListControl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import start.ListenStart;

/** The play rules the play page and lists rest on: album paging and the play modes at the list's end. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PlayControlUtilTest {

    /**
     * Lets the main looper and the clock run on in frames until the condition holds (at most 60 s of
     * real time, for the stand-in's HTTP on a slow or loaded machine).
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The limit is measured in real nanoseconds, not on the looper's clock. On timeout the
        // loop just ends, and the caller's assertions report the outcome.
        long deadline = System.nanoTime() + 60_000_000_000L;
        while (!condition.getAsBoolean() && System.nanoTime() < deadline) {
            // Each pass moves the paused main looper on 20 ms and runs what falls due; the sleep
            // then gives other threads real time to answer.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(5);
        }
    }

    /**
     * Frames are paused before the activity is built, so even its first layout runs under the
     * paused clock. setup() takes the activity through create, start and resume.
     */
    private MainActivity start() {
        // animations don't move the clock on: the play time is the test's
        ShadowChoreographer.setPaused(true);
        return Robolectric.buildActivity(MainActivity.class,
                new Intent(ListenStart.setUpHost(), MainActivity.class)).setup().get();
    }

    /** Album 1008 has 22 tracks, 20 a page; the history holds its track 21. */
    private XmPlayerManager playAlbumFromHistory(MainActivity activity) throws Exception {
        // Data ids here are 1008000 plus the order number: 1008021 is track 21, 1008020 is track
        // 20, and 1008022 is the last of the 22.
        Track heard = new Track();
        heard.setDataId(1008021);
        heard.setOrderNum(21);
        heard.setTrackTitle("儿歌 第21首");
        SubordinatedAlbum sub = new SubordinatedAlbum();
        sub.setAlbumId(1008);
        heard.setAlbum(sub);
        // Inserted at index 0, ahead of any history entries already held.
        PlayerHistoryManager.getInstance().getHistoryTracks().add(0, heard);
        // album 1008 is an audio-ad album, as the server says: its tracks never wait for a reward ad
        Album album = new Album();
        album.setId(1008);
        album.setExtension(true);
        PlayControlUtil.playAlbumFromPosition(activity, album, false);
        XmPlayerManager player = XmPlayerManager.getInstance(activity);
        // With 20 tracks a page, track 21 sits on page 2, which holds only tracks 21 and 22. A
        // list of 2 shows the album was opened at the history page rather than page 1.
        waitFor(() -> player.isPlaying() && player.getPlayListSize() == 2);
        return player;
    }

    /**
     * Stepping back from track 21, the first of page 2, needs page 1. The player moves to track 20
     * and the list grows to 20 + 2 = 22, the whole album, so no later page is left.
     */
    @Test
    public void albumResumesOnTheHistoryPageAndPagesBack() throws Exception {
        MainActivity activity = start();
        XmPlayerManager player = playAlbumFromHistory(activity);
        assertEquals(1008021, player.getCurrSound().getDataId());
        assertEquals(2, player.getPlayListSize());

        PlayControlUtil.playPrevious(activity);
        waitFor(() -> player.isPlaying() && player.getCurrSound().getDataId() == 1008020);
        assertEquals(1008020, player.getCurrSound().getDataId());
        assertEquals(22, player.getPlayListSize());
        assertFalse(player.hasNextPlayList());
    }

    /**
     * Track 22 is both the last list item and the album's last track, so what playNext does there
     * is decided only by the play mode.
     */
    @Test
    public void playModesAtTheEndOfTheList() throws Exception {
        MainActivity activity = start();
        XmPlayerManager player = playAlbumFromHistory(activity);
        PlayControlUtil.playNext(activity);
        waitFor(() -> player.getCurrSound().getDataId() == 1008022);

        player.setPlayMode(XmPlayListControl.PlayMode.PLAY_MODEL_LIST);
        PlayControlUtil.playNext(activity);
        // Checked at once, without waiting: in list mode nothing follows track 22, so the current
        // sound stays put.
        assertEquals(1008022, player.getCurrSound().getDataId());

        player.setPlayMode(XmPlayListControl.PlayMode.PLAY_MODEL_LIST_LOOP);
        PlayControlUtil.playNext(activity);
        waitFor(() -> player.isPlaying());
        // List loop wraps to the first list item, which is still track 21 because only page 2 was
        // ever loaded.
        assertEquals(1008021, player.getCurrSound().getDataId());

        player.setPlayMode(XmPlayListControl.PlayMode.PLAY_MODEL_SINGLE_LOOP);
        // Four seconds pass on the main looper's clock with the player left alone. In single loop,
        // the sound it plays afterwards must still be track 21.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        waitFor(() -> player.isPlaying());
        assertEquals(1008021, player.getCurrSound().getDataId());
    }
}
