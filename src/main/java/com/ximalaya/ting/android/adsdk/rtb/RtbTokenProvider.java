/*
 * Builds real-time-bidding token strings for ad requests, each entry shaped as
 * positionId:URL-encoded-token, with entries joined by commas. Raw tokens come from modules looked
 * up in ModuleRegistry. RtbAdInfo serves the CSJ-side getters and is cached in a field after the
 * first successful lookup. RtbTagInfo supplies the GDT tag and is looked up again on every call.
 * The single-position encoders wrap those getters, and the list encoders loop over the
 * single-position encoders. getRtbTokenList instead reads the position list from
 * RtbConfigManager's model for a tag and picks a getter from each item's adType.
 */
package com.ximalaya.ting.android.adsdk.rtb;

import android.content.Context;
import android.text.TextUtils;

import com.ximalaya.ting.android.adsdk.base.log.Logger2;
import com.ximalaya.ting.android.adsdk.bridge.inner.rtb.ISdkRtbTokenImpl;
import com.ximalaya.ting.android.adsdk.s2srtb.bean.XmAdRtbItemModel;
import com.ximalaya.ting.android.adsdk.s2srtb.bean.XmAdRtbModel;
import com.ximalaya.ting.android.adsdk.s2srtb.info.RtbAdInfo;
import com.ximalaya.ting.android.adsdk.s2srtb.info.RtbTagInfo;
import com.ximalaya.ting.android.adsdk.s2srtb.module.ModuleRegistry;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.List;

/**
 * RTB token 提供者
 */
public final class RtbTokenProvider implements ISdkRtbTokenImpl {

    /**
     * The holder class is initialised on the first call, so the one instance is created then, and
     * JVM class-initialisation rules keep it to a single instance.
     */
    public static RtbTokenProvider getInstance() {
        return SingletonHolder.INSTANCE;
    }

    static final class SingletonHolder {

        private static RtbTokenProvider INSTANCE = new RtbTokenProvider();

        private SingletonHolder() {

        }
    }

    /**
     * Shared by the four CSJ getters; it stays null and the lookup is retried on each call until
     * the registry holds an RtbAdInfo.
     */
    RtbAdInfo cachedModule;

    @Override
    public String getCsjRtbTokenByAdType(int adType, String dspPositionId, boolean isVideo) {
        if (cachedModule == null) {
            cachedModule = ModuleRegistry.get(RtbAdInfo.class);
        }
        Logger2.info("--------msg_rtb", " ------ getRtbToken  --  moduleApi = " + cachedModule);
        if (cachedModule == null) return null;
        return cachedModule.getDspToken();
    }

    @Override
    public String getCsjSplashRtbToken(String sdkPositionId, boolean isSplash) {
        if (cachedModule == null) {
            cachedModule = ModuleRegistry.get(RtbAdInfo.class);
        }
        Logger2.info("--------msg_rtb", " ------ getRtbToken  --  moduleApi = " + cachedModule);
        if (cachedModule == null) return null;
        return cachedModule.getDspName();
    }

    @Override
    public String getCsjVideoRtbToken(String sdkPositionId, boolean isVideo) {
        if (cachedModule == null) {
            cachedModule = ModuleRegistry.get(RtbAdInfo.class);
        }
        Logger2.info("--------msg_rtb", " ------ getRtbToken  --  moduleApi = " + cachedModule);
        if (cachedModule == null) return null;
        return cachedModule.getDspUrl();
    }

    @Override
    public String getCsjFeedRtbToken(String sdkPositionId, boolean isFeed) {
        if (cachedModule == null) {
            cachedModule = ModuleRegistry.get(RtbAdInfo.class);
        }
        Logger2.info("--------msg_rtb", " ------Feed  getRtbToken  --  moduleApi = " + cachedModule);
        if (cachedModule == null) return null;
        return cachedModule.getDspToken();
    }

    @Override
    public boolean isCSJAd(int ad_type) {
        // True only for 10014 or 10026.
        return ad_type == AdType.CSJ_AD || ad_type == AdType.CSJ_AD_ALT;
    }

    @Override
    public boolean isGdtAd(int ad_type) {
        // True only for 4 or 8.
        return ad_type == AdType.GDT_AD || ad_type == AdType.GDT_AD_ALT;
    }

    private static boolean isCsjVideoAd(int ad_type) {
        // Only 10026 counts as video, so a CSJ item of type 10014 is fetched with isVideo false.
        return ad_type == AdType.CSJ_AD_ALT;
    }

