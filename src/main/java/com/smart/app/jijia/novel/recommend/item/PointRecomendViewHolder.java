/*
 * Renders a NovelItem as a compact card with a title and a rounded cover loaded through Glide. The
 * source string used both when the card is clicked to open the novel and when bind reports an
 * exposure depends on the item type: "RECOMMEND" for type 2 and "SHELF" for every other type.
 * onRecycle clears the cover bitmap.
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
import com.smart.app.jijia.novel.api.NovelFacade;
import com.smart.app.jijia.novel.model.NovelItem;
import com.smart.app.jijia.novel.recommend.GlideRoundTransform;
import com.smart.system.advertisement.R;

public class PointRecomendViewHolder extends BaseViewHolder {

    private ImageView coverView;
    private TextView titleView;

    public PointRecomendViewHolder(Context context, @NonNull View itemView) {
        super(context, itemView);
        type = 6;
        titleView = itemView.findViewById(R.id.tv_title);
        coverView = itemView.findViewById(com.smart.system.advertisement.R.id.iv_cover);
    }

    @Override
    public void bind(Object data, int position) {
        super.bind(data, position);

        RequestOptions requestOptions = new RequestOptions()
                .transform(new GlideRoundTransform(context, 3));

        if (data instanceof NovelItem) {
            NovelItem novelItem = (NovelItem) data;
            titleView.setText(novelItem.getName());

            String imageUrl = novelItem.getCoverUrl();

            DebugLogUtil.debug("InfoStreamViewHolder", "imageUrl=" + imageUrl);

            if (!TextUtils.isEmpty(imageUrl)) {
                // Loads with the holder's context, so the request follows that context's
                // lifecycle; a null or empty URL starts no load and leaves the current drawable.
                Glide.with(context).load(imageUrl).apply(requestOptions).into(coverView);
            }
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Chosen at click time from the captured bind parameter: type 2 opens with
                    // "RECOMMEND", any other value such as 1 or 0 opens with "SHELF".
                    if(((NovelItem)data).getType() == 2){
                        NovelFacade.openNovel(context, (NovelItem) data, "RECOMMEND");
                    }else {
                        NovelFacade.openNovel(context, (NovelItem) data, "SHELF");
                    }


                }
            });

            // The same type rule picks the exposure source, reported on every bind.
            if(((NovelItem)data).getType() == 2){
                NovelFacade.exposeNovel(context, novelItem, "RECOMMEND");
            }else {
                NovelFacade.exposeNovel(context, novelItem, "SHELF");
            }

        }
    }


    @Override
    public void onRecycle() {
        super.onRecycle();
        // Drops the previous cover so a reused row starts blank until its new image loads.
        coverView.setImageBitmap(null);
    }
}
