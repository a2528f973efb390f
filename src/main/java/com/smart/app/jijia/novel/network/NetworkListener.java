/*
 * Callback that NetworkChangeManager invokes with the context and current availability after each
 * connectivity broadcast it dispatches.
 */
package com.smart.app.jijia.novel.network;

import android.content.Context;

public interface NetworkListener {

    /**
     * 网络状态改变时回调
     * @param isNetworkAvailable true：网络可用，false不可用
     */
    void onNetworkStateChange(Context context, boolean isNetworkAvailable);

}
