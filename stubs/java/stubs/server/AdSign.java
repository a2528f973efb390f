/*
 * Stand-in: the servers' side of the ad SDK's native signing (stubs/native/xm_ad_so.c, loaded by
 * EncryptUtil). A stand-in server that checks a request's signature or a click nonce computes it
 * here the same way as the library: sign() is the MD5 hex of the non-empty parameters (without
 * "signature"), sorted by key and joined as k1=v1&k2=v2; nonce() is the MD5 hex of the token.
 */
package stubs.server;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

public final class AdSign {

    private AdSign() {
    }

    public static String sign(Map<String, String> params) {
        TreeMap<String, String> sorted = new TreeMap<>();
        for (Map.Entry<String, String> e : params.entrySet()) {
            String key = e.getKey();
            String value = e.getValue();
            if (key == null || key.isEmpty() || value == null || value.isEmpty() || "signature".equals(key)) continue;
            sorted.put(key, value);
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : sorted.entrySet()) {
            if (sb.length() > 0) sb.append('&');
            sb.append(e.getKey()).append('=').append(e.getValue());
        }
        return md5(sb.toString());
    }

    /** Whether the parameters carry the signature that sign() gives for the others. */
    public static boolean verify(Map<String, String> params) {
        String signature = params.get("signature");
        return signature != null && signature.equals(sign(params));
    }

    public static String nonce(String token) {
        return md5(token);
    }

    static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) sb.append(String.format("%02x", b & 0xff));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
