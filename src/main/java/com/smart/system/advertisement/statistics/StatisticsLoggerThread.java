/*
 * Runs statistics work in order on one background HandlerThread. enqueueEvent posts message 6,
 * triggerUpload posts message 2, and handleMessage dispatches them in arrival order, so an event
 * enqueued before a trigger is in the database before the upload starts. Storing goes straight to
 * CommonStatisticDao on this thread, while uploadAllLogs moves the batch loop to TaskExecutor so
 * the looper stays free for new events. Each upload pass trims the table and reads rows oldest
 * first in batches of up to 2000. It sends each batch through AdConfigLoader, deletes sent rows
 * once the upload returns true, and also deletes any ids the batch lists in removeIds.
 */
package com.smart.system.advertisement.statistics;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.smart.system.advertisement.util.screen.ScreenUtils;
import com.smart.system.advertisement.core.request.AdConfigException;
import com.smart.system.advertisement.core.request.AdConfigLoader;
import com.smart.system.advertisement.core.task.BackgroundTask;
import com.smart.system.advertisement.core.task.TaskExecutor;
import com.smart.system.advertisement.log.AdLog;
import com.smart.system.advertisement.report.statistics.model.BatchFactory;
import com.smart.system.advertisement.report.statistics.model.EventRecord;
import com.smart.system.advertisement.report.statistics.model.StatisticsEvent;
import com.smart.system.advertisement.report.statistics.model.UploadBatch;
import com.smart.system.advertisement.statistics.db.CommonStatisticDao;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 异步上报数据实现类
 *
 */
public final class StatisticsLoggerThread extends HandlerThread implements Handler.Callback {

    /**
     * Created once by getInstance. The context passed to the first call is kept for every later
     * call.
     */
    private static volatile StatisticsLoggerThread instance;
    // 外面传进来的Context
    private Context context;
    // 消息队列
    private Handler handler;

    /**
     * 单例模式
     */
    private StatisticsLoggerThread() {
        super("STATISTICS Thread");
        // The thread must be started before getLooper can return its looper, which the Handler
        // needs. handleMessage therefore runs on this thread.
        start();
        handler = new Handler(getLooper(), this);
    }

    private StatisticsLoggerThread(Context context) {
        this();
        this.context = context;
    }

    /**
     * Double-checked locking on the volatile field. Contexts passed on later calls are ignored.
     */
    public static StatisticsLoggerThread getInstance(Context context) {
        if (instance == null) {
            synchronized (StatisticsLoggerThread.class) {
                if (instance == null) {
                    instance = new StatisticsLoggerThread(context);
                }
            }
        }
        return instance;
    }

    public void triggerUpload() {
        Message message = handler.obtainMessage(2);
        handler.sendMessage(message);
    }

    /**
     * 记录上报数据
     */
    public void enqueueEvent(StatisticsEvent event) {
        Message message = handler.obtainMessage(6);
        message.obj = event;
        handler.sendMessage(message);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Messages that arrive after the thread is interrupted are skipped. Returning false passes
        // the message on to the plain Handler's own handleMessage, which does nothing.
        if (!Thread.currentThread().isInterrupted()) {
            switch (msg.what) {
                case 6:
                    saveEvent(msg);
                    break;
                case 2:
                    uploadAllLogs();
                    break;
                default:
                    break;
            }
        }
        return false;
    }

    private void saveEvent(Message msg) {
        Object obj = msg.obj;
        if (obj != null) {
            // Only enqueueEvent sets obj for message 6, so the cast always sees a StatisticsEvent.
            StatisticsEvent sEv = (StatisticsEvent) obj;
            CommonStatisticDao.getInstance(context).insertEvent(sEv);
        }
    }

