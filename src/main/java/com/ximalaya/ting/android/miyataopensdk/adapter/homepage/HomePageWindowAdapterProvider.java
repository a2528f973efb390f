/*
 * Renders one home-page module as a header (title, subtitle, icon, channel-ad badge and an
 * optional native ad) above a grid of album cards, and reports its views, clicks and how long its
 * albums were exposed. bindView builds the display list by merging promoted albums into the
 * configured items. It then works out the column geometry for the row size and hands list and
 * geometry to the nested WindowItemAdapter, which lays out and binds each card. Each bind
 * overwrites the shared fields items, columnWidth, coverSize and itemsPerRow, so they always
 * describe the most recently bound module. For exposure reporting, markStart must be called before
 * reportDuration or flushReport.
 */
package com.ximalaya.ting.android.miyataopensdk.adapter.homepage;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.LeadingMarginSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ximalaya.ting.android.adsdk.external.INativeAd;
import com.ximalaya.ting.android.adsdk.external.XmVideoOption;
import com.ximalaya.ting.android.miyataopensdk.AlbumRecordReporter;
import com.ximalaya.ting.android.miyataopensdk.R;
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
import com.ximalaya.ting.android.miyataopensdk.support.ScreenUtil;
import com.ximalaya.ting.android.miyataopensdk.fragment.calabash.CategoryOrColumnFragment;
import com.ximalaya.ting.android.miyataopensdk.framework.data.model.HomePageModel;
import com.ximalaya.ting.android.miyataopensdk.framework.data.model.HomePageSubItemConfig;
import com.ximalaya.ting.android.miyataopensdk.framework.data.model.HomePageWindowItem;
import com.ximalaya.ting.android.miyataopensdk.framework.data.model.adconfig.DirectCustomerAd;
import com.ximalaya.ting.android.miyataopensdk.framework.fragment.BaseFragment2;
import com.ximalaya.ting.android.miyataopensdk.framework.view.image.RoundImageView;
import com.ximalaya.ting.android.miyataopensdk.view.RecyclerViewCanDisallowIntercept;
import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import analytics.trace.core.event.builder.StatEventBuilder;

/**
 * Binds one home-page "window" module: a header with title, subtitle, icon, channel ad and an
 * optional native ad, above a grid of album cards. The fields columnWidth, coverSize and
 * itemsPerRow are rewritten on each bind and copied into that module's inner adapter, so each
 * grid keeps its own geometry.
 */
public class HomePageWindowAdapterProvider extends PlayerStatusAdapter implements ItemBinder<HolderAdapter.ViewHolder, HomePageModel> {

    /**
     * Used to open the more page, to show the main tabs on play clicks, and for its activity as
     * the context; may be null, in which case the constructor falls back to the application
     * context.
     */
    private final BaseFragment2 fragment;
    /**
     * Pixel sizes below are converted once from dp in the constructor and shared by every bound
     * module and every grid cell.
     */
    private final int tagWidth;
    private final int gapSmall;
    private final int playIconSize;
    private final int titleHeight;
    private final int itemEdgePadding;
    private final int iconPadding;
    private final int itemHeight;
    private final int screenWidth;
    /**
     * Display list of the most recent bindView; reportDuration walks it to record album exposure.
     */
    private List<HomePageWindowItem> items;
    /**
     * Per-bind grid geometry, recomputed in bindView and copied into the module's
     * WindowItemAdapter.
     */
    private int columnWidth;
    private int coverSize;
    /**
     * Starts at 3 and is replaced on every bind by perRowDisplayNum capped at 3.
     */
    private int itemsPerRow = 3;

    public HomePageWindowAdapterProvider(BaseFragment2 fragment) {
        this.fragment = fragment;
        if (fragment != null) {
            context = fragment.getActivity();
        }
        // Covers both a null fragment and a fragment not yet attached to an activity, so the dp
        // conversions below always have a context.
        if (context == null) {
            context = ActivityHolder.getAppContext();
        }
        itemEdgePadding = ScreenUtil.dip2px(context, 17.0F);
        screenWidth = ScreenUtil.getScreenWidth(context);
        itemHeight = ScreenUtil.dip2px(context, 46.0F);
        tagWidth = ScreenUtil.dip2px(context, 24.0F);
        gapSmall = ScreenUtil.dip2px(context, 27.0F);
        titleHeight = ScreenUtil.dip2px(context, 42.0F);
        playIconSize = ScreenUtil.dip2px(context, 35.0F);
        iconPadding = ScreenUtil.dip2px(context, 5.0F);
    }

