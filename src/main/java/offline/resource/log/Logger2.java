/*
 * Shared singleton that forwards log calls to a public sink field and silently drops them while
 * that sink is still null.
 */
package offline.resource.log;



public final class Logger2 {
    public offline.resource.Logger2 logSink;

    private Logger2() {
    }

    public final void log(String tag, String message, String content) {
        if (logSink != null) {
            logSink.log(tag, message, content);
        }
    }


    public static final class Holder {
        private static final Logger2 INSTANCE = new Logger2();

        public static Logger2 getInstance() {
            return INSTANCE;
        }

    }
}
