/*
 * Runs the native feed provider for slot 300101 and the express feed provider for slot 300102,
 * then the InnerHelper calls on the loaded models. Everything runs in one test against the shared
 * server after AdSDKNativeAdTest.initSdk. Each report check takes a count before the action and
 * waits for it to grow, or searches the whole request log, because earlier tests may already have
 * sent reports for the same ads. Load results come back through callbacks and reach the test
 * through AtomicReference fields that the await helper polls.
 */
package com.ximalaya.ting.android.adsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ximalaya.ting.android.adsdk.bridge.inner.model.AdSDKAdapterModel;
import com.ximalaya.ting.android.adsdk.bridge.inner.model.BaseAdSDKAdapterModel;
import com.ximalaya.ting.android.adsdk.bridge.inner.model.SDKAdReportModel;
import com.ximalaya.ting.android.adsdk.click.DpCallbackDispatcher;
import com.ximalaya.ting.android.adsdk.base.util.ResourceHelper;
import com.ximalaya.ting.android.adsdk.external.IDpCallbackListener;
import com.ximalaya.ting.android.adsdk.external.INativeAd;
import com.ximalaya.ting.android.adsdk.external.feedad.IExpressFeedAd;
import com.ximalaya.ting.android.adsdk.external.feedad.IExpressFeedAdLoadCallBack;
import com.ximalaya.ting.android.adsdk.external.feedad.IFeedAd;
import com.ximalaya.ting.android.adsdk.external.feedad.IFeedAdLoadCallBack;
import com.ximalaya.ting.android.adsdk.helper.AdModelConverter;
import com.ximalaya.ting.android.adsdk.model.FeedAd;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import stubs.server.AdServer;
import stubs.server.OfflineServer;
import stubs.server.StubServer;

