/*
 * Static helpers for local files: writing and reading a whole string, creating a file together
 * with its parent directories, deleting the files below a path, summing sizes under a directory,
 * scaling a byte count and reading free space on the data partition. Errors are printed and turned
 * into null, false, zero or a no-op rather than thrown. writeStringToFile depends on createFile to
 * prepare the path, and deleteFile depends on deleteRecursively.
 */
package com.ximalaya.ting.android.adsdk.base.util;

import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Stack;

public final class FileUtils {
    /**
     * String写入文件，文件不存在时先创建
     */
    public static void writeStringToFile(String str, String filePath) {
        // An empty string or path returns at once, so this never truncates an existing file to
        // empty.
        if (TextUtils.isEmpty(str) || TextUtils.isEmpty(filePath)) {
            return;
        }
        // FileWriter cannot open a file in a directory that does not exist, so the parents are
        // created first. Failures there are only printed, and the FileWriter error that follows is
        // caught below.
        createFile(filePath);
        BufferedWriter bufferedWriter = null;
        try {
            // FileWriter opens in overwrite mode, so existing content is replaced, not appended
            // to.
            bufferedWriter = new BufferedWriter(new FileWriter(filePath));
            bufferedWriter.write(str);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != bufferedWriter) {
                try {
                    bufferedWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * 删除文件；目录只删除其中的文件，目录本身保留
     */
    public static boolean deleteFile(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        // deleteRecursively returns true for any non-null File, so every non-empty path yields
        // true whether or not anything was removed.
        return deleteRecursively(new File(filePath));
    }

    /**
     * 通过路径进行文件的创建：
     */
    private static File createFile(String path) {
        File file = new File(path);
        // An existing path, file or directory, is returned untouched. The results of mkdirs and
        // createNewFile are ignored.
        if (!file.exists()) {
            try {
                File fileParent = file.getParentFile();
                if (fileParent != null && !fileParent.exists()) {
                    fileParent.mkdirs();
                }
                file.createNewFile();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return file;
    }

    /*
   * 取得文件夹大小
   */
    private static long getPathSize(String dirPath) {
        if (TextUtils.isEmpty(dirPath)) {
            return 0;
        }
        File f1 = new File(dirPath);
        return getFolderSize(f1);
    }

    /*
     * 栈方式取得文件夹大小
     */
    private static long getFolderSize(File file) {
        // A missing or unreadable path counts as 0 rather than raising an error. A plain file
        // returns its own length.
        if (!file.exists()) {
            return 0;
        }
        if (!file.canRead()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        // Iterative depth-first walk with an explicit stack. Listed files are added directly and
        // subdirectories are pushed. Example: two files of 10 and 20 bytes plus a subdirectory
        // holding 5 bytes give 35.
        Stack<File> stack = new Stack<File>();
        stack.push(file);
        long size = 0;
        while (!stack.empty()) {
            File dir = stack.pop();
            if (dir == null) {
                continue;
            }
            if (dir.isFile()) {
                size += dir.length();
            } else {
                File[] files = dir.listFiles();
                // listFiles returns null for an unreadable directory or an I/O error. Such
                // directories, and empty ones, add nothing.
                if (files == null || files.length == 0) {
                    continue;
                }

                int count = files.length;

                for (int i = 0; i < count; i++) {
                    if (files[i] == null) {
                        continue;
                    }
                    if (files[i].isFile()) {
                        size += files[i].length();
                    } else {
                        stack.push(files[i]);
                    }
                }
            }
        }
        return size;
    }

    /**
     * 通过文件的路径读取String，文件必须是String
     */
    public static String readFileToString(String filePath) {
        // A missing file yields null, the same as a read failure, so callers cannot tell the two
        // apart.
        if (TextUtils.isEmpty(filePath) || !new File(filePath).exists()) {
            return null;
        }
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(filePath));
            StringBuffer sb = new StringBuffer();
            String line;
            // readLine strips line terminators and the lines are appended directly, so a file
            // containing "a\nb" reads back as "ab".
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            return sb.toString();

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (null != reader) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Delete file by calling delete() one by one
     */
    private static boolean deleteRecursively(File f) {
        if (f == null) {
            return false;
        }
        // Only files are deleted. Directories at every level, including f itself, stay in place
        // once emptied of files. The results of delete() are ignored.
        if (f.isDirectory()) {
            File[] files = f.listFiles();
            if (files != null) {
                for (File file : files) {
                    deleteRecursively(file);
                }
            }
        } else {
            f.delete();
        }
        return true;
    }

    /**
     * 根据文件大小转换存储的大小
     */
    public static String formatSize(double filesize) {
        String strUnit = "";
        String strAfterComma = "";
        int intDivisor = 1;
        // The divisor is chosen by the thresholds 1024, 1024² and 1024³. For example, 2048.0 lands
        // in the second branch with divisor 1024, so 2.0 is the value formatted.
        if (filesize < 1024) //小于1KB
        {
            strUnit = "";
        } else if (filesize < 1048576) //大于1KB小于1MB
        {
            strUnit = "";
            intDivisor = 1024;
        } else if (filesize < 1073741824) //大于1MB小于1GB
        {
            strUnit = "";
            intDivisor = 1024 * 1024;
        } else //大于1GB
        {
            strUnit = "";
            intDivisor = 1024 * 1024 * 1024;
        }
        strAfterComma = (intDivisor == 1) ? "" : "";
        return String.format(strAfterComma, filesize / intDivisor) + strUnit;
    }

    /**
     * 获取data分区剩余空间
     */
    private static long getAvailableStorage() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        // Free bytes are block size times available blocks, e.g. 4096 × 1000 = 4,096,000.
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        return blockSize * availableBlocks;
    }

}
