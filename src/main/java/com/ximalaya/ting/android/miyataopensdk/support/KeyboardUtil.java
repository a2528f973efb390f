/*
 * Hides the soft keyboard for a fragment's activity. It does nothing when the fragment is
 * detached, no view has focus, or no input method manager is available.
 */
package com.ximalaya.ting.android.miyataopensdk.support;

import android.app.Activity;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;

public class KeyboardUtil {

    public static void hideKeyboard(Fragment fragment) {
        Activity activity = fragment.getActivity();
        if (activity == null || activity.getCurrentFocus() == null) {
            return;
        }
        final InputMethodManager imm = SystemServiceUtil.getInputMethodManager(activity);
        if (imm == null) {
            return;
        }
        imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
    }


}
