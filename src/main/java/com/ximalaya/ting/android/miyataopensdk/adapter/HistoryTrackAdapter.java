/*
 * Turns a list of history Track items into rows showing cover, album name, track title, progress
 * text, a playing indicator and an optional check mark, and reacts to taps on a row or its play
 * button. HolderAdapter calls bindViewDatas and onClick, which forward to bindTrackView and
 * handleItemClick. The selectMode flag switches both methods at once: rows show a delete icon and
 * check marks, and taps toggle or remove items instead of opening or playing them. The checked
 * state is kept on each Track, so bindTrackView, handleItemClick and getSelectedCount all read the
 * same flag. The optional listener hears about selection changes and deletions, and each handled
 * tap sends an analytics event.
 */
package com.ximalaya.ting.android.miyataopensdk.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.ximalaya.ting.android.miyataopensdk.R;
import com.ximalaya.ting.android.miyataopensdk.adapter2.HolderAdapter;
import com.ximalaya.ting.android.miyataopensdk.helper.AlbumPurchaseHelper;
import com.ximalaya.ting.android.miyataopensdk.helper.GlideImageLoader2;
import com.ximalaya.ting.android.miyataopensdk.support.CommonUtil;
import com.ximalaya.ting.android.miyataopensdk.support.DoubleClickGuard;
import com.ximalaya.ting.android.miyataopensdk.support.NumberFormatUtil;
import com.ximalaya.ting.android.miyataopensdk.support.PlayControlUtil;
import com.ximalaya.ting.android.miyataopensdk.framework.view.image.RoundImageView;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;
import analytics.trace.core.event.builder.StatEventBuilder;

import java.util.List;

public class HistoryTrackAdapter extends HolderAdapter<Track> {

    /**
     * When true, the play button shows a delete icon and taps on the row toggle the track's
     * checked flag instead of opening the album.
     */
    private boolean selectMode;
    /**
     * Optional callback; when it is null, selection changes go unreported and the delete button
     * removes nothing.
     */
    private HistoryActionListener listener;

    public HistoryTrackAdapter(Context context, List<Track> listData) {
        super(context, listData);
    }

    public void setSelectMode(boolean selectMode) {
        // Rebinds every row only when the mode really changes, so calling this again with the same
        // value costs nothing.
        if (this.selectMode != selectMode) {
            this.selectMode = selectMode;
            notifyDataSetChanged();
        }
    }

    @Override
    public void bindViewDatas(ViewHolder viewholder, Track item, int position) {
        bindTrackView(viewholder, item, position);
    }

    @Override
    public ViewHolder buildHolder(View contentView, int viewType) {
        // Each row view gets one holder that looks up its child views once, so later binds reuse
        // them.
        return new HistoryViewHolder(contentView);
    }

    @Override
    public int getConvertViewId(int position) {
        // Every position uses the same row layout.
        return R.layout.layout_history_list_item;
    }

    @Override
    public void onClick(View view, Track item, int position, ViewHolder viewHolder) {
        handleItemClick(view, item, position, viewHolder);
    }

    public void setListener(HistoryActionListener listener) {
        this.listener = listener;
    }

