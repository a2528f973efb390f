/*
 * Appends timestamped lines to a rotating set of log files in one directory. writeLog prepares the
 * directory, asks selectLogFile for a target, then appends the date, a tab and the message.
 * selectLogFile reuses the cached logFile while it stays under maxFileSize. Otherwise it scans
 * prefix_0.log through prefix_(maxFileCount-1).log, and when all are full it recreates the least
 * recently modified one.
 */
package com.ximalaya.ting.android.miyataopensdk.support;

import android.text.TextUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class FileLogger {

    private File logFile;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    private String logDirPath;
    private String filePrefix;
    // 日志保留的最大个数
    public int maxFileCount = 3;

    // 单个日志文件的最大容量（默认10M）
    public int maxFileSize = 10 * 1024 * 1024;
    private String logSuffix = ".log";

    /**
     * Uses a fixed default prefix, giving names like XmUtil_Logger_Info_0.log.
     */
    FileLogger(String fileDir) {
        this(fileDir, "XmUtil_Logger_Info", "XmUtil_Logger_All");
    }

    public FileLogger(String fileDir, String filePrefix) {
        this(fileDir, filePrefix, filePrefix);
    }

    public FileLogger(String fileDir, String filePrefix, String zipFileName) {
        logDirPath = fileDir;
        // The underscore separates the prefix from the slot index: prefix "Net" yields Net_0.log,
        // Net_1.log and so on.
        this.filePrefix = filePrefix + "_";
        zipFileName += ".zip";
    }

    public boolean writeLog(String msg) throws Throwable {
        // Returns false without touching the disk when no directory is set. An unwritable
        // directory, or no usable file, is reported by throwing instead.
        if (TextUtils.isEmpty(logDirPath)) {
            return false;
        }
        File logDir = new File(logDirPath);
        if (!logDir.exists()) {
            //noinspection ResultOfMethodCallIgnored
            logDir.mkdirs();
        }
        if (!logDir.canWrite()) {
            throw new Exception("mLogFileDirPath:" + logDirPath + ",cannot write!!!");
        }
        File file = selectLogFile(logDir);
        if (file == null || !file.exists()) {
            throw new Exception("mLogFileDirPath:" + logDirPath + ",do not find a log file can write!!!");
        }

        PrintWriter out = null;
        try {
            String dateTime = dateFormat.format(System.currentTimeMillis());

            out = new PrintWriter(new FileWriter(file, true));
            // Refreshing the modification time marks this file as recently used, which
            // selectLogFile relies on when picking the full file to overwrite.
            file.setLastModified(System.currentTimeMillis());
            out.println(dateTime + "\t" + msg);
        } catch (Throwable e) {
            throw e;
        } finally {
            if (out != null) {
                out.close();
            }
        }

        return true;
    }

    public File selectLogFile(File logDir) throws IOException {
        if (logDir == null) {
            return null;
        }
        // Size is checked before writing, so a file can exceed maxFileSize by the last message
        // appended.
        if (logFile != null && logFile.exists()
                && logFile.length() < maxFileSize) {
            return logFile;
        }
        File oldestFile = null;
        File file = null;
        // Example with the defaults: if slot 0 is full and slot 1 is missing, slot 1 is created
        // and used. If all three exceed 10485760 bytes, the one with the oldest lastModified is
        // deleted and recreated empty.
        for (int i = 0; i < maxFileCount; i++) {
            String logFileName = filePrefix + i + logSuffix;
            File f = new File(logDir, logFileName);
            if (!f.exists()) {
                if (!f.getParentFile().exists()) {
                    //noinspection ResultOfMethodCallIgnored
                    f.getParentFile().mkdirs();
                }
                //noinspection ResultOfMethodCallIgnored
                f.createNewFile();
                file = f;
                break;
            }
            if (f.length() < maxFileSize) {
                file = f;
                break;
            }
            if (oldestFile == null) {
                oldestFile = f;
            } else if (f.lastModified() < oldestFile.lastModified()) {
                oldestFile = f;
            }
        }
        if (file == null && oldestFile != null) {
            //noinspection ResultOfMethodCallIgnored
            oldestFile.delete();
            //noinspection ResultOfMethodCallIgnored
            oldestFile.createNewFile();
            file = oldestFile;
        }
        logFile = file;
        return file;
    }
}
