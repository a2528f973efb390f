/*
 * Stand-in for the open SDK's player (outside code that can't be had): a real player in this process
 * over android.media.MediaPlayer. It holds the play list and index, the status, the play mode and the
 * tempo, tells its listeners (with a progress tick each second), keeps each track's last position,
 * and pages the list through its parameters (track_base_url with page/count/total_page, or
 * pre_track_id for channel lists). The gates stay: a paid track that is not bought is played only up
 * to its sample length (then the player stops, status 0), one without a sample is not played, and a
 * track that needs a reward video starts RewardVideoAdActivity and plays once the reward is given.
 */
package com.ximalaya.ting.android.opensdk.player;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.ximalaya.ting.android.opensdk.datatrasfer.BaseRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.PlayableModel;
import com.ximalaya.ting.android.opensdk.model.track.CommonTrackList;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.player.advertis.IXmAdsStatusListener;
import com.ximalaya.ting.android.opensdk.player.service.IXmDataCallback;
import com.ximalaya.ting.android.opensdk.player.service.IXmPlayerStatusListener;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayListControl.PlayMode;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayerException;
import com.ximalaya.ting.android.opensdk.player.sigmob.RewardVideoAdActivity;
import com.ximalaya.ting.android.opensdk.util.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

public class XmPlayerManager {
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_STARTED = 3;
    private static final int STATE_PAUSED = 5;
    private static final int STATE_ERROR = 8;
    /** The ids of the tracks a reward video has unlocked (AdManager reads it too). */
    private static final String UNLOCKED_IDS = "OPENSDK_KEY_SDK_CAN_PLAY_AUDIO_IDS";
    private static final java.util.Set<String> PAGE_PARAMS_LOCAL = new HashSet<>(java.util.Arrays.asList(
            "track_base_url", "page", "count", "total_page", "local_is_asc", "channel_name"));

    public interface IConnectListener {
        void onConnected();
    }

    private static XmPlayerManager sInstance;

    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final SharedPreferences positions;
    private final List<IXmPlayerStatusListener> statusListeners = new CopyOnWriteArrayList<>();
    private final List<IXmAdsStatusListener> adsListeners = new CopyOnWriteArrayList<>();
    private final List<IConnectListener> connectListeners = new CopyOnWriteArrayList<>();
    private final Random random = new Random();

