/*
 * Builds one novel banner card. The constructor inflates the card layout, looks up its child views
 * and installs a click handler; bindItem then fills those views from a NovelItem and loads the
 * cover with Glide. The bound item is state shared with the click handler and with
 * onAttachedToWindow, which reports an exposure each time the card enters a window. Because both
 * dereference it, bindItem has to run before the card is attached or tapped.
 */
package com.smart.app.jijia.novel.topbanner;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bun.miitmdid.R;
import com.smart.app.jijia.novel.DebugLogUtil;
import com.smart.app.jijia.novel.MyApplication;
import com.smart.app.jijia.novel.api.NovelFacade;
import com.smart.app.jijia.novel.model.NovelItem;
import com.smart.app.jijia.novel.recommend.GlideRoundTransform;

public class TopBannerItemView extends RelativeLayout {
    private ImageView imageView;
    private TextView titleView;
    private TextView subtitleView;
    private TextView tagView;
    private TextView infoView;
    private View backgroundView;
    /**
     * Set only by bindItem and null until then; the click and attach handlers read it.
     */
    NovelItem item;
    /**
     * Candidate background drawables; bindItem picks one at random on each bind.
     */
    private int[] backgroundIds = { 2131165369, 2131165370, 2131165371, 2131165372,
            2131165373, 2131165374};

    public TopBannerItemView(Context context) {
        this(context, null);
    }

    public TopBannerItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TopBannerItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public TopBannerItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // Inflating with attachToRoot true makes the layout's views children of this card, so the
        // findViewById calls below find them here.
        LayoutInflater.from(context).inflate(2131427638, this, true);
        imageView = findViewById(R.id.image);
        backgroundView = findViewById(2131231956);
        titleView = findViewById(com.smart.system.advertisement.R.id.tv_title);
        subtitleView = findViewById(2131231748);
        tagView = findViewById(2131231743);
        infoView = findViewById(2131231744);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                DebugLogUtil.debug("TopBannerItemView", "onClick" + item.getName());
                // Opening and exposure both pass the same "RECOMMEND" source tag, so the two can
                // be matched in reporting.
                NovelFacade.openNovel(getContext(), item, "RECOMMEND");
            }
        });
    }

    public void bindItem(NovelItem item) {
        this.item = item;
        RequestOptions options = new RequestOptions().transform(new GlideRoundTransform(getContext(), 3));
        // Glide is bound to the application context, so the request follows the app's lifecycle
        // rather than an activity's. The cover gets a rounded-corner transform of 3 before landing
        // in imageView.
        Glide.with(MyApplication.getInstance().getApplicationContext()).load(item.getCoverUrl())
                .apply(options).into(imageView);
        titleView.setText(item.getName());
        subtitleView.setText(item.getRecommendText());
        tagView.setText(item.getFirstCategoryName());
        infoView.setText(item.getSecondCategoryName());
        // random background for the banner card
        int index = (int) (Math.random() * 5);
        backgroundView.setBackgroundResource(backgroundIds[index]);

        // A null or empty category hides its label rather than leaving a blank one; the second
        // category is handled the same way below.
        if (TextUtils.isEmpty(item.getFirstCategoryName())) {
            tagView.setVisibility(GONE);
        } else {
            tagView.setText(item.getFirstCategoryName());
        }

        if (TextUtils.isEmpty(item.getSecondCategoryName())) {
            infoView.setVisibility(GONE);
        } else {
            infoView.setText(item.getSecondCategoryName());
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        DebugLogUtil.debug("TopBannerItemView", "onAttachedToWindow" + item.getName());
        // The exposure is reported on every attach, so a card that is detached and attached again
        // is counted again.
        NovelFacade.exposeNovel(getContext(), item, "RECOMMEND");
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        DebugLogUtil.debug("TopBannerItemView", "onDetachedFromWindow" + item.getName());
    }
}
