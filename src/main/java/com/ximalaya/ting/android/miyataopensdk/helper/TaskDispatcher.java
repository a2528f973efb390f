/*
 * Runs work on the main thread through one shared Handler bound to the main Looper, and lets
 * callers group posted Runnables under a tag so they can be removed together. Tagged posts are
 * recorded in a static map from weak references to tags onto lists of weak references to the
 * Runnables. removeByTag finds the key by calling equals on the referents, removes each Runnable
 * it can still reach from the Handler, and then drops the entry. Plain posts bypass the map and
 * can only be removed one by one through cancel.
 */
package com.ximalaya.ting.android.miyataopensdk.helper;

import android.os.Handler;
import android.os.Looper;

import com.ximalaya.ting.android.miyataopensdk.support.ToastUtil;
import com.ximalaya.ting.android.opensdk.constants.ConstantsOpenSdk;

import java.lang.ref.WeakReference;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 线程任务调度器
 */
public class TaskDispatcher {

    /**
     * The Handler is created on the first getHandler call through the holder idiom.
     */
    private static class HandlerHolder {
        private static final Handler HANDLER = new Handler(Looper.getMainLooper());
    }

    public static Handler getHandler() {
        return HandlerHolder.HANDLER;
    }

    /**
     * 主线程调用，已在主线程时直接执行
     */
    public static void postOnMain(Runnable runnable) {
        if (runnable == null) {
            return;
        }
        // Already on the main thread, the runnable runs inline before postOnMain returns.
        // Otherwise it is queued and runs later.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            runnable.run();
        } else {
            getHandler().post(runnable);
        }
    }

    /**
     * 取消runnable
     */
    public static void cancel(Runnable runnable) {
        if (runnable == null) {
            return;
        }
        // removeCallbacks removes every pending post of this instance, whether or not it was
        // posted with a tag.
        getHandler().removeCallbacks(runnable);
    }

    /**
     * 主线程调用
     */
    public static void post(Runnable runnable) {
        // Unlike postOnMain, this always queues, even when called on the main thread.
        getHandler().post(runnable);
    }

    /**
     * 主线程Delayed任务
     */
    public static void postDelayed(Runnable runnable, long delayMillis) {
        getHandler().postDelayed(runnable, delayMillis);
    }

    public static void postWithTag(Object tag, Runnable runnable) {
        if (tag == null || runnable == null) {
            // Bad arguments only show a toast in debug builds; in other builds they are dropped
            // silently.
            if (ConstantsOpenSdk.isDebug) {
                ToastUtil.showLongToast("runnable为空，或者tag为空！");
            }
            return;
        }
        // The runnable is recorded before posting so that removeByTag can find it.
        registerRunnable(tag, runnable);
        getHandler().post(runnable);
    }

    /**
     * 查找与tag相等的弱引用key，可能找不到
     */
    private static WeakReference findTagKey(Object tag) {
        // Scans every key in turn. Keys whose tag has been collected are skipped here but not
        // removed.
        if (runnableMap == null || runnableMap.size() == 0) {
            return null;
        }
        for (WeakReference weakReference : runnableMap.keySet()) {
            Object key = weakReference.get();
            if (key != null && key.equals(tag)) {
                return weakReference;
            }
        }
        return null;
    }

    public static void postDelayedWithTag(Object tag, Runnable runnable, long delayMillis) {
        if (tag == null || runnable == null) {
            if (ConstantsOpenSdk.isDebug) {
                ToastUtil.showLongToast("runnable为空，或者tag为空！");
            }
            return;
        }
        registerRunnable(tag, runnable);
        getHandler().postDelayed(runnable, delayMillis);
    }

    /**
     * Created in registerRunnable and null until the first tagged post.
     */
    private static ConcurrentMap<WeakReference<Object>, CopyOnWriteArrayList<WeakReference<Runnable>>> runnableMap;

    private static void registerRunnable(Object tag, Runnable runnable) {
        // An existing key must be reused because WeakReference does not override equals. A new
        // reference to an equal tag would otherwise become a separate map entry.
        WeakReference weakReferenceKey = findTagKey(tag);
        if (weakReferenceKey == null) {
            weakReferenceKey = new WeakReference(tag);
        }

        if (runnableMap == null) {
            runnableMap = new ConcurrentHashMap<>();
        }

        CopyOnWriteArrayList<WeakReference<Runnable>> runnableList;
        if (runnableMap.get(weakReferenceKey) == null) {
            runnableList = new CopyOnWriteArrayList<>();
        } else {
            runnableList = runnableMap.get(weakReferenceKey);
        }

        // Stored weakly, but the Handler queue keeps a pending runnable reachable, so removeByTag
        // can still find anything not yet run.
        runnableList.add(new WeakReference<>(runnable));
        // put is needed for a newly created list; for an existing one it maps the same list again.
        runnableMap.put(weakReferenceKey, runnableList);
    }

    public static void removeByTag(Object tag) {
        if (tag == null) {
            return;
        }
        WeakReference weakReferenceKey = findTagKey(tag);
        if (weakReferenceKey == null) {
            return;
        }
        CopyOnWriteArrayList<WeakReference<Runnable>> list = runnableMap.get(weakReferenceKey);
        if (list == null || list.size() == 0) {
            return;
        }

        // A cleared reference belongs to a Runnable that has already run and been collected, so
        // there is nothing to remove.
        for (WeakReference<Runnable> weakReferenceCallbackItem : list) {
            Runnable callbackItem;
            if (weakReferenceCallbackItem == null || weakReferenceCallbackItem.get() == null) {
                continue;
            }
            callbackItem = weakReferenceCallbackItem.get();
            getHandler().removeCallbacks(callbackItem);
        }

        // The whole entry is dropped, so a later post under an equal tag starts a fresh list.
        runnableMap.remove(weakReferenceKey);
    }
}
