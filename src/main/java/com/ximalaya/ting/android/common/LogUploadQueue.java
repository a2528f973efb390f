/*
 * Batches trace events and uploads them to a log server. EnqueueTask puts each event on memQueue
 * and calls scheduleIfDue, which either posts a delayed RetryTask on the handler or runs a
 * FlushTask on the single upload thread. FlushTask drains memQueue and then fileQueue into
 * newline-separated text, prepends the JSON head info, gzips and XOR-encrypts it, and passes it to
 * doUpload. doUpload applies server headers that tune delays and intervals, then deletes the batch
 * on success or moves it to fileQueue on failure. The scheduled flag, inFlight list and the retry
 * counters are shared state across these steps.
 */
package com.ximalaya.ting.android.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import app.trace.TraceManager;
import app.trace.config.ResponseMeta;

import com.ximalaya.ting.httpclient.ApiRequest;
import com.ximalaya.ting.httpclient.ClientFactory;
import com.ximalaya.ting.httpclient.HttpManager;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.Response;

import org.json.JSONObject;

public class LogUploadQueue extends LogUploadBase {

    /**
     * Asked once per batch for the head info placed in front of the log text.
     */
    public LogProvider callback;

    public ExecutorService syncExecutor;
    /**
     * With only one thread, flushes run one after another, so only one batch at a time uses
     * inFlight.
     */
    public ThreadPoolExecutor uploadExecutor;
    /**
     * Entries taken into the current batch: cleared when a flush starts, then deleted on success
     * or requeued on failure, then cleared again.
     */
    public ArrayList<Entry> inFlight;

    /**
     * Fresh events. FlushTask always drains this before fileQueue.
     */
    public BlockingQueue<Entry> memQueue;
    /**
     * Entries already persisted through TraceManager, refilled by requeueEntry after a failed
     * upload.
     */
    public BlockingQueue<Entry> fileQueue;
    public Context context;
    public Handler handler;
    /**
     * Milliseconds between uploads; the x-xlog-async-gap header can overwrite it, and 0 turns off
     * the wait branch in scheduleIfDue.
     */
    public long uploadInterval = 1000;
    /**
     * Seconds to wait after the last upload (multiplied by 1000 in shouldUpload); reset to 0 when
     * the header is absent.
     */
    public int serverDelay;

