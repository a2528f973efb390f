/*
 * Fetches the remote ad configuration once, when the singleton is first built. If the main info ad
 * is enabled, it then fetches slot ids and initializes the ad SDK. Getters expose config sections
 * only when the whole chain is present and adOpen is 1. Load methods fill the public ad lists
 * asynchronously and signal AdLoadCallback, with loadMainListAd chaining into loadMainWinAd.
 * shouldShowAd decides per track whether an incentive ad applies from login and VIP state, urge-ad
 * rules and persisted flags; adConfig and slotIdsMap stay null until their network responses
 * arrive, so earlier calls see no ads.
 */
package com.ximalaya.ting.android.miyataopensdk;

import android.content.Context;

import androidx.annotation.Nullable;

import com.ximalaya.ting.android.adsdk.AdSDK;
import com.ximalaya.ting.android.adsdk.external.INativeAd;
import com.ximalaya.ting.android.adsdk.external.INativeAdLoadListener;
import com.ximalaya.ting.android.adsdk.external.SDKConfig;
import com.ximalaya.ting.android.adsdk.external.XmLoadAdParams;
import com.ximalaya.ting.android.miyataopensdk.framework.data.model.ResponseData;
import com.ximalaya.ting.android.miyataopensdk.framework.data.model.adconfig.AdConfigModel;
import com.ximalaya.ting.android.miyataopensdk.framework.data.model.adconfig.AdSlotResp;
import com.ximalaya.ting.android.miyataopensdk.framework.data.model.adconfig.DirectCustomerAd;
import com.ximalaya.ting.android.miyataopensdk.framework.data.model.adconfig.MainInfoAd;
import com.ximalaya.ting.android.miyataopensdk.framework.data.model.adconfig.SdkAudioAd;
import com.ximalaya.ting.android.miyataopensdk.framework.data.model.adconfig.SigmobAd;
import com.ximalaya.ting.android.miyataopensdk.framework.data.model.adconfig.ThirdPartAd;
import com.ximalaya.ting.android.miyataopensdk.framework.data.model.adconfig.UrgeAd;
import com.ximalaya.ting.android.miyataopensdk.request.ApiRequests;
import com.ximalaya.ting.android.miyataopensdk.helper.LoginManager2;
import com.ximalaya.ting.android.opensdk.datatrasfer.AccessTokenManager;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.util.SharedPreferencesUtil;

import java.util.List;
import java.util.Map;

public class AdManager {

    /**
     * Lazily created on the first getInstance call and kept for the process; later contexts passed
     * to getInstance are ignored.
     */
    private static AdManager instance;
    /**
     * Context from the first getInstance call, reused for SharedPreferences and every AdSDK call.
     */
    private final Context appContext;

    private AdManager(Context context) {
        appContext = context;
        // Starting the config request here means it is issued once per instance, which is what the
        // "只调用一次" comment below relies on.
        loadAdConfig();
    }


    /**
     * Returns the cached instance whatever context is passed, so only the first caller's context
     * is ever stored.
     */
    public static AdManager getInstance(Context context) {
        if (instance == null) {
            instance = new AdManager(context);
        }
        return instance;
    }

    /**
     * Null until the config response arrives; every getter below then returns null.
     */
    private AdConfigModel adConfig;
    /**
     * Filled lazily by shouldShowUrgeAd from the Sigmob config, then cached.
     */
    private UrgeAd urgeAd;
    /**
     * Maps slot keys "1" (main list), "2" (main window) and "3" (second index) to SDK slot ids;
     * null until the slot response arrives, which makes all load methods skip.
     */
    private Map<String, Long> slotIdsMap;

