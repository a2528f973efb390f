/*
 * Reports a book exposure to NovelFacade under the "RECOMMEND" tag each time this card is attached
 * to a window, and logs attach and detach with the book's name. setRecommendBookInfo has to be
 * called before the view is attached, because both lifecycle callbacks call getName on the stored
 * item.
 */
package com.smart.app.jijia.novel.recommend.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.smart.app.jijia.novel.DebugLogUtil;
import com.smart.app.jijia.novel.api.NovelFacade;
import com.smart.app.jijia.novel.model.NovelItem;

public class RecommendItemView extends CardView {
    /**
     * Book reported on attach; stays null until setRecommendBookInfo is called.
     */
    private NovelItem recommendBookInfo;

    public RecommendItemView(@NonNull Context context) {
        super(context);
    }

    public RecommendItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public RecommendItemView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        DebugLogUtil.debug("RecommendItemView", "onAttachedToWindow.." + recommendBookInfo.getName());
        // Runs on every attach, so a card that is detached and attached again reports the same
        // book again.
        NovelFacade.exposeNovel(getContext(), recommendBookInfo, "RECOMMEND");
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        DebugLogUtil.debug("RecommendItemView", "onDetachedFromWindow.." + recommendBookInfo.getName());
    }

    public void setRecommendBookInfo(NovelItem recommendBookInfo) {
        this.recommendBookInfo = recommendBookInfo;
    }
}
