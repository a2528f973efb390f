/*
 * Binds one NovelItem to a grid cell: title, rounded cover loaded with Glide, a read-progress
 * label and a click that opens the novel. Items whose type is 2 are opened and exposed with the
 * RECOMMEND source, all others with SHELF, and an exposure is reported on every bind. Objects that
 * are not NovelItem leave the views untouched.
 */
package com.smart.app.jijia.novel.bookshelf;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.smart.app.jijia.novel.DebugLogUtil;
import com.smart.app.jijia.novel.api.NovelFacade;
import com.smart.app.jijia.novel.model.NovelItem;
import com.smart.app.jijia.novel.recommend.GlideRoundTransform;
import com.smart.app.jijia.novel.recommend.item.BaseViewHolder;
import com.smart.system.advertisement.R;

import java.math.BigDecimal;

public class BookShelfViewHolder extends BaseViewHolder {

    private TextView titleView;
    private ImageView coverView;
    private TextView progressView;

    public BookShelfViewHolder(Context context, @NonNull View itemView) {
        super(context, itemView);
        type = 9;
        titleView = itemView.findViewById(R.id.tv_title);
        coverView = itemView.findViewById(R.id.iv_cover);
        progressView = itemView.findViewById(R.id.tv_progress);
    }

    @Override
    public void bind(Object object, int pos) {
        super.bind(object, pos);
        RequestOptions options = new RequestOptions().transform(new GlideRoundTransform(context, 3));

        if (object instanceof NovelItem) {
            NovelItem novel = (NovelItem) object;
            titleView.setText(novel.getName());
            String imageUrl = novel.getCoverUrl();
            DebugLogUtil.debug("InfoStreamViewHolder", "imageUrl=" + imageUrl);
            // An empty or null URL starts no load, so the cover stays as onRecycle left it.
            if (!TextUtils.isEmpty(imageUrl)) {
                Glide.with(context).load(imageUrl).apply(options).into(coverView);
            }
            // Score is a fraction: 0.4567 becomes 45.67, rounds half-up to one decimal as 45.7,
            // and shows as 已读45.7%. A negative score skips the label.
            if(novel.getScore() >= 0) {
                float percent = novel.getScore() * 100;
                BigDecimal exactPercent = new BigDecimal(percent);
                float roundedPercent = exactPercent.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                DebugLogUtil.debug("InfoStreamViewHolder","progress...f1="+roundedPercent);
                progressView.setText("已读"+Float.toString(roundedPercent)+"%");
            }

            // 为视图设置点击事件

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click reads the holder's data field at tap time rather than the novel
                    // captured in this bind.
                    if (((NovelItem) data).getType() == 2) {
                        NovelFacade.openNovel(context, (NovelItem) BookShelfViewHolder.this.data,"RECOMMEND");
                    } else {
                        NovelFacade.openNovel(context, (NovelItem) BookShelfViewHolder.this.data,"SHELF");
                    }
                }
            });
            // Reported on each bind call, so a cell bound again reports another exposure.
            if (((NovelItem) data).getType() == 2) {
                NovelFacade.exposeNovel(context, novel,"RECOMMEND");
            } else {
                NovelFacade.exposeNovel(context, novel,"SHELF");
            }
        }


    }

    @Override
    public void onRecycle() {
        super.onRecycle();
        // Clears the cover so a reused cell does not show the previous book's image while no new
        // one is loaded.
        coverView.setImageBitmap(null);
    }
}
