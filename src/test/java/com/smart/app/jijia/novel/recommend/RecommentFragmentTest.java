/*
 * Each test launches MainActivity with the agreement accepted, finds the recommend tab's view and
 * polls with waitFor until the asynchronous loads have filled it. The tests then read the grid and
 * feed adapters' item counts and view types, the ad views inside ad rows, the bottom banner's
 * translation and the error view. Two tests change process-wide state for one launch: one removes
 * the M444 grid-ad config from AdConfigParser's map, and others clear the novel.sdk.url system
 * property. The M444 entry and, in the fallback test, the property are put back in finally blocks.
 */
package com.smart.app.jijia.novel.recommend;

import static com.smart.app.jijia.novel.NovelTestSupport.awaitConfig;
import static com.smart.app.jijia.novel.NovelTestSupport.fragment;
import static com.smart.app.jijia.novel.NovelTestSupport.launchAgreed;
import static com.smart.app.jijia.novel.NovelTestSupport.setNetwork;
import static com.smart.app.jijia.novel.NovelTestSupport.shows;
import static com.smart.app.jijia.novel.NovelTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.smart.app.jijia.novel.R;
import com.smart.app.jijia.novel.activity.MainActivity;
import com.smart.app.jijia.novel.api.NovelFacade;
import com.smart.app.jijia.novel.model.NovelItem;
import com.smart.app.jijia.novel.widget.PageErrorView;
import com.smart.system.advertisement.AdBaseView;
import com.smart.system.advertisement.config.AdConfigData;
import com.smart.system.advertisement.config.AdConfigParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Job 2: the recommend tab's grid and feed, their ad rows, paging, cache and error view. */
@RunWith(RobolectricTestRunner.class)
public class RecommentFragmentTest {

    /**
     * Every test looks up its grid, feed, banner and error view under this fragment view.
     */
    private static View tab(MainActivity activity) {
        return fragment(activity, RecommentFragment.class).getView();
    }

    /**
     * Returns null while the row at that position is not bound or not visible, or while its
     * ad_container has no child yet; callers poll it until the ad view has been attached.
     */
    private static View adViewAt(RecyclerView feed, int position) {
        RecyclerView.ViewHolder holder = feed.findViewHolderForAdapterPosition(position);
        if (holder == null || holder.itemView.getVisibility() != View.VISIBLE) return null;
        ViewGroup container = holder.itemView.findViewById(R.id.ad_container);
        return container.getChildCount() > 0 ? container.getChildAt(0) : null;
    }

    /** Waits until the view holds a loaded image (a drawable with a width). */
    private static void assertDrawn(ImageView view) throws InterruptedException {
        // A drawable whose intrinsic width is above zero counts as loaded, not a placeholder with
        // no size.
        BooleanSupplier drawn = () -> view.getDrawable() != null && view.getDrawable().getIntrinsicWidth() > 0;
        waitFor(drawn);
        // The condition is checked again after waiting, so the test fails here if it still does
        // not hold.
        assertTrue(drawn.getAsBoolean());
    }

