/*
 * Drives the SDK's page monitor with plain views that stand in for a WebView. check lays a view
 * out, records which listener callback fires, calls the monitor's page steps and pumps the main
 * looper until an outcome arrives. The test expects a view painted only white to time out and a
 * view with blue on it to give a result.
 */
package com.ximalaya.ting.android.pagemonitor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import com.ximalaya.ting.android.adsdk.bridge.importsdk.IPageMonitor;
import com.ximalaya.ting.android.adsdk.bridge.importsdk.ImportSDKHelper;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The SDK's page monitor (ImportSDKHelper.newPageMonitor, as the hybrid view uses it) reports a
 * WebView page that stays blank as a timeout, and a painted page as a result.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PageMonitorTest {

    /** Checks a 200x200 view through the SDK's page monitor; answers "timeout", "result" or "error". */
    static String check(final View view) throws Exception {
        // Exact specs fix the view at 200x200, and layout gives it those bounds, so the monitor
        // draws a sized view.
        view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 200, 200);
        // one draw beforehand loads the native graphics, so the monitor's timed draws are not slow
        view.draw(new Canvas(android.graphics.Bitmap.createBitmap(200, 200, android.graphics.Bitmap.Config.ARGB_8888)));
        // The one-element array lets the anonymous listener hand its outcome back, because
        // captured locals must be effectively final; a later callback overwrites an earlier one.
        final String[] outcome = {null};
        ImportSDKHelper.addMonitorListener(new IPageMonitor.IMonitorListener() {
            @Override
            public void onResult(IPageMonitor.IMonitorResult result) {
                outcome[0] = "result";
            }

            @Override
            public void onMonitorError(int errorCode, String errorMsg) {
                outcome[0] = "error";
            }

            @Override
            public void onTimeOut() {
                outcome[0] = "timeout";
            }
        });
        // This static is set before newPageMonitor, which makes the monitor's wait 3 s, well
        // inside the 30 s that the loop below allows.
        PageMonitor.checkTimeoutMs = 3000;
        IPageMonitor monitor = ImportSDKHelper.newPageMonitor();
        // The calls follow a page's order: page created, view created, load started, then the view
        // handed over to be watched.
        monitor.onPageCreate();
        monitor.onViewCreate();
        monitor.onPageLoadStart();
        monitor.webviewMonitor(new IPageMonitor.IWebView() {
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

            @Override
            public IPageMonitor.ICopyBackForwardList getCopyBackForwardList() {
                return null;
            }
        });
        // Each pass runs the main looper's due tasks, where posted work and callbacks land, then
        // sleeps 10 ms; after 30 s the method returns null.
        long end = System.currentTimeMillis() + 30000;
        while (outcome[0] == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return outcome[0];
    }

    @Test
    public void blankPageTimesOutAndPaintedPageGivesResult() throws Exception {
        // a page that draws nothing but its white background (Robolectric's WebView has no size)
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
        // This makes sure onDraw runs, so the view shows white with a 200x100 blue top half.
        painted.setWillNotDraw(false);
        assertEquals("result", check(painted));
    }
}
