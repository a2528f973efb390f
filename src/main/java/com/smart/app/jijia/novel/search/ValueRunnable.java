/*
 * Runnable that passes the value last given to setValue into consume when run; it passes null if
 * run before any setValue.
 */
package com.smart.app.jijia.novel.search;

public abstract class ValueRunnable<T> implements Runnable {
    private T value;

    public void setValue(T value) {
        this.value = value;
    }

    @Override
    public void run() {
        consume(this.value);
    }

    protected abstract void consume(T value);
}
