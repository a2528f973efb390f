/*
 * Supplies a plain ListView as the refreshable view of PullToRefreshBase; all four constructors
 * pass straight to the base.
 */
package com.ximalaya.ting.android.miyataopensdk.framework.view.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * A pull-to-refresh list.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullToRefreshListView(Context context, Mode mode) {
        super(context, mode);
    }

    public PullToRefreshListView(Context context, Mode mode, AnimationStyle style) {
        super(context, mode, style);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        // Created inside the base constructor, before this class's own fields are assigned. The
        // list takes the platform's standard list id.
        ListView listView = new ListView(context);
        listView.setId(android.R.id.list);
        // the list's own header row: its callers count their rows from position 1
        listView.addHeaderView(new View(context), null, false);
        return listView;
    }
}
