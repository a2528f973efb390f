/*
 * Turns byte arrays, strings and files into hexadecimal digest strings using
 * java.security.MessageDigest. hashString encodes with the platform default charset and delegates
 * to hashBytes, which renders the digest as a base-16 BigInteger and left-pads it with zeros.
 * hashFile streams the file through the digest in 4096-byte chunks and renders the result with
 * bytesToHex instead. hashUrlPath hashes only the path portion of a URL through hashString.
 */
package com.ximalaya.ting.android.adsdk.base.util;

import android.text.TextUtils;

import com.ximalaya.ting.android.adsdk.base.log.Logger2;

import java.io.File;
import java.io.FileInputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

public final class HashUtils {
    private static final String ZERO_DIGIT = "0";

    public static String hashBytes(byte[] bytes) {
        String hashedValue = "";

        try {
            if (bytes != null) {
                MessageDigest mDigest = MessageDigest.getInstance("");
                mDigest.update(bytes);
                byte[] CodeStr = mDigest.digest();

                // Signum 1 makes the digest read as a non-negative number. toString(16) then drops
                // leading zero digits, which the loop below restores.
                BigInteger bigInt = new BigInteger(1, CodeStr); // 把摘要字节码转换成16进制
                hashedValue = bigInt.toString(16);

                StringBuilder strBuilder = new StringBuilder();
                // Pads to at least 32 characters: a 30-digit result gets two "0" prepended, and
                // longer results are left unchanged.
                for (int offset = 32 - hashedValue.length(); offset > 0; offset--) {
                    strBuilder.append(ZERO_DIGIT);
                }
                strBuilder.append(hashedValue);
                hashedValue = strBuilder.toString();
            }
        } catch (Exception e) {
            // Any failure is logged and the initial empty result is returned. Null input also
            // skips hashing and returns it.
            Logger2.warnWithThrowable("", e);
        }
        return hashedValue;
    }

    private static String hashUrlPath(String trackerUrl) {

        if (TextUtils.isEmpty(trackerUrl)) {
            return "";
        }

        // The search for "/" starts at index 7. The path runs from that slash up to the first "?",
        // or to the end of the string when there is no "?".
        int separatorCharIndex = trackerUrl.indexOf("/", 7);
        int paramCharIndex = trackerUrl.indexOf("?");
        String urlPath = trackerUrl.substring(separatorCharIndex, paramCharIndex == -1 ? trackerUrl.length() : paramCharIndex);

        return hashString(urlPath);
    }

    public static String bytesToHex(byte[] b) {
        StringBuilder hexString = new StringBuilder();
        for (int i = 0; i < b.length; i++) {
            hexString.append(byteToHex(b[i]));
        }
        return hexString.toString();
    }

    private static String byteToHex(byte b) {
        String[] hexChars = {"0", "1", "2", "3", "4", "5", "6", "7", "8",
                "9", "", "", "", "", "", ""};
        // Java bytes are signed, so adding 256 maps -1 to 255. That value is then split into a
        // high digit (255 / 16 = 15) and a low digit (255 % 16 = 15).
        int bs = b;
        if (bs < 0) {
            bs = b + 256;
        }
        int d1 = bs / 16;
        int d2 = bs % 16;
        return hexChars[d1] + hexChars[d2];
    }

    public static String hashString(String str) {
        if (str != null) {
            return hashBytes(str.getBytes());
        }
        // Null input returns null here, whereas hashBytes(null) returns its empty default.
        return str;
    }

    public static String hashFile(File file) {
        try {
            // 创建并重置MessageDigest
            MessageDigest messageDigest = MessageDigest.getInstance("");
            messageDigest.reset();

            // Any failure, including a file that cannot be opened, is printed and yields null.
            FileInputStream in = new FileInputStream(file);
            byte buffer[] = new byte[4096];
            int read;
            while (-1 != (read = in.read(buffer, 0, buffer.length))) {
                // 经过update函数的循环，把文件所有内容用作生成散列的数据。
                messageDigest.update(buffer, 0, read);
            }
            in.close();

            return bytesToHex(messageDigest.digest());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}
