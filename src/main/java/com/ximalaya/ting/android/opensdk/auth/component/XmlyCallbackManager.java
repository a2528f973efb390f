/*
 * Keeps one process-wide registry that maps string keys to auth listeners, so a caller can
 * register a listener under a key, pass the key along, and later look the listener up and remove
 * it; every map access goes through synchronized methods.
 */
package com.ximalaya.ting.android.opensdk.auth.component;

import android.content.Context;
import android.text.TextUtils;

import com.ximalaya.ting.android.opensdk.auth.call.IXmlyAuthListener;

import java.util.HashMap;
import java.util.Map;

public class XmlyCallbackManager {
    private static XmlyCallbackManager sInstance;
    private Context mContext;
    private Map<String, IXmlyAuthListener> mAuthListenerMap;

    private XmlyCallbackManager(Context context) {
        mContext = context;
        mAuthListenerMap = new HashMap<>();
    }

    /**
     * Only the Context from the first call is stored; later calls return the same instance and
     * ignore their argument.
     */
    synchronized public static XmlyCallbackManager getInstance(Context context) {
        if (null == sInstance) {
            sInstance = new XmlyCallbackManager(context);
        }

        return sInstance;
    }

    /**
     * Two keys made in the same millisecond are equal, so registering under the second would
     * replace the first listener.
     */
    public String genCallbackKey() {
        return String.valueOf(System.currentTimeMillis());
    }

    synchronized public IXmlyAuthListener getXmlyAuthListener(String callbackKey) {
        if (TextUtils.isEmpty(callbackKey)) {
            return null;
        }

        return mAuthListenerMap.get(callbackKey);
    }

    synchronized public void removeXmlyAuthListener(String callbackKey) {
        if (!TextUtils.isEmpty(callbackKey)) {
            mAuthListenerMap.remove(callbackKey);
        }
    }

    /**
     * An empty or null key, or a null listener, is silently ignored; an existing key is
     * overwritten.
     */
    synchronized public void setXmlyAuthListener(String callbackKey, IXmlyAuthListener xmlyAuthListener) {
        if (!TextUtils.isEmpty(callbackKey) && null != xmlyAuthListener) {
            mAuthListenerMap.put(callbackKey, xmlyAuthListener);
        }
    }
}
