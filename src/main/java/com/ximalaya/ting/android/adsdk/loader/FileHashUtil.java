/*
 * Computes a file's MD5 as 32 lower-case hex characters by memory-mapping the file read-only. It
 * also reports whether the app's ApplicationInfo marks it debuggable.
 */
package com.ximalaya.ting.android.adsdk.loader;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;

public final class FileHashUtil {

    public static String computeFileMd5(File file) throws Exception {
        MappedByteBuffer buffer;
        FileInputStream in = null;
        String ret = null;
        try {
            in = new FileInputStream(file);
            // The whole file is mapped from offset 0 to its length, so the digest covers every
            // byte; FileChannel.map throws for sizes above Integer.MAX_VALUE, which lands in the
            // catch and yields null.
            buffer = in.getChannel().map(FileChannel.MapMode.READ_ONLY, 0, file.length());
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(buffer);
            // Signum 1 makes BigInteger treat the digest as unsigned, and toString(16) gives
            // lower-case hex with leading zeros dropped.
            ret = new BigInteger(1, messageDigest.digest()).toString(16);
            // Restores the dropped zeros: a digest whose first byte is 0x0f prints 31 digits and
            // gets one "0" prepended, making 32.
            while (ret.length() < 32) {
                ret = "0" + ret;
            }
        } catch (Throwable e1) {
            e1.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
        }
        // null means the hash could not be computed; callers must check before comparing.
        return ret;
    }

    public static boolean isDebuggable(Context context) {
        try {
            ApplicationInfo applicationInfo = context.getApplicationInfo();
            // Only FLAG_DEBUGGABLE is tested; a null context or any exception reads as not
            // debuggable.
            if ((applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }
}
