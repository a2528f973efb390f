package com.ximalaya.h5cache.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The offline SDK's second background thread (store loading), beside executor.TaskExecutor.
 */
public final class PopupListener {
    private static final PopupListener INSTANCE = new PopupListener();
    private final ExecutorService executor = Executors.newSingleThreadExecutor(new NamedThreadFactory("offline-store"));

    private PopupListener() {
    }

    public static PopupListener getInstance() {
        return INSTANCE;
    }

    public void post(Runnable task) {
        executor.execute(task);
    }
}
