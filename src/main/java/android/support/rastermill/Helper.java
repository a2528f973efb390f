/*
 * Loads an animated frame sequence from a file, path, raw resource or stream and hands the
 * resulting drawable to a callback. Each entry point ends in fromStream, which runs a LoadTask
 * through AsyncTask's static execute on a background thread. The task decodes the stream, wraps it
 * in a FrameSequenceDrawable and posts the result to the main thread through one handler shared by
 * all tasks.
 */
package android.support.rastermill;

import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Nullable;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class Helper {

    public interface LoadCallback {
        void onLoaded(FrameSequenceDrawable drawable);
    }

    private static final Handler uiHandler = new Handler(Looper.getMainLooper());

    /**
     * A null or missing file reports null synchronously on the caller's thread, not through the
     * main-thread handler.
     */
    public static void fromFile(File file, final LoadCallback callback) {
        InputStream is = null;
        final File finalFile = file;

        if (finalFile != null && finalFile.exists()) {
            try {
                is = new FileInputStream(finalFile);
                fromStream(is, callback);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // An existing file never reports a null result here, even if opening it failed.
            return;
        }

        if (callback != null) {
            callback.onLoaded(null);
        }
    }


    @Nullable
    public static void fromPath(String path, final LoadCallback callback) {
        fromFile(new File(path), callback);
    }

    @Nullable
    public static void fromRawResource(Resources res, int resId, final LoadCallback callback) {
        // A null Resources or a non-positive id returns without invoking the callback at all.
        if (res != null && resId > 0) {
            InputStream inputStream = res.openRawResource(resId);
            fromStream(inputStream, callback);
        }
    }


    /**
     * Returns at once; the task takes over the stream and closes it once it has finished with it.
     */
    public static void fromStream(InputStream is, final LoadCallback callback) {
        LoadTask loadTask = new LoadTask(callback, is);
        AsyncTask.execute(loadTask);
    }

    private static class LoadTask implements Runnable {
        private final InputStream mSources;
        private LoadCallback mLoadCallback;

        public LoadTask(LoadCallback callback, InputStream is) {
            mLoadCallback = callback;
            mSources = is;
        }

        /**
         * Clearing the field after delivery drops the task's reference to the callback.
         */
        private void callbackOnUiThread(final FrameSequenceDrawable drawable) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mLoadCallback != null) {
                        mLoadCallback.onLoaded(drawable);
                    }
                    mLoadCallback = null;
                }
            });
        }


        private void closeSource() {
            if (mSources == null) {
                return;
            }
            try {
                mSources.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void run() {
            // With no callback there is nobody to receive a drawable, so decoding is skipped and
            // only the stream is closed.
            if (mLoadCallback == null) {
                closeSource();
                return;
            }
            if (mSources == null) {
                callbackOnUiThread(null);
                return;
            }
            try {
                FrameSequenceDrawable drawable;
                FrameSequence sequence = FrameSequence.decodeStream(mSources);
                drawable = new FrameSequenceDrawable(sequence);
                // Only the posting happens here, so start() below runs on this worker thread, not
                // inside the delivered callback.
                callbackOnUiThread(drawable);
                drawable.start();
                return;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeSource();
            }
            // Reached only when decoding or drawable creation threw; the finally block has already
            // closed the stream.
            callbackOnUiThread(null);
        }
    }


}
