/*
 * Unpacks a downloaded zip into the resource's cache directory. It extracts into a fresh temp
 * directory under off_tmp and requires fileList.json there. Onto an empty cache directory it
 * renames the whole temp directory. Into a non-empty one it moves the entries one by one,
 * replacing fileList.json and keeping every other file that already exists. In debug mode it
 * passes debug images in the cache directory to CacheFileUtils, and it ends by deleting the temp
 * directory. Failures before the move throw UnzipException, while failed renames are only logged.
 */
package com.ximalaya.offline.download;

import com.ximalaya.h5cache.util.CacheFileUtils;
import com.ximalaya.h5cache.util.DirectoryUtils;
import com.ximalaya.h5cache.util.Log2;
import com.ximalaya.h5cache.util.ZipUtils;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Random;
import resource.env.ResourceEnv;
import resource.model.Resource;

public final class PackageInstaller {

    private File tmpDir = new File(ResourceEnv.getFilesDir() + File.separator, "off_tmp");


    public final synchronized void install(File zipPackage, Resource resource) throws UnzipException {
        if (zipPackage == null) {
            // A missing package fails with code 6.
            throw new UnzipException(6);
        }

        String bundleName = resource.getBundleName();
        String version = resource.getVersion();
        File cacheDir = resource == null ? null : new File(resource.getCacheDir());

        // 先确认缓存目录的父目录存在
        if (!cacheDir.exists()) {
            // The parent is created so that the later mkdirs or rename has a place to land.
            File parentDir = cacheDir.getParentFile();
            if (parentDir != null) {
                parentDir.mkdirs();
            }
        }
        // 解压至随机命名的临时目录中
        Random random = new Random(System.currentTimeMillis());
        // 4096 + nextInt(61440) lies between 4096 and 65535, so the hex suffix always has four
        // digits, for example "app.1.0.1a2b".
        File unzipDir = new File(tmpDir, bundleName + "." + version + "." + Integer.toHexString(
                4096 + random.nextInt(61440)));
        // Cleared first in case an earlier run left a directory with the same name.
        DirectoryUtils.deleteDirectory(unzipDir);
        unzipDir.mkdirs();

        try {
            ZipUtils.unzip(zipPackage.getAbsolutePath(), unzipDir.getAbsolutePath());
        } catch (IOException e) {
            // Unzip I/O errors become code 3 through the message constructor.
            throw new UnzipException(e.getMessage());
        }

        // 检查zip包中是否有入口文件
        File entryFile = new File(unzipDir, "fileList.json");
        if (!entryFile.exists()) {
            // An archive without fileList.json fails with code 4.
            throw new UnzipException(4);
        }
        Log2.info("unzip comp package: " + bundleName + "(" +
                resource.getVersion() + ") success");

        File[] unzipFiles = unzipDir.listFiles();
        // If the directory is still missing, it is created here. It is then empty and takes the
        // whole-directory rename below.
        if (!cacheDir.exists()) {
            cacheDir.mkdirs(); // 此处在根文件不存在时再次创建尝试
        }

        if (unzipFiles != null && unzipFiles.length > 0) {

            // 目录为空时直接重命名
            if (cacheDir.isDirectory()) {
                File[] oldFiles = cacheDir.listFiles();
                if (oldFiles == null || oldFiles.length == 0) {
                    if (cacheDir.exists()) {
                        // The empty target is removed so the rename has a free destination.
                        cacheDir.delete();
                    }
                    boolean rename = unzipDir.renameTo(cacheDir);
                    if (rename) {
                        Log2.info("rename from " + unzipDir.getAbsolutePath() + " --> " +
                                cacheDir.getAbsolutePath() + " succeed");
                    } else {
                        Log2.info("rename from " + unzipDir.getAbsolutePath() + " --> " +
                                cacheDir.getAbsolutePath() + " failed");
                    }
                }
                // 否则逐个重新命名
                else {
                    for (File file : unzipFiles) {
                        try {
                            // 逐个移动文件，fileList.json 会被替换
                            File dstFile = new File(cacheDir, file.getName());

                            // fileList.json is deleted so the new one always replaces the old.
                            if ("fileList.json".equals(dstFile.getName())) {
                                dstFile.delete();
                            }

                            // 已存在的文件不覆盖
                            if (!dstFile.exists()) {
                                boolean rename = file.renameTo(dstFile);
                                if (rename) {
                                    Log2.info("rename from " + file.getAbsolutePath() + " --> " +
                                            dstFile.getAbsolutePath() + " succeed");
                                } else {
                                    Log2.info("rename from " + file.getAbsolutePath() + " --> " +
                                            dstFile.getAbsolutePath() + " failed");
                                }
                            }
                        } catch (Exception e) {
                            // An error on one entry is printed, and the remaining entries are
                            // still moved.
                            e.printStackTrace();
                        }
                    }
                }
            }

            // 启用时处理缓存目录中的调试图片文件
            if (ResourceEnv.isDebug()) {
                String[] debugFiles = cacheDir.list(new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String filename) {
                        return CacheFileUtils.isDebugImageFile(filename);
                    }
                });
                if (debugFiles != null && debugFiles.length > 0) {
                    for (String debugFileName : debugFiles) {
                        CacheFileUtils.handleDebugImage(new File(cacheDir, debugFileName));
                    }
                }
            }
        }

        // 删除临时解压目录
        DirectoryUtils.deleteDirectory(unzipDir);
    }
}
