/*
 * Tests BookCityFragment, reached as page 2 of a launched MainActivity. It covers the content the
 * book-city SDK adds to its container, the top Banner whose first child is a ViewPager of
 * recommended novels, the feed ad and bottom banner containers, and the error view shown without
 * network. Each test polls with waitFor until the async content lands, then asserts on visibility,
 * child counts and the bookcity_first_used preference.
 */
package com.smart.app.jijia.novel.bookcity;

import static com.smart.app.jijia.novel.NovelTestSupport.fragment;
import static com.smart.app.jijia.novel.NovelTestSupport.launchAgreed;
import static com.smart.app.jijia.novel.NovelTestSupport.launchAgreedController;
import static com.smart.app.jijia.novel.NovelTestSupport.setNetwork;
import static com.smart.app.jijia.novel.NovelTestSupport.shows;
import static com.smart.app.jijia.novel.NovelTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.smart.app.jijia.novel.R;
import com.smart.app.jijia.novel.activity.MainActivity;
import com.smart.app.jijia.novel.data.PreferenceUtil;
import com.smart.app.jijia.novel.net.network.ConfigDataHelper;
import com.smart.topbanner.Banner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** Job 3: the book-city tab with the SDK's book city, the top banner and the first-use gate. */
@RunWith(RobolectricTestRunner.class)
public class BookCityFragmentTest {

    @Test
    public void showsTheSdkBookCityAndABannerOfAtMostLimitNovels() throws Exception {
        MainActivity activity = launchAgreed();
        ((ViewPager) activity.findViewById(R.id.view_pager)).setCurrentItem(2);
        View tab = fragment(activity, BookCityFragment.class).getView();
        ViewGroup sdkBookCity = tab.findViewById(R.id.container);
        Banner banner = tab.findViewById(R.id.recommend_banner);
        ViewPager pages = (ViewPager) banner.getChildAt(0);
        // Waits for both the book title inside the SDK view and at least one banner page, because
        // either can arrive last.
        waitFor(() -> shows(sdkBookCity, "大明小书生") && pages.getAdapter().getCount() > 0);

        assertTrue(shows(sdkBookCity, "山海长歌"));
        assertEquals(View.VISIBLE, tab.findViewById(R.id.recommend_banner_layout).getVisibility());
        // The banner's page count must equal the config limit, which here is below 10.
        assertEquals(ConfigDataHelper.getConfig().getLimit(), pages.getAdapter().getCount());
        assertTrue(ConfigDataHelper.getConfig().getLimit() < 10);
        // Showing the book city writes bookcity_first_used as false; with a true default, a
        // missing key would fail.
        assertTrue(!PreferenceUtil.getBoolean("bookcity_first_used", true));
    }

    @Test
    public void theTopBannerStillTurnsAfterItIsDetachedAndAttachedAgain() throws Exception {
        MainActivity activity = launchAgreed();
        ((ViewPager) activity.findViewById(R.id.view_pager)).setCurrentItem(2);
        Banner banner = fragment(activity, BookCityFragment.class).getView().findViewById(R.id.recommend_banner);
        ViewPager pages = (ViewPager) banner.getChildAt(0);
        // At least two pages are needed, or a turn could not change the current item.
        waitFor(() -> pages.getAdapter().getCount() > 1);
        // taken out of the window and put back, as when it scrolls out of a list and in again
        ViewGroup parent = (ViewGroup) banner.getParent();
        // Removing the banner and adding it back at the same index detaches it from the window and
        // attaches it again.
        int index = parent.indexOfChild(banner);
        parent.removeView(banner);
        parent.addView(banner, index);
        int shown = pages.getCurrentItem();
        // Advances the main looper's clock by 4 s and runs the posts that fall due. A turn within
        // that time must move the current item.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertNotEquals(shown, pages.getCurrentItem());
    }

    @Test
    public void theFeedAdReloadsOnEachResumeAndTheBottomBannerShows() throws Exception {
        ActivityController<MainActivity> controller = launchAgreedController();
        MainActivity activity = controller.get();
        ((ViewPager) activity.findViewById(R.id.view_pager)).setCurrentItem(2);
        View tab = fragment(activity, BookCityFragment.class).getView();
        ViewGroup feedAd = tab.findViewById(R.id.card_ad_container);
        ViewGroup bottom = tab.findViewById(R.id.bottom_banner_container);
        waitFor(() -> feedAd.getChildCount() > 0 && bottom.getChildCount() > 0);
        assertEquals(View.VISIBLE, tab.findViewById(R.id.discover_ad_layout).getVisibility());
        assertEquals(View.VISIBLE, bottom.getVisibility());

        // The first ad view is kept, then the activity is paused and resumed. A new view, compared
        // by identity, must replace it at index 0.
        View first = feedAd.getChildAt(0);
        controller.pause().resume();
        waitFor(() -> feedAd.getChildCount() > 0 && feedAd.getChildAt(0) != first);
        assertNotSame(first, feedAd.getChildAt(0));
    }

    @Test
    public void firstUseWithoutNetworkShowsTheErrorView() throws Exception {
        // The network is off before the launch, so the first visit sees no connection.
        setNetwork(RuntimeEnvironment.getApplication(), false);
        MainActivity activity = launchAgreed();
        View tab = fragment(activity, BookCityFragment.class).getView();
        View error = tab.findViewById(R.id.load_error_view);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertTrue(shows(error, "网络未连接，请检查网络设置"));
        // The first-use flag is not written false here, so the gate still counts the next visit as
        // a first use.
        assertTrue(PreferenceUtil.getBoolean("bookcity_first_used", true));
    }
}
