/*
 * Base for every row holder in the recommendation list: stores the bound data, an integer type
 * code, the context and the owning adapter. The lifecycle hooks and setEmptyListener do nothing
 * here, so subclasses override only the ones they need and call super first.
 */
package com.smart.app.jijia.novel.recommend.item;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.smart.app.jijia.novel.recommend.MyRecycleViewAdapter;

public class BaseViewHolder extends RecyclerView.ViewHolder {

    protected Object data;
    /**
     * Defaults to 4; each subclass sets its own value in its constructor, and getType returns it.
     */
    protected int type;
    protected Context context;
    /**
     * Null until setAdapter is called; subclasses that call getAdapter rely on it having been set.
     */
    protected MyRecycleViewAdapter adapter;

    public BaseViewHolder(Context context, @NonNull View itemView) {
        super(itemView);
        this.context = context;
        type = 4;
    }

    public void bind(Object data, int position) {
        this.data = data;
    }

    public int getType() {
        return type;
    }

    public void onViewAttached() {

    }

    public void onViewDetached() {

    }

    public void onRecycle() {

    }

    public MyRecycleViewAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(MyRecycleViewAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * No-op here; among these holders only PointAdViewHolder overrides it to keep the listener.
     */
    public void setEmptyListener(PointAdViewHolder.EmptyListener emptyListener) {

    }
}
