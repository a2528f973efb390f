/*
 * Shows placeholder rows while the home page loads. Each row's inflated view is itself an
 * ImageView, and an item whose data is an Integer drawable resource id has that image set on it.
 */
package com.ximalaya.ting.android.miyataopensdk.adapter.homepage;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ximalaya.ting.android.miyataopensdk.R;
import com.ximalaya.ting.android.miyataopensdk.adapter2.HolderAdapter;
import com.ximalaya.ting.android.miyataopensdk.ui.adapter2.multitype.ItemBinder;
import com.ximalaya.ting.android.miyataopensdk.ui.adapter2.multitype.ListItem;

public class SkeletonLoadingAdapter implements ItemBinder {
    @Override
    public HolderAdapter.ViewHolder createHolder(View rootView) {
        return new SkeletonViewHolder(rootView);
    }

    @Override
    public void bindView(HolderAdapter.ViewHolder holder, ListItem item, View view, int position) {
        // Items whose data is not an Integer keep the image as inflated. An exception from
        // setImageResource is caught and printed, and the row keeps its previous image.
        if (item != null && item.getData() instanceof Integer && holder instanceof SkeletonViewHolder) {
            try {
                ((SkeletonViewHolder) holder).iconView.setImageResource((Integer) item.getData());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public View createView(LayoutInflater inflater, int viewType, ViewGroup container) {
        return inflater.inflate(R.layout.host_item_skeleton_loading, container, false);
    }

    private static class SkeletonViewHolder extends HolderAdapter.ViewHolder {
        ImageView iconView;

        SkeletonViewHolder(View view) {
            // The cast requires the root of host_item_skeleton_loading to be an ImageView, since
            // createHolder receives that inflated root.
            this.iconView = (ImageView) view;
        }
    }

}
