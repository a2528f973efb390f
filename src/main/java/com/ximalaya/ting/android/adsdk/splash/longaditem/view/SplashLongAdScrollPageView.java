/*
 * Shows a list of image URLs as pages in an auto-scrolling pager with a dot indicator, inside a
 * layout inflated into this view. The constructors build the pager and indicator through initView,
 * so bindData can be called right after construction. bindData wraps each URL in a ScrollItem,
 * registers page-change and item-click callbacks, and installs a recycling adapter. That adapter
 * fills full-size ImageViews from the listener's cached drawable or from the SDK image source. The
 * indicator starts invisible and gets its final visibility the first time any page image is set or
 * loaded, guarded by the one-shot needsIndicatorUpdate flag.
 */
package com.ximalaya.ting.android.adsdk.splash.longaditem.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ximalaya.ting.android.adsdk.XmAdSdk;
import com.ximalaya.ting.android.adsdk.base.util.AdCommonUtils;
import com.ximalaya.ting.android.adsdk.base.util.FactoryInstaller;
import com.ximalaya.ting.android.adsdk.base.util.ResourceHelper;
import com.ximalaya.ting.android.adsdk.bridge.importsdk.IViewPager;
import com.ximalaya.ting.android.adsdk.bridge.inner.selfconfig.IImageSource;
import com.ximalaya.ting.android.adsdk.bridge.model.AdDownUpPositionModel;
import com.ximalaya.ting.android.adsdk.splash.longaditem.LongAdEventListener;
import com.ximalaya.ting.android.adsdk.view.circlepage.CirclePageIndicator;
import com.ximalaya.ting.android.adsdk.view.pager.AutoScrollViewPager;
import com.ximalaya.ting.android.adsdk.view.pager.RecyclingPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class SplashLongAdScrollPageView extends RelativeLayout {
    public AutoScrollViewPager autoScrollPager;
    public CirclePageIndicator indicator;
    public List<String> pageList;

    PageChangeListener pageChangeListener;
    ItemClickListener itemClickListener;


    /**
     * Cleared after the first updateIndicator run and never set again, so the indicator's
     * visibility is decided once per view instance, even if bindData is called again.
     */
    boolean needsIndicatorUpdate = true;

    public interface PageChangeListener {
        void onPageSelected();
    }

    /**
     * Forwards the value unchanged to the pager when it exists.
     */
    public void setFiexSpeedTime(int millis) {
        if (autoScrollPager != null) {
            autoScrollPager.setFiexSpeedTime(millis);
        }
    }

    public interface ItemClickListener {
        void onItemClick(AdDownUpPositionModel position);
    }

    /**
     * Inflates with this view as root and attachToRoot true, so the layout's children become this
     * view's children; ids are looked up by resource name through ResourceHelper.
     */
    private void initView() {
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
		layoutInflater = FactoryInstaller.wrapInflater(layoutInflater);
        View rootView = layoutInflater
                .inflate(ResourceHelper.getLayoutId(getContext(), "xm_ad_host_splash_long_ad_scroll_view"), this, true);
        autoScrollPager = (AutoScrollViewPager) rootView.findViewById(ResourceHelper.getId(getContext(), "host_auto_scroll_pager"));
        indicator = (CirclePageIndicator) rootView.findViewById(ResourceHelper.getId(getContext(), "host_indicator_dot"));
        // The indicator is tied to the pager before any adapter exists; bindData sets the real
        // page count later.
        indicator.setViewPager(autoScrollPager);
        autoScrollPager.setSwapDuration(2000);
        autoScrollPager.setEnableAutoScroll(true);
        indicator.setBackgroundResource(ResourceHelper.getDrawableId(getContext(), "host_long_ad_focus_indicator"));
        // INVISIBLE keeps the indicator's space in the layout while hiding it until
        // updateIndicator decides.
        indicator.setVisibility(View.INVISIBLE);
    }

    public void setItemClick(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public SplashLongAdScrollPageView(Context context) {
        super(context);
        initView();
    }

    public SplashLongAdScrollPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public SplashLongAdScrollPageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }


    public void bindData(List<String> longAdModels, final LongAdEventListener listener) {
        // A null or empty list hides the whole view and returns before the pager, indicator or
        // callbacks are touched.
        if (AdCommonUtils.isCollectionEmpty(longAdModels)) {
            setVisibility(GONE);
            return;
        }

        // Only the reference is stored; updateIndicator later reads its size.
        this.pageList = longAdModels;
        indicator.setPagerRealCount(pageList.size());

        // Each URL becomes one ScrollItem whose index stays 0.
        final ArrayList<ScrollItem<String>> list = new ArrayList<>();
        for (int i = 0; i < this.pageList.size(); i++) {
            list.add(new ScrollItem<String>(this.pageList.get(i)));
        }

        autoScrollPager.addOnPageChangeListenerDelegate(new IViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The listener is read but not notified here
                if (pageChangeListener != null) {
                    PageChangeListener listener = pageChangeListener;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        autoScrollPager.setPagerItemCLickListener(new AutoScrollViewPager.PagerItemDownUpListener() {

            @Override
            public void onItemClickWithPosition(AutoScrollViewPager.PagerItem item, AdDownUpPositionModel positionModel) {
                // Forwards only when a click listener is set and the item carries String data,
                // which every ScrollItem built in bindData does; the listener receives the down/up
                // position model, not the URL.
                if (itemClickListener != null && item != null && item.getData() instanceof String) {
                    itemClickListener.onItemClick(positionModel);
                }
            }

            @Override
            public void onItemClick() {

            }
        });

        autoScrollPager.setILoopPagerAdapter(new RecyclingPagerAdapter<ScrollItem<String>>(getContext(), list) {
            @Override
            public View createView() {
                // Every page is a plain ImageView filling the page, and FIT_XY stretches the image
                // to the page bounds without keeping its aspect ratio.
                ImageView imageView = new ImageView(getContext());
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                imageView.setLayoutParams(params);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                return imageView;
            }

            @Override
            public void bindView(View view, int position) {
                if (view instanceof ImageView) {
                    ScrollItem<String> item = getItemAt(position);
                    // If the event listener already holds a drawable for this URL, it is shown
                    // directly and the image source is not asked to load it.
                    if (item != null && listener != null && listener.getCachedDrawable(item.data) != null) {
                        ((ImageView) view).setImageDrawable(listener.getCachedDrawable(item.data));
                        updateIndicator();
                        return;
                    }
                    if (item != null) {
                        // Without a cached drawable the SDK image source loads the URL into the
                        // view, and the indicator is updated only when that load responds.
                        XmAdSdk.getInstance().getImageSource().displayImage(item.data, (ImageView) view, null, new IImageSource.ISourceDisplayCallBack() {
                            @Override
                            public void onResponse(String url, Drawable bitmap) {
                                updateIndicator();
                            }
                        });
                    }
                }
            }
        });
    }


    // Shows the indicator once, hiding it when there is only a single page
    private void updateIndicator() {
        if (needsIndicatorUpdate) {
            // Reads the pageList set in bindData: a single URL removes the indicator with GONE,
            // while e.g. three URLs make it VISIBLE.
            if (pageList.size() == 1) {
                indicator.setVisibility(View.GONE);
            } else {
                indicator.setVisibility(View.VISIBLE);
            }
            needsIndicatorUpdate = false;
        }
    }

    /**
     * Minimal PagerItem wrapper for one page's data; getPosition always returns 0 because index is
     * never changed after construction.
     */
    public static final class ScrollItem<D> implements AutoScrollViewPager.PagerItem<D> {
        D data;
        int index;

        public ScrollItem(D data) {
            this.data = data;
            this.index = 0;
        }

        @Override
        public D getData() {
            return data;
        }

        @Override
        public int getPosition() {
            return index;
        }
    }

}
