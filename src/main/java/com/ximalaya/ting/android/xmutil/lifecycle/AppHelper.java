/*
 * Static access point that holds the process Application, registers the shared ActivityTracker on
 * it and offers main-thread and worker-thread posting. init, or getApplication when nothing is
 * held yet, does the registration, starts the worker HandlerThread and sets the debug flag from
 * the manifest, and runOnWorker drops runnables until that has happened. When no Application is
 * supplied, one is fetched from ActivityThread by reflection.
 */
package com.ximalaya.ting.android.xmutil.lifecycle;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.ximalaya.ting.android.xmutil.log.LogFacade;

public class AppHelper {

    @SuppressLint("StaticFieldLeak")
    private static Application application = null;
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    private static Handler workerHandler;
    private static ActivityTracker activityTracker = new ActivityTracker();
    /**
     * Also decides whether fetchApplication throws on failure; every init call overwrites it with
     * the debuggable flag, replacing an earlier setDebug value.
     */
    private static boolean debug = false;

    /**
     * 初始化 AppHelper
     * just init AppHelper
     *
     * @param app application
     */
    public static void init(Application app) {
        ensureWorkerThread();
        if (application == null) {
            application = (app == null ? fetchApplication() : app);
            application.registerActivityLifecycleCallbacks(activityTracker);
        } else {
            // Re-init with an Application of a different class moves the tracker: it is
            // unregistered from the old one, its activity list is emptied and it is registered on
            // the new one; the same class or a null app changes nothing.
            if (app != null && app.getClass() != application.getClass()) {
                application.unregisterActivityLifecycleCallbacks(activityTracker);
                activityTracker.activities.clear();
                application = app;
                app.registerActivityLifecycleCallbacks(activityTracker);
            }
        }
        setDebug(isDebuggable());
    }

    /**
     * 是否是debug版本
     * apk build by debug format
     *
     * @return true if debug, or false
     */
    public static boolean isDebuggable() {
        boolean debuggable = false;
        try {
            // Uses the reflectively fetched Application rather than the held one; if
            // fetchApplication throws, or returns null, the exception is caught and the result is
            // false.
            Application app = fetchApplication();
            debuggable = 0 != (app.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE);
        } catch (Exception ignored) {

        }

        return debuggable;
    }

    /**
     * 获取 Application
     * get Application Instance
     *
     * @return application
     */
    public static Application getApplication() {
        if (application != null) {
            return application;
        }
        Application app = fetchApplication();
        init(app);
        return app;
    }

    /**
     * 获取栈顶的Activity
     * get current running activity
     *
     * @return an activity
     */
    public static Activity getTopActivity() {
        return activityTracker.getTopActivity();
    }

    static ActivityTracker getActivityTracker() {
        return activityTracker;
    }

    private static void ensureWorkerThread() {
        if (workerHandler != null) return;
        // getLooper blocks until the started thread has prepared its looper, so the handler is
        // usable at once.
        HandlerThread innerThread = new HandlerThread("xmutil_thread_in_xmhelper");
        innerThread.setPriority(Thread.MAX_PRIORITY);
        innerThread.start();

        workerHandler = new Handler(innerThread.getLooper());
    }

    private static Application fetchApplication() {
        try {
            Class<?> atClass = Class.forName("android.app.ActivityThread");
            Object atObj = atClass.getMethod("currentActivityThread").invoke(null);
            Application app = (Application) atClass.getMethod("getApplication").invoke(atObj);
            // In debug mode a null result or any reflective failure becomes a
            // NullPointerException; otherwise the failure is only logged and null is returned.
            if (app == null && isDebug()) {
                throw new NullPointerException("u should init first");
            } else {
                return app;
            }
        } catch (Exception e) {
            LogFacade.getInstance().debug("XmAppHelper", e.getMessage());
            if (isDebug()) {
                throw new NullPointerException("u should init first");
            }
        }
        return null;
    }


    /**
     * 在子线程执行
     * execute in inner thead
     *
     * @param runnable runnable
     */
    public static void runOnWorker(Runnable runnable) {
        if (runnable == null || workerHandler == null) {
            return;
        }
        workerHandler.post(runnable);
    }


    /**
     * debug 模式
     * is debug mode
     */
    public static boolean isDebug() {
        return debug;
    }

    /**
     * 设置debug模式
     */
    public static void setDebug(boolean debug) {
        AppHelper.debug = debug;
    }

    /**
     * 关注应用前后台切换
     */
    public static void addLifecycleListener(ForegroundListener listener) {
        if (listener != null) {
            getActivityTracker().addListener(listener);
        }
    }

    /**
     * 将runnable放入主线程执行
     * run on ui thread
     *
     * @param runnable to runnable
     */
    public static void runOnMainThread(Runnable runnable) {
        if (runnable == null) return;
        // On the main thread the runnable runs synchronously before this returns; from any other
        // thread it is queued on the main looper.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }
}
