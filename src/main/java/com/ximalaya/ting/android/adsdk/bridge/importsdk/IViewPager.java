package com.ximalaya.ting.android.adsdk.bridge.importsdk;

import androidx.annotation.Px;
import androidx.viewpager.widget.PagerAdapter;

/**
 * Lets callers drive a pager without depending on a concrete ViewPager class.
 */
public interface IViewPager {
    /**
     * Scroll states passed to onPageScrollStateChanged; the values match androidx ViewPager's
     * constants.
     */
    public static int SCROLL_STATE_IDLE = 0;
    public static int SCROLL_STATE_DRAGGING = 1;
    public static int SCROLL_STATE_SETTLING = 2;
    int getCurrentItem();

    void setAdapter(PagerAdapter adapter);

    PagerAdapter getAdapter();

    void setCurrentItem(int i);

    void setOffscreenPageLimit(int limit);

    /**
     * Fake drag runs in order beginFakeDrag, then fakeDragBy calls, then endFakeDrag; fakeDragBy
     * should only be called while isFakeDragging is true.
     */
    public boolean beginFakeDrag();

    public void endFakeDrag();

    public void fakeDragBy(float offsetX);

    public boolean isFakeDragging();

    public void setVisibility(int visibility);

    /**
     * Listeners are added and removed through the wrapper; pass the same instance to remove it.
     */
    void addOnPageChangeListenerDelegate(OnPageChangeListener listener);

    void removeOnPageChangeListenerDelegate(OnPageChangeListener listener);

    public interface OnPageChangeListener {

        /**
         * This method will be invoked when the current page is scrolled, either as part
         * of a programmatically initiated smooth scroll or a user initiated touch scroll.
         *
         * @param position             Position index of the first page currently being displayed.
         *                             Page position+1 will be visible if positionOffset is nonzero.
         * @param positionOffset       Value from [0, 1) indicating the offset from the page at position.
         * @param positionOffsetPixels Value in pixels indicating the offset from position.
         */
        public void onPageScrolled(int position, float positionOffset, @Px int positionOffsetPixels);

        /**
         * This method will be invoked when a new page becomes selected. Animation is not
         * necessarily complete.
         *
         * @param position Position index of the new selected page.
         */
        public void onPageSelected(int position);

        /**
         * Called when the scroll state changes. Useful for discovering when the user
         * begins dragging, when a setCurrentItem is settling into a resting state,
         * or when fake dragging is beginning/ending.
         *
         * @param state The new scroll state.
         * @see IViewPager#SCROLL_STATE_IDLE
         * @see IViewPager#SCROLL_STATE_DRAGGING
         * @see IViewPager#SCROLL_STATE_SETTLING
         */
        public void onPageScrollStateChanged(int state);
    }
}
