package com.ximalaya.ting.android.adsdk.base.util;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

/**
 * Each start() runs until the stored end time on the elapsed-realtime clock, so device sleep
 * counts toward the countdown. Ticks arrive about every 1000 ms.
 */
public abstract class CountdownTimer {

    /**
     * The initial countdown duration in millis, restored by cancel().
     */
    private long millisInFuture = 0L;

    /**
     * The interval in millis that the user receives callbacks
     */
    final long countDownInterval;

    /**
     * pause() keeps this value, so a later start() resumes from it. cancel() resets it to the full
     * duration.
     */
    long millisRemaining = 0;

    /**
     * boolean representing if the timer was cancelled
     */
    public boolean cancelled = false;

    /** Set by pause() and cleared when the countdown starts or resumes. */
    public boolean paused = false;
    /**
     * 结束时间，基于 SystemClock.elapsedRealtime()（自开机启动以来的毫秒数，包括了系统的休眠时间）。
     */
    long stopTimeMillis;

    /**
     * @param millisInFuture    The number of millis in the future from the call to start()
     *                          until the countdown is done and onFinish() is called.
     */
    public CountdownTimer(long millisInFuture) {
        this.millisRemaining = millisInFuture;
        this.millisInFuture = millisInFuture;
        this.countDownInterval = 1000L;
    }

    private boolean isCancelled() {
        return cancelled;
    }

    public final synchronized void start() {
        startTimer();
    }

    public final synchronized CountdownTimer startTimer() {
        cancelled = false;
        paused = false;
        // With nothing left, onFinish runs synchronously on the caller's thread and no message is
        // posted.
        if (millisRemaining <= 0) {
            onFinish();
        } else {
            stopTimeMillis = SystemClock.elapsedRealtime() + millisRemaining;  // SystemClock.elapsedRealTime()系统开机至今的时间
            handler.sendMessage(handler.obtainMessage(TICK_MESSAGE));
        }

        return this;
    }


    /**
     * 在指定的时间内执行指定一次或重复的任务。实际的定时功能，通过 handler 消息发送控制，用当前时间 SystemClock.elapsedRealtime() 和终止时间 stopTimeMillis 进行逻辑计算
     */
    private static final int TICK_MESSAGE = 1;

    /**
     * Created with the no-arg constructor, so it binds to the Looper of the constructing thread.
     * onTick and onFinish run there while this object's monitor is held.
     */
    private Handler handler = new Handler() {

        @Override
        public final void handleMessage(Message msg) {

            synchronized (CountdownTimer.this) {
                if (cancelled) {
                    return;
                }
                final long millisLeft = stopTimeMillis - SystemClock.elapsedRealtime();  // 用结束时间 - 当前时间 得到额定的时间
                millisRemaining = millisLeft;
                if (millisLeft <= 0) {
                    onFinish();
                } else {
                    long delay = 0;  // 计算下一次定时的延时时间
                    long lastTickStart = SystemClock.elapsedRealtime();
                    onTick(millisLeft);

                    long lastTickDuration = SystemClock.elapsedRealtime() - lastTickStart;
                    if (millisLeft < countDownInterval) {
                        // The last tick is scheduled to land on the end time, not a full interval
                        // later.
                        delay = millisLeft - lastTickDuration;
                        if (delay < 0) {
                            delay = 0;
                        }
                    } else {
                        // A slow onTick skips the missed ticks instead of firing late ones, e.g. a
                        // 1300 ms tick gives -300, then 700.
                        delay = countDownInterval - lastTickDuration;

                        while (delay < 0) {
                            delay += countDownInterval;
                        }
                    }

                    sendMessageDelayed(obtainMessage(TICK_MESSAGE), delay);
                }
            }
        }
    };

    public abstract void onFinish();

    public abstract void onTick(long millisUntilFinished);

    public final synchronized void cancel() {
        cancelled = true;
        handler.removeMessages(TICK_MESSAGE);
        millisRemaining = millisInFuture;
    }

    public final synchronized void pause() {
        cancelled = true;
        paused = true;
        handler.removeMessages(TICK_MESSAGE);
    }

    /** Goes on from where pause() stopped. */
    public final synchronized void resume() {
        startTimer();
    }

}