    /**
     * Assigned in the constructor before any dimension is computed; it is later passed to the
     * image loader, the layout manager and the player helpers.
     */
    private Context context;
    @Override
    public void bindView(HolderAdapter.ViewHolder holder, ListItem<HomePageModel> item, View view, int position) {
        // A module without data, config or items leaves the recycled view exactly as its previous
        // bind left it.
        if (holder == null || item == null || item.getData() == null) {
            return;
        }
        HomePageSubItemConfig itemConfig = item.getData().getConfig();
        List<HomePageWindowItem> itemList = (List<HomePageWindowItem>) item.getData().getItem();
        if (itemConfig == null || CommonUtil.isEmpty(itemList)) {
            return;
        }
        List<HomePageWindowItem> displayedItems = new ArrayList<>();
        List<Album> adList = new ArrayList<>();
        int adIndex = 0;
        int adCount = 0;
        // Promoted albums apply only when the ad's effect types match the content type:
        // contentType 3 needs effect type 1, and contentType 10 needs effect type 2.
        if (item.getData().getAudioAdData() != null
                && item.getData().getAudioAdData().exAlbums != null
                && item.getData().getAudioAdData().effectTypes != null
                && item.getData().getAudioAdData().effectTypes.size() > 0
                && ((itemConfig.contentType == 3 && item.getData().getAudioAdData().effectTypes.contains(1))
                    || (itemConfig.contentType == 10 && item.getData().getAudioAdData().effectTypes.contains(2)))) {
            adList.addAll(item.getData().getAudioAdData().exAlbums);
            adIndex = item.getData().getAudioAdData().showIndex;
            // adCount does not limit insertion here, which stops when adList runs out; it is only
            // passed on to the more page.
            adCount = item.getData().getAudioAdData().showCount;
        }
        if (adList.size() > 0) {
            // Insert one promoted album after every showIndex items; an album already in the list is only flagged
            Map<Long, Integer> existIds = new HashMap<>();
            for (int i = 0; i < itemList.size(); i++) {
                if (!existIds.containsKey(itemList.get(i).albumId)) {
                    displayedItems.add(itemList.get(i));
                    existIds.put(itemList.get(i).albumId, displayedItems.size() - 1);
                }
                // showIndex is used here as a divisor, so a zero showIndex inserts nothing.
                if (adIndex != 0 && (i+1) % item.getData().getAudioAdData().showIndex == 0 && adList.size() > 0) {
                    if (!existIds.containsKey(adList.get(0).getId())) {
                        adList.get(0).setExtension(true);
                        displayedItems.add(HomePageWindowItem.toItem(adList.get(0)));
                        existIds.put(adList.get(0).getId(), displayedItems.size() - 1);
                    } else {
                        displayedItems.get(existIds.get(adList.get(0).getId())).isExtension = true;
                    }
                    // The head ad is consumed whether it was inserted or only flagged. Example
                    // with showIndex 2, items A B C D and ads X Y: after B comes X, and after D
                    // comes Y, giving A B X C D Y.
                    adList.remove(0);
                }
            }
            // Trims to the grid capacity, for example 2 rows × 3 per row keeps the first 6; when
            // no ads apply, the else branch keeps every item without trimming.
            displayedItems = displayedItems.subList(0, Math.min(itemConfig.displayRowNum * itemConfig.perRowDisplayNum, displayedItems.size()));
        } else {
            displayedItems.addAll(itemList);
        }
        this.items = displayedItems;
        String title = itemConfig.title;
        String subTitle = itemConfig.subTitle;
        String titleIcon = itemConfig.titleIcon;

        WindowHeaderViewHolder headerHolder = (WindowHeaderViewHolder) holder;
        // Capping at 3 keeps every later division by itemsPerRow to at most three columns.
        itemsPerRow = Math.min(itemConfig.perRowDisplayNum, 3);
        int screenWidth = ScreenUtil.getScreenWidth(context);
        columnWidth = screenWidth / itemsPerRow;
        // columnWidth uses the screen width read now, while coverSize uses the width stored at
        // construction. At width 1080 px and density 3, three per row gives columnWidth 360 and
        // coverSize 360 − 72 = 288; two per row gives 540 and 540 − 81 = 459.
        coverSize = this.screenWidth / itemsPerRow - (itemsPerRow == 2 ? gapSmall : tagWidth);
        headerHolder.recyclerView.setNestedScrollingEnabled(false);
        // A new GridLayoutManager is installed on every bind so the span count follows this
        // module's itemsPerRow, even when the view is recycled from a module with a different row
        // size.
        headerHolder.recyclerView.setLayoutManager(new GridLayoutManager(context, itemsPerRow));
        if (headerHolder.recyclerView.getAdapter() == null) {
            // A new adapter's field initializers read the outer columnWidth, coverSize and
            // itemsPerRow, which were just set above, so it starts with this module's geometry.
            headerHolder.recyclerView.setAdapter(new WindowItemAdapter(displayedItems, title, context));
        } else {
            WindowItemAdapter windowItemAdapter = (WindowItemAdapter) headerHolder.recyclerView.getAdapter();
            windowItemAdapter.itemsPerRow = itemsPerRow;
            windowItemAdapter.columnWidth = columnWidth;
            windowItemAdapter.coverSize = coverSize;
            // Geometry is copied before setItems because setItems calls notifyDataSetChanged, and
            // the rebind of every cell reads these values.
            windowItemAdapter.setItems(displayedItems);
        }
        if (TextUtils.isEmpty(titleIcon)) {
            headerHolder.iconView.setVisibility(View.GONE);
        } else {
            headerHolder.iconView.setVisibility(View.VISIBLE);
            GlideImageLoader2.getInstance(context).load(headerHolder.iconView, titleIcon, -1);
        }
        if (TextUtils.isEmpty(subTitle)) {
            headerHolder.subtitleView.setVisibility(View.GONE);
        } else {
            headerHolder.subtitleView.setVisibility(View.VISIBLE);
            headerHolder.subtitleView.setText(subTitle);
        }
        if (TextUtils.isEmpty(title)) {
            headerHolder.titleView.setVisibility(View.GONE);
        } else {
            headerHolder.titleView.setVisibility(View.VISIBLE);
            headerHolder.titleView.setText(title);
        }

        final DirectCustomerAd.ChannelUseName channelAd = itemConfig.channelAd;
        // The channel badge and its exposure event (meta 37507) appear only when the ad has a
        // picture URL, and the event is sent again on every bind.
        if (channelAd != null && !TextUtils.isEmpty(channelAd.getPicUrl())) {
            GlideImageLoader2.getInstance(context).load(headerHolder.channelIconView, itemConfig.channelAd.getPicUrl(), -1);
            headerHolder.channelIconView.setVisibility(View.VISIBLE);
            StatEventBuilder builder = new StatEventBuilder();
            builder.setMetaId(37507);
            builder.setServiceId("slipPage");
            builder.put("currPage", "homePage");
            builder.put("exploreType", "1");
            builder.put("type","直客");
            builder.put("isAd", "true");
            builder.send();
        } else {
            headerHolder.channelIconView.setVisibility(View.GONE);
        }

        // Copies into final locals so the click lambda can capture the ad values chosen above.
        final int finalAdIndex = adIndex;
        final int finalAdCount = adCount;
        headerHolder.moreView.setOnClickListener(v -> onMoreClick(itemConfig, finalAdIndex, finalAdCount, title, v));
        if (itemConfig.winMainAd != null) {
            // The window-level native ad is wrapped in a HomePageWindowItem only to fit bindAd's
            // parameter.
            HomePageWindowItem adItem = new HomePageWindowItem();
            adItem.iNativeAd = itemConfig.winMainAd;
            bindAd(headerHolder, adItem);
        } else {
            headerHolder.adContainer.setVisibility(View.GONE);
        }

        // Module exposure event (meta 37379), sent on every bind, including rebinds of the same
        // module.
        StatEventBuilder builder = new StatEventBuilder();
        builder.setMetaId(37379);
        builder.setServiceId("slipPage");
        builder.put("moduleName", title);
        builder.put("currPage", "homePage");
        builder.put("exploreType", "1");
        builder.send();
    }

