/* Stand-in for the closed pangrowth/luckycat SDK: its background executor. */
package com.bytedance.common.utility.d;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class c_2 {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    public static void submitRunnable(Runnable runnable) {
        EXECUTOR.submit(runnable);
    }
}
