/*
 * Buffers album browse and exposure events in one shared instance and sends them to the server in
 * batches. Browse events, and the sound-wave entries for extension albums, are written to shared
 * preferences as JSON after every add and read back by init, so pending ones survive a restart.
 * Five pending browse events trigger an upload that sends the stored JSON. Exposure events stay in
 * memory only and are sent and cleared at thirty. init supplies the context that every preference
 * access and upload uses, and uploads return without sending while it is unset.
 */
package com.ximalaya.ting.android.miyataopensdk;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ximalaya.ting.android.miyataopensdk.framework.data.model.SoundWaveRecord;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.PostResponse;
import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.util.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AlbumRecordReporter {

    /**
     * Created on the first getInstance call and then shared by every caller.
     */
    private static AlbumRecordReporter instance;

    private Context context;
    /**
     * Pending browse events: each map holds album_id and browsed_at, plus track_id, business_type
     * and channel_id when given. Mirrored to sp_data_browse_key after each add.
     */
    private List<Map<String, Object>> browseRecords;
    /**
     * Dimension-2 entries for browsed extension albums, mirrored to sp_extension_browse_key.
     */
    private List<SoundWaveRecord> soundWaveRecords;
    /**
     * Pending exposure events, held in memory only.
     */
    private final List<Map<String, Object>> exposureRecords;
    /**
     * Dimension-1 entries paired with exposures of extension albums.
     */
    private final List<SoundWaveRecord> exposureSoundWaveRecords;

    private final Gson gson = new Gson();

    private AlbumRecordReporter() {
        this.browseRecords = new ArrayList<>();
        this.soundWaveRecords = new ArrayList<>();
        this.exposureRecords = new ArrayList<>();
        this.exposureSoundWaveRecords = new ArrayList<>();
    }

    public static AlbumRecordReporter getInstance() {
        if (instance == null) {
            instance = new AlbumRecordReporter();
        }
        return instance;
    }

    /**
     * Each browse list is replaced by its stored copy only when the stored JSON is non-empty;
     * otherwise the empty lists from the constructor stay.
     */
    public void init(Context context) {
        this.context = context;
        String displayBrowseJson = SharedPreferencesUtil.getInstance(context).getString("sp_data_browse_key");
        if (!TextUtils.isEmpty(displayBrowseJson)) {
            this.browseRecords = gson.fromJson(displayBrowseJson, new TypeToken<List<Map<String, String>>>() {
            }.getType());
        }
        String extensionBrowseJson = SharedPreferencesUtil.getInstance(context).getString("sp_extension_browse_key");
        if (!TextUtils.isEmpty(extensionBrowseJson)) {
            this.soundWaveRecords = gson.fromJson(extensionBrowseJson, new TypeToken<List<Map<String, String>>>() {
            }.getType());
        }
    }

    /**
     * Records a browse with no track and no channel, so neither track_id nor channel_id ends up in
     * the map.
     */
    public void recordBrowse(String albumId, int businessType, Album album) {
        recordBrowseDetail(albumId, "", businessType, 0, album);
    }

    /**
     * An empty or "0" album id is dropped before anything is stored. Ids are parsed with
     * Long.parseLong, so a non-numeric id throws NumberFormatException. Example: ("123", "", 0, 0,
     * null) stores {album_id: 123, browsed_at: now}.
     */
    public void recordBrowseDetail(String albumId, String trackId, int businessType, long channelId, Album album) {
        Map<String, Object> track = new HashMap<>();
        if (TextUtils.isEmpty(albumId) || albumId.equals("0")) {
            return;
        }
        track.put("album_id", Long.parseLong(albumId));
        if (!TextUtils.isEmpty(trackId)) {
            track.put("track_id", Long.parseLong(trackId));
        }
        track.put("browsed_at", System.currentTimeMillis());
        if (businessType != 0) {
            track.put("business_type", businessType);
        }
        if (channelId != 0) {
            track.put("channel_id", channelId);
        }
        // The whole list is rewritten on every add, so unsent events are never only in memory.
        browseRecords.add(track);
        SharedPreferencesUtil.getInstance(context).saveString("sp_data_browse_key", gson.toJson(browseRecords));
        // Only extension albums with a response id add a sound-wave entry; a null album, as the
        // channel branch of PlayerHistoryManager passes, skips it.
        if (album != null && !TextUtils.isEmpty(album.responseId) && album.isExtension()) {
            SoundWaveRecord soundWaveRecord = new SoundWaveRecord();
            soundWaveRecord.album_id = album.getId();
            soundWaveRecord.response_id = album.responseId;
            soundWaveRecord.dimension = 2;
            soundWaveRecord.times = 1;
            this.soundWaveRecords.add(soundWaveRecord);
            SharedPreferencesUtil.getInstance(context).saveString("sp_extension_browse_key", gson.toJson(soundWaveRecords));
        }
        // The lists are cleared only when the request calls back, so each further add while the
        // count is still five or more starts another upload.
        if (browseRecords.size() >= 5) {
            uploadBrowseRecords();
        }
    }

    /**
     * Unlike browse events, ids are stored as strings, an empty album id is accepted, and nothing
     * is persisted. exposureSecs of 0 is kept and only negatives are omitted; position 0 is
     * omitted.
     */
    public void recordExposure(String albumId, String trackId, int exposureSecs, int position, Album album) {
        Map<String, Object> track = new HashMap<>();
        if (!TextUtils.isEmpty(albumId)) {
            track.put("album_id", albumId);
        }
        if (!TextUtils.isEmpty(trackId)) {
            track.put("track_id", trackId);
        }
        track.put("exposure_at", System.currentTimeMillis());

        if (exposureSecs >= 0) {
            track.put("exposure_secs", exposureSecs);
        }
        if (position != 0) {
            track.put("position", position);
        }
        exposureRecords.add(track);
        if (album != null && !TextUtils.isEmpty(album.responseId) && album.isExtension()) {
            SoundWaveRecord soundWaveRecord = new SoundWaveRecord();
            soundWaveRecord.album_id = album.getId();
            soundWaveRecord.response_id = album.responseId;
            soundWaveRecord.dimension = 1;
            soundWaveRecord.times = 1;
            this.exposureSoundWaveRecords.add(soundWaveRecord);
        }
        // uploadExposureRecords serializes both lists into the request before returning, so
        // clearing them here does not change what is sent.
        if (exposureRecords.size() >= 30) {
            uploadExposureRecords();
            exposureRecords.clear();
            exposureSoundWaveRecords.clear();
        }
    }

    /**
     * Sends the JSON stored in preferences rather than serializing the in-memory list again.
     * Sound-wave records are added only when the in-memory list is non-empty.
     */
    private void uploadBrowseRecords() {
        if (context == null) {
            return;
        }
        String displayBrowseJson = SharedPreferencesUtil.getInstance(context).getString("sp_data_browse_key");
        Map<String, String> params = new HashMap();
        params.put("browse_records", displayBrowseJson);
        if (soundWaveRecords.size() > 0) {
            String extensionBrowseJson = SharedPreferencesUtil.getInstance(context).getString("sp_extension_browse_key");
            params.put("sound_wave_records", extensionBrowseJson);
        }
        CommonRequest.albumBrowseRecords(params, new IDataCallBack() {
            @Override
            public void onSuccess(@Nullable Object object) {
                handleResponse((PostResponse) object);
            }

            @Override
            public void onError(int code, String message) {
                // On failure, records are kept for the next try unless more than ten are pending,
                // in which case memory and storage are both emptied to stop unbounded growth.
                // Example: eleven pending events and an error leave zero.
                if (browseRecords.size() > 10) {
                    browseRecords.clear();
                    SharedPreferencesUtil.getInstance(context).saveString("sp_data_browse_key", "");
                    soundWaveRecords.clear();
                    SharedPreferencesUtil.getInstance(context).saveString("sp_extension_browse_key", "");
                }
            }

            // Any callback on the success path clears both lists and their stored copies, whatever
            // the response holds.
            public void handleResponse(@Nullable PostResponse response) {
                browseRecords.clear();
                SharedPreferencesUtil.getInstance(context).saveString("sp_data_browse_key", "");
                soundWaveRecords.clear();
                SharedPreferencesUtil.getInstance(context).saveString("sp_extension_browse_key", "");
            }
        });
    }

    /**
     * Sends the current exposure lists as JSON; recordExposure clears them right after this
     * returns.
     */
    private void uploadExposureRecords() {
        if (context == null) {
            return;
        }
        Map<String, String> params = new HashMap();
        params.put("exposure_records", gson.toJson(exposureRecords));
        if (exposureSoundWaveRecords.size() > 0) {
            params.put("sound_wave_records", gson.toJson(exposureSoundWaveRecords));
        }
        CommonRequest.batchExposureRecord(params, new IDataCallBack() {
            @Override
            public void onSuccess(@Nullable Object responses) {
                handleResponse((PostResponse) responses);
            }

            @Override
            public void onError(int code, String message) {
                // By callback time the lists hold only events added since the send, so they are
                // dropped only if more than fifty built up meanwhile.
                if (exposureRecords.size() > 50) {
                    exposureRecords.clear();
                    exposureSoundWaveRecords.clear();
                }
            }

            public void handleResponse(@Nullable PostResponse responses) {
                if (exposureRecords.size() > 50) {
                    exposureRecords.clear();
                    exposureSoundWaveRecords.clear();
                }
            }
        });
    }

}
