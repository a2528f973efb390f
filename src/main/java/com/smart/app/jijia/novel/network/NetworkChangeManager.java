/*
 * Singleton that receives connectivity broadcasts and passes network availability to registered
 * NetworkListeners. register attaches the receiver once; each matching broadcast checks
 * availability through NetworkUtil2 and submits a dispatch task. Listener additions, removals and
 * dispatches are all submitted as BackgroundTasks to the same TaskQueue. unregister clears the
 * listeners, detaches the receiver and shuts that queue down.
 */
package com.smart.app.jijia.novel.network;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.smart.app.jijia.novel.DebugLogUtil;
import com.smart.app.jijia.novel.task.BackgroundTask;
import com.smart.app.jijia.novel.task.TaskQueue;
import com.smart.app.jijia.novel.util.NetworkUtil2;

import java.util.HashSet;
import java.util.Set;

/**
 * 监听网络状态改变
 */
public class NetworkChangeManager {
    private static final String TAG = "NetworkChangeManager";
    /**
     * Guards against registering the receiver twice and against unregistering it when it was never
     * registered, which Android rejects with an exception.
     */
    private boolean registered = false;
    private Set<NetworkListener> listeners = new HashSet<NetworkListener>();
    private TaskQueue taskQueue = new TaskQueue(1);

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any other action or a null intent is logged and ignored.
            if (intent == null || !ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                DebugLogUtil.error(TAG, "onReceive, intent is null : " + (intent == null));
                return;
            }

            // With no listeners the availability check and dispatch are skipped.
            if (listeners == null || listeners.size() == 0) {
                DebugLogUtil.error(TAG, "onReceive, mListeners is null : " + (listeners == null));
                return;
            }
            boolean isNetworkAvailable = NetworkUtil2.isNetworkAvailable(context);
            DebugLogUtil.debug(TAG, "network state:" + isNetworkAvailable);
            dispatchNetworkChange(context,isNetworkAvailable);
            DebugLogUtil.debug(TAG, "network change receiver finish.");
        }
    };

    public void unregister(Context context) {
        // Listeners are cleared directly on the caller's thread, not through the task queue.
        listeners.clear();
        if (registered) {
            DebugLogUtil.debug(TAG, "unregisterReceiver ->");
            context.unregisterReceiver(receiver);
            registered = false;
        }

        // A failure while shutting the queue down is only printed, so unregister still returns
        // normally.
        try {
            DebugLogUtil.debug(TAG, "stop networkChangeTaskPool");
            taskQueue.shutdown();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * INSTANCE is created when InstanceHolder is first initialised, which the JVM does once and
     * thread-safely on the first call.
     */
    public static NetworkChangeManager getInstance() {
        return NetworkChangeManager.InstanceHolder.INSTANCE;
    }

    public void register(Context context) {
        if (registered) {
            return;
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(receiver, filter);
        registered = true;
    }

    public void addListeners(final NetworkListener... newListeners) {
        taskQueue.submit(new BackgroundTask("network_add_listener") {
            @Override
            protected void execute() {
                for (NetworkListener listener : newListeners) {
                    // Null entries are skipped; adding a listener already present leaves the set
                    // unchanged.
                    if (listener == null) {
                        continue;
                    }
                    listeners.add(listener);
                }
            }
        });

    }

    public void removeListener(final NetworkListener listener) {
        taskQueue.submit(new BackgroundTask("network_remove_listener") {
            @Override
            protected void execute() {
                if (listener == null) {
                    return;
                }
                listeners.remove(listener);
            }
        });
    }

    private void dispatchNetworkChange(final Context context, final boolean isNetworkAvailable) {
        taskQueue.submit(new BackgroundTask("network_change") {
            @Override
            protected void execute() {
                // Iterating a copy keeps the loop unaffected by changes made to the live set while
                // listeners run.
                Set<NetworkListener> snapshot = new HashSet<>();
                snapshot.addAll(listeners);
                for (NetworkListener listener : snapshot) {
                    if (listener == null) {
                        DebugLogUtil.error(TAG, "one of mListeners is null.");
                        continue;
                    }
                    // Each call is wrapped so an exception from one listener is logged and the
                    // others are still notified.
                    try {
                        listener.onNetworkStateChange(context, isNetworkAvailable);
                        DebugLogUtil.debug(TAG, "listener : " + listener.toString());
                    } catch (Exception e) {
                        DebugLogUtil.warn(TAG, e);
                    }
                }
            }
        });
    }

    private static class InstanceHolder {
        @SuppressLint("StaticFieldLeak")
        final private static NetworkChangeManager INSTANCE = new NetworkChangeManager();
    }

}
