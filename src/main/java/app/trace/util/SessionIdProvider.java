package app.trace.util;

import android.content.Context;

import java.util.UUID;

/**
 * One id per process run, naming this run's log files and uploads.
 */
public final class SessionIdProvider {
    private static String sessionId;

    private SessionIdProvider() {
    }

    public static synchronized String getSessionId(Context context) {
        if (sessionId == null) {
            // Made on the first call only, and synchronized so racing callers share one id. Form:
            // millis, underscore, first eight UUID characters.
            sessionId = System.currentTimeMillis() + "_" + UUID.randomUUID().toString().substring(0, 8);
        }
        return sessionId;
    }
}
