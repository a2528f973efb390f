/*
 * Listens to the player as a single shared instance. On each sound switch it reports browse and
 * exposure events to AlbumRecordReporter, schedules an update of the current sound info that may
 * show an audition-over dialog, and keeps a newest-first history of up to ten tracks in shared
 * preferences. register must be called before any callbacks arrive, and release detaches the
 * listener again. The history is loaded on first use and saved asynchronously after each change.
 * curAlbum, set by callers, is attached to album reports and pushed to the player.
 */
package com.ximalaya.ting.android.miyataopensdk;

import android.app.Activity;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ximalaya.ting.android.miyataopensdk.adapter.dialog.AudioAuditionOverDialog;
import com.ximalaya.ting.android.miyataopensdk.framework.data.model.PlayingSoundInfo;
import com.ximalaya.ting.android.miyataopensdk.helper.ActivityHolder;
import com.ximalaya.ting.android.miyataopensdk.helper.LoginManager2;
import com.ximalaya.ting.android.miyataopensdk.helper.TaskDispatcher;
import com.ximalaya.ting.android.miyataopensdk.support.SystemServiceUtil;
import com.ximalaya.ting.android.opensdk.model.PlayableModel;
import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;
import com.ximalaya.ting.android.opensdk.player.service.IXmPlayerStatusListener;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayerException;
import com.ximalaya.ting.android.opensdk.util.AsyncGson;
import com.ximalaya.ting.android.opensdk.util.SharedPreferencesUtil;

import java.util.LinkedList;
import java.util.List;

public class PlayerHistoryManager implements IXmPlayerStatusListener {

    /**
     * Holder idiom: the instance is built when getInstance first touches this class, and JVM class
     * initialization makes that happen once.
     */
    private static class SingletonHolder {
        static PlayerHistoryManager instance = new PlayerHistoryManager();
    }

    /**
     * Passed to the reporter for album tracks so extension albums can add sound-wave entries.
     */
    public Album curAlbum;

    private XmPlayerManager playerManager;
    private PlayingSoundInfo playingSoundInfo;
    /**
     * Holds the dialog last shown, so it can be dismissed before a new one is created.
     */
    private AudioAuditionOverDialog auditionDialog;

    /**
     * While true, the playing-info update after a switch waits 3000 ms instead of running at once.
     */
    private boolean auditioning = false;
    /**
     * One-shot flag: it suppresses the playing-info update for the next switch only and is then
     * reset.
     */
    private boolean skipDelay = false;
    /**
     * Null until first loaded; newest track first, at most ten entries.
     */
    private LinkedList<Track> historyTracks;

    public static PlayerHistoryManager getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Appends the stored tracks to the list; a null or empty parse result leaves it as it was.
     */
    private void loadHistory() {
        if (historyTracks == null) {
            historyTracks = new LinkedList<>();
        }
        String json = SharedPreferencesUtil.getInstance(XmUISdk.getInstance().getAppContext()).getString("key_local_history_list");
        List<Track> list = new Gson().fromJson(json, new TypeToken<List<Track>>() {
        }.getType());
        if (list != null && list.size() > 0) {
            historyTracks.addAll(list);
        }
    }

    /**
     * Serialization runs through AsyncGson and the preference write happens in postResult;
     * postException does nothing, so a failed save leaves the previous stored JSON.
     */
    private void saveHistory() {
        new AsyncGson<List<Track>>().toJson(historyTracks, new AsyncGson.IResult() {
            public void saveJson(String json) {
                SharedPreferencesUtil.getInstance(XmUISdk.getInstance().getAppContext()).saveString("key_local_history_list", json);
            }

            @Override
            public void postResult(Object result) {
                saveJson((String) result);
            }

            @Override
            public void postException(Exception e) {

            }
        });
    }

    private PlayerHistoryManager() {
    }

    public boolean isAuditioning() {
        return auditioning;
    }

