package com.smart.system.advertisement.baidu.view;

import android.content.Context;

import com.smart.system.advertisement.AdBaseView;
import com.smart.system.advertisement.config.AdConfigData;

/**
 * The container the Baidu banner's AdView is shown in. paused marks a container handed out again
 * while its banner waits to be shown anew.
 */
public class BaiduAdView extends AdBaseView {
    public boolean paused;

    /**
     * The source's config and the id the view was requested from are kept in the base view's
     * fields.
     */
    public BaiduAdView(Context context, AdConfigData adConfigData, String fromId) {
        super(context);
        this.mAdConfigData = adConfigData;
        this.mFromId = fromId;
    }
}
