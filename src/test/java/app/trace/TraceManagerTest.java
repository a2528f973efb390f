/*
 * Checks end to end, under Robolectric, the trace pipeline that ImportSDKHelper.initXLog sets up.
 * The first test points the upload URL at a local OfflineServer and logs ten events through fresh
 * XmLogger instances. It then polls the server's recorded uploads until the last event arrives,
 * and checks the event line format and the head of the first upload. The second test forces one
 * vtTrack event to be logged and reads it back from TraceManager's stored events.
 */
package app.trace;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import app.trace.util.SessionIdProvider;

import com.ximalaya.ting.android.adsdk.bridge.importsdk.IXmLogger;
import com.ximalaya.ting.android.adsdk.bridge.importsdk.ImportSDKHelper;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.server.OfflineServer;

/**
 * TraceManager as the ad SDK's start sets it up (ImportSDKHelper.initXLog): events the SDK logs
 * through its XmLogger reach the log server through LogUploader's queue, under the upload's head.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TraceManagerTest {

    @Test
    public void loggedEventsAreUploaded() throws Exception {
        String base = OfflineServer.start();
        // The upload URL is set before initXLog runs and before any event is logged, so it is
        // already in place when the trace stack starts.
        System.setProperty("trace.upload.url", base + "xrc/open/v1?v=v3");
        // what the ad SDK's start calls (AggregationSdkManager.initLogger)
        ImportSDKHelper.initXLog(RuntimeEnvironment.getApplication(), "3001");
        // initialized is an atomic flag, so this proves the init actually ran rather than
        // returning early.
        assertTrue(TraceManager.initialized.get());
        for (int i = 0; i < 10; i++) {
            // Each round builds a new logger of type adTrace and subType show, and adds one adId
            // field from ad-0 to ad-9 before handing it off with toLog.
            IXmLogger logger = ImportSDKHelper.newXmLogger("adTrace", "show");
            logger.put("adId", "ad-" + i);
            logger.toLog();
        }
        long end = System.currentTimeMillis() + 60000; // the rest of a batch waits for the queue's 10 s gap
        // The loop polls every 50 ms until ad-9 shows up or 60 s pass. A timeout does not fail
        // here, and the asserts below report the whole uploaded text as their message.
        while (!OfflineServer.uploadedLogs.toString().contains("ad-9") && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        String uploaded = OfflineServer.uploadedLogs.toString();
        // Events are expected as a "type=...&&subType=..." prefix followed by their JSON fields,
        // so both the first and the last adId must appear.
        assertTrue(uploaded, uploaded.contains("type=adTrace&&subType=show"));
        assertTrue(uploaded, uploaded.contains("\"adId\":\"ad-0\"") && uploaded.contains("\"adId\":\"ad-9\""));
        // each upload is headed by the app, the device and the session
        String first = OfflineServer.uploadedLogs.get(0);
        // The head is the text up to and including the first '}', so it is read as the first flat
        // JSON object of the upload.
        String head = first.substring(0, first.indexOf('}') + 1);
        // deviceId only has to be non-empty, while sessionId must equal the value
        // SessionIdProvider gives for the same application.
        assertTrue(head, head.contains("\"appId\":\"3001\"") && head.matches(".*\"deviceId\":\"[^\"]+\".*")
                && head.contains("\"sessionId\":\"" + SessionIdProvider.getSessionId(RuntimeEnvironment.getApplication()) + "\""));
    }

    @Test
    public void aStoredVtTrackEventKeepsItsSequence() throws Exception {
        ImportSDKHelper.initXLog(RuntimeEnvironment.getApplication(), "3001");
        // Forcing is switched off again in finally, so a throwing logMessage cannot leave it on
        // for the rest of the run.
        TraceManager.setForceLog(true);
        try {
            TraceManager.logMessage("vtTrack", "click", "{\"page\":\"home\"}");
        } finally {
            TraceManager.setForceLog(false);
        }
        List<TraceManager.TraceEvent> stored = TraceManager.loadEvents();
        // The last stored event is taken to be the one just logged. Its log string must keep the
        // JSON payload and carry a seq field.
        String line = stored.get(stored.size() - 1).toLogString();
        assertTrue(line, line.contains("\"page\":\"home\"") && line.contains("\"seq\":"));
    }
}
