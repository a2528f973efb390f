package com.ximalaya.ting.android.miyataopensdk.framework.view.dialog;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

/**
 * A dialog fragment that can also be shown after the activity saved its state.
 */
public class FireworkBaseDialogFragment<T extends FireworkBaseDialogFragment> extends DialogFragment {

    /**
     * Commits asynchronously, and the add can be lost if the activity has already saved its state.
     */
    public void showAllowingStateLoss(FragmentManager manager, String tag) {
        manager.beginTransaction().add(this, tag).commitAllowingStateLoss();
    }

    /**
     * Commits at once, so the fragment is added before this returns.
     */
    public void showNowAllowingStateLoss(FragmentManager manager, String tag) {
        manager.beginTransaction().add(this, tag).commitNowAllowingStateLoss();
    }
}
