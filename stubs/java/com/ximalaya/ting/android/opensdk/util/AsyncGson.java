/*
 * Stand-in for the open SDK's background Gson writer: serialises off the calling thread and hands
 * the JSON back on the main thread.
 */
package com.ximalaya.ting.android.opensdk.util;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AsyncGson<T> {
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public interface IResult<R> {
        void postResult(R result);

        void postException(Exception e);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public void toJson(final Object object, final IResult callback) {
        EXECUTOR.execute(() -> {
            try {
                final String json = new Gson().toJson(object);
                MAIN.post(() -> callback.postResult(json));
            } catch (final Exception e) {
                MAIN.post(() -> callback.postException(e));
            }
        });
    }
}
