/*
 * Turns an ad click into one action. handleClick screens the model and report flags, builds a
 * click URL with AdReportUrlBuilder, and posts dispatchClick to the UI thread. dispatchClick picks
 * a single branch from the report flags, podcast play type, open-link type, click type, link type
 * and position ID. The branches are the host jump strategy, a deep link, a download, an applet,
 * the in-app hybrid page, the system browser or a dial dialog. openDeepLink reports state codes to
 * DpCallbackDispatcher and registers with DpLiveTracker, so a recall reopens the link once with
 * needReCallDp true. All steps read context and config from the XmAdSdk singleton.
 */
package com.ximalaya.ting.android.adsdk.click;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.ximalaya.ting.android.adsdk.base.log.Logger2;
import com.ximalaya.ting.android.adsdk.base.util.AdCommonUtils;
import com.ximalaya.ting.android.adsdk.bridge.IClickOver;
import com.ximalaya.ting.android.adsdk.bridge.importsdk.ImportSDKHelper;
import com.ximalaya.ting.android.adsdk.bridge.inner.model.AdSDKAdapterModel;
import com.ximalaya.ting.android.adsdk.bridge.inner.model.BaseAdSDKAdapterModel;
import com.ximalaya.ting.android.adsdk.bridge.inner.model.SDKAdReportModel;
import com.ximalaya.ting.android.adsdk.bridge.inner.selfconfig.AnchorAlbumAd;
import com.ximalaya.ting.android.adsdk.bridge.inner.selfconfig.IHybridFragment;
import com.ximalaya.ting.android.adsdk.bridge.inner.selfconfig.IMainAppSelfConfig;
import com.ximalaya.ting.android.adsdk.bridge.inner.selfconfig.SimpleAdModel;
import com.ximalaya.ting.android.adsdk.bridge.inner.selfconfig.SimpleShareData;
import com.ximalaya.ting.android.adsdk.bridge.task.TaskManager;
import com.ximalaya.ting.android.adsdk.XmAdSdk;
import com.ximalaya.ting.android.adsdk.download.task.XmDownloadTaskManager;
import com.ximalaya.ting.android.adsdk.external.SDKConfig;
import com.ximalaya.ting.android.adsdk.helper.AdActivityLauncher;
import com.ximalaya.ting.android.adsdk.helper.AdErrorChecker;
import com.ximalaya.ting.android.adsdk.helper.DebugAssert;
import com.ximalaya.ting.android.adsdk.model.FeedAd;
import com.ximalaya.ting.android.adsdk.model.jump.ParcelableJump;
import com.ximalaya.ting.android.adsdk.data.ShareData;
import com.ximalaya.ting.android.adsdk.view.CommonDialog;

import java.util.List;
import java.util.Set;

/**
 * 广告点击处理器
 * <p>
 * 功能：
 * 1. 处理广告点击，根据广告类型分发到不同处理逻辑
 * 2. 支持深层链接(Deep Link)处理，尝试直接打开应用
 * 3. 支持落地页处理，打开WebView或系统浏览器
 * 4. 支持下载类广告处理
 * 5. 支持微信小程序跳转
 * 6. 生成点击链接
 * 7. 深层链接打开后的回召处理
 * 8. 兼容小米设备的打开拦截
 * 9. 支持拨号弹窗
 * </p>
 */
public final class AdClickHandler {

