/*
 * Callback contract for the network-kind changes sent by NetStateChangeReceiver: one method for a
 * usable kind and one for the invalid kind.
 */
package com.ximalaya.ting.android.adsdk.base.util.net;

import com.ximalaya.ting.android.adsdk.base.util.NetworkType;

public interface NetStateListener {
    /**网络可以使用时回调*/
    void onNetworkChanged(NetworkType.NetworkKind networkKind);

    /** 网络不可用时回调*/
    void onNetworkInvalid();
}