    private boolean connected;
    private MediaPlayer mediaPlayer;
    private int status = STATE_IDLE;
    private List<Track> playList = new ArrayList<>();
    private CommonTrackList<Track> commonTrackList;
    private Map<String, String> params = new HashMap<>();
    private int index = -1;
    private int firstPage;
    private int lastPage;
    private boolean moreAfter;
    /** The list is shown and played in the reverse of the order its pages were fetched in. */
    private boolean reversedView;
    private boolean ascending = true;
    private boolean loadingPage;
    private PlayMode playMode = PlayMode.PLAY_MODEL_LIST;
    private float tempo = 1f;
    private IXmDataCallback playListChangeListener;
    private String curAlbumJson;
    private Track waitingForReward;
    /** Cleared by a pause while the sound is still loading: it is then held when ready. */
    private boolean playWhenReady;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (status != STATE_STARTED || mediaPlayer == null) return;
            int pos = mediaPlayer.getCurrentPosition();
            int duration = mediaPlayer.getDuration();
            Track track = getCurrSound();
            if (track != null) {
                savePosition(track.getDataId(), pos);
                if (track.isAudition() && track.getSampleDuration() > 0 && pos >= track.getSampleDuration() * 1000) {
                    endAudition(track);
                    return;
                }
            }
            for (IXmPlayerStatusListener l : statusListeners) l.onPlayProgress(pos, duration);
            main.postDelayed(this, 1000);
        }
    };

    private XmPlayerManager(Context context) {
        this.context = context.getApplicationContext();
        positions = this.context.getSharedPreferences("opensdk_play_positions", Context.MODE_PRIVATE);
        playMode = PlayMode.getIndex(SharedPreferencesUtil.getInstance(this.context).getInt("play_mode", 0));
    }

    public static synchronized XmPlayerManager getInstance(Context context) {
        if (sInstance == null) sInstance = new XmPlayerManager(context);
        return sInstance;
    }

    // ---- connection (the player runs in this process: it connects on the next main-loop turn)

    public void init(boolean startService) {
        // startService is ignored in this stub and no service is started or bound, unlike the
        // SDK's player, whose init starts and binds its player service before onConnected is
        // called.
        main.post(() -> {
            connected = true;
            for (IConnectListener l : connectListeners) l.onConnected();
        });
    }

    public boolean isConnected() {
        return connected;
    }

    public void addOnConnectedListerner(IConnectListener l) {
        if (l != null && !connectListeners.contains(l)) connectListeners.add(l);
    }

    public void removeOnConnectedListerner(IConnectListener l) {
        connectListeners.remove(l);
    }

    public void addPlayerStatusListener(IXmPlayerStatusListener l) {
        if (l != null && !statusListeners.contains(l)) statusListeners.add(l);
    }

    public void removePlayerStatusListener(IXmPlayerStatusListener l) {
        statusListeners.remove(l);
    }

    public void addAdsStatusListener(IXmAdsStatusListener l) {
        if (l != null && !adsListeners.contains(l)) adsListeners.add(l);
    }

    public void removeAdsStatusListener(IXmAdsStatusListener l) {
        adsListeners.remove(l);
    }

    public void setPlayListChangeListener(IXmDataCallback l) {
        playListChangeListener = l;
    }

    // ---- the play list

    public void playList(List<Track> tracks, int startIndex) {
        Track old = getCurrSound();
        stopPlayer();
        setList(tracks, null, 0);
        play(startIndex, old);
    }

    @SuppressWarnings("unchecked")
    public void playList(CommonTrackList list, int startIndex) {
        Track old = getCurrSound();
        stopPlayer();
        setList(list.getTracks(), list.getParams(), list.getTotalPage());
        play(startIndex, old);
    }

    public void setPlayList(List<Track> tracks, int startIndex) {
        Track old = getCurrSound();
        stopPlayer();
        setList(tracks, null, 0);
        index = tracks == null || tracks.isEmpty() ? -1 : Math.max(0, Math.min(startIndex, tracks.size() - 1));
        fireSwitch(old, getCurrSound());
    }

    private void setList(List<Track> tracks, Map<String, String> listParams, int totalPage) {
        playList = tracks == null ? new ArrayList<>() : new ArrayList<>(tracks);
        index = -1;
        params = listParams == null ? new HashMap<>() : new HashMap<>(listParams);
        firstPage = lastPage = parseInt(params.get("page"), 1);
        int total = parseInt(params.get("total_page"), totalPage);
        moreAfter = params.containsKey("pre_track_id") || lastPage < total;
        ascending = !"false".equals(params.get("local_is_asc"));
        reversedView = false;
        if (total > 0) params.put("total_page", String.valueOf(total));
        commonTrackList = CommonTrackList.newInstance();
        commonTrackList.setTracks(playList);
        commonTrackList.setParams(params);
        commonTrackList.setTotalPage(total);
    }

    public List<Track> getPlayList() {
        return playList;
    }

    public int getPlayListSize() {
        return playList.size();
    }

    public CommonTrackList getCommonTrackList() {
        if (commonTrackList != null) {
            commonTrackList.setTracks(playList);
            commonTrackList.setParams(params);
        }
        return commonTrackList;
    }

    public int getCurrentIndex() {
        return index;
    }

    public Track getTrack(int i) {
        return i >= 0 && i < playList.size() ? playList.get(i) : null;
    }

    public Track getCurrSound() {
        return getTrack(index);
    }

    public Track getCurrSoundIgnoreKind(boolean ignoreKind) {
        return getCurrSound();
    }

    /** True when the list is in ascending order (the album's own order). */
    public boolean getPlayListOrder() {
        return ascending != reversedView;
    }

    /** Reverses the list in place, keeping the current track; the pages then run the other way. */
    public void permutePlayList() {
        Track current = getCurrSound();
        List<Track> reversed = new ArrayList<>(playList);
        java.util.Collections.reverse(reversed);
        playList = reversed;
        index = current != null ? playList.indexOf(current) : index;
        reversedView = !reversedView;
    }

    private boolean morePagesAfter() {
        return reversedView ? firstPage > 1 && !params.containsKey("pre_track_id") : moreAfter;
    }

    private boolean morePagesBefore() {
        return reversedView ? moreAfter && !params.containsKey("pre_track_id") : firstPage > 1;
    }

    // ---- playback

    public void play() {
        if (status == STATE_PREPARING) {
            playWhenReady = true;
        } else if (status == STATE_PAUSED && mediaPlayer != null) {
            startPlayer();
        } else if (status != STATE_STARTED && status != STATE_PREPARING && index >= 0) {
            play(index);
        }
    }

    private void play(int i) {
        Track old = getCurrSound();
        stopPlayer();
        play(i, old);
    }

    private void play(int i, Track old) {
        if (i < 0 || i >= playList.size()) return;
        index = i;
        Track track = playList.get(i);
        fireSwitch(old, track);
        if (track.needWatchAd() && !SharedPreferencesUtil.getInstance(context).getHashSet(UNLOCKED_IDS).contains(track.getDataId())) {
            waitingForReward = track;
            Intent intent = new Intent(context, RewardVideoAdActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return;
        }
        if (!track.canPlayTrack() && !track.isAudition()) {
            // paid and not bought, with nothing to audition: not played
            for (IXmPlayerStatusListener l : statusListeners) l.onPlayStop();
            return;
        }
        prepare(track);
    }

    /** The reward video was watched: the waiting track is unlocked and played. */
    public void playRewardVideoSuccess() {
        Track track = waitingForReward != null ? waitingForReward : getCurrSound();
        waitingForReward = null;
        if (track == null) return;
        HashSet<Long> unlocked = SharedPreferencesUtil.getInstance(context).getHashSet(UNLOCKED_IDS);
        unlocked.add(track.getDataId());
        SharedPreferencesUtil.getInstance(context).saveHashSet(UNLOCKED_IDS, unlocked);
        track.setNeedWatchAd(false);
        int i = playList.indexOf(track);
        if (i >= 0) play(i);
    }

    private void prepare(final Track track) {
        String url = !TextUtils.isEmpty(track.getPlayUrl()) ? track.getPlayUrl()
                : CommonRequest.SITE + "track/audio?track_id=" + track.getDataId();
        final MediaPlayer mp = new MediaPlayer();
        mediaPlayer = mp;
        status = STATE_PREPARING;
        playWhenReady = true;
        for (IXmPlayerStatusListener l : statusListeners) l.onBufferingStart();
        mp.setOnPreparedListener(p -> {
            if (p != mediaPlayer) return;
            status = STATE_PREPARED;
            for (IXmPlayerStatusListener l : statusListeners) l.onBufferingStop();
            for (IXmPlayerStatusListener l : statusListeners) l.onSoundPrepared();
            int pos = getHistoryPos(track.getDataId());
            if (pos > 0 && pos < p.getDuration() - 1000) p.seekTo(pos);
            if (playWhenReady) {
                startPlayer();
            } else {
                status = STATE_PAUSED;
                for (IXmPlayerStatusListener l : statusListeners) l.onPlayPause();
            }
        });
        mp.setOnCompletionListener(p -> {
            if (p == mediaPlayer) onComplete(track);
        });
        mp.setOnErrorListener((p, what, extra) -> {
            if (p != mediaPlayer) return true;
            status = STATE_ERROR;
            main.removeCallbacks(tick);
            XmPlayerException e = new XmPlayerException(what, extra);
            for (IXmPlayerStatusListener l : statusListeners) l.onError(e);
            return true;
        });
        mp.setOnBufferingUpdateListener((p, percent) -> {
            for (IXmPlayerStatusListener l : statusListeners) l.onBufferProgress(percent);
        });
        try {
            mp.setDataSource(CommonRequest.resolve(url));
            mp.prepareAsync();
        } catch (Exception e) {
            status = STATE_ERROR;
            XmPlayerException error = new XmPlayerException(1, 0);
            for (IXmPlayerStatusListener l : statusListeners) l.onError(error);
        }
    }

    private void startPlayer() {
        applyTempo();
        mediaPlayer.start();
        status = STATE_STARTED;
        for (IXmPlayerStatusListener l : statusListeners) l.onPlayStart();
        main.removeCallbacks(tick);
        main.post(tick);
    }

    private void onComplete(Track track) {
        main.removeCallbacks(tick);
        savePosition(track.getDataId(), 0);
        status = STATE_IDLE;
        for (IXmPlayerStatusListener l : statusListeners) l.onSoundPlayComplete();
        if (!track.canPlayTrack()) {
            endAudition(track);
            return;
        }
        if (playMode == PlayMode.PLAY_MODEL_SINGLE_LOOP) {
            play(index);
        } else if (!moveNext(true)) {
            releasePlayer();
            fireSwitch(track, null);
        }
    }

    /** The sample of a track that isn't bought has been heard: the player stops (status 0). */
    private void endAudition(Track track) {
        main.removeCallbacks(tick);
        savePosition(track.getDataId(), 0);
        releasePlayer();
        status = STATE_IDLE;
        for (IXmPlayerStatusListener l : statusListeners) l.onPlayStop();
        fireSwitch(track, null);
    }

    public void pause() {
        if (status == STATE_PREPARING) {
            playWhenReady = false;
        } else if (status == STATE_STARTED && mediaPlayer != null) {
            mediaPlayer.pause();
            status = STATE_PAUSED;
            main.removeCallbacks(tick);
            Track track = getCurrSound();
            if (track != null) savePosition(track.getDataId(), mediaPlayer.getCurrentPosition());
            for (IXmPlayerStatusListener l : statusListeners) l.onPlayPause();
        }
    }

    public void playNext() {
        moveNext(false);
    }

    public void playPre() {
        if (playList.isEmpty()) return;
        if (playMode == PlayMode.PLAY_MODEL_RANDOM && playList.size() > 1) {
            play(randomOther());
        } else if (index > 0) {
            play(index - 1);
        } else if (morePagesBefore()) {
            loadPage(false, true);
        } else if (playMode == PlayMode.PLAY_MODEL_LIST_LOOP) {
            play(playList.size() - 1);
        }
    }

    private boolean moveNext(boolean auto) {
        if (playList.isEmpty()) return false;
        if (playMode == PlayMode.PLAY_MODEL_RANDOM && playList.size() > 1) {
            play(randomOther());
        } else if (index + 1 < playList.size()) {
            play(index + 1);
        } else if (morePagesAfter()) {
            loadPage(true, true);
        } else if (playMode == PlayMode.PLAY_MODEL_LIST_LOOP || (!auto && playMode != PlayMode.PLAY_MODEL_LIST)) {
            play(0);
        } else {
            return false;
        }
        return true;
    }

    private int randomOther() {
        int i;
        do {
            i = random.nextInt(playList.size());
        } while (i == index);
        return i;
    }

    public boolean hasNextSound() {
        return index + 1 < playList.size() || morePagesAfter()
                || (playMode != PlayMode.PLAY_MODEL_LIST && playList.size() > 1);
    }

    public boolean hasPreSound() {
        return index > 0 || morePagesBefore() || (playMode != PlayMode.PLAY_MODEL_LIST && playList.size() > 1);
    }

    public void seekTo(int ms) {
        if (mediaPlayer != null && (status == STATE_STARTED || status == STATE_PAUSED || status == STATE_PREPARED)) {
            mediaPlayer.seekTo(ms);
            Track track = getCurrSound();
            if (track != null) savePosition(track.getDataId(), ms);
            for (IXmPlayerStatusListener l : statusListeners) l.onPlayProgress(ms, mediaPlayer.getDuration());
        }
    }

    public boolean isPlaying() {
        return status == STATE_STARTED;
    }

    public boolean isLoading() {
        return status == STATE_PREPARING;
    }

    /** 0 while nothing plays (idle, stopped, at an audition's end). */
    public int getPlayerStatus() {
        return status;
    }

    /** In milliseconds. */
    public int getDuration() {
        if (mediaPlayer != null && status != STATE_PREPARING && status != STATE_IDLE && status != STATE_ERROR) {
            return mediaPlayer.getDuration();
        }
        Track track = getCurrSound();
        return track != null ? track.getDuration() * 1000 : 0;
    }

    /** In milliseconds. */
    public int getPlayCurrPositon() {
        if (mediaPlayer != null && (status == STATE_STARTED || status == STATE_PAUSED || status == STATE_PREPARED)) {
            return mediaPlayer.getCurrentPosition();
        }
        Track track = getCurrSound();
        return track != null ? getHistoryPos(track.getDataId()) : 0;
    }

    public PlayMode getPlayMode() {
        return playMode;
    }

    public void setPlayMode(PlayMode mode) {
        if (mode != null) playMode = mode;
    }

    public void setTempo(float tempo) {
        this.tempo = tempo;
        if (status == STATE_STARTED) applyTempo();
    }

    private void applyTempo() {
        try {
            if (mediaPlayer != null && tempo != 1f) {
                PlaybackParams p = new PlaybackParams();
                p.setSpeed(tempo);
                mediaPlayer.setPlaybackParams(p);
            }
        } catch (RuntimeException e) {
            // a player that can't change speed plays at the normal one
        }
    }

    /** The last position heard of a track, in milliseconds (0 once it was heard to the end). */
    public int getHistoryPos(long trackId) {
        return positions.getInt(String.valueOf(trackId), 0);
    }

    private void savePosition(long trackId, int pos) {
        positions.edit().putInt(String.valueOf(trackId), pos).apply();
    }

    public void setCurAlbumForUISDK(String albumJson) {
        curAlbumJson = albumJson;
    }

    private void stopPlayer() {
        main.removeCallbacks(tick);
        Track track = getCurrSound();
        if (mediaPlayer != null && track != null && (status == STATE_STARTED || status == STATE_PAUSED)) {
            savePosition(track.getDataId(), mediaPlayer.getCurrentPosition());
        }
        boolean wasPlaying = status == STATE_STARTED || status == STATE_PAUSED;
        releasePlayer();
        status = STATE_IDLE;
        if (wasPlaying) {
            for (IXmPlayerStatusListener l : statusListeners) l.onPlayStop();
        }
    }

    private void releasePlayer() {
        if (mediaPlayer != null) {
            MediaPlayer mp = mediaPlayer;
            mediaPlayer = null;
            try {
                mp.reset();
            } catch (RuntimeException ignored) {
                // already released
            }
            mp.release();
        }
    }

    private void fireSwitch(Track old, Track cur) {
        for (IXmPlayerStatusListener l : statusListeners) l.onSoundSwitch(old, cur);
    }

    // ---- paging

    public boolean hasNextPlayList() {
        return morePagesAfter();
    }

    public void getNextPlayList() {
        loadPage(true, false);
    }

    public void getPrePlayList() {
        loadPage(false, false);
    }

    private void loadPage(final boolean next, final boolean thenPlay) {
        String base = params.get("track_base_url");
        if (loadingPage || TextUtils.isEmpty(base) || (next ? !morePagesAfter() : !morePagesBefore())) {
            notifyPage(null, next, "no more");
            return;
        }
        final boolean byLastId = params.containsKey("pre_track_id");
        // in the fetched order: a next page of a reversed list is the page before the first one
        final boolean later = next != reversedView;
        final int page = later ? lastPage + 1 : firstPage - 1;
        Map<String, String> query = new HashMap<>();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (!PAGE_PARAMS_LOCAL.contains(e.getKey())) query.put(e.getKey(), e.getValue());
        }
        if (byLastId) {
            if (!playList.isEmpty()) query.put("pre_track_id", String.valueOf(playList.get(playList.size() - 1).getDataId()));
        } else {
            query.put("page_no", String.valueOf(page));
            query.put("page_size", params.containsKey("count") ? params.get("count") : "20");
            if (params.containsKey("local_is_asc")) query.put("desc", String.valueOf(!ascending));
        }
        loadingPage = true;
        CommonRequest.baseGetRequest(base, query, new IDataCallBack<List<Track>>() {
            @Override
            public void onSuccess(List<Track> tracks) {
                loadingPage = false;
                if (tracks == null) {
                    notifyPage(null, next, "no data");
                    return;
                }
                int oldSize = playList.size();
                if (byLastId) {
                    for (Track t : tracks) {
                        t.setChannelId(parseInt(params.get("channel_id"), 0));
                        t.setChannelName(params.get("channel_name"));
                        t.setSceneId(params.get("scene_id"));
                        Track cur = getCurrSound();
                        if (cur != null) t.setSceneName(cur.getSceneName());
                    }
                    moreAfter = !tracks.isEmpty();
                    if (!tracks.isEmpty()) params.put("pre_track_id", String.valueOf(tracks.get(tracks.size() - 1).getDataId()));
                } else if (later) {
                    lastPage = page;
                    moreAfter = lastPage < parseInt(params.get("total_page"), 0) && !tracks.isEmpty();
                    params.put("page", String.valueOf(lastPage));
                } else {
                    firstPage = page;
                }
                if (reversedView) java.util.Collections.reverse(tracks);
                if (next) {
                    playList.addAll(tracks);
                } else {
                    playList.addAll(0, tracks);
                    if (index >= 0) index += tracks.size();
                }
                notifyPage(tracks, next, null);
                if (thenPlay && !tracks.isEmpty()) play(next ? oldSize : index - 1);
            }

            @Override
            public void onError(int code, String message) {
                loadingPage = false;
                notifyPage(null, next, message);
            }
        }, new BaseRequest.IRequestCallBack<List<Track>>() {
            @Override
            public List<Track> success(String result) {
                JsonObject body = JsonParser.parseString(result).getAsJsonObject();
                if (body.has("code") && body.get("code").getAsInt() != 0) return null;
                JsonElement data = body.get("data");
                if (data == null || data.isJsonNull()) return null;
                if (data.isJsonObject()) {
                    JsonObject object = data.getAsJsonObject();
                    if (object.has("totalPage")) params.put("total_page", object.get("totalPage").getAsString());
                    data = object.get("tracks");
                }
                List<Track> tracks = new Gson().fromJson(data, new TypeToken<List<Track>>() {
                }.getType());
                return tracks != null ? tracks : new ArrayList<>();
            }
        });
    }

    private void notifyPage(List<Track> tracks, boolean next, String error) {
        IXmDataCallback l = playListChangeListener;
        if (l == null) return;
        try {
            if (tracks != null) {
                l.onDataReady(tracks, next ? morePagesAfter() : morePagesBefore(), next);
            } else {
                l.onError(-1, error, next);
            }
        } catch (RemoteException e) {
            // in process: not thrown
        }
    }

    private static int parseInt(String s, int def) {
        try {
            return s == null ? def : Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