    @Test
    public void gridAndFeedLoadWithAdRowsAndTheNextPageOnScroll() throws Exception {
        MainActivity activity = launchAgreed();
        View tab = tab(activity);
        RecyclerView grid = tab.findViewById(R.id.gridNovelView);
        RecyclerView feed = tab.findViewById(R.id.main_page_recycler_view);
        // Both adapters fill asynchronously, so the counts are read only after each has at least
        // one item.
        waitFor(() -> feed.getAdapter().getItemCount() > 0 && grid.getAdapter().getItemCount() > 0);

        // Three grid cells, with view type 8 marking the ad cell.
        assertEquals(3, grid.getAdapter().getItemCount());
        assertEquals("config hap [1]: the grid ad takes cell 1", 8, grid.getAdapter().getItemViewType(1));
        // config fap [3, 6]: ad rows at 3 and 3 + 1 + 3; the footer closes the list
        RecyclerView.Adapter<?> adapter = feed.getAdapter();
        // Ten novels, plus ad rows at 3 and 7, plus a footer, give 13 items. Ad rows have view
        // type 5 and novels type 4, and the footer at index 12 has type 7.
        assertEquals(10 + 2 + 1, adapter.getItemCount());
        for (int i = 0; i < 12; i++) assertEquals("row " + i, i == 3 || i == 7 ? 5 : 4, adapter.getItemViewType(i));
        assertEquals(7, adapter.getItemViewType(12));
        // a book's cover comes by URL and is drawn through Glide
        ImageView cover = feed.findViewHolderForAdapterPosition(0).itemView
                .findViewById(com.smart.system.advertisement.R.id.iv_cover);
        assertDrawn(cover);
        // the ad row gets its ad view from the cache of preloaded feed ads
        feed.scrollToPosition(3);
        // The ad view is attached to the row after it binds, so the test waits for it before
        // checking its class.
        waitFor(() -> adViewAt(feed, 3) != null);
        assertTrue(adViewAt(feed, 3) instanceof AdBaseView);
        // its poster comes by URL and is drawn through Glide
        ImageView poster = adViewAt(feed, 3).findViewById(com.smart.system.advertisement.R.id.img_poster);
        assertDrawn(poster);
        // The first page's ten novels must be saved as the type 2 list before paging starts.
        waitFor(() -> NovelFacade.loadNovels(activity, 2).size() == 10);
        assertEquals(10, NovelFacade.loadNovels(activity, 2).size());

        // the next page's rows are announced as inserted before the footer, which moves to the end
        List<String> changes = new ArrayList<>();
        // The observer is registered only now, so only the next page's notifications are recorded,
        // and only inserts and range changes.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override public void onItemRangeInserted(int start, int count) { changes.add("inserted " + start + " " + count); }
            @Override public void onItemRangeChanged(int start, int count) { changes.add("changed " + start + " " + count); }
        });
        // The main looper is idled so the RecyclerView lays out at the footer before the scroll
        // state is reported.
        feed.scrollToPosition(adapter.getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        // scrollToPosition does not tell scroll listeners about a state change. The private
        // dispatchOnScrollStateChanged is called through reflection to deliver SCROLL_STATE_IDLE,
        // which triggers the load of the next page.
        Method dispatch = RecyclerView.class.getDeclaredMethod("dispatchOnScrollStateChanged", int.class);
        dispatch.setAccessible(true);
        dispatch.invoke(feed, RecyclerView.SCROLL_STATE_IDLE);
        waitFor(() -> adapter.getItemCount() > 13);
        // Two pages of ten novels and two ad rows each, plus one footer, give 2 × 12 + 1 = 25. The
        // new 12 rows arrive as a single insert at index 12, where the footer stood, and no
        // range-change event is recorded.
        assertEquals(2 * 12 + 1, adapter.getItemCount());
        assertEquals("[inserted 12 12]", changes.toString());
    }

    /**
     * Sends a down, a move and an up at x 100, 50 ms apart. It then advances the main looper by
     * 300 ms so that the banner's slide has finished before any assertion.
     */
    private static void drag(View view, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, toY, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    @Test
    public void theBottomBannerSlidesAwayOnASwipeUpAndBackOnASwipeDown() throws Exception {
        MainActivity activity = launchAgreed();
        View tab = tab(activity);
        ViewGroup banner = tab.findViewById(R.id.bottomBannerContainer);
        // The translation is compared with the banner's height, so the banner must be laid out
        // with content and a nonzero height first.
        waitFor(() -> banner.getVisibility() == View.VISIBLE && banner.getChildCount() > 0 && banner.getHeight() > 0);
        assertEquals(0f, banner.getTranslationY(), 0f);

        // A swipe up, from y 300 to 200, must push the banner down by its full height. A swipe
        // back down must return it to 0. The 0.5 px tolerance absorbs float rounding.
        drag(tab.findViewById(R.id.coordinatorLayout), 300, 200);
        assertEquals(banner.getHeight(), banner.getTranslationY(), 0.5f);
        drag(tab.findViewById(R.id.coordinatorLayout), 200, 300);
        assertEquals(0f, banner.getTranslationY(), 0.5f);
    }

    @Test
    public void aGridAdThatComesBackEmptyGivesItsCellToTheNextNovel() throws Exception {
        // Waiting for the config first makes sure M444's list exists in the map when it is
        // removed, so finally can put it back.
        awaitConfig();
        List<AdConfigData> gridAd = AdConfigParser.getConfigMap().remove("M444");
        try {
            MainActivity activity = launchAgreed();
            RecyclerView grid = tab(activity).findViewById(R.id.gridNovelView);
            RecyclerView.Adapter<?> adapter = grid.getAdapter();
            // config hap [1]: the ad takes cell 1 and the third novel waits; with no ad it moves up
            waitFor(() -> adapter.getItemCount() == 3 && adapter.getItemViewType(1) == 6);
            for (int i = 0; i < 3; i++) assertEquals(6, adapter.getItemViewType(i));
        } finally {
            AdConfigParser.getConfigMap().put("M444", gridAd);
        }
    }

    @Test
    public void failedLoadsFallBackToTheCachedLists() throws Exception {
        List<NovelItem> feed = new ArrayList<>();
        List<NovelItem> point = new ArrayList<>();
        // Five saved items: the first four are type 2 and form the feed list, and the fifth is
        // type 1 and forms the point list.
        for (int i = 0; i < 5; i++) {
            NovelItem item = new NovelItem();
            item.setName("cached " + i);
            item.setType(i < 4 ? 2 : 1);
            (i < 4 ? feed : point).add(item);
        }
        NovelFacade.saveNovels(RuntimeEnvironment.getApplication(), 2, feed);
        NovelFacade.saveNovels(RuntimeEnvironment.getApplication(), 1, point);
        // Reading the point list back confirms the saves are visible before the app launches.
        waitFor(() -> NovelFacade.loadNovels(RuntimeEnvironment.getApplication(), 1).size() == 1);
        // The property is cleared only for this launch and restored in finally.
        String sdk = System.getProperty("novel.sdk.url");
        System.clearProperty("novel.sdk.url");
        try {
            MainActivity activity = launchAgreed();
            View tab = tab(activity);
            waitFor(() -> shows(tab, "cached 0") && shows(tab, "cached 4"));
            assertTrue(shows(tab, "cached 0") && shows(tab, "cached 4"));
            RecyclerView.Adapter<?> adapter = ((RecyclerView) tab.findViewById(R.id.main_page_recycler_view)).getAdapter();
            // Four cached novels, one ad row and the footer give 6 items. The second ad slot, at
            // index 7, lies beyond four novels, so only row 3 holds an ad.
            assertEquals(4 + 1 + 1, adapter.getItemCount());
            assertEquals(5, adapter.getItemViewType(3));
            assertEquals(View.GONE, tab.findViewById(R.id.errorView).getVisibility());
        } finally {
            System.setProperty("novel.sdk.url", sdk);
        }
    }

    @Test
    public void withoutNetworkTheErrorViewShowsAndRetryLoads() throws Exception {
        // The SDK URL and the network are both off for the launch, so the tab has nothing to show
        // and displays the error view's no-network text.
        String sdk = System.getProperty("novel.sdk.url");
        System.clearProperty("novel.sdk.url");
        setNetwork(RuntimeEnvironment.getApplication(), false);
        MainActivity activity = launchAgreed();
        View tab = tab(activity);
        PageErrorView error = tab.findViewById(R.id.errorView);
        waitFor(() -> shows(error, "网络未连接，请检查网络设置"));
        assertEquals(View.VISIBLE, error.getVisibility());

        // Both are restored before the error view is clicked. The click retries the load, and the
        // view hides once the feed has rows.
        System.setProperty("novel.sdk.url", sdk);
        setNetwork(RuntimeEnvironment.getApplication(), true);
        error.performClick();
        waitFor(() -> error.getVisibility() == View.GONE);
        assertEquals(View.GONE, error.getVisibility());
        assertTrue(((RecyclerView) tab.findViewById(R.id.main_page_recycler_view)).getAdapter().getItemCount() > 0);
    }
}
