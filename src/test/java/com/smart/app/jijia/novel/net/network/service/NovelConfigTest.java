/*
 * Tests how the app fetches, signs, parses, stores and applies its remote NovelConfig. Requests
 * are read back from StubServer by path, the applied config from ConfigDataHelper.getConfig, and
 * the stored reply and fetch time from PreferenceUtil keys. Several tests feed replies straight to
 * JJNovelConfigDataGetServive.parse or rerun Application.onCreate to replay a start. The @After
 * step parses the served config file again so each test ends on the served values.
 */
package com.smart.app.jijia.novel.net.network.service;

import static com.smart.app.jijia.novel.NovelTestSupport.awaitConfig;
import static com.smart.app.jijia.novel.NovelTestSupport.drainBackgroundTasks;
import static com.smart.app.jijia.novel.NovelTestSupport.fragment;
import static com.smart.app.jijia.novel.NovelTestSupport.launchAgreed;
import static com.smart.app.jijia.novel.NovelTestSupport.shows;
import static com.smart.app.jijia.novel.NovelTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;

import com.smart.app.jijia.novel.R;
import com.smart.app.jijia.novel.activity.MainActivity;
import com.smart.app.jijia.novel.bookcity.BookCityFragment;
import com.smart.app.jijia.novel.data.PreferenceUtil;
import com.smart.app.jijia.novel.model.NovelConfig;
import com.smart.app.jijia.novel.net.network.ConfigDataHelper;
import com.smart.app.jijia.novel.recommend.RecommentFragment;
import com.smart.app.jijia.novel.util.SignUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import stubs.server.StubServer;

