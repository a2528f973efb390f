// Stand-in for the GDT (com.qq.e) ad SDK: no ad network; see stubs.ads.StandInAd.
package com.qq.e.ads.splash;

import android.app.Activity;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.qq.e.comm.constants.LoadAdParams;
import com.qq.e.comm.util.AdError;

import java.util.HashMap;
import java.util.Map;

import stubs.ads.StandInAd;

/**
 * A splash: fetchAndShowIn puts the slot's view into the container, counts down SHOW_MS in ticks
 * of a second and then dismisses; its close control (skip) dismisses at once.
 */
public class SplashAD {
    static final long SHOW_MS = 5000;

    private final Activity activity;
    private final String posId;
    private final SplashADListener listener;
    private final int fetchDelay;
    private LoadAdParams loadAdParams;
    private boolean dismissed;
    private long endAt;

    /**
     * fetchDelay is kept but never read, so no fetch timeout applies here; in the real SDK it
     * bounds how long fetching the ad may take.
     */
    public SplashAD(Activity activity, String posId, SplashADListener listener, int fetchDelay) {
        this.activity = activity;
        this.posId = posId;
        this.listener = listener;
        this.fetchDelay = fetchDelay;
    }

    public void setLoadAdParams(LoadAdParams params) {
        this.loadAdParams = params;
    }

    public Map<String, Object> getExt() {
        return new HashMap<>();
    }

    public void fetchAndShowIn(final ViewGroup container) {
        StandInAd.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(posId) || container == null) {
                    listener.onNoAD(new AdError(4001, "no slot or container"));
                    return;
                }
                listener.onADLoaded(SystemClock.elapsedRealtime() + 30 * 60 * 1000L);
                View view = StandInAd.view(activity, StandInAd.title("GDT", posId), -1, -1, new Runnable() {
                    @Override
                    public void run() {
                        listener.onADExposure();
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        listener.onADClicked();
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                    }
                });
                container.addView(view);
                listener.onADPresent();
                endAt = SystemClock.uptimeMillis() + SHOW_MS;
                tick();
            }
        });
    }

    private void tick() {
        if (dismissed) {
            return;
        }
        long left = endAt - SystemClock.uptimeMillis();
        if (left <= 0) {
            dismiss();
            return;
        }
        listener.onADTick(left);
        StandInAd.postDelayed(new Runnable() {
            @Override
            public void run() {
                tick();
            }
        }, Math.min(1000, left));
    }

    private void dismiss() {
        if (!dismissed) {
            dismissed = true;
            listener.onADDismissed();
        }
    }
}
