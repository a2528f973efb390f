/*
 * Single shared instance that forwards each start, state-change and stop callback to every
 * registered listener. The holder class creates that instance the first time getInstance runs, and
 * class initialization makes the creation thread-safe.
 */
package com.ximalaya.ting.android.adsdk.aggregationsdk.listener;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Description: 将状态回调分发给所有已注册的监听器
 */
public final class ListenerRegistry implements StateListener{

    private static ListenerRegistry getInstance() {
        return Holder.instance;
    }

    static final class Holder {
        private static final ListenerRegistry instance = new ListenerRegistry();

        private Holder() {
        }
    }

    private ListenerRegistry() {
    }

    /**
     * The copy-on-write set ignores duplicates, and each loop iterates over a snapshot. Adding or
     * removing a listener during dispatch cannot throw ConcurrentModificationException, and the
     * running loop does not see the change.
     */
    private final Set<StateListener> listeners = new CopyOnWriteArraySet<>();

    @Override
    public final void onStateChanged(State state) {
        for (StateListener listener : listeners) {
            listener.onStateChanged(state);
        }
    }

    @Override
    public final void onStop() {
        for (StateListener listener : listeners) {
            listener.onStop();
        }
        // The clear runs after the loop, so any listener added while onStop was dispatching is
        // dropped as well.
        listeners.clear();
    }

    @Override
    public final void onStart() {
        for (StateListener listener : listeners) {
            listener.onStart();
        }
    }

    private void removeListener(StateListener observer){
        // The set itself would accept null, and a null listener would then throw
        // NullPointerException during dispatch.
        if (observer == null){
            return;
        }
        listeners.remove(observer);
    }

    private void addListener(StateListener observer){
        if (observer == null){
            return;
        }
        listeners.add(observer);
    }
}
