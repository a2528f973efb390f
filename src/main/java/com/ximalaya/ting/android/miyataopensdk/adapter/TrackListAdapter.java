/*
 * Lists Track items with cover, title, intro and play count, and marks the track the player
 * currently holds. bindTrack compares each track with the player's current sound to pick the play
 * icon and to show either a still wave frame or a running wave animation. Only the play icon is
 * registered for clicks. handleClick pauses, resumes or starts playback of the whole list from the
 * tapped position, depending on whether that track is playing, is current but paused, or is a
 * different track.
 */
package com.ximalaya.ting.android.miyataopensdk.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.ximalaya.ting.android.miyataopensdk.R;
import com.ximalaya.ting.android.miyataopensdk.adapter2.HolderAdapter;
import com.ximalaya.ting.android.miyataopensdk.helper.GlideImageLoader2;
import com.ximalaya.ting.android.miyataopensdk.support.DoubleClickGuard;
import com.ximalaya.ting.android.miyataopensdk.support.NumberFormatUtil;
import com.ximalaya.ting.android.miyataopensdk.support.PlayControlUtil;
import com.ximalaya.ting.android.miyataopensdk.framework.view.image.RoundImageView;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;

import java.util.List;

/**
 * 单曲列表适配器
 */
public class TrackListAdapter extends HolderAdapter {

    public TrackListAdapter(Context context, List list) {
        super(context, list);
    }

    @Override
    public int getConvertViewId(int position) {
        return R.layout.layout_track_list_item;
    }

    @Override
    public ViewHolder buildHolder(View convertView, int position) {
        return new TrackHolder(convertView);
    }

    @Override
    public void bindViewDatas(ViewHolder viewHolder, Object model, int position) {
        // Items must be Track instances; any other type fails this cast.
        bindTrack(viewHolder, (Track) model, position);
    }

    @Override
    public void onClick(View view, Object model, int position, ViewHolder viewHolder) {
        handleClick(view, (Track) model, position, viewHolder);
    }

    public void bindTrack(ViewHolder viewHolder, Track track, int position) {
        // A null track leaves the reused holder showing whatever it was last bound to.
        if (track == null) {
            return;
        }
        TrackHolder holder = (TrackHolder) viewHolder;
        
        // 加载封面图
        GlideImageLoader2.getInstance(context).load(holder.coverImage, track.getValidCover(), R.drawable.host_default_album);
        holder.titleView.setText(track.getTrackTitle());
        holder.infoView.setText(track.getTrackIntro());

        if (PlayControlUtil.isSameTrack(context, track)) {
            holder.playingIcon.setVisibility(View.VISIBLE);
            holder.playingTip.setVisibility(View.VISIBLE);

            // For the current track, a paused player shows the pause icon and the first still wave
            // frame. A playing player shows the play icon and the animated wave drawable.
            if (!XmPlayerManager.getInstance(context).isPlaying()) {
                holder.playIcon.setImageResource(R.drawable.framework_ic_album_list_pause);
                holder.playingIcon.setImageResource(R.drawable.framework_play_flag_wave_01);
            } else {
                holder.playIcon.setImageResource(R.drawable.framework_ic_album_list_play);
                holder.playingIcon.setImageResource(R.drawable.framework_anim_play_flag);

                // 设置播放动画
                if (holder.playingIcon.getDrawable() instanceof AnimationDrawable) {
                    final AnimationDrawable animation = (AnimationDrawable) holder.playingIcon.getDrawable();
                    holder.playingIcon.post(new Runnable() {
                        @Override
                        public void run() {
                            if (animation != null && !animation.isRunning()) {
                                animation.start();
                            }
                        }
                    });
                }
            }
        } else {
            // Non-current rows reset the icon, hide the tip and wave, and restore the title
            // colour, so a reused holder drops the playing look.
            holder.playIcon.setImageResource(R.drawable.framework_ic_album_list_pause);
            holder.playingTip.setVisibility(View.GONE);
            holder.titleView.setTextColor(ContextCompat.getColor(context, R.color.framework_color_333333));
            holder.playingIcon.setVisibility(View.GONE);
        }

        // 只显示播放数量，不显示声音数量
        holder.playCountView.setText(NumberFormatUtil.format(track.getPlayCount()));
        // 单曲列表不需要显示声音数量
        holder.trackCountView.setVisibility(View.GONE);
        // Only the play icon gets a listener here, so handleClick's id check always passes for
        // taps that arrive through this binding.
        setClickListener(holder.playIcon, track, position, holder);
    }

    /**
     * Unlike the search holder, this holder keeps no reference to the row root, so the row itself
     * is not made clickable.
     */
    static class TrackHolder extends ViewHolder {
        final RoundImageView coverImage;
        final TextView titleView;
        final ImageView playingIcon;
        final TextView playingTip;
        final ImageView playIcon;
        final TextView infoView;
        final TextView playCountView;
        final TextView trackCountView;

        public TrackHolder(View view) {
            coverImage = (RoundImageView) view.findViewById(R.id.framework_iv_play_album_cover);
            titleView = (TextView) view.findViewById(R.id.framework_tv_play_album_name);
            playingIcon = (ImageView) view.findViewById(R.id.framework_tv_play_album_playing_iv);
            playingTip = (TextView) view.findViewById(R.id.framework_tv_play_album_playing_tip);
            playIcon = (ImageView) view.findViewById(R.id.framework_tv_play_album_play_iv);
            infoView = (TextView) view.findViewById(R.id.framework_tv_play_album_info);
            playCountView = (TextView) view.findViewById(R.id.framework_tv_play_album_play_count);
            trackCountView = (TextView) view.findViewById(R.id.framework_tv_play_album_track_count);
        }
    }

    public void handleClick(View view, Track model, int position, ViewHolder viewHolder) {
        if (!DoubleClickGuard.getInstance().isValidClick(view)) {
            return;
        }
        if (model != null) {
            if (view.getId() == R.id.framework_tv_play_album_play_iv) {
                // The order matters: a playing track is also the same track, so testing
                // isPlayingTrack first makes a tap on it pause. A tap on the current but paused
                // track resumes it.
                if (PlayControlUtil.isPlayingTrack(context, model)) {
                    XmPlayerManager.getInstance(context).pause();
                } else if (PlayControlUtil.isSameTrack(context, model)) {
                    XmPlayerManager.getInstance(context).play();
                } else {
                    // The whole listData is handed over with the tapped position. Tapping the
                    // third row of a ten-item list, for example, passes the list with position 2.
                    PlayControlUtil.playTrackList(context, listData, position, false, null);
                }
            }
        }
    }
}
