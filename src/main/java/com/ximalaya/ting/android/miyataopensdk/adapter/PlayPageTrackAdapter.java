/*
 * Fills the play-list dialog with tracks, showing each row's order number or a playing flag, a
 * lock for tracks that need an ad, and preview labels for paid tracks. HolderAdapter calls
 * bindViewDatas and onClick with untyped items, which are cast to Track and passed to
 * bindTrackView and handleItemClick. A tap on a row closes the dialog first if the track needs an
 * ad, then plays the list from that row. It logs an event only when the dialog's tag is
 * "PlayPage", reading the player's current track after playback has been started.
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
import com.ximalaya.ting.android.miyataopensdk.helper.AlbumPurchaseHelper;
import com.ximalaya.ting.android.miyataopensdk.support.DoubleClickGuard;
import com.ximalaya.ting.android.miyataopensdk.support.PlayControlUtil;
import com.ximalaya.ting.android.miyataopensdk.fragment.playpage.PlayListDialogFragment;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;
import analytics.trace.core.event.builder.StatEventBuilder;

/**
 * Extends the raw HolderAdapter, so items arrive as Object and are cast to Track; an item of any
 * other type makes the cast throw ClassCastException.
 */
public class PlayPageTrackAdapter extends HolderAdapter {

    /**
     * The dialog hosting this list. It may be null, and it is used to dismiss before ad-gated
     * playback and to choose whether to log, based on its tag.
     */
    PlayListDialogFragment dialogFragment;

    public PlayPageTrackAdapter(Context context, PlayListDialogFragment dialogFragment) {
        // Constructed with a null list.
        super(context, null);
        this.dialogFragment = dialogFragment;
    }


    @Override
    public int getConvertViewId(int position) {
        return R.layout.framework_item_play_page_track_list;
    }

    @Override
    public void bindViewDatas(ViewHolder viewholder, Object item, int position) {
        bindTrackView(viewholder, (Track) item, position);
    }

    @Override
    public void onClick(View view, Object item, int position, ViewHolder viewHolder) {
        handleItemClick(view, (Track) item, position, viewHolder);
    }

    @Override
    public ViewHolder buildHolder(View contentView, int viewType) {
        return new PlayPageViewHolder(contentView);
    }


    /**
     * Acts only on taps on the row container, after dropping repeated clicks and null items.
     */
    public void handleItemClick(View view, Track model, int position, ViewHolder holder) {
        if (!DoubleClickGuard.getInstance().isValidClick(view)) {
            return;
        }

        if (model == null) {
            return;
        }

        if (view.getId() == R.id.framework_play_list_container) {
            // Reads the item at position again and stops unless it is a Track.
            Object item = getItem(position);
            if (!(item instanceof Track)) {
                return;
            }

            Track track = (Track) item;
            // The dialog is dismissed before playback starts when the tapped track needs an ad.
            if (track.needWatchAd()) {
                if (dialogFragment != null) {
                    dialogFragment.dismiss();
                }
            }

            // Passes the whole list and the tapped index, so the player queues every row and
            // begins at this one.
            PlayControlUtil.playTrackList(context, listData, position, false, null);

            // 埋点
            Track curTrack = PlayControlUtil.getCurrentTrack(context);
            // Logging is skipped when there is no current track, no dialog, or a dialog without a
            // tag.
            if (curTrack == null || dialogFragment == null || dialogFragment.getTag() == null) {
                return;
            }
            if (dialogFragment.getTag().equals("PlayPage")) {
                StatEventBuilder playListClickBuilder = new StatEventBuilder();
                playListClickBuilder.setEventId(37461);
                playListClickBuilder.setAction("dialogClick");
                playListClickBuilder.addParam("trackId", track.getDataId() + "");
                playListClickBuilder.addParam("trackTitle", track.getTrackTitle());

                playListClickBuilder.addParam("currPage",
                        "soundPlayPage");

                playListClickBuilder.addParam("currPage",
                        "soundPlayPage");
                playListClickBuilder.addParam("currTrackName", curTrack.getTrackTitle());
                // A price label of "整条试听" (full-length preview) is reported as "免费" (free), and
                // any other label is passed through unchanged. trackType always gets the raw
                // label.
                playListClickBuilder.addParam("albumType",
                        AlbumPurchaseHelper.getTrackPriceLabel(curTrack).equals("整条试听") ?
                                "免费" : AlbumPurchaseHelper.getTrackPriceLabel(curTrack)
                );
                playListClickBuilder.addParam("trackType",
                        AlbumPurchaseHelper.getTrackPriceLabel(curTrack));
                playListClickBuilder.addParam("currTrackId", curTrack.getDataId() + "");
                playListClickBuilder.addParam("currAlbumId", curTrack.getAlbum() != null ? curTrack.getAlbum().getAlbumId() + "" : "");
                playListClickBuilder.addParam("currAlbumName", curTrack.getAlbum() != null ? curTrack.getAlbum().getAlbumTitle() : "");
                playListClickBuilder.send();

            }
        }

    }


