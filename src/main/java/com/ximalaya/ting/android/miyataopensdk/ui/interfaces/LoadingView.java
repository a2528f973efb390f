/*
 * Declares the show/hide and click-listener contract of a control. An implementer supplies four
 * abstract methods: reset, setLoading, addClickListener and removeClickListener. Every default
 * method forwards to one of these.
 */
package com.ximalaya.ting.android.miyataopensdk.ui.interfaces;

import android.view.View;

/**
 * The host's back-to-top control as the pages see it: they show it once they are scrolled away
 * from the top, and listen to its clicks to scroll back. MainActivity implements it.
 */
public interface LoadingView {

    interface OnViewClickListener {
        void onClick(View v);
    }

    interface OnLoadingChangeListener {
        void onLoadingChanged(boolean shown);
    }

    void reset();

    void setLoading(boolean shown);

    void addClickListener(OnViewClickListener listener);

    void removeClickListener(OnViewClickListener listener);

    /**
     * Each setter of this kind only renames setLoading, so the implementer needs setLoading alone.
     * Overriding one alias changes only that name.
     */
    default void setBackToTopVisible(boolean shown) {
        setLoading(shown);
    }

    default void setBackTopVisible(boolean shown) {
        setLoading(shown);
    }

    default void setScrollTopVisible(boolean shown) {
        setLoading(shown);
    }

    default void setScrolledPastFirstPage(boolean shown) {
        setLoading(shown);
    }

    default void setShown(boolean shown) {
        setLoading(shown);
    }

    default void setIntroExpanded(boolean shown) {
        setLoading(shown);
    }

    /**
     * Only hides the control: becoming visible again does not reshow it, so the page must call
     * setLoading(true) itself.
     */
    default void onUserVisibleHintChanged(boolean visible) {
        if (!visible) {
            setLoading(false);
        }
    }

    /**
     * The listener aliases all reach the same add and remove pair, so a listener added under one
     * name can be removed under any other.
     */
    default void addOnViewClickListener(OnViewClickListener listener) {
        addClickListener(listener);
    }

    default void removeOnViewClickListener(OnViewClickListener listener) {
        removeClickListener(listener);
    }

    default void addBackToTopClickListener(OnViewClickListener listener) {
        addClickListener(listener);
    }

    default void removeBackToTopClickListener(OnViewClickListener listener) {
        removeClickListener(listener);
    }

    default void addScrollTopListener(OnViewClickListener listener) {
        addClickListener(listener);
    }

    default void removeScrollTopListener(OnViewClickListener listener) {
        removeClickListener(listener);
    }
}
