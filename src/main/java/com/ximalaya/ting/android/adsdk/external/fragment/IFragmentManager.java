/*
 * Interface through which an implementer supplies an androidx FragmentManager.
 */
package com.ximalaya.ting.android.adsdk.external.fragment;

import androidx.fragment.app.FragmentManager;

public interface IFragmentManager {
    FragmentManager getFragmentManager();
}
