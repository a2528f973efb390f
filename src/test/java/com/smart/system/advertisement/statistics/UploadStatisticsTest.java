/*
 * Checks UploadStatisticsManager.uploadIfNeeded against a local AdaggServer. setUp points
 * AdHostConfig.hostDomain at the server, sets the log interval and row threshold on
 * AdConfigParser's static fields, backdates the last report time and reports WiFi. Each test
 * records clicks through AdReporter into CommonStatisticDao's table before asking for an upload.
 * Where nothing should happen there is no event to wait for, so the tests sleep a fixed 500 ms
 * before asserting.
 */
package com.smart.system.advertisement.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.smart.system.advertisement.config.AdConfigData;
import com.smart.system.advertisement.config.AdConfigParser;
import com.smart.system.advertisement.core.store.ConfigTimeStore;
import com.smart.system.advertisement.report.AdReporter;
import com.smart.system.advertisement.statistics.db.CommonStatisticDao;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.robolectric.Shadows.shadowOf;

import stubs.server.AdaggServer;

/**
 * Job 5: events go into SmartAdStatisticDB.db; on WiFi, past the interval and above the row
 * threshold they are uploaded, and the rows are deleted only when the server accepts them.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadStatisticsTest {
    private Context context;
    private CommonStatisticDao dao;

    @Before
    public void setUp() throws Exception {
        com.smart.system.advertisement.AdTestSupport.settle();
        String base = AdaggServer.start();
        com.smart.system.advertisement.common.host.AdHostConfig.hostDomain = base;
        context = RuntimeEnvironment.getApplication();
        dao = CommonStatisticDao.getInstance(context);
        AdConfigParser.logInterval = 60000;
        AdConfigParser.logCountThreshold = 2;
        // Two minutes ago is past the 60000 ms interval, and with a threshold of 2 three rows are
        // above it.
        ConfigTimeStore.getInstance(context).setLastReportTime(System.currentTimeMillis() - 120000);
        setNetwork(ConnectivityManager.TYPE_WIFI);
    }

    private void setNetwork(int type) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    private void recordClicks(int n) throws Exception {
        AdConfigData config = new AdConfigData("1110001", "gdt_banner_434", "F434", 4);
        config.partnerName = "TC";
        // Rows from earlier tests may remain, so the wait compares against the count taken here.
        int before = dao.count();
        for (int i = 0; i < n; i++) {
            AdReporter.reportClick(context, config, "F434");
        }
        // Polls until the table has grown by n, because reportClick may return before its row is
        // written.
        com.smart.system.advertisement.AdTestSupport.await(() -> dao.count() == before + n);
    }

    @Test
    public void uploadsOnWifiAndDeletesTheRowsOnlyWhenAccepted() throws Exception {
        AdaggServer.setAcceptUploads(false);
        int rowsBefore = dao.count();
        // Three rows over threshold 2, on WiFi and past the interval: every condition for an
        // upload holds, so only the refusal keeps the rows.
        recordClicks(3);
        int eventsBefore = AdaggServer.EVENTS.size();
        UploadStatisticsManager.getInstance(context).uploadIfNeeded();
        Thread.sleep(500);
        assertEquals("refused upload keeps the rows", rowsBefore + 3, dao.count());

        AdaggServer.setAcceptUploads(true);
        // Set again so the interval check passes whatever the refused attempt stored.
        ConfigTimeStore.getInstance(context).setLastReportTime(System.currentTimeMillis() - 120000);
        UploadStatisticsManager.getInstance(context).uploadIfNeeded();
        com.smart.system.advertisement.AdTestSupport.await(() -> dao.count() == 0);
        // The accepted upload sends every row, earlier tests' rows included, as one event each;
        // the last is one of these clicks, carrying F434 under value.v4.
        assertEquals(eventsBefore + rowsBefore + 3, AdaggServer.EVENTS.size());
        JSONObject event = AdaggServer.EVENTS.get(AdaggServer.EVENTS.size() - 1);
        assertEquals(AdReporter.EVENT_CLICK, event.getInt("event_id"));
        assertEquals("F434", event.getJSONObject("value").getString("v4"));
    }

    @Test
    public void noUploadOffWifiBeforeTheIntervalOrAtTheRowThreshold() throws Exception {
        int rowsBefore = dao.count();
        recordClicks(3);
        int eventsBefore = AdaggServer.EVENTS.size();

        // Three calls, each held back by one condition: a mobile network; then WiFi with a report
        // one second ago, within the 60000 ms interval; then threshold 3, which three rows,
        // starting from an empty table, reach but do not pass.
        setNetwork(ConnectivityManager.TYPE_MOBILE);
        UploadStatisticsManager.getInstance(context).uploadIfNeeded();
        setNetwork(ConnectivityManager.TYPE_WIFI);
        ConfigTimeStore.getInstance(context).setLastReportTime(System.currentTimeMillis() - 1000);
        UploadStatisticsManager.getInstance(context).uploadIfNeeded();
        AdConfigParser.logCountThreshold = 3;
        ConfigTimeStore.getInstance(context).setLastReportTime(System.currentTimeMillis() - 120000);
        UploadStatisticsManager.getInstance(context).uploadIfNeeded();
        Thread.sleep(500);
        assertEquals(eventsBefore, AdaggServer.EVENTS.size());
        assertEquals(rowsBefore + 3, dao.count());

        // past 24 hours the threshold no longer holds it back
        ConfigTimeStore.getInstance(context).setLastReportTime(System.currentTimeMillis() - 25 * 3600 * 1000L);
        UploadStatisticsManager.getInstance(context).uploadIfNeeded();
        com.smart.system.advertisement.AdTestSupport.await(() -> dao.count() == 0);
        // At least three new events, since rows left by earlier tests add more.
        assertTrue(AdaggServer.EVENTS.size() >= eventsBefore + 3);
    }
}
