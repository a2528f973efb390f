/*
 * Measures one page load and checks whether the page actually rendered. It records create, view
 * and load-start times, runs a PixelChecker on a shared background executor, and collects HTTP or
 * web errors into a PageLoadModel. The checker reports back through the PageMonitorListener
 * callbacks, which this instance both handles and forwards to the static listener list. In debug
 * mode the result is shown once both the pixel-check end and the page-finished or error time are
 * known, in whichever order they arrive. startPixelCheck must run first, because tag matching and
 * the duplicate guard depend on the state it sets.
 */
package com.ximalaya.ting.android.pagemonitor;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;

import androidx.annotation.NonNull;

import com.ximalaya.ting.android.xmutil.log.LogFacade;

import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class PageMonitor implements PageMonitorListener {

    private static final String TAG = "XmPageMonitor";

    /**
     * Pixels per sample handed to each new PixelChecker; being static, a change applies to every
     * monitor that starts a check afterwards.
     */
    public static int pixelSampleCount = 100;
    /**
     * Check timeout passed to PixelChecker, 10 * 1000 = 10000 ms.
     */
    public static int checkTimeoutMs = 10 * 1000;


    /**
     * Read by startPixelCheck: when false, checks with pageType 1 return before anything is
     * counted or recorded.
     */
    public static void setH5CheckEnabled(boolean enabled) {
        MonitorConfig.h5CheckEnabled = enabled;
    }

    /**
     * Shared by all PageMonitor instances; while null, dispatchUpload delivers nothing.
     */
    private static List<UploadCallback> uploadListeners;

    /**
     * Created lazily as a CopyOnWriteArrayList by addMonitorListener, so the notify loops can
     * iterate while listeners are added or removed; each notify method returns early while it is
     * null.
     */
    private static List<PageMonitorListener> monitorListeners;

    /**
     * One worker thread shared by every monitor, so pixel checks from different pages run one at a
     * time in submission order.
     */
    public static ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(@NonNull Runnable r) {
            return new Thread(r, "XmPageMonitorExecutor");
        }
    });

    /**
     * Created only in startPixelCheck; onPageStop, onPageFinish and recordError null-check it.
     */
    private PixelChecker pixelChecker;

    /**
     * Counts startPixelCheck calls that passed its early filters: 1 is the active check, and
     * anything above 1 means later calls arrived and were ignored.
     */
    private int checkCount = 0;
    /**
     * Set by doUpload on its first call so that later doUpload calls return at once.
     */
    private volatile boolean uploaded = false;
    /**
     * Set once onPageLoadFinished has shown the result, so repeated finish events are ignored.
     */
    private boolean finished;

    private final PageLoadModel loadModel = new PageLoadModel();

    /**
     * Weak so the monitor does not keep the web view alive; set by startWebCheck and read when
     * matching error URLs.
     */
    WeakReference<MonitoredWebView> webViewRef = null;

    /**
     * Passed to PixelChecker and used to move upload dispatch onto the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * 某些情况下缺失某些字段，需要补全数据
     */
    private void fillMissingTimestamps() {
        // Each time is filled only while still 0, so values set earlier by onPageCreate,
        // onViewCreate or onPageLoadStart are kept.
        if (loadModel.pageCreateTime == 0) {
            loadModel.pageCreateTime = System.currentTimeMillis();
            LogFacade.getInstance().error(TAG, "need call onPageCreate ");
        }
        if (loadModel.viewCreateTime == 0) {
            loadModel.viewCreateTime = System.currentTimeMillis();
            LogFacade.getInstance().error(TAG, "need call viewCreateTime ");
        }
        if (loadModel.loadStartTime == 0) {
            loadModel.loadStartTime = System.currentTimeMillis();
            LogFacade.getInstance().error(TAG, "need call viewCreateTime ");
        }
    }


    private void notifyTimeOut() {
        if (monitorListeners == null) {
            return;
        }
        for (PageMonitorListener listener : monitorListeners) {
            listener.onTimeOut();
        }
    }

    private void dispatchUpload() {
        // The upload data is built here on the calling thread, not inside the runnable.
        PageLoadModel uploadData = loadModel.createUploadData();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (uploadListeners != null) {
                    for (UploadCallback uploadListener : uploadListeners) {
                        uploadListener.onUpload(uploadData);
                    }
                }
            }
        };
        // Runs inline on the main thread and posts otherwise, so upload listeners are always
        // called on the main thread.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    private void showLoadResult() {
        // Does nothing outside debug mode. In debug mode it stores the checker's snapshot, opens
        // the configured result activity when a view context exists, and then dispatches an
        // upload.
        if (MonitorConfig.debug) {
            // pixelChecker is used without a null check, so callers rely on startPixelCheck having
            // created it.
            View view = pixelChecker.getView();
            if (view != null && view.getContext() != null && MonitorConfig.resultActivity != null) {
                MonitorConfig.snapshot = pixelChecker.getSnapshot();
                // For example, a load that started at 1000 ms and is shown at 3500 ms gives a
                // duration of 2500.
                long duration = System.currentTimeMillis() - loadModel.loadStartTime;

                Intent intent = new Intent(view.getContext(), MonitorConfig.resultActivity);
                intent.putExtra("load_time", "页面加载=" + duration + ";\n白屏检测=" + pixelChecker.getBlankCheckResult() + ";\n" + pixelChecker.getDebugInfo());
                view.getContext().startActivity(intent);
            }
            dispatchUpload();
        }
    }


    private boolean isDuplicateCheck() {
        // False for the first startPixelCheck (checkCount 1), true once a second call has been
        // counted.
        return checkCount > 1;
    }

    public void onViewCreate() {
        LogFacade.getInstance().debug(TAG, "onViewCreate");
        // Only the first call sets the time, and later calls keep it.
        if (loadModel.viewCreateTime == 0) {
            loadModel.viewCreateTime = System.currentTimeMillis();
        }
    }

    public void onPageLoadStart() {
        LogFacade.getInstance().debug(TAG, "onPageLoadStart");
        if (loadModel.loadStartTime == 0) {
            loadModel.loadStartTime = System.currentTimeMillis();
        }
    }


    public void onPageStop() {
        LogFacade.getInstance().debug(TAG, "onPageStop");
        if (pixelChecker != null && pixelChecker.isRunning()) {
            pixelChecker.stop();
        }
        // Reason 0 is used only if no result, timeout or error has already set checkOverReason.
        doUpload(0);
    }

    public void onPageLoadFinished() {
        //alread notify.
        if (finished) {
            return;
        }
        LogFacade.getInstance().debug(TAG, "onPageLoadFinished");
        loadModel.pageFinishedTime = System.currentTimeMillis();
        // The result is shown now only if the pixel check already ended or an error occurred;
        // otherwise onResult shows it once it sees pageFinishedTime. finished is set only in this
        // branch, so an earlier call just refreshes pageFinishedTime.
        if (loadModel.pixelCheckEndTime != 0 || loadModel.pageErrorTime != 0) {
            finished = true;
            showLoadResult();
        }
    }

    public void onPageFinish() {
        LogFacade.getInstance().debug(TAG, "onPageFinish");
        if (pixelChecker != null && pixelChecker.isRunning()) {
            pixelChecker.stop();
        }
        // Reason 3 marks a finished page, kept only if no earlier reason was recorded.
        doUpload(3);
    }

    @Override
    public void onMonitorError(int errorCode, String errorMsg) {
        LogFacade.getInstance().debug(TAG, "onMonitorError:" + errorCode + ",msg:" + errorMsg);
        showLoadResult();
        recordError(errorCode, errorMsg);
        notifyMonitorError(errorCode, errorMsg);
    }

    @Override
    public void onResult(CheckResult result) {
        LogFacade.getInstance().debug(TAG, "onResult");
        // checkOverReason values set here: 1 result, 2 timeout, 4 error; doUpload supplies 0 or 3
        // only while it is still -1.
        loadModel.checkOverReason = 1;
        loadModel.pixelCheckEndTime = result.endTime();
        notifyResult(result);

        // Shows the result only if the page already finished or failed; otherwise
        // onPageLoadFinished shows it later.
        if (loadModel.pageFinishedTime != 0 || loadModel.pageErrorTime != 0) {
            showLoadResult();
        }
    }

    @Override
    public void onTimeOut() {
        // Reason 2 marks a check that ran out of time.
        loadModel.checkOverReason = 2;
        LogFacade.getInstance().debug(TAG, "onTimeOut");
        if (MonitorConfig.debug) {
            View view = pixelChecker.getView();
            if (view != null && view.getContext() != null && MonitorConfig.resultActivity != null) {
                MonitorConfig.snapshot = pixelChecker.getSnapshot();
                long duration = System.currentTimeMillis() - loadModel.loadStartTime;
                Intent intent = new Intent(view.getContext(), MonitorConfig.resultActivity);
                intent.putExtra("load_time", "检测超时=" + duration + ";\n" + pixelChecker.getDebugInfo());
                view.getContext().startActivity(intent);
            }
        }
        notifyTimeOut();
        showLoadResult();
    }

    @JavascriptInterface
    public void putExtraInfo(String value) {
        LogFacade.getInstance().debug(TAG, "putExtraInfo call:" + value);
        if (!TextUtils.isEmpty(value) && !isDuplicateCheck()) {
            String query = Uri.parse(value).getEncodedQuery();
            if (TextUtils.isEmpty(query)) {
                return;
            }
            LogFacade.getInstance().debug(TAG, "useble queryStr:" + query);
            loadModel.putExtraInfo(URLDecoder.decode(query));
        }
    }

    public void onPageCreate() {
        LogFacade.getInstance().debug(TAG, "onPageCreate");
        if (loadModel.pageCreateTime == 0) {
            loadModel.pageCreateTime = System.currentTimeMillis();
        }
    }


    private void notifyMonitorError(int errorCode, String errorMsg) {
        if (monitorListeners == null) {
            return;
        }
        for (PageMonitorListener listener : monitorListeners) {
            listener.onMonitorError(errorCode, errorMsg);
        }
    }

    private void recordError(int errorCode, String errorMsg) {
        // errorCode 0 means no error yet, so only the first nonzero error is recorded and
        // uploaded.
        if (loadModel.errorCode == 0) {
            loadModel.checkOverReason = 4;
            loadModel.errorCode = errorCode;
            loadModel.errorMsg = errorMsg;
            // Setting both end times marks the check as over, so onPageLoadFinished and onResult
            // can show the result.
            loadModel.pixelCheckEndTime = System.currentTimeMillis();
            loadModel.pageErrorTime = System.currentTimeMillis();
            if (pixelChecker != null && pixelChecker.isRunning()) {
                pixelChecker.stop();
            }
            // checkOverReason is already 4 here, so doUpload keeps it.
            doUpload(4);
        }

    }

    public void onHttpError(String tag, int httpErrorCode, String msg) {
        if (isDuplicateCheck()) {
            return;
        }
        LogFacade.getInstance().debug(TAG, "onHttpError:" + tag + ",httpErrorCode:" + httpErrorCode + ",msg:" + msg);
        // The error counts only if it belongs to the page being checked, meaning its tag equals
        // the tag passed to startPixelCheck or the web page's current URL.
        MonitoredWebView webView = webViewRef != null ? webViewRef.get() : null;
        // loadModel.tag is set only by startPixelCheck, so HTTP errors that arrive before a check
        // starts are dropped.
        if (loadModel.tag != null && (TextUtils.equals(tag, loadModel.tag) || (webView != null && TextUtils.equals(tag, webView.getUrl())))) {
            //http 错误
            showLoadResult();
            // -1000 marks HTTP errors, and onWebMonitorError uses -1001 for web errors.
            int errorCode = -1000;
            notifyMonitorError(errorCode, msg);
            recordError(errorCode, "onHttpError:" + tag + ",httpErrorCode:" + httpErrorCode + ",msg:" + msg);
        }
    }

    public static boolean removeMonitorListener(PageMonitorListener l) {
        if (monitorListeners == null || l == null) {
            return false;
        }
        return monitorListeners.remove(l);
    }

    public void onWebMonitorError(int errorCode, String errorMsg) {
        LogFacade.getInstance().debug(TAG, "onMonitorError:" + errorCode + ",msg:" + errorMsg);
        if (isDuplicateCheck()) {
            return;
        }
        MonitoredWebView webView = webViewRef != null ? webViewRef.get() : null;
        String url = webView != null ? webView.getUrl() : "";
        String originUrl = webView != null ? webView.getOriginUrl() : "";
        // If the view has been collected, both URLs are "" and never match, because
        // startPixelCheck rejects an empty tag.
        if (loadModel.tag != null && (TextUtils.equals(url, loadModel.tag) || TextUtils.equals(originUrl, loadModel.tag))) {
            showLoadResult();
            int errCode = -1001;
            notifyMonitorError(errorCode, errorMsg);
            recordError(errCode, "code:" + errorCode + ",msg:" + errorMsg);
        }
    }

    /**
     * Only the first call that passes the filters starts a checker. Calls rejected for a disabled
     * H5 check, an OS below API 21 or an empty tag return before checkCount changes.
     */
    public void startPixelCheck(int pageType, View view, String tag, int sampleCount, float percent) {
        LogFacade.getInstance().debug(TAG, "checkBitmap");
        // pageType 1 is an H5 page
        if (pageType == 1 && !MonitorConfig.h5CheckEnabled) {
            LogFacade.getInstance().info(TAG, "h5 view load check close");
            return;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            LogFacade.getInstance().info(TAG, "os version < 21");
            return;
        }
        if (TextUtils.isEmpty(tag)) {
            return;
        }
        // Runs before the duplicate test, so even a repeated call fills any missing timestamps.
        fillMissingTimestamps();
        // A later call only raises checkCount, which makes isDuplicateCheck true and turns off
        // extra info and error handling.
        if (checkCount > 0) {
            checkCount++;
            return;
        }
        checkCount++;
        this.loadModel.tag = tag;
        this.loadModel.pageType = pageType;
        // The checker gets this monitor as its listener and the main handler.
        pixelChecker = new PixelChecker(view, this, mainHandler);
        pixelChecker.setDebug(MonitorConfig.debug);
        pixelChecker.setSampleCount(sampleCount);
        pixelChecker.setPercent(percent);
        pixelChecker.setPixelSampleCount(pixelSampleCount);
        pixelChecker.setTimeout((long) checkTimeoutMs);
        pixelChecker.setStartTime(System.currentTimeMillis());
        // Runs on the shared single-thread executor, queued behind any other monitor's check.
        executor.submit(pixelChecker);
    }

    public void startWebCheck(MonitoredWebView view) {
        if (view == null) {
            return;
        }
        String url = view.getOriginUrl();
        // The original URL is preferred as the tag. The current URL is the fallback, and
        // onWebMonitorError matches against either of them.
        String tag = TextUtils.isEmpty(url) ? view.getUrl() : url;
        // Only a third or later call returns here; a second call still replaces webViewRef before
        // startPixelCheck counts it as a duplicate.
        if (isDuplicateCheck()) {
            LogFacade.getInstance().warn(TAG, "has monitor one before");
            return;
        }
        webViewRef = new WeakReference<>(view);
        // H5 checks use the sample count and percent from MonitorConfig.
        startPixelCheck(1, view.webView(), tag, MonitorConfig.h5SampleCount, MonitorConfig.h5Percent);
    }

    private void notifyResult(CheckResult result) {
        if (monitorListeners == null) {
            return;
        }
        for (PageMonitorListener listener : monitorListeners) {
            listener.onResult(result);
        }
    }

    public static void addMonitorListener(PageMonitorListener l) {
        if (monitorListeners == null) {
            monitorListeners = new CopyOnWriteArrayList<>();
        }
        // Null and already present listeners are ignored.
        if (l != null && !monitorListeners.contains(l)) {
            monitorListeners.add(l);
        }
    }


    public void doUpload(int reason) {
        if (uploaded) {
            return;
        }
        LogFacade.getInstance().debug(TAG, "doUpload");
        uploaded = true;
        // -1 means no reason yet. For example, after onResult sets 1, a later doUpload(3) still
        // uploads reason 1.
        if (loadModel.checkOverReason == -1) {
            loadModel.checkOverReason = reason;
        }
        dispatchUpload();

    }

    public void putExtraKeyValue(String key, String value) {
        if (isDuplicateCheck()) {
            return;
        }
        // Both key and value must be non-empty, and pairs are ignored once a duplicate check has
        // been counted.
        if (TextUtils.isEmpty(value) || TextUtils.isEmpty(key)) {
            return;
        }
        LogFacade.getInstance().debug(TAG, "key:" + key + ",value:" + value);
        loadModel.putExtraInfo(key, value);
    }


}