    public void bindTrackView(ViewHolder holder, Track model, int position) {
        if (model == null) {
            return;
        }
        PlayPageViewHolder viewHolder = (PlayPageViewHolder) holder;
        // The title color is set here and then set again in the next current-track block, whose
        // color is the one shown.
        if (PlayControlUtil.isCurrentTrack(context, model.getDataId())) {
            viewHolder.titleView.setTextColor(ContextCompat.getColor(context, R.color.framework_color_f94545));
        } else {
            viewHolder.titleView.setTextColor(ContextCompat.getColor(context, R.color.framework_color_111111));
        }
        viewHolder.titleView.setText(model.getTrackTitle());
        if (PlayControlUtil.isCurrentTrack(context, model.getDataId())) {
            viewHolder.titleView.setTextColor(ContextCompat.getColor(context, R.color.framework_color_f86442));
            viewHolder.playingFlag.setVisibility(View.VISIBLE);
            // The current row swaps its order number for the playing flag, and other rows show
            // getOrderNum() instead.
            viewHolder.indexView.setVisibility(View.GONE);
            if (!XmPlayerManager.getInstance(context).isPlaying()) {
                viewHolder.playingFlag.setImageResource(R.drawable.framework_play_flag_wave_01);
            } else {
                // Switches to the animated flag while playing and posts the start so it runs after
                // the drawable is attached, skipping it if it is already running.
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
            viewHolder.playingFlag.setVisibility(View.GONE);
            viewHolder.indexView.setVisibility(View.VISIBLE);
            viewHolder.indexView.setText((model.getOrderNum()) + "");
        }

        // A track that needs an ad shows only the lock and hides both preview views. The other
        // cases are tested in order, so the first that matches decides.
        if (model.needWatchAd()) {
            viewHolder.sampleIcon.setVisibility(View.GONE);
            viewHolder.sampleView.setVisibility(View.GONE);
            viewHolder.lockIcon.setVisibility(View.VISIBLE);

        } else {
            viewHolder.lockIcon.setVisibility(View.GONE);
            // Paid, not free, not authorized, with no sample and no audition: only the preview
            // icon is shown.
            if (model.isPaid() && !model.isFree() && !model.isAuthorized() && !model.isHasSample() && !model.isAudition()) {
                viewHolder.sampleIcon.setVisibility(View.VISIBLE);
                viewHolder.sampleView.setVisibility(View.GONE);
            } else if (model.isPaid() && model.isFree()) {
                viewHolder.sampleIcon.setVisibility(View.GONE);
                viewHolder.sampleView.setVisibility(View.VISIBLE);
                viewHolder.sampleView.setText("整条试听");
            } else if (model.isPaid() && !model.isAuthorized()) {
                viewHolder.sampleIcon.setVisibility(View.GONE);
                viewHolder.sampleView.setVisibility(View.VISIBLE);
                viewHolder.sampleView.setText(String.format("试听前%d秒", model.getSampleDuration()));
            } else {
                viewHolder.sampleIcon.setVisibility(View.GONE);
                viewHolder.sampleView.setVisibility(View.GONE);
            }
        }

        // Only the container is registered for clicks, which matches the id test in
        // handleItemClick.
        setClickListener(viewHolder.container, model, position, viewHolder);
    }


    /**
     * Looks up the row's child views once; lockIcon and the two preview views are switched by the
     * ad and price checks in bindTrackView.
     */
    static class PlayPageViewHolder extends ViewHolder {
        final TextView titleView;
        final ImageView playingFlag;
        final TextView sampleView;
        final TextView indexView;
        final ImageView sampleIcon;
        final ImageView lockIcon;
        final View container;

        public PlayPageViewHolder(View view) {
            titleView = (TextView) view.findViewById(R.id.framework_sound_title);
            playingFlag = view.findViewById(R.id.framework_playing_flag);
            sampleView = view.findViewById(R.id.framework_sample_tv);
            indexView = view.findViewById(R.id.framework_index_tv);
            sampleIcon = view.findViewById(R.id.framework_sample_iv);
            lockIcon = view.findViewById(R.id.iv_lock);
            container = view.findViewById(R.id.framework_play_list_container);
        }
    }
}
