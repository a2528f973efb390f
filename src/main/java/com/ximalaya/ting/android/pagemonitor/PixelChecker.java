/*
 * Runs on a worker thread. It repeatedly hands a draw of the watched view to the main thread,
 * waits on a latch for the bitmap, and measures how much of a sample grid one colour covers. At
 * most one listener call ends a check, and it is made on the thread running run(); an interrupt
 * ends the check with no call. The setters and setStartTime must be called before run. The
 * snapshot, the blank or not-blank text and the per-snapshot share log stay readable afterwards.
 */
package com.ximalaya.ting.android.pagemonitor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Checks, on a worker thread, whether a view has been painted: every timeout/sampleCount ms it
 * draws the view on the main thread and samples pixelSampleCount pixels on a grid. While one
 * colour covers at least `percent` of the samples the page is blank; the first non-blank
 * snapshot gives onResult, a page still blank at the timeout gives onTimeOut.
 */
public class PixelChecker implements Runnable {
    /**
     * Held weakly; once the view is collected, the next draw returns null and the check ends with
     * onMonitorError.
     */
    private final WeakReference<View> viewRef;
    private final PageMonitorListener listener;
    private final Handler mainHandler;
    private boolean debug;
    private int sampleCount = 10;
    private float percent = 0.95f;
    private int pixelSampleCount = 100;
    private long timeout = 10000;
    private long startTime;
    /**
     * Volatile, so a stop() from another thread is seen at the loop checks.
     */
    private volatile boolean running;
    private volatile Bitmap snapshot;
    private String blankCheckResult = "";
    private final StringBuilder debugInfo = new StringBuilder();

    public PixelChecker(View view, PageMonitorListener listener, Handler mainHandler) {
        this.viewRef = new WeakReference<>(view);
        this.listener = listener;
        this.mainHandler = mainHandler;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void setSampleCount(int sampleCount) {
        this.sampleCount = Math.max(1, sampleCount);
    }

    public void setPercent(float percent) {
        this.percent = percent;
    }

    public void setPixelSampleCount(int pixelSampleCount) {
        this.pixelSampleCount = Math.max(1, pixelSampleCount);
    }

    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public View getView() {
        return viewRef.get();
    }

    public Bitmap getSnapshot() {
        return snapshot;
    }

    public String getBlankCheckResult() {
        return blankCheckResult;
    }

    public String getDebugInfo() {
        return debugInfo.toString();
    }

    public boolean isRunning() {
        return running;
    }

    public void stop() {
        running = false;
    }

    @Override
    public void run() {
        running = true;
        // The default 10000 ms over 10 samples gives a snapshot every 1000 ms. The floor of 1
        // keeps a tiny timeout from looping with no sleep, and its setter keeps sampleCount at
        // least 1, so this never divides by zero.
        long interval = Math.max(1, timeout / sampleCount);
        try {
            while (running) {
                Thread.sleep(interval);
                // Checked again after the sleep, so a stop during the wait draws and reports
                // nothing.
                if (!running) {
                    return;
                }
                Bitmap bitmap = drawOnMainThread();
                // Null covers a collected view, a zero-sized view, and a main thread that did not
                // draw within the timeout.
                if (bitmap == null) {
                    running = false;
                    listener.onMonitorError(-1, "view is gone or has no size");
                    return;
                }
                snapshot = bitmap;
                float share = dominantShare(bitmap);
                debugInfo.append("share=").append(share).append(";");
                // Example: 100 samples with 80 of one colour give 0.8, below the default 0.95, so
                // the page counts as painted.
                if (share < percent) {
                    blankCheckResult = "not blank";
                    running = false;
                    listener.onResult(new CheckResult(startTime, System.currentTimeMillis(), debugInfo.toString(), bitmap));
                    return;
                }
                blankCheckResult = "blank";
                // Elapsed time runs from startTime, not from when run began. Left at its default
                // of 0, the first blank snapshot already times out.
                if (System.currentTimeMillis() - startTime >= timeout) {
                    running = false;
                    listener.onTimeOut();
                    return;
                }
            }
        } catch (InterruptedException e) {
            // An interrupt stops the check without any listener call.
            running = false;
        }
    }

    private Bitmap drawOnMainThread() throws InterruptedException {
        final Bitmap[] out = new Bitmap[1];
        final CountDownLatch done = new CountDownLatch(1);
        // Views are drawn on the main thread, so the worker posts the draw and blocks until it has
        // run.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    View view = viewRef.get();
                    if (view != null && view.getWidth() > 0 && view.getHeight() > 0) {
                        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
                        view.draw(new Canvas(bitmap));
                        out[0] = bitmap;
                    }
                } finally {
                    // Counted down in finally, so a draw that throws still releases the worker,
                    // which then gets null.
                    done.countDown();
                }
            }
        });
        // Waits at most timeout ms; a post the main thread never ran is treated as no bitmap.
        if (!done.await(timeout, TimeUnit.MILLISECONDS)) {
            return null;
        }
        return out[0];
    }

    /** The share of grid samples that have the most common colour. */
    private float dominantShare(Bitmap bitmap) {
        // Builds a square grid close to pixelSampleCount. A count of 100 gives a 10 by 10 grid; 50
        // gives round(7.07) = 7, so 49 samples.
        int side = Math.max(1, (int) Math.round(Math.sqrt(pixelSampleCount)));
        Map<Integer, Integer> counts = new HashMap<>();
        int total = 0;
        int best = 0;
        for (int i = 0; i < side; i++) {
            for (int j = 0; j < side; j++) {
                // Takes each cell's centre, always inside the bitmap since i + 0.5 < side. A width
                // of 1080 with side 10 gives x = 54, 162, and so on up to 1026.
                int x = (int) ((i + 0.5f) * bitmap.getWidth() / side);
                int y = (int) ((j + 0.5f) * bitmap.getHeight() / side);
                int color = bitmap.getPixel(x, y);
                Integer c = counts.get(color);
                int n = c == null ? 1 : c + 1;
                counts.put(color, n);
                best = Math.max(best, n);
                total++;
            }
        }
        // total is at least 1 because side is; 97 of 100 samples in one colour give 0.97.
        return total == 0 ? 1f : (float) best / total;
    }
}