    /**
     * Order of checks: drop repeated clicks, ignore null items, then handle select mode, then a
     * tap on the row body, and only after that the play button.
     */
    public void handleItemClick(View view, Track model, int position, ViewHolder holder) {
        // Runs before the null check, so a rapid second tap on the same view is ignored whatever
        // the item is.
        if (!DoubleClickGuard.getInstance().isValidClick(view)) {
            return;
        }

        if (model == null) {
            return;
        }

        // In select mode, any view other than the play button counts as a check toggle, and the
        // play button (showing the delete icon) removes the row.
        if (selectMode) {
            int id = view.getId();
            if (id != R.id.framework_tv_play_album_play_iv) {
                // The flag is stored on the Track itself, so it survives row recycling and is what
                // getSelectedCount counts.
                model.setChecked(!model.isChecked());
                if (listener != null) {
                    listener.onSelectionChanged();
                }
                notifyDataSetChanged();
                return;
            }
            if (listener != null) {
                // remove(position) returns the removed track, which the listener receives together
                // with its index. For example, position 2 drops the third row, the listener gets
                // (2, that track), and the later rows move up one place.
                if (listData != null) {
                    listener.onItemDeleted(position, listData.remove(position));
                    notifyDataSetChanged();
                }
                // 埋点
                StatEventBuilder deleteEventBuilder = new StatEventBuilder();
                deleteEventBuilder.setEventType(37412);
                deleteEventBuilder.addParam("trackId", model.getDataId() + "");
                deleteEventBuilder.addParam("albumId",
                        model.getAlbum() != null ? model.getAlbum().getAlbumId() + "" : "-1");
                deleteEventBuilder.addParam("currPage", "listenHistory");
                deleteEventBuilder.send();
            }
            return;
        }

        // Outside select mode, a tap anywhere but the play button opens the track's album, if it
        // has one, and logs a history click.
        if (view.getId() != R.id.framework_tv_play_album_play_iv) {
            if (model.getAlbum() != null) {
                AlbumPurchaseHelper.openAlbum(model.getAlbum().getAlbumId());
            }

            // 埋点
            StatEventBuilder clickHistoryEventBuilder = new StatEventBuilder();
            clickHistoryEventBuilder.setEventType(37406);
            clickHistoryEventBuilder.addParam("trackId", model.getDataId() + "");
            clickHistoryEventBuilder.addParam("trackTitle", model.getTrackTitle());
            clickHistoryEventBuilder.addParam("albumId",
                    model.getAlbum() != null ? model.getAlbum().getAlbumId() + "" : "-1");
            clickHistoryEventBuilder.addParam("albumTitle",
                    model.getAlbum() != null ? model.getAlbum().getAlbumTitle() + "" : "");
            // Reports a 1-based position: the first row, index 0, is sent as "1".
            clickHistoryEventBuilder.addParam("position", (position + 1) + "");
            clickHistoryEventBuilder.addParam("currPage", "listenHistory");
            clickHistoryEventBuilder.send();
            return;
        }

        // The play button toggles play and pause when this track is already the player's track.
        // Otherwise it starts the track's album when one is known, or falls back to playing the
        // track by its id.
        if (PlayControlUtil.isSameTrack(context, model)) {
            PlayControlUtil.togglePlay(context);
        } else {
            if (model.getAlbum() != null) {
                PlayControlUtil.playAlbumFromPosition(context, model.getAlbum().toAlbum(), true);
            } else {
                PlayControlUtil.playTrackById(context, model.getDataId(), false);
            }
        }

        // 埋点
        StatEventBuilder clickPlayEventBuilder = new StatEventBuilder();
        clickPlayEventBuilder.setEventType(37407);
        clickPlayEventBuilder.addParam("trackId", model.getDataId() + "");
        clickPlayEventBuilder.addParam("trackTitle", model.getTrackTitle());
        clickPlayEventBuilder.addParam("albumId",
                model.getAlbum() != null ? model.getAlbum().getAlbumId() + "" : "-1");
        clickPlayEventBuilder.addParam("albumTitle",
                model.getAlbum() != null ? model.getAlbum().getAlbumTitle() + "" : "");
        clickPlayEventBuilder.addParam("position", (position + 1) + "");
        clickPlayEventBuilder.addParam("currPage", "listenHistory");
        // Read after the play call has been made, so it records "播放" (playing) or "暂停" (paused) as
        // the player reports it at that moment.
        clickPlayEventBuilder.addParam("status", XmPlayerManager.getInstance(context).isPlaying() ? "播放" : "暂停");
        clickPlayEventBuilder.send();
    }

    /**
     * Callbacks from handleItemClick: onItemDeleted runs after the item has been removed from
     * listData, and onSelectionChanged runs after each check toggle and before the rows are
     * rebound.
     */
    public interface HistoryActionListener {
        void onItemDeleted(int index, Track data);
        void onSelectionChanged();
    }

