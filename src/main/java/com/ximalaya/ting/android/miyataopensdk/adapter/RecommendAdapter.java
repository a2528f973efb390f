/*
 * Shows recommended albums in a RecyclerView, each row with a cover, title, counts, an extension
 * tag and a subscribe button. The adapter owns its album list, which setAlbums replaces wholesale,
 * and bindItem reads from that list by position and wires two taps. A row tap opens the album; a
 * subscribe tap either sends the user to login or flips the subscription. Both taps then read the
 * playing track from the owning fragment and send an analytics event, and after a subscription
 * result the album object is updated and every row is rebound.
 */
package com.ximalaya.ting.android.miyataopensdk.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import analytics.trace.core.event.builder.StatEventBuilder;

import com.ximalaya.ting.android.miyataopensdk.R;
import com.ximalaya.ting.android.miyataopensdk.XmUISdk;
import com.ximalaya.ting.android.miyataopensdk.helper.AlbumCollectHelper;
import com.ximalaya.ting.android.miyataopensdk.helper.AlbumPurchaseHelper;
import com.ximalaya.ting.android.miyataopensdk.helper.GlideImageLoader2;
import com.ximalaya.ting.android.miyataopensdk.helper.LoginManager2;
import com.ximalaya.ting.android.miyataopensdk.support.NumberFormatUtil;
import com.ximalaya.ting.android.miyataopensdk.support.ScreenUtil;
import com.ximalaya.ting.android.miyataopensdk.support.ToastUtil;
import com.ximalaya.ting.android.miyataopensdk.fragment.playpage.PlayFragment;
import com.ximalaya.ting.android.miyataopensdk.framework.data.model.HomePageConfigModel;
import com.ximalaya.ting.android.miyataopensdk.framework.data.model.PlayingSoundInfo;
import com.ximalaya.ting.android.miyataopensdk.framework.fragment.BaseFragment2;
import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.model.track.Track;

import java.util.ArrayList;
import java.util.List;

public class RecommendAdapter extends RecyclerView.Adapter {

    /**
     * When null, row taps and subscribe results send no analytics event; otherwise it is cast to
     * PlayFragment on each row tap and each subscribe result.
     */
    private BaseFragment2 fragment;
    private List<Album> albums;
    /**
     * Taken from XmUISdk at construction; used for inflation and image loading, and as the guard
     * checked in the subscribe callbacks.
     */
    private Context context;

    public RecommendAdapter(BaseFragment2 fragment) {
        context = XmUISdk.getInstance().getAppContext();
        ScreenUtil.dip2px(context, 54.0F);
        albums = new ArrayList<>();
        this.fragment = fragment;
    }

