package com.ximalaya.ting.android.miyataopensdk.support;

import android.view.View;

import androidx.fragment.app.Fragment;

/**
 * Shows or hides a fragment's view. As its callers use it, the flag is inverted relative to the
 * name: true hides the view and false shows it again.
 */
public class FragmentUtil {
    public static void setFragmentVisible(Fragment fragment, boolean hide) {
        // Does nothing while the fragment has no view, for example before its view is created.
        if (fragment == null || fragment.getView() == null) {
            return;
        }
        // GONE also frees the space the view took in its parent's layout.
        fragment.getView().setVisibility(hide ? View.GONE : View.VISIBLE);
    }
}
