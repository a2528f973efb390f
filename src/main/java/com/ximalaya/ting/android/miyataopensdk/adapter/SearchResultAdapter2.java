/*
 * Binds album search results into list rows, showing each album's cover, title, paid badge, play
 * count, track count and a play/pause button, and handles taps on those rows. getConvertViewId
 * supplies the row layout and buildHolder wraps it in a SearchResultHolder. bindViewDatas and
 * onClick cast the model to Album and delegate to bindAlbum and handleClick. Binding asks
 * PlayControlUtil whether the album is playing in order to label the button. It registers both the
 * button and the whole row as click targets, so handleClick tells the two apart by view id.
 */
package com.ximalaya.ting.android.miyataopensdk.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.ximalaya.ting.android.miyataopensdk.R;
import com.ximalaya.ting.android.miyataopensdk.adapter2.HolderAdapter;
import com.ximalaya.ting.android.miyataopensdk.helper.AlbumPurchaseHelper;
import com.ximalaya.ting.android.miyataopensdk.helper.GlideImageLoader2;
import com.ximalaya.ting.android.miyataopensdk.support.DoubleClickGuard;
import com.ximalaya.ting.android.miyataopensdk.support.NumberFormatUtil;
import com.ximalaya.ting.android.miyataopensdk.support.PlayControlUtil;
import com.ximalaya.ting.android.miyataopensdk.framework.view.image.RoundImageView;
import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;

import analytics.trace.core.event.builder.StatEventBuilder;

import java.util.List;

public class SearchResultAdapter2 extends HolderAdapter {

    public SearchResultAdapter2(Context context, List list) {
        super(context, list);
    }

    @Override
    public int getConvertViewId(int position) {
        return R.layout.layout_serch_result_item;
    }

    @Override
    public ViewHolder buildHolder(View convertView, int position) {
        return new SearchResultHolder(convertView);
    }

    @Override
    public void bindViewDatas(ViewHolder viewHolder, Object album, int position) {
        // The list must hold only Album items; any other element type fails this cast with a
        // ClassCastException.
        bindAlbum(viewHolder, (Album) album, position);
    }

    @Override
    public void onClick(View view, Object model, int position, ViewHolder viewHolder) {
        handleClick(view, (Album) model, position, viewHolder);
    }

    public void bindAlbum(ViewHolder viewHolder, Album album, int position) {
        // A null album leaves every view in the holder as it was, including any click listeners
        // set by an earlier bind.
        if (album == null) {
            return;
        }
        SearchResultHolder holder = (SearchResultHolder) viewHolder;
        // 绑定专辑标识
        AlbumPurchaseHelper.setPaidBadge(holder.tagView, album);
        
        GlideImageLoader2.getInstance(context).load(holder.coverImage, album.getValidCover(), R.drawable.host_default_album);
        holder.titleView.setText(album.getAlbumTitle());
        holder.playCountView.setText(NumberFormatUtil.format(album.getPlayCount()));
        // A zero count hides the label with INVISIBLE rather than GONE, so the row keeps the
        // label's space and the layout does not shift. Any non-zero count is formatted and gets
        // the suffix "集".
        if (album.getTotalTrackCount() != 0) {
            holder.trackCountView.setVisibility(View.VISIBLE);
            holder.trackCountView.setText(NumberFormatUtil.format(album.getTotalTrackCount()) + "集");
        } else {
            holder.trackCountView.setVisibility(View.INVISIBLE);
        }

        // Each branch sets the icon, text colour and text, so a reused holder never keeps the
        // other state's look. The "暂停" label is shown only while this album's id is the one
        // PlayControlUtil reports as playing.
        if (PlayControlUtil.isPlayingAlbum(context, album.getId())) {
            Drawable playedIcon = context.getResources().getDrawable(R.drawable.framework_search_play_icon);
            holder.playButton.setCompoundDrawablesWithIntrinsicBounds(playedIcon, null, null, null);
            holder.playButton.setTextColor(Color.parseColor("#FC603C"));
            holder.playButton.setText("暂停");
        } else {
            Drawable playIcon = context.getResources().getDrawable(R.drawable.history_play_icon_big);
            holder.playButton.setCompoundDrawablesWithIntrinsicBounds(playIcon, null, null, null);
            holder.playButton.setTextColor(Color.parseColor("#5D5D5D"));
            holder.playButton.setText("播放");
        }
        // Both targets carry the same album and position. handleClick treats a tap as a
        // play-button tap only when the view id matches the button, and any other id as a row tap.
        setClickListener(holder.playButton, album, position, holder);
        setClickListener(holder.itemView, album, position, holder);
    }

    /**
     * Caches the row's child views once per holder so binding does not repeat the findViewById
     * lookups.
     */
    static class SearchResultHolder extends ViewHolder {
        final RoundImageView coverImage;
        final TextView tagView;  // 专辑标签(置于标题前面)
        final TextView titleView;
        final TextView playButton;
        final TextView playCountView;
        final TextView trackCountView;
        final View itemView;// 列表条目容器

        public SearchResultHolder(View view) {
            coverImage = (RoundImageView) view.findViewById(R.id.framework_iv_play_album_cover);
            tagView = (TextView) view.findViewById(R.id.main_item_album_tag);
            titleView = (TextView) view.findViewById(R.id.framework_tv_play_album_name);
            playButton = (TextView) view.findViewById(R.id.framework_tv_play_album_play_iv);
            playCountView = (TextView) view.findViewById(R.id.framework_tv_play_album_play_count);
            trackCountView = (TextView) view.findViewById(R.id.framework_tv_play_album_track_count);
            itemView = view;
        }
    }

    public void handleClick(View view, Album model, int position, ViewHolder viewHolder) {
        // A tap rejected by DoubleClickGuard is dropped before any playback change, navigation or
        // tracking event.
        if (!DoubleClickGuard.getInstance().isValidClick(view)) {
            return;
        }
        if (model != null) {
            if (view.getId() == R.id.framework_tv_play_album_play_iv) {
                // A different album starts playing through playAlbumFromPosition. Tapping the
                // album that is already current only toggles play and pause, so playback does not
                // restart.
                if (!PlayControlUtil.isCurrentAlbum(context, model.getId())) {
                    PlayControlUtil.playAlbumFromPosition(context, model, true);
                } else {
                    PlayControlUtil.togglePlay(context);
                }
                // A button tap both changes playback and opens the album page, just as a row tap
                // does.
                AlbumPurchaseHelper.openAlbum(model.getId());
                StatEventBuilder builder = new StatEventBuilder();
                builder.setEventId(37486);
                // The status is read right after the play call, so it records what isPlaying
                // reports at that moment rather than the state before the tap.
                builder.put("status", XmPlayerManager.getInstance(context).isPlaying() ? "播放" : "暂停");
                builder.put("albumId", model.getId() + "");
                builder.put("currPage", "searchFloatPage");
                builder.send();
            } else {
                // A row tap only opens the album and sends a different event id, without a
                // playback status.
                AlbumPurchaseHelper.openAlbum(model.getId());
                StatEventBuilder builder = new StatEventBuilder();
                builder.setEventId(37485);
                builder.put("albumId", model.getId() + "");
                builder.put("currPage", "searchFloatPage");
                builder.send();
            }
        }
    }
}
