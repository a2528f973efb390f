/*
 * Holds one ad response's status entries for RequestStateStrategy: how many entries it waits for
 * before flushing, the time that use times are measured from, and the entries themselves.
 */
package com.ximalaya.ting.android.adsdk.aggregationsdk.report.state;

import androidx.annotation.NonNull;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class RequestGroup {
    private long createTime;
    int count;
    long startTime;
    List<StateEntry> entries;

    private RequestGroup() {
    }

    private long getCreateTime() {
        return createTime;
    }

    private int getCount() {
        return count;
    }

    @NonNull
    private List<StateEntry> getEntries() {
        return entries;
    }

    private long getStartTime() {
        return startTime;
    }

    public RequestGroup(long createTime, int count, long startTime) {
        this.createTime = createTime;
        this.count = count;
        this.startTime = startTime;
        // A copy-on-write list lets updateState iterate while entries are added, without
        // ConcurrentModificationException.
        entries = new CopyOnWriteArrayList<>();
    }
}
