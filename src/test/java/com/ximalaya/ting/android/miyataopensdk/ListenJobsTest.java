/*
 * Robolectric tests that drive MainActivity through the user's jobs: browsing a category, deep
 * links to albums and tracks, playback controls, search, sign-in and third-party binding, paid and
 * reward-ad tracks, and history. The shared helpers start the activity, read the visible texts
 * from the view tree, find a view by its exact text in depth-first order, and tap it or its
 * nearest clickable parent. Every step waits with ListenStart.waitFor polling, because loading,
 * playback and server answers are asynchronous. Some tests point the system properties
 * listen.site.url or listen.oauth.url at an address where nothing answers, to make requests fail,
 * and then put back the saved value. The player and login singletons carry state across each
 * test's steps. Where the same view is tapped twice, the tests sleep 700 ms first.
 */
package com.ximalaya.ting.android.miyataopensdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ximalaya.ting.android.miyataopensdk.framework.data.model.BindRespData;
import com.ximalaya.ting.android.miyataopensdk.framework.data.model.HomePageConfigModel;
import com.ximalaya.ting.android.miyataopensdk.framework.view.refreshload.RefreshLoadMoreListView;
import com.ximalaya.ting.android.miyataopensdk.helper.AlbumPurchaseHelper;
import com.ximalaya.ting.android.miyataopensdk.helper.JsBridge;
import com.ximalaya.ting.android.miyataopensdk.helper.LoginManager;
import com.ximalaya.ting.android.miyataopensdk.helper.LoginManager2;
import com.ximalaya.ting.android.miyataopensdk.request.ApiRequests;
import com.ximalaya.ting.android.miyataopensdk.support.PlayControlUtil;
import com.ximalaya.ting.android.opensdk.datatrasfer.AccessTokenManager;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.util.SharedPreferencesUtil;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayListControl;

import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.player.sigmob.RewardVideoAdActivity;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import start.ListenStart;
import start.ScreenDump;
import stubs.server.StubServer;

