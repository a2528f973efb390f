package com.ximalaya.ting.android.xmutil;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Keys derived from strings: the hex MD5 of the text.
 */
public final class KeyUtil {

    private KeyUtil() {
    }

    /**
     * The hex MD5 of text; null stays null.
     */
    public static String generateKey(String text) {
        if (text == null) {
            return null;
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                hex.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
            }
            return hex.toString();
        } catch (Exception e) {
            return String.valueOf(text.hashCode());
        }
    }
}
