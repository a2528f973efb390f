package com.ximalaya.ting.android.miyataopensdk.ui.adapter2.multitype;

/**
 * One row of a MultiTypeAdapter: its data and its view type. A binder may set bound once it has
 * done its one-time work on the row.
 */
public class ListItem<T> {
    private final T data;
    private final int viewType;
    /**
     * The adapter never resets bound, so a ListItem reused in a new list keeps its value.
     */
    public boolean bound;

    /**
     * viewType must lie in 0 to getViewTypeCount() - 1 of the adapter, as ListView requires.
     */
    public ListItem(T data, int viewType) {
        this.data = data;
        this.viewType = viewType;
    }

    public T getData() {
        return data;
    }

    public int getViewType() {
        return viewType;
    }
}