/** One test a job, each from MainActivity as the host starts it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = android.app.Application.class, qualifiers = "w400dp-h1600dp")
public class ListenJobsTest {

    /** Starts MainActivity as the host does, with the deep link if given; without one, once the home list is in. */
    static MainActivity start(String deepLink) throws Exception {
        // The host setup runs before the activity is built, and its Context becomes the intent's
        // package context.
        Context app = ListenStart.setUpHost();
        Intent intent = new Intent(app, MainActivity.class);
        // The deep link travels as the intent's data, and MainActivity opens the matching page
        // from it.
        if (deepLink != null) {
            intent.setData(Uri.parse(deepLink));
        }
        // setup() takes the activity through create, start and resume, so its views exist when
        // this returns.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Without a deep link the home list is awaited here, so a caller can tap a home entry at
        // once; with a link, each caller waits for its own page.
        if (deepLink == null) {
            ListenStart.waitFor(() -> texts(activity).contains("热门推荐"));
        }
        return activity;
    }

    /**
     * The texts are read again on each call, so a polling predicate built on this sees the current
     * screen and not a snapshot.
     */
    static List<String> texts(MainActivity activity) {
        return ScreenDump.visibleTexts(activity.getWindow().getDecorView());
    }

    static void waitText(MainActivity activity, String text) throws InterruptedException {
        ListenStart.waitFor(() -> texts(activity).contains(text));
    }

    /** Taps the first visible view showing the text, or its nearest clickable parent. */
    public static void tap(MainActivity activity, String text) {
        tap(activity.getWindow().getDecorView(), text);
    }

    static void tap(View root, String text) {
        // find returns the first match in depth-first child order, so when two visible views show
        // the same text, the earlier one in the tree is tapped.
        View v = find(root, text);
        assertTrue("no view shows " + text, v != null);
        // Climbs until a clickable view is found. A parent that is not a View, such as the
        // window's root, ends the climb with null, and the assertion below reports it.
        while (v != null && !v.isClickable()) {
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        assertTrue("nothing clickable at " + text, v != null);
        v.performClick();
    }

    /** Waits for the page that the app opens in its web fragment and returns the URL it loads. */
    static String openedPageUrl(MainActivity activity) throws InterruptedException {
        // Both conditions are needed: the web view can exist before it has loaded anything, and
        // reading its URL too early would return null.
        ListenStart.waitFor(() -> activity.findViewById(R.id.framework_native_hybrid_web) != null
                && shadowOf((WebView) activity.findViewById(R.id.framework_native_hybrid_web)).getLastLoadedUrl() != null);
        return shadowOf((WebView) activity.findViewById(R.id.framework_native_hybrid_web)).getLastLoadedUrl();
    }

    static View find(View v, String text) {
        // Any non-VISIBLE view ends the search of its whole subtree, so a text under a hidden
        // parent is never found, even if its own view is visible.
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        // The match is exact, by character content: "三体" does not match "三体 精品有声剧", and styled
        // text matches on its characters alone.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void categoryListOpensWithSortTabs() throws Exception {
        MainActivity activity = start(null);
        tap(activity, "有声书");
        waitText(activity, "综合排序");
        // Any one of three signs that the albums are in will do. indexOf gives -1 for a missing
        // text, so the last test holds only once "小王子" is listed after the tabs: 综合排序 at 5 and 小王子
        // missing gives 5 < -1, which is false.
        ListenStart.waitFor(() -> texts(activity).contains("主播：晓月") || texts(activity).contains("一个关于爱与责任的童话。") || texts(activity).indexOf("综合排序") < texts(activity).indexOf("小王子"));
        List<String> texts = ScreenDump.dump(activity, "listen-category");
        assertTrue(texts.contains("播放最多") && texts.contains("最近更新"));
        // the category's albums, under the tabs
        assertTrue(texts.indexOf("小王子") > texts.indexOf("综合排序"));
        // scrolled to its end, the list loads the category's second page of 20
        View v = find(activity.getWindow().getDecorView(), "小王子");
        // Walks up from the album title's view to the ListView that holds it, so the test can
        // scroll and click items through the list itself.
        while (!(v instanceof ListView)) {
            v = (View) v.getParent();
        }
        ListView list = (ListView) v;
        // Before the scroll this title must be absent, which proves that it arrives with the next
        // page loaded by reaching the end, and is not already in the first page.
        assertFalse(listTitles(list).contains("短篇故事集 19"));
        // Selecting the last row scrolls the list to its end, which sets off the load of the next
        // page.
        list.setSelection(list.getCount() - 1);
        ListenStart.waitFor(() -> listTitles(list).contains("短篇故事集 19"));
        assertTrue(listTitles(list).contains("短篇故事集 19"));
        // a tapped album opens that album
        list.setSelection(0);
        // Runs the pending main-thread work so the list lays out its first rows after the jump
        // back to 0, before find searches it for the title.
        shadowOf(Looper.getMainLooper()).idle();
        View row = find(list, "小王子");
        // The position comes from the row view itself, so the click reaches the adapter item
        // actually shown in that row.
        list.performItemClick(row, list.getPositionForView(row), 0);
        waitText(activity, "小王子 第1集");
        assertTrue(texts(activity).contains("小王子 第1集"));
    }

    @Test
    public void categoryListKeepsItsAlbumsWhenTheNextPageFails() throws Exception {
        MainActivity activity = start(null);
        tap(activity, "有声书");
        waitText(activity, "综合排序");
        // Uses the same -1 reasoning as the first category test: this holds only once the album
        // appears below the sort tabs.
        ListenStart.waitFor(() -> texts(activity).indexOf("综合排序") < texts(activity).indexOf("小王子"));
        View v = find(activity.getWindow().getDecorView(), "小王子");
        // Climbs to the RefreshLoadMoreListView rather than the inner ListView, because only the
        // outer view reports getHasMore.
        while (!(v instanceof RefreshLoadMoreListView)) {
            v = (View) v.getParent();
        }
        RefreshLoadMoreListView refreshList = (RefreshLoadMoreListView) v;
        ListView list = refreshList.getRefreshableView();
        // The current address is saved so the finally block can restore it, and later requests in
        // this JVM reach the stub server again.
        String site = System.getProperty("listen.site.url");
        // nothing answers at this address: the second page's request fails as without a network
        System.setProperty("listen.site.url", "http://127.0.0.1:9/h5-site/");
        // try/finally puts the address back even when the wait or the scroll throws.
        try {
            list.setSelection(list.getCount() - 1);
            // The wait ends when the list stops offering more pages, the state this test expects
            // after the failed request.
            ListenStart.waitFor(() -> !refreshList.getHasMore());
        } finally {
            System.setProperty("listen.site.url", site);
        }
        // the first page's albums stay
        assertTrue(listTitles(list).contains("小王子"));
    }

    static List<String> listTitles(ListView list) {
        List<String> titles = new ArrayList<>();
        // Reads the adapter rather than the visible rows, so albums scrolled off screen count too;
        // items that are not Album, such as headers, are skipped.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof Album) {
                titles.add(((Album) list.getAdapter().getItem(i)).getAlbumTitle());
            }
        }
        return titles;
    }

    @Test
    public void albumDeepLinkOpensAlbumPageWithTracks() throws Exception {
        // In the stub data, album 1001's tracks have ids of 1001 × 1000 plus the episode number.
        // For example, 第1集 is 1001001 and 第3集 is 1001003.
        MainActivity activity = start("xmuisdk://open/link.album?albumId=1001");
        waitText(activity, "小王子 第1集");
        List<String> texts = ScreenDump.dump(activity, "listen-album");
        assertTrue(texts.contains("主播：晓月"));
        // Exactly one visible back button must be present, so the album page shows a single title
        // bar and not one stacked over another.
        assertEquals(1, backArrows(activity.getWindow().getDecorView()));
    }

    /** The visible title bar back buttons. */
    static int backArrows(View v) {
        // Hidden subtrees count as zero, so back buttons of pages underneath that are not visible
        // are left out.
        if (v.getVisibility() != View.VISIBLE) {
            return 0;
        }
        // String.valueOf turns a missing description into "null", so views without one never match
        // "返回".
        int n = "返回".contentEquals(String.valueOf(v.getContentDescription())) ? 1 : 0;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                n += backArrows(((ViewGroup) v).getChildAt(i));
            }
        }
        return n;
    }

    @Test
    public void trackDeepLinkPlaysAndShowsPlayBar() throws Exception {
        MainActivity activity = start("xmuisdk://open/link.track?trackId=1001003");
        // Playback starts asynchronously after the deep link, so the player is polled before the
        // current track is read.
        ListenStart.waitFor(() -> XmPlayerManager.getInstance(activity).isPlaying());
        Track track = XmPlayerManager.getInstance(activity).getCurrSound();
        // 1001003 is the deep link's trackId, which shows the link played the track it named.
        assertEquals(1001003L, track.getDataId());
        ScreenDump.dump(activity, "listen-play");
    }

    @Test
    public void tappedTrackPlaysWithPlayPageControlsPlayListAndHistory() throws Exception {
        MainActivity activity = start("xmuisdk://open/link.album?albumId=1001");
        waitText(activity, "小王子 第1集");
        tap(activity, "小王子 第1集");
        XmPlayerManager player = XmPlayerManager.getInstance(activity);
        ListenStart.waitFor(player::isPlaying);
        assertEquals(1001001L, player.getCurrSound().getDataId());
        waitText(activity, "小王子 第1集");
        // The play bar opens the play page; its controls are looked up only after the wait, since
        // they exist only once that page is built.
        activity.findViewById(R.id.playbar_container).performClick();
        ListenStart.waitFor(() -> activity.findViewById(R.id.framework_iv_play_btn_center_icon) != null);
        // While playing, the centre button pauses, which the next wait confirms.
        activity.findViewById(R.id.framework_iv_play_btn_center_icon).performClick();
        ListenStart.waitFor(() -> !player.isPlaying());
        assertFalse(player.isPlaying());
        activity.findViewById(R.id.framework_iv_play_next_btn).performClick();
        // Next moves from 1001001 to 1001002, the following episode of the same album.
        ListenStart.waitFor(() -> player.getCurrSound().getDataId() == 1001002L);
        assertEquals(1001002L, player.getCurrSound().getDataId());
        // The mode is checked right after the click with no wait, so the mode switch must happen
        // synchronously.
        activity.findViewById(R.id.framework_vg_play_sort).performClick();
        assertEquals(XmPlayListControl.PlayMode.PLAY_MODEL_SINGLE_LOOP, player.getPlayMode());
        activity.findViewById(R.id.framework_vg_play_list_btn).performClick();
        // The play list dialog lists the whole album, including the third episode, which was never
        // played.
        ListenStart.waitFor(() -> dialogTexts().contains("小王子 第3集"));
        assertTrue(dialogTexts().contains("小王子 第3集"));
        List<Long> history = new ArrayList<>();
        // History must hold 1001002, the track reached through Next, and not only the first track
        // tapped.
        for (Track t : PlayerHistoryManager.getInstance().getHistoryTracks()) {
            history.add(t.getDataId());
        }
        assertTrue(history.contains(1001002L));
    }

    static List<String> dialogTexts() {
        // Returns an empty list when no dialog exists or the latest one is dismissed, so a poll
        // can simply wait for a text to appear.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing() ? new ArrayList<>() : ScreenDump.visibleTexts(dialog.getWindow().getDecorView());
    }

    @Test
    public void olderPlayListDialogListsAndPlaysThePlayersTracks() throws Exception {
        MainActivity activity = start("xmuisdk://open/link.album?albumId=1001");
        waitText(activity, "小王子 第1集");
        tap(activity, "小王子 第1集");
        XmPlayerManager player = XmPlayerManager.getInstance(activity);
        ListenStart.waitFor(player::isPlaying);
        // the adapter package's copy of the play list dialog, shown without a play page
        new com.ximalaya.ting.android.miyataopensdk.adapter.dialog.PlayListDialogFragment()
                .show(activity.getSupportFragmentManager(), "PlayList");
        ListenStart.waitFor(() -> dialogTexts().contains("小王子 第2集"));
        assertTrue(dialogTexts().contains("小王子 第2集"));
        // The search is limited to the dialog's own view tree, so the same title on the album page
        // underneath is not tapped instead.
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "小王子 第2集");
        // Tapping the second episode in this older dialog switches the player to 1001002.
        ListenStart.waitFor(() -> player.getCurrSound().getDataId() == 1001002L);
        assertEquals(1001002L, player.getCurrSound().getDataId());
    }

    @Test
    public void paidTrackShowsAuditionOverDialogAndCashierStaysUnpaid() throws Exception {
        MainActivity activity = start(null);
        // The user must be signed in before the paid track is started; the wait lets the login
        // finish.
        LoginManager.getInstance().login();
        ListenStart.waitFor(LoginManager2::isLoggedIn);
        // a paid track of an album not bought, started away from the play page
        PlayControlUtil.playTrackById(activity, 1002005L, false);
        // The buy dialog is shown by the audition-over flow of a track in an album the user has
        // not bought.
        ListenStart.waitFor(() -> dialogTexts().contains("购买 | 29.9元"));
        assertTrue(dialogTexts().contains("购买 | 29.9元"));
        View buy = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "购买 | 29.9元");
        // The found text view is clicked directly, without climbing to a clickable parent, so it
        // must handle the click itself.
        buy.performClick();
        String url = openedPageUrl(activity);
        // The URL is passed as the assertion message, so a failure shows which page was opened
        // instead of the cashier.
        assertTrue(url, url.contains("cashier"));
        // nothing the app sends buys anything: the album stays unbought
        assertFalse(XmPlayerManager.getInstance(activity).getCurrSound().isAuthorized());
    }

    @Test
    public void searchShowsResultsAndKeepsTheKeyword() throws Exception {
        MainActivity activity = start(null);
        tap(activity, "搜索专辑");
        ListenStart.waitFor(() -> activity.findViewById(R.id.search_et) != null);
        EditText input = activity.findViewById(R.id.search_et);
        input.setText("三体");
        // Sending IME_ACTION_SEARCH acts like pressing the keyboard's search key, which starts the
        // search for the text set above.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitText(activity, "三体 精品有声剧");
        assertTrue(texts(activity).contains("三体 精品有声剧"));
        // the keyword is kept when the page closes, and shown the next time search opens
        activity.onBackPressed();
        ListenStart.waitFor(() -> texts(activity).contains("热门推荐"));
        Thread.sleep(700); // a second tap on the same view within 600 ms counts as a double tap
        tap(activity, "搜索专辑");
        // The exact match finds the kept keyword shown by itself, as in the search field, and not
        // the result title that contains it.
        waitText(activity, "三体");
        assertTrue(texts(activity).contains("三体"));
    }

    @Test
    public void signInOpensMineAndSignsOut() throws Exception {
        MainActivity activity = start(null);
        // While signed out, the person icon signs the user in instead of opening Mine.
        activity.findViewById(R.id.main_iv_person).performClick();
        ListenStart.waitFor(LoginManager2::isLoggedIn);
        assertTrue(LoginManager2.isLoggedIn());
        // Mine opens only once the login info has loaded; tapping earlier could act on a
        // half-finished sign-in.
        ListenStart.waitFor(() -> LoginManager2.peekInstance().getLoginInfo() != null);
        Thread.sleep(700); // a second tap on the same view within 600 ms counts as a double tap
        activity.findViewById(R.id.main_iv_person).performClick();
        waitText(activity, "本地听友");
        waitText(activity, "已购");
        List<String> texts = ScreenDump.dump(activity, "listen-mine");
        // A fresh account shows zero favourites, which is how the dump shows that Mine holds this
        // user's data.
        assertTrue(texts.contains("收藏(0)"));
        // Waits out the double-tap window again before tapping a view on the same screen.
        Thread.sleep(700);
        tap(activity, "退出");
        ListenStart.waitFor(() -> !LoginManager2.isLoggedIn());
        assertFalse(LoginManager2.isLoggedIn());
    }

    @Test
    public void signInAfterAFailedBindStoresTheToken() throws Exception {
        start(null);
        // The OAuth address is saved so the sign-in below can run against the stub again.
        String oauth = System.getProperty("listen.oauth.url");
        // nothing answers at this address: the bind's authorisation fails as without a network
        System.setProperty("listen.oauth.url", "http://127.0.0.1:9/");
        // The bind is started while its authorisation cannot reach a server, and the failure toast
        // shows it ended.
        LoginManager.getInstance().bindWeb();
        ListenStart.waitFor(() -> "登录失败".equals(ShadowToast.getTextOfLatestToast()));
        System.setProperty("listen.oauth.url", oauth);
        // The sign-in after the failed bind must still succeed and leave the user logged in.
        LoginManager.getInstance().login();
        ListenStart.waitFor(LoginManager2::isLoggedIn);
        assertTrue(LoginManager2.isLoggedIn());
    }

    @Test
    public void pageTokenRefreshAnswersTheNewToken() throws Exception {
        start(null);
        LoginManager.getInstance().login();
        ListenStart.waitFor(LoginManager2::isLoggedIn);
        // eventTrigger answers with a JSON string; code 1 and non-empty data show that a refreshed
        // token was returned to the page.
        JSONObject answer = new JSONObject(new JsBridge().eventTrigger("access.token.refresh"));
        assertEquals(1, answer.getInt("code"));
        assertFalse(answer.getString("data").isEmpty());
    }

    @Test
    public void thirdPartyUserBindsAndUnbindsInMine() throws Exception {
        MainActivity activity = start(null);
        // a host with login type 3 signs its own user in, then the user binds an account in Mine
        LoginManager.getInstance().loginType = HomePageConfigModel.LoginType.THIRD_WITH_BIND;
        LoginManager.getInstance().loginByThird(activity, "host-user-7", "host");
        ListenStart.waitFor(() -> LoginManager2.isLoggedIn() && LoginManager2.peekInstance().getLoginInfo() != null);
        // The server's own answer is queried, so the test checks the server's record and not only
        // the app's flags.
        assertFalse(bound("host-user-7"));
        activity.findViewById(R.id.main_iv_person).performClick();
        waitText(activity, "账号绑定");
        tap(activity, "账号绑定");
        // The bind is complete when the app stores its bound flag in shared preferences.
        ListenStart.waitFor(() -> SharedPreferencesUtil.getInstance(activity).getBoolean("isThirdLoginBind"));
        assertTrue(bound("host-user-7"));
        // Mine, opened again, offers the unbind, which the server undoes
        activity.onBackPressed();
        waitText(activity, "热门推荐");
        // The person icon was tapped before, so the double-tap window must pass first.
        Thread.sleep(700);
        activity.findViewById(R.id.main_iv_person).performClick();
        waitText(activity, "账号解绑");
        tap(activity, "账号解绑");
        waitText(activity, "账号绑定");
        // After the unbind, both the server and Mine report the account as unbound again.
        assertFalse(bound("host-user-7"));
    }

    @Test
    public void unbindTheServerRefusesKeepsTheBindInMine() throws Exception {
        MainActivity activity = start(null);
        LoginManager.getInstance().loginType = HomePageConfigModel.LoginType.THIRD_WITH_BIND;
        LoginManager.getInstance().loginByThird(activity, "host-user-8", "host");
        ListenStart.waitFor(() -> LoginManager2.isLoggedIn() && LoginManager2.peekInstance().getLoginInfo() != null);
        LoginManager.getInstance().bindWeb();
        ListenStart.waitFor(() -> SharedPreferencesUtil.getInstance(activity).getBoolean("isThirdLoginBind"));
        activity.findViewById(R.id.main_iv_person).performClick();
        waitText(activity, "账号解绑");
        // the session runs out while Mine is open: the unbind goes without a token, and the server answers code 1
        activity.getSharedPreferences(AccessTokenManager.PREFS, Context.MODE_PRIVATE).edit().putLong("expires_at", 0).commit();
        // The count of requests already received is taken first, so the wait below ends only on
        // this tap's new request.
        int sent = StubServer.get().received("/h5-site/open_pay/third_uid_unbind").size();
        tap(activity, "账号解绑");
        ListenStart.waitFor(() -> StubServer.get().received("/h5-site/open_pay/third_uid_unbind").size() > sent);
        // the server answers in turn, so the unbind's answer is in before this query's
        assertTrue(bound("host-user-8"));
        assertTrue(SharedPreferencesUtil.getInstance(activity).getBoolean("isThirdLoginBind"));
        assertTrue(texts(activity).contains("账号解绑"));
    }

    /** The bind status the server answers to the app's own query. */
    static boolean bound(String thirdUid) throws InterruptedException {
        // The one-element array lets the anonymous callback pass its result out. onError leaves it
        // null, so the wait sees no answer.
        BindRespData[] answer = new BindRespData[1];
        ApiRequests.getThirdUidBindStatus(thirdUid, new IDataCallBack<BindRespData>() {
            @Override
            public void onSuccess(BindRespData data) {
                answer[0] = data;
            }

            @Override
            public void onError(int code, String message) {
            }
        });
        ListenStart.waitFor(() -> answer[0] != null);
        return answer[0].bind;
    }

    @Test
    public void oneKeyListenShowsChannelsAndPlays() throws Exception {
        MainActivity activity = start(null);
        tap(activity, "一键听");
        waitText(activity, "儿歌");
        List<String> texts = ScreenDump.dump(activity, "listen-onekey");
        assertTrue(texts.contains("故事"));
        // the next track's line is the code's "下一首：" + title alone
        assertFalse(texts.contains("下一首："));
        // the channel's tracks play (the page starts them, or its play button does), and its queue lists them
        XmPlayerManager player = XmPlayerManager.getInstance(activity);
        // Playback may begin on its own when the page opens; if the wait ends without it, the play
        // button is pressed instead.
        ListenStart.waitFor(player::isPlaying);
        if (!player.isPlaying()) {
            activity.findViewById(R.id.onekey_play_btn).performClick();
            ListenStart.waitFor(player::isPlaying);
        }
        assertTrue(player.isPlaying());
        // A channel id above zero shows that the track came from a one-key channel and not from an
        // album.
        assertTrue(player.getCurrSound().getChannelId() > 0);
        activity.findViewById(R.id.onekey_play_list).performClick();
        // The dialog must list the very track now playing, read fresh from the player on each
        // poll.
        ListenStart.waitFor(() -> dialogTexts().contains(player.getCurrSound().getTrackTitle()));
        assertTrue(dialogTexts().contains(player.getCurrSound().getTrackTitle()));
    }

    @Test
    public void homeWithoutNetworkShowsNoNetAndRetryLoads() throws Exception {
        // The host is set up directly, not through start, which would wait for a home list that
        // cannot load here.
        Context app = ListenStart.setUpHost();
        String site = System.getProperty("listen.site.url");
        // nothing answers at this address: the home page's request fails as without a network
        System.setProperty("listen.site.url", "http://127.0.0.1:9/h5-site/");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        // With the site unreachable, the home page shows its retry text instead of the list.
        waitText(activity, "重新加载");
        assertTrue(texts(activity).contains("重新加载"));
        // The address is restored before the retry, so the second request reaches the stub server.
        System.setProperty("listen.site.url", site);
        tap(activity, "重新加载");
        waitText(activity, "热门推荐");
        assertTrue(texts(activity).contains("热门推荐"));
        // the list's feed ad, with its cover from the ad server drawn through Glide
        View ad = find(activity.getWindow().getDecorView(), "Sleep Stories Weekly");
        // Climbs from the ad's title to the first ancestor that holds an image view, which is the
        // ad's item layout.
        while (ad.findViewById(R.id.image) == null) {
            ad = (View) ad.getParent();
        }
        ImageView cover = ad.findViewById(R.id.image);
        // The drawable must have a positive width, so an empty or sizeless drawable does not count
        // as the drawn cover.
        BooleanSupplier drawn = () -> cover.getDrawable() != null && cover.getDrawable().getIntrinsicWidth() > 0;
        ListenStart.waitFor(drawn);
        assertTrue(drawn.getAsBoolean());
    }

    @Test
    public void trackNeedingARewardAdPlaysAfterTheWatchedAd() throws Exception {
        MainActivity activity = start("xmuisdk://open/link.album?albumId=1001");
        waitText(activity, "小王子 第3集");
        // the stand-in's reward ad rule marks the album's third track
        tap(activity, "小王子 第3集");
        // peek leaves the started intent queued, and getNext then takes it, so the ad activity can
        // be built from it.
        ListenStart.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent adIntent = shadowOf(activity).getNextStartedActivity();
        XmPlayerManager player = XmPlayerManager.getInstance(activity);
        // The reward-ad track must not play before the ad is watched.
        assertFalse(player.isPlaying());
        // the user agrees to watch, but closes the ad before its end: no reward, the track stays locked
        RewardVideoAdActivity ad = watchAd(adIntent);
        // Only 2 seconds of main-thread time pass, so the ad is closed before its end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        find(ad.getWindow().getDecorView(), "\u00D7").performClick();
        ListenStart.waitFor(ad::isFinishing);
        assertEquals("激励视频广告关闭", ShadowToast.getTextOfLatestToast());
        assertFalse(player.isPlaying());
        // The track stays marked for unlocking after an ad that gave no reward.
        assertTrue(texts(activity).contains("点击解锁"));
        // tapped again, the user watches the ad to its end and closes it: the track is unlocked and plays
        tap(activity, "小王子 第3集");
        ListenStart.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        ad = watchAd(shadowOf(activity).getNextStartedActivity());
        // Five seconds of main-thread time let the ad run to its end, so closing it now earns the
        // reward.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        find(ad.getWindow().getDecorView(), "\u00D7").performClick();
        ListenStart.waitFor(player::isPlaying);
        assertTrue(player.isPlaying());
        // The track that plays is the one tapped, album 1001's third episode, id 1001003.
        assertEquals(1001003L, player.getCurrSound().getDataId());
    }

    /** Starts the reward ad activity and agrees in its dialog; returns once the ad shows over it. */
    private static RewardVideoAdActivity watchAd(Intent adIntent) throws InterruptedException {
        // The intent must target the reward ad activity; any other activity fails here instead of
        // in the build below.
        assertEquals(RewardVideoAdActivity.class.getName(), adIntent.getComponent().getClassName());
        RewardVideoAdActivity ad = Robolectric.buildActivity(RewardVideoAdActivity.class, adIntent).setup().get();
        // The agreement dialog appears after the activity starts, so it is awaited before
        // btn_commit is clicked.
        ListenStart.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_commit).performClick();
        // The ad counts as showing once its close control is visible in the activity.
        ListenStart.waitFor(() -> find(ad.getWindow().getDecorView(), "\u00D7") != null);
        return ad;
    }

    @Test
    public void subscribedAlbumAndPlayedTrackShowInMineAndHistory() throws Exception {
        MainActivity activity = start(null);
        LoginManager.getInstance().login();
        ListenStart.waitFor(() -> LoginManager2.isLoggedIn() && LoginManager2.peekInstance().getLoginInfo() != null);
        // The album page is opened by id, not by tapping through the home list.
        AlbumPurchaseHelper.openAlbum(1001L);
        waitText(activity, "收藏");
        // Tapping 收藏 subscribes, and the label changes to 已收藏 once the subscription is done.
        tap(activity, "收藏");
        waitText(activity, "已收藏");
        assertTrue(texts(activity).contains("已收藏"));
        tap(activity, "小王子 第1集");
        ListenStart.waitFor(() -> XmPlayerManager.getInstance(activity).isPlaying());
        activity.onBackPressed();
        waitText(activity, "热门推荐");
        Thread.sleep(700);
        activity.findViewById(R.id.main_iv_person).performClick();
        // Mine's favourites count rises from zero to one after the subscription.
        waitText(activity, "收藏(1)");
        assertTrue(texts(activity).contains("收藏(1)"));
        activity.onBackPressed();
        waitText(activity, "热门推荐");
        activity.findViewById(R.id.main_iv_history).performClick();
        // Waiting for the home text to disappear makes sure the dump below captures the history
        // page and not home.
        ListenStart.waitFor(() -> texts(activity).contains("小王子 第1集") && !texts(activity).contains("热门推荐"));
        List<String> texts = ScreenDump.dump(activity, "listen-history");
        assertTrue(texts.contains("小王子 第1集"));
    }

    @Test
    public void emptyHistoryOpensThePrivacyPolicyAndDropsItsSignInPromptOnSignIn() throws Exception {
        MainActivity activity = start(null);
        activity.findViewById(R.id.main_iv_history).performClick();
        waitText(activity, "登录后可同步收听历史");
        // The sign-in prompt is kept in a variable, so its visibility can be checked after
        // sign-in.
        View prompt = activity.findViewById(R.id.header_wrap);
        // the links of the empty history, not those at the end of the home list
        View page = prompt;
        while (page.findViewById(R.id.history_bottom_layout) == null) page = (View) page.getParent();
        // The search is limited to the history page, the first ancestor holding
        // history_bottom_layout, so the privacy link at the end of the home list is not the one
        // tapped.
        View history = page;
        ListenStart.waitFor(() -> find(history, "隐私政策") != null);
        tap(history, "隐私政策");
        String url = openedPageUrl(activity);
        // The opened page must be the privacy policy, judged by the end of its URL.
        assertTrue(url, url.endsWith("/page/privacy_policy"));
        activity.onBackPressed();
        LoginManager.getInstance().login();
        // Signing in while history is open hides the sign-in prompt, and GONE means it no longer
        // takes up space.
        ListenStart.waitFor(() -> LoginManager2.isLoggedIn() && prompt.getVisibility() == View.GONE);
        assertEquals(View.GONE, prompt.getVisibility());
    }
}