    @Override
    public int getItemCount() {
        return albums == null ? 0 : albums.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        bindItem((AlbumViewHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    /**
     * A null argument is ignored and the current rows stay. Otherwise the adapter's own list is
     * cleared and refilled from the argument, so later changes to the caller's list are not seen,
     * and then every row is rebound.
     */
    public void setAlbums(List<Album> albums) {
        if (albums == null) {
            return;
        }

        if (this.albums == null) {
            this.albums = new ArrayList<>();
        }
        this.albums.clear();
        this.albums.addAll(albums);
        notifyDataSetChanged();
    }

    /**
     * Returns the adapter's live list, not a copy; changing it does not notify the RecyclerView.
     */
    public List<Album> getAlbums() {
        return albums;
    }

    @NonNull
    public AlbumViewHolder createItemHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_album_item, parent, false);
        return new AlbumViewHolder(view);
    }

    public void bindItem(@NonNull AlbumViewHolder holder, @SuppressLint("RecyclerView") int position) {
        // Returns without binding when the position is past the end of the list.
        if (albums == null || albums.size() <= position) {
            return;
        }

        HomePageConfigModel configModel = XmUISdk.getConfigModel();
        // The subscribe button is only ever made visible here, when the config reports hasPm.
        // Otherwise its visibility is whatever the layout or an earlier bind left.
        if (configModel != null && XmUISdk.getConfigModel().hasPm()) {
            holder.subscribeView.setVisibility(View.VISIBLE);
        }

        //数据绑定
        Album album = albums.get(position);

        // This state is read once per bind and captured by the subscribe listener below, which
        // requests the opposite state. The rebind after a result captures the new state.
        boolean subscribed = album.isHasSubscribed();
        holder.subscribeView.setText(subscribed ? "已收藏" : "收藏");
        holder.subscribeView.setCompoundDrawablesWithIntrinsicBounds(subscribed ? R.drawable.framework_icon_subscribe : R.drawable.framework_icon_un_subscribe, 0, 0, 0);

        holder.titleView.setText(album.getAlbumTitle());

        if (album.getTotalTrackCount() != 0) {
            holder.trackCountView.setVisibility(View.VISIBLE);
            holder.trackCountView.setText(album.getTotalTrackCount() + "集");
        } else {
            holder.trackCountView.setVisibility(View.INVISIBLE);
        }
        // Final visibility: a count above zero shows the label, and zero or below leaves it
        // invisible.
        holder.trackCountView.setVisibility(album.getTotalTrackCount() > 0 ? View.VISIBLE : View.INVISIBLE);
        holder.playCountView.setText(NumberFormatUtil.formatCount(album.getPlayCount()));

        // The album is stored as a tag keyed by the container's id, so any code holding the
        // container view can read it back with the same key.
        holder.container.setTag(R.id.framework_container, album);

        GlideImageLoader2.getInstance(context).load(holder.coverView, album.getValidCover(), R.drawable.framework_default_album);

        //点击事件
        holder.container.setOnClickListener(v -> onAlbumClick(album, v));
        // The album captured here is what the subscribe callback later updates.
        holder.subscribeView.setOnClickListener(v -> toggleSubscribe(subscribed, album, position, v));
        holder.extensionTagView.setVisibility(album.isExtension ? View.VISIBLE : View.GONE);
    }

    /**
     * Opens the album through AlbumPurchaseHelper first; the analytics event follows only when
     * there is a fragment and it reports a playing sound. The event carries the tapped album and
     * the current track. For albumType, a track whose price label is the full-trial text is
     * reported as free, and any other label is reported as is.
     */
    private void onAlbumClick(Album album, View v) {
        AlbumPurchaseHelper.openAlbum(album.getId(), album.isExtension, album.responseId);
        if (fragment != null) {
            PlayingSoundInfo info = ((PlayFragment) fragment).getPlayingSoundInfo();
            if (info != null) {
                Track track = PlayingSoundInfo.trackInfo2Track(info);
                StatEventBuilder builder = new StatEventBuilder();
                builder.setEventId(37452);
                builder.put("albumId", album.getId() + "");
                builder.put("albumTitle", album.getAlbumTitle());
                builder.put("currPage", "soundPlayPage");
                builder.put("currTrackName", info.title);
                builder.put("albumType", AlbumPurchaseHelper.getTrackPriceLabel(track).equals("整条试听") ? "免费" : AlbumPurchaseHelper.getTrackPriceLabel(track));
                builder.put("trackType", AlbumPurchaseHelper.getTrackPriceLabel(track));
                builder.put("currTrackId", info.trackId + "");
                builder.put("currAlbumId", info.albumId + "");
                builder.put("currAlbumName", info.albumTitle);
                builder.send();
            }
        }
    }


    /**
     * Views of layout_album_item. container is found by framework_container, the same id that
     * bindItem uses as the tag key.
     */
    static class AlbumViewHolder extends RecyclerView.ViewHolder {

        final TextView subscribeView;
        final TextView playCountView;
        final TextView trackCountView;
        final ImageView coverView;
        final TextView titleView;
        final TextView extensionTagView;
        final View container;

        public AlbumViewHolder(View itemView) {
            super(itemView);

            subscribeView = itemView.findViewById(R.id.framework_tv_play_album_subscribe);
            playCountView = itemView.findViewById(R.id.framework_tv_play_album_play_count);
            trackCountView = itemView.findViewById(R.id.framework_tv_play_album_track_count);
            coverView = itemView.findViewById(R.id.framework_iv_play_album_cover);
            titleView = itemView.findViewById(R.id.framework_tv_play_album_name);
            extensionTagView = itemView.findViewById(R.id.tv_extension_tg);
            container = itemView.findViewById(R.id.framework_container);
        }
    }

    /**
     * A logged-out user is sent to login and no request is made, so the tap must be repeated
     * afterwards. Otherwise the opposite of the bound state is requested for this album.
     */
    private void toggleSubscribe(boolean subscribed, final Album album, final int position, View view) {
        if (!LoginManager2.isLoggedIn()) {
            LoginManager2.login();
            return;
        }
        AlbumCollectHelper.subscribe(fragment, !subscribed, album.getId(), new AlbumCollectHelper.SubscribeCallback() {
            @Override
            public void onSubscribeResult(boolean oldStatus, boolean curStatus) {
                // Both callbacks return early when context is null.
                if (context == null) {
                    return;
                }

                // Writes the result into the album that was tapped.
                album.setHasSubscribed(curStatus);
                // The success toast appears only on a change from not subscribed to subscribed
                // (false to true); unsubscribing or a repeated subscribe shows nothing.
                if (curStatus && !oldStatus) {
                    ToastUtil.showInfoToast("收藏成功 可在“我的-收藏”查看");
                }
                // Rebinds every row so the button text, icon and captured state match the updated
                // album.
                notifyDataSetChanged();
                if (fragment != null) {
                    PlayingSoundInfo info = ((PlayFragment) fragment).getPlayingSoundInfo();
                    if (info != null) {
                        Track track = PlayingSoundInfo.trackInfo2Track(info);
                        StatEventBuilder builder = new StatEventBuilder();
                        // Sends the same fields as the row-tap event, plus status, which says
                        // whether the album ended up subscribed.
                        builder.setEventId(37451);
                        builder.put("albumId", album.getId() + "");
                        builder.put("albumTitle", album.getAlbumTitle());
                        builder.put("status", curStatus ? "收藏" : "取消收藏");
                        builder.put("currPage", "soundPlayPage");
                        builder.put("currTrackName", info.title);
                        builder.put("albumType", AlbumPurchaseHelper.getTrackPriceLabel(track).equals("整条试听") ? "免费" : AlbumPurchaseHelper.getTrackPriceLabel(track));
                        builder.put("trackType", AlbumPurchaseHelper.getTrackPriceLabel(track));
                        builder.put("currTrackId", info.trackId + "");
                        builder.put("currAlbumId", info.albumId + "");
                        builder.put("currAlbumName", info.albumTitle);
                        builder.send();
                    }
                }
            }

            @Override
            public void onSubscribeFailed(String message) {
                if (context == null) {
                    return;
                }
                // Shows the returned message when there is one, else a default failure text.
                ToastUtil.showLongToast(TextUtils.isEmpty(message) ? "收藏失败！" : message);
            }
        });
    }
}
