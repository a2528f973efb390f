/*
 * Callback used by the search adapters for row clicks, with the row position, and for each time a
 * row's item is bound.
 */
package com.smart.app.jijia.novel.search;

import android.view.View;

public interface ItemListener {
    void onItemClick(View view, int position);
    void onItemBound(Object item);
}
