package com.ximalaya.ting.android.miyataopensdk.fragment.playpage.cache;

import android.util.LongSparseArray;

import androidx.annotation.Nullable;
import androidx.collection.ArraySet;

import com.ximalaya.ting.android.miyataopensdk.XmUISdk;
import com.ximalaya.ting.android.miyataopensdk.framework.data.model.PlayingSoundInfo;
import com.ximalaya.ting.android.miyataopensdk.framework.data.model.ResponseData;
import com.ximalaya.ting.android.miyataopensdk.request.ApiRequests;
import com.ximalaya.ting.android.miyataopensdk.support.DataCallback;
import com.ximalaya.ting.android.miyataopensdk.support.ValueCallback2;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.PlayableModel;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;

import java.util.Iterator;
import java.util.Set;

/**
 * 缓存当前播放声音基本信息
 * 规避多个页面同时请求造成重复，缓存请求结果
**/
public class PlayingSoundCache {

    /**
     * Returns the single instance; the holder class is loaded, and the instance built, only on the
     * first call.
     */
    public static PlayingSoundCache getInstance() {
        return InstanceHolder.instance;
    }
    private static class InstanceHolder {
        static PlayingSoundCache instance = new PlayingSoundCache();
    }

    /**
     * Id of the track the cache treats as current; it is zero after reset, and fetchSoundInfo
     * reports an error while it is not positive.
     */
    private long soundId;

    //记录请求发起时间，用以比较，判断是否由于切歌导致请求返回无效
    private LongSparseArray<Long> requestTimes = new LongSparseArray<>();

    /**
     * Callbacks waiting on each track id's request; ArraySet keeps one entry per callback by
     * equality, so registering the same callback twice before the reply still notifies it once.
     */
    private LongSparseArray<Set<IDataCallBack<PlayingSoundInfo>>> callbacks = new LongSparseArray<>();

    /**
     * playingInfo holds a full server result, while trackInfo holds one converted from the
     * player's Track after a failed request; each is returned only while its trackId equals
     * soundId.
     */
    private PlayingSoundInfo playingInfo;
    private PlayingSoundInfo trackInfo;

    private String errorMessage = "该声音暂时无法收听，先收听其他精彩内容吧";