/** The feed providers of BusinessSDK and the InnerHelper facade (click, batch record, dp callback). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BusinessSDKFeedAdTest {

    /**
     * Starts the ad server once for the class and directs trace uploads to the offline server's
     * base address plus "xrc/open/v1".
     */
    @BeforeClass
    public static void startServer() {
        AdServer.start();
        System.setProperty("trace.upload.url", OfflineServer.start() + "xrc/open/v1");
    }

    /**
     * Counts the show reports for one ad id across the server's full request log.
     */
    static long shows(StubServer server, String adid) {
        return server.received("/xmad/report/show").stream().filter(r -> adid.equals(r.query.get("adid"))).count();
    }

    @Test
    public void feedProvidersAndInnerHelper() throws Exception {
        Application app = AdSDKNativeAdTest.initSdk();
        StubServer server = StubServer.get();

        // Captured before loading, so the check below can tell that loading alone added no show
        // report.
        final long shownBefore = shows(server, "3001011");
        final AtomicReference<List<IFeedAd>> feed = new AtomicReference<>();
        BusinessSDK.getInstance().getFeedAdProviderNoCache().loadFeedAd(app, "300101", false, () -> { }, new IFeedAdLoadCallBack() {
            @Override
            public void onAdLoad(List<IFeedAd> ads) {
                feed.set(ads == null ? Collections.<IFeedAd>emptyList() : ads);
            }

            @Override
            public void onLoadError(int code, String message) {
                // An error also sets an empty list so the wait ends; the size assertion then fails
                // with 0 instead of timing out.
                feed.set(Collections.<IFeedAd>emptyList());
            }
        });
        AdSDKNativeAdTest.await(() -> feed.get() != null);
        assertEquals(2, feed.get().size());
        // The result of getAdModel is cast to FeedAd to read its numeric ad id here and its
        // position name for the facade calls later.
        FeedAd first = (FeedAd) feed.get().get(0).getAdModel();
        assertEquals(3001011, first.getAdid());
        // true-exposure ads are not counted as shown when they are only loaded
        assertEquals(shownBefore, shows(server, "3001011"));

        final AtomicReference<List<IExpressFeedAd>> express = new AtomicReference<>();
        // This callback's onLoadError does nothing, so a failed express load ends with the await
        // below timing out.
        BusinessSDK.getInstance().getExpressFeedAdProvider().loadExpressFeedAd(app, "300102", false, () -> { }, new IExpressFeedAdLoadCallBack() {
            @Override
            public void onAdLoad(List<IExpressFeedAd> ads) {
                express.set(ads);
            }

            @Override
            public void onLoadError(int code, String message) {
            }
        });
        AdSDKNativeAdTest.await(() -> express.get() != null);
        assertEquals(1, express.get().size());

        // the express ad renders itself into the host's list item and reports its show
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout item = new FrameLayout(activity);
        // rendered[0] marks onAdShow and rendered[1] marks onAdRenderFail; the wait ends on either
        // one, and a render failure is then rejected.
        final boolean[] rendered = {false, false};
        // Taken before binding, so only a show report caused by this render makes the later wait
        // pass.
        final long showsBeforeRender = shows(server, "3001021");
        express.get().get(0).bindExpressAdToView(item, new IExpressFeedAd.IExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, INativeAd nativeAd, boolean isDetailsPage) {
            }

            @Override
            public void onAdClose() {
            }

            @Override
            public void onAdShow(INativeAd ad) {
                rendered[0] = true;
            }

            @Override
            public void onAdRenderFail() {
                rendered[1] = true;
            }
        });
        // The item is laid out only once it is set as content, at 720 by 800, which lets the
        // express ad render and report its show.
        activity.setContentView(item, new FrameLayout.LayoutParams(720, 800));
        AdSDKNativeAdTest.await(() -> rendered[0] || rendered[1]);
        assertFalse(rendered[1]);
        // The SDK's title view is looked up by resource name through ResourceHelper and must hold
        // the ad's title text.
        TextView title = (TextView) item.findViewById(ResourceHelper.getId(activity, "xm_ad_main_ad_title"));
        assertEquals("Audiobook Festival", title.getText().toString());
        AdSDKNativeAdTest.await(() -> shows(server, "3001021") > showsBeforeRender);

        // the facade: a dp-callback listener, a click and a batch record
        final boolean[] dp = new boolean[1];
        InnerHelper.getInstance().registerDpCallbackListener(new IDpCallbackListener() {
            @Override
            public void onDpCallback(BaseAdSDKAdapterModel model, boolean success) {
                dp[0] = success;
            }
        });
        // AdModelConverter.toAdModel wraps the FeedAd in the adapter model that the facade calls
        // take.
        AdSDKAdapterModel model = AdModelConverter.toAdModel(first);
        // Asserted without waiting, so the dispatch must call the listener registered just above
        // before it returns.
        DpCallbackDispatcher.SingletonHolder.getInstance().dispatchDpCallback(model, true);
        assertTrue(dp[0]);
        final boolean[] over = new boolean[1];
        // Clicks with a "tingClick" report model; the lambda records completion, but the test
        // waits on the server's click report for 3001011 instead.
        InnerHelper.getInstance().clickAd(model, success -> over[0] = true,
                SDKAdReportModel.newBuilder("tingClick", first.positionName).build(), 1);
        AdSDKNativeAdTest.await(() -> server.received("/xmad/report/click").stream().anyMatch(r -> "3001011".equals(r.query.get("adid"))));

        FeedAd second = (FeedAd) feed.get().get(1).getAdModel();
        // Records the second feed ad as shown in a single-item batch with a "tingShow" model, then
        // waits for a show report for 3001012.
        InnerHelper.getInstance().batchAdRecord(app, Collections.singletonList(AdModelConverter.toAdModel(second)),
                SDKAdReportModel.newBuilder("tingShow", second.positionName).isProductManagerStyle(true).build());
        AdSDKNativeAdTest.await(() -> server.received("/xmad/report/show").stream().anyMatch(r -> "3001012".equals(r.query.get("adid"))));
        // The facade must hand out a token manager once the SDK is initialized.
        assertNotNull(InnerHelper.getInstance().getSdkRtbTokenManager());
    }
}
