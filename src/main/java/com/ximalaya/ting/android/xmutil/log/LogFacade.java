/*
 * Process-wide Logger2 that forwards each call to a delegate, created as an AndroidLogger by
 * getInstance; every method skips the call when the delegate is null.
 */
package com.ximalaya.ting.android.xmutil.log;

/**
 * 日志代理
 */
public class LogFacade implements Logger2 {

    private static LogFacade instance = null;
    private Logger2 delegate;

    private LogFacade(Logger2 logger) {
        this.delegate = logger;
    }

    /**
     * Double-checked creation: the unlocked check avoids locking once the instance exists, and the
     * check under the class lock stops two threads from both creating one.
     */
    public static LogFacade getInstance() {
        if (instance == null) {
            synchronized (LogFacade.class) {
                if (instance == null) {
                    instance = new LogFacade(new AndroidLogger());
                }
            }
        }
        return instance;
    }

    @Override
    public void error(String tag, String msg) {
        if (delegate != null) {
            delegate.error(tag, msg);
        }
    }

    @Override
    public void info(String tag, String msg) {
        if (delegate != null) {
            delegate.info(tag, msg);
        }
    }

    @Override
    public void debug(String tag, String msg) {
        if (delegate != null) {
            delegate.debug(tag, msg);
        }
    }

    @Override
    public void warn(String tag, String msg) {
        if (delegate != null) {
            delegate.warn(tag, msg);
        }
    }
}
