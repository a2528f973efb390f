package com.ximalaya.ting.android.adsdk.click;

import java.util.HashSet;

/**
 * 标记市场应用包名集合
 *
 */
final class MarketPackageSet extends HashSet<String> {

    MarketPackageSet() {
        // Only these exact package names count as stores in findMarketPackage; others are not
        // matched.
        add("com.xiaomi.market");
        add("com.huawei.appmarket");
        add("com.meizu.mstore");
        add("com.oppo.market");
        add("com.bbk.appstore");
        add("com.sec.android.app.samsungapps");
        add("com.lenovo.leos.appstore");
        add("zte.com.market");
        add("com.gionee.aora.market");
    }
}
