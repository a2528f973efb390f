/*
 * Renders a splash ad from its static bitmap. For the welcome float-layer show style it also
 * inflates a hint overlay with a countdown whose text colour can be changed later. bindAdMaterial
 * returns null when there is no static bitmap; otherwise it sets the blurred image, sets state 0
 * and forwards it. For float-layer ads it also registers this component in the shared
 * ComponentRegistry so that onChangeColor can recolour the hint text.
 */
package com.ximalaya.ting.android.adsdk.splash;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ximalaya.ting.android.adsdk.base.util.AdCommonUtils;
import com.ximalaya.ting.android.adsdk.base.util.FactoryInstaller;
import com.ximalaya.ting.android.adsdk.base.util.ResourceHelper;
import com.ximalaya.ting.android.adsdk.XmAdSdk;
import com.ximalaya.ting.android.adsdk.external.ISplashAd.IShowStyle;
import com.ximalaya.ting.android.adsdk.helper.ComponentRegistry;
import com.ximalaya.ting.android.adsdk.model.FeedAd;

public final class SplashStaticImageComponent extends BaseSplashAdComponent<SplashStaticImageComponent.StaticImageHolder> implements OnColorChangeListener {

    /**
     * Created once in the constructor and reused and returned by every successful bind.
     */
    private SplashAdState             state = null;
    /**
     * Set only by a float-layer bind; onChangeColor reads it.
     */
    private TextView                  hintView;

    public SplashStaticImageComponent(ForwardingSplashController controller) {
        super(controller);
        state = new SplashAdState();
    }

    @NonNull
    @Override
    final StaticImageHolder createHolder(@NonNull View rootView) {
        return new StaticImageHolder(rootView);
    }

    @Nullable
    @Override
    final SplashAdState bindAdMaterial(@NonNull StaticImageHolder holder, FeedAd feedAd, SplashAdMaterial material) {
        // No material means no state is forwarded and the caller gets null.
        if (material == null || material.staticImage == null) {
            return null;
        }

        // A null ad or any other show style skips the overlay and goes straight to the image.
        if (feedAd!= null && feedAd.showStyle == IShowStyle.IMG_SHOW_TYPE_WELCOME_FLOAT_LAYER) {
            ViewStub hintStub = holder.hintStub;
            // If the layout has no such stub, the overlay and colour listener are skipped but the
            // image is still shown.
            if (hintStub != null) {
                // A ViewStub can be inflated only once, so the inflated container is cached on the
                // holder and reused on later binds.
                if (holder.hintContainer == null) {
                    holder.hintContainer = (ViewGroup) hintStub.inflate();
                }

                holder.hintView = holder.hintContainer.findViewById(ResourceHelper.getId(XmAdSdk.getInstance().context, "host_ad_img_hint"));

                // Only a positive vertical size adds padding, converted from dp to px and applied
                // to the top; the other three sides are set to 0.
                if (feedAd.aroundTouchSize != null) {
                    if (feedAd.aroundTouchSize.vertical > 0) {
                        holder.hintContainer.setPadding(0, AdCommonUtils.dpToPx(XmAdSdk.getInstance().context, feedAd.aroundTouchSize.vertical), 0, 0);
                    }
                }

                hintView = holder.hintView;
                // A click on the countdown area is routed to controller.handleClick(null, true,
                // null).
                SplashViewUtils.bindCountdownView(holder.hintContainer, hintView, feedAd, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        controller.handleClick(null, true, null);
                    }
                }, null);

                // 注册颜色变化监听
                ComponentRegistry registry = ComponentRegistry.InstanceHolder.INSTANCE;
                // The listener is stored under the interface's class name, so a later registration
                // replaces an earlier one and only the most recently bound component receives
                // colour changes.
                OnColorChangeListener listener = this::onChangeColor;
                registry.components.put(OnColorChangeListener.class.getName(), listener);
                controller.bindHintView(hintView);
            }
        }

        // Runs for every ad style, after any overlay setup.
        setBitmapWithBlur(material.staticImage, feedAd, holder.imageView, true);
        // Unlike the video component, the static state is forwarded immediately.
        state.state = 0;
        forwardAdState(feedAd, state);

        return state;
    }

    @Override
    public final void onChangeColor(String color) {
        SplashViewUtils.animateTextColor(hintView, color, false);
    }

    static final class StaticImageHolder extends SplashViewHolder {
        ImageView imageView;

        ViewStub hintStub;
        ViewGroup hintContainer;
        TextView hintView;

        public StaticImageHolder(View rootView) {
            super(rootView);
            // Both ids are resolved against the SDK context rather than the view's own context.
            imageView = rootView.findViewById(ResourceHelper.getId(XmAdSdk.getInstance().context, "host_ad_img"));
            hintStub = rootView.findViewById(ResourceHelper.getId(XmAdSdk.getInstance().context, "host_ad_img_hint_stub"));
        }

    }

    @NonNull
    @Override
    final View createView(@NonNull ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Here the layout id is resolved with the parent's context, unlike the video component,
        // which uses the SDK context.
        int layoutId = ResourceHelper.getLayoutId(parent.getContext(), "xm_ad_splash_static_img_layout");
        return FactoryInstaller.wrapInflater(inflater).inflate(
                layoutId, parent, false);
    }


}
