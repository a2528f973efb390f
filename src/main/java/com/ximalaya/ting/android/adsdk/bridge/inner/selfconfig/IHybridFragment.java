/*
 * The landing web page as a fragment, exposing its top view container, back handling and closing,
 * and reporting its load steps to a listener keyed by page id.
 */
package com.ximalaya.ting.android.adsdk.bridge.inner.selfconfig;

import android.view.ViewGroup;

import com.ximalaya.ting.android.adsdk.bridge.importsdk.IPageMonitor;
import com.ximalaya.ting.android.adsdk.external.fragment.IBaseFragment;

/** The landing web page (HybridWebFragment, or the host's own from IXmSelfConfig). */
public interface IHybridFragment extends IBaseFragment {
    ViewGroup getHybridTopViewGroup();

    boolean onBackPressed();

    void toFinish();

    void setPageLoadState(long pageId, IPageLoadState state);

    /** Told of the landing page's load steps. */
    interface IPageLoadState {
        void onAdUrlLoadStart(int pageType, IPageMonitor.IWebView webView);

        void onAdUrlLoadSuccess(String url);

        void onAdUrlLoadFirstPaintSuccess();

        void onAdUrlLoadError();

        void onShouldOverrideUrlLoading(String url);

        /**
         * Passes on a download the page starts, with its headers, type and size.
         */
        void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                             long contentLength);

        void onWebClose();
    }
}
