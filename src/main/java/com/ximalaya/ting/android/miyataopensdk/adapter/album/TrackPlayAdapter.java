/*
 * Abstract HolderAdapter base for Track lists whose rows control playback. Subclasses call
 * togglePlay with a tapped track to pause it, resume it, or start it either from within the
 * adapter's list or on its own. setProgress stores a progress value and setPlayerStatusListener
 * stores a status listener, both kept in protected fields for subclasses.
 */
package com.ximalaya.ting.android.miyataopensdk.adapter.album;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

import com.ximalaya.ting.android.miyataopensdk.adapter2.HolderAdapter;
import com.ximalaya.ting.android.miyataopensdk.support.PlayControlUtil;
import com.ximalaya.ting.android.opensdk.model.PlayableModel;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;
import com.ximalaya.ting.android.opensdk.player.service.IXmPlayerStatusListener;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayerException;

import java.util.List;

public abstract class TrackPlayAdapter extends HolderAdapter<Track> {

    protected long progressMs;
    protected int playingIndex;
    /**
     * Null until setPlayerStatusListener is called; each call replaces the previous listener.
     */
    protected IXmPlayerStatusListener playerListener;

    public TrackPlayAdapter(Context context, List<Track> list) {
        super(context, list);
        // 创建后未被保存或注册
        new IXmPlayerStatusListener() {
            @Override
            public void onBufferProgress(int percent) {
                if (playerListener != null) {
                    playerListener.onBufferProgress(percent);
                }
            }

            @Override
            public void onBufferingStart() {
                notifyDataSetChanged();
                if (playerListener != null) {
                    playerListener.onBufferingStart();
                }
            }

            @Override
            public void onBufferingStop() {
                notifyDataSetChanged();
                if (playerListener != null) {
                    playerListener.onBufferingStop();
                }
            }

            @Override
            public boolean onError(XmPlayerException e) {
                if (playerListener != null) {
                    playerListener.onError(e);
                }
                return false;
            }

            @Override
            public void onPlayPause() {
                notifyDataSetChanged();
                if (playerListener != null) {
                    playerListener.onPlayPause();
                }
            }

            @Override
            public void onPlayProgress(int currPos, int duration) {
                if (playerListener != null) {
                    playerListener.onPlayProgress(currPos, duration);
                }
            }

            @Override
            public void onPlayStart() {
                notifyDataSetChanged();
                if (playerListener != null) {
                    playerListener.onPlayStart();
                }
            }

            @Override
            public void onPlayStop() {
                if (playerListener != null) {
                    playerListener.onPlayStop();
                }
            }

            @Override
            public void onSoundPlayComplete() {
                if (!XmPlayerManager.getInstance(context).hasNextSound()) {
                    notifyDataSetChanged();
                }
                if (playerListener != null) {
                    playerListener.onSoundPlayComplete();
                }
            }

            @Override
            public void onSoundPrepared() {
                if (playerListener != null) {
                    playerListener.onSoundPrepared();
                }
            }

            @Override
            public void onSoundSwitch(PlayableModel lastModel, PlayableModel curModel) {
                playingIndex = Integer.MIN_VALUE;
                if (playerListener != null) {
                    playerListener.onSoundSwitch(lastModel, curModel);
                }
            }
        };
    }

    public void attachListView(ListView parentList) {
    }

    public void attachItemListener(ItemClickListener listener) {
    }

    /**
     * Only progressMs is kept in a field.
     */
    public void setProgress(boolean format, long progressMs) {
        this.progressMs = progressMs;
        int num = 0;
        if (progressMs < 0) {
            num = -1;
        } else if (progressMs == 0) {
            num = 0;
        } else {
            num = 1;
        }
    }

    public void setPlayerStatusListener(IXmPlayerStatusListener playerListener) {
        this.playerListener = playerListener;
    }

    protected void togglePlay(Track model, boolean isFromList, int index, View listView) {
        if (model == null) {
            return;
        }
        // A playing track is also the same track, so checking isPlayingTrack first makes a tap on
        // it pause. A tap on the current but paused track resumes it.
        if (PlayControlUtil.isPlayingTrack(context, model)) {
            XmPlayerManager.getInstance(context).pause();
        } else if (PlayControlUtil.isSameTrack(context, model)) {
            XmPlayerManager.getInstance(context).play();
        } else if (listData != null && !listData.isEmpty()) {
            index = listData.indexOf(model);
            if (index >= 0 && index < listData.size()) {
                PlayControlUtil.playTrackList(context, listData, index, isFromList, listView);
            }
        } else {
            // With a null or empty list, only this track is played, using the caller's index, and
            // the from-list flag is always passed as false.
            PlayControlUtil.playTrack(context, model, index, false, listView);
        }
    }

    public interface ItemClickListener {
    }

}
