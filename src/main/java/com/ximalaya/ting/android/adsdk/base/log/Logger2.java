/*
 * Static logging facade over android.util.Log with an optional file sink. Most methods pass only
 * when isLoggable allows, which needs enabled set and an Android priority of at least level.
 * writeToFile instead checks enabled or forceWrite and also appends through fileWriter. fileWriter
 * exists only after initLogDir or initLogDir2 has run with a non-null Context. All state sits in
 * static fields shared by every caller.
 */
package com.ximalaya.ting.android.adsdk.base.log;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;

import java.io.File;

public final class Logger2 {
    private static final String TAG_EXCEPTION = "EXCEPTION";
    private static final String TAG_DEBUG = "DEBUG";

    /**
     * While false, console output, level-gated Android logs and throwIfEnabled do nothing, and
     * only forceWrite can still reach the file.
     */
    public static boolean enabled;
    private static final String TAG = "XMADLOG";
    private static final String KEY_LOG_TO_SD = "LOG_TO_SD";
    private static final String EMPTY = "";

    private static long lastTime = System.currentTimeMillis();

    private static final String ERROR_LOG_DIR = "errorLog";
    private static final String INFO_LOG_FILE = "infor.log";
    public static LogFileWriter fileWriter;
    private static String logDir;
    /**
     * 即使未开启日志，也把内容写入日志文件
     */
    public static boolean forceWrite = false;
    /**
     * Minimum Android priority; it starts at 0, below Log.VERBOSE, so once enabled is set every
     * level passes until setLevel raises it.
     */
    private static int level;
    public static LogListener listener;

    public static void log(Object object) {
        if (listener != null) {
            // 拼接内容但未转发给监听器
            new StringBuilder().append(object);
        }
        // Whether or not a listener is set, output goes only to logcat under XMADLOG, and only
        // while enabled.
        logToConsole(object);
    }

    private static void initLogDir2(Context context) {
        if (context != null) {
            // Prefers the app-specific external errorLog directory and falls back to internal
            // files storage when that returns null.
            File file = context.getExternalFilesDir(ERROR_LOG_DIR);
            if (file != null)
                logDir = file.getPath();
            else {
                logDir = context.getFilesDir().getPath();
            }
            // TextUtils.isEmpty(null) is true, so the one-argument constructor with the default
            // file and archive names is the branch taken.
            if (TextUtils.isEmpty(null)) {
                fileWriter = new LogFileWriter(logDir);
            }else {
                fileWriter = new LogFileWriter(logDir, (byte) 0);
            }
        }
    }

    private static void throwIfEnabled(Object arg) {
        // Only while logging is enabled does arg become a RuntimeException; otherwise the call has
        // no effect.
        if (enabled)
            throw new RuntimeException("出现异常：" + arg);
    }

    private static void warnWithStack(String TAG, String msg, Throwable throwable) {
        if (msg != null)
            if (isLoggable(Log.WARN)) Log.w(TAG, msg, throwable);
    }

    private static void debugTag(String TAG, String message) {
        if (message != null)
            if (isLoggable(Log.DEBUG)) Log.d(TAG, message);
    }

    private static void warn(String TAG, String msg) {
        if (msg != null)
            if (isLoggable(Log.WARN)) Log.w(TAG, msg);
    }

    private static void logElapsed(String arg) {
        // Example: if lastTime is 1000 and now is 1250, this logs time arg:250 and moves lastTime
        // to now, so the next call measures from here.
        log("time " + arg + ":" + (System.currentTimeMillis() - lastTime));
        lastTime = System.currentTimeMillis();
    }

    public static void error(String TAG, String msg) {
        if (msg != null)
            if (isLoggable(Log.ERROR)) Log.e(TAG, msg);
    }

    private static void errorWithStack(String TAG, String msg, Throwable throwable) {
        if (msg != null)
            if (isLoggable(Log.ERROR)) Log.e(TAG, msg, throwable);
    }

    public static void writeToFile(String args) {
        if (TextUtils.isEmpty(args)) return;
        // forceWrite lets lines reach the file with logging off, though the console echo still
        // needs enabled.
        if (enabled || forceWrite) {
            logToConsole(args);
            try {
                if (args == null) return;
                if (fileWriter != null) fileWriter.appendLine(args);
            } catch (Throwable localThrowable) {
                // Write failures are printed and logged instead of thrown, so callers never see
                // them.
                localThrowable.printStackTrace();
                log(localThrowable);
                return;
            }
        }
    }

    private static void logToConsole(Object args) {
        if (enabled) Log.i(TAG, String.valueOf(args));
    }


    private static void logAndResetTimer(String content) {
        log(content);
        lastTime = System.currentTimeMillis();
    }

    /**
     * 返回日志目录，目录不存在时先创建其父目录
     */
    @Nullable
    private static File getLogFile() {
        if (!TextUtils.isEmpty(logDir)) {
            File file = new File(logDir);
            if (!file.exists()) {
                file.getParentFile().mkdirs();
            }
            return file;
        }
        return null;
    }

    public static void debug(String TAG, String message) {
        if (message != null)
            if (isLoggable(Log.DEBUG)) Log.d(TAG, message);
    }

    public static void info(String TAG, String message) {
        if (message != null)
            if (isLoggable(Log.INFO)) Log.i(TAG, message);
    }

    private static void debugWithStack(String TAG, String msg, Throwable throwable) {
        if (msg != null)
            if (isLoggable(Log.DEBUG)) Log.d(TAG, msg, throwable);
    }

    private static void infoWithStack(String TAG, String message, Throwable throwable) {
        if (message != null)
            if (isLoggable(Log.INFO)) Log.i(TAG, message, throwable);
    }

    private static void setLevel(int level) {
        Logger2.level = level;
    }


    private static boolean isLoggable(int targetLevel) {
        if (enabled) {
            // Example: after setLevel(Log.WARN), debug and info are dropped while warn and error
            // pass.
            if (targetLevel >= level) {
                return true;
            }
            return false;
        }
        return false;
    }

    public static void verbose(String TAG, String message) {
        if (message != null)
            if (isLoggable(Log.VERBOSE)) Log.v(TAG, message);
    }

    private static void verboseWithStack(String TAG, String msg, Throwable throwable) {
        if (msg != null)
            if (isLoggable(Log.VERBOSE)) Log.v(TAG, msg, throwable);
    }

    public static void warnWithThrowable(String TAG, Throwable throwable) {
        if (isLoggable(Log.WARN)) Log.w(TAG, throwable);
    }

    public static void logException(Exception exceptionStack) {
        // Tag, message and stack trace are joined with no separator; a null message appears as the
        // text null.
        error(TAG_EXCEPTION, TAG_EXCEPTION + exceptionStack.getMessage() + Log.getStackTraceString(exceptionStack));
    }

    public static void logThrowable(Throwable exceptionThrowable) {
        if (isLoggable(Log.ERROR))
            Log.e(TAG_EXCEPTION, Log.getStackTraceString(exceptionThrowable));
    }

    private static void initLogDir(Context app) {
        // Same steps as initLogDir2; calling either again replaces logDir and fileWriter, dropping
        // the earlier writer's cached file choice.
        if (app != null) {
            File file = app.getExternalFilesDir(ERROR_LOG_DIR);
            if (file != null) {
                logDir = file.getPath();
            } else {
                logDir = app.getFilesDir().getPath();
            }if (TextUtils.isEmpty(null)) {
                fileWriter = new LogFileWriter(logDir);
            }else {
                fileWriter = new LogFileWriter(logDir, (byte) 0);
            }
        }
    }
}