    public long startTimeMillis;
    /**
     * Starts the exposure timer read by reportDuration.
     */
    public void markStart() {
        startTimeMillis = System.currentTimeMillis();
    }
    public void reportDuration() {
        long stayTimeMillis = System.currentTimeMillis() - startTimeMillis;
        // Only stays longer than 1 s and shorter than 1 h are reported. If markStart was never
        // called, startTimeMillis is 0, the difference exceeds an hour, and nothing is sent.
        if (stayTimeMillis > 1000 && stayTimeMillis < 60 * 60 * 1000 && items != null && items.size() > 0) {
            for (int i = 0; i < items.size(); i++) {
                HomePageWindowItem item = items.get(i);
                if (item.albumId != 0) {
                    // The duration is truncated to whole seconds, so 12,500 ms reports 12. Items
                    // whose albumId is 0 are skipped.
                    AlbumRecordReporter.getInstance().recordExposure(String.valueOf(item.albumId), "",
                            (int) (stayTimeMillis / 1000), 3, item.toAlbum());
                }
            }
        }
    }

    private void onMoreClick(HomePageSubItemConfig config, int adIndex, int adCount, String moduleName, View v) {
        // Repeated taps that DoubleClickGuard rejects open nothing and send no event.
        if (!DoubleClickGuard.getInstance().isValidClick(v)) {
            return;
        }
        // contentType 10 and 3 open the category or column page with the ad position and count.
        // Any other type opens nothing but still sends the click event below.
        if (config.contentType == 10) {
            fragment.startFragment(CategoryOrColumnFragment.newInstance(3, "", config.title, config.sourceId, adIndex,adCount));
        } else if (config.contentType == 3) {
            fragment.startFragment(CategoryOrColumnFragment.newInstance(String.valueOf(config.columnId), config.title, config.sourceId, adIndex,adCount));
        }
        StatEventBuilder builder = new StatEventBuilder();
        builder.click(37380);
        builder.put("moduleName", moduleName);
        builder.put("currPage", "homePage");
        builder.send();
    }

