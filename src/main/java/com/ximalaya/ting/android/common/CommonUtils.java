/*
 * Static helpers for the SDK: a debug switch gated on the app's debuggable flag, a version string
 * cut to three dot-separated parts, reflection plus Gson to turn an EntityInfo and its subclass
 * fields into JSON, the application's package name read from AppHelper, and gzip packing of a JSON
 * string behind a two-byte version header. The static debugEnabled flag, written by
 * setDebugEnabled from isDebuggable, is the only shared state.
 */
package com.ximalaya.ting.android.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.ximalaya.ting.android.xmutil.lifecycle.AppHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.zip.GZIPOutputStream;

public class CommonUtils {

    public static boolean debugEnabled;
    public static boolean isDebuggable(Context context) {
        boolean isDebuggable = false;
        try {
            ApplicationInfo appinfo = context.getApplicationInfo();
            // FLAG_DEBUGGABLE is one bit of flags; any exception, such as a null context, leaves
            // the result false.
            isDebuggable = (0 != (appinfo.flags & ApplicationInfo.FLAG_DEBUGGABLE));
        } catch (Exception e) {
            // 获取失败时按非调试包处理
        }
        return isDebuggable;
    }

    public static void setDebugEnabled(Context mContext, boolean isDebug) {
        // The stored flag is true only when the build is debuggable and the caller asks for debug,
        // so a release build stays false even when true is passed.
        CommonUtils.debugEnabled = CommonUtils.isDebuggable(mContext) && isDebug;
    }

    /**
     * 替换type中的version部分（取3段，不够3段取最大）
     * 例:2.1.3.300 -> 2.1.3
     * 例:2.1.3 -> 2.1.3
     *
     * @param fromType
     * @return
     */
    public static String truncateVersion(String fromType) {
        if (TextUtils.isEmpty(fromType))
            return "";

        String type;
        // split drops trailing empty strings, so "1.2.3." gives three parts and is returned
        // unchanged, while "1..2.3" gives four and becomes "1..2".
        String[] segs = fromType.split("\\.");
        if (segs == null || segs.length <= 3)
            type = fromType;
        else {
            StringBuilder sb = null;
            for (int i = 0; i < 3; i++) {
                if (sb == null)
                    sb = new StringBuilder().append(segs[i]);
                else
                    sb.append(".").append(segs[i]);
            }
            type = sb.toString();
        }
        return type;
    }

    /**
     * 将对象转换成json
     *
     * @param entityInfo
     * @return
     */
    public static String objectToJson(EntityInfo entityInfo) throws IllegalAccessException {
        HashMap<String, Object> resultMap = new HashMap<>(30);
        // Base keys come from toMap(); for a subclass, the fields declared on the runtime class
        // itself are added with names mapped through EntityInfo.fieldKeyMap, and a field whose key
        // matches a toMap entry replaces that value.
        resultMap.putAll(entityInfo.toMap());
        if (entityInfo.getClass() != EntityInfo.class) {
            for (Field field : entityInfo.getClass().getDeclaredFields()) {
                field.setAccessible(true);
                String fieldName = EntityInfo.fieldKeyMap.get(field.getName());
                if (fieldName == null)
                    fieldName = field.getName();
                resultMap.put(fieldName, field.get(entityInfo));
            }
        }
        String json = "";
        // A Gson failure is printed and the empty string is returned instead of an exception.
        try {
            json = new Gson().toJson(resultMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    public static String getAppPackageName() {
        return AppHelper.getApplication().getPackageName();
    }

    /**
     * Returns null for null or empty json; otherwise a gzip stream whose uncompressed content is
     * the two version bytes followed by json encoded in charset. An IOException, which includes an
     * unknown charset name, is printed and whatever reached outputStream is returned.
     */
    public static byte[] gzipWithHeader(String json, short version, String charset) {
        // 第一步 对json进行gzip
        if (TextUtils.isEmpty(json))
            return null;

        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        GZIPOutputStream gzipOutputStream;
        try {
            gzipOutputStream = new GZIPOutputStream(outputStream);

            byte[] tmp;
            // The version is written in native byte order: 0x0102 becomes bytes 01 02 on a
            // big-endian device and 02 01 on a little-endian one.
            if (ByteOrder.nativeOrder() == ByteOrder.BIG_ENDIAN) {
                tmp = new byte[2];
                for (int i = 0; i < 2; i++) {
                    tmp[i] = (byte) ((version >> (8 * (1 - i))) & 0xff);
                }
            } else {
                tmp = new byte[2];
                for (int i = 0; i < 2; i++) {
                    tmp[i] = (byte) ((version >> (8 * i)) & 0xff);
                }
            }

            gzipOutputStream.write(tmp);
            gzipOutputStream.flush();

            gzipOutputStream.write(json.getBytes(charset));
            gzipOutputStream.flush();

            gzipOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return outputStream.toByteArray();
    }

}
