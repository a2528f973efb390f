package com.ximalaya.ting.android.adsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ximalaya.ting.android.adsdk.external.INativeAd;
import com.ximalaya.ting.android.adsdk.external.XmNativeAdContainer;
import com.ximalaya.ting.android.miyataopensdk.AdManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import start.ListenStart;
import stubs.server.StubServer;

/**
 * The native-ad job as the listening SDK runs it: its AdManager reads the ad config and the slots
 * from the listening service, starts the ad SDK (AdSDK.init) and loads the home page's native ads
 * (AdSDK.loadNativeAd); a loaded ad shown in the host's list reports its show.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = Application.class, qualifiers = "w400dp-h1600dp")
public class AdManagerNativeAdTest {

    @Test
    public void adManagerStartsTheSdkAndLoadsTheHomePageAds() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AdSDKNativeAdTest.deviceNetwork(app);
        Context host = ListenStart.setUpHost();
        StubServer server = StubServer.get();

        AdManager manager = AdManager.getInstance(host);
        // config (listening service) -> slots (listening service) -> AdSDK.init (ad service)
        AdSDKNativeAdTest.await(() -> manager.getMainInfoAd2() != null
                && ReflectionHelpers.getField(manager, "slotIdsMap") != null
                && XmAdSdk.getInstance().loadedAdIds != null, 10000);
        assertTrue(XmAdSdk.getInstance().loadedAdIds.contains(300101L));
        assertTrue(!server.received("/xmad/adse/adx/init").isEmpty());

        // the home page's list and window ads (slots "1" and "2"), then the second index ("3")
        final boolean[] done = new boolean[2];
        manager.loadMainListAd(() -> done[0] = true);
        AdSDKNativeAdTest.await(() -> done[0], 10000);
        manager.loadSecondIndexAd(() -> done[1] = true);
        AdSDKNativeAdTest.await(() -> done[1], 10000);
        assertNotNull(manager.mainListAds);
        assertEquals(2, manager.mainListAds.size());
        assertEquals("Sleep Stories Weekly", manager.mainListAds.get(0).getTitle());
        assertEquals("Audiobook Festival", manager.mainWinAds.get(0).getTitle());
        assertEquals("Podcast Picks", manager.secondIndexAds.get(0).getTitle());
        assertEquals(3, manager.mainListShowIndex);

        // shown in the host's list: the show callback and the show report
        INativeAd ad = manager.mainListAds.get(1);
        long showsBefore = AdSDKNativeAdTest.count(server, "/xmad/report/show", "3001012");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        XmNativeAdContainer container = new XmNativeAdContainer(activity);
        TextView title = new TextView(activity);
        title.setText(ad.getTitle());
        container.addView(title, new FrameLayout.LayoutParams(300, 100));
        List<View> clickViews = new ArrayList<>();
        clickViews.add(title);
        final boolean[] shown = new boolean[1];
        ad.bindAdToView(container, clickViews, null, new INativeAd.IAdInteractionListener() {
            @Override
            public void onAdShow(INativeAd nativeAd) {
                shown[0] = true;
            }

            @Override
            public void onAdClicked(View view, INativeAd nativeAd, boolean isCreative) {
            }

            @Override
            public void onADStatusChanged(INativeAd nativeAd) {
            }
        });
        activity.setContentView(container, new FrameLayout.LayoutParams(600, 400));
        AdSDKNativeAdTest.await(() -> shown[0]);
        AdSDKNativeAdTest.await(() -> AdSDKNativeAdTest.count(server, "/xmad/report/show", "3001012") > showsBefore);
    }
}
