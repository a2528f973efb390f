/*
 * Shows a splash ad as a local HTML page in a WebView when the material has an existing backup
 * file, and otherwise as a static bitmap in the layout's image view. renderWebAd inserts the
 * WebView above the image and loads the index page of the cached zip. It forwards the shared
 * renderResult to the controller only when the page first finishes, errors, or 2.5 seconds after
 * it starts. A touch on the page calls hideAd and becomes a click report, sent at once or, for
 * click type 2, after 300 ms unless the page opens a link first. For click type 2 an orientation
 * sensor also calls hideAd after a large enough turn; onShow, onHide and onClose resume, pause and
 * release the WebView and sensor.
 */
package com.ximalaya.ting.android.adsdk.splash;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.ximalaya.ting.android.adsdk.base.log.Logger2;
import com.ximalaya.ting.android.adsdk.base.util.AdCommonUtils;
import com.ximalaya.ting.android.adsdk.base.util.FactoryInstaller;
import com.ximalaya.ting.android.adsdk.base.util.ResourceHelper;
import com.ximalaya.ting.android.adsdk.bridge.inner.model.SDKAdReportModel;
import com.ximalaya.ting.android.adsdk.bridge.model.AdDownUpPositionModel;
import com.ximalaya.ting.android.adsdk.bridge.task.TaskManager;
import com.ximalaya.ting.android.adsdk.XmAdSdk;
import com.ximalaya.ting.android.adsdk.config.JsonConfigStore;
import com.ximalaya.ting.android.adsdk.landingpage.LandingPageFileHelper;
import com.ximalaya.ting.android.adsdk.landingpage.PreloadAdManager;
import com.ximalaya.ting.android.adsdk.model.FeedAd;
import com.ximalaya.ting.android.adsdk.model.report.ReportBuilderCallback;

import java.io.File;

public final class SplashWebAdComponent extends BaseSplashAdComponent implements SensorEventListener {
    /**
     * Single state object returned by renderWebAd and forwarded later by WebAdHandler, so the
     * state set during rendering (2 for web, 0 for image) is what is reported.
     */
    private SplashAdState renderResult = new SplashAdState();
    private SensorManager sensorManager;
    private Sensor orientationSensor;

    /**
     * Set back to true on each registration in onShow, so the next reading becomes the new
     * baseline stored in firstSensorZ.
     */
    private boolean firstSensorEvent = true;
    private float firstSensorZ;

    private WebView webView;
    /**
     * Touch-down position as a fraction of the WebView size, e.g. x 540 on a 1080-wide view gives
     * 0.5; left unchanged while the view has zero width or height.
     */
    private float downRatioX;
    private float downRatioY;

    /**
     * Created on each down and completed on the matching up, then passed to every click report; it
     * is null if an up arrives before any down.
     */
    private AdDownUpPositionModel downUpPosition;

    public SplashWebAdComponent(@NonNull ForwardingSplashController controller) {
        super(controller);
    }

