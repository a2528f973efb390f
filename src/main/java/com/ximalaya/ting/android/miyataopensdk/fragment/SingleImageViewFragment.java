/*
 * Shows one image chosen by the boolean "first" argument: true shows the first subscribe guide
 * drawable, and false or missing shows the second. Nothing is fetched, so loadData stays empty.
 */
package com.ximalaya.ting.android.miyataopensdk.fragment;

import android.os.Bundle;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.ximalaya.ting.android.miyataopensdk.R;
import com.ximalaya.ting.android.miyataopensdk.framework.fragment.BaseFragment2;

public class SingleImageViewFragment extends BaseFragment2 {

    private ImageView imageView;

    @Nullable
    @Override
    protected String getPageLogicName() {
        return "SingleImageViewFragment";
    }

    @Override
    public int getContainerLayoutId() {
        return R.layout.framework_fra_single_image;
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void initUi(Bundle savedInstanceState) {
        imageView = (ImageView) findViewById(R.id.framework_iv_content);
        // Without an arguments bundle the image view keeps whatever its layout sets.
        if (getArguments() != null) {
            boolean first = getArguments().getBoolean("first");
            if (first){
                imageView.setImageResource(R.drawable.framework_subscribe_guide_icon1);
            } else {
                imageView.setImageResource(R.drawable.framework_subscribe_guide_icon2);
            }
        }
    }
}
