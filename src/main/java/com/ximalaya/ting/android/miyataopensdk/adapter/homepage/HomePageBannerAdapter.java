/*
 * Binds the home page's focus-banner row. createView wraps a HomePageFocusBannerView inside the
 * inflated RelativeLayout, and the holder finds it again as the layout's first child. bindData
 * passes the banner list to that view, first adding at most one ad item from AdManager's
 * direct-customer config. A click goes to an album, a track, an external URL or an in-app hybrid
 * page, depending on the item. A weak reference to the latest banner view lets pauseBanner and
 * resumeBanner stop and restart its auto-rotation without keeping the view alive.
 */
package com.ximalaya.ting.android.miyataopensdk.adapter.homepage;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ximalaya.ting.android.miyataopensdk.AdManager;
import com.ximalaya.ting.android.miyataopensdk.R;
import com.ximalaya.ting.android.miyataopensdk.adapter2.HolderAdapter;
import com.ximalaya.ting.android.miyataopensdk.ui.adapter2.multitype.ItemBinder;
import com.ximalaya.ting.android.miyataopensdk.ui.adapter2.multitype.ListItem;
import com.ximalaya.ting.android.miyataopensdk.helper.AlbumPurchaseHelper;
import com.ximalaya.ting.android.miyataopensdk.support.AppLauncher;
import com.ximalaya.ting.android.miyataopensdk.support.CommonUtil;
import com.ximalaya.ting.android.miyataopensdk.support.PlayControlUtil;
import com.ximalaya.ting.android.miyataopensdk.fragment.NativeHybridFragment;
import com.ximalaya.ting.android.miyataopensdk.framework.data.model.HomePageBannerItem;
import com.ximalaya.ting.android.miyataopensdk.framework.data.model.HomePageModel;
import com.ximalaya.ting.android.miyataopensdk.framework.data.model.HomePageSubItemConfig;
import com.ximalaya.ting.android.miyataopensdk.framework.data.model.adconfig.DirectCustomerAd;
import com.ximalaya.ting.android.miyataopensdk.framework.fragment.BaseFragment2;
import com.ximalaya.ting.android.miyataopensdk.view.HomePageFocusBannerView;

import java.lang.ref.WeakReference;
import java.util.List;

public class HomePageBannerAdapter implements ItemBinder {
    private final Context context;
    private final BaseFragment2 fragment;
    /**
     * Only the view from the most recent createViewHolder call is tracked, so pause and resume
     * never reach banners of earlier holders.
     */
    private WeakReference<HomePageFocusBannerView> bannerViewRef;

    public HomePageBannerAdapter(BaseFragment2 fragment) {
        this.fragment = fragment;
        this.context = fragment.getContext();
    }

    @Override
    public HolderAdapter.ViewHolder createHolder(View rootView) {
        return createViewHolder(rootView);
    }

    public BannerViewHolder createViewHolder(View rootView) {
        BannerViewHolder holder = new BannerViewHolder(rootView, context);
        // Replaces any earlier reference, which makes this holder's banner the one that pause and
        // resume act on.
        bannerViewRef = new WeakReference<>(holder.bannerView);
        return holder;
    }

    @Override
    public void bindView(HolderAdapter.ViewHolder holder, ListItem item, View view, int position) {
        bindData((BannerViewHolder) holder, item, view, position);
    }

