/*
 * Wraps the player singleton to answer questions about the current sound and to start playback
 * from single tracks, track lists, sound ids and albums. The play entry points converge:
 * playTrackById resolves a sound through PlayingSoundCache and calls playTrack, while playAlbum
 * fetches a 20-track page and calls playCommonList. After queuing, playTrack, playTrackList and
 * playCommonList take one of two paths. If a page is requested, they open the play page on a
 * MainActivity, taken from the given context or else the resumed activity. If not, they record
 * pending type 2 on PlayerFragmentManager.
 */
package com.ximalaya.ting.android.miyataopensdk.support;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ximalaya.ting.android.miyataopensdk.AdManager;
import com.ximalaya.ting.android.miyataopensdk.AlbumRecordReporter;
import com.ximalaya.ting.android.miyataopensdk.MainActivity;
import com.ximalaya.ting.android.miyataopensdk.PlayerHistoryManager;
import com.ximalaya.ting.android.miyataopensdk.fragment.playpage.cache.PlayingSoundCache;
import com.ximalaya.ting.android.miyataopensdk.framework.data.model.LoginInfoModelNew;
import com.ximalaya.ting.android.miyataopensdk.framework.data.model.PlayingSoundInfo;
import com.ximalaya.ting.android.miyataopensdk.framework.data.model.ResponseData;
import com.ximalaya.ting.android.miyataopensdk.helper.ActivityHolder;
import com.ximalaya.ting.android.miyataopensdk.helper.LoginManager2;
import com.ximalaya.ting.android.miyataopensdk.helper.PlayerFragmentManager;
import com.ximalaya.ting.android.miyataopensdk.request.ApiRequests;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.PlayableModel;
import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.model.track.CommonTrackList;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.model.track.TrackList;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;
import com.ximalaya.ting.android.opensdk.util.SharedPreferencesUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class PlayControlUtil {

    /**
     * True only when the current sound is a Track whose album id equals uid and the player is
     * playing. isCurrentAlbum below drops the playing check.
     */
    public static boolean isPlayingAlbum(Context context, long uid) {
        PlayableModel sound = XmPlayerManager.getInstance(context).getCurrSound();
        return sound != null
                && sound instanceof Track
                && ((Track) sound).getAlbum() != null
                && ((Track) sound).getAlbum().getAlbumId() == uid
                && XmPlayerManager.getInstance(context).isPlaying();
    }

    public static boolean isCurrentAlbum(Context context, long uid) {
        PlayableModel sound = XmPlayerManager.getInstance(context).getCurrSound();
        return sound instanceof Track && ((Track) sound).getAlbum() != null && ((Track) sound).getAlbum().getAlbumId() == uid;
    }

    public static void playPrevious(Context context) {
        XmPlayerManager.getInstance(context).playPre();
    }

    public static void playNext(Context context) {
        XmPlayerManager.getInstance(context).playNext();
    }

    /**
     * Branches on the player's isPlaying state: it pauses when playing, otherwise it calls play on
     * whatever the player already has queued.
     */
    public static void togglePlay(Context context) {
        XmPlayerManager xmPlayerManager = XmPlayerManager.getInstance(context);
        if (xmPlayerManager.isPlaying()) {
            xmPlayerManager.pause();
        } else {
            play(context);
        }
    }

    public static void pause(Context context) {
        XmPlayerManager xmPlayerManager = XmPlayerManager.getInstance(context);
        xmPlayerManager.pause();
    }

    public static void play(Context context) {
        XmPlayerManager xmPlayerManager = XmPlayerManager.getInstance(context);
        xmPlayerManager.play();
    }

    /**
     * Compares by data id, so a different Track object carrying the same id still matches.
     * isSameTrack and isPlayingTrack use equals instead.
     */
    public static boolean isCurrentTrack(Context context,long trackid){
        XmPlayerManager xmPlayerManager = XmPlayerManager.getInstance(context);
        PlayableModel sound = xmPlayerManager.getCurrSound();
        return sound != null && sound.getDataId() == trackid;
    }

    /**
     * Reads the sound through getCurrentTrack, which calls getCurrSoundIgnoreKind(true) rather
     * than getCurrSound; -1 means there is no such sound.
     */
    public static long getCurrentTrackId(Context context) {
        PlayableModel currSound = getCurrentTrack(context);
        if (currSound != null) {
            return currSound.getDataId();
        }
        return -1;
    }

    @Nullable
    public static Track getCurrentTrack(Context context) {
        return XmPlayerManager.getInstance(context).getCurrSoundIgnoreKind(true);
    }

    public static boolean isSameTrack(Context context, @NonNull Track track) {
        return track.equals(XmPlayerManager.getInstance(context).getCurrSound());
    }

    public static boolean isPlayingTrack(Context context, Track track) {
        XmPlayerManager xmPlayerManager = XmPlayerManager.getInstance(context);
        PlayableModel sound = xmPlayerManager.getCurrSound();
        return sound != null && sound.equals(track) && xmPlayerManager.isPlaying();
    }

    /**
     * A null track returns false. Otherwise the track counts as free when it is free outright, or
     * when it is VIP-free and the logged-in user is a VIP; missing login info disables only the
     * VIP branch.
     */
    public static boolean isFreeToListen(Track track) {
        if (track == null) {
            return false;
        }
        LoginInfoModelNew loginInfoModel = LoginManager2.peekInstance().getLoginInfo();
        return (track.getVipFreeListen() && loginInfoModel != null && loginInfoModel.isVip())
                || track.isFree();
    }

    // 播放单首声音
    public static void playTrack(Context mainActivity, Track track, int copyRightStatus, boolean needShowPlayPage, View targetView) {
        if (track == null) {
            return;
        }
        if (copyRightStatus == 0) {
            XmPlayerManager.getInstance(mainActivity.getApplicationContext()).playList(Arrays.asList(track), 0);
        } else {
            XmPlayerManager.getInstance(mainActivity.getApplicationContext()).setPlayList(Arrays.asList(track), 0);
            if (ActivityHolder.getCurrentActivity() != null && ActivityHolder.getCurrentActivity() instanceof MainActivity) {
                ((MainActivity) ActivityHolder.getCurrentActivity()).hidePlayBar();
            }
        }
        // When the context is not itself a MainActivity, the resumed activity is tried. If that is
        // not a MainActivity either, no page opens and no pending type is recorded.
        if (needShowPlayPage) {
            if (mainActivity instanceof MainActivity) {
                ((MainActivity) mainActivity).startPlayFragment(targetView, 2);
            } else {
                Activity activity = ActivityHolder.getResumedActivity();

                if (activity instanceof MainActivity) {
                    ((MainActivity) activity).startPlayFragment(targetView, 2);
                }
            }
        } else {
            PlayerFragmentManager.getInstance().setPendingType(2);
        }
    }

    public static void playTrackList(Context mainActivity, List<Track> tracks, int index, boolean needShowPlayPage, View targetView) {
        // An empty list or an out-of-range index returns before touching the player; with three
        // tracks, only index 0 to 2 proceeds.
        if (tracks == null || tracks.isEmpty()
                || index < 0 || index >= tracks.size()) {
            return;
        }
        // 设置为当前列表
        XmPlayerManager.getInstance(mainActivity).playList(tracks, index);
        if (needShowPlayPage) {
            if (mainActivity instanceof MainActivity) {
                ((MainActivity) mainActivity).startPlayFragment(targetView, 2);
            } else {
                Activity activity = ActivityHolder.getResumedActivity();
                if (activity instanceof MainActivity) {
                    ((MainActivity) activity).startPlayFragment(targetView, 2);
                }
            }
        } else {
            PlayerFragmentManager.getInstance().setPendingType(2);
        }
    }

    public static void playCommonList(final Context mainActivity, final CommonTrackList tracks, final int index, boolean needShowPlayPage, View targetView) {
        Logger2.log("XiaoaiControl == playCommonList 1 ");
        // Applies the same bounds rule as playTrackList, checked against tracks.getTracks().
        if (tracks == null || tracks.getTracks() == null || tracks.getTracks().size() == 0 || index >= tracks.getTracks().size() || index < 0) {
            return;
        }
        // If the player service is not connected yet, playback waits for a connect listener. The
        // listener unregisters itself before calling playList, so it plays only once.
        if (XmPlayerManager.getInstance(mainActivity).isConnected()) {
            Logger2.log("XiaoaiControl == playCommonList 6 ");
            XmPlayerManager.getInstance(mainActivity).playList(tracks, index);
        } else {
            Logger2.log("XiaoaiControl == playCommonList 7 ");
            XmPlayerManager.getInstance(mainActivity).addOnConnectedListerner(new XmPlayerManager.IConnectListener() {
                @Override
                public void onConnected() {
                    Logger2.log("XiaoaiControl == playCommonList 8 ");
                    XmPlayerManager.getInstance(mainActivity).removeOnConnectedListerner(this);
                    XmPlayerManager.getInstance(mainActivity).playList(tracks, index);
                }
            });
        }
        // The play page is opened right away, even while playback is still waiting for the
        // connection.
        if (needShowPlayPage) {
            if (mainActivity instanceof MainActivity) {
                ((MainActivity) mainActivity).startPlayFragment(targetView, 2);
            } else {
                Activity activity = ActivityHolder.getResumedActivity();

                if (activity instanceof MainActivity) {
                    ((MainActivity) activity).startPlayFragment(targetView, 2);
                }
            }
        } else {
            PlayerFragmentManager.getInstance().setPendingType(2);
        }
    }

    // 根据声音id获取声音信息后播放
    public static void playTrackById(final Context context, long soundId, final boolean showPlayPage) {
        // The id is stored on PlayingSoundCache before getSoundInfo is called. The callback then
        // either plays the resolved track or falls back to a bare one.
        PlayingSoundCache.getInstance().setSoundId(soundId);
        PlayingSoundCache.getInstance().getSoundInfo(new SoundInfoCallback() {
            @Override
            public void onSuccess(@Nullable Object object) {
                handleSoundInfo((PlayingSoundInfo) object);
            }

            @Override
            public void onError(int code, String message) {
                Track track = new Track();
                track.setDataId(soundId);
                playTrack(context, track, code, showPlayPage, null);
            }

            @SuppressWarnings("ConstantConditions")
            public void handleSoundInfo(@Nullable PlayingSoundInfo soundInfo) {
                if (soundInfo != null) {
                    if (soundInfo.copyRightStatus > 0 && !showPlayPage) {
                        ToastUtil.showLongToast(PlayingSoundCache.getInstance().getErrorMessage());
                    } else {
                        Track track = PlayingSoundInfo.trackInfo2Track(soundInfo);
                        if (track != null) {
                            playTrack(context, track, soundInfo.copyRightStatus, showPlayPage, null);
                        }
                    }
                }
            }
        });
    }

    // 播放专辑
    public static void playAlbum(final Context context, final Album album, final boolean isNeedSeekContinue, final boolean isFromPlayHistory, boolean isPlayRecord) {
        // The album becomes the history manager's current album before anything is requested; page
        // 1 with no resume track is the default.
        PlayerHistoryManager.getInstance().setCurAlbum(album);
        int pagenum = 1;
        Track track = null;
        // Resuming looks for the first history track of this album with a positive order number
        // and derives the page at 20 tracks per page. Order 45 gives 45 / 20 + 1 = 3; order 19
        // gives page 1.
        if (isNeedSeekContinue) {
            List<Track> listTracks = PlayerHistoryManager.getInstance().getHistoryTracks();
            for (Track temp : listTracks) {
                if (temp != null && temp.getAlbum() != null && temp.getAlbum().getAlbumId() == album.getId()) {
                    if (temp.getOrderNum() > 0) {
                        track = temp;
                        pagenum = temp.getOrderNum() / 20 + 1;
                        break;
                    }
                }
            }
        }
        final Track current = track;
        HashMap map = new HashMap();
        map.put("album_id", "" + album.getId());
        // The stored sort flag defaults to ascending, so an album with no saved preference sends
        // desc "false".
        boolean isAsc = SharedPreferencesUtil.getInstance(context).getBoolean("key_is_asc" + album.getId(),true);
        map.put("desc", "" + !isAsc);
        ApiRequests.getTrackList(pagenum,20 ,map,new IDataCallBack() {
            @Override
            public void onSuccess(Object object) {
                handleTrackList((ResponseData<TrackList>) object);
            }

            @Override
            public void onError(int code, String message) {
                ToastUtil.showLongToast("播放失败：" + message);
            }

            private void handleTrackList(ResponseData<TrackList> data) {
                if (data == null) {
                    return;
                }
                // Response code 14 and an empty track list both show the same unavailable toast
                // and stop.
                if (data.getCode() == 14) {
                    ToastUtil.showLongToast("该专辑暂时无法收听，先收听其他精彩内容吧");
                    return;
                }
                CommonTrackList list = data.getData();
                if (list == null || list.getTracks() == null || list.getTracks().size() == 0) {
                    ToastUtil.showLongToast("该专辑暂时无法收听，先收听其他精彩内容吧");
                    return;
                }
                int index = 0;
                // The resume index is used only when the remembered track sits above position 0;
                // found at 0 or absent, playback starts at 0 either way.
                if (current != null && current.getDataId() != 0 && list.getTracks().indexOf(current) > 0) {
                    index = list.getTracks().indexOf(current);
                }
                // Each track is tagged before playing: business type 4 unless isPlayRecord is set,
                // plus a need-watch-ad flag from AdManager for this album.
                for (int i = 0; i < list.getTracks().size(); i++) {
                    if (!isPlayRecord) {
                        ((Track) list.getTracks().get(i)).setBusinessType(4);
                    }
                    ((Track) list.getTracks().get(i)).setNeedWatchAd(AdManager.getInstance(context).shouldShowAd((Track) list.getTracks().get(i), album));
                }
                // isFromPlayHistory doubles as the needShowPlayPage argument, so only
                // history-triggered plays open the play page.
                playCommonList(context, list, index, isFromPlayHistory, null);
            }
        });
        // Recorded as soon as the request is sent, without waiting for it to succeed.
        if (isPlayRecord) {
            AlbumRecordReporter.getInstance().recordBrowse(String.valueOf(album.getId()), 0, album);
        }
    }

    /**
     * Resumes from the history position without opening the play page, because isFromPlayHistory
     * is passed as false.
     */
    public static void playAlbumFromPosition(Context context, Album album, boolean isPlayRecord) {
        playAlbum(context, album, true, false, isPlayRecord);
    }
}
