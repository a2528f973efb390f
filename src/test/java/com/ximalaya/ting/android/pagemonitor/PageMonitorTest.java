package com.ximalaya.ting.android.pagemonitor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The pixel check reports a page that stays blank as a timeout, and a painted page as a result.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PageMonitorTest {

    /** Checks a 200x200 view; answers "timeout", "result" or "error". */
    static String check(final View view) throws Exception {
        view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 200, 200);
        final String[] outcome = {null};
        PageMonitorListener listener = new PageMonitorListener() {
            @Override
            public void onTimeOut() {
                outcome[0] = "timeout";
            }

            @Override
            public void onMonitorError(int errorCode, String errorMsg) {
                outcome[0] = "error";
            }

            @Override
            public void onResult(CheckResult result) {
                outcome[0] = "result";
            }
        };
        PageMonitor.addMonitorListener(listener);
        PageMonitor.checkTimeoutMs = 600;
        PageMonitor monitor = new PageMonitor();
        monitor.onPageCreate();
        monitor.onViewCreate();
        monitor.onPageLoadStart();
        monitor.startWebCheck(new MonitoredWebView() {
            @Override
            public View webView() {
                return view;
            }

            @Override
            public String getUrl() {
                return "http://127.0.0.1/page.html";
            }

            @Override
            public String getOriginUrl() {
                return "http://127.0.0.1/page.html";
            }
        });
        long end = System.currentTimeMillis() + 10000;
        while (outcome[0] == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        PageMonitor.removeMonitorListener(listener);
        return outcome[0];
    }

    @Test
    public void blankPageTimesOutAndPaintedPageGivesResult() throws Exception {
        View blank = new View(RuntimeEnvironment.getApplication());
        blank.setBackgroundColor(Color.WHITE);
        assertEquals("timeout", check(blank));

        View painted = new View(RuntimeEnvironment.getApplication()) {
            @Override
            protected void onDraw(Canvas canvas) {
                canvas.drawColor(Color.WHITE);
                android.graphics.Paint p = new android.graphics.Paint();
                p.setColor(Color.BLUE);
                canvas.drawRect(0, 0, 200, 100, p);
            }
        };
        painted.setWillNotDraw(false);
        assertEquals("result", check(painted));
    }
}