    @Override
    SplashViewHolder createHolder(View root) {
        return new SplashImageHolder(root);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    SplashAdState bindAdMaterial(SplashViewHolder holder, FeedAd ad, SplashAdMaterial material) {
        return renderWebAd((SplashImageHolder) holder, ad, material);
    }

    @Override
    View createView(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        inflater = FactoryInstaller.wrapInflater(inflater);
        return inflater.inflate(ResourceHelper.getLayoutId(XmAdSdk.getInstance().context, "xm_ad_host_splash_web_layout"), parent, false);
    }

    @Override
    public void onShow() {
        super.onShow();
        if (webView != null) {
            webView.onResume();
        }
        // Re-registers only while a sensor is held; a sensor released after a large turn or by
        // onClose is not restored here.
        if (sensorManager != null && orientationSensor != null) {
            firstSensorEvent = true;
            sensorManager.registerListener(this, orientationSensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    @Override
    public void onHide() {
        super.onHide();
        if (webView != null) {
            webView.onPause();
        }
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
    }

    /**
     * Destroys the WebView and drops the sensor references, so a later render builds a new
     * WebView.
     */
    @Override
    public void onClose() {
        super.onClose();
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
            sensorManager = null;
            orientationSensor = null;
        }
    }

    /**
     * Creates a WebView only when none exists, hidden until a page reports loaded, with
     * JavaScript, DOM storage, file access and media playback without a user gesture enabled.
     */
    private void createWebViewIfAbsent() {
        if (webView == null) {
            webView = new WebView(XmAdSdk.getInstance().context);
            webView.setVisibility(View.INVISIBLE);
            webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            final WebSettings settings = webView.getSettings();
            if (settings != null) {
                // Third-party cookies need API 21; mixed content mode 0 (always allow) is set only
                // above API 21.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
                }

                //允许H5视频自动播放
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                    try {
                        settings.setMediaPlaybackRequiresUserGesture(false);
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                            settings.setMixedContentMode(0);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                settings.setDomStorageEnabled(true);

                try {
                    settings.setJavaScriptEnabled(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }


                settings.setSavePassword(false);
                settings.setJavaScriptCanOpenWindowsAutomatically(true);
                settings.setBlockNetworkLoads(false);
                settings.setAppCacheEnabled(true);
                settings.setAllowFileAccess(true);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    webView.setDefaultFocusHighlightEnabled(false);
                }

            }
            webView.setFocusable(false);
            try {
                // Removes these named JavaScript interfaces; the catch lets setup continue if a
                // removal throws.
                webView.removeJavascriptInterface("searchBoxJavaBridge_");
                webView.removeJavascriptInterface("accessibility");
                webView.removeJavascriptInterface("accessibilityTraversal");
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private SplashAdState renderWebAd(SplashImageHolder holder, FeedAd ad, SplashAdMaterial material) {
        File backupFile = material.backupFile;
        if (backupFile != null && backupFile.exists()) {
            // Reuses a WebView kept from an earlier render; a new one starts invisible until
            // WebAdHandler.onLoaded shows it.
            if (webView == null) {
                webView = new WebView(XmAdSdk.getInstance().context);
                webView.setVisibility(View.INVISIBLE);
                webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                final WebSettings settings = webView.getSettings();
                if (settings != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
                    }

                    //允许H5视频自动播放
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                        try {
                            settings.setMediaPlaybackRequiresUserGesture(false);
                            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                                settings.setMixedContentMode(0);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    settings.setDomStorageEnabled(true);

                    try {
                        settings.setJavaScriptEnabled(true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    settings.setSavePassword(false);
                    settings.setJavaScriptCanOpenWindowsAutomatically(true);
                    settings.setBlockNetworkLoads(false);
                    settings.setAppCacheEnabled(true);
                    settings.setAllowFileAccess(true);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        webView.setDefaultFocusHighlightEnabled(false);
                    }
                }
                webView.setFocusable(false);
                try {
                    webView.removeJavascriptInterface("searchBoxJavaBridge_");
                    webView.removeJavascriptInterface("accessibility");
                    webView.removeJavascriptInterface("accessibilityTraversal");
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }

            // With click type 2 the page's own links reach onLinkClicked; with any other type all
            // page navigation is blocked and taps are reported directly.
            final boolean overrideUrl = ad.getClickType() != 2;
            final WebAdHandler adHandler = new WebAdHandler();
            webView.setWebViewClient(new SplashWebViewClient(overrideUrl, adHandler));

            webView.setOnTouchListener(new View.OnTouchListener() {
                float x;
                float y;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    x = event.getX();
                    y = event.getY();
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        controller.hideAd();
                        if (v.getWidth() > 0 && v.getHeight() > 0) {
                            downRatioX = x / v.getWidth();
                            downRatioY = y / v.getHeight();
                        }
                        downUpPosition = new AdDownUpPositionModel((int) x, (int) y);
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (downUpPosition != null) {
                            downUpPosition.updateUpXY((int) x, (int) y);
                        }

                        if (!overrideUrl) {
                            // reported as a click unless the page opens a link within 300 ms
                            Runnable r = new Runnable() {
                                @Override
                                public void run() {
                                    controller.handleClick(downUpPosition, false, new ReportBuilderCallback() {
                                        @Override
                                        public void onBuildReport(SDKAdReportModel.Builder builder) {
                                            builder.ignoreTarget(true);
                                            builder.clickRecordType("1");
                                        }
                                    });
                                }
                            };
                            // Stored so onLinkClicked can cancel this delayed report; each up
                            // replaces the stored task.
                            adHandler.setTimeoutTask(r);
                            TaskManager.getInstance().runOnUiThreadDelay(r, 300);
                        } else {
                            // Without link handling the tap is reported at once, with show type 2.
                            controller.handleClick(downUpPosition, false, new ReportBuilderCallback() {
                                @Override
                                public void onBuildReport(SDKAdReportModel.Builder builder) {
                                    builder.showType(2);
                                }
                            });
                        }
                    }
                    return false;
                }
            });

            // Puts the WebView directly above the host_ad_img child; if that view is absent,
            // indexOfChild gives -1 and the WebView lands at index 0, below all children.
            if (holder.view instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) holder.view;
                int index = viewGroup.indexOfChild(viewGroup.findViewById(ResourceHelper.getId(XmAdSdk.getInstance().context, "host_ad_img")));
                viewGroup.addView(webView, index + 1);
            }

            final File file = new File(LandingPageFileHelper.resolveLocalPath(PreloadAdManager.getInstance().getCachedPath(ad.zipUrl)));

            loadLocalPage(file);

            // The sensor is used only for click type 2, the same case that waits for page links.
            if (!overrideUrl) {
                registerOrientationSensor(XmAdSdk.getInstance().context);
            }

            // State 2 is returned now but forwarded only when the page reports loaded.
            renderResult.state = 2;


        } else {
            // With no web backup and a null static image, renderResult is returned with its state
            // unset and nothing is forwarded.
            Bitmap bitmap = material.staticImage;
            if (bitmap != null) {
                setBitmap(bitmap, ad, holder.imageView);
                renderResult.state = 0;
                forwardAdState(adModel, renderResult);
            }
        }

        return renderResult;
    }

    /**
     * Loads whatever AdCommonUtils.findIndexHtml returns for the folder; does nothing once onClose
     * has nulled the WebView.
     */
    private void loadLocalPage(File file) {
        if (webView != null) {
            webView.loadUrl(AdCommonUtils.findIndexHtml(file));
        }
    }

    private static SplashImageHolder newHolder(View root) {
        return new SplashImageHolder(root);
    }

    /**
     * Its image view is found by the "host_ad_img" id, the same id renderWebAd uses to position
     * the WebView.
     */
    static final class SplashImageHolder extends SplashViewHolder {
        ImageView imageView;

        SplashImageHolder(View root) {
            super(root);
            this.imageView = root.findViewById(ResourceHelper.getId(root.getContext(), "host_ad_img"));
        }
    }

    /**
     * The first reading after registration sets the baseline; each later one is compared to it by
     * its third value, e.g. baseline 10 and reading 30 differ by 20 > 15, so the listener is
     * removed and hideAd is called once.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event == null) {
            return;
        }
        if (firstSensorEvent) {
            firstSensorEvent = false;
            firstSensorZ = event.values[2];
            return;
        }
        Logger2.writeToFile("SplashWebAdComponent : firstRecordZ " + (event.values[2] - firstSensorZ));
        boolean abs = Math.abs(event.values[2] - firstSensorZ) > 15;
        if (sensorManager != null && abs) {
            sensorManager.unregisterListener(this);
            sensorManager = null;
            orientationSensor = null;
            controller.hideAd();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * Does nothing when the gyroscopeEnable config is false (it defaults to true), when the
     * context is null, or when a sensor is already held; on a device without this sensor,
     * orientationSensor stays null.
     */
    private void registerOrientationSensor(Context context) {
        boolean switchOn =
                JsonConfigStore.getInstance().getBoolean("gyroscopeEnable", true);
        if (context == null || !switchOn) {
            return;
        }
        if (orientationSensor == null) {
            sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        } else {
            return;
        }
        if (sensorManager != null) {
            // Uses the orientation sensor type, whose third value is an angle.
            orientationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
            if (orientationSensor != null) {
                sensorManager.registerListener(this, orientationSensor,
                        SensorManager.SENSOR_DELAY_NORMAL);
            }
        }
    }

    interface WebAdCallback {

        void onLoaded();

        void onLinkClicked(String url);
    }

    /**
     * Calls onLoaded at most once, on the first of: page finished, either error callback, or the
     * 2.5 s timer after page start.
     */
    final class SplashWebViewClient extends WebViewClient {

        // true until the callback has been notified once
        private boolean finished = true;
        private boolean overrideUrl;
        private WebAdCallback callback;

        SplashWebViewClient(boolean overrideUrl, WebAdCallback callback) {
            this.overrideUrl = overrideUrl;
            this.callback = callback;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            notifyLoaded();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Fallback so a page that never finishes still becomes visible and forwards its state.
            TaskManager.getInstance().runOnUiThreadDelay(new Runnable() {
                @Override
                public void run() {
                    notifyLoaded();
                }
            }, 2500);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            notifyLoaded();
        }

        /**
         * Returns true on both the blocking path and the callback path, so the WebView navigates
         * by itself only when not blocking and no callback is set.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (overrideUrl) {
                return true;
            }
            if (callback != null) {
                float ratioX = downRatioX;
                float ratioY = downRatioY;
                callback.onLinkClicked(url);
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            notifyLoaded();
        }

        private void notifyLoaded() {
            if (finished && callback != null) {
                finished = false;
                callback.onLoaded();
            }
        }
    }

    /**
     * Makes the page visible and forwards renderResult once loading is signalled; also turns page
     * links into reported clicks.
     */
    final class WebAdHandler implements WebAdCallback {
        Runnable timeoutTask;

        @Override
        public void onLoaded() {
            if (webView != null) {
                webView.setVisibility(View.VISIBLE);
            }
            forwardAdState(adModel, renderResult);
        }

        @Override
        public void onLinkClicked(String url) {
            // Cancels the pending 300 ms report so the tap is not reported twice; a link click is
            // recorded with type "0", the timed-out tap with "1".
            TaskManager.getInstance().removeUiThread(timeoutTask);
            controller.handleClick(downUpPosition, false, new ReportBuilderCallback() {
                @Override
                public void onBuildReport(SDKAdReportModel.Builder builder) {
                    builder.clickRecordType("0");
                }
            });
            controller.openHybridPage(url);
        }

        private void setTimeoutTask(Runnable target) {
            timeoutTask = target;
        }
    }
}
