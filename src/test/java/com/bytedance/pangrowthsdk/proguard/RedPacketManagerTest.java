/*
 * Drives RedPacketManager's new-user red packet on a launched MainActivity, with native graphics
 * so text layout gives real line counts. One IRedDialogCallback records every event as a string,
 * and the tests assert on that list, on the latest dialog Robolectric saw and on the requests the
 * stub server received. The first test goes through a show, the one-time preference flag, a claim
 * click without sign-in, a refused second show and two direct claims. The second test shows the
 * popup for an activity that finishes at once, then checks that a later call can still show it.
 */
package com.bytedance.pangrowthsdk.proguard;

import static com.smart.app.jijia.novel.NovelTestSupport.launchAgreed;
import static com.smart.app.jijia.novel.NovelTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bytedance.pangrowthsdk.config.RedConfig;
import com.bytedance.pangrowthsdk.luckycat.api.RedPackageSDK;
import com.bytedance.ug.product.luckycat.impl.config.LuckyCatToBConfigManager;
import com.smart.app.jijia.novel.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import start.ScreenDump;
import stubs.server.StubServer;

/** Job 9: the new-user red packet: shown once, readable (native graphics measure its text); its claim button waits for a sign-in (refused); the direct claim pays once. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RedPacketManagerTest {

    /**
     * Returns true only when the latest dialog exists, is showing and has some visible text
     * containing the given text as a substring. waitFor polls it until the async dialog appears.
     */
    private static boolean dialogShows(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) return false;
        for (String t : ScreenDump.visibleTexts(dialog.getWindow().getDecorView())) if (t.contains(text)) return true;
        return false;
    }

    /**
     * A depth-first search for the first TextView whose text equals the given text exactly;
     * contentEquals compares the CharSequence, so spans do not matter. It returns null when
     * nothing matches, so a missing label ends in a NullPointerException at the caller rather than
     * an assertion failure.
     */
    private static TextView find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void popsOnceNeedsASignInAndPaysOnce() throws Exception {
        MainActivity activity = launchAgreed();
        LuckyCatToBConfigManager.getInstance().init(activity);
        List<String> callbacks = new ArrayList<>();
        RedConfig.IRedDialogCallback callback = new RedConfig.IRedDialogCallback() {
            public void notShow(Reason reason) { callbacks.add("notShow " + reason); }
            public void onShow() { callbacks.add("onShow"); }
            public void onCloseClick() { callbacks.add("onCloseClick"); }
            public void onOkClick() { callbacks.add("onOkClick"); }
            public void onDismiss() { callbacks.add("onDismiss"); }
        };

        RedPacketManager.INSTANCE.init(activity);
        RedPacketManager.INSTANCE.showDialog(activity, callback);
        waitFor(() -> dialogShows("800 金币"));
        assertTrue(dialogShows("800 金币"));
        // The default is true, so this passes only if showing the dialog wrote should_try_show_red
        // as false.
        assertFalse(activity.getSharedPreferences("pangrowth_reward", 0).getBoolean("should_try_show_red", true));

        // readable: the title, the amount and the button take one line each
        View red = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The label is also the assertion message. Each label must lay out on exactly one line.
        for (String text : new String[] {"新人红包", "800 金币", "立即领取"}) assertEquals(text, 1, find(red, text).getLineCount());

        // not signed in: the claim waits for a sign-in, which the stand-in refuses
        find(red, "立即领取").performClick();
        // A click without sign-in records exactly one sign-in request in RedPackageSDK.LOGINS, and
        // no task/done request reaches the server, so nothing is paid.
        assertEquals(1, RedPackageSDK.LOGINS.size());
        assertTrue(StubServer.get().received("/luckycat/open/v1/task/done").isEmpty());

        RedPacketManager.INSTANCE.showDialog(activity, callback);
        // A second showDialog does not show the dialog again; it reports SHOWN_BEFORE through
        // notShow.
        assertTrue(callbacks.contains("notShow SHOWN_BEFORE"));

        // A direct claim skips the sign-in gate and shows the reward dialog. The second claim must
        // open a different dialog, checked by identity, carrying the already-claimed text.
        RedPacketManager.INSTANCE.receiveRedPacketAndShowDialog(activity);
        waitFor(() -> dialogShows("恭喜获得 800"));
        assertTrue(dialogShows("恭喜获得 800"));
        Dialog reward = ShadowDialog.getLatestDialog();
        RedPacketManager.INSTANCE.receiveRedPacketAndShowDialog(activity);
        waitFor(() -> ShadowDialog.getLatestDialog() != reward);
        assertNotSame(reward, ShadowDialog.getLatestDialog());
        assertTrue(dialogShows("新人红包已领取过"));
        // By the end, both onOkClick and onDismiss must have been recorded by the callback.
        assertTrue(callbacks.contains("onOkClick") && callbacks.contains("onDismiss"));
    }

    @Test
    public void aPopupForAFinishedActivityLetsALaterCallShowIt() throws Exception {
        MainActivity activity = launchAgreed();
        // A distinct ANDROID_ID is written before either manager is initialised, so both see this
        // value.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "left-early");
        LuckyCatToBConfigManager.getInstance().init(activity);
        RedPacketManager.INSTANCE.init(activity.getApplication());
        List<String> callbacks = new ArrayList<>();
        RedConfig.IRedDialogCallback callback = new RedConfig.IRedDialogCallback() {
            public void notShow(Reason reason) { callbacks.add("notShow " + reason); }
            public void onShow() { callbacks.add("onShow"); }
            public void onCloseClick() { }
            public void onOkClick() { }
            public void onDismiss() { }
        };

        // left is a plain Activity that has been built and resumed. It is finished right after
        // showDialog and before the main looper is idled again, so the popup finds it gone and
        // reports NO_ACTIVITY.
        Activity left = Robolectric.buildActivity(Activity.class).setup().get();
        RedPacketManager.INSTANCE.showDialog(left, callback);
        left.finish();
        waitFor(() -> callbacks.contains("notShow NO_ACTIVITY"));
        // The failed attempt must not use up the one-time show: the call on the live activity
        // still shows the dialog and records onShow.
        RedPacketManager.INSTANCE.showDialog(activity, callback);
        waitFor(() -> dialogShows("800 金币"));
        assertTrue(callbacks.toString(), callbacks.contains("onShow"));
    }
}
