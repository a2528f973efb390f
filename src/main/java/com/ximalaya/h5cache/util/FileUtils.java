package com.ximalaya.h5cache.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import resource.env.ResourceEnv;

public final class FileUtils {

    private FileUtils() {
    }

    /**
     * The whole file as UTF-8 text, or null when it can't be read.
     */
    public static String readFile(String path) {
        try (FileInputStream in = new FileInputStream(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            Log2.error("readFile " + path, e);
            return null;
        }
    }

    /**
     * The offline resource folder under the app's files directory.
     */
    public static String getCacheDirPath(Context context) {
        return new File(context.getFilesDir(), ResourceEnv.getOfflineResourceDir()).getAbsolutePath();
    }

    public static boolean deleteRecursively(File file) {
        return DirectoryUtils.deleteRecursively(file);
    }
}
