/*
 * Tests MainActivity's start: the privacy prompt, its two links, its agree and exit buttons, the
 * bottom tab bar and the book-city analytics event after a recreate. Each test waits for the
 * start-up config first, either directly or through launchAgreed. Results are read from the
 * tab_bar child count, the user_auth preference, the intents Robolectric records as started and
 * the MobclickAgent.EVENTS list.
 */
package com.smart.app.jijia.novel.activity;

import static com.smart.app.jijia.novel.NovelTestSupport.awaitConfig;
import static com.smart.app.jijia.novel.NovelTestSupport.launchAgreed;
import static com.smart.app.jijia.novel.NovelTestSupport.launchAgreedController;
import static com.smart.app.jijia.novel.NovelTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import androidx.viewpager.widget.ViewPager;

import com.smart.app.jijia.novel.R;
import com.smart.app.jijia.novel.data.PreferenceUtil;
import com.umeng.analytics.MobclickAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Job 1: the launch, its privacy gate, the privacy links, the tabs and "find books". */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void firstStartAsksOnceAndAgreeingShowsTheTabs() throws Exception {
        awaitConfig();
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        // Before agreement the tab bar has no children. Agreeing writes user_auth and fills the
        // bar with three tabs.
        assertEquals(0, ((ViewGroup) first.findViewById(R.id.tab_bar)).getChildCount());

        dialog.findViewById(R.id.positive_btn).performClick();
        assertTrue(PreferenceUtil.getBoolean("user_auth", false));
        assertEquals(3, ((ViewGroup) first.findViewById(R.id.tab_bar)).getChildCount());

        // Resetting forgets earlier dialogs, so a null latest dialog proves the second launch
        // showed none. The user_auth stored by the first agreement is what keeps it away.
        ShadowDialog.reset();
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull("not asked again", ShadowDialog.getLatestDialog());
        assertEquals(3, ((ViewGroup) again.findViewById(R.id.tab_bar)).getChildCount());
    }

    @Test
    public void exitLeavesAndEachLinkOpensTheBrowser() throws Exception {
        awaitConfig();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView text = dialog.findViewById(R.id.tv_des);
        Spanned spanned = (Spanned) text.getText();
        Application app = RuntimeEnvironment.getApplication();
        String[] pages = {"novelprotocol.html", "novelprivacy.html"};
        int[] at = {31, 38};
        for (int i = 0; i < 2; i++) {
            // Each link is found by querying a six-character range starting at its offset. [0]
            // takes the first ClickableSpan that overlaps that range, so each offset must fall
            // inside its link text.
            spanned.getSpans(at[i], at[i] + 6, ClickableSpan.class)[0].onClick(text);
            // getNextStartedActivity removes the intent from the queue, so each round reads the
            // one its own click started.
            Intent intent = shadowOf(app).getNextStartedActivity();
            assertTrue(intent.getDataString().endsWith(pages[i]));
            // The intent must resolve inside the app to BrowserActivity. Building that activity
            // with the same intent must load exactly the link's URL.
            ResolveInfo target = app.getPackageManager().resolveActivity(intent, 0);
            assertEquals(BrowserActivity.class.getName(), target.activityInfo.name);
            BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
            // Expects the WebView to be the first child of the content view.
            WebView web = (WebView) ((ViewGroup) browser.findViewById(android.R.id.content)).getChildAt(0);
            assertEquals(intent.getDataString(), shadowOf(web).getLastLoadedUrl());
        }

        // Exit finishes the activity and leaves user_auth at its false default.
        dialog.findViewById(R.id.negative_btn).performClick();
        assertTrue(activity.isFinishing());
        assertTrue(!PreferenceUtil.getBoolean("user_auth", false));
    }

    @Test
    public void tabsSwitchAndFindBooksOnTheEmptyShelfGoesToTab1() throws Exception {
        String sdk = System.getProperty("novel.sdk.url");
        // novel.sdk.url is cleared for this launch and put back in finally. With it cleared, the
        // shelf tab ends up showing no_data_view, which the wait below relies on.
        System.clearProperty("novel.sdk.url");
        try {
            MainActivity activity = launchAgreed();
            ViewPager pager = activity.findViewById(R.id.view_pager);
            ViewGroup tabs = activity.findViewById(R.id.tab_bar);
            tabs.getChildAt(0).performClick();
            waitFor(() -> activity.findViewById(R.id.no_data_view).getVisibility() == View.VISIBLE);
            assertEquals(0, pager.getCurrentItem());
            assertTrue(tabs.getChildAt(0).isSelected());

            // Clicking the empty-shelf view moves the pager to item 1 and the selection from tab 0
            // to tab 1.
            activity.findViewById(R.id.no_data_view).performClick();
            assertEquals(1, pager.getCurrentItem());
            assertTrue(tabs.getChildAt(1).isSelected() && !tabs.getChildAt(0).isSelected());
        } finally {
            System.setProperty("novel.sdk.url", sdk);
        }
    }

    @Test
    public void aRecreatedActivityStillTellsTheChosenTabItHasFocus() throws Exception {
        ActivityController<MainActivity> controller = launchAgreedController();
        // recreate rebuilds the activity inside the controller. controller.get must be read after
        // it, because the old instance is no longer the live one.
        controller.recreate();
        MainActivity activity = controller.get();
        // Earlier events are cleared so only those caused by the tab click are counted.
        MobclickAgent.EVENTS.clear();
        ((ViewGroup) activity.findViewById(R.id.tab_bar)).getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        boolean told = false;
        for (MobclickAgent.Event e : MobclickAgent.EVENTS) {
            // Looks for a bookcity_expo event whose user_ope is click_tab. The |= keeps told true
            // once one is found.
            told |= e.id.equals("bookcity_expo") && "click_tab".equals(e.map.get("user_ope"));
        }
        assertTrue(MobclickAgent.EVENTS.toString(), told);
    }
}
