/*
 * Renders a NovelItem as a recommendation card with title, recommend text, optional first and
 * second category labels and a rounded cover loaded through Glide. bind also sets a click listener
 * that opens the novel and reports an exposure, both with the source "RECOMMEND". onRecycle clears
 * the cover bitmap.
 */
package com.smart.app.jijia.novel.recommend.item;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.smart.app.jijia.novel.DebugLogUtil;
import com.smart.app.jijia.novel.MyApplication;
import com.smart.app.jijia.novel.api.NovelFacade;
import com.smart.app.jijia.novel.model.NovelItem;
import com.smart.app.jijia.novel.recommend.GlideRoundTransform;
import com.smart.system.advertisement.R;

public class InfoStreamViewHolder extends BaseViewHolder {

    private ImageView coverView;
    private TextView titleView;
    private TextView sourceView;
    private TextView tagView;
    private TextView infoView;

    public InfoStreamViewHolder(Context context, @NonNull View itemView) {
        super(context, itemView);
        type = 4;
        titleView = itemView.findViewById(R.id.tv_title);
        sourceView = itemView.findViewById(com.smart.system.advertisement.R.id.tv_source);
        tagView = itemView.findViewById(com.smart.system.advertisement.R.id.tv_tag);
        infoView = itemView.findViewById(com.smart.system.advertisement.R.id.tv_info);
        coverView = itemView.findViewById(com.smart.system.advertisement.R.id.iv_cover);
    }

    @Override
    public void bind(Object data, int position) {
        super.bind(data, position);

        // Built on every bind; passes 3 as the corner value to GlideRoundTransform.
        RequestOptions requestOptions = new RequestOptions()
                .transform(new GlideRoundTransform(context, 3));

        if (data instanceof NovelItem) {
            NovelItem novelItem = (NovelItem) data;
            titleView.setText(novelItem.getName());
            sourceView.setText(novelItem.getRecommendText());

            // Each category label is hidden when its name is null or empty, so no blank label
            // takes space.
            if (TextUtils.isEmpty(novelItem.getFirstCategoryName())) {
                tagView.setVisibility(View.GONE);
            } else {
                tagView.setVisibility(View.VISIBLE);
                tagView.setText(novelItem.getFirstCategoryName());
            }
            if (TextUtils.isEmpty(novelItem.getSecondCategoryName())) {
                infoView.setVisibility(View.GONE);
            } else {
                infoView.setVisibility(View.VISIBLE);
                // The second category is prefixed with a bullet so it reads after the first, e.g.
                // "Romance" shows as " • Romance".
                infoView.setText(" • " + novelItem.getSecondCategoryName());
            }


            String imageUrl = novelItem.getCoverUrl();

            DebugLogUtil.debug("InfoStreamViewHolder", "imageUrl=" + imageUrl);
            DebugLogUtil.debug("InfoStreamViewHolder", "mContext=" + context);

            // With a null or empty URL no load starts and the cover keeps its current drawable.
            if (!TextUtils.isEmpty(imageUrl)) {
                // Using the application context ties the Glide request to the application's
                // lifecycle, not the host activity's.
                Glide.with(MyApplication.getInstance().getApplicationContext()).load(imageUrl).apply(requestOptions).into(coverView);
            }
            // The listener casts the bind parameter it captured, so it always opens the item from
            // this bind; each bind replaces it.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NovelItem novelItem = (NovelItem) data;
                    NovelFacade.openNovel(context, novelItem, "RECOMMEND");
                }
            });

            // Reported on every bind, so binding the same item again reports it again.
            NovelFacade.exposeNovel(context, novelItem, "RECOMMEND");
        }
    }


    @Override
    public void onViewAttached() {
        super.onViewAttached();
        if (data instanceof NovelItem) {
            DebugLogUtil.debug("InfoStreamViewHolder", "onViewAttachedToWindow..." + ((NovelItem) data).getName());
        }
    }

    @Override
    public void onViewDetached() {
        super.onViewDetached();
        if (data instanceof NovelItem) {
            DebugLogUtil.debug("InfoStreamViewHolder", "onViewDetachedFromWindow..." + ((NovelItem) data).getName());
        }
    }

    @Override
    public void onRecycle() {
        super.onRecycle();
        // Drops the previous cover so a reused row starts blank until its new load finishes.
        coverView.setImageBitmap(null);
    }
}