    /**
     * Rows are recycled, so every branch below sets both the visible and the hidden state of the
     * views it touches.
     */
    public void bindTrackView(ViewHolder holder, Track model, int position) {
        if (model == null) {
            return;
        }
        HistoryViewHolder viewHolder = (HistoryViewHolder)holder;
        // Uses the album cover first and falls back to the track's own cover when there is no
        // album or the album cover is empty. The placeholder drawable covers a missing image.
        String imageUrl = model.getAlbum() != null ? model.getAlbum().getValidCover() : "";
        if (TextUtils.isEmpty(imageUrl)) {
            imageUrl = model.getValidCover();
        }
        GlideImageLoader2.getInstance(context).load(viewHolder.cover,
                imageUrl, R.drawable.host_default_album);

        String title = model.getAlbum() != null && model.getAlbum().getAlbumTitle() != null ? model.getAlbum().getAlbumTitle() : "";
        viewHolder.albumName.setText(title);
        viewHolder.titleView.setText(model.getTrackTitle());

        // The saved play position for this track, in milliseconds, feeds the progress text, and
        // the tip is hidden when that text comes back empty.
        int historyPositionMs = XmPlayerManager.getInstance(context).getHistoryPos(model.getDataId());
        String durationText = CommonUtil.getPlayProgressText(historyPositionMs, model.getDuration());
        if (!TextUtils.isEmpty(durationText)) {
            viewHolder.playingTip.setText(durationText);
            viewHolder.playingTip.setVisibility(View.VISIBLE);
        } else {
            viewHolder.playingTip.setVisibility(View.GONE);
        }

        // A track whose album is the player's current album is highlighted. While paused, it shows
        // a still wave frame and the pause drawable on the button. While playing, the tip is
        // replaced with "正在收听" (now listening) and the animated flag is started.
        if (model.getAlbum() != null && PlayControlUtil.isCurrentAlbum(context, model.getAlbum().getAlbumId())) {
            viewHolder.playingIcon.setVisibility(View.VISIBLE);
            viewHolder.playingTip.setTextColor(Color.parseColor("#FB5832"));
            if (!XmPlayerManager.getInstance(context).isPlaying()) {
                viewHolder.playingIcon.setImageResource(R.drawable.framework_play_flag_wave_01);
                viewHolder.playButton.setImageResource(R.drawable.framework_ic_album_list_pause);
            } else {
                viewHolder.playButton.setImageResource(R.drawable.framework_ic_album_list_play);
                viewHolder.playingTip.setText("正在收听");
                viewHolder.playingIcon.setImageResource(R.drawable.framework_anim_play_flag);
                if (viewHolder.playingIcon.getDrawable() instanceof AnimationDrawable) {
                    final AnimationDrawable animation = (AnimationDrawable) viewHolder.playingIcon.getDrawable();               //播放动画
                    // The start is posted to the view's queue so that it runs after the new
                    // drawable is attached. The isRunning check keeps an animation that is already
                    // running from restarting.
                    viewHolder.playingIcon.post(new Runnable() {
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
            // Resets the colors and hides the flag for rows that are not the current album,
            // clearing any state left over from a recycled row.
            viewHolder.playingTip.setTextColor(Color.parseColor("#999999"));
            viewHolder.albumName.setTextColor(ContextCompat.getColor(context, R.color.framework_color_333333));
            viewHolder.playingIcon.setVisibility(View.GONE);
            viewHolder.playButton.setImageResource(R.drawable.framework_ic_album_list_pause);
        }

        // Must come after the playing-state block, because in select mode the delete icon replaces
        // whatever play button image was set above.
        if (selectMode) {
            viewHolder.playButton.setImageResource(R.drawable.history_delete_icon);
            viewHolder.selectIcon.setVisibility(View.VISIBLE);
            viewHolder.selectIcon.setImageResource(model.isChecked() ? R.drawable.history_selection_icon : R.drawable.framework_bg_round_a7a7a7);
        } else {
            viewHolder.selectIcon.setVisibility(View.GONE);
        }

        // Integer division turns milliseconds into whole seconds, so 95500 ms becomes 95 s. The
        // value is shown only when it lies strictly between 0 and getDuration(). For example, 95
        // on a duration of 300 shows "收听至" (listened up to) plus the formatted 95 s, while 0 or
        // 300 or more hides the line.
        int historyPositionSec = historyPositionMs == 0 ? 0 : (historyPositionMs/1000);
        String positionText = NumberFormatUtil.formatDuration(historyPositionSec);
        if (model.getDuration() > 0 &&
                historyPositionSec > 0 &&
                historyPositionSec < model.getDuration() &&
                !TextUtils.isEmpty(positionText)) {
            viewHolder.positionView.setVisibility(View.VISIBLE);
            viewHolder.positionView.setText("收听至" +positionText);
        } else {
            viewHolder.positionView.setVisibility(View.GONE);
        }

        // Both the play button and the whole row get the click listener, and handleItemClick tells
        // them apart by comparing the view id with the play button id.
        setClickListener(viewHolder.playButton, model, position, viewHolder);
        setClickListener(viewHolder.itemView, model, position, viewHolder);
    }

    /**
     * Counts the tracks whose checked flag is set and returns 0 for an empty list.
     */
    public int getSelectedCount() {
        int count = 0;
        for (Track data : listData) {
            if (data.isChecked()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Caches the row's child views by id, and keeps the root view in itemView so the whole row can
     * be a click target.
     */
    static class HistoryViewHolder extends ViewHolder {
        final RoundImageView cover;
        final TextView albumName;
        final ImageView playingIcon;
        final TextView playingTip;
        final ImageView playButton;
        final TextView titleView;
        final TextView positionView;
        final ImageView selectIcon;
        final View itemView;

        public HistoryViewHolder(View view) {
            cover = (RoundImageView) view.findViewById(R.id.framework_iv_play_album_cover);
            albumName = (TextView) view.findViewById(R.id.framework_tv_play_album_name);
            playingIcon = (ImageView) view.findViewById(R.id.framework_tv_play_album_playing_iv);
            playingTip = (TextView) view.findViewById(R.id.framework_tv_play_album_playing_tip);
            playButton = (ImageView) view.findViewById(R.id.framework_tv_play_album_play_iv);
            titleView = (TextView) view.findViewById(R.id.framework_tv_play_album_info);
            positionView = view.findViewById(R.id.framework_tv_play_play_position);
            selectIcon = (ImageView) view.findViewById(R.id.history_select_iv);
            itemView = view;
        }
    }
}