    /**
     * 上传所有数据.
     */
    public void uploadAllLogs() {
        TaskExecutor.getInstance().execute(new BackgroundTask() {
            @Override
            protected void runTask() {
                final String TAG = "LoggerThread";
                // Trimming first caps the table at 10000 rows, so the count, and with it the loop,
                // covers at most five batches.
                CommonStatisticDao.getInstance(context).deleteOutOfRange();
                int totalLogLength = CommonStatisticDao.getInstance(context).count();
                // Ceiling division. 4500 rows gives 4500/2000 = 2 with remainder 500, so 3 passes;
                // 0 rows gives no pass.
                int remainder = totalLogLength % 2000;
                int maxIndex = totalLogLength / 2000;
                if (remainder != 0) {
                    maxIndex = maxIndex + 1;
                }
                AdLog.debug("LoggerThread", String.format("uploadAllLog-max:%d", maxIndex));
                for (int index = 0; index < maxIndex; index++) {
                    List<EventRecord> recordList = new ArrayList<>();
                    // Each pass re-reads the oldest 2000 rows instead of paging by offset, relying
                    // on the previous pass having deleted what it sent. Rows whose upload did not
                    // succeed are read again by the next pass.
                    List<EventRecord> commonEventLogs = CommonStatisticDao.getInstance(context).queryEvents(2000);
                    AdLog.debug(TAG, String.format("uploadAllLog-commonEventLogs size : %d", commonEventLogs.size()));
                    recordList.addAll(commonEventLogs);
                    UploadBatch messageModels = BatchFactory.create(recordList, ScreenUtils.getCommonParams(context));
                    uploadBatch(messageModels);
                    // Runs whether or not the upload succeeded, so ids listed in removeIds are
                    // deleted either way.
                    removeFailedData(messageModels);
                }
                AdLog.debug(TAG, "uploadAllLog-end...");
            }
        });

    }


    /**
     * 上传单批次数据
     *
     * @param batch
     */
    private void uploadBatch(UploadBatch batch) {
        if (batch == null) {
            AdLog.debug("LoggerThread", "uploadAllLog messageModels == null, return");
            return;
        }

        String json = batch.json;
        // A batch whose json does not parse as a JSONObject is not sent, and its sent ids are not
        // deleted here.
        if (isValidJson(json)) {
            sendBatch(batch);
        } else {
            AdLog.debug("LoggerThread", String.format("uploadAllLog---json error, json :%s", json));
        }
    }

    /**
     * 上传报告, 成功后删除已上传的数据
     *
     * @param batch
     * @return 总是false
     */
    private boolean sendBatch(final UploadBatch batch) {
        try {
            String json = batch.json;
            boolean suc = AdConfigLoader.getInstance(context).upload(json);
            AdLog.debug("LoggerThread", "uploadLog result == " + suc);
            if (suc) {
                // Rows are deleted only on a true result. A false result or an AdConfigException
                // leaves them for a later upload.
                CommonStatisticDao.getInstance(context).deleteByIds(batch.ids);
            }
        } catch (AdConfigException e) {
            AdLog.error("LoggerThread", "" + e);
        }
        return false;
    }


    /**
     * 删除生成json失败的数据
     *
     * @param messageModel
     */
    private void removeFailedData(UploadBatch messageModel) {
        final String TAG = "LoggerThread";
        if (messageModel == null) {
            AdLog.error(TAG, "removeJsonCreateFailDbData, messageModel == null, return;");
            return;
        }
        List<Integer> needRemoveList = messageModel.removeIds;
        if (needRemoveList == null || needRemoveList.isEmpty()) {
            AdLog.error(TAG, "removeJsonCreateFailDb, need remove empty, return");
            return;
        }
        try {
            CommonStatisticDao.getInstance(context).deleteByIds(needRemoveList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 判断content是否是json.
     *
     * @param content
     * @return
     */
    private boolean isValidJson(String content) {
        boolean ret = false;
        try {
            // Only a JSON object counts. Text that does not parse as an object, such as an array
            // or empty text, throws and yields false.
            JSONObject jsonObject = new JSONObject(content);
            ret = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }
}
