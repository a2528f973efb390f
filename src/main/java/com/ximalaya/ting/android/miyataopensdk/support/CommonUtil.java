/*
 * Small stateless helpers: the played-progress text for a track, a check that an activity can
 * still be used, null-tolerant removal of a layout listener, and null-safe collection checks.
 */
package com.ximalaya.ting.android.miyataopensdk.support;

import android.app.Activity;
import android.os.Build;
import android.view.ViewTreeObserver;

import androidx.annotation.Nullable;

import java.util.Collection;
import java.util.List;

public class CommonUtil {

    @Nullable
    public static String getPlayProgressText(long progress, long duration) {
        String progressText = null;
        if (progress == 0) {
            progressText = "已播完";
        } else if (progress == -1) {
        } else if (duration > 0 && progress >= 0) {
            int totalProgress = (int)(progress / (duration * 1000.0) * 100);
            if (totalProgress >= 97) {
                progressText = "已播完";
            } else if (totalProgress >= 1) {
                progressText = "已播" + totalProgress + "%";
            } else {
                progressText = "已播1%";
            }
        }
        return progressText;
    }

    public static boolean isActivityAlive(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return false;
        }

        // isDestroyed exists only from API 17, so older devices rely on the finishing check alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (activity.isDestroyed()) {
                return false;
            }
        }

        return true;
    }

    public static void removeLayoutListener(ViewTreeObserver observer, ViewTreeObserver.OnGlobalLayoutListener listener) {
        if (observer != null) {
            observer.removeOnGlobalLayoutListener(listener);
        }
    }

    /**
     * 判断集合是否为空
     *
     * @param collection 集合
     * @param <T>       泛型
     * @return 是否为空
     */
    public static <T> boolean isEmpty(final Collection<T> collection) {
        return collection == null || collection.isEmpty();
    }

    /**
     * 判断两个列表中的元素完全相等 暂时未处理重复元素的情况
     *
     * @param strList1 列表1
     * @param strList2 列表2
     * @return 是否相等
     */
    public static <T> boolean isSameList(List<T> strList1, List<T> strList2) {
        // Lists that are the same reference or equal by equals match first, including two nulls.
        if (strList1 == strList2 || (strList1 != null && strList1.equals(strList2))) {
            return true;
        }
        if (strList1 == null || strList2 == null) {
            return false;
        } else if (strList1.size() != strList2.size()) {
            return false;
        } else {
            // With equal sizes the comparison ignores order, so [a, b] and [b, a] count as the
            // same.
            return strList1.containsAll(strList2);
        }
    }
}
