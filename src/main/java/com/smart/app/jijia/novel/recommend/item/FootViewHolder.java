/*
 * Footer row that shows its footer view only when the adapter holds more than four data items,
 * checked each time the row is attached.
 */
package com.smart.app.jijia.novel.recommend.item;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import com.smart.system.advertisement.R;

public class FootViewHolder extends BaseViewHolder {

    private View footerView;

    public FootViewHolder(Context context, @NonNull View itemView) {
        super(context, itemView);
        footerView = itemView.findViewById(R.id.footer);
        type = 7;
    }

    @Override
    public void onViewAttached() {
        super.onViewAttached();
        // For example 5 data items show the footer and 4 hide it; setAdapter must have been called
        // before the row is attached.
        if (getAdapter().getDataCount() > 4) {
            footerView.setVisibility(View.VISIBLE);
        } else {
            footerView.setVisibility(View.GONE);
        }

    }

    @Override
    public void onViewDetached() {
        super.onViewDetached();
    }

    @Override
    public void onRecycle() {
        super.onRecycle();
    }

}
