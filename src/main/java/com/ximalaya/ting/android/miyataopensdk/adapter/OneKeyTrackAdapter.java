/*
 * Shows tracks in a simple list with their title, formatted duration and a playing flag for the
 * player's current track. A tap on a row's container starts playback of the whole list from that
 * row. HolderAdapter calls bindViewDatas and onClick, which forward to bindTrackView and
 * handleItemClick, and both use the player's state through PlayControlUtil and XmPlayerManager.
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
import com.ximalaya.ting.android.miyataopensdk.support.DoubleClickGuard;
import com.ximalaya.ting.android.miyataopensdk.support.NumberFormatUtil;
import com.ximalaya.ting.android.miyataopensdk.support.PlayControlUtil;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;

import java.util.List;

public class OneKeyTrackAdapter extends HolderAdapter<Track> {

    public OneKeyTrackAdapter(Context context, List<Track> listData) {
        super(context, listData);
    }

    @Override
    public int getConvertViewId(int position) {
        // Every position uses the same item layout.
        return R.layout.framework_item_one_key_track_list;
    }

    @Override
    public void bindViewDatas(ViewHolder viewholder, Track item, int position) {
        bindTrackView(viewholder, item, position);
    }

    @Override
    public void onClick(View view, Track item, int position, ViewHolder viewHolder) {
        handleItemClick(view, item, position, viewHolder);
    }

    @Override
    public ViewHolder buildHolder(View contentView, int viewType) {

        // Each row view gets one holder that caches its title, duration, flag and container views.
        return new OneKeyViewHolder(contentView);
    }

    /**
     * Acts only on taps on the row container. It first drops repeated clicks and null items.
     */
    public void handleItemClick(View view, Track model, int position, ViewHolder holder) {
        if (!DoubleClickGuard.getInstance().isValidClick(view)) {
            return;
        }

        if (model == null) {
            return;
        }

        if (view.getId() == R.id.framework_play_list_container) {
            // Reads the item at position again and stops unless it is a Track, so a position with
            // no valid item starts nothing.
            Object item = getItem(position);
            if (!(item instanceof Track)) {
                return;
            }

            // Passes the whole listData and the tapped index, so the player queues the full list
            // and begins at that row.
            PlayControlUtil.playTrackList(context, listData, position, false, null);
        }

    }



    public void bindTrackView(ViewHolder holder, Track model, int position) {
        if (model == null) {
            return;
        }
        OneKeyViewHolder viewHolder = (OneKeyViewHolder) holder;
        // The title color is set here and then set again by the second current-track test below,
        // so the color from that second block (f86442 for the current track, 333333 otherwise) is
        // the one shown.
        if (PlayControlUtil.isCurrentTrack(context, model.getDataId())) {
            viewHolder.titleView.setTextColor(ContextCompat.getColor(context, R.color.framework_color_f94545));
        } else {
            viewHolder.titleView.setTextColor(ContextCompat.getColor(context, R.color.framework_color_111111));
        }
        viewHolder.titleView.setText(model.getTrackTitle());
        if (PlayControlUtil.isCurrentTrack(context, model.getDataId())) {
            viewHolder.titleView.setTextColor(ContextCompat.getColor(context, R.color.framework_color_f86442));
            viewHolder.playingFlag.setVisibility(View.VISIBLE);
            // While paused, the flag shows a still wave frame. While playing, it switches to the
            // animated drawable, whose start is posted so it runs after the drawable is attached
            // and is skipped if it is already running.
            if (!XmPlayerManager.getInstance(context).isPlaying()) {
                viewHolder.playingFlag.setImageResource(R.drawable.framework_play_flag_wave_01);
            } else {
                viewHolder.playingFlag.setImageResource(R.drawable.framework_anim_play_flag);
                if (viewHolder.playingFlag.getDrawable() instanceof AnimationDrawable) {
                    final AnimationDrawable animation = (AnimationDrawable) viewHolder.playingFlag.getDrawable();               //播放动画
                    viewHolder.playingFlag.post(new Runnable() {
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
            viewHolder.titleView.setTextColor(ContextCompat.getColor(context, R.color.framework_color_333333));
            // Hides the flag on rows that are not current, clearing state left over from a
            // recycled row.
            viewHolder.playingFlag.setVisibility(View.GONE);
        }

        viewHolder.durationView.setText(NumberFormatUtil.formatDuration(model.getDuration()));

        // Only the container is registered for clicks, which matches the id test in
        // handleItemClick.
        setClickListener(viewHolder.container, model, position, viewHolder);
    }

    /**
     * Looks up the row's child views once; container is the view whose id handleItemClick checks.
     */
    static class OneKeyViewHolder extends ViewHolder {
        final TextView titleView;
        final TextView durationView;
        final ImageView playingFlag;
        final View container;

        public OneKeyViewHolder(View view) {
            titleView = (TextView) view.findViewById(R.id.framework_sound_title);
            durationView = view.findViewById(R.id.framework_track_duration);
            playingFlag = view.findViewById(R.id.framework_playing_flag);
            container = view.findViewById(R.id.framework_play_list_container);
        }
    }
}
