package com.ximalaya.ting.android.adsdk.bridge.pageradapter;

import androidx.fragment.app.FragmentStatePagerAdapter;

import com.ximalaya.ting.android.adsdk.external.fragment.IFragmentManager;

/** The SDK's base for pagers of fragments, on the fragment manager that IFragmentManager gives. */
public abstract class MyFragmentStatePagerAdapter extends FragmentStatePagerAdapter {
    public MyFragmentStatePagerAdapter(IFragmentManager fm) {
        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the shown page is resumed and the others
        // stay started, so per-page visible work belongs in onResume.
        super(fm.getFragmentManager(), BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }
}
