/*
 * Base row holder for the search results list: it keeps the context, the last bound data and the
 * owning adapter, and subclasses set viewType, which SearchResultAdapter reads when binding to
 * pick the binding path.
 */
package com.smart.app.jijia.novel.search;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class BaseViewHolder extends RecyclerView.ViewHolder {
    // 4: book item, 5: ad item
    protected int viewType;

    protected Context context;

    protected Object data;

    /**
     * Set by SearchResultAdapter.onCreateViewHolder; ad rows call removeItem through it.
     */
    protected SearchResultAdapter adapter;

    public BaseViewHolder(Context context, @NonNull View itemView) {
        super(itemView);
        this.context = context;
        this.viewType = 4;
    }

    /**
     * Only records the data; subclasses call this first and then fill their views.
     */
    public void bind(Object data, int position) {
        this.data = data;
    }

    public int getType() {
        return viewType;
    }

    public SearchResultAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(SearchResultAdapter adapter) {
        this.adapter = adapter;
    }
}
