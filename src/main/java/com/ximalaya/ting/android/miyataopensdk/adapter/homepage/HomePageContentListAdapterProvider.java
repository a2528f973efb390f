/*
 * Binds one home page content module: a header with title, subtitle, icon and an optional channel
 * ad image, a "more" link, and a nested vertical list of album rows. bindView builds that list in
 * steps. It merges promoted extension albums from the module's audio ad data into the raw items
 * and trims the result to the configured row count, then interleaves native feed ads from
 * AdManager at a fixed stride. The final list is kept in items so that reportExposure, timed by
 * markStartTime and called from onPause, can record how long each album was shown. The inner
 * WindowItemAdapter draws album and ad rows and sends play, open and "more" clicks to the player,
 * album pages and analytics.
 */
package com.ximalaya.ting.android.miyataopensdk.adapter.homepage;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ximalaya.ting.android.adsdk.external.INativeAd;
import com.ximalaya.ting.android.adsdk.external.XmVideoOption;
import com.ximalaya.ting.android.miyataopensdk.AdManager;
import com.ximalaya.ting.android.miyataopensdk.AlbumRecordReporter;
import com.ximalaya.ting.android.miyataopensdk.R;
import com.ximalaya.ting.android.miyataopensdk.fragment.calabash.CategoryOrColumnFragment;
import com.ximalaya.ting.android.miyataopensdk.framework.data.model.HomePageContentListItem;
import com.ximalaya.ting.android.miyataopensdk.framework.data.model.HomePageModel;
import com.ximalaya.ting.android.miyataopensdk.framework.data.model.HomePageSubItemConfig;
import com.ximalaya.ting.android.miyataopensdk.framework.fragment.BaseFragment2;
import com.ximalaya.ting.android.miyataopensdk.adapter2.HolderAdapter;
import com.ximalaya.ting.android.miyataopensdk.ui.adapter2.multitype.ItemBinder;
import com.ximalaya.ting.android.miyataopensdk.ui.adapter2.multitype.ListItem;
import com.ximalaya.ting.android.miyataopensdk.helper.ActivityHolder;
import com.ximalaya.ting.android.miyataopensdk.helper.AlbumPurchaseHelper;
import com.ximalaya.ting.android.miyataopensdk.helper.GlideImageLoader2;
import com.ximalaya.ting.android.miyataopensdk.support.CommonUtil;
import com.ximalaya.ting.android.miyataopensdk.support.DoubleClickGuard;
import com.ximalaya.ting.android.miyataopensdk.support.NumberFormatUtil;
import com.ximalaya.ting.android.miyataopensdk.support.PlayControlUtil;
import com.ximalaya.ting.android.miyataopensdk.view.RecyclerViewCanDisallowIntercept;
import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;
import analytics.trace.core.event.builder.StatEventBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements ItemBinder so a multi-type list can build this module with createView, wrap it with
 * createHolder and fill it with bindView. One provider instance keeps only the latest bind's rows
 * for exposure reporting.
 */
public class HomePageContentListAdapterProvider extends PlayerStatusAdapter implements ItemBinder<HolderAdapter.ViewHolder, HomePageModel> {

    /**
     * The fragment's activity when there is one, otherwise the context from ActivityHolder. It is
     * used for ads, image loading and player calls.
     */
    protected Context context;
    private final BaseFragment2 fragment;
    /**
     * Flattened rows, albums plus ad placeholders, from the latest bindView. Each bind replaces
     * it, and reportExposure reads it.
     */
    private List<HomePageContentListItem> items;
    public HomePageContentListAdapterProvider(BaseFragment2 fragment) {
        this.fragment = fragment;

        if (this.fragment != null) {
            context = this.fragment.getActivity();
        }
        if (context == null) {
            context = ActivityHolder.getContext();
        }

    }

    /**
     * Epoch millis set by markStartTime. If it stays at 0, reportExposure computes a duration far
     * above one hour and records nothing.
     */
    public long startTime;

