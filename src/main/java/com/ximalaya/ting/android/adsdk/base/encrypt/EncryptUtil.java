/*
 * Singleton bridge to native code from the xm_ad_so library, whose four native methods return
 * strings. signParams sorts a parameter map and packs its non-empty pairs into parallel key and
 * value arrays. It passes those arrays to the native signer and writes the result back into the
 * same map under "signature".
 */
package com.ximalaya.ting.android.adsdk.base.encrypt;

import android.content.Context;
import android.text.TextUtils;

import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.TreeMap;

public class EncryptUtil {

    static {
        System.loadLibrary("xm_ad_so");
    }

    EncryptUtil(byte unused) {
        this();
    }

    static final class Holder {
        /**
         * Created when Holder is first touched, on the first getInstance call; JVM class
         * initialization makes that creation happen once.
         */
        private static final EncryptUtil INSTANCE = new EncryptUtil((byte) 0);

        private Holder() {}
    }

    public static EncryptUtil getInstance() {
        return EncryptUtil.Holder.INSTANCE;
    }

    private EncryptUtil() {}

    public native String EIjSINnHkL();

    public native String lDgxpQfjzG();

    public native String XHtdLsPZOw(String value) throws Exception;

    public native String mAxzwUeIER(Context context, String[] keys, String[] values, int count);

    private String obtainKeyA() {
        return this.EIjSINnHkL();
    }

    private String obtainKeyB() {
        return this.lDgxpQfjzG();
    }

    private String encrypt(String value) throws Exception {
        return this.XHtdLsPZOw(value);
    }

    private String signParams(Context context, Map<String, String> params) {
        // Copying into a TreeMap orders pairs by ascending key, so the native signer sees a fixed
        // order. Example: {b=2, a=1, c=""} gives keys [a, b, null], values [1, 2, null] and count
        // 2, because pairs with an empty key or value are skipped and the unused tail slots stay
        // null.
        TreeMap treeMap = new TreeMap(params);
        String[] keys = new String[treeMap.size()];
        String[] values = new String[treeMap.size()];
        Iterator iterator = treeMap.entrySet().iterator();
        int index = 0;

        while(iterator.hasNext()) {
            Entry<?, ?> entry = (Entry)iterator.next();
            String key = (String)entry.getKey();
            String value = (String)entry.getValue();
            if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                keys[index] = key;
                values[index] = value;
                ++index;
            }
        }

        String signature = this.mAxzwUeIER(context, keys, values, index);
        // The caller's map is changed in place; an existing signature entry would be part of the
        // signed input and then overwritten.
        params.put("signature", signature);
        return signature;
    }

}
