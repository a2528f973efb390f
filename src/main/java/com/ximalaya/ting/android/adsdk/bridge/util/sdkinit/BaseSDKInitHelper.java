/*
 * Runs a subclass's doInit at most once and lets callers either queue it in the background or wait
 * for it with a timeout. Progress is kept in an SDKInitStatus guarded by one lock object:
 * startInit moves it to running and then to success or error, and calls notifyAll so threads
 * blocked in checkSDKInit wake up. Callers learn the outcome through notifyCallback, which reports
 * success, the stored error, or a timeout code while init is unfinished.
 */
package com.ximalaya.ting.android.adsdk.bridge.util.sdkinit;

import android.content.Context;

import androidx.annotation.NonNull;

import com.ximalaya.ting.android.adsdk.bridge.task.TaskManager;
import com.ximalaya.ting.android.adsdk.external.IBaseLoadListener;
import com.ximalaya.ting.android.adsdk.external.ISDKCode;
import com.ximalaya.ting.android.adsdk.external.mediation.IInitParams;

public abstract class BaseSDKInitHelper<T extends IInitParams> implements ISDKInit<T> {
    private final SDKInitStatus status;
    /**
     * Guards status changes and is the monitor that waiting callers sleep on and that startInit
     * notifies.
     */
    private final Object lock = new Object();
    private int errorCode;
    private String errorMsg;

    public BaseSDKInitHelper() {
        this.status = new SDKInitStatus();
    }

    @Override
    public final void checkSDKInit(Context context, int timeoutMs, T initParams, ISDKInitCallBack callBack) {
        // Unlocked fast path; the volatile status is checked again under the lock below.
        if (status.isInitOver()) {
            notifyCallback(callBack);
            return;
        }

        synchronized (lock) {
            if (status.isInitOver()) {
                notifyCallback(callBack);
                return;
            }
            // Another thread is already running init, so this one only waits; a timeoutMs of zero
            // or less reports the current state at once, which is a timeout failure (20003) while
            // init is still running.
            if (status.isRunning()) {
                if (timeoutMs > 0) {
                    try {
                        lock.wait(timeoutMs);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                notifyCallback(callBack);
                return;
            }
        }

        // Runs doInit on the calling thread; if another thread claimed the running state first,
        // startInit returns at once and the wait below applies.
        startInit();
        if (isInitOver()) {
            notifyCallback(callBack);
            return;
        }

        if (timeoutMs > 0) {
            synchronized (lock) {
                if (isInitOver()) {
                    notifyCallback(callBack);
                    return;
                }
                try {
                    lock.wait(timeoutMs);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        notifyCallback(callBack);
    }

    /**
     * 返回true说明初始化已结束（成功、失败或异常）
     */
    @Override
    public boolean isInitOver() {
        return status.isInitOver();
    }

    @Override
    public boolean isInitSuccess() {
        return status.isInitSuccess();
    }

    @Override
    public final void preloadSDKAsync(final Context context, @NonNull final T initParams) {
        synchronized (lock) {
            // Only the first call schedules the task; the ADDED mark does not stop checkSDKInit
            // from running init itself, and in that case the queued task finds it running or over
            // and returns.
            if (status.isAfterAdded()) {
                return;
            } else {
                status.setInitStatus(SDKInitStatus.STATUS_ADDED);
            }
        }

        //异步初始化
        TaskManager.getInstance().runMaxPriority(new Runnable() {
            @Override
            public void run() {
                startInit();
            }
        });
    }


    /**
     * Returning normally counts as success; any Throwable records error code 20002 with its
     * message.
     */
    abstract void doInit() throws Throwable;

    private void startInit() {
        synchronized (lock) {
            if (status.isRunning() || status.isInitOver()) {
                return;
            }
            status.setInitStatus(SDKInitStatus.STATUS_RUNNING);
        }

        try {
            ISDKInitCallBack initCallBack = new ISDKInitCallBack() {
                @Override
                public void initFail(int code, String message) {
                    errorCode = 20001;
                    errorMsg = "code=" + code + "; message=" + message;
                    synchronized (lock) {
                        status.setInitStatus(SDKInitStatus.STATUS_FAIL);
                        lock.notifyAll();
                    }
                }

                @Override
                public void initSuccess() {
                    synchronized (lock) {
                        status.setInitStatus(SDKInitStatus.STATUS_SUCCESS);
                        lock.notifyAll();
                    }
                }
            };
            doInit();
            initCallBack.initSuccess();

        } catch (Throwable e) {
            e.printStackTrace();
            errorCode = 20002;
            errorMsg = e.getMessage();
            synchronized (lock) {
                status.setInitStatus(SDKInitStatus.STATUS_ERROR);
                lock.notifyAll();
            }

        }
    }

    public int getInitErrorCode() {
        return errorCode;
    }

    public String getInitErrorMsg() {
        return errorMsg;
    }

    /**
     * With no code set and init unfinished, 20003 is stored and kept until startInit records an
     * error, so later failing checks report it as well.
     */
    private void notifyCallback(ISDKInitCallBack callBack) {
        if (callBack != null) {
            if (isInitSuccess()) {
                callBack.initSuccess();
            } else {
                // 未结束且没有错误码时按超时处理
                if (!isInitOver() && errorCode == 0) {
                    errorCode = 20003;
                    errorMsg = ISDKCode.CODE_MAPPING.get(errorCode);
                }
                callBack.initFail(errorCode, errorMsg);
            }
        }
    }


    /**
     * Before any failure or timeout the code is still 0 and the message null, and both are passed
     * on as they are.
     */
    public boolean checkInitSuccessAndNotifyLoadError(IBaseLoadListener listener) {
        if (isInitSuccess()) {
            return true;
        } else {
            if (listener != null) {
                listener.onLoadError(getInitErrorCode(), getInitErrorMsg());
            }
            return false;
        }
    }
}
