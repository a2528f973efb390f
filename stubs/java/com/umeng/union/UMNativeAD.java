// Stand-in for the Umeng union ad SDK (com.umeng.union): no ad network; see stubs.ads.StandInAd.
package com.umeng.union;

import android.content.Context;
import android.view.View;

import com.umeng.message.api.UPushAdApi;
import com.umeng.union.widget.UMNativeLayout;

import java.util.List;

import stubs.ads.StandInAd;

/** One native ad naming its kind; taps on the bound click views are clicks, the layout's first showing the exposure. */
public class UMNativeAD {
    private final UPushAdApi.AdType type;
    private ADEventListener listener;
    private boolean destroyed;

    UMNativeAD(UPushAdApi.AdType type) {
        this.type = type;
    }

    public String getTitle() {
        return StandInAd.title("Umeng", type.name());
    }

    public String getContent() {
        return StandInAd.title("Umeng", type.name());
    }

    public String getImageUrl() {
        return StandInAd.IMAGE_URL;
    }

    public void setAdEventListener(ADEventListener listener) {
        this.listener = listener;
    }

    public void bindView(Context context, UMNativeLayout layout, List<View> clickViews) {
        if (clickViews != null) {
            for (View v : clickViews) {
                if (v != null) {
                    v.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (listener != null && !destroyed) {
                                listener.onClicked(view);
                            }
                        }
                    });
                }
            }
        }
        if (layout != null) {
            StandInAd.onShown(layout, new Runnable() {
                @Override
                public void run() {
                    if (listener != null && !destroyed) {
                        listener.onExposed();
                    }
                }
            });
        }
    }

    public void destroy() {
        destroyed = true;
    }

    public interface ADEventListener {
        void onExposed();

        void onClicked(View view);

        void onError(int code, String msg);
    }
}
