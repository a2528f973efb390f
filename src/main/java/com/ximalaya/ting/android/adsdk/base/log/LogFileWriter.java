/*
 * Appends timestamped lines to a small ring of rotating log files in one directory and can pack
 * those files into a zip. appendLine checks the directory, asks selectLogFile for a target and
 * writes one line. selectLogFile caches its choice in currentFile and moves on only once that file
 * reaches maxFileSize, reusing the least recently written file when every slot is full. zipLogs
 * removes any previous archive, then zipFiles copies in each file matching the prefix and .log
 * suffix.
 */
package com.ximalaya.ting.android.adsdk.base.log;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class LogFileWriter {

    /**
     * 8 KiB, the per-file copy buffer used when zipping.
     */
    public static final int DEFAULT_BUFFER_SIZE = 1024 * 8;

    private String logDirPath;
    private String filePrefix;
    private String zipName;
    private File currentFile;

    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    /**
     * Public settings read on each call: how many rotating files exist, the zip copy buffer size,
     * and the byte size (10 MiB) at which a file counts as full.
     */
    public int maxFileCount = 3;
    public int bufferSize = DEFAULT_BUFFER_SIZE;
    public int maxFileSize = 1024 * 1024 * 10;
    private String logSuffix = ".log";

    LogFileWriter(String logDirPath) {
        // Default names give files XmAD_Logger_Info_0.log, _1.log and _2.log, and the archive
        // XmAD_Logger_All.zip.
        this(logDirPath, "XmAD_Logger_Info", "XmAD_Logger_All");
    }

    public LogFileWriter(String logDirPath, byte unused) {
        // Both names are null here, and string concatenation turns them into the text null, giving
        // files null_0.log and the archive null.zip.
        this(logDirPath, null, null);
    }

    private LogFileWriter(String logDirPath, String msg, String appVersionName) {
        this.logDirPath = logDirPath;
        filePrefix = msg + "_";
        zipName = appVersionName + ".zip";
    }

    private File selectLogFile(File logsDir) throws IOException {
        // Keeps writing to the cached file while it exists and is below maxFileSize; the size is
        // checked before writing, so a file can end one line past the limit.
        if (currentFile != null && currentFile.exists() && currentFile.length() < maxFileSize) {
            return currentFile;
        }

        File minModified = null;
        File writeFile = null;
        // Slots 0 to maxFileCount-1 are scanned in order: the first missing slot is created, the
        // first slot under the limit is used, and full slots are tracked by oldest lastModified.
        // Example with three slots where 0 and 1 are full and 2 is missing: prefix_2.log is
        // created and chosen.
        for (int i = 0; i < maxFileCount; i++) {
            String logFileName = filePrefix + i + logSuffix;
            File logFile = new File(logsDir, logFileName);
            if (logFile.exists()) {
                if (logFile.length() < maxFileSize) {
                    writeFile = logFile;
                    break;
                }
                if (minModified == null || logFile.lastModified() < minModified.lastModified()) {
                    minModified = logFile;
                }
            } else {
                if (!logFile.getParentFile().exists()) logFile.getParentFile().mkdirs();
                logFile.createNewFile();
                writeFile = logFile;
                break;
            }
        }
        // Reached only when every slot is full, so the oldest is emptied by deleting and
        // recreating it; with maxFileCount at zero or below nothing is found and null comes back,
        // which appendLine turns into an exception.
        if (writeFile == null && minModified != null) {
            // 覆盖旧文件
            minModified.delete();
            minModified.createNewFile();
            writeFile = minModified;
        }
        currentFile = writeFile;
        return currentFile;
    }

    public final boolean appendLine(String log) throws Throwable {
        // With no directory configured, file logging is skipped and reported as false rather than
        // thrown.
        if (TextUtils.isEmpty(logDirPath)) {
            return false;
        }
        File logsDir = new File(logDirPath);
        if (!logsDir.exists()) {
            logsDir.mkdirs();
        }
        if (!logsDir.canWrite()) {
            throw new Exception("mLogFileDirPath:" + logDirPath + ",cannot write!!!");
        }
        File logFile = selectLogFile(logsDir);
        if (logFile == null || !logFile.exists()) {
            throw new Exception("mLogFileDirPath:" + logDirPath + ",do not find a log file can write!!!");
        }

        PrintWriter out = null;
        try {
            String timeString = dateFormat.format(System.currentTimeMillis());
            // Opened in append mode and closed in finally, so each call adds exactly one line and
            // releases the file.
            out = new PrintWriter(new FileWriter(logFile, true));
            // Stamping lastModified on every write is what lets selectLogFile pick the least
            // recently written slot for reuse.
            logFile.setLastModified(System.currentTimeMillis());
            out.println(timeString + "\t" + log);
        } finally {
            if (out != null) out.close();
        }
        return true;
    }

    private boolean deleteZipFile() {
        if (!TextUtils.isEmpty(logDirPath) && !TextUtils.isEmpty(zipName)) {
            File zipFile = new File(logDirPath, zipName);
            // True only when an existing archive was actually removed.
            if (zipFile.exists()) return zipFile.delete();
        }
        return false;
    }

    private File zipLogs() throws FileNotFoundException {
        if (TextUtils.isEmpty(logDirPath)) return null;

        try {
            deleteZipFile();
        } catch (Exception e) {
            e.printStackTrace();
        }

        File logsDir = new File(logDirPath);
        // Any archive still in the listing is skipped by zipFiles, since its name lacks the log
        // prefix or suffix.
        File[] files = logsDir.listFiles();
        File zipedFile = new File(logsDir.getAbsolutePath(), zipName);

        FileOutputStream fileWriter = null;
        try {
            fileWriter = new FileOutputStream(zipedFile);
            zipFiles(files, fileWriter, filePrefix, logSuffix);
        } finally {
            if (fileWriter != null) {
                try {
                    fileWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return zipedFile;
    }

    private void zipFiles(File[] files, OutputStream outputStream, String prefixName, String suffixName) {
        ZipOutputStream zos = null;
        try {
            zos = new ZipOutputStream(outputStream);

            for (File file : files) {
                // Only files named prefix…suffix are archived, each stored under its bare file
                // name.
                if (file == null || !file.getName().startsWith(prefixName) || !file.getName().endsWith(suffixName)) {
                    continue;
                }
                byte[] buf = new byte[bufferSize];
                zos.putNextEntry(new ZipEntry(file.getName()));
                int length;
                FileInputStream in = new FileInputStream(file);
                while ((length = in.read(buf)) != -1) {
                    zos.write(buf, 0, length);
                }
                zos.closeEntry();
                in.close();
            }
        } catch (Exception e) {
            // A failure stops the archive at that point and is only printed; zipLogs still returns
            // the zip file.
            e.printStackTrace();
        } finally {
            if (zos != null) {
                try {
                    zos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
