/*
 * A list adapter base that builds each row from a layout chosen per position and keeps a
 * ViewHolder in the row's default tag. A recycled row is reused only when the view type stored on
 * it matches the current one. Subclasses supply the layout, holder, binding and click handling.
 * setClickListener packs position, data and holder into tags so that the adapter itself, as the
 * one shared listener, can route every click to the four-argument onClick. updateSingleItem and
 * updateSingleItemByPos rebind one visible row in place through updateViewItem.
 */
package com.ximalaya.ting.android.miyataopensdk.adapter2;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ximalaya.ting.android.miyataopensdk.R;
import com.ximalaya.ting.android.miyataopensdk.support.Logger2;
import com.ximalaya.ting.android.miyataopensdk.support.util.toast.CustomToast;
import com.ximalaya.ting.android.opensdk.constants.ConstantsOpenSdk;

import java.util.List;

/**
 * 支持单个View Position Item
 */
public abstract class HolderAdapter<T> extends BaseListAdapter<T> implements View.OnClickListener {
    // viewHolder
    public static class ViewHolder {
    }

    public HolderAdapter(Context context, List<T> listData) {
        super(context, listData);
    }

    /**
     * 三个必须完成的方法
     */
    public abstract ViewHolder buildHolder(View convertView, int position);

    /**
     * This layout is inflated when no matching recycled row exists. Reuse is decided by
     * getItemViewType, so positions sharing a view type should share a layout and holder shape.
     */
    public abstract int getConvertViewId(int position);

    /**
     * Called for fresh and reused holders alike, and again by updateViewItem, so it has to set
     * every view state a row depends on.
     */
    public abstract void bindViewDatas(ViewHolder holder, T data, int position);

    /**
     * 点击事件
     */
    public abstract void onClick(View view, T rawData, int position, ViewHolder holder);

    protected void showToast(String msg) {
        if (context != null) {
            CustomToast.makeText(context, msg, 0).show();
        }
    }

    /**
     * 设置点击事件，单体item
     */
    public void setClickListener(View view, T data, int position, ViewHolder holder) {
        if (view == null)
            return;

        // One listener serves every view, so per-row details travel in tags. They are rewritten on
        // each call, so a recycled view reports its latest position and data.
        view.setOnClickListener(this);
        view.setTag(R.id.framework_view_holder_position, new Integer(position));
        view.setTag(R.id.framework_view_holder_data, data);
        view.setTag(R.id.framework_view_holder, holder);
    }

    @Override
    public void onClick(View view) {
        // Expects the three tags written by setClickListener; the Integer position is unboxed when
        // passed on.
        Integer position = (Integer) view
                .getTag(R.id.framework_view_holder_position);
        T data = (T) view.getTag(R.id.framework_view_holder_data);
        ViewHolder holder = (ViewHolder) view
                .getTag(R.id.framework_view_holder);

        onClick(view, data, position, holder);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int viewType = getItemViewType(position);

        // -1 means no usable stored type, which no ListView view type (0 and up) equals, so such a
        // row is inflated afresh.
        int cachedType = -1;
        if (convertView != null) {
            Object cachedViewTypeObject = convertView
                    .getTag(R.id.main_view_type);
            if (cachedViewTypeObject instanceof Integer) {
                cachedType = ((Integer) cachedViewTypeObject).intValue();
            }
        }

        ViewHolder holder = null;
        //convertView 不为空，并且类型相同才会使用旧的convertView生成新的View
        if (convertView != null && cachedType == viewType) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            final int resId = getConvertViewId(position);
            convertView = layoutInflater.inflate(resId, parent, false);
            holder = buildHolder(convertView, position);
            convertView.setTag(holder);
            convertView.setTag(R.id.main_view_type, Integer.valueOf(viewType));
        }
        // A position at or past getCount leaves the row unbound, and throws when
        // ConstantsOpenSdk.isDebug is set.
        if (position < getCount())
            bindViewDatas(holder, (T) getItem(position), position);
        else if (ConstantsOpenSdk.isDebug) {
            throw new RuntimeException(getClass().getName() + " error:getView listData:"  + listData + "position:" + position);
        }

        return convertView;
    }

    /**
     * 更新指定位置的listView Item
     *
     * @param listView
     * @param data
     */
    public void updateSingleItem(ListView listView, T data) {
        int firstPosition = listView.getFirstVisiblePosition();
        int lastPosition = listView.getLastVisiblePosition();
        int position = indexOf(data);
        if (position == -1) {
            Logger2.log("HolderAdapter", "没有找到数据，position == -1");
            return;
        }
        // List positions count header rows and adapter positions do not. Example: with one header
        // and visible rows 3..8, data index 4 becomes 5, which is inside the range, so the child
        // index is 4 - 3 + 1 = 2.
        if (position + listView.getHeaderViewsCount() >= firstPosition && position
                + listView.getHeaderViewsCount() <= lastPosition) {
            View view = listView.getChildAt(position - firstPosition + listView.getHeaderViewsCount());
            updateViewItem(view, position);
        }
    }

    /**
     * The position is not checked against the data here; updateViewItem refuses out-of-range
     * values.
     */
    public void updateSingleItemByPos(ListView listView, int position) {
        int firstPosition = listView.getFirstVisiblePosition();
        int lastPosition = listView.getLastVisiblePosition();

        // As in updateSingleItem, both the range check and the child index below add the
        // header count to the adapter position.
        if (position + listView.getHeaderViewsCount() >= firstPosition && position
                + listView.getHeaderViewsCount() <= lastPosition) {
            View view = listView.getChildAt(position - firstPosition + listView.getHeaderViewsCount());
            updateViewItem(view, position);
        }
    }

    /**
     * Rebinds a row only if its default tag holds a ViewHolder. Valid positions run from 0 to size
     * - 1, so with 3 items position 3 is refused. Bad input throws when isDebug is set and
     * otherwise returns quietly.
     */
    public void updateViewItem(View itemView, int position) {
        if (listData == null) {
            if (ConstantsOpenSdk.isDebug) {
                throw new NullPointerException("your listData is Null");
            }
        } else if (itemView == null || position < 0 || position > listData
                .size() - 1) {
            if (ConstantsOpenSdk.isDebug) {
                throw new NullPointerException(
                        "itemView == null Or position error; position = " + position + " listData size = " + listData
                                .size());
            }
            return;
        } else if (itemView.getTag() instanceof ViewHolder) {
            ViewHolder viewHold = (ViewHolder) itemView.getTag();
            bindViewDatas(viewHold, listData.get(position), position);
        }
    }

}
