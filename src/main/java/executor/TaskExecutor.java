/*
 * Provides one process-wide executor, created lazily by the nested holder class, whose single
 * worker thread runs submitted tasks one at a time in submission order.
 */
package executor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 简单封装的线程池
 */
public final class TaskExecutor {

    private ExecutorService executor;


    private TaskExecutor() {
        executor = Executors.newSingleThreadExecutor();
    }


    public final void execute(Runnable task) {
        executor.execute(task);
    }

    public static final class Holder {
        private static final TaskExecutor INSTANCE = new TaskExecutor();

        public static TaskExecutor getInstance() {
            return INSTANCE;
        }

    }
}