    public void setAuditioning(boolean auditioning) {
        this.auditioning = auditioning;
    }

    public void setSkipDelay(boolean skipDelay) {
        this.skipDelay = skipDelay;
    }

    public void register() {
        playerManager = XmPlayerManager.getInstance(XmUISdk.getInstance().getAppContext());
        playerManager.addPlayerStatusListener(this);
    }

    /**
     * Before register the player is null, so only the field is set and nothing is pushed.
     */
    public void setCurAlbum(Album curAlbum) {
        this.curAlbum = curAlbum;
        if (playerManager != null) {
            playerManager.setCurAlbumForUISDK((new Gson().toJson(curAlbum)));
        }
    }

    public void release() {
        if (playerManager != null) {
            playerManager.removePlayerStatusListener(this);
            playerManager = null;
        }
    }

    public PlayingSoundInfo getPlayingSoundInfo() {
        return playingSoundInfo;
    }

    /**
     * Without vipTest, the dialog needs a paid, non-free, unauthorized, non-sample track with no
     * sample duration; vipTest skips those checks. Both paths then need info present, no audition
     * running, MainActivity on top, no VIP free-listen, the screen on and the activity alive.
     */
    private void showAuditionOverDialog(boolean vipTest) {
        if (!vipTest && (playingSoundInfo == null
                || playingSoundInfo.isSample
                || playingSoundInfo.sampleDuration > 0
                || playingSoundInfo.isAuthorized
                || !playingSoundInfo.isPaid
                || playingSoundInfo.isFree)) {
            return;
        }

        if (playingSoundInfo == null) {
            return;
        }
        if (isAuditioning()) {
            return;
        }

        boolean isForeground = false;
        Activity topActivity = ActivityHolder.getTopActivity();
        if (topActivity instanceof MainActivity) {
            isForeground = true;
        }
        if (!isForeground) {
            return;
        }

        // vip可以听
        if (LoginManager2.isVip2() && playingSoundInfo.vipFreeListen) {
            return;
        }

        // Dismissing first keeps at most one audition dialog alive.
        if (auditionDialog != null && !auditionDialog.isDetached()) {
            auditionDialog.dismiss();
        }
        MainActivity builtinActivity = (MainActivity) ActivityHolder.getTopActivity();
        final boolean needShowDialog = SystemServiceUtil.isScreenOn(XmUISdk.getInstance().getAppContext()) && !builtinActivity.isDestroyed();
        if (needShowDialog) {
            auditionDialog = AudioAuditionOverDialog.newInstance(vipTest);
            auditionDialog.show(builtinActivity.getSupportFragmentManager(), "AudioAuditionOverDialog");
        }
    }

    /**
     * When playback ends (new model null) after an audition track and the player status is 0, the
     * old track's info forces the dialog; any other end clears the info. A new Track shows the
     * dialog with the normal checks, and other models leave the info unchanged.
     */
    private void updatePlayingInfo(PlayableModel playableModel, PlayableModel oldModel) {
        if (playableModel == null && oldModel instanceof Track) {
            Track track = (Track) oldModel;
            if (track.isAudition() && playerManager != null && playerManager.getPlayerStatus() == 0) {
                playingSoundInfo = PlayingSoundInfo.trackToSoundInfo(track);
                showAuditionOverDialog(true);
            } else {
                playingSoundInfo = null;
            }
        } else if (playableModel instanceof Track) {
            playingSoundInfo = PlayingSoundInfo.trackToSoundInfo((Track) playableModel);
            showAuditionOverDialog(false);
        }
    }

    @Override
    public void onPlayStart() {

    }

    @Override
    public void onPlayPause() {

    }

    @Override
    public void onPlayStop() {

    }

    @Override
    public void onSoundPlayComplete() {

    }

    @Override
    public void onSoundPrepared() {

    }

