package com.smart.app.jijia.novel.util;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.smart.system.advertisement.JJAdManager;

public class AidProvider {

    /** The advertising id (OAID) handed to the ad library, else the Android id. */
    public static String getAid(Context context) {
        String oaid = JJAdManager.getInstance().getmOaid();
        // The OAID when the ad library has one, else the Android id; never null, "" when neither
        // exists.
        if (!TextUtils.isEmpty(oaid)) return oaid;
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}
