package com.ximalaya.ting.android.miyataopensdk.helper;

import android.os.Bundle;

import com.ximalaya.ting.android.miyataopensdk.framework.fragment.BaseFragment;
import com.ximalaya.ting.android.opensdk.model.PlayableModel;

/**
 * 播放页工厂，提供播放该工厂的控制器
 */
public interface PlayFactory {

    /**
     * 创建一个播放控制器
     */
    BaseFragment createFragment(PlayableModel playModel, Bundle bundle);

    /**
     * 校验传入的控制器是否是该配置的控制器
     */
    boolean matchesFragment(BaseFragment fragment, PlayableModel playableModel, Bundle bundle);
}
