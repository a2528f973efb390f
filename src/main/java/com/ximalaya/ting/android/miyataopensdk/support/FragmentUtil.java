package com.ximalaya.ting.android.miyataopensdk.support;

import androidx.fragment.app.Fragment;

/**
 * Tells a fragment whether it is the one the user sees.
 */
public class FragmentUtil {
    public static void setFragmentVisible(Fragment fragment, boolean visible) {
        if (fragment == null) {
            return;
        }
        fragment.setMenuVisibility(visible);
        fragment.setUserVisibleHint(visible);
    }
}
