package com.smart.app.jijia.novel;

import androidx.fragment.app.Fragment;

/**
 * A tab of MainActivity's pager; it is told when it becomes or stops being the shown page.
 */
public class BaseFragment extends Fragment {
    /**
     * Starts false, so a first call with false counts as a repeat and does nothing.
     */
    private boolean focusInViewPager;

    /**
     * Called by the host when the pager shows or leaves this tab; repeats are dropped, and a tab
     * whose view is not made yet only records the state.
     */
    public void setFocusInViewPager(boolean focused) {
        if (focused != focusInViewPager) {
            focusInViewPager = focused;
            if (getView() != null) onFocusInViewPagerChanged(focused);
        }
    }

    /**
     * Called only on a change while the view exists; a change made before the view exists is not
     * replayed.
     */
    protected void onFocusInViewPagerChanged(boolean focused) {
    }
}
