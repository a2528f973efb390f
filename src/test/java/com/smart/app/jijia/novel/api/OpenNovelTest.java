/*
 * Launches the main screen, waits for the recommend tab's list to attach a card, and takes that
 * card's title as the book name. It checks for a "novel_exposure" report with that name, then
 * clicks the card. The next started activity is read from the Robolectric shadow to confirm that
 * it targets ReaderActivity and that "novel_open" was reported. The captured intent then builds
 * the reader, whose window must show the name and a text containing "第一章".
 */
package com.smart.app.jijia.novel.api;

import static com.smart.app.jijia.novel.NovelTestSupport.fragment;
import static com.smart.app.jijia.novel.NovelTestSupport.launchAgreed;
import static com.smart.app.jijia.novel.NovelTestSupport.shows;
import static com.smart.app.jijia.novel.NovelTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.novel.pangolin.ReaderActivity;
import com.smart.app.jijia.novel.R;
import com.smart.app.jijia.novel.activity.MainActivity;
import com.smart.app.jijia.novel.recommend.RecommentFragment;
import com.umeng.analytics.MobclickAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 5: a card opens the SDK's reader on its book; each card shown is reported. */
@RunWith(RobolectricTestRunner.class)
public class OpenNovelTest {

    /**
     * Scans the recorded MobclickAgent events for one with the given id whose map holds
     * "novelName" equal to name; events with a null map are skipped.
     */
    private static boolean reported(String event, String name) {
        // Holds the list's monitor while iterating, so other code that also synchronizes on it
        // cannot add events in the middle of the loop.
        synchronized (MobclickAgent.EVENTS) {
            for (MobclickAgent.Event e : MobclickAgent.EVENTS) {
                if (e.id.equals(event) && e.map != null && name.equals(e.map.get("novelName"))) return true;
            }
        }
        return false;
    }

    @Test
    public void clickingAFeedCardOpensTheReaderOnThatBook() throws Exception {
        MainActivity activity = launchAgreed();
        View tab = fragment(activity, RecommentFragment.class).getView();
        RecyclerView feed = tab.findViewById(R.id.main_page_recycler_view);
        // The feed fills asynchronously, so the test waits until at least one card is attached
        // before reading any.
        waitFor(() -> feed.getChildCount() > 0);
        View card = feed.getChildAt(0);
        String name = ((android.widget.TextView) card.findViewById(R.id.tv_title)).getText().toString();
        assertTrue(reported("novel_exposure", name));

        card.performClick();
        // Robolectric records started activities instead of launching them, so the intent is taken
        // from the shadow and the reader is built by hand below.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReaderActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(reported("novel_open", name));
        ReaderActivity reader = Robolectric.buildActivity(ReaderActivity.class, intent).setup().get();
        View page = reader.getWindow().getDecorView();
        // The wait needs the book name plus at least one other visible text before the chapter
        // check runs.
        waitFor(() -> shows(page, name) && ScreenDumpTexts.count(page) > 1);
        assertTrue(shows(page, name));
        assertTrue(ScreenDumpTexts.any(page, "第一章"));
    }

    /** Looks through the visible texts of a window. */
    static final class ScreenDumpTexts {
        /**
         * Returns the number of visible texts under root, as collected by
         * start.ScreenDump.visibleTexts.
         */
        static int count(View root) {
            return start.ScreenDump.visibleTexts(root).size();
        }

        /**
         * Returns true when any visible text contains part as a substring, not only on an exact
         * match.
         */
        static boolean any(View root, String part) {
            for (String text : start.ScreenDump.visibleTexts(root)) if (text.contains(part)) return true;
            return false;
        }
    }
}
