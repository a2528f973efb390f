package com.ximalaya.ting.android.adsdk.external.fragment;

import android.view.LayoutInflater;

/** Gives the inflater that BaseFragment inflates its layout with. */
public interface IInflateHelper {
    /**
     * Gets the default inflater and returns the one to use, which may be the same.
     */
    LayoutInflater getLayoutInflate(LayoutInflater inflater);
}