    private void loadAdConfig() {
        // 获取配置信息 只调用一次
        ApiRequests.getAdConfig(new IDataCallBack() {
            @Override
            public void onSuccess(@Nullable Object object) {
                handleResponse((ResponseData<AdConfigModel>) object);
            }

            // Errors are dropped, so adConfig stays null and no ad SDK is initialized.
            @Override
            public void onError(int code, String message) {
            }

            private void handleResponse(@Nullable ResponseData<AdConfigModel> data) {
                if (data != null) {
                    adConfig = data.getData();
                    // True only when Sigmob is enabled and carries an urge ad; persisted so
                    // shouldShowUrgeAd can read it later.
                    boolean canPlayAudio = getSigmobAd2() != null && getSigmobAd2().getUrgeAd() != null;
                    // 是否可播放激励广告
                    SharedPreferencesUtil.getInstance(appContext).saveBoolean("OPENSDK_KEY_SDK_CAN_PLAY_AUDIO", canPlayAudio);
                    // The slot request and SDK init run only when the main info ad is enabled;
                    // otherwise slotIdsMap stays null.
                    if (getMainInfoAd() != null) {
                        initAdSdk();
                    }

                }


            }
        });
    }

    private void initAdSdk() {
        // Set before AdSDK.init so the SDK starts with this environment.
        SDKConfig.environmentId = 1;
        // 初始化广告SDK
        ApiRequests.getAdSlot(new IDataCallBack() {
            @Override
            public void onSuccess(@Nullable Object object) {
                handleResponse((ResponseData<AdSlotResp>) object);
            }

            @Override
            public void onError(int code, String message) {
            }

            private void handleResponse(@Nullable ResponseData<AdSlotResp> data) {
                if (data != null && data.getData() != null) {
                    // 初始化广告SDK
                    AdSDK.getInstance().init(appContext, new SDKConfig.Builder(String.valueOf(data.getData().getAppId()))
                            .isDebug(true)
                            .build());

                    // Assigned after init, so a non-null map implies the SDK has already been
                    // initialized.
                    slotIdsMap = data.getData().getSlotIdsMap();
                }
            }
        });
    }

    /**
     * Also requires the nested sdk config, so callers can call getSdkConfig() on the result
     * without a null check.
     */
    private ThirdPartAd getThirdPartAd2() {
        if (adConfig != null && adConfig.getSdkConfig() != null && adConfig.getSdkConfig().getThirdPartAd() != null && adConfig.getSdkConfig().getThirdPartAd().getSdkConfig() != null) {
            return adConfig.getSdkConfig().getThirdPartAd();
        } else return null;
    }

    public SigmobAd getSigmobAd2() {
        // An adOpen value other than 1 is treated as disabled and yields null.
        if (getThirdPartAd2() != null && getThirdPartAd2().getSdkConfig().getSigmobAd() != null && getThirdPartAd2().getSdkConfig().getSigmobAd().getAdOpen() == 1) {
            return getThirdPartAd2().getSdkConfig().getSigmobAd();
        } else return null;
    }

    public SdkAudioAd getSdkAudioAd() {
        if (adConfig != null && adConfig.getSdkConfig() != null && adConfig.getSdkConfig().getAudioAd() != null && adConfig.getSdkConfig().getAudioAd().getSdkAudioAd() != null && adConfig.getSdkConfig().getAudioAd().getSdkAudioAd().getAdOpen() == 1) {
            return adConfig.getSdkConfig().getAudioAd().getSdkAudioAd();
        } else return null;
    }

    public MainInfoAd getMainInfoAd() {
        if (getThirdPartAd2() != null && getThirdPartAd2().getSdkConfig().getMainInfoAd() != null && getThirdPartAd2().getSdkConfig().getMainInfoAd().getAdOpen() == 1) {
            return getThirdPartAd2().getSdkConfig().getMainInfoAd();
        } else return null;
    }

    public List<INativeAd> mainListAds;

    public List<INativeAd> secondIndexAds;