    @Override
    public View createView(LayoutInflater inflater, int viewType, ViewGroup parent) {
        return inflater.inflate(R.layout.main_layout_home_page_window, parent, false);
    }

    @Override
    public HolderAdapter.ViewHolder createHolder(View view) {
        // bindView casts its holder to WindowHeaderViewHolder, so this must stay the holder type
        // for this layout.
        return new WindowHeaderViewHolder(view);
    }

    public void flushReport() {
        // Reports exposure for the last bound module's items, with the same time limits as
        // reportDuration.
        reportDuration();
    }

    public static class WindowHeaderViewHolder extends HolderAdapter.ViewHolder {
        RecyclerViewCanDisallowIntercept recyclerView;
        TextView titleView;
        TextView subtitleView;
        ImageView iconView;
        TextView moreView;
        ImageView channelIconView;

        FrameLayout adContainer;
        ImageView adImage;
        TextView adTitle;
        ViewGroup videoContainer;

        public WindowHeaderViewHolder(View view) {
            // The ad views below belong to the native-ad block that bindAd fills in or hides.
            recyclerView = (RecyclerViewCanDisallowIntercept) view.findViewById(R.id.main_rv_items);
            titleView = (TextView) view.findViewById(R.id.main_tv_title);
            subtitleView = (TextView) view.findViewById(R.id.main_tv_subtitle);
            iconView = (ImageView) view.findViewById(R.id.main_iv_icon);
            moreView = (TextView) view.findViewById(R.id.main_tv_more);
            channelIconView = (ImageView) view.findViewById(R.id.iv_channel);

            adContainer = view.findViewById(R.id.main_feed_lay);
            adImage = view.findViewById(R.id.image);
            adTitle = view.findViewById(R.id.title);
            videoContainer = view.findViewById(R.id.main_video_view);
        }
    }