    @Override
    public boolean isSupportRtbAdType(int ad_type) {
        // Exactly the union of isGdtAd and isCSJAd.
        return ad_type == AdType.GDT_AD ||
                ad_type == AdType.GDT_AD_ALT ||
                ad_type == AdType.CSJ_AD ||
                ad_type == AdType.CSJ_AD_ALT;
    }

    public interface AdType {
        int GDT_AD = 4;//优量汇
        int GDT_AD_ALT = 8;//优量汇另一个id
        int CSJ_AD = 10014;//穿山甲
        int CSJ_AD_ALT = 10026;//穿山甲视频
        int AD_TYPE_5 = 5;
        int AD_TYPE_2 = 2;
    }

    @Override
    public String getCsjRtbEncodeTokenByPositionList(int adType,boolean isVideo, List<String> dspPositionIdList) {
        // A null or empty list yields "", not null.
        if (dspPositionIdList != null && dspPositionIdList.size() > 0) {
            StringBuilder tokenStringBuilder = new StringBuilder();
            for (int i = 0; i < dspPositionIdList.size(); i++) {
                String dspPositionId = dspPositionIdList.get(i);
                // Blank ids are skipped and produce no entry.
                if (!TextUtils.isEmpty(dspPositionId)) {
                    String dspToken = "";
                    // An encoding failure is swallowed and leaves dspToken empty, so that position
                    // is dropped instead of failing the whole list.
                    try {
                        dspToken = getCsjRtbEncodeTokenByPosition(adType,dspPositionId,isVideo);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (!TextUtils.isEmpty(dspToken)) {
                        tokenStringBuilder.append(dspToken);
                        // A comma follows every appended entry except at the last index. If the
                        // last ids yield nothing, one comma is left dangling. For ids [a,b,c]
                        // where c has no token, the builder holds "a:x,b:y,".
                        if (i != dspPositionIdList.size() - 1) {
                            tokenStringBuilder.append(",");
                        }
                    }
                }
            }
            Logger2.info("--------msg_rtb_list", " ----- 竞价 get csj SDkRtbTokenList = " + tokenStringBuilder.toString());
            String result = tokenStringBuilder.toString();
            //去掉末尾多余的逗号
            try {
                // Removes that one trailing comma. Only one can occur, because commas are appended
                // only together with a token.
                if (!TextUtils.isEmpty(result) && result.endsWith(",")) {
                    result = result.substring(0, result.length() - 1);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }
        return "";
    }

    @Override
    public String getGdtRtbEncodeTokenByPositionList(List<String> dspPositionIdList) {
        if (dspPositionIdList != null && dspPositionIdList.size() > 0) {
            StringBuilder tokenStringBuilder = new StringBuilder();
            for (int i = 0; i < dspPositionIdList.size(); i++) {
                String dspPositionId = dspPositionIdList.get(i);
                if (!TextUtils.isEmpty(dspPositionId)) {
                    String dspToken = "";
                    try {
                        dspToken = getGdtRtbEncodeTokenByPosition(dspPositionId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (!TextUtils.isEmpty(dspToken)) {
                        tokenStringBuilder.append(dspToken);
                        if (i != dspPositionIdList.size() - 1) {
                            tokenStringBuilder.append(",");
                        }
                    }
                }
            }
            Logger2.info("--------msg_rtb_list", " ----- 竞价 get gdt SDkRtbTokenList = " + tokenStringBuilder.toString());
            String result = tokenStringBuilder.toString();
            //去掉末尾多余的逗号
            try {
                if (!TextUtils.isEmpty(result) && result.endsWith(",")) {
                    result = result.substring(0, result.length() - 1);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }
        return "";
    }

    @Override
    public String getCsjRtbEncodeTokenByPosition(int adType,String dspPositionId, boolean isVideo) throws Exception {
        // URLEncoder does form encoding, so position "123" with token "a b" gives "123:a+b". An
        // empty or null token gives "".
        String localCsjToken = getCsjRtbTokenByAdType(adType,dspPositionId, isVideo);
        if (!TextUtils.isEmpty(localCsjToken)) {
            //格式为 代码位:URL编码后的token
            return dspPositionId + ":" + URLEncoder.encode(localCsjToken, "utf-8");
        }

        return "";
    }

    @Override
    public String getGdtRtbEncodeTokenByPosition(String dspPositionId) throws Exception {
        // The position id only labels the entry; the token is the same for every position.
        String localGdtToken = getGdtRtbToken();
        if (!TextUtils.isEmpty(localGdtToken)) {
            //格式为 代码位:URL编码后的token
            return dspPositionId + ":" + URLEncoder.encode(localGdtToken, "utf-8");
        }
        return "";
    }

    @Override
    public String getGdtRtbToken() {
        // The local variable shadows the RtbAdInfo field. This module is not cached, and a missing
        // module yields "" where the CSJ getters return null.
        RtbTagInfo cachedModule = ModuleRegistry.get(RtbTagInfo.class);
        Logger2.info("--------msg_rtb", " ------ getRtbToken  --  moduleApi = " + cachedModule);
        if (cachedModule == null) return "";
        return cachedModule.getTag();
    }

    private static void logTokenRoundTrip(String dspPositionId, String dspOriginToken, String dspEncodedToken) {
        if (!TextUtils.isEmpty(dspOriginToken) && !TextUtils.isEmpty(dspEncodedToken)) {
            Logger2.error("-----msg_rtb", "代码位id = " + dspPositionId);
            Logger2.error("-----msg_rtb", "token编码前数据 = " + dspOriginToken);
            Logger2.error("-----msg_rtb", "token代码位编码后数据 = " + dspEncodedToken);
            String decodeTokenAfterEncode = null;
            try {
                decodeTokenAfterEncode = URLDecoder.decode(dspEncodedToken, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            Logger2.error("-----msg_rtb", "token代码位编码后尝试对编码后的数据重新解码得到的数据 = " + decodeTokenAfterEncode);
            Logger2.error("-----msg_rtb", "token代码位编码后尝试对编码后的数据重新解码得到的数是否一致 = " + dspOriginToken.equals(decodeTokenAfterEncode));
        }
    }

    public String getRtbTokenList(Context context, String dspAdTag, int adType) throws Exception {
        // Returns "" for a null context, a blank tag, a missing model or an empty rtbList.
        if (context == null) return "";
        if (TextUtils.isEmpty(dspAdTag)) return "";
        XmAdRtbModel xmAdRtbModel = RtbConfigManager.getInstance().getRtbModel(context, dspAdTag);
        if (xmAdRtbModel == null) return "";
        if (xmAdRtbModel.rtbList == null || xmAdRtbModel.rtbList.size() <= 0) return "";

        //根据 dspAdTag 获取竞价代码位数据,生成 代码位:token,代码位:token 格式的数据
        StringBuilder tokenStringBuilder = new StringBuilder();
        for (int i = 0; i < xmAdRtbModel.rtbList.size(); i++) {
            XmAdRtbItemModel xmAdRtbItemModel = xmAdRtbModel.rtbList.get(i);
            // Null items are skipped.
            if (xmAdRtbItemModel == null) {
                continue;
            }
            int childDspType = xmAdRtbItemModel.adType;
            String token;
            // The getter is chosen by the item's own type, but the CSJ call below passes the outer
            // adType. isVideo comes from the item's type.
            if (isGdtAd(childDspType)) {
                token = getGdtRtbToken();
            } else if (isCSJAd(childDspType)) {
                    token = getCsjRtbTokenByAdType(adType,xmAdRtbItemModel.dspPositionId, isCsjVideoAd(xmAdRtbItemModel.adType));
            } else {
                // Types outside both sets produce no entry.
                token = "";
            }
            if(!TextUtils.isEmpty(token)){
                try {
                    // Same position:encoded-token format as the single-position encoders. If
                    // encoding throws, the entry is left out.
                    String encodeToken = URLEncoder.encode(token,"utf-8");
                    tokenStringBuilder.append(xmAdRtbItemModel.dspPositionId).append(":").append(encodeToken);
                    // Same trailing-comma behaviour as the list encoders when the last items add
                    // nothing.
                    if(i != xmAdRtbModel.rtbList.size()-1){
                        tokenStringBuilder.append(",");
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
        Logger2.info("--------msg", " ----- 竞价 getSDkRtbTokenList = " + tokenStringBuilder.toString());
        String result = tokenStringBuilder.toString();
        //去掉末尾多余的逗号
        try {
            // result is never null here, so no empty check is needed before endsWith.
            if (result.endsWith(",")) {
                result = result.substring(0, result.length() - 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

}
