/*
 * Two launches of the main screen check the bookshelf tab. In the first, the network fills the
 * list, and both the adapter and the type-4 cache must reach 50 items. In the second, the cache is
 * seeded with one novel and the "novel.sdk.url" system property is cleared. The cached title must
 * then appear on screen and the no-data view must be gone.
 */
package com.smart.app.jijia.novel.bookshelf;

import static com.smart.app.jijia.novel.NovelTestSupport.fragment;
import static com.smart.app.jijia.novel.NovelTestSupport.launchAgreed;
import static com.smart.app.jijia.novel.NovelTestSupport.shows;
import static com.smart.app.jijia.novel.NovelTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.smart.app.jijia.novel.R;
import com.smart.app.jijia.novel.activity.MainActivity;
import com.smart.app.jijia.novel.api.NovelFacade;
import com.smart.app.jijia.novel.model.NovelItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/** Job 4: the bookshelf grid of type-4 novels, from the network, else from the cache. */
@RunWith(RobolectricTestRunner.class)
public class BookShelfFragmentTest {

    @Test
    public void showsTheShelfNovelsAndCachesThem() throws Exception {
        MainActivity activity = launchAgreed();
        View tab = fragment(activity, BookShelfFragment.class).getView();
        RecyclerView shelf = tab.findViewById(R.id.book_shelf_list);
        // The wait covers both the adapter and the saved cache, so the assertions below are not
        // reached while either is still empty or partial.
        waitFor(() -> shelf.getAdapter().getItemCount() > 0 && NovelFacade.loadNovels(activity, 4).size() == 50);
        assertEquals(50, shelf.getAdapter().getItemCount());
        assertEquals(9, shelf.getAdapter().getItemViewType(0));
        assertEquals(50, NovelFacade.loadNovels(activity, 4).size());
        // At least one shelf cell renders the text "已读0.0%".
        assertTrue(shows(tab, "已读0.0%"));
    }

    @Test
    public void withNothingFromTheNetworkItShowsTheCachedShelf() throws Exception {
        NovelItem cached = new NovelItem();
        cached.setName("书架旧书");
        cached.setType(4);
        // Saves the seed row through the same NovelFacade cache that the fragment falls back to,
        // under type 4.
        NovelFacade.saveNovels(RuntimeEnvironment.getApplication(), 4, Collections.singletonList(cached));
        // The property is saved before it is cleared and is put back in the finally block, so
        // later tests still see the network address.
        String sdk = System.getProperty("novel.sdk.url");
        System.clearProperty("novel.sdk.url");
        try {
            MainActivity activity = launchAgreed();
            View tab = fragment(activity, BookShelfFragment.class).getView();
            waitFor(() -> shows(tab, "书架旧书"));
            assertTrue(shows(tab, "书架旧书"));
            // The no-data view must stay GONE, because the cached novel counts as shelf content.
            assertEquals(View.GONE, tab.findViewById(R.id.no_data_view).getVisibility());
        } finally {
            System.setProperty("novel.sdk.url", sdk);
        }
    }
}
