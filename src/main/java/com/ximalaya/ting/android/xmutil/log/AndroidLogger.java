/*
 * Implements Logger2 by passing each tag and message straight to the matching android.util.Log
 * level; LogFacade installs it as its delegate.
 */
package com.ximalaya.ting.android.xmutil.log;

import android.util.Log;

public class AndroidLogger implements Logger2 {
    @Override
    public void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    @Override
    public void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    @Override
    public void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    @Override
    public void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

}
