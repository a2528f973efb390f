/*
 * Binds a list of albums into rows of two kinds: ordinary album rows and feed-ad rows, chosen per
 * position by whether the album carries a native ad object. The holder base class asks
 * getConvertViewId and buildHolder for a layout and a holder, then bindViewDatas routes every row
 * through bindAlbum. Album rows are filled from the album and the shared player state, and ad rows
 * are filled through the ad SDK. The play button on an album row goes through onAlbumClick, which
 * reads the vip and mode fields set by the owner and then shows a toast, toggles playback, or
 * starts this album.
 */
package com.ximalaya.ting.android.miyataopensdk.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.ximalaya.ting.android.adsdk.external.INativeAd;
import com.ximalaya.ting.android.adsdk.external.XmVideoOption;
import com.ximalaya.ting.android.miyataopensdk.AlbumRecordReporter;
import com.ximalaya.ting.android.miyataopensdk.R;
import com.ximalaya.ting.android.miyataopensdk.adapter2.HolderAdapter;
import com.ximalaya.ting.android.miyataopensdk.helper.AlbumPurchaseHelper;
import com.ximalaya.ting.android.miyataopensdk.helper.GlideImageLoader2;
import com.ximalaya.ting.android.miyataopensdk.support.NumberFormatUtil;
import com.ximalaya.ting.android.miyataopensdk.support.PlayControlUtil;
import com.ximalaya.ting.android.miyataopensdk.support.ToastUtil;
import com.ximalaya.ting.android.miyataopensdk.framework.view.image.RoundImageView;
import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 专辑列表Adapter，列表中可包含信息流广告项
 */

public class AlbumListAdapter extends HolderAdapter<Album> {
    /**
     * Only chooses which of the two toast texts onAlbumClick shows for an album that cannot be
     * played; set it through setVip before the user taps.
     */
    private boolean vip;

    public AlbumListAdapter(Context context, List<Album> list) {
        super(context, list);
    }

    public void setVip(boolean vip) {
        this.vip = vip;
    }

    @Override
    public void bindViewDatas(ViewHolder holder, Album object, int position) {
        bindAlbum(holder, object, position);
    }

    @Override
    public ViewHolder buildHolder(View convertView, int viewType) {
        if (getItemViewType(viewType) == 1) {
            return new AlbumItemViewHolder(convertView);
        } else {
            return new AdViewHolder(convertView);
        }
    }

