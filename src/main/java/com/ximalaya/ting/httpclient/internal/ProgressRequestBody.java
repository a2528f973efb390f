/*
 * Wraps another OkHttp request body so that upload progress reaches a listener while the bytes are
 * written. writeTo puts a ProgressSink in front of the sink it is given, and the delegate writes
 * through it. The ProgressSink adds up each chunk and posts one progress update through
 * MainThreadDelivery, cancelling the update it posted before.
 */
package com.ximalaya.ting.httpclient.internal;

import com.ximalaya.ting.httpclient.GuardedRunnable;
import com.ximalaya.ting.httpclient.ProgressListener;
import com.ximalaya.ting.httpclient.MainThreadDelivery;
import com.ximalaya.ting.httpclient.RequestBase;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

public class ProgressRequestBody extends RequestBody {

    private final RequestBody delegate;
    private final RequestBase handler;
    private final ProgressListener progressListener;

    public ProgressRequestBody(RequestBody delegate, RequestBase handler, ProgressListener progressListener) {
        this.delegate = delegate;
        this.handler = handler;
        this.progressListener = progressListener;
    }

    @Override
    public MediaType contentType() {
        return delegate.contentType();
    }

    @Override
    public long contentLength() {
        try {
            return delegate.contentLength();
        } catch (IOException e) {
            e.printStackTrace();
            // By the OkHttp RequestBody convention, -1 means the length is unknown. Listeners then
            // get -1 as the total.
            return -1;
        }
    }

    /**
     * A new ProgressSink per call means that bytesWritten starts again at zero whenever the body
     * is written again.
     */
    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // Each call wraps the sink that it was given.
        BufferedSink bufferedSink = Okio.buffer(new ProgressSink(sink));

        delegate.writeTo(bufferedSink);
        // The Okio buffer keeps bytes of its own, so without this flush the tail of the body might
        // never reach the real sink or be counted.
        bufferedSink.flush();
    }

    private final class ProgressSink extends ForwardingSink {
        /**
         * This is the running total for one writeTo call, and it is read later when the posted
         * task runs.
         */
        private long bytesWritten;
        /**
         * This is the last posted update, kept so that the next write can cancel it if it has not
         * run yet.
         */
        private GuardedRunnable task;

        public ProgressSink(Sink delegate) {
            super(delegate);
        }

        @Override
        public void write(Buffer source, long byteCount) throws IOException {
            super.write(source, byteCount);
            bytesWritten += byteCount;

            if (progressListener != null) {
                // Drop the still pending progress update before posting the newer one.
                if (task != null)
                    MainThreadDelivery.instance().cancel(task);

                task = new GuardedRunnable(handler, new Runnable() {
                    @Override
                    public void run() {
                        // This reads bytesWritten when the task runs, not when it is posted, so
                        // the listener sees the latest count. For example, after chunks of 8192
                        // and 4096 bytes it reports 12288 even if only the second task survives.
                        progressListener.onProgress(bytesWritten, contentLength());
                    }
                });
                MainThreadDelivery.instance().post(task);
            }
        }
    }

}