    public void bindData(BannerViewHolder holder, ListItem<HomePageModel> item, View view, int position) {
        // Items already marked bound are skipped entirely, so the click handler, ad insertion and
        // data are applied only when the item is not yet bound.
        if (holder == null || item == null || item.getData() == null || item.bound) {
            return;
        }
        HomePageSubItemConfig config = item.getData().getConfig();
        // The unchecked cast assumes this model's item is a list of banner items, and that same
        // list is modified below when an ad is inserted.
        List<HomePageBannerItem> list = (List<HomePageBannerItem>) item.getData().getItem();
        if (config == null || CommonUtil.isEmpty(list)) {
            return;
        }
        holder.bannerView.setOnItemClick(this::onBannerItemClick);
        DirectCustomerAd directCustomerAds = AdManager.getInstance(context).getDirectCustomerAd();
        if (directCustomerAds != null) {
            DirectCustomerAd.MainBanner mainBanner = directCustomerAds.getMainBanner();
            if (mainBanner != null) {
                int frame = mainBanner.getFrame();
                String url = mainBanner.getPicture();
                // A frame of 0 or an empty picture URL means no ad item is added.
                if (frame != 0 && !TextUtils.isEmpty(url)) {
                    HomePageBannerItem newItem = new HomePageBannerItem();
                    newItem.bannerUrl = mainBanner.getPicture();
                    newItem.redirectUrl = mainBanner.getUrl();
                    newItem.contentType = 11;
                    newItem.isAd = true;
                    // frame is a 1-based slot. With 4 banners, frame 2 inserts at index 1 (second
                    // place), while frame 7 exceeds the size and appends at index 4.
                    if (frame > list.size()) {
                        list.add(list.size(), newItem);
                    } else {
                        list.add(frame - 1, newItem);
                    }
                }
            }

        }
        // displayStyle 1 selects the 3D presentation, and any other value gets the flat one.
        holder.bannerView.setIs3D(config.displayStyle == 1);
        // Runs after the click handler and any ad insertion, so the view receives the final list.
        holder.bannerView.setData(list);
    }


    public void pauseBanner() {
        stopBannerAutoSwap();
    }

    public void resumeBanner() {
        startBannerAutoSwap();
    }

    /**
     * Auto-swap starts only while the view is still reachable and VISIBLE. Stopping has no
     * visibility check, so a hidden banner can still be halted.
     */
    private void startBannerAutoSwap() {
        if (bannerViewRef != null && bannerViewRef.get() != null && bannerViewRef.get().getVisibility() == View.VISIBLE) {
            bannerViewRef.get().startAutoSwapFocusImage();
        }
    }

    private void stopBannerAutoSwap() {
        if (bannerViewRef != null && bannerViewRef.get() != null) {
            bannerViewRef.get().stopAutoSwapFocusImage();
        }
    }


    /**
     * Content types 2 and 3 are handled first, using contentId. Every other type, including
     * inserted ads, falls through to redirectUrl, and the click does nothing when that is empty.
     */
    private void onBannerItemClick(HomePageBannerItem item) {

        int contentType = item.contentType;
        if (contentType == 2) {
            AlbumPurchaseHelper.openAlbum(item.contentId);

        } else if (contentType == 3) {

            PlayControlUtil.playTrackById(context, item.contentId, true);

        } else if (!TextUtils.isEmpty(item.redirectUrl)) {

            // Only the piece after the first "open_ui_sdk_scheme=" goes to AppLauncher, e.g.
            // "a?open_ui_sdk_scheme=xyz" opens "xyz".
            if (item.redirectUrl.contains("open_ui_sdk_scheme")) {
                String url = item.redirectUrl.split("open_ui_sdk_scheme=")[1];
                AppLauncher.openUrl(context, url);
            } else {

                // A scheme-relative URL starting with "//" gets an "http:" prefix, so the hybrid
                // page receives an absolute URL.
                if (item.redirectUrl.startsWith("//")) {
                    fragment.startFragment(NativeHybridFragment.newInstance("http:" + item.redirectUrl));
                } else {
                    fragment.startFragment(NativeHybridFragment.newInstance(item.redirectUrl));
                }
            }

        }

    }

    @Override
    public View createView(LayoutInflater inflater, int viewType, ViewGroup container) {
        View layout = inflater.inflate(R.layout.main_layout_home_page_banner, container, false);
        // The layout root is cast to RelativeLayout, and the banner is added in code filling it.
        // BannerViewHolder reads child 0, which is this view only while the inflated layout has no
        // children of its own.
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        HomePageFocusBannerView bannerView = new HomePageFocusBannerView(context);
        bannerView.setLayoutParams(p);
        ((RelativeLayout) layout).addView(bannerView);
        return layout;
    }


    public static class BannerViewHolder extends HolderAdapter.ViewHolder {
        HomePageFocusBannerView bannerView;

        private BannerViewHolder(View itemView, Context context) {
            ViewGroup viewGroup = (ViewGroup) itemView;
            // Depends on createView having added the banner as the root's first child.
            bannerView = (HomePageFocusBannerView) viewGroup.getChildAt(0);
        }
    }

}
