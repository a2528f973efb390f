/*
 * Keeps a list that is never null after construction or setListData, and raises a change
 * notification after each change except addListDataWithoutNotify, which leaves notifying to the
 * caller. The list passed in is stored itself, not copied, so changes made to it elsewhere show up
 * too.
 */
package com.ximalaya.ting.android.miyataopensdk.adapter2;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter over a list of items; the list changes through these methods.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {
    protected Context context;
    protected List<T> listData;
    protected LayoutInflater layoutInflater;

    public BaseListAdapter(Context context, List<T> listData) {
        this.context = context;
        this.listData = listData != null ? listData : new ArrayList<T>();
        this.layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return listData == null ? 0 : listData.size();
    }

    @Override
    public Object getItem(int position) {
        return listData == null || position < 0 || position >= listData.size() ? null : listData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids shift when items are inserted in front.
        return position;
    }

    public List<T> getListData() {
        return listData;
    }

    public void setListData(List<T> list) {
        listData = list != null ? list : new ArrayList<T>();
        notifyDataSetChanged();
    }

    public void addListData(List<T> list) {
        addListDataWithoutNotify(list);
        notifyDataSetChanged();
    }

    public void addListData(int index, List<T> list) {
        if (list != null) {
            // The index is clamped into range: with three items, 10 becomes 3 (an append) and -2
            // becomes 0.
            listData.addAll(Math.max(0, Math.min(index, listData.size())), list);
        }
        notifyDataSetChanged();
    }

    public void addListDataWithoutNotify(List<T> list) {
        if (list != null) {
            listData.addAll(list);
        }
    }

    public void clear() {
        listData.clear();
        notifyDataSetChanged();
    }

    public int indexOf(T item) {
        // Looks the item up by equals and returns -1 when it is absent.
        return listData.indexOf(item);
    }

    public boolean containItem(T item) {
        return listData.contains(item);
    }
}
