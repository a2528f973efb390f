/*
 * Toggles a fragment's root view between GONE and VISIBLE; a null fragment or one without a view
 * is ignored.
 */
package com.ximalaya.ting.android.miyataopensdk.support;

import android.view.View;

import androidx.fragment.app.Fragment;

/**
 * Hides a fragment's view (true) or shows it again (false).
 */
public class FragmentUtil {
    public static void setFragmentHidden(Fragment fragment, boolean hide) {
        if (fragment == null || fragment.getView() == null) {
            return;
        }
        fragment.getView().setVisibility(hide ? View.GONE : View.VISIBLE);
    }
}