    /**
     * A show index of 0 disables loading. If the config is missing, the previous index is kept.
     * The callback runs once on each path: load error, success or skip.
     */
    public void loadSecondIndexAd(AdLoadCallback callback) {
        if (AdManager.getInstance(appContext).getMainInfoAd() != null && AdManager.getInstance(appContext).getMainInfoAd().getSecondIndex() != null) {
            secondIndexShowIndex = AdManager.getInstance(appContext).getMainInfoAd().getSecondIndex().getShowIndex();
        }
        if (secondIndexShowIndex != 0 && slotIdsMap != null && slotIdsMap.containsKey("3")) {
            XmLoadAdParams params = new XmLoadAdParams(String.valueOf(slotIdsMap.get("3")));
            AdSDK.getInstance().loadNativeAd(appContext, params, new INativeAdLoadListener<INativeAd>() {
                @Override
                public void onLoadError(int code, String message) {
                    // On error secondIndexAds keeps any list from an earlier load.
                    callback.onComplete();
                }

                @Override
                public void onNativeAdLoad(List<INativeAd> list) {
                    secondIndexAds = list;
                    callback.onComplete();
                }
            });
        } else {
            callback.onComplete();
        }
    }

    public DirectCustomerAd getDirectCustomerAd() {
        if (adConfig != null && adConfig.getSdkConfig() != null && adConfig.getSdkConfig().getDirectCustomerAd() != null && adConfig.getSdkConfig().getDirectCustomerAd().getAdOpen() == 1) {
            return adConfig.getSdkConfig().getDirectCustomerAd();
        } else return null;
    }

    /**
     * Extension albums never get an ad, and neither do logged-in VIP users on VIP-free or
     * VIP-unique tracks. Every other case defers to shouldShowUrgeAd. track is dereferenced unless
     * the album is an extension.
     */
    public boolean shouldShowAd(Track track, Album album) {
        if (album != null && album.isExtension) {
            return false;
        }
        if (AccessTokenManager.getInstanse().hasLogin() && LoginManager2.peekInstance().getLoginInfo() != null) {
            if (LoginManager2.peekInstance().getLoginInfo().isVip() && (track.getVipFreeListen() || track.getVipUniqueListen())) {
                return false;
            } else {
                return shouldShowUrgeAd(track, true, album);
            }
        } else {
            return shouldShowUrgeAd(track, false, album);
        }
    }

    private boolean shouldShowUrgeAd(Track track, boolean isLogin, Album album) {
        if (urgeAd == null) {
            if (getSigmobAd2() != null) {
                urgeAd = getSigmobAd2().getUrgeAd();
            }
        }

        // Default for unpaid tracks; it stands when there is no urge-ad config or the position
        // rule below is inactive.
        boolean isOk = !track.isPaid() && true;

        if (urgeAd != null) {
            boolean isCategoryConfigOk = true;
            // A null or empty category list, or a track without an album, accepts every category.
            if (urgeAd.getEffectCategoryIds() != null && urgeAd.getEffectCategoryIds().size() > 0 && track.getAlbum() != null) {
                isCategoryConfigOk = urgeAd.getEffectCategoryIds().contains(track.getAlbum().getCategoryId());
            }
            if ( !isCategoryConfigOk) {
                return false;
            }

            // 未配置生效类型时不展示
            boolean isTypeOk = false;
            // With no effect types configured isTypeOk stays false, which blocks the ad only when
            // the position rule below is active.
            if (urgeAd.getEffectTypes() != null && urgeAd.getEffectTypes().size() > 0) {
                //付费已经买了不展示任何广告。。。
                if (isLogin && album != null && album.isPaid() && album.isAuthorized()) {
                    isTypeOk = false;
                } else {
                    // Type 1 matches tracks that are not paid; type 2 matches tracks that are both
                    // paid and free.
                    if ((urgeAd.getEffectTypes().contains(1) && !track.isPaid()) ||
                            (urgeAd.getEffectTypes().contains(2) && track.isPaid() && track.isFree())) {
                        isTypeOk = true;
                    } else {
                        isTypeOk = false;
                    }
                }
            }


            // 展示位置配置无效时保持默认判断
            if (urgeAd.getShowIndex() != 0 && urgeAd.getShowCount() >= 0) {
                if (isTypeOk) {
                    if (track.getOrderNum() >= urgeAd.getShowIndex() && (track.getOrderNum() - urgeAd.getShowIndex()) % (urgeAd.getShowCount() + 1) == 0) {
                        isOk = true;
                    } else {
                        isOk = false;
                    }
                } else {
                    isOk = false;
                }
            }
        }

        // The flag defaults to true when never saved, so before the config arrives only isOk
        // decides. A track whose data id is already in the played set is suppressed.
        if (isOk && SharedPreferencesUtil.getInstance(appContext).getBoolean("OPENSDK_KEY_SDK_CAN_PLAY_AUDIO", true)) {
            //已经播放过了
            if (SharedPreferencesUtil.getInstance(appContext).getHashSet("OPENSDK_KEY_SDK_CAN_PLAY_AUDIO_IDS").contains(track.getDataId())) {
                return false;
            }
        } else {
            return false;
        }

        return isOk;
    }