    public void markStartTime() {
        startTime = System.currentTimeMillis();
    }

    /**
     * Records one exposure per album row for the time since markStartTime, but only when that span
     * is over 1 second and under 1 hour. The duration is passed in whole seconds, so 2500 ms
     * reports 2. Rows with albumId 0 are skipped, and the rows come from the last bind.
     */
    public void reportExposure() {
        long durationMillis = System.currentTimeMillis() - startTime;
        if (durationMillis > 1000 && durationMillis < 3600_000) {
            if (items == null || items.size() <= 0) {
                return;
            }
            for (int i = 0; i < items.size(); i++) {
                HomePageContentListItem item = items.get(i);
                if (item.albumId == 0) {
                    continue;
                }
                AlbumRecordReporter.getInstance().recordExposure(String.valueOf(item.albumId), "", (int) (durationMillis / 1000), 3, item.toAlbum());
            }
        }
    }

    @Override
    public void bindView(HolderAdapter.ViewHolder viewHolder, ListItem<HomePageModel> model, View view, int position) {
        // A missing holder, model or model data leaves the recycled view exactly as it was last
        // bound.
        if (viewHolder == null || model == null || model.getData() == null) {
            return;
        }
        HomePageSubItemConfig config = model.getData().getConfig();
        // The model's item is assumed to be a list of HomePageContentListItem; the unchecked cast
        // does not check the element type.
        List<HomePageContentListItem> rawItems = (List<HomePageContentListItem>) model.getData().getItem();
        if (config == null || CommonUtil.isEmpty(rawItems)) {
            // 无数据，则不显示
            return;
        }

        // index and showCount stay 0 unless audio ad data applies; they are later passed to the
        // "more" page as well.
        List<HomePageContentListItem> chooseItems = new ArrayList<>();
        List<Album> exAlbums = new ArrayList<>();
        int index = 0;
        int showCount = 0;

        // Extension albums apply only when the ad data's effect types match the module: effect
        // type 1 for content type 3, effect type 2 for content type 10. Any other content type
        // never merges them.
        if (model.getData().getAudioAdData() != null
                && model.getData().getAudioAdData().exAlbums != null
                && model.getData().getAudioAdData().effectTypes != null
                && model.getData().getAudioAdData().effectTypes.size() > 0
                && ((config.contentType == 3 && model.getData().getAudioAdData().effectTypes.contains(1)) ||
                (config.contentType == 10 && model.getData().getAudioAdData().effectTypes.contains(2)))) {
            exAlbums.addAll(model.getData().getAudioAdData().exAlbums);
            index = model.getData().getAudioAdData().showIndex;
            showCount = model.getData().getAudioAdData().showCount;
        }

        // Walks the raw items, dropping repeated album ids, and after every showIndex-th raw item
        // (duplicates included in the count) takes the next extension album. If that album is
        // already listed, it is only flagged isExtension. Example: showIndex 2, raw A,B,C,D and
        // extension X,Y give A,B,X,C,D,Y; trimming to 5 rows then leaves A,B,X,C,D.
        if (exAlbums.size() > 0) {
            // Maps album id to its position in chooseItems, so a duplicate extension album is
            // flagged in place instead of being added twice.
            Map<Long, Integer> recoverMap = new HashMap<>();
            for (int i = 0; i < rawItems.size(); i++) {
                if (!recoverMap.containsKey(rawItems.get(i).albumId)) {
                    chooseItems.add(rawItems.get(i));
                    recoverMap.put(rawItems.get(i).albumId, chooseItems.size() - 1);
                }
                // index != 0 keeps the modulo from dividing by zero, because the stride read here
                // is the same showIndex value. Once the extension albums run out, none are
                // inserted.
                if (index != 0 && (i + 1) % model.getData().getAudioAdData().showIndex == 0 && exAlbums.size() > 0) {
                    if (!recoverMap.containsKey(exAlbums.get(0).getId())) {
                        exAlbums.get(0).setExtension(true);
                        chooseItems.add(HomePageContentListItem.toItem(exAlbums.get(0)));
                        recoverMap.put(exAlbums.get(0).getId(), chooseItems.size() - 1);
                    } else {
                        chooseItems.get(recoverMap.get(exAlbums.get(0).getId())).isExtension = true;
                    }
                    // Removing the head makes get(0) always the next unused extension album.
                    exAlbums.remove(0);
                }
            }
            //截取规定长度的列表
            chooseItems = chooseItems.subList(0, Math.min(config.displayRowNum, chooseItems.size()));
        } else {
            // No deduplication and no displayRowNum trimming on this path; every raw item is
            // shown.
            chooseItems.addAll(rawItems);
        }

        //信息流广告
        List<HomePageContentListItem> adItems = new ArrayList<>();

        // Feed ad stride held by AdManager and shared across modules; a value of 0 turns ad
        // insertion off.
        int showIndex = AdManager.getInstance(context).mainWinShowIndex;
        // 首页列表广告
        List<INativeAd> mainListAds = AdManager.getInstance(context).mainListAds;

        // Each native ad is wrapped in an otherwise empty item so it can sit in the same list. A
        // non-null iNativeAd is what marks a row as an ad.
        if (mainListAds != null && mainListAds.size() > 0) {

            for (int t = 0; t < mainListAds.size(); t++) {
                HomePageContentListItem tmp = new HomePageContentListItem();
                tmp.iNativeAd = mainListAds.get(t);
                adItems.add(tmp);
            }

        }
        List<HomePageContentListItem> allItems = new ArrayList<>();
        int adIndex = 0;
        // Inserts the next ad before row t whenever t is a positive multiple of showIndex, until
        // the ads run out; nothing is added after the last row. Example: showIndex 3, 7 rows and 2
        // ads give r0,r1,r2,ad0,r3,r4,r5,ad1,r6. Ads are added after trimming, so they do not
        // count toward displayRowNum.
        for (int t = 0; t < chooseItems.size(); t++) {
            if (t != 0 && showIndex != 0 && t % showIndex == 0) {
                if (adItems.size() > adIndex) {
                    allItems.add(adItems.get(adIndex));
                    adIndex++;
                }
            }
            allItems.add(chooseItems.get(t));
        }

        // Stored so a later reportExposure measures exactly the rows now on screen.
        this.items = allItems;
        String title = config.title;
        String subTitle = config.subTitle;
        String titleIcon = config.titleIcon;
        // The cast assumes the holder came from createHolder.
        ModuleViewHolder holder = (ModuleViewHolder) viewHolder;
        // Nested scrolling is turned off so the inner list moves with the page, and a new layout
        // manager is set on every bind.
        holder.itemsRecycler.setNestedScrollingEnabled(false);
        holder.itemsRecycler.setLayoutManager(new LinearLayoutManager(context));
        // An existing inner adapter is reused and only its list is swapped, so its moduleName
        // stays the title it was created with.
        if (holder.itemsRecycler.getAdapter() != null) {
            ((WindowItemAdapter) holder.itemsRecycler.getAdapter()).setItems(allItems);
        } else {
            holder.itemsRecycler.setAdapter(new WindowItemAdapter(allItems, title, context));
        }
        // Each header part is hidden when empty and shown again otherwise, because a recycled
        // holder may still hold another module's state.
        if (TextUtils.isEmpty(titleIcon)) {
            holder.iconView.setVisibility(View.GONE);
        } else {
            holder.iconView.setVisibility(View.VISIBLE);
            GlideImageLoader2.getInstance(context).load(holder.iconView, titleIcon, -1);
        }

        if (TextUtils.isEmpty(subTitle)) {
            holder.subtitleView.setVisibility(View.GONE);
        } else {
            holder.subtitleView.setVisibility(View.VISIBLE);
            holder.subtitleView.setText(subTitle);
        }
        if (TextUtils.isEmpty(title)) {
            holder.titleView.setVisibility(View.GONE);
        } else {
            holder.titleView.setVisibility(View.VISIBLE);
            holder.titleView.setText(title);
        }

        // The channel ad image appears only when it has a picture URL. Each such bind sends an
        // exposure trace, so rebinding sends it again.
        if (config.channelAd != null && !TextUtils.isEmpty(config.channelAd.getPicUrl())) {
            GlideImageLoader2.getInstance(context).load(holder.channelIconView, config.channelAd.getPicUrl(), -1);
            holder.channelIconView.setVisibility(View.VISIBLE);

            StatEventBuilder statEventBuilder = new StatEventBuilder();
            statEventBuilder.setMetaId(37507);
            statEventBuilder.setServiceId("slipPage");
            statEventBuilder.put("currPage", "homePage");
            statEventBuilder.put("exploreType", "1");
            statEventBuilder.put("type", "直客");
            statEventBuilder.put("isAd", "true");
            statEventBuilder.createTrace();
        } else {
            holder.channelIconView.setVisibility(View.GONE);
        }

        // 点击事件需要捕获不可变的副本
        int moreShowIndex = index;
        int moreShowCount = showCount;
        // The "more" link carries the extension stride and count so the full list page can place
        // the same extension albums. Both are 0 when no ad data applied.
        holder.moreView.setOnClickListener(v -> onMoreClick(config, moreShowIndex, moreShowCount, title, v));
        // A module exposure trace is sent on every bind, whether or not the rows changed.
        StatEventBuilder statEventBuilder = new StatEventBuilder();
        statEventBuilder.setMetaId(37383);
        statEventBuilder.setServiceId("slipPage");
        statEventBuilder.put("moduleName", title);
        statEventBuilder.put("currPage", "homePage");
        statEventBuilder.put("exploreType", "1");
        statEventBuilder.createTrace();
    }