    /**
     * A null context makes isNetworkAvailable report true; a null handler means no delayed
     * scheduling or rechecks happen.
     */
    public LogUploadQueue(Context context, LogProvider callback, Handler handler) {
        inFlight = new ArrayList<>(50);
        fileQueue = new LinkedBlockingQueue<Entry>();
        this.callback = callback;
        syncExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                return new Thread(r, "同步日志生产线程");
            }
        });
        initUploadExecutor();
        memQueue = new LinkedBlockingQueue<>();
        this.context = context;
        this.handler = handler;
    }

    public final void initUploadExecutor() {
        // An unbounded work queue means execute never rejects a FlushTask; with
        // allowCoreThreadTimeOut the single thread exits after 2 idle seconds and is recreated on
        // demand.
        uploadExecutor = new ThreadPoolExecutor(1, 1, 2, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                return new Thread(r, "xmlog 同步线程");
            }
        });
        uploadExecutor.allowCoreThreadTimeOut(true);
    }

    public static class Entry {
        public TraceManager.TraceEvent event;
        public Entry(TraceManager.TraceEvent event) {
            this.event = event;
        }
    }

    /**
     * Runs on the caller's chosen executor and hands one event to the upload pipeline.
     */
    public class EnqueueTask implements Runnable {

        public Entry entry;

        public EnqueueTask(Entry entry) {
            this.entry = entry;
        }

        @Override
        public void run() {
            try {
                memQueue.put(entry);
                // This unlocked check only saves a call; scheduleIfDue checks the flag again under
                // the lock.
                if (!scheduled) {
                    scheduleIfDue(LogUploadQueue.this);
                }
            } catch (InterruptedException e) {
                // An interrupted put would lose the event, so it is persisted into fileQueue
                // instead.
                requeueEntry(entry);
                TraceManager.TraceEvent event = entry.event;
                firstLine(e.getMessage());
                e.printStackTrace();
            }
        }
    }

    public class FlushTask implements Runnable {

        @Override
        public void run() {
            try {
                // Returning here still runs the finally block, so an idle queue keeps being
                // rechecked every max(uploadInterval, 10 s).
                if (memQueue.size() <= 0 && fileQueue.size() <= 0)
                    return;
                // When backoff or server delay blocks the upload, nothing is taken; the entries
                // wait for the recheck posted in finally.
                if (LogUploadQueue.shouldUpload(LogUploadQueue.this)) {
                    inFlight.clear();
                    StringBuilder sb = new StringBuilder();
                    Entry entry = null;
                    // 单次上传的日志长度上限
                    while ((memQueue.size() > 0 || fileQueue.size() > 0) && sb.length() < 52428800) {
                        entry = (memQueue.size() > 0) ? memQueue.take() : fileQueue.take();
                        inFlight.add(entry);
                        String line = entry.event.toLogString();
                        sb.append(line);

                        // Keeps exactly one event per line even when toLogString already ends with
                        // a newline.
                        if (!line.endsWith("\n")) {
                            sb.append("\n");
                        }
                    }

                    if (sb.length() > 0) {

                        EntityInfo headInfo = null;
                        try {
                            // A failure here is tolerated; the batch is then sent without head
                            // info and with infoLen 0.
                            headInfo = callback.getHeadInfo();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        String extendInfo = null;
                        short infoLen = 0;
                        if (headInfo != null) {
                            extendInfo = CommonUtils.objectToJson(headInfo);

                            try {
                                // The UTF-8 byte length of the head JSON, not its char count, is
                                // what gzipWithHeader receives.
                                infoLen = (short) extendInfo.getBytes("UTF-8").length;
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }
                        if (extendInfo != null) {
                            // The head JSON sits directly in front of the first log line with no
                            // separator.
                            sb.insert(0, extendInfo);
                        }

                        byte[] data = CommonUtils.gzipWithHeader(sb.toString(), infoLen, "UTF-8");

                        if (data != null) {
                            // Encrypts the compressed bytes in place before they are sent.
                            TraceManager.TraceUtils.xorEncrypt(data, "REPLACE_WITH_KEY");

                            doUpload(LogUploadQueue.this, data, null);
                        }
                    }

                }

            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Whatever happened, clear the flag and recheck later: with uploadInterval 1000
                // the delay is 10000 ms, with 30000 it is 30000 ms.
                setScheduled(LogUploadQueue.this, false);
                if (handler != null) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setScheduled(LogUploadQueue.this, false);
                            scheduleIfDue(LogUploadQueue.this);
                        }
                    }, Math.max(uploadInterval, 10000L));
                }
            }

        }
    }

    /**
     * Keeps only the first line for failure info: "a\nb" gives "a", null or empty gives "". For
     * "\n" the split yields no parts, so the message is returned unchanged.
     */
    public static String firstLine(String message) {
        if (TextUtils.isEmpty(message)) {
            return "";
        }
        if (message.contains("\n")) {
            String[] messages = message.split("\n");
            if (messages != null && messages.length > 0) {
                message = messages[0];
            }
        }
        return message;
    }

    public static boolean setScheduled(LogUploadQueue owner, boolean newValue) {
        owner.scheduled = newValue;
        return newValue;
    }

    /**
     * CachedTrace entries go straight back on fileQueue. Others are saved through
     * TraceManager.saveEvent and the returned event is queued; a null return drops the entry.
     */
    public final void requeueEntry(Entry entry) {
        if (entry == null || entry.event == null) return;
        if (entry.event instanceof TraceManager.CachedTrace) {
            fileQueue.add(entry);
        } else {
            TraceManager.TraceEvent event = TraceManager.saveEvent(entry.event);
            if (event != null) {
                fileQueue.add(new Entry(event));
            }
        }
    }

    /**
     * Set only when scheduleIfDue posts a delayed RetryTask; FlushTask clears it in finally and
     * again just before its delayed recheck.
     */
    public boolean scheduled = false;
    /** Set once the events left in the database have been queued for upload. */
    public boolean pendingLoaded = false;
    /**
     * Kept as one instance so onUploadFailed can remove it before posting again, leaving at most
     * one copy pending.
     */
    public Runnable scheduleRunnable = new Runnable() {
        @Override
        public void run() {
            scheduleIfDue(LogUploadQueue.this);
        }
    };

    /**
     * Example: lastUploadTime 100000, interval 1000, now 100400 gives offset -600, so a RetryTask
     * is posted after 600 ms. At now 105000 the offset is positive, but gapCheck is
     * 105000-100000-10000 = -5000, so a flush starts only if memQueue holds at least 10 entries.
     * With no handler the wait branch does nothing.
     */
    public static void scheduleIfDue(LogUploadQueue uploader) {
        synchronized (uploader) {
            if (uploader.scheduled)
                return;
            long now = System.currentTimeMillis();
            long nextSchedule = uploader.lastUploadTime + uploader.uploadInterval;

            long offset = now - nextSchedule;

            if (uploader.uploadInterval > 0 && offset < 0) {
                if (uploader.handler != null) {
                    uploader.scheduled = true;
                    uploader.handler.postDelayed(new RetryTask(uploader),
                            Math.abs(offset));
                }
            } else {
                long gapCheck = now - uploader.lastUploadTime - Math.max(uploader.uploadInterval,
                        10 * 1000);
                if (uploader.memQueue.size() >= 10 || gapCheck >= 0) {
                    // On the very first flush lastUploadTime is 0, so gapCheck is huge; stamping
                    // the time here makes later checks measure from this flush.
                    if (uploader.lastUploadTime <= 0) {
                        uploader.lastUploadTime = System.currentTimeMillis();
                    }
                    uploader.uploadExecutor.execute(uploader.new FlushTask());
                }
            }

        }
    }

    /**
     * Only events acknowledged by the server reach here; entries whose event is null are skipped.
     */
    public final void deleteUploaded() {
        if (inFlight.size() > 0) {
            ArrayList<TraceManager.TraceEvent> uploaded = new ArrayList<TraceManager.TraceEvent>();

            for (Entry e : inFlight) {
                if (e.event != null)
                    uploaded.add(e.event);
            }
            TraceManager.deleteEvents(uploaded);
        }

    }

    public static void doUpload(final LogUploadQueue owner, byte[] data, UploadHelper.Placeholder placeholder) {
        Response response = null;
        try {
            owner.configureHttpClient();

            // 重置网络延迟
            owner.nextRetryTime = 0;

            // 请求体
            ApiRequest.ApiRequestBuilder builder = HttpManager.HttpManagerHolder.INSTANCE.newRequest(owner.getUploadUrl());
            if (data != null) {
                // The batch goes as a byte part named "log"; with null data the request is sent
                // without it.
                builder.byteParts.put("log", new ApiRequest.BytePart(null, data));
            }
            response = builder.execute();

            // 获取服务端延迟时间
            String serverDelay = response.header("x-xlog-r-delay", null);

            // An unparsable value keeps the previous serverDelay, while a missing header resets it
            // to 0.
            if (TextUtils.isEmpty(serverDelay)) {
                owner.serverDelay = 0;
            } else {
                try {
                    owner.serverDelay = Integer.parseInt(serverDelay);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


            try {
                String modValue = response.header("x-xlog-m-b", null);
                if (modValue != null && Arrays.asList(modValue.split(",")).size() > 0) {
                    ResponseMeta config = TraceManager.config;
                }
                // 获取异步上传间隔时间
                String asyncGap = response.header("x-xlog-async-gap", null);
                // Negative or unparsable values are ignored; 0 is accepted.
                if (asyncGap != null) {
                    try {
                        int gapInt = Integer.parseInt(asyncGap);
                        if (gapInt >= 0) {
                            owner.uploadInterval = gapInt;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                String shouldSend = response.header("x-xlog-send", null);
                if (shouldSend != null) {
                    // Any value other than "true" turns forced logging off.
                    TraceManager.setForceLog("true".equals(shouldSend));
                }


                response.code();
                // Success needs both an HTTP 2xx status and ret 0 in the JSON body; these calls
                // read inFlight, so they must run before it is cleared below.
                if (response.isSuccessful()) {
                    String s = response.body().string();


                    JSONObject json = new JSONObject(s);

                    int retCode = json.getInt("ret");
                    if (retCode == 0) {
                        owner.failCount = 0;
                        owner.deleteUploaded();
                    } else {
                        owner.onUploadFailed("1", "response success ret : " + json.getInt("ret"));
                    }
                } else {
                    owner.onUploadFailed("1", "response code : " + response.code());
                }

                owner.inFlight.clear();

            } catch (IOException e) {
                e.printStackTrace();
                owner.onUploadFailed("1", firstLine(e.getMessage()));
            } catch (Exception e) {
                e.printStackTrace();
                owner.onUploadFailed("1", firstLine(e.getMessage()));
            }
        } catch (IOException e) {
            e.printStackTrace();
            owner.onUploadFailed("1", firstLine(e.getMessage()));
        } catch (Exception e) {
            e.printStackTrace();
            owner.onUploadFailed("1", firstLine(e.getMessage()));
        } finally {

            // Covers exceptions that skipped the clear above, so a later flush never sees a stale
            // batch.
            if (owner.inFlight.size() > 0) {
                owner.inFlight.clear();
            }

            // lastUploadTime is stamped after every attempt, failed or not, so interval, server
            // delay and backoff all count from the end of the last request.
            if (response != null) {
                response.close();
                owner.lastUploadTime = System.currentTimeMillis();
            } else {
                owner.lastUploadTime = System.currentTimeMillis();
            }
        }
    }

    /**
     * Example: lastUploadTime 100000 and serverDelay 5 allow an upload from 105000, skipping
     * backoff and the network check. Otherwise, with failCount 2 and jitter 12345, nextRetryTime
     * becomes 52345 and an upload needs now ≥ 152345 plus a network. nextRetryTime is computed
     * only while it is ≤ 0, so it holds until doUpload resets it.
     */
    public static boolean shouldUpload(LogUploadQueue owner) {
        if (owner.lastUploadTime > 0 && owner.serverDelay > 0) {
            long mCheck = owner.lastUploadTime + owner.serverDelay * 1000 - System.currentTimeMillis();
            if (mCheck <= 0) {
                return true;
            }
            return false;
        }
        if (owner.nextRetryTime <= 0) {
            if (owner.failCount == 0) {
                owner.nextRetryTime = 0;
            } else if (owner.failCount == 1) {
                owner.nextRetryTime = owner.randomJitter() + 20000;
            } else if (owner.failCount == 2) {
                owner.nextRetryTime = owner.randomJitter() + 40000;
            } else if (owner.failCount >= 3) {
                owner.nextRetryTime = owner.randomJitter() + 80000;
            }
        }
        boolean gapCheck = System.currentTimeMillis() >= owner.nextRetryTime + owner.lastUploadTime;
        return gapCheck && owner.isNetworkAvailable();
    }

    public long randomJitter() {
        // nextInt(60000) gives 0 to 59999 and the modulo folds 59999 onto 0, so the jitter is 0 to
        // 59998 ms, seeded from the clock.
        return new Random(System.currentTimeMillis()).nextInt(60000) % 59999;
    }

    /**
     * On API 23+ it only checks that an active network exists; older versions also need it
     * connected or connecting. A null manager or an exception gives false.
     */
    public boolean isNetworkAvailable() {
        if (context != null) {
            try {
                ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (manager != null) {
                    if (Build.VERSION.SDK_INT >= 23) {
                        Network activeNetwork = manager.getActiveNetwork();
                        return activeNetwork != null;

                    } else {
                        NetworkInfo activeNetworkInfo = manager.getActiveNetworkInfo();
                        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
                    }


                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            return true;
        }

        return false;
    }

    /**
     * Persists every in-flight entry into fileQueue and raises failCount, which lengthens the next
     * backoff in shouldUpload. A faster retry is posted only when memQueue is not empty: with
     * uploadInterval 1000 it fires after 4000 ms.
     */
    public final void onUploadFailed(String reason, String info) {
        if (inFlight.size() > 0) {
            for (Entry entry : inFlight) {
                requeueEntry(entry);
                TraceManager.TraceEvent event = entry.event;
            }
        }

        failCount++;
        if (handler != null && uploadInterval > 0 && memQueue.size() > 0) {
            handler.removeCallbacks(scheduleRunnable);
            handler.postDelayed(scheduleRunnable, 3 * 1000 + uploadInterval);
        }
    }

    /**
     * Installs a ClientFactory for this context on the shared HttpManager; doUpload calls it
     * before each request.
     */
    public final void configureHttpClient() {
        MediaType json = HttpManager.JSON;
        HttpManager instance = HttpManager.HttpManagerHolder.INSTANCE;
        ClientFactory clientFactory = ClientFactory.get(context);
        instance.factory = clientFactory;
    }

}
