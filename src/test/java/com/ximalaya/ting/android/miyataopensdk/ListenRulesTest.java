/*
 * Checks, one by one, the rules that the listening flows rest on. Some tests call helpers directly
 * with hand-built models, and others drive MainActivity through ListenJobsTest.start, texts and
 * dialogTexts. The album and track builders set only the flags under test, and urgeTrack adds an
 * order number, a distinct id and a category. The activity tests share the same player, preference
 * and ad singletons as the flow tests.
 */
package com.ximalaya.ting.android.miyataopensdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.ximalaya.ting.android.miyataopensdk.fragment.OffTheShelfFragment;
import com.ximalaya.ting.android.miyataopensdk.fragment.album.AlbumBeforeSaleFragment;
import com.ximalaya.ting.android.miyataopensdk.fragment.album.AlbumFragment;
import com.ximalaya.ting.android.miyataopensdk.helper.AlbumPurchaseHelper;
import com.ximalaya.ting.android.miyataopensdk.support.PlayControlUtil;
import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.model.album.SubordinatedAlbum;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayListControl.PlayMode;
import com.ximalaya.ting.android.opensdk.util.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import start.ListenStart;

/** The rules the listening jobs rest on: price labels, the album page, play modes, the audition stop, the ad cadence. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = android.app.Application.class, qualifiers = "w400dp-h1600dp")
public class ListenRulesTest {

    /**
     * Argument order is paid, vipFree, vipExclusive, authorized.
     */
    private static Album album(boolean paid, boolean vipFree, boolean vipExclusive, boolean authorized) {
        Album a = new Album();
        a.setIsPaid(paid);
        a.setVipFree(vipFree);
        a.setVipExclusive(vipExclusive);
        a.setAuthorized(authorized);
        return a;
    }

    /**
     * Argument order differs from album: paid, free, authorized, vipFree.
     */
    private static Track track(boolean paid, boolean free, boolean authorized, boolean vipFree) {
        Track t = new Track();
        t.setPaid(paid);
        t.setFree(free);
        t.setAuthorized(authorized);
        t.setVipFreeListen(vipFree);
        return t;
    }

    @Test
    public void priceLabelsFollowPaidVipAndAuthorisation() {
        // Every test here sets up the host first; this one does so before the label helpers run.
        ListenStart.setUpHost();
        assertEquals("免费", AlbumPurchaseHelper.getAlbumPriceLabel(album(false, false, false, false)));
        assertEquals("付费", AlbumPurchaseHelper.getAlbumPriceLabel(album(true, false, false, false)));
        assertEquals("VIP免费", AlbumPurchaseHelper.getAlbumPriceLabel(album(true, true, true, false)));
        assertEquals("VIP专享", AlbumPurchaseHelper.getAlbumPriceLabel(album(true, false, true, false)));
        assertEquals("付费已购", AlbumPurchaseHelper.getAlbumPriceLabel(album(true, false, false, true)));
        // A paid track marked free reads "整条试听", even though it is also authorized.
        assertEquals("整条试听", AlbumPurchaseHelper.getTrackPriceLabel(track(true, true, true, false)));
        // A paid, unauthorized track with VIP free listening reads "VIP免费".
        assertEquals("VIP免费", AlbumPurchaseHelper.getTrackPriceLabel(track(true, false, false, true)));
        assertEquals("付费已购", AlbumPurchaseHelper.getTrackPriceLabel(track(true, false, true, false)));
        assertEquals("免费", AlbumPurchaseHelper.getTrackPriceLabel(track(false, false, false, false)));
    }

    private static Fragment albumPage(MainActivity activity) {
        // Finds the AlbumFragment that already hosts a child and returns that child, the page
        // actually chosen; the result stays null until then, which the waits poll for.
        for (Fragment f : activity.getManageFragment().getChildFragmentManager().getFragments()) {
            if (f instanceof AlbumFragment && !f.getChildFragmentManager().getFragments().isEmpty()) {
                return f.getChildFragmentManager().getFragments().get(0);
            }
        }
        return null;
    }

    @Test
    public void albumPageIsChosenByPriceAndCode() throws Exception {
        // a paid album of price type 2, not bought: the page before sale
        MainActivity activity = ListenJobsTest.start("xmuisdk://open/link.album?albumId=1002");
        ListenStart.waitFor(() -> albumPage(activity) != null);
        // The message prints the fragment found, so a failure names the page that was chosen.
        assertTrue(String.valueOf(albumPage(activity)), albumPage(activity) instanceof AlbumBeforeSaleFragment);
        // its selling point, parsed from the album's JSON, in place of the intro
        String sellingPoint = "·年度口碑有声剧\n·原著全本演绎\n·百人配音，身临其境";
        // The selling point, newlines included, must match one view's whole text.
        ListenStart.waitFor(() -> ListenJobsTest.texts(activity).contains(sellingPoint));
        assertTrue(ListenJobsTest.texts(activity).contains(sellingPoint));
        // code 9 (no permission): the off-the-shelf page
        MainActivity second = ListenJobsTest.start("xmuisdk://open/link.album?albumId=1006");
        ListenStart.waitFor(() -> albumPage(second) != null);
        assertTrue(String.valueOf(albumPage(second)), albumPage(second) instanceof OffTheShelfFragment);
        assertTrue(ListenJobsTest.texts(second).contains("抱歉，该专辑已下架"));
    }

    @Test
    public void playModeButtonCyclesTheFourModesAndKeepsTheChoice() throws Exception {
        MainActivity activity = ListenJobsTest.start("xmuisdk://open/link.track?trackId=1001003");
        XmPlayerManager player = XmPlayerManager.getInstance(activity);
        ListenStart.waitFor(player::isPlaying);
        List<PlayMode> modes = new ArrayList<>();
        // Four taps, each one's mode recorded.
        for (int i = 0; i < 4; i++) {
            Thread.sleep(700); // a second tap on the same view within 600 ms counts as a double tap
            activity.findViewById(R.id.framework_vg_play_sort).performClick();
            modes.add(player.getPlayMode());
        }
        // Four taps walk the whole cycle and end on PLAY_MODEL_LIST.
        assertEquals(List.of(PlayMode.PLAY_MODEL_SINGLE_LOOP, PlayMode.PLAY_MODEL_RANDOM,
                PlayMode.PLAY_MODEL_LIST_LOOP, PlayMode.PLAY_MODEL_LIST), modes);
        // The choice is stored as the mode's ordinal under "play_mode"; the default -1 would show
        // that nothing was stored.
        assertEquals(PlayMode.PLAY_MODEL_LIST.ordinal(), SharedPreferencesUtil.getInstance(activity).getInt("play_mode", -1));
    }

    @Test
    public void auditionPlaysTheSampleThenStopsWithTheDialog() throws Exception {
        MainActivity activity = ListenJobsTest.start(null);
        // the sample of a paid track (1 s)
        PlayControlUtil.playTrackById(activity, 1002003L, false);
        XmPlayerManager player = XmPlayerManager.getInstance(activity);
        ListenStart.waitFor(() -> !ListenJobsTest.dialogTexts().isEmpty());
        // the sample's end stops the player (status 0) and tells the user the audition is over
        assertEquals(1002003L, player.getCurrSound().getDataId());
        assertFalse(player.isPlaying());
        // Status 0 is the stopped status the end of the sample leaves.
        assertEquals(0, player.getPlayerStatus());
        assertTrue(String.join("", ListenJobsTest.dialogTexts()).contains("试听结束"));
    }

    @Test
    public void auditionEndingOnThePlayPageOutlivesTheClosedSdk() throws Exception {
        Context app = ListenStart.setUpHost();
        // The controller is kept so the activity can be taken down later.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup();
        MainActivity activity = controller.get();
        ListenStart.waitFor(() -> ListenJobsTest.texts(activity).contains("热门推荐"));
        // the sample of a paid track (1 s), on the play page, where its end is handled 3 s later
        PlayControlUtil.playTrackById(activity, 1002003L, true);
        XmPlayerManager player = XmPlayerManager.getInstance(activity);
        ListenStart.waitFor(player::isPlaying);
        // The 1 s sample stops by itself.
        ListenStart.waitFor(() -> !player.isPlaying());
        // the host closes the SDK's page within those 3 s
        controller.pause().stop().destroy();
        // Four seconds of looper time pass the 3 s deadline, so the delayed handling has had its
        // turn after the activity is gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(0, player.getPlayerStatus());
    }

    private static Track urgeTrack(int orderNum, int categoryId, boolean paid) {
        Track t = track(paid, false, false, false);
        t.setOrderNum(orderNum);
        // Ids differ by order and category: order 3 in category 1 gives 9000 + 30 + 1 = 9031.
        t.setDataId(9000L + orderNum * 10 + categoryId);
        // The album part is parsed from JSON with albumId 1 and the given category, so the track
        // carries that category.
        t.setAlbum(new Gson().fromJson("{\"albumId\":1,\"categoryId\":" + categoryId + "}", SubordinatedAlbum.class));
        return t;
    }

    @Test
    public void rewardAdCadenceFollowsIndexCountTypeAndCategory() throws Exception {
        MainActivity activity = ListenJobsTest.start(null);
        AdManager ads = AdManager.getInstance(activity);
        // Waits until the ad settings are loaded, since shouldShowAd works from them.
        ListenStart.waitFor(() -> ads.getSigmobAd2() != null);
        // the stand-in's urge ad: from order 3, every third track, unpaid tracks of categories 1 and 2
        assertTrue(ads.shouldShowAd(urgeTrack(3, 1, false), null));
        // Order 4 is not a multiple of three, so no ad; orders 3 and 6 are.
        assertFalse(ads.shouldShowAd(urgeTrack(4, 1, false), null));
        assertTrue(ads.shouldShowAd(urgeTrack(6, 1, false), null));
        // Order 2 comes before the cadence starts.
        assertFalse(ads.shouldShowAd(urgeTrack(2, 1, false), null));
        // Category 3 lies outside the two that qualify.
        assertFalse(ads.shouldShowAd(urgeTrack(3, 3, false), null));
        // A paid track never gets the ad.
        assertFalse(ads.shouldShowAd(urgeTrack(3, 1, true), null));
        Album extension = new Album();
        extension.isExtension = true;
        // An album with isExtension set suppresses the ad even for a track that otherwise
        // qualifies.
        assertFalse(ads.shouldShowAd(urgeTrack(3, 1, false), extension));
    }
}
