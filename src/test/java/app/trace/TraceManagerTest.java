package app.trace;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import app.trace.config.ResponseMeta;
import com.ximalaya.ting.android.common.LogUploader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.server.OfflineServer;

/**
 * Trace events logged through TraceManager reach the log server through LogUploader's queue.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TraceManagerTest {

    @Test
    public void loggedEventsAreUploaded() throws Exception {
        String base = OfflineServer.start();
        System.setProperty("trace.upload.url", base + "xrc/open/v1?v=v3");
        Application app = RuntimeEnvironment.getApplication();
        TraceManager.init(app, new ResponseMeta(new LogUploader(app, null, false)));
        for (int i = 0; i < 10; i++) {
            TraceManager.log(TraceManager.TraceEvent.create("adTrace", "show").putString("adId", "ad-" + i));
        }
        long end = System.currentTimeMillis() + 20000;
        while (!OfflineServer.uploadedLogs.toString().contains("ad-9") && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        String uploaded = OfflineServer.uploadedLogs.toString();
        assertTrue(uploaded, uploaded.contains("type=adTrace&&subType=show"));
        assertTrue(uploaded, uploaded.contains("\"adId\":\"ad-0\"") && uploaded.contains("\"adId\":\"ad-9\""));
    }
}