    /**
     * 处理广告点击的核心方法
     * <p>
     * 该方法是广告点击处理的入口，
     * 根据 AdSDKAdapterModel 的数据和广告位特性，
     * 决定如何响应用户点击行为(打开链接、下载、啟动小程序等)。
     * </p>
     *
     * @param model 广告数据模型，包含广告的所有信息和跳转配置
     * @param clickOverListener 点击完成回调监听器
     * @param adReportModel 广告上报模型，包含广告位置、类型等上报参数
     *                      不能为null，用于生成点击链接
     * @param podcastPlayType 类型为1或3时优先尝试通过深层链接打开
     */
    public static void handleClick(final AdSDKAdapterModel model,
                                   final ClickOverListener clickOverListener,
                                   final SDKAdReportModel adReportModel,
                                   final int podcastPlayType) {
        // adReportModel is read below without its own null check, so callers must always pass one.
        DebugAssert.checkNotNull(adReportModel, "AdReportModel 不能为null");
        
        // A null model only gets clickOver(false), posted to the UI thread; onClickOver is not
        // called in this case.
        if (model == null) {
            notifyClickOverAsync(clickOverListener, false);
            return;
        }

        // 检查点击类型是否允许处理
        if (!isClickTypeAllowed(model.getClickType())) {
            // Only click type 2 lands here, and it is reported the same way as a null model.
            notifyClickOverAsync(clickOverListener, false);
            return;
        }

        // onClickOver fires synchronously, before interception and dispatch, so it also runs for
        // clicks that later open nothing.
        if (clickOverListener != null) {
            clickOverListener.onClickOver();
        }

        // 被拦截时不再继续处理
        if (AdErrorChecker.hasAdType(model)) {
            // Intercepted clicks return after onClickOver and never receive clickOver.
            return;
        }

        // 需要跳转时构建点击链接并分发
        if ((!adReportModel.isOnlyClickRecord() && !adReportModel.isIgnoreTarget()) || adReportModel.isOnlyGotoClickNoRecord()) {
            // 构建点击链接
            String deepUrl = model.getRealLink();
            // A non-empty real link goes through prepareUrl; otherwise buildClickUrl starts from
            // the landing link. The dispatch block is entered unless onlyClickRecord or
            // ignoreTarget is set, and onlyGotoClickNoRecord forces it. Example: onlyClickRecord
            // true and onlyGotoClickNoRecord false skips dispatch entirely.
            String adUrl;
            if (!TextUtils.isEmpty(deepUrl)) {
                // 有真实链接时据此构建点击链接
                adUrl = AdReportUrlBuilder.getInstance(XmAdSdk.getInstance().context).prepareUrl(model, adReportModel, deepUrl);
            } else {
                // 否则使用落地页链接构建
                adUrl = AdReportUrlBuilder.getInstance(XmAdSdk.getInstance().context).buildClickUrl(model.getLinkUrl(), model, adReportModel, true);
            }

            // An empty click URL ends the click silently, with no dispatchClick and no clickOver.
            if (!TextUtils.isEmpty(adUrl)) {
                // 在UI线程上执行点击分发
                TaskManager.getInstance().runOnUiThreadAuto(new Runnable() {
                    @Override
                    public void run() {
                        // oldData is false here, so dispatchClick may try the deep link when
                        // podcastPlayType is 1 or 3.
                        dispatchClick(model, clickOverListener, adReportModel, adUrl, false, podcastPlayType);
                    }
                });
            }
        }
    }

    /**
     * 显示拨号提示弹窗
     *
     * @param context 上下文，用于显示对话框
     * @param model 包含电话信息的广告数据模型
     */
    private static void showDialPrompt(Activity context, AdSDKAdapterModel model) {
        // 显示拨号对话框，提示用户将要拨打的电话号码
        showDialDialog(context, model);
    }

    /**
     * 在顶层Activity中显示拨号对话框
     * <p>
     * 没有顶层Activity时，等待透明Activity就绪后再显示。
     * </p>
     *
     * @param model 广告数据模型，包含电话号码
     */
    private static void openInTopActivity(final AdSDKAdapterModel model) {
        // The real link is both the number shown in the dial dialog and the number dialed, so
        // without it there is nothing to show.
        if (model == null || TextUtils.isEmpty(model.getRealLink())) {
            return;
        }
        // 获取SDK配置，包含应用的自定义配置和顶层Activity
        SDKConfig sdkConfig = XmAdSdk.getInstance().config;
        
        // 检查配置中是否已有顶层Activity，如果有直接使用
        if (sdkConfig != null && sdkConfig.getXmSelfConfig() != null
                && sdkConfig.getXmSelfConfig().getTopActivity() != null) {
            // 直接显示拨号对话框
            showDialDialog(sdkConfig.getXmSelfConfig().getTopActivity(), model);
        } else {
            // 如果没有顶层Activity，借助透明Activity承载拨号对话框
            TranslucentActivityManager.getInstance().init(XmAdSdk.getInstance().context, new TranslucentActivityManager.ActivityReadyCallback() {
                // The dial dialog's dismiss listener closes this translucent activity again
                // through TranslucentActivityManager.
                @Override
                public void onActivityReady(final Activity ctx) {
                    // Activity准备就绪后，显示拨号对话框
                    showDialDialog(ctx, model);
                }
            });
        }
    }