    @Override
    public void onSoundSwitch(PlayableModel oldModel, PlayableModel playableModel) {
        // Channel tracks report business type 2 and exposure position 3 with no album, then return
        // early, so they get no playing-info update and no history entry.
        if (playableModel instanceof Track && ((Track) playableModel).getChannelId() > 0 && !TextUtils.isEmpty(((Track) playableModel).getSceneId())) {
            AlbumRecordReporter.getInstance().recordBrowseDetail(String.valueOf(((Track) playableModel).getAlbumId()), String.valueOf(((Track) playableModel).getDataId()), 2, ((Track) playableModel).getChannelId(), null);
            AlbumRecordReporter.getInstance().recordExposure(String.valueOf(((Track) playableModel).getAlbumId()), String.valueOf(((Track) playableModel).getDataId()), 0, 3, null);
            return;
        } else if (playableModel instanceof Track && ((Track) playableModel).getAlbum() != null) {
            AlbumRecordReporter.getInstance().recordBrowseDetail(String.valueOf(((Track) playableModel).getAlbum().getAlbumId()), String.valueOf(((Track) playableModel).getDataId()), ((Track) playableModel).getBusinessType(), 0, curAlbum);
            if (oldModel instanceof Track && ((Track) oldModel).getAlbum() != null) {
                if (((Track) oldModel).getAlbum().getAlbumId() != ((Track) playableModel).getAlbum().getAlbumId()) {
                    AlbumRecordReporter.getInstance().recordExposure(String.valueOf(((Track) playableModel).getAlbum().getAlbumId()), String.valueOf(((Track) playableModel).getDataId()), 0, 3, curAlbum);
                }
            }
        }

        if (!skipDelay) {
            // The lambda captures both models, so the delayed update uses this switch's tracks
            // even if another switch happens first.
            TaskDispatcher.postDelayed(() -> updatePlayingInfo(playableModel, oldModel), auditioning ? 3000 : 0);
        }
        skipDelay = false;


        if (!(playableModel instanceof Track)) {
            return;
        }

        if (historyTracks == null) {
            loadHistory();
        }

        Track track = (Track) playableModel;
        // Untitled tracks are skipped after the reporting and the scheduled update above have
        // already run.
        if (TextUtils.isEmpty(track.getTrackTitle())) {
            return;
        }

        // 同一篇内容播放时，或同一专辑内容切换时，只保存首个
        Track trackDelete = null;
        // Only the first match is removed. Example: history [A1 (album 5), B (album 7)] plus new
        // A2 (album 5) drops A1 and gives [A2, B].
        for (Track historyTrack : historyTracks) {
            if ((historyTrack.getAlbum() != null && track.getAlbum() != null && historyTrack.getAlbum().getAlbumId() == track.getAlbum().getAlbumId())
                    || (historyTrack.getDataId() == track.getDataId())) {
                trackDelete = historyTrack;
                break;
            }
        }
        if (trackDelete != null) {
            historyTracks.remove(trackDelete);
        }
        historyTracks.add(0, track);
        // Keeps only the ten newest, trimming from the oldest end.
        while (historyTracks.size() > 10) {
            historyTracks.removeLast();
        }
        saveHistory();
    }

    @Override
    public void onBufferingStart() {

    }

    @Override
    public void onBufferingStop() {

    }

    @Override
    public void onBufferProgress(int percent) {

    }

    @Override
    public void onPlayProgress(int currPos, int duration) {

    }


    @Override
    public boolean onError(XmPlayerException e) {
        return false;
    }

    /**
     * Returns the live list itself, so callers' changes alter the history directly.
     */
    public List<Track> getHistoryTracks() {
        if (historyTracks == null) {
            loadHistory();
        }
        return historyTracks;
    }

    /**
     * Removal uses Track equality and does not call saveHistory, so the stored copy changes only
     * at the next switch that saves.
     */
    public void removeHistory(List<Track> oldTracks) {
        if (oldTracks == null || oldTracks.size() == 0) {
            return;
        }
        for (Track track : oldTracks) {
            historyTracks.remove(track);
        }
    }
}
