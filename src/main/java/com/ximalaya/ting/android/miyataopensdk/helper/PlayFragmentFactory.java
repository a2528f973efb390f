/*
 * Builds PlayFragment instances by reflection and recognises an existing player fragment by its
 * exact class.
 */
package com.ximalaya.ting.android.miyataopensdk.helper;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.ximalaya.ting.android.miyataopensdk.fragment.playpage.PlayFragment;
import com.ximalaya.ting.android.miyataopensdk.framework.fragment.BaseFragment;
import com.ximalaya.ting.android.opensdk.model.PlayableModel;

/***
 * 创建 PlayFragment 播放页的工厂，创建失败时返回null
 */
public class PlayFragmentFactory implements PlayFactory{


    @Nullable
    public Class getFragmentClass() {
        return PlayFragment.class;
    }

    @Nullable
    @Override
    public BaseFragment createFragment(PlayableModel playableModel, Bundle bundle) {
        try {
            // newInstance needs a public no-arg constructor. Any failure is printed and null is
            // returned, so callers must handle a null fragment.
            BaseFragment baseFragment = (BaseFragment) (PlayFragment.class.newInstance());
            baseFragment.setArguments(bundle);
            return baseFragment;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public boolean matchesFragment(BaseFragment fragment, PlayableModel playableModel, Bundle bundle) {
        // Uses exact class equality, so a subclass of PlayFragment does not match. playableModel
        // and bundle play no part in the decision.
        return fragment != null && fragment.getClass() == getFragmentClass();
    }
}
