/*
 * Static wrappers over XmPlayerManager and PlayControlUtil for seeking, next and previous, a fixed
 * rewind, playability checks, and a play toggle gated on whether the track may be heard.
 */
package com.ximalaya.ting.android.miyataopensdk.support;

import android.content.Context;

import com.ximalaya.ting.android.miyataopensdk.framework.data.model.PlayingSoundInfo;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;

public class PlayerControlUtil {

    public static void seekTo(Context context, int to) {
        XmPlayerManager.getInstance(context).seekTo(to);
    }

    public static void playNext(Context context) {
        PlayControlUtil.playNext(context);
    }

    public static void playPrevious(Context context) {
        PlayControlUtil.playPrevious(context);
    }

    public static void rewind(Context context) {
        int pos = (int) XmPlayerManager.getInstance(context).getPlayCurrPositon();
        // Steps back 15000 ms and clamps at 0: from 40000 ms it seeks to 25000, and from 9000 ms
        // it seeks to 0.
        seekTo(context, Math.max(pos - 15 * 1000, 0));
    }

    public static boolean isTrackPlayable(Track track) {
        if (track == null) {
            return false;
        }

        // Any one of authorized, free or not paid makes the track playable; a null track is not
        // playable.
        return track.isAuthorized() || track.isFree() || !track.isPaid();
    }

    public static void playIfPurchased(Context context, PlayingSoundInfo info) {
        // The purchase check applies only when nothing is playing and info exists. Otherwise this
        // just toggles, so a playing track is always toggled.
        if (!XmPlayerManager.getInstance(context).isPlaying() && info != null) {
            Track track = info.trackInfo2Track();
            // A track that can't be played still toggles if it is free to listen; otherwise a
            // toast asks the user to buy it and playback is not started. A null track toggles.
            if (track != null && !track.canPlayTrack()) {
                if (PlayControlUtil.isFreeToListen(track)) {
                    PlayControlUtil.togglePlay(context);
                } else {
                    ToastUtil.showLongToast("购买后才能收听哦");
                }
            } else {
                PlayControlUtil.togglePlay(context);
            }
        } else {
            PlayControlUtil.togglePlay(context);
        }
    }

    public static boolean isVipFreeListen(Track track) {
        if (track == null) {
            return false;
        }
        return track.getVipFreeListen();
    }
}