    /**
     * Signals that a load sequence has finished, whether or not any ads were returned.
     */
    public interface AdLoadCallback {
        void onComplete();
    }

    /**
     * Copied from the config by the load methods; 0 disables the matching slot, and old values
     * persist if the config later lacks that section.
     */
    public int mainListShowIndex, secondIndexShowIndex, mainWinShowIndex;

    public List<INativeAd> mainWinAds;

    //主列表AD
    public void loadMainListAd(AdLoadCallback callback) {
        // The main window load always follows, whether this load errors, succeeds or is skipped,
        // so the caller's callback fires once, after both.
        if (AdManager.getInstance(appContext).getMainInfoAd() != null && AdManager.getInstance(appContext).getMainInfoAd().getMainList() != null) {
            mainListShowIndex = AdManager.getInstance(appContext).getMainInfoAd().getMainList().getShowIndex();
        }
        if (mainListShowIndex != 0 && slotIdsMap != null && slotIdsMap.containsKey("1")) {
            XmLoadAdParams params = new XmLoadAdParams(String.valueOf(slotIdsMap.get("1")));
            AdSDK.getInstance().loadNativeAd(appContext, params, new INativeAdLoadListener<INativeAd>() {
                @Override
                public void onLoadError(int code, String message) {
                    // On error the previous mainListAds is kept and the chain still continues.
                    loadMainWinAd(callback);
                }

                @Override
                public void onNativeAdLoad(List<INativeAd> list) {
                    mainListAds = list;
                    loadMainWinAd(callback);
                }
            });
        } else {
            loadMainWinAd(callback);
        }
    }

    //主窗口AD
    private void loadMainWinAd(AdLoadCallback callback) {
        // Uses slot "2"; as with the other loaders, the callback runs on each path, and a failed
        // load leaves mainWinAds unchanged.
        if (AdManager.getInstance(appContext).getMainInfoAd() != null && AdManager.getInstance(appContext).getMainInfoAd().getMainWin() != null) {
            mainWinShowIndex = AdManager.getInstance(appContext).getMainInfoAd().getMainWin().getShowIndex();
        }
        if (mainWinShowIndex != 0 && slotIdsMap != null && slotIdsMap.containsKey("2")) {
            XmLoadAdParams params = new XmLoadAdParams(String.valueOf(slotIdsMap.get("2")));
            AdSDK.getInstance().loadNativeAd(appContext, params, new INativeAdLoadListener<INativeAd>() {
                @Override
                public void onLoadError(int code, String message) {
                    callback.onComplete();
                }

                @Override
                public void onNativeAdLoad(List<INativeAd> list) {
                    mainWinAds = list;
                    callback.onComplete();
                }
            });
        } else {
            callback.onComplete();
        }
    }

}
