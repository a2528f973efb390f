/*
 * Handler that forwards messages to an IHandlerMessage held only through a WeakReference, so
 * queued messages do not keep the receiver strongly reachable; if the receiver has been collected
 * or the message is null, the message is dropped.
 */
package com.ximalaya.ting.android.adsdk.bridge.viewcheck;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public class NoStrongHandler extends Handler {
    public interface IHandlerMessage {
        void handleMessage(Message msg);
    }

    private final WeakReference<IHandlerMessage> messageRef;

    public NoStrongHandler(IHandlerMessage handlerMessage) {
        messageRef = new WeakReference<>(handlerMessage);
    }

    public NoStrongHandler(Looper looper, IHandlerMessage handlerMessage) {
        super(looper);
        messageRef = new WeakReference<>(handlerMessage);
    }

    @Override
    public void handleMessage(Message msg) {
        IHandlerMessage handlerMessage = messageRef.get();
        if (handlerMessage != null && null != msg) {
            handlerMessage.handleMessage(msg);
        }

    }
}
