/*
 * Process-wide LogWriter that passes each message to a delegate picked once, when the single
 * instance is created, and swallows any exception the delegate throws.
 */
package offline.resource;

import resource.env.ResourceEnv;

/**
 * Singleton that forwards to a FileLogger only if debug mode was on when it was first created.
 */
public class LogDispatcher implements LogWriter {
    private static LogDispatcher instance;
    private LogWriter delegate;

    private LogDispatcher() {
        if (ResourceEnv.isDebug()) {
            delegate = new FileLogger();
        }
    }

    @Override
    public final void write(String msg) {
        try {
            if (delegate != null) {
                delegate.write(msg);
            }
        } catch (Exception e) {
            // Logging failures are printed and never passed back to the caller.
            e.printStackTrace();
        }
    }

    /**
     * Lazy creation with a double check: the lock is taken only while instance is still null, and
     * the second check inside stops two racing threads from each building one.
     */
    public static LogDispatcher getInstance() {
        if (instance == null) {
            synchronized (LogDispatcher.class) {
                if (instance == null) {
                    instance = new LogDispatcher();
                }
            }
        }

        return instance;
    }
}
