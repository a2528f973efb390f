/*
 * Signs text: the 16 digest bytes become 32 hex characters.
 */
package com.smart.app.jijia.novel.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SignUtil {

    /** The MD5 digest of the text, in lower-case hex. */
    public static String sign(String text) {
        try {
            // Fixing UTF-8 keeps the bytes, and so the digest, the same on every device.
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            // Masking with 0xff makes byte -1 print as ff, always two characters per byte.
            for (byte b : digest) hex.append(String.format("%02x", b & 0xff));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
