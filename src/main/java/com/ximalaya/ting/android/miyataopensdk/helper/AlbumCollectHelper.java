/*
 * Sends a subscribe or unsubscribe request for an album and reports the outcome in two ways. The
 * SubscribeCallback passed with each call gets success or failure, and every registered
 * CollectListener hears about each successful change. Listeners sit in a static copy-on-write list
 * shared by the whole process, so one thread can register while another iterates without a
 * ConcurrentModificationException. On a successful subscribe with a non-null fragment, while a
 * flag in shared preferences is still unset, the flag is cleared and a guide dialog is shown, so
 * later successes skip the dialog.
 */
package com.ximalaya.ting.android.miyataopensdk.helper;

import androidx.annotation.Nullable;

import com.ximalaya.ting.android.miyataopensdk.XmUISdk;
import com.ximalaya.ting.android.miyataopensdk.adapter.dialog.SubscribeGuideDialog;
import com.ximalaya.ting.android.miyataopensdk.framework.data.model.ResponseData;
import com.ximalaya.ting.android.miyataopensdk.framework.fragment.BaseFragment2;
import com.ximalaya.ting.android.miyataopensdk.request.ApiRequests;
import com.ximalaya.ting.android.miyataopensdk.support.Logger2;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.util.SharedPreferencesUtil;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 管理专辑的收藏状态
 */
public class AlbumCollectHelper {


    /**
     * Removing a listener that was never registered does nothing; the lookup compares with equals
     * through contains.
     */
    public static void removeListener(CollectListener callback) {
        if (listeners.contains(callback)) {
            Logger2.log("AlbumEventManage", "移除了收藏监听: " + callback);
            listeners.remove(callback);
        }
    }

    /**
     * The contains check keeps duplicates out, so each listener is notified at most once per
     * change.
     */
    public static void addListener(CollectListener callback) {
        if (!listeners.contains(callback)) {
            Logger2.log("AlbumEventManage", "增加了收藏监听: " + callback);
            listeners.add(callback);
        }
    }

    public static void subscribe(BaseFragment2 fragment, boolean isCollect, long albumId, SubscribeCallback callback) {
        ApiRequests.subscribeAlbum(isCollect, albumId, new IDataCallBack<ResponseData<Boolean>>() {
            @Override
            public void onSuccess(@Nullable ResponseData<Boolean> result) {
                handleResponse(result);
            }

            @Override
            public void onError(int code, String message) {
                callback.onSubscribeFailed(message);
            }

            public void handleResponse(@Nullable ResponseData<Boolean> result) {
                // Only a non-null response whose data is Boolean true counts as success. A null
                // result, null data or false all go to the failure branch.
                if (result != null && result.getData() != null && result.getData()) {
                    // This is read before the flag is written below, so the callback still gets
                    // true on the call that shows the guide. It defaults to true when the flag was
                    // never saved.
                    boolean isFirstEnter = SharedPreferencesUtil.getInstance(XmUISdk.getInstance().getAppContext()).getBoolean("firstSubscribe", true);
                    // Only a subscribe (isCollect true) triggers the guide and clears the flag. An
                    // unsubscribe on first use leaves the flag set.
                    if (isCollect && fragment != null && isFirstEnter) {
                        SharedPreferencesUtil.getInstance(XmUISdk.getInstance().getAppContext()).saveBoolean("firstSubscribe", false);
                        SubscribeGuideDialog subscribeGuideDialog = new SubscribeGuideDialog();
                        subscribeGuideDialog.show(fragment.getChildFragmentManager(), SubscribeGuideDialog.TAG);
                    }
                    // This runs on every success. isFirstEnter reports the stored flag even when
                    // no dialog was shown because fragment was null.
                    callback.onSubscribeResult(isFirstEnter, isCollect);

                    for (CollectListener listener : listeners) {
                        listener.onCollectChanged(isCollect, albumId);
                    }
                } else {
                    // Falls back to an empty string, so this path never passes null to
                    // onSubscribeFailed. onError passes its message through unchanged.
                    String msg = (result != null && result.getMsg() != null) ? result.getMsg() : "";
                    callback.onSubscribeFailed(msg);
                }
            }
        });
    }

    public interface SubscribeCallback {

        void onSubscribeResult(boolean isFirstEnter, boolean isCollect);

        void onSubscribeFailed(String msg);
    }

    /**
     * The list is static and holds strong references, so a listener stays reachable until
     * removeListener is called for it.
     */
    private static List<CollectListener> listeners = new CopyOnWriteArrayList<>();

    public interface CollectListener {
        void onCollectChanged(boolean isCollect, long currentAlbumId);
    }
}
