/*
 * Orders queued runnables for DownloadExecutor's PriorityBlockingQueue, whose head is the smallest
 * element. Nulls and plain runnables sort ahead of TaskFutures. Among TaskFutures the higher
 * DownloadTask priority comes first, so priority 5 runs before 2. Equal priorities compare as 0,
 * which leaves their order unfixed.
 */
package com.ximalaya.offline.download;

import java.util.Comparator;

public final class PriorityComparator implements Comparator {
  @Override
  public final int compare(Object left, Object right) {

    int leftPriority;
    int rightPriority;

    Runnable t1 = (Runnable) left;
    Runnable t2 = (Runnable) right;

    if (t1 == null && t2 != null) {
      return -1;
    } else if (t1 != null) {
      if (t2 == null) {
        return 1;
      } else {
        if (!TaskFuture.class.isInstance(t1)) {
          if (TaskFuture.class.isInstance(t2)) {
            return -1;
          }
        } else if (!TaskFuture.class.isInstance(t2)) {
          return 1;
        } else {
          leftPriority = ((TaskFuture) t1).task.getPriority();
          rightPriority = ((TaskFuture) t2).task.getPriority();
          if (leftPriority > rightPriority) {
            return -1;
          }
          if (leftPriority < rightPriority) {
            return 1;
          }
        }

      }
    }
    return 0;
  }
}
