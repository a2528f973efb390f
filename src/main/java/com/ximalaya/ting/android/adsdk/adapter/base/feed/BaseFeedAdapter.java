/*
 * Base for feed ad views, holding the shared context and the helpers that concrete adapters call
 * while rendering. The context is read from the SDK singleton when an adapter is constructed, so
 * the SDK must be set up before any adapter is created. The helpers build top-right layout params,
 * compare a view's tagged image URL with a given URL, and wire a close button to the ad close
 * flow. That flow either closes the ad at once or goes through a dislike dialog.
 */
package com.ximalaya.ting.android.adsdk.adapter.base.feed;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ximalaya.ting.android.adsdk.XmAdSdk;
import com.ximalaya.ting.android.adsdk.base.util.ResourceHelper;
import com.ximalaya.ting.android.adsdk.external.feedad.IExpressFeedAd;
import com.ximalaya.ting.android.adsdk.external.feedad.IFeedAd;
import com.ximalaya.ting.android.adsdk.model.FeedAd;
import com.ximalaya.ting.android.adsdk.view.dislike.DislikeDialog;

public abstract class BaseFeedAdapter implements FeedAdView{

    /**
     * Taken once from the SDK instance; setCloseClickListener checks whether it is an Activity.
     */
    public Context context;
    public BaseFeedAdapter(){
        context = XmAdSdk.InstanceHolder.getInstance().context;
    }

    @Override
    public final FrameLayout.LayoutParams createLayoutParams(int width, int height){
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
        // Places the child in the top-right corner of a FrameLayout parent.
        layoutParams.gravity = Gravity.RIGHT | Gravity.TOP;
        return layoutParams;
    }

    /**
     * True only when the tag is a non-empty String equal to imgUrl; an empty or non-String tag, or
     * a null imgUrl, gives false.
     */
    public final boolean isShowingUrl(View view, String imgUrl){
        Object tmp = view.getTag(ResourceHelper.getId(context, "xm_ad_img_showing_url"));
        if(tmp instanceof String && ((String)tmp).length() > 0 && tmp.equals(imgUrl)){
            //正在展示的就是这个图
            return true;
        }

        return false;
    }

    /**
     * True when the view's tag holds this URL, or neither has one: an image load for this URL is
     * still the one the view shows.
     */
    final boolean isCurrentRequest(View view, String url) {
        Object tag = view.getTag(ResourceHelper.getId(context, "xm_ad_img_showing_url"));
        // Unlike isShowingUrl, an empty tag matches an empty url, and a non-null tag with a null
        // url gives false.
        return tag == null ? url == null : tag.equals(url);
    }

    /**
     * On click, the ad's adClose runs first, then an Activity is sought: the context if it is one,
     * otherwise the config's top activity. Without an Activity, the callback and then the listener
     * are told of the close directly. With one, a DislikeDialog is built whose close listener does
     * the same. If the dialog's config for its position is off, that listener runs at once and
     * adRealCloseByUser is called; otherwise the dialog is shown and the close waits for the user.
     */
    public final void setCloseClickListener(ImageView view, final IExpressFeedAd.IExpressAdInteractionListener listener, final IFeedAd iFeedAd, final FeedAd ad, final CloseCallback callback){
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (iFeedAd != null) {
                    iFeedAd.adClose();
                }
                Activity activity = null;
                if (context instanceof Activity) {
                    activity = (Activity) context;
                }
                if (activity == null
                        && XmAdSdk.InstanceHolder.getInstance().config != null
                        && XmAdSdk.InstanceHolder.getInstance().config.getXmSelfConfig() != null) {
                    activity = XmAdSdk.InstanceHolder.getInstance().config.getXmSelfConfig().getTopActivity();
                }
                if (activity == null) {
                    if (callback != null) {
                        callback.onClose();
                    }
                    if (listener != null) {
                        listener.onAdClose();
                    }
                    return;
                }
                DislikeDialog dialog = new DislikeDialog(activity, new DislikeDialog.CloseListener() {
                    @Override public void onClose() {
                        if (callback != null) {
                            callback.onClose();
                        }
                        if (listener != null) {
                            listener.onAdClose();
                        }
                    }
                }, ad, iFeedAd);
                if (!dialog.isConfigEnabled(dialog.positionId)
                        && dialog.closeListener != null) {
                    dialog.closeListener.onClose();
                    if (dialog.feedAd != null) {
                        dialog.feedAd.adRealCloseByUser();
                    }
                } else {
                    dialog.show();
                }
            }
        });
    }

    /**
     * Extra close hook for the adapter, run before the listener's onAdClose on both close paths.
     */
    public interface CloseCallback{
        void onClose();
    }

}
