/*
 * Binds each BaseDialogModel to the bottom dialog's row layout. Checked rows swap in the checked
 * icon and title, the icon may be tinted, and the first row's divider is hidden. The model is
 * stored as a tag on the row view, and subclasses add their own binding in bindExtraView, which
 * runs last for every row. ViewHolder caches the child views found once per row view.
 */
package com.ximalaya.ting.android.miyataopensdk.framework.view.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.ximalaya.ting.android.miyataopensdk.R;
import com.ximalaya.ting.android.miyataopensdk.adapter2.HolderAdapter;

import java.util.List;

public abstract class BaseBottonDialogAdapter extends HolderAdapter<BaseDialogModel> {

    private List<BaseDialogModel> mDataList;

    public BaseBottonDialogAdapter(Context context, List<BaseDialogModel> data) {
        super(context, data);
        this.mDataList = data;
    }

    @Override
    public void onClick(View v, BaseDialogModel model, int position, HolderAdapter.ViewHolder holder) {
    }

    @Override
    public int getConvertViewId(int position) {
        return R.layout.framework_item_base_bottom_dialog;
    }

    @Override
    public void bindViewDatas(HolderAdapter.ViewHolder holder, BaseDialogModel item, int position) {
        // The cast relies on buildHolder creating this class's ViewHolder.
        ViewHolder viewHolder = (ViewHolder) holder;

        if (item != null) {
            // Stores the model on the row under framework_view_holder_data so it can be read back
            // from the view.
            viewHolder.item.setTag(R.id.framework_view_holder_data, item);
            int resId = item.resId;
            String title = item.title;
            if (item.checked) {
                resId = item.checkedResId;
            }

            // Cleared first because row views are reused and a tint from an earlier item would
            // otherwise remain; a resId of 0 or less also leaves the previous image in place.
            viewHolder.icon.clearColorFilter();
            if (resId > 0) {
                viewHolder.icon.setImageResource(resId);
                if (item.hasColorFilter) {
                    viewHolder.icon.setColorFilter(item.color);
                }
            }

            if (item.checked) {
                title = item.checkedTitle;
            }

            // An empty title leaves the previous text, so a checked item with the default
            // checkedTitle of "" keeps whatever text the row already showed.
            if (!TextUtils.isEmpty(title)) {
                viewHolder.title.setText(title);
            }
        }

        if (viewHolder.divider != null) {
            // INVISIBLE, unlike GONE, keeps the divider's space on the first row.
            if (position == 0) {
                viewHolder.divider.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.divider.setVisibility(View.VISIBLE);
            }
        }

        // Called even when item is null.
        bindExtraView(holder, item, position);
    }

    @Override
    public HolderAdapter.ViewHolder buildHolder(View convertView, int position) {
        return new ViewHolder(convertView);
    }

    public abstract void bindExtraView(HolderAdapter.ViewHolder holder, BaseDialogModel item, int position);

    public static class ViewHolder extends HolderAdapter.ViewHolder {
        public View item;
        public TextView title;
        /**
         * The nullable views may be absent from the row layout, and findViewById then returns
         * null.
         */
        @Nullable
        public ImageView redDot;
        @Nullable
        public View divider;
        @Nullable
        public TextView titleExtra;
        public ImageView icon;

        public ViewHolder(View view) {
            this.item = view;
            title = view.findViewById(R.id.framework_tv_title);
            titleExtra = view.findViewById(R.id.framework_tv_title_extra);
            icon = view.findViewById(R.id.framework_iv_icon);
            redDot = view.findViewById(R.id.framework_red_dot);
            divider = view.findViewById(R.id.framework_divider);
        }
    }
}
