package com.ximalaya.ting.android.xmutil.lifecycle;

import android.content.Intent;

/**
 * 应用前后台切换监听
 */
public interface ForegroundListener {
    /**
     * 应用进入前台
     *
     * @param intent 最后一个和手机交互的页面的Intent
     */
    void onForeground(Intent intent);

    /**
     * 应用进入后台
     *
     * @param intent 最后一个和手机交互的页面的Intent
     */
    void onBackground(Intent intent);
}
