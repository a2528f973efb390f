/*
 * Holds a ViewPager whose adapter reads the items list live, so replacing the list and calling
 * notifyDataSetChanged rebuilds every page. Auto play is a self-reposting Runnable on a
 * main-thread Handler. startAutoPlay begins the chain, while stopAutoPlay and detaching from the
 * window cut it. Attaching resumes it while autoPlay is still set. The image loader must be set
 * before items are shown, because instantiateItem calls it without a check.
 */
package com.smart.topbanner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.smart.topbanner.loader.ImageLoaderInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * A carousel: one page per item (at most maxItems), made by the image loader, turning to the next
 * page every few seconds while auto play is on.
 */
public class Banner extends FrameLayout {
    private static final long DELAY_MS = 3000;

    private final ViewPager pager;
    private final List<Object> items = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ImageLoaderInterface imageLoader;
    private int maxItems = Integer.MAX_VALUE;
    private boolean autoPlay;

    /**
     * Advances one page with wrap-around: with 4 pages at index 3, (3 + 1) % 4 gives 0. With 0 or
     * 1 page it keeps rescheduling without moving, so items added later start turning.
     */
    private final Runnable nextPage = new Runnable() {
        @Override
        public void run() {
            int count = pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
            if (autoPlay && count > 1) {
                pager.setCurrentItem((pager.getCurrentItem() + 1) % count);
            }
            // Reposts only while autoPlay is set; stopAutoPlay clears the flag and removes the
            // pending post.
            if (autoPlay) handler.postDelayed(this, DELAY_MS);
        }
    };

    public Banner(Context context) {
        this(context, null);
    }

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // Caps the pages at maxItems: 10 items with maxItems 5 give pages 0 to 4.
                // setMaxItems does not notify the adapter, so set it before the items.
                return Math.min(items.size(), maxItems);
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @NonNull
            @Override
            @SuppressWarnings("unchecked")
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                Object item = items.get(position);
                View view = imageLoader.createImageView(getContext(), item);
                imageLoader.displayImage(getContext(), item, view);
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }

            @Override
            public int getItemPosition(@NonNull Object object) {
                // POSITION_NONE makes the pager destroy and recreate every page on
                // notifyDataSetChanged, which is how update shows the new items in place of the
                // old.
                return POSITION_NONE;
            }
        });
    }

    public void setMaxItems(int maxItems) {
        this.maxItems = maxItems;
    }

    public void setImageLoader(ImageLoaderInterface imageLoader) {
        this.imageLoader = imageLoader;
    }

    public void setItems(List<?> list) {
        update(list);
    }

    /** Shows the items in place of the earlier ones. */
    public void update(List<?> list) {
        items.clear();
        if (list != null) items.addAll(list);
        // The adapter is never null here, because the constructor always sets one.
        pager.getAdapter().notifyDataSetChanged();
    }

    public void startAutoPlay() {
        autoPlay = true;
        // Removing first keeps a single chain, so calling startAutoPlay twice does not double the
        // speed.
        handler.removeCallbacks(nextPage);
        handler.postDelayed(nextPage, DELAY_MS);
    }

    public void stopAutoPlay() {
        autoPlay = false;
        handler.removeCallbacks(nextPage);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (autoPlay) {
            // Restarts, with a full delay, the chain that onDetachedFromWindow removed.
            handler.removeCallbacks(nextPage);
            handler.postDelayed(nextPage, DELAY_MS);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // autoPlay stays set, so reattaching resumes turning.
        handler.removeCallbacks(nextPage);
    }
}
