/*
 * Adds a floating back-to-top image to the host MainActivity's root RelativeLayout. The
 * constructor captures the layout, addBackToTopButton inserts the view, and release drops both
 * references.
 */
package com.ximalaya.ting.android.miyataopensdk.support;

import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ximalaya.ting.android.miyataopensdk.MainActivity;
import com.ximalaya.ting.android.miyataopensdk.R;

public class BackToTopButton {
    private MainActivity activity;
    private RelativeLayout rootLayout;

    public BackToTopButton(MainActivity host) {
        activity = host;
        // The host must already hold a layout containing host_rl_root; otherwise rootLayout is
        // null and adding the button fails.
        rootLayout = activity.findViewById(R.id.host_rl_root);
    }

    public void addBackToTopButton() {
        ImageView imageView = new ImageView(activity);
        int width = ScreenUtil.dip2px(activity, 36f);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, width);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // Each call adds another 36dp square pinned bottom-right, 10dp from the right edge and
        // 105dp above the bottom. Other code can find it by the host_btn_top id.
        params.setMargins(0,0, ScreenUtil.dip2px(activity, 10f), ScreenUtil.dip2px(activity, 105f));
        imageView.setBackground(activity.getResources().getDrawable(R.drawable.host_icon_top));
        imageView.setId(R.id.host_btn_top);
        imageView.setContentDescription("返回顶部");
        rootLayout.addView(imageView,params);
    }

    /**
     * After release, addBackToTopButton must not be called again, since both fields are null.
     */
    public void release(){
        activity = null;
        rootLayout = null;
    }
}