    @Override
    public int getConvertViewId(int position) {
        if (getItemViewType(position) == 1) {
            return R.layout.layout_album_list_item;
        } else {
            return R.layout.layout_feed_ad_item;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // An album that carries a native ad (iNativeAd non-null) is an ad row of type 2, and every
        // other entry is an ordinary album row of type 1. getConvertViewId and bindAlbum both
        // depend on this split, so ad slots must also be Album entries in the list.
        if (listData.get(position).iNativeAd != null) {
            return 2;
        } else {
            return 1;
        }
    }

    /**
     * Read only in onAlbumClick: mode 3 makes the browse record pass 4 as its second argument, and
     * any other value passes 0.
     */
    public int mode;

    @Override
    public void onClick(View v, Album object, int position, ViewHolder viewHolder) {
        // Row clicks are forwarded unchanged to onItemClick; the play button has its own listener,
        // set in bindAlbum.
        onItemClick(v, object, position, viewHolder);
    }

    /**
     * Reads the album from listData by position rather than using the passed object, and returns
     * without touching the views if that entry is null. Visibilities and images are set in both
     * branches of each check, so a recycled holder does not keep state from an earlier row.
     */
    public void bindAlbum(final ViewHolder holder, Album a, int position) {
        Album album = listData.get(position);
        if (album == null) {
            return;
        }
        if (holder instanceof AlbumItemViewHolder) {
            AlbumItemViewHolder vh = (AlbumItemViewHolder) holder;

            AlbumPurchaseHelper.setPaidBadge(vh.tagView, album);

            vh.finishedView.setVisibility(album.isFinishedForSite() ? View.VISIBLE : View.GONE);
            GlideImageLoader2.getInstance(context).load(vh.cover, album.getValidCover(), R.drawable.host_default_album);

            vh.titleView.setText(album.getAlbumTitle());

            // Prefers the in-short intro; only when it is null or empty does the row fall back to
            // getShortInto.
            if (!TextUtils.isEmpty(album.getInShortIntro())) {
                vh.infoView.setText(album.getInShortIntro());
            } else {
                vh.infoView.setText(album.getShortInto());
            }

            // Rows for the album the player currently holds show the playing icon and tip and hide
            // the extension tag; the button and icon then depend on whether playback is running.
            if (PlayControlUtil.isCurrentAlbum(context, album.getId())) {
                vh.playingIcon.setVisibility(View.VISIBLE);
                vh.playingTip.setVisibility(View.VISIBLE);
                vh.extensionView.setVisibility(View.GONE);

                // Not playing: the button uses the pause drawable and the icon a single static
                // wave frame, so no animation runs.
                if (!XmPlayerManager.getInstance(context).isPlaying()) {
                    vh.playButton.setImageResource(R.drawable.framework_ic_album_list_pause);
                    vh.playingIcon.setImageResource(R.drawable.framework_play_flag_wave_01);
                } else {
                    vh.playButton.setImageResource(R.drawable.framework_ic_album_list_play);
                    vh.playingIcon.setImageResource(R.drawable.framework_anim_play_flag);
                    if (vh.playingIcon.getDrawable() instanceof AnimationDrawable) {
                        final AnimationDrawable animation = (AnimationDrawable) vh.playingIcon.getDrawable();
                        // Starting is posted to the icon's message queue so it runs after this
                        // binding pass, and the isRunning check avoids restarting an animation
                        // that an earlier bind already started.
                        vh.playingIcon.post(new Runnable() {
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
                // Other albums show the extension tag only when isExtension is set, and their
                // title color is reset; the current-album branch leaves the title color as it is.
                vh.playingIcon.setVisibility(View.GONE);
                vh.playingTip.setVisibility(View.GONE);
                vh.extensionView.setVisibility(album.isExtension ? View.VISIBLE : View.GONE);
                vh.playButton.setImageResource(R.drawable.framework_ic_album_list_pause);
                vh.titleView.setTextColor(ContextCompat.getColor(context, R.color.framework_color_333333));
            }

            vh.playCountView.setText(NumberFormatUtil.formatCount(album.getPlayCount()));

            // A zero track count hides the label with INVISIBLE, which keeps its space in the
            // layout; otherwise the formatted count is shown with the episode suffix.
            if (album.getTotalTrackCount() != 0) {
                vh.trackCountView.setVisibility(View.VISIBLE);
                vh.trackCountView.setText(NumberFormatUtil.formatCount(album.getTotalTrackCount()) + "集");
            } else {
                vh.trackCountView.setVisibility(View.INVISIBLE);
            }

            // The lambda captures this album, so the button acts on the row's data as of the last
            // bind.
            vh.playButton.setOnClickListener(v -> onAlbumClick(album, v));
        } else {
            //列表中有广告时绑定广告位
            final AdViewHolder adHolder = (AdViewHolder) holder;
            // Ad rows with no ad object hide their container. With an ad object, the title, cover
            // and an optional video are filled and the container is registered with the ad SDK.
            INativeAd nativeAd = album.iNativeAd;
            if (nativeAd != null) {
                adHolder.container.setVisibility(View.VISIBLE);
                adHolder.title.setText(nativeAd.getTitle());
                GlideImageLoader2.getInstance(context).load(adHolder.image, nativeAd.getCover(), -1);

                // Image mode 3 is treated as video. The video container is cleared first in every
                // case, so a recycled holder never keeps a video view from an earlier ad or stacks
                // a second one.
                boolean hasVideo = nativeAd.getImageMode() == 3;
                adHolder.videoContainer.removeAllViews();
                if (hasVideo) {
                    XmVideoOption videoOption = XmVideoOption.VideoOptionBuilder
                            .newBuilder()
                            //是否静音播放视频
                            .playMute(true)
                            //是否循环播放视频
                            .playLooper(false)
                            //是否在视频结束掉显示广告结束页面
                            .showEnd(true).build();
                    View videoView = nativeAd.getAdView(context, videoOption);
                    if (videoView != null) {
                        // -1 for both sides is MATCH_PARENT, so the SDK's video view fills the
                        // container.
                        adHolder.videoContainer.addView(videoView, new ViewGroup.LayoutParams(-1, -1));
                    }
                }
                // A 100 by 40 pixel region pinned to the container's top-right corner, passed to
                // bindAdToView.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(100, 40);
                params.gravity = Gravity.RIGHT | Gravity.TOP;
                //绑定广告的View
                nativeAd.bindAdToView(adHolder.container, new ArrayList<View>(){
                    {
                        this.add(adHolder.container);
                    }
                }, params, new INativeAd.IAdInteractionListener() {
                    @Override
                    public void onADStatusChanged(INativeAd iNativeAd) {
                    }

                    @Override
                    public void onAdClicked(@Nullable View view, INativeAd iNativeAd, boolean isForceClick) {
                    }

                    @Override
                    public void onAdShow(INativeAd iNativeAd) {
                    }
                });
            } else {
                adHolder.container.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Play-button handler. An album flagged offline-visible never reaches playback: the user sees
     * a long toast whose text depends on vip, and the method returns.
     */
    private void onAlbumClick(Album album, View v) {
        if (album.isOfflineVisible()) {
            if (vip) {
                ToastUtil.showLongToast("该专辑当前已无法收听，可登录声悦App联系客服沟通权益退款");
            } else {
                ToastUtil.showLongToast("该专辑暂时无法收听，先收听其他精彩内容吧");
            }
            return;
        }

        // Tapping the album already loaded in the player only toggles play and pause. Any other
        // album is started through playAlbumFromPosition and then recorded as a browse.
        if (PlayControlUtil.isCurrentAlbum(context, album.getId())) {
            PlayControlUtil.togglePlay(context);
        } else {
            PlayControlUtil.playAlbumFromPosition(context, album, false);


            if (mode == 3) {
                AlbumRecordReporter.getInstance().recordBrowse(String.valueOf(album.getId()), 4, album);
            } else {
                AlbumRecordReporter.getInstance().recordBrowse(String.valueOf(album.getId()), 0, album);
            }
        }
    }

    /**
     * Empty hook that onClick forwards to. Subclasses override it to handle taps on the row
     * itself.
     */
    public void onItemClick(View v, Album object, int position, ViewHolder viewHolder) {

    }

    /**
     * Holds the views of an album row, looked up once when the holder is built, so bindAlbum can
     * reuse them.
     */
    protected static class AlbumItemViewHolder extends ViewHolder {
        final RoundImageView cover;
        final TextView tagView;
        final TextView finishedView;
        final TextView titleView;
        final ImageView playingIcon;
        final TextView playingTip;
        final TextView extensionView;
        final TextView infoView;
        final TextView playCountView;
        final TextView trackCountView;
        final ImageView playButton;

        public AlbumItemViewHolder(View convertView) {
            cover = (RoundImageView) convertView.findViewById(R.id.framework_iv_play_album_cover);
            finishedView = (TextView) convertView.findViewById(R.id.main_finish_tv);
            tagView = (TextView) convertView.findViewById(R.id.main_item_album_tag);

            titleView = (TextView) convertView.findViewById(R.id.framework_tv_play_album_name);
            playingIcon = (ImageView) convertView.findViewById(R.id.framework_tv_play_album_playing_iv);
            playingTip = (TextView) convertView.findViewById(R.id.framework_tv_play_album_playing_tip);
            extensionView=convertView.findViewById(R.id.tv_extension_tg);

            playButton = (ImageView) convertView.findViewById(R.id.framework_tv_play_album_play_iv);

            infoView = (TextView) convertView.findViewById(R.id.framework_tv_play_album_info);

            playCountView = (TextView) convertView.findViewById(R.id.framework_tv_play_album_play_count);
            trackCountView = (TextView) convertView.findViewById(R.id.framework_tv_play_album_track_count);
        }
    }
    /**
     * container is the row's root view itself, so the feed-ad layout must have a FrameLayout root
     * or the cast in the constructor throws ClassCastException.
     */
    protected static class AdViewHolder extends ViewHolder {
        FrameLayout container;
        ImageView image;
        TextView title;
        ViewGroup videoContainer;

        AdViewHolder(@NonNull View itemView) {
            container = (FrameLayout) itemView;
            image = itemView.findViewById(R.id.image);
            title = itemView.findViewById(R.id.title);
            videoContainer = itemView.findViewById(R.id.main_video_view);
        }
    }
}
