/*
 * Adds an RTB token to an outgoing request's header map, asking RtbTokenProvider for the token of
 * a slot id and logging the result and the elapsed time.
 */
package com.ximalaya.ting.android.adsdk.rtb;

import android.content.Context;
import android.text.TextUtils;

import com.ximalaya.ting.android.adsdk.base.log.Logger2;

import java.util.HashMap;
import java.util.Map;

public final class RtbHeaderUtil {
    /**
     * A null context returns header as given, which may be null. Otherwise a null header becomes a
     * new map, and the token goes under AdSdkToken only when non-empty. Any exception is logged
     * and the map is still returned.
     */
    public static Map<String, String> addTokenHeader(Context context, Map<String, String> header, String slotId) {
        if (context == null) {
            return header;
        }
        int type;
        long startTime = System.currentTimeMillis();
        if (header == null) {
            header = new HashMap<>();
        }
        try {
            // Only slot id "1", case-insensitive, maps to type 2; any other slot id, null included,
            // uses -1.
            if ("1".equalsIgnoreCase(slotId)) {
                type = 2;
            } else {
                type = -1;
            }
            String token = RtbTokenProvider.getInstance().getRtbTokenList(context, slotId, type);
            if (!TextUtils.isEmpty(token)) {
                header.put("AdSdkToken", token);
            }
            Logger2.info("------msg", "\u6700\u7ec8\u6dfb\u52a0\u5230header\u4e2d\u7684\u7ed3\u679c=" + token);
            Logger2.info("-----msg", "\u603b\u7684\u8017\u65f6\u65f6\u95f4(\u6beb\u79d2)\uff1a" + (System.currentTimeMillis() - startTime));
        } catch (Exception e) {
            Logger2.error("------msg error :", "error --- " + e.toString());
            e.printStackTrace();
        }
        return header;

    }
}
