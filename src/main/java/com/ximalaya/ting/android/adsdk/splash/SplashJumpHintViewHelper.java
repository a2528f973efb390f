/*
 * Adds interactive jump-hint overlays to a splash ad container and runs a consent dialog for jumps
 * triggered by the tilt sensor. showByType and showByTypeCode choose an overlay from a numeric
 * mode: a hint view, the interactive sensor, a hint plus a bottom mask and Lottie animation, an
 * eraser view or a shake view. Each overlay is attached through container.attachView and turns a
 * user gesture into container.handleClick. The sensor path may open showConfirmDialog first,
 * depending on interactAdNeedPopup and a per-day date kept in shared preferences. The dialog,
 * DialogTimeoutTask and reportAdEvent share the confirmDialog, timeoutTask and appName fields, so
 * the dialog must be shown before its timeout task is scheduled.
 */
package com.ximalaya.ting.android.adsdk.splash;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ximalaya.ting.android.adsdk.base.log.Logger2;
import com.ximalaya.ting.android.adsdk.base.util.AdCommonUtils;
import com.ximalaya.ting.android.adsdk.base.util.ResourceHelper;
import com.ximalaya.ting.android.adsdk.base.util.ViewUtils;
import com.ximalaya.ting.android.adsdk.bridge.importsdk.ILottieAnimationView;
import com.ximalaya.ting.android.adsdk.bridge.importsdk.ImportViewHelper;
import com.ximalaya.ting.android.adsdk.bridge.inner.model.SDKAdReportModel;
import com.ximalaya.ting.android.adsdk.bridge.task.TaskManager;
import com.ximalaya.ting.android.adsdk.bridge.util.AdSharedPreferencesUtil;
import com.ximalaya.ting.android.adsdk.XmAdSdk;
import com.ximalaya.ting.android.adsdk.dpcallback.DpCallbackDispatcher;
import com.ximalaya.ting.android.adsdk.external.ISplashAd.IShowStyle;
import com.ximalaya.ting.android.adsdk.helper.AdErrorChecker;
import com.ximalaya.ting.android.adsdk.config.JsonConfigStore;
import com.ximalaya.ting.android.adsdk.model.FeedAd;
import com.ximalaya.ting.android.adsdk.model.report.ReportBuilderCallback;
import com.ximalaya.ting.android.adsdk.view.CommonDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class SplashJumpHintViewHelper {

    /**
     * Host splash view that every overlay is attached to and that every gesture, dialog choice and
     * timeout ends in, through handleClick or finishByTimeOver.
     */
    public final SplashAdView container;
    /**
     * Created only by the first showHintView call and reused after that; showInteractiveSensor
     * detaches it and sets it to null when the sensor replaces the hint.
     */
    @Nullable public SplashAdHintGotoOtherAppView hintView;
    /**
     * A non-null value means the sensor is already shown, so showInteractiveSensor returns early
     * instead of attaching a second one.
     */
    @Nullable public InteractiveSensorView sensorView;
    public SplashAdScreenEraserView eraserView;
    public ShakeSensorView shakeView;
    /**
     * Holds the most recently attached Lottie view so releaseViews can release it; each new Lottie
     * hint overwrites it.
     */
    public ILottieAnimationView lottieView;
    /**
     * Non-null only while the consent dialog is open; the timeout task and dismissConfirmDialog
     * set it back to null, which makes the timeout act at most once.
     */
    public CommonDialog confirmDialog;
    /**
     * The pending five-second dialog timeout; "allow", "cancel" and dismissConfirmDialog remove it
     * from the UI thread queue.
     */
    public DialogTimeoutTask timeoutTask;
    /**
     * Label of the app that resolves the ad's deep link. It stays null when no app is resolved, is
     * empty when the label lookup fails, and is sent with every dialog event.
     */
    String appName;

    public SplashJumpHintViewHelper(@NonNull SplashAdView container) {
        this.container = container;
        this.appName = null;
    }

    /**
     * Records the click if configured, stops the splash countdown, and stores today's date so
     * popup mode 2 shows the dialog only once per day. It then builds and shows the dialog,
     * reports event 1 and schedules the timeout that reports event 4.
     */
    private void showConfirmDialog(Activity activity, final FeedAd model) {
        // Defaults to true. When true, the click is recorded as soon as the dialog shows, and the
        // later "allow" path asks only for the jump, without a second record.
        boolean recordClick = JsonConfigStore.getInstance()
                .getBoolean("splashSensorDialogShowRecordClick", true);
        Logger2.writeToFile(
                "SplashJumpHintViewHelper : recordClickOnDialogShow " + recordClick);
        if (recordClick) {
            container.recordClickOnly(new ReportBuilderCallback() {
                @Override
                public void onBuildReport(SDKAdReportModel.Builder builder) {
                    builder.onlyClickRecord(true);
                }
            });
        }
        // The splash countdown is cancelled before the dialog appears. The cancel button and the
        // timeout then end the splash through finishByTimeOver, and "allow" goes on through
        // handleClick.
        container.cancelSplashCountDown();
        // onAngleReached compares this saved yyyyMMdd string with today's date to decide whether
        // popup mode 2 shows the dialog again.
        AdSharedPreferencesUtil.getInstance(XmAdSdk.getInstance().context)
                .saveString("key_show_interactive_sensor_date", getTodayDate());
        confirmDialog = new CommonDialog(activity).setOkAction("允许", new CommonDialog.ButtonCallback() {
            @Override
            public void onAction() {
                // Cancel the pending timeout first, so the timeout task cannot also report event 4
                // and call finishByTimeOver() after the user has chosen.
                TaskManager.getInstance().removeUiThread(timeoutTask);
                // Event 3 marks that the user allowed the jump.
                reportAdEvent(model, 3, appName);
                // With recordClick the click was already recorded when the dialog appeared, so the
                // builder turns off click-only recording and asks for the jump without recording.
                // Otherwise handleClick gets no builder callback.
                if (recordClick) {
                    container.handleClick(new ReportBuilderCallback() {
                        @Override
                        public void onBuildReport(SDKAdReportModel.Builder builder) {
                            builder.onlyClickRecord(false);
                            builder.onlyGotoClickNoRecord(true);
                        }
                    });
                } else {
                    container.handleClick(null);
                }
            }
        }).setCancelTextAndCallback("取消", new CommonDialog.ButtonCallback() {
            @Override
            public void onAction() {
                // Cancelling ends the splash, drops the pending timeout so it cannot report a
                // second outcome, and reports event 2.
                container.finishByTimeOver();
                TaskManager.getInstance().removeUiThread(timeoutTask);
                reportAdEvent(model, 2, appName);
            }
        });
        // Default message is the popup text; it is replaced only when the deep link resolves to an
        // installed app.
        String message = model.interactAdPopupText;
        // The app name is put into the message only when both a deep link and a deep-link popup
        // template are present.
        if (model != null && !TextUtils.isEmpty(model.dpRealLink) && !TextUtils.isEmpty(model.interactAdPopupDpText)) {
            try {
                // A VIEW intent for the deep link is built only to ask the package manager which
                // activity would handle it; the intent is never started here.
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setFlags(268435456);
                intent.setData(Uri.parse(model.dpRealLink));
                ComponentName componentName = intent.resolveActivity(
                        XmAdSdk.getInstance().context.getPackageManager());
                // resolveActivity gives null when no app handles the link, and then the message
                // and appName keep their earlier values.
                if (componentName != null) {
                    String packageName = componentName.getPackageName();
                    String label = SplashJumpHintViewHelper.getAppLabel(
                            XmAdSdk.getInstance().context, packageName);
                    appName = label;
                    // For example, the template "Open %%APP_NAME%%" with the label "Reader"
                    // becomes "Open Reader"; an empty label leaves "Open ".
                    message = model.interactAdPopupDpText.replace("%%APP_NAME%%", label);
                }
            } catch (Exception e) {
                // ignore
            }
        }
        // The fixed fallback text is used when both the popup text and the substituted text are
        // empty.
        if (TextUtils.isEmpty(message)) {
            message = "点击跳转第三方页面";
        }
        // Back presses and outside touches cannot close the dialog, so only the two buttons or the
        // timeout end it.
        confirmDialog.disableCancel();
        confirmDialog.cancelable = false;
        confirmDialog.disableCancel();
        confirmDialog.canceledOnTouchOutside = false;
        confirmDialog.messageText = message;
        TextView messageView = confirmDialog.messageView;
        // The typeface is set only when the dialog exposes both its message view and its root
        // view.
        if (messageView != null && confirmDialog.rootView != null) {
            messageView.setTypeface(Typeface.create("sans-serif-light", 1));
        }
        confirmDialog.horizontalPadding = AdCommonUtils.dpToPx(
                XmAdSdk.getInstance().context, 50.0f);
        confirmDialog.show();
        // Event 1 is reported after show(), and appName is already filled in if the deep link
        // resolved.
        reportAdEvent(model, 1, appName);
        timeoutTask = new DialogTimeoutTask(model);
        // After 5000 ms the task dismisses the dialog and finishes the splash, unless a button
        // removed it first.
        TaskManager.getInstance().runOnUiThreadDelay(timeoutTask, 5000);
    }

    /**
     * Looks up the display label of an installed package and returns an empty string when the
     * package is not found.
     */
    private static String getAppLabel(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            return pm.getApplicationLabel(pm.getApplicationInfo(packageName, 128)).toString();
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Float-layer ads with guide copy always skip the hint. Long-style ads with guidance text skip
     * it only while the container is not ready. Every other case shows the hint, and so does a
     * null container.
     */
    private boolean shouldSkipHint(FeedAd model) {
        if (model.showStyle == IShowStyle.IMG_SHOW_TYPE_WELCOME_FLOAT_LAYER && !TextUtils.isEmpty(model.floatingLayerGuideCopy)) {
            return true;
        }
        if (model.showStyle == IShowStyle.IMG_SHOW_TYPE_WELCOME_LONG && !TextUtils.isEmpty(model.guidanceText)) {
            return container != null && !container.isReady();
        }
        return false;
    }

    /**
     * Formats the current local date as an eight-digit yyyyMMdd string, compared as plain text, so
     * the value changes at local midnight.
     */
    static String getTodayDate() {
        Date date = new Date(System.currentTimeMillis());
        return new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(date);
    }

    // ---- onPagePause / onPageResume / releaseViews ----

    private void onPagePause() {
        // Stops the shake detector and cancels its animation, then marks the view paused so
        // onPageResume registers again only what was paused here.
        if (shakeView != null) {
            Logger2.writeToFile("ShakeSensorView : onPagePause");
            ShakeDetector detector = shakeView.shaker;
            if (detector != null) {
                shakeView.paused = true;
                detector.unregister();
                if (shakeView.shakeAnimator != null) {
                    shakeView.shakeAnimator.cancel();
                    shakeView.shakeAnimator = null;
                }
            }
        }
    }

    private void onPageResume() {
        if (shakeView != null) {
            Logger2.writeToFile("ShakeSensorView : onPageResume");
            ShakeDetector detector = shakeView.shaker;
            // The paused check keeps a resume without an earlier pause from registering the
            // detector twice.
            if (detector != null && shakeView.paused) {
                shakeView.paused = false;
                detector.register();
            }
        }
    }

    /**
     * Releases every overlay; lottieView is released only when the implementation returned by
     * ImportViewHelper is an actual View.
     */
    private void releaseViews() {
        ViewUtils.releaseView(hintView);
        ViewUtils.releaseView(sensorView);
        ViewUtils.releaseView(eraserView);
        ViewUtils.releaseView(shakeView);
        if (lottieView instanceof android.view.View) {
            ViewUtils.releaseView((android.view.View) lottieView);
        }
    }

    private void hideHintView() {
        if (hintView != null) {
            // INVISIBLE keeps the hint's layout space, so the views around it do not move.
            hintView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The timeout task is removed even when no dialog is open, so a stale task cannot finish the
     * splash later.
     */
    private void dismissConfirmDialog() {
        if (confirmDialog != null) {
            confirmDialog.dismiss();
            confirmDialog = null;
        }
        TaskManager.getInstance().removeUiThread(timeoutTask);
    }

    /**
     * Attaches the full-width bottom mask, 493 dp tall, that is also used with the mode-4 hint.
     */
    public void addJumpHintMask() {
        View maskView = new View(XmAdSdk.getInstance().context);
        maskView.setBackgroundResource(ResourceHelper.getDrawableId(
                XmAdSdk.getInstance().context,
                "host_splash_jump_hint_mask"));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                -1,
                AdCommonUtils.dpToPx(XmAdSdk.getInstance().context, 493.0f));
        params.addRule(12);
        if (container != null) {
            container.attachView(maskView, params, true, null);
        }
    }

    /**
     * Creates the eraser view once and reuses it. It gives the mask the click listener, the tip
     * views, the clickable-area mode and the container as erase callback, then attaches the view
     * at full size.
     */
    public void showEraserView(Context context, FeedAd model) {
        if (eraserView == null) {
            eraserView = new SplashAdScreenEraserView(context);
        }
        View.OnClickListener eraseListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                container.handleClick(null);
            }
        };
        // The clickable-area type becomes the mask's mode, which decides how erasing behaves.
        int areaType = model.clickableAreaType;
        SplashAdScreenEraserMaskView eraserMask = eraserView.maskView;
        if (eraserMask != null) {
            ImageView eraserIcon = eraserView.tipImage;
            TextView eraserHint = eraserView.tipText;
            eraserMask.clickListener = eraseListener;
            eraserMask.tipImage = eraserIcon;
            eraserMask.tipText = eraserHint;
            eraserMask.mode = areaType;
            eraserMask.eraserCallback = container;
        }
        if (container != null) {
            RelativeLayout.LayoutParams eraserParams = new RelativeLayout.LayoutParams(-1, -1);
            eraserParams.addRule(14);
            eraserParams.addRule(12);
            eraserParams.addRule(10);
            container.attachView(eraserView, eraserParams, true, null);
        }
    }

    /**
     * Binds the shake view to the ad and attaches it. Unlike most overlays here, it is attached
     * with false and the view's sensor mask.
     */
    public void showShakeView(Context context, FeedAd model, boolean spreadBanner) {
        if (shakeView == null) {
            shakeView = new ShakeSensorView(context);
        }
        shakeView.bind(model, spreadBanner, new ShakeSensorView.OnShakeCallback() {
            // Each bind creates a new callback, so the flag resets when bind is called again.
            // Within one binding, repeated shakes trigger handleClick only once.
            private boolean fired = false;

            @Override
            public void onShake() {
                if (!fired) {
                    fired = true;
                    container.handleClick(null);
                }
            }

            @Override
            public void onSpeedChanged(int progress) {
                // Shake speed progress goes to the container so it can update its own display.
                container.setShakeSpeed(progress);
            }
        });
        if (container != null) {
            RelativeLayout.LayoutParams shakeParams = new RelativeLayout.LayoutParams(-2, -2);
            shakeParams.addRule(14);
            shakeParams.addRule(12);
            container.attachView(shakeView, shakeParams, false,
                    shakeView.getSensorMask());
        }
    }

    /**
     * Show hint view at the given jump mode type.
     */
    public final void showHintView(final int type, final Context context, final FeedAd model,
                      final boolean spreadBanner, final SplashClickInterceptHost action) {
        // shouldSkipHint is consulted before anything is created, so a skipped ad leaves hintView
        // null.
        if (model != null && shouldSkipHint(model)) {
            return;
        }
        // Only the first call builds and attaches the hint; later calls keep the type and model of
        // that first call and do nothing.
        if (hintView == null) {
            hintView = new SplashAdHintGotoOtherAppView(context);
            try {
                // Click blocking is set up only for ads that AdErrorChecker reports as having an
                // ad type, with clickableAreaType 2 and a host that supplies the intercept layout.
                if (AdErrorChecker.hasAdType(model) && action != null
                        && model.clickableAreaType == 2) {
                    hintView.readyCallback = new SplashAdHintGotoOtherAppView.ReadyCallback() {
                        @Override
                        public void onReady() {
                            // Posting waits until the hint has been laid out, so the screen
                            // location and size are real values.
                            hintView.post(new Runnable() {
                                @Override
                                public void run() {
                                    Rect rect = new Rect();
                                    int[] location = new int[2];
                                    hintView.getLocationOnScreen(location);
                                    int x = location[0];
                                    int y = location[1];
                                    int w = hintView.getWidth();
                                    int h = hintView.getHeight();
                                    // For example, a hint at (40, 1600) that is 1000 by 120 px
                                    // gives the block rect (40, 1600, 1040, 1720).
                                    rect.set(x, y, x + w, y + h);
                                    Logger2.writeToFile(
                                            "SplashAdManager : HintGotoOtherAppView " + rect);
                                    if (AdErrorChecker.hasAdType(model)
                                            && model.clickableAreaType == 2) {
                                        try {
                                            SplashThirdSDKAdInterceptAdClickFrameLayout layout =
                                                    action.getInterceptLayout();
                                            layout.clickType = type;
                                            // A click that the layout intercepts flashes the hint
                                            // background with the ad's jump light colour instead
                                            // of reaching the third-party ad.
                                            layout.clickInterceptListener = new SplashThirdSDKAdInterceptAdClickFrameLayout.ClickInterceptListener() {
                                                @Override
                                                public void onInterceptClick() {
                                                    if (hintView != null) {
                                                        hintView.startBackgroundAnimation(
                                                                model.jumpLightColor, false);
                                                    }
                                                }
                                            };
                                            // The contains check stops the same rect from being
                                            // added twice if onReady fires again.
                                            if (!layout.blockAreas.contains(rect)) {
                                                layout.addBlockArea(rect);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            });
                        }
                    };
                }
                // Exceptions from showing or attaching are only printed; hintView stays set, so
                // later calls do not try again.
                hintView.showHint(type, model);
                hintView.setViewClickAction(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(android.view.View v) {
                        container.handleClick(null);
                    }
                });
                if (container != null) {
                    container.attachView(hintView,
                            hintView.createLayoutParams(model, spreadBanner), false, null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Show based on jumpModeType.
     */
    private void showByType(Activity activity, FeedAd model, boolean spreadBanner,
                    SplashClickInterceptHost action) {
        if (model == null) {
            return;
        }
        int type = model.jumpModeType;
        if (type == -1) {
            if (SplashAdHintGotoOtherAppView.isValidHint(model)) {
                showHintView(type, XmAdSdk.getInstance().context,
                        model, spreadBanner, action);
                return;
            }
            if (model != null && model.interactAdType == 1) {
                showInteractiveSensor(activity, model, spreadBanner);
            }
            return;
        }
        // Modes 1, 3, 5, 6, 7 and 10 show the hint; 2 shows the sensor; 4 adds the mask and Lottie
        // to the hint; 8 shows the eraser; 9 shows the shake view; any other value shows nothing.
        switch (type) {
            case 1:
            case 3:
            case 5:
            case 6:
            case 7:
            case 10:
                showHintView(type, XmAdSdk.getInstance().context,
                        model, spreadBanner, action);
                return;
            case 2:
                showInteractiveSensor(activity, model, spreadBanner);
                return;
            case 4:
                showHintView(type, XmAdSdk.getInstance().context,
                        model, spreadBanner, action);
                // Same bottom mask as addJumpHintMask, attached after the hint.
                android.view.View maskView = new android.view.View(
                        XmAdSdk.getInstance().context);
                maskView.setBackgroundResource(ResourceHelper.getDrawableId(
                        XmAdSdk.getInstance().context,
                        "host_splash_jump_hint_mask"));
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        -1,
                        AdCommonUtils.dpToPx(XmAdSdk.getInstance().context, 493.0f));
                params.addRule(12);
                if (container != null) {
                    container.attachView(maskView, params, true, null);
                }
                ILottieAnimationView lottieView = ImportViewHelper.getLottieAnimationView(
                        XmAdSdk.getInstance().context);
                // ImportViewHelper may return no Lottie view, and then mode 4 shows only the hint
                // and the mask.
                if (lottieView != null) {
                    lottieView.setAnimation("host_splash_ad/slide_hint.json");
                    RelativeLayout.LayoutParams lottieParams = new RelativeLayout.LayoutParams(
                            AdCommonUtils.dpToPx(XmAdSdk.getInstance().context, 35.0f),
                            AdCommonUtils.dpToPx(XmAdSdk.getInstance().context, 42.0f));
                    lottieParams.addRule(14);
                    lottieParams.addRule(12);
                    // The animation sits 93 dp from the bottom with the spread banner and 107 dp
                    // without it.
                    lottieParams.bottomMargin = AdCommonUtils.dpToPx(
                            XmAdSdk.getInstance().context,
                            spreadBanner ? 93.0f : 107.0f);
                    if (container != null) {
                        container.attachView((View) lottieView, lottieParams, true, null);
                    }
                    lottieView.loop(true);
                    lottieView.playAnimation();
                    this.lottieView = lottieView;
                }
                return;
            case 8:
                final Context ctx8 = XmAdSdk.getInstance().context;
                if (eraserView == null) {
                    eraserView = new SplashAdScreenEraserView(ctx8);
                }
                View.OnClickListener eraseListener = new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(android.view.View v) {
                        container.handleClick(null);
                    }
                };
                int areaType = model.clickableAreaType;
                SplashAdScreenEraserMaskView eraserMask = eraserView.maskView;
                if (eraserMask != null) {
                    ImageView eraserIcon = eraserView.tipImage;
                    TextView eraserHint = eraserView.tipText;
                    eraserMask.clickListener = eraseListener;
                    eraserMask.tipImage = eraserIcon;
                    eraserMask.tipText = eraserHint;
                    eraserMask.mode = areaType;
                    eraserMask.eraserCallback = container;
                }
                if (container != null) {
                    RelativeLayout.LayoutParams eraserParams = new RelativeLayout.LayoutParams(-1, -1);
                    eraserParams.addRule(14);
                    eraserParams.addRule(12);
                    eraserParams.addRule(10);
                    container.attachView(eraserView, eraserParams, true, null);
                }
                return;
            case 9:
                final Context ctx9 = XmAdSdk.getInstance().context;
                if (shakeView == null) {
                    shakeView = new ShakeSensorView(ctx9);
                }
                shakeView.bind(model, spreadBanner, new ShakeSensorView.OnShakeCallback() {
                    private boolean fired = false;

                    @Override
                    public void onShake() {
                        if (!fired) {
                            fired = true;
                            container.handleClick(null);
                        }
                    }

                    @Override
                    public void onSpeedChanged(int progress) {
                        container.setShakeSpeed(progress);
                    }
                });
                if (container != null) {
                    RelativeLayout.LayoutParams shakeParams = new RelativeLayout.LayoutParams(-2, -2);
                    shakeParams.addRule(14);
                    shakeParams.addRule(12);
                    container.attachView(shakeView, shakeParams, false,
                            shakeView.getSensorMask());
                }
                return;
            default:
                return;
        }
    }

    /**
     * Show interactive sensor.
     */
    public final void showInteractiveSensor(Activity activity, final FeedAd model, boolean spreadBanner) {
        // The sensor replaces the hint and the eraser. Each is removed from its parent and its
        // field cleared, but only when it is attached to a ViewGroup.
        if (hintView != null && hintView.getParent() instanceof ViewGroup) {
            ((ViewGroup) hintView.getParent()).removeView(hintView);
            hintView = null;
        }
        if (eraserView != null && eraserView.getParent() instanceof ViewGroup) {
            ((ViewGroup) eraserView.getParent()).removeView(eraserView);
            eraserView = null;
        }
        if (sensorView != null) {
            // already shown, skip
            return;
        }
        sensorView = new InteractiveSensorView(activity);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-2, -2);
        params.addRule(14);
        params.addRule(12);
        if (container != null) {
            container.attachView(sensorView, params, true, null);
        }
        // Popup mode 1 jumps directly; mode 3 always asks first; mode 2 asks only when the saved
        // date differs from today, that is, once per day because showConfirmDialog saves the date.
        // Any other mode, a second mode-2 trigger on the same day, or a null model jumps directly.
        sensorView.configure(spreadBanner, new SensorIndicateView.OnAngleReachedListener() {
            @Override
            public void onAngleReached() {
                if (model != null) {
                    int need = model.interactAdNeedPopup;
                    if (need == 1) {
                        container.handleClick(null);
                        return;
                    }
                    if (need == 3) {
                        showConfirmDialog(activity, model);
                        return;
                    }
                    if (need == 2) {
                        String today = getTodayDate();
                        String saved = AdSharedPreferencesUtil
                                .getInstance(activity).getString("key_show_interactive_sensor_date");
                        if (!TextUtils.equals(today, saved)) {
                            showConfirmDialog(activity, model);
                            return;
                        }
                    }
                }
                container.handleClick(null);
            }
        });
    }

    /**
     * Show with integer type code.
     */
    private void showByTypeCode(Activity activity, int typeCode, FeedAd model, boolean spreadBanner,
                        SplashClickInterceptHost action) {
        // Same dispatch as the switch in showByType, with the mode passed in explicitly; -1 has no
        // special case here and falls to the default, which shows nothing.
        switch (typeCode) {
            case 1:
            case 3:
            case 5:
            case 6:
            case 7:
            case 10:
                showHintView(typeCode, XmAdSdk.getInstance().context,
                        model, spreadBanner, action);
                return;
            case 2:
                showInteractiveSensor(activity, model, spreadBanner);
                return;
            case 4:
                showHintView(typeCode, XmAdSdk.getInstance().context,
                        model, spreadBanner, action);
                android.view.View maskView = new android.view.View(
                        XmAdSdk.getInstance().context);
                maskView.setBackgroundResource(ResourceHelper.getDrawableId(
                        XmAdSdk.getInstance().context,
                        "host_splash_jump_hint_mask"));
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        -1,
                        AdCommonUtils.dpToPx(XmAdSdk.getInstance().context, 493.0f));
                params.addRule(12);
                if (container != null) {
                    container.attachView(maskView, params, true, null);
                }
                ILottieAnimationView lottieView = ImportViewHelper.getLottieAnimationView(
                        XmAdSdk.getInstance().context);
                if (lottieView != null) {
                    lottieView.setAnimation("host_splash_ad/slide_hint.json");
                    RelativeLayout.LayoutParams lottieParams = new RelativeLayout.LayoutParams(
                            AdCommonUtils.dpToPx(XmAdSdk.getInstance().context, 35.0f),
                            AdCommonUtils.dpToPx(XmAdSdk.getInstance().context, 42.0f));
                    lottieParams.addRule(14);
                    lottieParams.addRule(12);
                    lottieParams.bottomMargin = AdCommonUtils.dpToPx(
                            XmAdSdk.getInstance().context,
                            spreadBanner ? 93.0f : 107.0f);
                    if (container != null) {
                        container.attachView((View) lottieView, lottieParams, true, null);
                    }
                    lottieView.loop(true);
                    lottieView.playAnimation();
                    this.lottieView = lottieView;
                }
                return;
            case 8:
                final Context ctx8 = XmAdSdk.getInstance().context;
                if (eraserView == null) {
                    eraserView = new SplashAdScreenEraserView(ctx8);
                }
                View.OnClickListener eraseListener = new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(android.view.View v) {
                        container.handleClick(null);
                    }
                };
                int areaType = model.clickableAreaType;
                SplashAdScreenEraserMaskView eraserMask = eraserView.maskView;
                if (eraserMask != null) {
                    ImageView eraserIcon = eraserView.tipImage;
                    TextView eraserHint = eraserView.tipText;
                    eraserMask.clickListener = eraseListener;
                    eraserMask.tipImage = eraserIcon;
                    eraserMask.tipText = eraserHint;
                    eraserMask.mode = areaType;
                    eraserMask.eraserCallback = container;
                }
                if (container != null) {
                    RelativeLayout.LayoutParams eraserParams = new RelativeLayout.LayoutParams(-1, -1);
                    eraserParams.addRule(14);
                    eraserParams.addRule(12);
                    eraserParams.addRule(10);
                    container.attachView(eraserView, eraserParams, true, null);
                }
                return;
            case 9:
                final Context ctx9 = XmAdSdk.getInstance().context;
                if (shakeView == null) {
                    shakeView = new ShakeSensorView(ctx9);
                }
                shakeView.bind(model, spreadBanner, new ShakeSensorView.OnShakeCallback() {
                    private boolean fired = false;

                    @Override
                    public void onShake() {
                        if (!fired) {
                            fired = true;
                            container.handleClick(null);
                        }
                    }

                    @Override
                    public void onSpeedChanged(int progress) {
                        container.setShakeSpeed(progress);
                    }
                });
                if (container != null) {
                    RelativeLayout.LayoutParams shakeParams = new RelativeLayout.LayoutParams(-2, -2);
                    shakeParams.addRule(14);
                    shakeParams.addRule(12);
                    container.attachView(shakeView, shakeParams, false,
                            shakeView.getSensorMask());
                }
                return;
            default:
                return;
        }
    }

    /**
     * Attaches and loops the slide animation at the same size and bottom margin as mode 4, without
     * the hint or the mask.
     */
    public void showLottieHint(boolean spreadBanner) {
        ILottieAnimationView lottieView = ImportViewHelper.getLottieAnimationView(
                XmAdSdk.getInstance().context);
        if (lottieView != null) {
            lottieView.setAnimation("host_splash_ad/slide_hint.json");
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    AdCommonUtils.dpToPx(XmAdSdk.getInstance().context, 35.0f),
                    AdCommonUtils.dpToPx(XmAdSdk.getInstance().context, 42.0f));
            params.addRule(14);
            params.addRule(12);
            params.bottomMargin = AdCommonUtils.dpToPx(
                    XmAdSdk.getInstance().context,
                    spreadBanner ? 93.0f : 107.0f);
            if (container != null) {
                container.attachView((View) lottieView, params, true, null);
            }
            lottieView.loop(true);
            lottieView.playAnimation();
            this.lottieView = lottieView;
        }
    }

    /**
     * Does nothing when no hint view exists.
     */
    public final void animateHintColor(String color) {
        if (hintView != null) {
            hintView.startBackgroundAnimation(color, false);
        }
    }

    /**
     * Scheduled by showConfirmDialog. It acts only while confirmDialog is still non-null, then
     * clears it, reports event 4 and ends the splash.
     */
    public final class DialogTimeoutTask implements Runnable {
        private final FeedAd adModel;

        public DialogTimeoutTask(FeedAd model) {
            this.adModel = model;
        }

        @Override
        public final void run() {
            if (confirmDialog != null) {
                confirmDialog.dismiss();
                // The field is cleared before reporting, so a second run of the task finds no
                // dialog and does nothing.
                confirmDialog = null;
                reportAdEvent(this.adModel, 4, appName);
                container.finishByTimeOver();
            }
        }
    }

    /**
     * Forwards one dialog event to the dispatcher: 1 when shown, 2 on cancel, 3 on allow and 4 on
     * timeout, together with the resolved app name, which may be null or empty.
     */
    static void reportAdEvent(FeedAd model, int eventType, String appName) {
        DpCallbackDispatcher.getInstance().notifyHintDialogEvent(model, eventType, appName);
    }
}
