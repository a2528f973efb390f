/*
 * Turns callers' event data into a StatisticsEvent stamped with a time string and hands it to the
 * single StatisticsLoggerThread, which stores it off the caller's thread. Every public entry point
 * first calls init, which creates that logger lazily from the application context, so no separate
 * setup call is needed. If no logger exists yet and the context passed is null, the event or
 * upload request is logged and dropped. onEvent and onEventWithArray both narrow to onEventAtTime,
 * which fills defaults for missing parameters.
 */
package com.smart.system.advertisement.statistics;

import android.content.Context;

import com.smart.system.advertisement.log.AdLog;
import com.smart.system.advertisement.report.statistics.model.StatisticsEvent;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 数据上报类
 */
public class StatisticsAgent {
    /**
     * Shared logger. It stays null until init sees a non-null context, and once set it is never
     * replaced.
     */
    private static volatile StatisticsLoggerThread logger;

    public static void init(Context context) {
        if (logger == null) {
            if (context != null) {
                logger = StatisticsLoggerThread.getInstance(getAppContext(context));
            }
        }
    }

    /**
     * 上传所有日志
     */
    public static void uploadAllLog(Context context) {
        init(context);
        if (logger == null) {
            AdLog.error("HKAgent", "uploadAllLog mLog IS NULL!!");
            return;
        }
        logger.triggerUpload();
    }

    /**
     * Prefers the application context so the long-lived logger does not keep a shorter-lived
     * context alive. Falls back to the given context when getApplicationContext returns null.
     */
    private static Context getAppContext(Context context) {
        if (context != null) {
            Context applicationContext = context.getApplicationContext();
            if (applicationContext != null) {
                return applicationContext;
            }
        }
        return context;
    }

    private static void sendEvent(Context context, StatisticsEvent event) {
        init(context);
        if (logger == null) {
            AdLog.error("HKAgent", "onEvent mLog IS NULL!!");
            return;
        }
        logger.enqueueEvent(event);
    }

    /**
     * 记录上报事件
     *
     * @param context
     * @param eventId 事件id
     * @param values  事件参数
     */
    public static void onEvent(Context context, int eventId, List<String> values) {
        onEventWithArray(context, eventId, values, null);
    }

    /**
     * 记录上报事件, 事件参数是一个列表
     *
     * @param context
     * @param eventId 事件id
     * @param params  事件参数
     * @param ext     附加数据
     */
    public static void onEventWithArray(Context context, int eventId, List<String> params, JSONArray ext) {
        onEventAtTime(context, eventId, -1L, params, ext);
    }

    public static void onEventAtTime(Context context, int eventId, long reportTime, List<String> params, JSONArray ext) {
        JSONObject paramObject = new JSONObject();
        if (ext == null) {
            ext = new JSONArray();
        }
        if (params != null) {
            paramObject = parseValueList(params);
        }
        String time = "";
        // Any negative reportTime, such as the -1 passed by onEventWithArray, means the current
        // epoch milliseconds. Zero and positive values are kept as given.
        if (reportTime < 0) {
            time = String.valueOf(System.currentTimeMillis());
        } else {
            time = String.valueOf(reportTime);
        }
        StatisticsEvent ev = new StatisticsEvent(eventId, time, paramObject, ext);
        sendEvent(context, ev);
    }

    /**
     * Keys the list by position starting at 1, so ["a","b"] becomes {"v1":"a","v2":"b"}. If a
     * JSONException occurs, the loop stops and the keys written before it are returned.
     */
    private static JSONObject parseValueList(List<String> params) {
        JSONObject paramObject = new JSONObject();
        try {
            int length = params.size();
            for (int i = 0; i < length; i++) {
                paramObject.put("v" + (i + 1), params.get(i));
            }
        } catch (JSONException e) {
            AdLog.debug("HKAgent", "parseValueListToJs err:" + e);
        }
        return paramObject;
    }

}
