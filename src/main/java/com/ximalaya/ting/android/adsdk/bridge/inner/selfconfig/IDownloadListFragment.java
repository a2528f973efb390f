/*
 * The download center page, which may claim the back key through onBackPressed.
 */
package com.ximalaya.ting.android.adsdk.bridge.inner.selfconfig;

import com.ximalaya.ting.android.adsdk.external.fragment.IBaseFragment;

/** The download center page (DownloadListFragment). */
public interface IDownloadListFragment extends IBaseFragment {
    boolean onBackPressed();
}