    /**
     * The grid adapter. It keeps its own columnWidth, coverSize and itemsPerRow, copied from the
     * outer provider when it is created and each time its module is bound.
     */
    public class WindowItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final Context context;
        /**
         * These initializers run when the adapter is constructed and copy the outer values at that
         * moment; bindView overwrites them on later binds before calling setItems.
         */
        private int itemsPerRow = HomePageWindowAdapterProvider.this.itemsPerRow;
        private int columnWidth = HomePageWindowAdapterProvider.this.columnWidth;
        private int coverSize = HomePageWindowAdapterProvider.this.coverSize;
        /**
         * Replaced only through setItems, which triggers a full rebind.
         */
        private List<HomePageWindowItem> items;
        /**
         * Fixed at construction and used as moduleName in every click event from this grid.
         */
        private final String moduleName;

        public WindowItemAdapter(List<HomePageWindowItem> items, String moduleName, Context context) {
            this.items = items;
            this.context = context;
            this.moduleName = moduleName;
        }

        @Override
        public int getItemCount() {
            if (CommonUtil.isEmpty(items)) {
                return 0;
            } else {
                return items.size();
            }
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
            // Guards a position left over after setItems installed an empty list.
            if (CommonUtil.isEmpty(items)) {
                return;
            }
            final HomePageWindowItem item = items.get(position);
            if (item == null) {
                return;
            }
            WindowItemViewHolder roundItemHolder = (WindowItemViewHolder) holder;
            // The column index is position % itemsPerRow. With 3 per row, positions 0 and 3 are
            // padded on the left edge, 2 and 5 are right-aligned with right padding, and 1 and 4
            // are centered. With 2 per row there is no middle column.
            if (roundItemHolder.itemView instanceof LinearLayout) {
                if (position % itemsPerRow == 0) {
                    roundItemHolder.itemView.setPadding(itemEdgePadding, 0, 0, 0);
                    ((LinearLayout) roundItemHolder.itemView).setGravity(Gravity.NO_GRAVITY);
                } else if (position % itemsPerRow == itemsPerRow - 1) {
                    roundItemHolder.itemView.setPadding(0, 0, itemEdgePadding, 0);
                    ((LinearLayout) roundItemHolder.itemView).setGravity(Gravity.RIGHT);
                } else {
                    roundItemHolder.itemView.setPadding(0, 0, 0, 0);
                    ((LinearLayout) roundItemHolder.itemView).setGravity(Gravity.CENTER_HORIZONTAL);
                }

                ViewGroup.LayoutParams lp = roundItemHolder.itemView.getLayoutParams();
                // Each cell is forced to exactly one column width, with a cover square of
                // coverSize inside it.
                lp.width = columnWidth;
                roundItemHolder.itemView.setLayoutParams(lp);

                RelativeLayout mContent = (RelativeLayout) roundItemHolder.itemView.findViewById(R.id.main_rl_content);
                ViewGroup.LayoutParams contentParams = mContent.getLayoutParams();
                contentParams.width = coverSize;
                mContent.setLayoutParams(contentParams);

                RoundImageView imageView = (RoundImageView) roundItemHolder.itemView.findViewById(R.id.main_iv_album_cover);
                ViewGroup.LayoutParams coverParams = imageView.getLayoutParams();
                coverParams.width = coverSize;
                coverParams.height = coverSize;
                imageView.setLayoutParams(coverParams);
            }
            // Two-per-row grids get larger text and widgets: a 46 dp by 24 dp tag, a 42 dp mask, a
            // 35 dp play icon and 14 sp text.
            if (itemsPerRow <= 2) {
                roundItemHolder.tagView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                ViewGroup.LayoutParams lp = roundItemHolder.tagView.getLayoutParams();
                lp.width = itemHeight;
                lp.height = tagWidth;
                roundItemHolder.tagView.setLayoutParams(lp);

                ViewGroup.LayoutParams maskParams = roundItemHolder.maskView.getLayoutParams();
                maskParams.height = titleHeight;
                roundItemHolder.maskView.setLayoutParams(maskParams);

                roundItemHolder.playNumView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                roundItemHolder.playNumView.setCompoundDrawablePadding(iconPadding);

                ViewGroup.LayoutParams playStateParams = roundItemHolder.playStateView.getLayoutParams();
                playStateParams.width = playIconSize;
                playStateParams.height = playIconSize;
                roundItemHolder.playStateView.setLayoutParams(playStateParams);
            }

            GlideImageLoader2.getInstance(this.context).load(roundItemHolder.coverView, item.coverUrlLarge, R.drawable.framework_default_album);
            roundItemHolder.playNumView.setText(NumberFormatUtil.formatPlayCount(item.playCount));
            AlbumPurchaseHelper.setPaidBadge(roundItemHolder.tagView, item.toAlbum());

            // The pause-styled drawable is shown only when this card's album is current and the
            // player is playing; every other case shows the playing-styled drawable.
            if (PlayControlUtil.isCurrentAlbum(context, item.albumId)) {
                if (XmPlayerManager.getInstance(this.context).isPlaying()) {
                    roundItemHolder.playStateView.setImageResource(R.drawable.main_ic_play_pause_window);
                } else {
                    roundItemHolder.playStateView.setImageResource(R.drawable.main_ic_play_playing_window);
                }
            } else {
                roundItemHolder.playStateView.setImageResource(R.drawable.main_ic_play_playing_window);
            }

            // isExtension is set by the ad merge in bindView, for inserted albums and for
            // already-present albums that were flagged.
            roundItemHolder.extensionView.setVisibility(item.isExtension ? View.VISIBLE : View.GONE);

            // The listener captures this bind's item and position, so rebinding replaces it and
            // keeps the reported position in step with the card.
            roundItemHolder.playStateView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!DoubleClickGuard.getInstance().isValidClick(v)) {
                        return;
                    }
                    fragment.showMainActivityTabs();
                    // Tapping the album already playing toggles play and pause. Any other album
                    // starts playing via playAlbumFromPosition. Both paths send event 37382.
                    if (PlayControlUtil.isCurrentAlbum(context, item.albumId)) {
                        PlayControlUtil.togglePlay(context);
                        Track currTrack = PlayControlUtil.getCurrentTrack(context);
                        StatEventBuilder builder = new StatEventBuilder();
                        builder.click(37382);
                        builder.put("moduleName", moduleName);
                        builder.put("albumId", "" + item.albumId);
                        builder.put("trackId", currTrack != null ? "" + currTrack.getDataId() : "-1");
                        builder.put("albumTitle", item.title);
                        builder.put("trackTitle", currTrack != null ? currTrack.getTrackTitle() : "-1");
                        builder.put("contentType", "album");
                        builder.put("position", (position + 1) + "");  // 埋点位置从1开始
                        builder.put("currPage", "homePage");
                        // status is read after the toggle or play call, so it reflects the state
                        // the tap produced.
                        builder.put("status", XmPlayerManager.getInstance(context).isPlaying() ?  "播放" : "暂停");
                        builder.send();
                        return;
                    }
                    PlayControlUtil.playAlbumFromPosition(context, item.toAlbum(), true);
                    Track currTrack = PlayControlUtil.getCurrentTrack(context);
                    StatEventBuilder builder = new StatEventBuilder();
                    builder.click(37382);
                    builder.put("moduleName", moduleName);
                    builder.put("albumId", "" + item.albumId);
                    builder.put("trackId", currTrack != null ? "" + currTrack.getDataId() : "-1");
                    builder.put("albumTitle", item.title);
                    builder.put("trackTitle", currTrack != null ? currTrack.getTrackTitle() : "-1");
                    builder.put("contentType", "album");
                    builder.put("position", (position + 1) + "");  // 埋点位置从1开始
                    builder.put("currPage", "homePage");
                    builder.put("status", XmPlayerManager.getInstance(context).isPlaying() ?  "播放" : "暂停");
                    builder.send();
                }
            });

            roundItemHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!DoubleClickGuard.getInstance().isValidClick(v)) {
                        return;
                    }
                    // The promoted flag and responseId are passed along so the album page opening
                    // can tell promoted albums apart.
                    AlbumPurchaseHelper.openAlbum(item.albumId, item.isExtension, item.responseId);
                    StatEventBuilder builder = new StatEventBuilder();
                    builder.click(37381);
                    builder.put("moduleName", moduleName);
                    builder.put("albumId", "" + item.albumId);
                    builder.put("trackId", "-1");
                    builder.put("albumTitle", item.title);
                    builder.put("trackTitle", "-1");
                    builder.put("contentType", "album");
                    builder.put("position", (position + 1) + ""); // 埋点位置从1开始
                    builder.put("currPage", "homePage");
                    builder.send();
                }
            });

            // Finished albums show the finished badge and reserve space before the title with a 25
            // dp leading margin and a space prefix.
            if(item.isFinished) {
                SpannableString spannableString = new SpannableString(item.title);
                spannableString.setSpan(new LeadingMarginSpan.Standard(ScreenUtil.dip2px(HomePageWindowAdapterProvider.this.context, 25.0F), 0),0,spannableString.length(),Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                roundItemHolder.finishedView.setVisibility(View.VISIBLE);
                roundItemHolder.titleView.setText("        " + spannableString);
            }else {
                roundItemHolder.finishedView.setVisibility(View.GONE);
                roundItemHolder.titleView.setText(item.title);
            }
        }


        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.main_layout_home_page_window_item, parent, false);
            return new WindowItemViewHolder(view);
        }

        /**
         * Replaces the list and rebinds every cell, which also applies any geometry copied in just
         * before.
         */
        public void setItems(List<HomePageWindowItem> items) {
            this.items = items;
            this.notifyDataSetChanged();
        }
    }

    /**
     * Holds the views of one album card, looked up once per inflated cell.
     */
    static class WindowItemViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView finishedView;
        TextView playNumView;
        ImageView coverView;
        TextView tagView;
        TextView extensionView;
        ImageView playStateView;
        View maskView;

        WindowItemViewHolder(@NonNull View itemView) {
            super(itemView);
            RelativeLayout mContent = itemView.findViewById(R.id.main_rl_content);
            RelativeLayout mCover = itemView.findViewById(R.id.mai_rl_cover);

            titleView = itemView.findViewById(R.id.main_tv_album_title);
            finishedView = itemView.findViewById(R.id.main_finish_tv);
            playNumView = itemView.findViewById(R.id.main_tv_album_play_num);
            coverView = itemView.findViewById(R.id.main_iv_album_cover);
            tagView = itemView.findViewById(R.id.main_item_album_tag);
            extensionView = itemView.findViewById(R.id.tv_extension_tg);
            playStateView = itemView.findViewById(R.id.main_iv_play_state);
            maskView = itemView.findViewById(R.id.main_v_mask);
        }
    }

    /**
     * Fills the header's ad block from a native ad. Any view left from an earlier bind is cleared
     * from videoContainer first, so rebinding does not stack ad views.
     */
    private void bindAd(WindowHeaderViewHolder holder, HomePageWindowItem item) {
        INativeAd iNativeAd = item.iNativeAd;
        if (iNativeAd != null) {
            {
                holder.adContainer.setVisibility(View.VISIBLE);
                holder.adTitle.setText(iNativeAd.getTitle());
                GlideImageLoader2.getInstance(context).load(holder.adImage, iNativeAd.getCover(), -1);
                // Image mode 3 adds the ad's own view to the video container, muted and without
                // looping. A null ad view leaves the container empty.
                boolean isLanding = iNativeAd.getImageMode() == 3;
                holder.videoContainer.removeAllViews();
                if (isLanding) {
                    XmVideoOption xmVideoOption =
                            XmVideoOption.VideoOptionBuilder.newBuilder().playMute(true).playLooper(false).showEnd(true).build();
                    View adView = iNativeAd.getAdView(context, xmVideoOption);
                    if (null != adView) {
                        holder.videoContainer.addView(adView, new ViewGroup.LayoutParams(-1, -1));
                    }
                }
                // A 100 by 40 px area for the ad's dislike control, anchored to the top right of
                // the container.
                FrameLayout.LayoutParams dislikeLayout = new FrameLayout.LayoutParams(100, 40);
                dislikeLayout.gravity = Gravity.RIGHT | Gravity.TOP;
                // adContainer is both the root view and the only view registered as clickable for
                // the ad.
                iNativeAd.bindAdToView(holder.adContainer, new ArrayList<View>() {
                    {
                        add(holder.adContainer);
                    }
                }, dislikeLayout, new INativeAd.IAdInteractionListener() {
                    @Override
                    public void onADStatusChanged(INativeAd iNativeAd) {
                    }

                    @Override
                    public void onAdShow(INativeAd iNativeAd) {
                    }

                    @Override
                    public void onAdClicked(@Nullable View view, INativeAd iNativeAd, boolean isLandingPage) {
                    }
                });
            }


        }
    }
}