    private PlayingSoundCache() {
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public long getSoundId() {
        return soundId;
    }

    private boolean isCurrentTrack(long id) {
        return id == soundId;
    }

    private Track getCurrentTrack() {
        PlayableModel playableModel = XmPlayerManager.getInstance(XmUISdk.getInstance().getAppContext()).getCurrSound();
        if (playableModel instanceof Track) {
            return (Track) playableModel;
        }
        return null;
    }

    /**
     * Changing the id drops a cached server result for another track, but trackInfo is left as it
     * is because getPlayingInfo filters it by id.
     */
    public void setSoundId(long id) {
        this.soundId = id;
        if (!isCurrentSound(playingInfo)) {
            playingInfo = null;
        }
    }

    private void requestSound(final long trackId) {
        if (trackId <= 0L) {
            return;
        }
        // The start time doubles as this request's token: a later request for the same id
        // overwrites it, and isRequestCurrent then rejects this request's reply.
        final long current = System.currentTimeMillis();
        updateRequestTime(trackId, true, current);
        ApiRequests.getTrackDetail(trackId, new IDataCallBack<ResponseData<PlayingSoundInfo>>() {

            @Override
            public void onSuccess(@Nullable ResponseData<PlayingSoundInfo> data) {
                //判断还是当前请求，存在播放快速切换
                if (!isRequestCurrent(trackId, current)) {
                    return;
                }
                // A null response counts as a plain failure, since code -1 makes notifyError
                // report "other_error".
                if (data == null) {
                    setRequesting(trackId, false);
                    notifyError(trackId, -1);
                    return;
                }
                // The flag is cleared before notifying, so a callback that fetches again with
                // force can start a new request.
                setRequesting(trackId, false);
                if (isCurrentSound(data.getData())) {
                    playingInfo = data.getData();
                    //清除Track信息
                    trackInfo = null;
                    notifyCallbacks(trackId, new ValueCallback2<IDataCallBack<PlayingSoundInfo>>() {
                        @Override
                        public void accept(IDataCallBack<PlayingSoundInfo> dataCallBack) {
                            dataCallBack.onSuccess(playingInfo);
                        }
                    });
                } else {
                    //当前声音不一致或无版权状态
                    notifyError(trackId, data.getCode());
                }
            }

            @Override
            public void onError(int code, String msg) {
                if (!isRequestCurrent(trackId, current)) {
                    return;
                }
                setRequesting(trackId, false);
                if (isCurrentTrack(trackId)) {
                    Track track = getCurrentTrack();
                    if (code == 8 ||
                            code == 9 ||
                            code == 15) {
                        errorMessage = msg;
                        if (track != null) {
                            //下架
                            track.setHasCopyRight(false);
                        }
                    }
                    //播放的是声音
                    handleCopyright(trackId, code, true);
                } else {
                    // If the track changed in the meantime, only the waiters for the old id are
                    // told, through notifyError.
                    notifyError(trackId, code);
                }
            }
        });
    }

    /**
     * Prefers the server result over the Track-derived one, and returns null when neither belongs
     * to soundId.
     */
    public PlayingSoundInfo getPlayingInfo() {
        if (isCurrentSound(playingInfo)) {
            return playingInfo;
        } else if (isCurrentSound(trackInfo)) {
            return trackInfo;
        }
        return null;
    }

    /**
     * With request times cleared, any reply still in flight fails isRequestCurrent, and the
     * cleared callbacks are dropped without being called.
     */
    public void reset() {
        soundId = 0L;
        playingInfo = null;
        trackInfo = null;
        requestTimes.clear();
        callbacks.clear();
    }

    public void getSoundInfo(final DataCallback<PlayingSoundInfo> callback) {
        fetchSoundInfo(callback, false);
    }

    /**
     * 获取缓存的声音信息，如无则会发起请求
     * @param callback 回调接口
     * @param force 是否强制请求最新数据
     */
    public void fetchSoundInfo(final DataCallback<PlayingSoundInfo> callback, boolean force) {
        if (callback == null) {
            return;
        }
        // With force set the cache is bypassed, but if a request for the id is already running,
        // the callback just joins it rather than starting another.
        if (isCurrentSound(playingInfo) && !force) {
            callback.onSuccess(playingInfo);
        } else {
            long id = getSoundId();
            if (id > 0) {
                //普通声音类型
                Set<IDataCallBack<PlayingSoundInfo>> set = callbacks.get(id);
                if (set == null) {
                    set = new ArraySet<>();
                    callbacks.put(id, set);
                }
                //添加回调
                set.add(callback);
                if (!isRequesting(id)) {
                    //请求播放声音信息
                    requestSound(id);
                }
            } else {
                // Registration is keyed by soundId, so setSoundId with a positive id must come
                // first.
                callback.onError(-1, "当前播放节目不是普通声音类型");
            }
        }
    }

    /**
     * 通知失败信息
     */
    private void notifyError(final long trackId, final int copyRightStatus) {
        notifyCallbacks(trackId, new ValueCallback2<IDataCallBack<PlayingSoundInfo>>() {
            @Override
            public void accept(IDataCallBack<PlayingSoundInfo> dataCallBack) {
                //根据状态判断返回值
                if (copyRightStatus != 8 && copyRightStatus != 9
                        && copyRightStatus != 15) {
                    //接口请求等其它错误状态
                    dataCallBack.onError(-1, "other_error");
                } else {
                    //版权限制
                    PlayingSoundInfo info = new PlayingSoundInfo();
                    info.trackId = trackId;
                    info.copyRightStatus = copyRightStatus;
                    //通过返回成功 内部State表示错误状态
                    dataCallBack.onSuccess(info);
                }
            }
        });
    }

    /**
     * 根据版权状态处理Track数据回调转换
     */
    private void handleCopyright(final long trackId, final int copyRightStatus, final boolean clear) {
        trackInfo = PlayingSoundInfo.trackToSoundInfo(getCurrentTrack());
        final PlayingSoundInfo info = trackInfo;
        if ((copyRightStatus == 8 ||
                copyRightStatus == 9 ||
                copyRightStatus == 15) && info != null) {
            //场景一：没有授权，失败，且临时Track数据可用
            info.copyRightStatus = copyRightStatus;
            // The clear flag decides whether waiters are removed after this notice; requestSound
            // passes true.
            dispatchCallbacks(trackId, new ValueCallback2<IDataCallBack<PlayingSoundInfo>>() {
                @Override
                public void accept(IDataCallBack<PlayingSoundInfo> dataCallBack) {
                    dataCallBack.onSuccess(info);
                }
            }, clear);
        } else {
            //场景二：正常错误
            notifyError(trackId, copyRightStatus);
        }
    }

    /**
     * 是否是当前请求
     */
    private boolean isRequestCurrent(long id, long time) {
        // True only when the stored start time equals the one this request captured; a missing
        // entry means the request was finished or reset.
        Long currentTime = requestTimes.get(id);
        return currentTime != null && currentTime == time;
    }

    /**
     * 是否正在请求
     */
    private boolean isRequesting(long id) {
        // Only positive times count, so an entry written by setRequesting(id, true), which stores
        // 0, does not mark a request as running.
        Long aLong = requestTimes.get(id);
        return aLong != null && aLong > 0L;
    }

    /**
     * 设置请求进行状态
     */
    private void setRequesting(long id, boolean request) {
        updateRequestTime(id, request, 0L);
    }

    /**
     * 更新请求标志时间
     */
    private void updateRequestTime(long id, boolean request, long time) {
        if (request) {
            requestTimes.put(id, time);
        } else {
            requestTimes.remove(id);
        }
    }

    /**
     * Notifies every waiter for the id and then unregisters all of them.
     */
    private void notifyCallbacks(long id, ValueCallback2<IDataCallBack<PlayingSoundInfo>> callback)  {
        dispatchCallbacks(id, callback, true);
    }

    private void dispatchCallbacks(long id, ValueCallback2<IDataCallBack<PlayingSoundInfo>> callback, boolean clear)  {
        final Set<IDataCallBack<PlayingSoundInfo>> set = callbacks.get(id);
        if (set != null) {
            if (clear) {
                // Detaches the set before notifying so a fetch made from a callback gets a fresh one.
                callbacks.remove(id);
            }
            // With clear false the set stays registered, so the same callbacks are notified again
            // on a later dispatch.
            Iterator<IDataCallBack<PlayingSoundInfo>> iterator = set.iterator();
            while (iterator.hasNext()) {
                IDataCallBack<PlayingSoundInfo> next = iterator.next();
                if (clear) {
                    iterator.remove();
                }
                if (next != null) {
                    callback.accept(next);
                }
            }
        }
    }


    /**
     * 是否是当前播放声音信息
     */
    private boolean isCurrentSound(PlayingSoundInfo info) {
        // A null info is never current, which also covers the null data inside a response.
        if (info != null) {
            return isCurrentTrack(info.trackId);
        }
        return false;
    }
}
