package com.ximalaya.ting.android.miyataopensdk.ui.adapter2.multitype;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ximalaya.ting.android.miyataopensdk.adapter2.HolderAdapter;

/**
 * Makes and fills the rows of one view type in a MultiTypeAdapter.
 */
public interface ItemBinder<VH extends HolderAdapter.ViewHolder, T> {
    /**
     * Called only when there is no recycled view that already carries a holder.
     */
    View createView(LayoutInflater inflater, int viewType, ViewGroup container);

    /**
     * The holder returned here is stored as the view's tag.
     */
    VH createHolder(View view);

    /**
     * Called on every getView, for new and recycled views alike, so every field has to be set
     * here.
     */
    void bindView(VH holder, ListItem<T> item, View view, int position);
}
