/*
 * Orders carousel entries by ascending order value so that the long ad's bootUps list can be
 * sorted. A null entry compares equal to any other.
 */
package com.ximalaya.ting.android.adsdk.splash;

import com.ximalaya.ting.android.adsdk.data.CarouselAd;

import java.util.Comparator;

final class CarouselOrderComparator implements Comparator {
    final SplashLongAdRenderer renderer;

    CarouselOrderComparator(SplashLongAdRenderer renderer) {
        this.renderer = renderer;
    }

    @Override
    public int compare(Object o1, Object o2) {
        CarouselAd a1 = (CarouselAd) o1;
        CarouselAd a2 = (CarouselAd) o2;
        if (a1 != null && a2 != null) {
            // Example: with orders 3 and 1 the result is 2, so the entry with order 1 sorts first.
            return a1.order - a2.order;
        } else {
            return 0;
        }
    }
}
