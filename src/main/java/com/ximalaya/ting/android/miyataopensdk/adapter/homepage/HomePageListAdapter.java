/*
 * Home page list adapter that leaves all view work to MultiTypeAdapter and publishes the view type
 * ids the row binders are registered under.
 */
package com.ximalaya.ting.android.miyataopensdk.adapter.homepage;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ximalaya.ting.android.miyataopensdk.ui.adapter2.multitype.MultiTypeAdapter;

public class HomePageListAdapter extends MultiTypeAdapter {
    /**
     * Static initializers run in textual order. The constants take 0 through 7, the static block
     * uses up 8, VIEW_TYPE_9 gets 9, and the public mutable counter is left at 10 after class
     * loading.
     */
    public static int viewTypeCounter = 0;
    public static final int VIEW_TYPE_0 = viewTypeCounter++;
    public static final int VIEW_TYPE_1 = viewTypeCounter++;
    public static final int VIEW_TYPE_2 = viewTypeCounter++;
    public static final int VIEW_TYPE_3 = viewTypeCounter++;
    public static final int VIEW_TYPE_4 = viewTypeCounter++;
    public static final int VIEW_TYPE_5 = viewTypeCounter++;
    public static final int VIEW_TYPE_6 = viewTypeCounter++;
    public static final int VIEW_TYPE_7 = viewTypeCounter++;

    // view type 8 is skipped
    static {
        viewTypeCounter++;
    }

    public static final int VIEW_TYPE_9 = viewTypeCounter++;

    public HomePageListAdapter(Context context, int resource, MultiTypeAdapter.ViewBinderProvider provider) {
        super(context, resource, provider);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return super.getView(position, convertView, parent);
    }
}
