// Stand-in for the GDT (com.qq.e) ad SDK: no ad network; see stubs.ads.StandInAd.
package com.qq.e.ads.cfg;

public enum BrowserType {
    Default, Inner, Sys
}