    /**
     * Caches the module's header and inner list views. The ids must exist in
     * main_layout_home_page_content_list, or these fields are null and bindView fails.
     */
    public static class ModuleViewHolder extends HolderAdapter.ViewHolder {
        RecyclerViewCanDisallowIntercept itemsRecycler;
        TextView titleView;
        TextView moreView;
        TextView subtitleView;
        ImageView iconView;
        ImageView channelIconView;

        public ModuleViewHolder(View view) {
            itemsRecycler = view.findViewById(R.id.main_rv_items);
            titleView = view.findViewById(R.id.main_tv_title);
            moreView = view.findViewById(R.id.main_tv_more);
            subtitleView = view.findViewById(R.id.main_tv_subtitle);
            iconView = view.findViewById(R.id.main_iv_icon);

            channelIconView = view.findViewById(R.id.iv_channel);
        }
    }

    /**
     * Row views for an album entry. extensionTag is shown for rows that the extension merge added
     * or flagged.
     */
    protected static class AlbumViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        ImageView cover;
        TextView titleText;
        TextView finishedText;
        TextView descriptionText;
        TextView playCountText;
        TextView soundCountText;
        ImageView playStateIcon;
        View divider;
        TextView albumTag;

        TextView extensionTag;

        AlbumViewHolder(View view) {
            super(view);
            rootView = view;
            cover = view.findViewById(R.id.main_iv_album_cover);
            finishedText = view.findViewById(R.id.main_finish_tv);
            extensionTag = view.findViewById(R.id.tv_extension_tg);
            titleText = view.findViewById(R.id.main_tv_album_title);
            descriptionText = view.findViewById(R.id.main_tv_album_description);
            albumTag = view.findViewById(R.id.main_item_album_tag);
            playCountText = view.findViewById(R.id.main_tv_album_play_num);
            soundCountText = view.findViewById(R.id.main_tv_album_sound_num);
            playStateIcon = view.findViewById(R.id.main_iv_play_state);
            divider = view.findViewById(R.id.main_v_divider);
        }
    }

    /**
     * Row views for a feed ad. The root itemView must be a FrameLayout, because it is cast and
     * handed to the ad SDK as the container.
     */
    protected static class AdViewHolder extends RecyclerView.ViewHolder {
        ImageView cover;
        TextView title;
        FrameLayout container;
        ViewGroup videoContainer;

        AdViewHolder(@NonNull View itemView) {
            super(itemView);
            // 广告的容器
            container = (FrameLayout) itemView;
            cover = itemView.findViewById(R.id.image);
            title = itemView.findViewById(R.id.title);
            videoContainer = itemView.findViewById(R.id.main_video_view);
        }
    }

    /**
     * Inner adapter for one module's rows. It is a non-static inner class so it can reach the
     * outer fragment for tab and navigation calls.
     */
    public class WindowItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<HomePageContentListItem> items;
        private final Context context;
        private final String moduleName;

        public WindowItemAdapter(List<HomePageContentListItem> items, String moduleName, Context context) {
            this.items = items;
            this.context = context;
            this.moduleName = moduleName;
        }

        @Override
        public int getItemCount() {
            // An empty or null list yields zero rows, so the other callbacks are not reached with
            // an index.
            if (CommonUtil.isEmpty(items)) {
                return 0;
            }
            return items.size();
        }

        /**
         * Type 2 marks a row holding a native ad and type 1 an album; onCreateViewHolder chooses
         * the layout from the same values.
         */
        @Override
        public int getItemViewType(int position) {
            //区分广告和内容
            return items.get(position).iNativeAd != null ? 2 : 1;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (CommonUtil.isEmpty(items)) {
                return;
            }
            HomePageContentListItem item = items.get(position);
            if (item == null) {
                return;
            }
            if (holder instanceof AlbumViewHolder) {
                AlbumViewHolder albumViewHolder = (AlbumViewHolder) holder;
                albumViewHolder.titleText.setText(item.title);
                // An empty intro sets "" so a recycled row does not keep the previous album's
                // text.
                if (!TextUtils.isEmpty(item.inShortIntro)) {
                    albumViewHolder.descriptionText.setText(item.inShortIntro);
                } else {
                    albumViewHolder.descriptionText.setText("");
                }
                albumViewHolder.finishedText.setVisibility(item.isFinished ? View.VISIBLE : View.GONE);
                albumViewHolder.playCountText.setText(NumberFormatUtil.formatCount(item.playCount));
                // A zero track count hides the count with INVISIBLE, which keeps its space in the
                // row. Otherwise 12, for example, shows as 12集.
                if (item.totalTrackCount != 0) {
                    albumViewHolder.soundCountText.setVisibility(View.VISIBLE);
                    albumViewHolder.soundCountText.setText(String.format("%s集", item.totalTrackCount));
                } else {
                    albumViewHolder.soundCountText.setVisibility(View.INVISIBLE);
                }
                GlideImageLoader2.getInstance(context).load(albumViewHolder.cover, item.coverUrlMiddle, R.drawable.host_default_album_145);
                albumViewHolder.divider.setVisibility(item.isShowDivider ? View.VISIBLE : View.GONE);
                AlbumPurchaseHelper.setPaidBadge(albumViewHolder.albumTag, item.toAlbum());

                albumViewHolder.extensionTag.setVisibility(item.isExtension ? View.VISIBLE : View.GONE);

                // The pause drawable shows only when this album is current and the player is
                // playing; every other case shows the play drawable.
                if (PlayControlUtil.isCurrentAlbum(context, item.albumId)) {
                    if (XmPlayerManager.getInstance(context).isPlaying()) {
                        albumViewHolder.playStateIcon.setImageResource(R.drawable.main_ic_play_pause);
                    } else {
                        albumViewHolder.playStateIcon.setImageResource(R.drawable.main_ic_play_playing);
                    }
                } else {
                    albumViewHolder.playStateIcon.setImageResource(R.drawable.main_ic_play_playing);
                }
                // On a guarded click, shows the main tabs, then toggles playback if this album is
                // current or starts the album otherwise. The trace is built after that action, so
                // trackId, trackTitle and status reflect the new state, with -1 when no track is
                // current. position is the bind-time index, sent 1-based.
                albumViewHolder.playStateIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (DoubleClickGuard.getInstance().isValidClick(v)) {
                            fragment.showMainActivityTabs();
                            if (PlayControlUtil.isCurrentAlbum(context, item.albumId)) {
                                PlayControlUtil.togglePlay(context);
                                Track currentTrack = PlayControlUtil.getCurrentTrack(WindowItemAdapter.this.context);
                                StatEventBuilder statEventBuilder = new StatEventBuilder();
                                statEventBuilder.setClickMetaId(37386);
                                statEventBuilder.put("moduleName", moduleName);
                                statEventBuilder.put("albumId", item.albumId + "");
                                statEventBuilder.put("trackId", currentTrack != null ? (currentTrack.getDataId() + "") : "-1");
                                statEventBuilder.put("albumTitle", item.title);
                                statEventBuilder.put("trackTitle", currentTrack != null ? currentTrack.getTrackTitle() : "-1");
                                statEventBuilder.put("contentType", "album");
                                statEventBuilder.put("position", position + 1 + "");
                                statEventBuilder.put("currPage", "homePage");
                                statEventBuilder.put("status", XmPlayerManager.getInstance(WindowItemAdapter.this.context).isPlaying() ? "播放" : "暂停");
                                statEventBuilder.createTrace();
                            } else {
                                PlayControlUtil.playAlbumFromPosition(context, item.toAlbum(), true);

                                Track currentTrack = PlayControlUtil.getCurrentTrack(WindowItemAdapter.this.context);
                                StatEventBuilder statEventBuilder = new StatEventBuilder();
                                statEventBuilder.setClickMetaId(37386);
                                statEventBuilder.put("moduleName", moduleName);
                                statEventBuilder.put("albumId", item.albumId + "");
                                statEventBuilder.put("trackId", currentTrack != null ? (currentTrack.getDataId() + "") : "-1");
                                statEventBuilder.put("albumTitle", item.title);
                                statEventBuilder.put("trackTitle", currentTrack != null ? currentTrack.getTrackTitle() : "-1");
                                statEventBuilder.put("contentType", "album");
                                statEventBuilder.put("position", position + 1 + "");
                                statEventBuilder.put("currPage", "homePage");
                                statEventBuilder.put("status", XmPlayerManager.getInstance(context).isPlaying() ? "播放" : "暂停");
                                statEventBuilder.createTrace();
                            }
                        }
                    }
                });

                // Opening the album uses the same bind-time position for its trace.
                albumViewHolder.rootView.setOnClickListener(v -> onItemClick(item, position, v));
            } else {
                // Any holder that is not an album holder is taken to be an ad holder, since
                // onCreateViewHolder makes only these two kinds.
                AdViewHolder albumViewHolder = (AdViewHolder) holder;
                INativeAd iNativeAd = item.iNativeAd;
                if (iNativeAd != null) {
                    albumViewHolder.title.setText(iNativeAd.getTitle());
                    GlideImageLoader2.getInstance(context).load(albumViewHolder.cover, iNativeAd.getCover(), -1);
                    // The code treats image mode 3 as video. The container is cleared first so a
                    // recycled row never keeps an earlier ad's view.
                    boolean isVideo = iNativeAd.getImageMode() == 3;
                    albumViewHolder.videoContainer.removeAllViews();


                    if (isVideo) {
                        // Video ads play muted, play once, and show their end frame.
                        XmVideoOption videoOption = XmVideoOption.VideoOptionBuilder.newBuilder()
                                .playMute(true)
                                .playLooper(false)
                                .showEnd(true)
                                .build();
                        View adView = iNativeAd.getAdView(context, videoOption);
                        if (adView != null) {
                            albumViewHolder.videoContainer.addView(adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                        }
                    }
                    // Layout params of 100 by 40 at the top right are passed to the SDK along with
                    // the container, which is also the only view registered for the ad. The
                    // listener's callbacks are empty, so the code here does nothing extra on show,
                    // click or status change.
                    FrameLayout.LayoutParams rlp = new FrameLayout.LayoutParams(100, 40);
                    rlp.gravity = Gravity.TOP | Gravity.RIGHT;
                    iNativeAd.bindAdToView(albumViewHolder.container, new ArrayList<View>() {{
                        add(albumViewHolder.container);
                    }}, rlp, new INativeAd.IAdInteractionListener() {
                        //  绑定事件监听
                        @Override
                        public void onADStatusChanged(INativeAd data) {

                        }

                        @Override
                        public void onAdShow(INativeAd iNativeAd) {
                            //  广告出现回调
                        }

                        @Override
                        public void onAdClicked(@Nullable View view, INativeAd iNativeAd, boolean isFullScreen) {
                        }
                    });

                }
            }

        }


        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // View type 2 gets the feed ad layout; every other type gets the album row layout.
            if (viewType == 2) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_feed_ad_item, parent, false);
                return new AdViewHolder(view);
            }
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.main_layout_home_page_content_list_item, parent, false);
            return new AlbumViewHolder(view);
        }

        /**
         * Replaces the list and redraws every row, since notifyDataSetChanged does no diffing.
         */
        public void setItems(List<HomePageContentListItem> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        /**
         * Opens the album, passing whether it is an extension album and its response id, then
         * sends a click trace with trackId and trackTitle fixed to -1.
         */
        private void onItemClick(HomePageContentListItem item, int position, View v) {
            if (DoubleClickGuard.getInstance().isValidClick(v)) {
                AlbumPurchaseHelper.openAlbum(item.albumId, item.isExtension, item.responseId);
                StatEventBuilder statEventBuilder = new StatEventBuilder();
                statEventBuilder.setClickMetaId(37385);
                statEventBuilder.put("moduleName", moduleName);
                statEventBuilder.put("albumId", item.albumId + "");
                statEventBuilder.put("trackId", "-1");
                statEventBuilder.put("albumTitle", item.title);
                statEventBuilder.put("trackTitle", "-1");
                statEventBuilder.put("contentType", "album");
                statEventBuilder.put("position", position + 1 + "");
                statEventBuilder.put("currPage", "homePage");
                statEventBuilder.createTrace();
            }
        }
    }

    /**
     * Content type 10 opens the category page with the fixed arguments 3 and an empty string plus
     * sourceId; content type 3 opens the column by columnId. Other content types open nothing, yet
     * the click trace is still sent.
     */
    private void onMoreClick(HomePageSubItemConfig config, int showIndex, int extensionAlbumCount, String moduleName, View v) {
        if (DoubleClickGuard.getInstance().isValidClick(v)) {
            int contentType = config.contentType;
            if (contentType == 10) {
                fragment.startFragment(CategoryOrColumnFragment.newInstance(3, "", config.title, config.sourceId, showIndex, extensionAlbumCount));
            } else if (contentType == 3) {
                fragment.startFragment(CategoryOrColumnFragment.newInstance(String.valueOf(config.columnId), config.title, config.sourceId, showIndex, extensionAlbumCount));
            }
            StatEventBuilder statEventBuilder = new StatEventBuilder();
            statEventBuilder.setClickMetaId(37384);
            statEventBuilder.put("moduleName", moduleName);
            statEventBuilder.put("currPage", "homePage");
            statEventBuilder.createTrace();
        }
    }

    /**
     * The module layout must provide the ids that ModuleViewHolder looks up.
     */
    @Override
    public View createView(LayoutInflater layoutInflater, int viewType, ViewGroup viewGroup) {
        return layoutInflater.inflate(R.layout.main_layout_home_page_content_list, viewGroup, false);
    }

    @Override
    public HolderAdapter.ViewHolder createHolder(View view) {
        return new ModuleViewHolder(view);
    }

    /**
     * markStartTime is not called here, so the caller must call it again when the page shows.
     * Otherwise the next report spans from the old start.
     */
    public void onPause() {
        reportExposure();
    }
}
