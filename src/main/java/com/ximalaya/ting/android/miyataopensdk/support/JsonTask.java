/*
 * Serializes objects with Gson on one shared background thread, so tasks run one at a time in
 * submission order. Each result is posted to the main looper.
 */
package com.ximalaya.ting.android.miyataopensdk.support;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Turns an object into JSON off the main thread and hands the text back on the main thread.
 */
public class JsonTask {
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public interface Callback {
        void onResult(String result);
    }

    public static void execute(final Object object, final Callback callback) {
        EXECUTOR.execute(() -> {
            String json;
            try {
                json = new Gson().toJson(object);
            } catch (Exception e) {
                Logger2.log(e);
                json = null;
            }
            final String result = json;
            // With no callback the serialization still runs, but nothing is posted.
            if (callback != null) {
                MAIN.post(() -> callback.onResult(result));
            }
        });
    }
}
