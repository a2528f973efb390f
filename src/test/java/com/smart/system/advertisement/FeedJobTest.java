/*
 * Gets feed ads in three ways: through the novel app's AdViewCache, through
 * JJAdManager.getFeedAdView after a preload, and through ExpressFeedLoader called directly. Each
 * load runs when the main looper is idled. Loaded views are checked by their visible texts through
 * ScreenDump. AdCache.take is read to count the ads that stayed cached. Tests that parse their own
 * config call AdTestSupport.settle first.
 */
package com.smart.system.advertisement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.smart.app.jijia.novel.ad.AdViewCache;
import com.smart.app.jijia.novel.model.NovelTag;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import start.ScreenDump;

/**
 * Job 3 (and preLoadFeedAd, whose ad is then served from the cache): the novel app's AdViewCache fills its feed ad rows E432 (strategy 1: priority order),
 * L443 (strategy 2: highest weight first) and M444 (strategy 3: all sources at once, the first
 * ad is used) through getFeedAdView.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedJobTest {

    /**
     * The waiting request is keyed to this activity. Its accept keeps the entry and returns true
     * to take it.
     */
    private List<String> rowAd(Activity activity, String posId) {
        final AdViewCache.AdViewCacheEntry[] got = new AdViewCache.AdViewCacheEntry[1];
        AdViewCache.getInstance().getAdView(activity, "11", posId, new NovelTag(), false,
                new AdViewCache.WaitingAdRequest("11", posId, new NovelTag(), AdViewCache.buildActivityKey(activity)) {
                    @Override
                    public boolean accept(AdViewCache.AdViewCacheEntry entry) {
                        got[0] = entry;
                        return true;
                    }
                });
        // Several idle passes let work that posts more work to the main looper finish before the
        // entry is checked.
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(posId + " got an ad view", got[0]);
        // Returns the texts shown by the served ad view, which the test matches against each
        // source's ad text.
        return ScreenDump.visibleTexts(got[0].getAdBaseView());
    }

    @Test
    public void feedRowsGetTheAdOfTheSourceTheirStrategyPicks() throws Exception {
        // The shared config defines E432, L443 and M444.
        AdTestSupport.ensureConfig();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // E432's first source, JD, serves only where the JD shopping app is installed
        assertTrue(rowAd(activity, "E432").contains("GDT ad gdt_feed_432"));
        // the JJ source, first by weight, has no SDK here and hands on to GDT's native feed ad
        assertTrue(rowAd(activity, "L443").contains("Stand-in GDT ad for slot gdt_feed_443"));
        assertTrue(rowAd(activity, "M444").contains("GDT ad gdt_feed_444"));
    }

    @Test
    public void aPreloadedFeedAdIsServedFromTheCache() throws Exception {
        // Parses a config of its own with one position, PF, whose only source is TT.
        AdTestSupport.settle();
        com.smart.system.advertisement.config.AdConfigParser.parseConfig("{\"data\":[{\"i\":\"PF\",\"ploy\":1,\"sourceArr\":["
                + "{\"ai\":\"5019001\",\"si\":\"tt_feed_pf\",\"i\":\"TT\",\"t\":2,\"priority\":1}]}],"
                + "\"conf\":{\"ri\":600000,\"li\":600000,\"lm\":5}}");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> events = new ArrayList<>();
        final List<AdBaseView> views = new ArrayList<>();
        AdPosition position = new AdPosition.Builder().setWidth(360).setHeight(0).build();

        // Preloads one PF ad and records whether the preload succeeded. Idling lets the preload
        // finish before the ad is requested.
        JJAdManager.getInstance().preLoadFeedAd(activity, "11", "PF", 1, success -> events.add("preloaded " + success), position);
        shadowOf(Looper.getMainLooper()).idle();
        // The request uses the same position size as the preload.
        JJAdManager.getInstance().getFeedAdView(activity, "11", "PF", 1, false, new JJAdManager.ADUnifiedListener() {
            @Override
            public void loadAdSuccess(List<AdBaseView> adList) {
                views.addAll(adList);
            }

            @Override
            public void removeView(AdBaseView adBaseView) {
            }
        }, position);
        shadowOf(Looper.getMainLooper()).idle();

        // The preload reported success once, and the request got one view, marked as coming from
        // the cache and showing the TT ad.
        assertEquals("[preloaded true]", events.toString());
        assertEquals(1, views.size());
        assertTrue("the view came from the cache", views.get(0).getUseCache());
        List<String> texts = ScreenDump.visibleTexts(views.get(0));
        assertTrue(texts.toString(), texts.contains("TT ad tt_feed_pf"));
        // Removes the config this test parsed.
        AdTestSupport.clearConfig();
    }

    /** A JJ feed load for an activity already destroyed fails once and goes no further. */
    @Test
    public void aJjFeedLoadForADestroyedActivityFailsOnce() throws Exception {
        AdTestSupport.ensureConfig();
        // The activity is destroyed before the load starts.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().destroy().get();
        final List<String> events = new ArrayList<>();
        // The loader is called directly with a JJ config for L443.
        new com.smart.system.advertisement.express.ExpressFeedLoader().loadFeedAd(activity, "L443", 1,
                new com.smart.system.advertisement.config.AdConfigData("jj001", "jj_feed_443", "L443", 2), true, new JJAdManager.AdLoadListener() {
                    @Override public void onAdResult(boolean ok, com.smart.system.advertisement.config.AdConfigData c, String code, String msg) { events.add("result " + msg); }
                    @Override public void onAdsLoaded(List<AdBaseView> views, com.smart.system.advertisement.config.AdConfigData c, String code, String msg) { events.add("loaded " + msg); }
                    @Override public void onAdClose(AdBaseView view) { events.add("close"); }
                }, new AdPosition.Builder().setWidth(360).setHeight(0).build());
        shadowOf(Looper.getMainLooper()).idle();
        // The destroyed activity is reported once, through onAdsLoaded with the message isDestory.
        // onAdResult is not called.
        assertEquals("[loaded isDestory]", events.toString());
    }

    /** A Baidu feed ad that answers after its activity is destroyed is kept in the cache. */
    @Test
    public void aBaiduFeedAdLoadedAfterItsActivityIsDestroyedIsCached() throws Exception {
        AdTestSupport.settle();
        // Position B451 has a single Baidu source.
        AdTestSupport.parseConfigWith("{\"i\":\"B451\",\"ploy\":1,\"sourceArr\":[{\"ai\":\"e866cfb0\",\"si\":\"bmob_feed_451\",\"i\":\"BMOB\",\"t\":2}]}");
        org.robolectric.android.controller.ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        // No listener is passed. The activity is destroyed before the looper is idled, so the ad's
        // answer arrives after the destroy.
        JJAdManager.getInstance().getFeedAdView(controller.get(), "11", "B451", 1, false, null, new AdPosition.Builder().setWidth(360).setHeight(0).build());
        controller.destroy();
        shadowOf(Looper.getMainLooper()).idle();
        // The cache is keyed by the source's slot ID. Taking up to five gives exactly the one ad
        // that was kept.
        assertEquals(1, AdCache.take("bmob_feed_451", 5).size());
    }

    /** A direct load of two Baidu feed ads: the one delivery reaches the listener, the other ad waits in the cache. */
    @Test
    public void aDirectLoadOfTwoBaiduFeedAdsLosesNone() throws Exception {
        AdTestSupport.settle();
        AdTestSupport.parseConfigWith("{\"i\":\"B452\",\"ploy\":1,\"sourceArr\":[{\"ai\":\"e866cfb0\",\"si\":\"bmob_feed_452\",\"i\":\"BMOB\",\"t\":2}]}");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<AdBaseView> views = new ArrayList<>();
        // Two ads are requested in one direct load.
        JJAdManager.getInstance().getFeedAdView(activity, "11", "B452", 2, false, new JJAdManager.ADUnifiedListener() {
            @Override public void loadAdSuccess(List<AdBaseView> adList) { views.addAll(adList); }
            @Override public void removeView(AdBaseView adBaseView) { }
        }, new AdPosition.Builder().setWidth(360).setHeight(0).build());
        shadowOf(Looper.getMainLooper()).idle();
        // One view reaches the listener and one stays in the cache, so neither of the two ads is
        // lost.
        assertEquals(1, views.size());
        assertEquals(1, AdCache.take("bmob_feed_452", 5).size());
    }
}
