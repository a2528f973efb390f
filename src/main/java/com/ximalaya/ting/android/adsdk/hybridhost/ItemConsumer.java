/*
 * Single-method callback the fragment uses to run an action on each listener.
 */
package com.ximalaya.ting.android.adsdk.hybridhost;

@FunctionalInterface
public interface ItemConsumer<T> {

    void accept(T t);
}
