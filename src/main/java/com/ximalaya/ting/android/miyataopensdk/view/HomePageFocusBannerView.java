/*
 * Keeps its own copy of the banner items and feeds it to a ViewPager through an adapter that
 * builds one ImageView per item. A main-thread handler reposts the swap runnable every
 * SWAP_INTERVAL while autoSwap is on, advancing one page and wrapping to the first. setData
 * replaces the list and forces every page to be rebuilt, and detaching from the window stops the
 * timer.
 */
package com.ximalaya.ting.android.miyataopensdk.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ximalaya.ting.android.miyataopensdk.R;
import com.ximalaya.ting.android.miyataopensdk.framework.data.model.HomePageBannerItem;
import com.ximalaya.ting.android.miyataopensdk.helper.GlideImageLoader2;

import java.util.ArrayList;
import java.util.List;

/**
 * The home page banner: a pager of banner images that moves on every few seconds; tapping an
 * image hands its item to the click listener. In 3D style the side pages are shrunk.
 */
public class HomePageFocusBannerView extends RelativeLayout {
    /**
     * Milliseconds between automatic page changes.
     */
    private static final long SWAP_INTERVAL = 4000;

    public interface OnItemClick {
        void onItemClick(HomePageBannerItem item);
    }

    private final ViewPager pager;
    private final List<HomePageBannerItem> items = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnItemClick onItemClick;
    private boolean autoSwap;
    /**
     * Reposts itself only while autoSwap is true and there is more than one item, so stopping, or
     * a list that shrinks to one item, ends the loop until it is started again. With 3 items, page
     * 2 goes to (2 + 1) % 3 = 0.
     */
    private final Runnable swap = new Runnable() {
        @Override
        public void run() {
            if (autoSwap && items.size() > 1) {
                pager.setCurrentItem((pager.getCurrentItem() + 1) % items.size(), true);
                handler.postDelayed(this, SWAP_INTERVAL);
            }
        }
    };

    public HomePageFocusBannerView(Context context) {
        super(context);
        pager = new ViewPager(context);
        pager.setId(View.generateViewId());
        addView(pager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return items.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                // Each page object is its ImageView, as instantiateItem returns it.
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                final HomePageBannerItem item = items.get(position);
                ImageView image = new ImageView(container.getContext());
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                image.setContentDescription(item.contentTitle);
                GlideImageLoader2.getInstance(container.getContext()).load(image, item.bannerUrl, R.drawable.host_default_album);
                // The lambda captures this page's item but reads onItemClick at tap time, so a
                // listener set after the pages exist still gets the taps.
                image.setOnClickListener(v -> {
                    if (onItemClick != null) {
                        onItemClick.onItemClick(item);
                    }
                });
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }

            @Override
            public int getItemPosition(@NonNull Object object) {
                // POSITION_NONE makes notifyDataSetChanged destroy and recreate every page, so new
                // data shows even at an unchanged position.
                return POSITION_NONE;
            }
        });
    }

    public void setData(List<HomePageBannerItem> list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        // Because the list is cleared first, a null list empties the banner. The adapter was set
        // in the constructor, so getAdapter is not null here.
        pager.getAdapter().notifyDataSetChanged();
    }

    public void setIs3D(boolean is3D) {
        pager.setPageTransformer(false, is3D ? (page, position) -> {
            // A page one position or more away is scaled to 0.85, a page halfway out (position
            // 0.5) to 0.925, and the centered page stays at 1. Passing null removes the
            // transformer.
            float scale = 1 - Math.min(1, Math.abs(position)) * 0.15f;
            page.setScaleX(scale);
            page.setScaleY(scale);
        } : null);
    }

    public void setOnItemClick(OnItemClick listener) {
        onItemClick = listener;
    }

    public void startAutoSwapFocusImage() {
        // Stopping first removes any pending swap, so repeated calls never leave two posting loops
        // running.
        stopAutoSwapFocusImage();
        autoSwap = true;
        handler.postDelayed(swap, SWAP_INTERVAL);
    }

    public void stopAutoSwapFocusImage() {
        autoSwap = false;
        handler.removeCallbacks(swap);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the timer so that the handler does not keep posting for a detached view; it must
        // be started again after reattaching.
        stopAutoSwapFocusImage();
        super.onDetachedFromWindow();
    }
}
