/*
 * One queued async request: its key, callback, default value and type.
 */
package com.ximalaya.ting.android.adsdk.config;

final class PendingCallback<T> {
    public ValueCallback2<T> callback;
    public String key;
    public T value;
    /**
     * flushPendingCallbacks compares this class to choose which typed read to perform.
     */
    public Class<T> valueType;
    public PendingCallback(String key, ValueCallback2<T> callback, Class<T> valueType){
        this.key = key;
        this.callback = callback;
        this.valueType = valueType;
    }
}
