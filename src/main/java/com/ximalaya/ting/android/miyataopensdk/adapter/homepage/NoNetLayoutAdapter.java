/*
 * Shows a no-network placeholder row whose click asks the hosting fragment to refresh. createView
 * sizes the row to the fragment view's measured height, or to the screen height when that view is
 * missing or not yet laid out, so the placeholder fills the page.
 */
package com.ximalaya.ting.android.miyataopensdk.adapter.homepage;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ximalaya.ting.android.miyataopensdk.R;
import com.ximalaya.ting.android.miyataopensdk.adapter2.HolderAdapter;
import com.ximalaya.ting.android.miyataopensdk.ui.adapter2.multitype.ItemBinder;
import com.ximalaya.ting.android.miyataopensdk.ui.adapter2.multitype.ListItem;
import com.ximalaya.ting.android.miyataopensdk.support.ScreenUtil;
import com.ximalaya.ting.android.miyataopensdk.framework.fragment.BaseFragment;

public class NoNetLayoutAdapter implements ItemBinder {
    private BaseFragment fragment;

    public NoNetLayoutAdapter(BaseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public HolderAdapter.ViewHolder createHolder(View rootView) {
        // A plain holder is enough, because binding only sets a listener on the row view itself.
        return new HolderAdapter.ViewHolder();
    }

    @Override
    public void bindView(HolderAdapter.ViewHolder holder, ListItem item, View view, int position) {
        view.setOnClickListener(v -> onRetryClick(v));
    }

    /**
     * With a null fragment the tap does nothing.
     */
    private void onRetryClick(View v) {
        if (fragment != null) {
            fragment.onRefresh();
        }
    }


    @Override
    public View createView(LayoutInflater inflater, int viewType, ViewGroup container) {
        View view = inflater.inflate(R.layout.host_no_net_layout, container, false);
        // The params exist because inflate was given the container as root, and they are edited in
        // place rather than replaced.
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // A height of 0 means the fragment view has not been measured yet, e.g. before its first
        // layout pass, so the screen height is used instead.
        if (fragment != null && fragment.getView() != null && fragment.getView().getHeight() > 0) {
            layoutParams.height = fragment.getView().getHeight();
        } else {
            layoutParams.height = ScreenUtil.getScreenHeight(container.getContext());
        }
        return view;
    }
}