/** Job 6: the remote config, its request, its parsing and switches, and when it is fetched. */
@RunWith(RobolectricTestRunner.class)
public class NovelConfigTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void restoreServedConfig() throws Exception {
        // The file path is relative to the working directory. The file's content is wrapped in the
        // same code-0 envelope the tests feed to parse.
        String served = new String(Files.readAllBytes(Paths.get("stubs/data/novel/config.json")), "UTF-8");
        ConfigDataHelper.parseConfig(context, "{\"code\":0,\"data\":{\"config\":" + served + "}}");
    }

    @Test
    public void theStartFetchesASignedRequestAndAppliesTheReply() throws Exception {
        awaitConfig();
        // Reads the query of the first recorded config request. Its m parameter must be the
        // package name.
        Map<String, String> q = StubServer.get().received("/api/novel/config").get(0).query;
        assertEquals(context.getPackageName(), q.get("m"));
        // The signed text is u, v, m, d, t and aid joined with '&' in that order, with missing
        // ones as empty strings; for example, with only m=pkg present it is "&&pkg&&&". s must
        // equal SignUtil.sign of it, upper-cased.
        String signed = String.join("&", q.getOrDefault("u", ""), q.getOrDefault("v", ""), q.getOrDefault("m", ""),
                q.getOrDefault("d", ""), q.getOrDefault("t", ""), q.getOrDefault("aid", ""));
        assertEquals(SignUtil.sign(signed).toUpperCase(), q.get("s"));
        NovelConfig config = ConfigDataHelper.getConfig();
        assertEquals(Arrays.asList(3, 6), config.getThresholds());
        assertEquals(Arrays.asList(1), config.getPositions());
        assertEquals(3, config.getLimit());
        // The expected ratios are 80/600 ≈ 0.1333 and 100/600 ≈ 0.1667, compared within 1e-6.
        assertEquals(80f / 600, config.getStartRatio(), 1e-6);
        assertEquals(100f / 600, config.getEndRatio(), 1e-6);
        // The raw reply is kept under jj_novel_config_data and contains the served fap key.
        assertTrue(PreferenceUtil.getString("jj_novel_config_data", "").contains("\"fap\""));
    }

    @Test
    public void aStartAppliesTheStoredConfigAndFetchesNoneBeforeItExpires() throws Exception {
        awaitConfig();
        int fetches = StubServer.get().received("/api/novel/config").size();
        // A stored reply with cc=7 and cf=5 must come back as limit 7 and max items 5 after
        // onCreate replays the start.
        PreferenceUtil.putString("jj_novel_config_data", "{\"code\":0,\"data\":{\"config\":{\"cc\":7,\"cf\":5}}}");
        RuntimeEnvironment.getApplication().onCreate();
        drainBackgroundTasks();
        assertEquals(7, ConfigDataHelper.getConfig().getLimit());
        assertEquals(5, ConfigDataHelper.getConfig().getMaxItems());
        // The fetch time that awaitConfig saw is recent, so the replayed start sends no new config
        // request.
        assertEquals(fetches, StubServer.get().received("/api/novel/config").size());
    }

    @Test
    public void rangeSwitchesHideTheGridTheFeedAndTheTopBanner() throws Exception {
        awaitConfig();
        // A reply whose rb and bb lists hold only s=0 entries. After it, the grid, the recommend
        // list and the book city's top banner must all be GONE.
        new JJNovelConfigDataGetServive(context).parse("{\"code\":0,\"data\":{\"config\":"
                + "{\"rb\":[{\"i\":1,\"s\":0},{\"i\":2,\"s\":0}],\"bb\":[{\"i\":1,\"s\":0}]}}}");
        int before = StubServer.get().received("/novel/sdk/recommend").size();
        MainActivity activity = launchAgreed();
        View recommend = fragment(activity, RecommentFragment.class).getView();
        View bookCity = fragment(activity, BookCityFragment.class).getView();
        waitFor(() -> shows(bookCity, "大明小书生"));
        // only the bookshelf asks for recommended books
        List<StubServer.Request> asked = StubServer.get().received("/novel/sdk/recommend");
        // Exactly one new recommend request is expected after the launch, and its count parameter
        // is read from the latest one.
        assertEquals(1, asked.size() - before);
        assertEquals("50", asked.get(asked.size() - 1).query.get("count"));
        assertEquals(View.GONE, recommend.findViewById(R.id.gridNovelView).getVisibility());
        assertEquals(View.GONE, recommend.findViewById(R.id.main_page_recycler_view).getVisibility());
        assertEquals(View.GONE, bookCity.findViewById(R.id.recommend_banner_layout).getVisibility());
    }

    @Test
    public void aReplyWithANonZeroCodeKeepsTheOldConfig() throws Exception {
        awaitConfig();
        long fetched = PreferenceUtil.getLong("last_get_jjnovel_time", 0);
        // A reply with code 1 changes nothing: the served limit 3 and thresholds [3, 6] stay, and
        // the fetch time is not moved.
        new JJNovelConfigDataGetServive(context).parse("{\"code\":1,\"data\":{\"config\":{\"cc\":9,\"fap\":[1]}}}");
        assertEquals(3, ConfigDataHelper.getConfig().getLimit());
        assertEquals(Arrays.asList(3, 6), ConfigDataHelper.getConfig().getThresholds());
        assertEquals(fetched, PreferenceUtil.getLong("last_get_jjnovel_time", 0));
    }

    @Test
    public void aStoredReplyWithoutItsConfigLetsTheAppStart() throws Exception {
        awaitConfig();
        // A code-0 reply without a config is parsed and stored. The replayed onCreate must not
        // throw and must keep limit 3.
        new JJNovelConfigDataGetServive(context).parse("{\"code\":0,\"data\":{}}");
        RuntimeEnvironment.getApplication().onCreate();
        assertEquals(3, ConfigDataHelper.getConfig().getLimit());
    }

    @Test
    public void regainingTheNetworkFetchesAnExpiredConfig() throws Exception {
        launchAgreed();
        int before = StubServer.get().received("/api/novel/config").size();
        // Moves the last fetch time back 9 h (9 * 3600 * 1000 = 32,400,000 ms). A connectivity
        // broadcast must then cause exactly one new config request.
        PreferenceUtil.putLong("last_get_jjnovel_time", System.currentTimeMillis() - 9 * 3600 * 1000L);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> StubServer.get().received("/api/novel/config").size() > before);
        assertEquals(before + 1, StubServer.get().received("/api/novel/config").size());
    }
}
