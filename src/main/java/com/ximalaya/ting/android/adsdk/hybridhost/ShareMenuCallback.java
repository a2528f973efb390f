/*
 * Click handler for the title-bar share item: it shares the fragment's ad link through
 * HybridUtils.shareLink, but only when the link passes isHttpUrl.
 */
package com.ximalaya.ting.android.adsdk.hybridhost;

import com.ximalaya.ting.android.adsdk.hybridview.view.MenuItemHolder;

final class ShareMenuCallback implements MenuItemHolder.OnMenuItemClickedListener {

    final HybridWebFragment fragment;

    ShareMenuCallback(HybridWebFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClicked() {
        // Share data is read at click time. addShareMenu adds this item only when that data has a
        // non-empty link.
        String linkUrl = fragment.jumpModel.getAdShareData().getLinkUrl();
        if (linkUrl != null && HybridWebFragment.isHttpUrl(linkUrl)) {
            HybridUtils.shareLink(fragment.getActivityCompat(), fragment.jumpModel.getAdShareData());
        }
    }
}
