/*
 * Feeds a list view from a flat list of ListItem rows. Each row's view type picks an ItemBinder
 * from the provider. That binder builds the row view and its holder only when no reusable view
 * exists, and binds the row's data on every getView. The holder is cached on the view as a tag,
 * keyed by resource when resource is nonzero, so recycled views skip creation. setItems replaces
 * all rows and refreshes the list.
 */
package com.ximalaya.ting.android.miyataopensdk.ui.adapter2.multitype;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ximalaya.ting.android.miyataopensdk.adapter2.HolderAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter whose rows have different view types, each made by the binder that the provider
 * gives for it.
 */
public class MultiTypeAdapter extends BaseAdapter {

    public interface ViewBinderProvider {
        ItemBinder getBinder(int viewType);

        int getViewTypeCount();
    }

    protected final Context context;
    protected final LayoutInflater layoutInflater;
    protected final int resource;
    private final ViewBinderProvider provider;
    private final List<ListItem> items = new ArrayList<>();

    public MultiTypeAdapter(Context context, int resource, ViewBinderProvider provider) {
        this.context = context;
        this.layoutInflater = LayoutInflater.from(context);
        this.resource = resource;
        this.provider = provider;
    }

    /**
     * Copies the given rows into the adapter's own list, so later changes to the caller's list are
     * not seen; null leaves the adapter empty. The refresh runs in both cases.
     */
    public void setItems(List<? extends ListItem> list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the live list, not a copy; changes made through it show only after
     * notifyDataSetChanged.
     */
    public List<ListItem> getItems() {
        return items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public ListItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // The list needs at least one view type, so a provider reporting zero still gives 1. Every
        // row's view type must lie in the range 0 to this count minus one.
        return Math.max(1, provider.getViewTypeCount());
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getViewType();
    }

    @SuppressWarnings("unchecked")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ListItem item = items.get(position);
        ItemBinder binder = provider.getBinder(item.getViewType());
        View view = convertView;
        // With a nonzero resource the holder is read with getTag(resource), which Android accepts
        // only for resource ids. A recycled view without a holder under that tag is rebuilt rather
        // than bound.
        Object holder = view == null ? null : (resource != 0 ? view.getTag(resource) : view.getTag());
        if (view == null || holder == null) {
            view = binder.createView(layoutInflater, item.getViewType(), parent);
            holder = binder.createHolder(view);
            if (resource != 0) {
                view.setTag(resource, holder);
            } else {
                view.setTag(holder);
            }
        }
        // Binding runs for every call, on new and recycled views alike, so the binder must reset
        // anything a previous row left on the view.
        binder.bindView((HolderAdapter.ViewHolder) holder, item, view, position);
        return view;
    }
}
