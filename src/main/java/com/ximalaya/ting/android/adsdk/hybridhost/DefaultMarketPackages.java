package com.ximalaya.ting.android.adsdk.hybridhost;

import java.util.HashSet;

/**
 * Built-in store package set, used when remote config gives no usable list; matching is by exact
 * package name.
 */
final class DefaultMarketPackages extends HashSet<String> {

    DefaultMarketPackages() {
        super();
        this.add("com.xiaomi.market");//小米市场
        this.add("com.huawei.appmarket");//华为市场
        this.add("com.meizu.mstore");//魅族市场
        this.add("com.oppo.market");//OPPO市场
        this.add("com.bbk.appstore");//vivo市场
        this.add("com.sec.android.app.samsungapps");//三星市场
        this.add("com.lenovo.leos.appstore");//联想乐商店
        this.add("zte.com.market");//中兴应用市场
        this.add("com.gionee.aora.market");//金立应用商店
    }
}