    /**
     * 构建广告Web跳转模型(ParcelableJump)
     * <p>
     * 用于在H5页面跳转时传递广告数据和跳转参数，
     * 包含链接URL、广告模型、分享数据、视频模型等信息。
     * </p>
     *
     * @param url H5跳转URL
     * @param model 广告数据模型
     * @return ParcelableJump对象，包含完整的跳转信息
     */
    private static ParcelableJump buildAdWebModel(String url, AdSDKAdapterModel model) {
        // The returned model is handed to openHybridPage's fragment and activity, and to the
        // host's iVClick as a simple jump model.
        ParcelableJump jumpModel = new ParcelableJump();
        // 设置广告模型数据
        jumpModel.adapterModel = model;
        // 设置跳转URL
        jumpModel.setUrl(url);
        // 设置是否横屏
        jumpModel.setLandScape(model.isLandScape());
        // 如果启用了分享且广告有分享数据，则设置分享数据到跳转模型
        if (model.isShareFlag() && model.getShareData() != null) {
            ShareData shareData = new ShareData();
            // If the share JSON fails to parse, the exception is swallowed and the jump model is
            // returned without share data.
            try {
                // 从JSON字符串解析分享数据
                shareData.fromJSON(model.getShareData());
                // 构建简化的分享数据用于传递
                SimpleShareData simpleShareData = new SimpleShareData();
                // Only the link URL, content, cover path and title are carried over into the share
                // data that is passed on.
                simpleShareData.setLinkUrl(shareData.linkUrl);
                simpleShareData.setLinkContent(shareData.linkContent);
                simpleShareData.setLinkCoverPath(shareData.linkCoverPath);
                simpleShareData.setLinkTitle(shareData.linkTitle);
                jumpModel.setAdShareData(simpleShareData);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // 设置Web视频模型（如果有）
        jumpModel.webVideoModel = model.getWebVideoModel();
        // The video-joining flag is set exactly when a web video model is present.
        if (null != model.getWebVideoModel()) {
            // 标记该H5页面需要加载视频
            jumpModel.setHasVideoJoining(true);
        }
        return jumpModel;
    }

    /**
     * 将广告模型转换为简化广告模型
     * <p>
     * 用于向外部应用提供必要的广告信息而无需暴露完整的内部模型。
     * </p>
     *
     * @param model 完整的广告适配器模型
     * @return 简化的广告模型
     */
    private static SimpleAdModel toSimpleAdModel(AdSDKAdapterModel model) {
        // Only the ad ID, ad type and position name reach the host, through interceptorJump and
        // jumpToGameBundle.
        return new SimpleAdModel(model.getAdid(), model.getAdtype(), model.getPositionName());
    }

    /**
     * 点击分发处理的核心方法
     * <p>
     * 根据广告类型和配置选择不同的处理方式：
     * 1. 需要时优先尝试通过深层链接打开应用
     * 2. 处理游戏包、搜索品牌广告、主播专辑广告
     * 3. 处理下载类广告
     * 4. 处理微信小程序
     * 5. 处理落地页(H5或系统浏览器)和拨号
     * </p>
     *
     * @param model 广告数据模型
     * @param clickOverListener 点击完成回调
     * @param adReportModel 广告上报模型
     * @param adClickUrl 构建好的点击链接
     * @param oldData 为true时不再尝试深层链接
     * @param podcastPlayType 类型为1或3时优先尝试通过深层链接打开
     */
    public static void dispatchClick(final AdSDKAdapterModel model, final ClickOverListener clickOverListener,
                                     final SDKAdReportModel adReportModel, final String adClickUrl, boolean oldData, int podcastPlayType) {
        // 链接类型为2或点击类型为18的广告按下载类广告处理
        final boolean isDpLike = model.getLinkType() == 2
                || model.getClickType() == 18;
        // 类型为3或1时优先尝试通过深层链接打开
        final boolean pod = podcastPlayType == 3
                || podcastPlayType == 1;
        // 检查广告位置ID是否为0（特殊处理）
        final boolean zero = "0".equals(model.getAdPositionId());

        // 交由主应用跳转策略处理的点击
        if (adReportModel.isXmClick() || adReportModel.isVisibleParty()) {
            // && binds tighter than ||, so the test is (zero and click type 1) or (link type 0/1
            // and open-link type not 1). Example: position "0", click type 1 and open-link type 1
            // passes through the first clause. Position "5", link type 0 and open-link type 1
            // fails.
            if ((zero && model.getClickType() == 1) || (model.getLinkType() == 1 || model.getLinkType() == 0) && model.getOpenlinkType() != 1) {
                // 如果不是内部url
                if (!adClickUrl.startsWith("iting") && !adClickUrl.contains("/tuia_web/open_activity")) {
                    // The host receives the click only if its self config is an IMainAppSelfConfig
                    // with a jump strategy.
                    if (XmAdSdk.getInstance().config != null && XmAdSdk.getInstance().config.getXmSelfConfig() instanceof IMainAppSelfConfig) {
                        if (((IMainAppSelfConfig) XmAdSdk.getInstance().config.getXmSelfConfig()).getJumpStrategy() != null) {
                            ParcelableJump webJumpModel = buildAdWebModel(adClickUrl, model);
                            ((IMainAppSelfConfig) XmAdSdk.getInstance().config.getXmSelfConfig()).getJumpStrategy().iVClick(ParcelableJump.toSimpleJumpModel(webJumpModel));
                        }
                    }
                }
            }
            // Every click in this branch stops here, whether or not it was forwarded, and it never
            // reaches the other branches or clickOver.
            return;
        }

        // 尝试通过深层链接直接打开应用
        if (!oldData && pod) {
            // The link is only checked for a resolvable handler at this point. If none resolves,
            // the click falls through to the ordinary branches below with the same URL.
            ComponentName componentName = resolveViewComponent(model.getDpRealLink());
            if (componentName != null) {
                // 延迟10毫秒在UI线程上尝试打开深层链接
                TaskManager.getInstance().runOnUiThreadDelay(new Runnable() {
                    @Override
                    public void run() {
                        // The deep link is read again when the task runs, 10 ms later, and the
                        // task skips the open if the link is empty by then.
                        String dpLinkValue = model.getDpRealLink();
                        if (!TextUtils.isEmpty(dpLinkValue)) {
                            // 尝试打开深层链接
                            openDeepLink(dpLinkValue, adClickUrl, model, adReportModel, false);
                        }
                    }
                }, 10);
                // clickOver(true) is posted before the deferred openDeepLink runs, so it does not
                // reflect whether the app actually opened.
                notifyClickOverAsync(clickOverListener, true);
                return;
            }
        }

        // 打开类型为4：跳转游戏包
        if (model.getOpenlinkType() == 4) {
            // Without an IMainAppSelfConfig jump strategy, open-link type 4, click type 24 and
            // link type 100 do nothing but still reach notifyClickOver.
            if (XmAdSdk.getInstance().config != null && XmAdSdk.getInstance().config.getXmSelfConfig() instanceof IMainAppSelfConfig) {
                if (((IMainAppSelfConfig) XmAdSdk.getInstance().config.getXmSelfConfig()).getJumpStrategy() != null) {
                    ((IMainAppSelfConfig) XmAdSdk.getInstance().config.getXmSelfConfig()).getJumpStrategy().jumpToGameBundle(model.getRealLink(), toSimpleAdModel(model));
                }
            }
        }
        // 搜索品牌广告
        else if (model.getClickType() == 24) {
            if (XmAdSdk.getInstance().config != null && XmAdSdk.getInstance().config.getXmSelfConfig() instanceof IMainAppSelfConfig) {
                if (((IMainAppSelfConfig) XmAdSdk.getInstance().config.getXmSelfConfig()).getJumpStrategy() != null) {
                    ((IMainAppSelfConfig) XmAdSdk.getInstance().config.getXmSelfConfig()).getJumpStrategy().jumpToSearchBrandAd(model.getName());
                }
            }
        }
        // 主播专辑广告
        else if (model.getLinkType() == 100) {
            if (XmAdSdk.getInstance().config != null && XmAdSdk.getInstance().config.getXmSelfConfig() instanceof IMainAppSelfConfig) {
                if (((IMainAppSelfConfig) XmAdSdk.getInstance().config.getXmSelfConfig()).getJumpStrategy() != null) {
                    AnchorAlbumAd anchorAlbumAd = new AnchorAlbumAd(model.getPositionName(), model.getPromoteTrackId());
                    ((IMainAppSelfConfig) XmAdSdk.getInstance().config.getXmSelfConfig()).getJumpStrategy().jumpNativeWebViewClick(model, anchorAlbumAd);
                }
            }
        }
        // 下载类广告
        else if (isDpLike) {
            // The download flag covers link type 2 and click type 18.
            handleDownloadAction(XmAdSdk.getInstance().context, model);
        }
        // 微信小程序
        else if (model.getClickType() == 17) {
            // The applet path needs a self config and a non-empty app ID. WxAppletOpenTask runs 10
            // ms later and falls back to the hybrid page on failure.
            if (XmAdSdk.getInstance().config != null && XmAdSdk.getInstance().config.getXmSelfConfig() != null
                    && !TextUtils.isEmpty(XmAdSdk.getInstance().config.getWxAppId())) {
                // 通过微信小程序打开，失败时打开落地页
                TaskManager.getInstance().runOnUiThreadDelay(
                        new WxAppletOpenTask(model, adClickUrl), 10);
            } else {
                openHybridPage(adClickUrl, model);
            }
        }
        // 广告位置ID为0时根据点击类型选择打开方式
        else if (zero) {
            // This branch is only reached when none of the branches above matched. Click types
            // other than 1, 3 and 16 open nothing here.
            switch (model.getClickType()) {
                case 1: // H5
                    openHybridPage(adClickUrl, model);
                    break;
                case 3: // 系统浏览器
                    openWebLink(XmAdSdk.getInstance().context, adClickUrl);
                    break;
                case 16: // 拨号
                    openInTopActivity(model);
                    break;
            }
        }
        // 根据广告配置和链接类型决定打开方式
        else { // 落地页跳转处理
            // Open-link type 3 shows the dial dialog whatever the link type is.
            if (model.getOpenlinkType() == 3) {
                openInTopActivity(model);
            } else {
                // Link types other than 0 and 1 open nothing in this branch.
                switch (model.getLinkType()) {
                    case 1:
                    case 0:
                        // 如果配置为浏览器打开，使用系统浏览器
                        if (model.getOpenlinkType() == 1) {
                            openWebLink(XmAdSdk.getInstance().context, adClickUrl);
                        } else {
                            // 否则在应用内WebView打开
                            openHybridPage(adClickUrl, model);
                        }
                        break;
                }
            }
        }

        // Every path that reaches this line reports clickOver(false), even when a page or download
        // was started.
        notifyClickOver(clickOverListener);
    }

    /**
     * 尝试通过深层链接打开应用
     *
     * @param model 广告数据模型
     * @param adClickUrl 点击链接
     * @param adReportModel 广告上报模型
     * @return true表示成功打开应用，false表示无法打开或未使用深链接
     */
    private static boolean tryOpenDeepLink(AdSDKAdapterModel model, final String adClickUrl, final SDKAdReportModel adReportModel) {
        // Returns false when there is no deep link; otherwise returns openDeepLink's result for a
        // first open.
        final String deepLink = model.getDpRealLink();
        if (!TextUtils.isEmpty(deepLink)) {
            return openDeepLink(deepLink, adClickUrl, model, adReportModel, false);
        }
        return false;
    }

    /**
     * Same behaviour as tryOpenDeepLink: first-open semantics, and false for an empty deep link.
     */
    private static boolean tryOpenDeepLinkSilently(AdSDKAdapterModel model, final String adClickUrl, final SDKAdReportModel adReportModel) {
        final String deepLink = model.getDpRealLink();
        if (!TextUtils.isEmpty(deepLink)) {
            return openDeepLink(deepLink, adClickUrl, model, adReportModel, false);
        }
        return false;
    }

    /**
     * Forces needReCallDp false, so any later recall may still reopen the link once.
     */
    private static boolean openDeepLinkNoRecall(final String deepLink, final String adClickUrl, final AdSDKAdapterModel model, final SDKAdReportModel adReportModel) {
        return openDeepLink(deepLink, adClickUrl, model, adReportModel, false);
    }

    /**
     * 解析深层链接，返回能处理该链接的组件
     * <p>
     * 使用Android Intent的resolveActivity方法查询哪个应用能处理该深层链接，
     * 用于确定是否可以直接打开应用。
     * </p>
     *
     * @param deepLink 深层链接URI
     * @return ComponentName如果找到处理该链接能力的组件，否则null
     */
    private static ComponentName resolveViewComponent(String deepLink) {
        // This builds the same ACTION_VIEW intent as openDeepLink, so dispatchClick's check
        // matches what openDeepLink will resolve.
        if (TextUtils.isEmpty(deepLink)) {
            return null;
        }
        // 构建ACTION_VIEW intent
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse(deepLink));
        final Context ctx = XmAdSdk.getInstance().context;
        // A parse or package-manager failure returns null, which makes dispatchClick fall back to
        // its ordinary branches.
        try {
            // 查询能处理该intent的最佳组件
            return intent.resolveActivity(ctx.getPackageManager());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 打开深层链接(Deep Link)的核心方法
     * <p>
     * 包含多个步骤：
     * 1. 记录深层链接调用状态
     * 2. 构建Intent发送深层链接数据
     * 3. 对market://details链接优先使用已知的应用市场
     * 4. 处理小米设备的兼容问题
     * 5. 记录本次打开，需要时回召再次打开
     * </p>
     *
     * @param deepLink 深层链接URI
     * @param adClickUrl 点击链接
     * @param model 广告数据模型
     * @param adReportModel 广告上报模型
     * @param needReCallDp 是否为回召时的再次打开
     * @return true表示找到可处理的应用并已发起打开，false表示没有可处理的应用或打开出错
     */
    public static boolean openDeepLink(final String deepLink, final String adClickUrl, final AdSDKAdapterModel model,
                                       final SDKAdReportModel adReportModel, final boolean needReCallDp) {
        // An empty link returns false before any state code is reported.
        if (TextUtils.isEmpty(deepLink)) {
            return false;
        }

        // 记录深层链接调用开始
        if (needReCallDp) {
            // Recall opens report their own codes: 199 instead of 99, and 1000 added to 201, 100
            // and 203 further down.
            com.ximalaya.ting.android.adsdk.dpcallback.DpCallbackDispatcher.SingletonHolder.getInstance().notifyDpCallState(model, 199, null, 0L);
        } else {
            com.ximalaya.ting.android.adsdk.dpcallback.DpCallbackDispatcher.SingletonHolder.getInstance().notifyDpCallState(model, 99, null, 0L);
        }

        // 构建用于发送深层链接的Intent
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse(deepLink));
        final Context context = XmAdSdk.getInstance().context;

        try {
            // 查询能处理该深层链接的最佳组件
            ComponentName componentName = intent.resolveActivity(context.getPackageManager());

            if (componentName != null) {
                // 对于market://details链接，需要找到合适的应用市场
                String requestPackage = null;
                if (deepLink.startsWith("market://details")) {
                    // 查找设备上支持的应用商店包名
                    requestPackage = findMarketPackage(context, intent);
                    if (!TextUtils.isEmpty(requestPackage)) {
                        intent.setPackage(requestPackage);
                    }
                }

                // 小米设备处理：通过中间Activity打开
                if (!TextUtils.isEmpty(AdCommonUtils.getMiuiVersion())) {
                    // When getMiuiVersion is non-empty, the open is handed to a translucent
                    // activity through extras. This path reports no success code, makes no
                    // dispatchDpCallback call and records nothing in DpLiveTracker, yet still
                    // returns true.
                    Intent translucentIntent
                            = AdActivityLauncher.createTranslucentActivityIntent(context, "FixXiaomiInterceptOpenAppActivity");
                    if (translucentIntent != null) {
                        // 向中间Activity传递必要的数据用于处理
                        translucentIntent.putExtra("advertisModel", model);
                        translucentIntent.putExtra("dpLink", deepLink);
                        translucentIntent.putExtra("realLink", adClickUrl);
                        translucentIntent.putExtra("requestPackageName", requestPackage);
                        translucentIntent.putExtra("installPackageName", componentName.getPackageName());
                        translucentIntent.putExtra("adReportModel", adReportModel);
                        translucentIntent.putExtra("isReCallDp", needReCallDp);
                        AdCommonUtils.startActivitySafely(context, translucentIntent);
                    }
                } else {
                    // 记录深层链接调用成功
                    if (needReCallDp) {
                        // The success code carries the package that resolved the link.
                        com.ximalaya.ting.android.adsdk.dpcallback.DpCallbackDispatcher.SingletonHolder.getInstance().notifyDpCallState(model, 1201, componentName.getPackageName(), 0L);
                    } else {
                        com.ximalaya.ting.android.adsdk.dpcallback.DpCallbackDispatcher.SingletonHolder.getInstance().notifyDpCallState(model, 201, componentName.getPackageName(), 0L);
                    }
                    // Success is reported once a handler resolves, before the start below, not
                    // after the app is confirmed open.
                    DpCallbackDispatcher.SingletonHolder.getInstance().dispatchDpCallback(model, true);

                    // 启动深层链接打开应用
                    AdCommonUtils.startActivitySafely(context, intent);
                    // 记录本次打开，需要回召时再次尝试打开
                    DpLiveTracker.SingletonHolder.getInstance().recordDpLiveTime(needReCallDp, model, new DpLiveTracker.DpRecallListener() {
                        @Override
                        public void onRecall(BaseAdSDKAdapterModel adSDKAdapterModel) {
                            Logger2.verbose("-------msg", " ------- needReCall ---- isReCallDp = " + needReCallDp);
                            // A recall-triggered open does not schedule a further reopen, so each
                            // click chain reopens at most once.
                            if (needReCallDp) {
                                Logger2.error("-------msg", " ----- 二次 打开， 拦截");
                                return;
                            }
                            // 首次打开后回召时，再次尝试打开深层链接
                            if (adSDKAdapterModel instanceof AdSDKAdapterModel) {
                                AdSDKAdapterModel recallModel = (AdSDKAdapterModel) adSDKAdapterModel;
                                if (recallModel != null) {
                                    openDeepLink(recallModel.getDpRealLink(), recallModel.getRealLink(), recallModel, adReportModel, true);
                                }
                            }
                        }
                    });
                }
                // Returned whenever a handler resolved, on both the translucent and the direct
                // path.
                return true;
            } else {
                // 没有找到能处理该深层链接的应用
                if (needReCallDp) {
                    // No handler resolved: codes 100 or 1100 are reported, followed by a failed
                    // callback.
                    com.ximalaya.ting.android.adsdk.dpcallback.DpCallbackDispatcher.SingletonHolder.getInstance().notifyDpCallState(model, 1100, null, 0L);
                } else {
                    com.ximalaya.ting.android.adsdk.dpcallback.DpCallbackDispatcher.SingletonHolder.getInstance().notifyDpCallState(model, 100, null, 0L);
                }
                DpCallbackDispatcher.SingletonHolder.getInstance().dispatchDpCallback(model, false);
            }
        } catch (Throwable e) {
            // Any Throwable from parsing, resolving or starting is reported as 203 or 1203 plus a
            // failed callback, and the method returns false.
            e.printStackTrace();
            if (needReCallDp) {
                com.ximalaya.ting.android.adsdk.dpcallback.DpCallbackDispatcher.SingletonHolder.getInstance().notifyDpCallState(model, 1203, null, 0L);
            } else {
                com.ximalaya.ting.android.adsdk.dpcallback.DpCallbackDispatcher.SingletonHolder.getInstance().notifyDpCallState(model, 203, null, 0L);
            }
            DpCallbackDispatcher.SingletonHolder.getInstance().dispatchDpCallback(model, false);
        }

        return false;
    }

    /**
     * 通过中间Activity打开深层链接
     * <p>
     * 用于小米等需要特殊处理的机型
     * </p>
     *
     * @param context 上下文
     * @param deepLink 深层链接
     * @param adLink 广告落地页链接
     * @param model 广告模型
     * @param adReportModel 广告上报模型
     * @param componentName 处理该链接的组件信息
     * @param requestPackage 请求的应用包名
     * @param isReCallDp 是否是回召深层链接
     */
    private static void launchReCallIntercept(final Context context, final String deepLink, final String adLink,
                                              final AdSDKAdapterModel model, final SDKAdReportModel adReportModel,
                                              ComponentName componentName, String requestPackage, boolean isReCallDp) {
        // The intent carries the same extras as openDeepLink's translucent path, with adLink
        // passed as realLink.
        Intent translucentIntent
                = AdActivityLauncher.createTranslucentActivityIntent(context, "FixXiaomiInterceptOpenAppActivity");
        // Nothing is started if the translucent activity intent cannot be created.
        if (translucentIntent == null) {
            return;
        }
        translucentIntent.putExtra("advertisModel", model);
        translucentIntent.putExtra("dpLink", deepLink);
        translucentIntent.putExtra("realLink", adLink);
        translucentIntent.putExtra("requestPackageName", requestPackage);
        translucentIntent.putExtra("installPackageName", componentName.getPackageName());
        translucentIntent.putExtra("adReportModel", adReportModel);
        translucentIntent.putExtra("isReCallDp", isReCallDp);
        AdCommonUtils.startActivitySafely(context, translucentIntent);
    }

    /**
     * 查找应用市场包名
     * <p>
     * 当需要通过market://details链接打开应用时，需要找到合适的应用市场来处理。
     * 该方法查询所有能处理market://链接的应用，并返回常见的应用市场包名。
     * </p>
     *
     * @param context 上下文
     * @param intent market intent
     * @return 应用市场包名如果找到，否则null
     */
    @Nullable
    private static String findMarketPackage(Context context, Intent intent) {
        // 查询所有能处理该intent的应用
        List<ResolveInfo> appInfos = context.getPackageManager().queryIntentActivities(intent, 0);
        // 获取支持的应用市场包名集合
        Set<String> packageNameSet = marketPackages();
        
        // The first matching store in query order wins, so on a device with several known stores
        // the earlier one is chosen.
        if (appInfos != null && !appInfos.isEmpty()) {
            // 遍历所有能处理该链接的应用，检查是否有应用市场
            for (ResolveInfo appInfo : appInfos) {
                String packageName = appInfo.activityInfo.packageName;
                if (packageName != null && packageNameSet.contains(packageName)) {
                    return appInfo.activityInfo.packageName;
                }
            }
        }
        
        return null;
    }

    /**
     * 获取支持的应用市场包名集合
     * <p>
     * 包含各家品牌商店的标准包名，用于跳转应用市场处理。
     * </p>
     *
     * @return 应用市场包名集合
     */
    private static Set<String> marketPackages() {
        // A fresh set is built on every lookup.
        return new MarketPackageSet();
    }

    /**
     * 判断广告模型是否可点击
     *
     * @param model 广告模型
     * @return true表示可点击，false表示不可点击
     */
    public static boolean isModelClickable(FeedAd model) {
        // Applies the same click-type filter as handleClick, and returns false for a null model.
        return model != null && isClickTypeAllowed(model.getClickType());
    }

    /**
     * 判断点击类型是否被允许处理
     * <p>
     * 仅过滤点击类型2，其余类型均交由分发逻辑处理。
     * </p>
     *
     * @param clickType 广告的点击类型
     * @return true表示允许处理，false表示不允许处理
     */
    private static boolean isClickTypeAllowed(int clickType) {
        // Click type 2 is the only one rejected.
        return 2 != clickType;
    }

    /**
     * 异步通知点击完成，结果为false
     *
     * @param clickOverListener 点击完成监听器
     */
    private static void notifyClickOver(ClickOverListener clickOverListener) {
        // Fixed to false; it is used when dispatchClick finishes without taking the deep-link
        // branch.
        notifyClickOverAsync(clickOverListener, false);
    }

    /**
     * 异步通知点击完成
     * <p>
     * 在UI线程上通过TaskManager执行回调。
     * </p>
     *
     * @param clickOverListener 点击完成监听器
     * @param result 点击结果
     */
    private static void notifyClickOverAsync(final ClickOverListener clickOverListener, final boolean result) {
        // A null listener makes this call a no-op.
        if (clickOverListener != null) {
            final ClickOverListener l = clickOverListener;
            // 在UI线程上执行回调
            TaskManager.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    l.clickOver(result);
                }
            });
        }
    }

    /**
     * 通过回调方式打开微信小程序
     *
     * @param appId 微信appId
     * @param originId 小程序原始id
     * @param path 小程序页面路径
     * @param callback 打开结果回调
     * @throws Throwable 可能抛出的异常
     */
    private static void openWxAppletWithCallback(String appId, String originId, String path, ImportSDKHelper.IOpenWxAppletResult callback)
            throws Throwable {
        // Any Throwable thrown by ImportSDKHelper propagates to the caller.
        ImportSDKHelper.openWxApplets(XmAdSdk.getInstance().context, appId, originId, path, callback);
    }

    private static void openWxApplet(String appId, String originId, String path, ImportSDKHelper.IOpenWxAppletResult callback)
            throws Throwable {
        // Forwards the call to ImportSDKHelper.openWxApplets in the same way as
        // openWxAppletWithCallback.
        ImportSDKHelper.openWxApplets(XmAdSdk.getInstance().context, appId, originId, path, callback);
    }

    /**
     * 在应用内页面打开落地页
     * <p>
     * 宿主拦截或接管跳转时不再处理，否则启动AdHybridActivity。
     * </p>
     *
     * @param url 落地页链接
     * @param model 广告模型
     */
    public static void openHybridPage(String url, AdSDKAdapterModel model) {
        // A null model opens nothing.
        if (model == null) {
            return;
        }
        // If the host's interceptorJump returns true, the host has taken over this URL.
        if (XmAdSdk.getInstance().config != null
                && XmAdSdk.getInstance().config.getXmSelfConfig() != null
                && XmAdSdk.getInstance().config.getXmSelfConfig().interceptorJump(url, toSimpleAdModel(model))) {
            return;
        }
        // With no SDK config, no page is opened.
        if (XmAdSdk.getInstance().config != null) {
            ParcelableJump jumpModel = buildAdWebModel(url, model);
            // The fragment is offered to the host first; AdHybridActivity is started only when
            // there is no self config or jump returns false.
            IHybridFragment fragment = HybridAdPageHelper.createHybridFragment(jumpModel, false);
            if (XmAdSdk.getInstance().config.getXmSelfConfig() == null
                    || !XmAdSdk.getInstance().config.getXmSelfConfig().jump(fragment)) {
                final Intent intent = AdActivityLauncher.createActivityIntent(XmAdSdk.getInstance().context,
                        "AdHybridActivity");
                // If AdActivityLauncher cannot build the intent, no page opens; otherwise the
                // activity starts 10 ms later on the UI thread.
                if (intent != null) {
                    intent.putExtra("jumpModel", jumpModel);
                    TaskManager.getInstance().runOnUiThreadDelay(new Runnable() {
                        @Override
                        public void run() {
                            AdCommonUtils.startActivitySafely(XmAdSdk.getInstance().context, intent);
                        }
                    }, 10);
                }
            }
        }
    }

    /**
     * 弹出拨号对话框
     * <p>
     * 对话框包括品牌名称、电话号码和确认/取消按钮。
     * </p>
     *
     * @param activity 活动上下文
     * @param model 广告模型，包含电话号码和品牌信息
     */
    static void showDialDialog(final Activity activity, final AdSDKAdapterModel model) {
        // 创建通用对话框
        CommonDialog titledDialog = new CommonDialog(activity)
                .setTitle(TextUtils.isEmpty(model.getProviderName()) ? null : model.getProviderName() + "官方热线");
        // The real link is shown as the message and dialed as "tel:" plus that link. The title is
        // null when the provider name is empty.
        titledDialog.messageText = model.getRealLink();
        CommonDialog commonDialog = titledDialog
                .setOkAction("立即拨打", new CommonDialog.ButtonCallback() {
                    @Override
                    public void onAction() {
                        // 用户点击确认按钮后，启动拨号应用
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + model.getRealLink()));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // ACTION_DIAL only fills in the dialer; the user still has to place the
                        // call.
                        AdCommonUtils.startActivitySafely(XmAdSdk.getInstance().context, intent);
                    }
                });
        commonDialog.cancelText = "残忍取消";
        // 设置对话框关闭监听，关闭时关闭透明Activity
        commonDialog.setDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Dismissal closes the translucent activity even when the dialog was shown on the
                // host's top activity.
                TaskManager.getInstance().runOnUiThreadAuto(new Runnable() {
                    @Override
                    public void run() {
                        TranslucentActivityManager.getInstance().closeTranslucentActivity();
                    }
                });
            }
        });
        // The dialog appears only after this call adds the OK and cancel buttons.
        commonDialog.setupOkAndCancel();
    }

    /**
     * 在系统浏览器中打开网页链接
     *
     * @param context 上下文
     * @param link 链接URL
     */
    private static void openWebLink(final Context context, String link) {
        // An empty link opens nothing.
        if (TextUtils.isEmpty(link)) {
            return;
        }
        // 构建VIEW action intent用于打开链接
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        // 如果是非Activity上下文，则添加新任务标志
        if (!(context instanceof Activity)) {
            // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // 延迟在UI线程上执行打开
        TaskManager.getInstance().runOnUiThreadDelay(new Runnable() {
            @Override
            public void run() {
                // The start runs 10 ms later on the UI thread, like the hybrid page and deep-link
                // opens.
                AdCommonUtils.startActivitySafely(context, intent);
            }
        }, 10);
    }

    /**
     * 处理下载类广告的下载动作
     *
     * @param context 上下文
     * @param adapterModel 广告模型
     */
    private static void handleDownloadAction(Context context, AdSDKAdapterModel adapterModel) {
        // Hands the context and model to XmDownloadTaskManager, which handles the download.
        XmDownloadTaskManager.getInstance()
                .handleDownloadActionByAdModel(context, adapterModel, true);
    }

    /**
     * 点击完成监听器接口
     * <p>
     * 在广告点击处理完成后调用，用于通知点击流程已结束。
     * </p>
     */
    public interface ClickOverListener extends IClickOver {

        /**
         * 点击处理完成回调
         */
        void onClickOver();
    }
}
