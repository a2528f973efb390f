/*
 * Holds one process-wide lifecycle phase in a single eagerly created instance. Callers read and
 * overwrite it through the getter and setter, and it reads UNKNOWN until something sets it.
 */
package com.smart.system.advertisement.task;

/**
 * 管理APP生命周期
 */
public class AppLifecycle {

    private static final AppLifecycle INSTANCE = new AppLifecycle();

    private AppLifecycle() {
    }

    public static AppLifecycle getInstance() {
        return INSTANCE;
    }

    private LifecyclePhase state = LifecyclePhase.UNKNOWN;

    public LifecyclePhase getState() {
        return state;
    }

    public void setState(LifecyclePhase state) {
        this.state = state;
    }

    /**
     * 标识程序在后台或者前台
     */
    public enum LifecyclePhase {
        UNKNOWN,
        RESUME,
        PAUSE,
        DESTROY;
    }
}
