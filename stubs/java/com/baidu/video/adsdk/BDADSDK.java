// Stand-in for the Baidu video ad SDK entry (com.baidu.video.adsdk): no ad network.
package com.baidu.video.adsdk;

import android.app.Application;

public class BDADSDK {
    private static Application application;

    public static void init(Application app) {
        application = app;
    }
}
