/*
 * Holds one ad source's configuration: integer codes for ad types, open modes, access types and
 * strategies, string codes for partners, and the per-source fields that AdConfigParser fills from
 * each entry of a response's "sourceArr". The constructor sets the four identifying values, and
 * every other field keeps its default until a setter runs; the parser calls setters for most
 * fields right after construction. Fields are public and also have getters and setters, so both
 * routes read and write the same state. toLog and toString render the values for debug output.
 */
package com.smart.system.advertisement.config;

import java.io.Serializable;

public class AdConfigData implements Serializable {

    //广电广告类型：OSPLASH=1, OINTER=2, OFEEDPICTURE=3, OFEEDVIDEO=4, OFEEDALL=5, OBANNERDELETE=6,
    // OBANNERNODETETE=7, OALLSCREENPICTURE=8, OFEEDPURE=9, THREEIMAGE=9, OREWARD=10,
    // OFEEDLEFTIMAGE=12, OFEEDVERTICALIMAGE=13,
    public final static int OSPLASH = 1;//广电的开屏广告
    public final static int OINTER = 2;//广电的插屏广告
    public final static int OFEEDPICTURE = 3;//广电的丝状图片广告
    public final static int OFEEDVIDEO = 4;//广电的丝状视频广告
    public final static int OFEEDALL = 5;//广电的丝状集合广告
    public final static int OBANNERDELETE = 6;// 广电的免费Banner广告
    public final static int OBANNERNODETETE = 7;// 广电的收费Banner广告
    public final static int OALLSCREENPICTURE = 8;//广电的全屏广告
    /**
     * OFEEDPURE and THREEIMAGE share the value 9, so any comparison of adType against one of them
     * also matches the other.
     */
    public final static int OFEEDPURE = 9;//广电的纯净模式广告，同三图广告
    public final static int THREEIMAGE = 9;//广电 三图广告
    public final static int OREWARD = 10;//广电的奖励视频广告
    public final static int ODRAW_EXPRESS_AD = 11;//TT的下载安装插屏广告
    public final static int OFEEDLEFTIMAGE = 12;//广电的左边图丝状广告
    public final static int OFEEDVERTICALIMAGE = 13;//广电的竖直丝状大图广告
    /**
     * These codes reuse values from the list above: LEFTIMAGE equals OREWARD (10), LEFTIMAGEMINI
     * equals ODRAW_EXPRESS_AD (11), BIGIMAGE equals OALLSCREENPICTURE (8), INTERACTION equals
     * OBANNERNODETETE (7) and INTERACTION_VIDEO equals OFEEDLEFTIMAGE (12), so an adType value
     * alone cannot tell these pairs apart.
     */
    public final static int LEFTIMAGE = 10;
    public final static int LEFTIMAGEMINI = 11;
    public final static int BIGIMAGE = 8;
    public final static int INTERACTION = 7;//交互式广告
    public final static int INTERACTION_VIDEO = 12;//交互式视频广告
    public final static int NATIVE_INTERACTION_PORT = 16;
    public final static int NATIVE_INTERACTION_LAND = 17;
    //播放器广告类型：PSPLASH=1;//播放器的开屏广告 PEXPRESS=2;//播放器的模板广告 PNATIVE=3;//播放器的原生广告  PBANNER=4;//播放器的续播悬浮广告 PFEED=5;//播放器选集中的bbad
    // PREWARD=6;//播放器的奖励视频广告 P_NATIVE_BIGIMG=13;播放器的大图原生广告 P_NATIVE_SMALLIMG=14;播放器的小图原生广告
    // PSPLASH_LAND=15;//播放器的横版开屏广告
    public final static int PSPLASH = 1;
    /**
     * The player codes use the same numeric range as the codes above (PSPLASH is 1 like OSPLASH,
     * PNATIVE is 3 like OFEEDPICTURE), so adType alone does not show which group a value belongs
     * to.
     */
    public final static int PSPLASH_LAND = 15;
    public final static int PEXPRESS = 2;
    public final static int PFEED = 5;
    public final static int PREWARD = 6;
    public final static int PNATIVE = 3;
    public final static int PBANNER = 4;
    public final static int P_NATIVE_BIGIMG = 13;
    public final static int P_NATIVE_SMALLIMG = 14;

    /**
     * 0 is also what the parser gets from optInt when "om" is absent, so a missing open mode ends
     * up as this value.
     */
    public final static int OPENMODEDEFAULT = 0;//广告打开方式外部浏览器
    public final static int OPENMODEINNERWEB = 1;//广告打开方式APP内部

    /**
     * isAPIAD compares only against AT_API, so any value other than 1, not just 0, is treated as
     * SDK access.
     */
    public final static int AT_SDK = 0;//接入类型 SDK
    public final static int AT_API = 1;//接入类型 API

    //有协议广告商
    //TC腾讯 BD百度 BMOB百多分 TT头条 DN当牛新闻  KJ科教频道 ZK掌酷 JJ金鸡  GN果娘(暂停使用) UM友盟(暂停使用) SM神马(暂停使用) SG搜狗(暂停使用)
    public final static String TENCENT = "TC";//腾讯GDT广告SDK
    /**
     * Partner codes are plain strings stored in partnerName; the parser copies each source's "i"
     * key as received, with no check against this list.
     */
    public final static String BD = "BD";//百度广告SDK
    public final static String TOUTIAO = "TT";//头条广告SDK
    public final static String SOGOU = "SG";//搜狗aoid广告SDK
    public final static String BDMOB = "BMOB";//百多分广告
    public final static String JD = "JD";//新加返回的广告商，暂无意义
    public final static String DONEWS = "DN";//当牛新闻广告SDK
    public final static String KJ = "KJ";//科教频道广告SDK
    public final static String ZHANGKU = "ZK";//掌酷广告SDK
    public final static String JJ = "JJ";//金鸡单子广告
    public final static String GOOGLE = "GOOGLE";//谷歌aoid广告SDK

    //无协议广告商
    public final static String OPPO = "OPPO";//OPPO
    public final static String VIVO = "VIVO";//VIVO
    public final static String MOBGI = "MOBGI";//MOBGI
    public final static String XIAOMI = "XIAOMI";//XIAOMI
    public final static String TTGM = "TTGM";//TTGM
    //播放器 广告类型
    public final static String PLAYAD = "PAD";

    //暂停使用
    public final static String GN = "GN";//豌豆果娘广告SDK(暂停使用)
    public final static String UM = "UM";//友盟广点通API广告SDK(暂停使用)
    public final static String SM = "SM";//神马aoid广告SDK(暂停使用)
    public final static String PLB = "PLB";//话匣子单子广告(暂停使用)


    /**
     * The parser falls back to ADPLOY_SINGLE when a data entry has no "ploy" key; values outside 1
     * to 4 are stored unchanged.
     */
    public final static int ADPLOY_SINGLE = 1;//竞价
    public final static int ADPLOY_SERIAL = 2;//串行
    public final static int ADPLOY_PARALLE = 3;//并行
    public final static int ADPLOY_MIX = 4;//混合

    /**
     * Shared by every source built from the same data entry, and also the key of that entry's list
     * in AdConfigParser.configMap.
     */
    public String adId;//此条广告配置对应的ID
    public String adName;//此条广告名称
    /**
     * Set only through the constructor; the parser passes the data entry's "t", so every source in
     * one list carries the same type.
     */
    public int adType;//类型
    public int adOpenMode = OPENMODEDEFAULT;//打开方式

    /**
     * The "TC" default holds only for objects the parser does not fill, since it always calls
     * setPartnerName with optString("i"), an empty string when the key is absent.
     */
    public String partnerName = TENCENT;//合作方名称
    public String partnerAppId;//合作方的广告AppId

    public String partnerPosId;//合作方的广告代码位ID

    /**
     * The parser also overwrites this with optString("ch"), so a parsed source without "ch" gets
     * an empty string rather than this default.
     */
    public String partnerChannel = "AD_D1009_Video";//广告渠道   谷歌广告需要设置

    public int partnerType;//合作方的广告类型，目前小于10000默认是http(s)接入,大于等于10000是SDK接入

    /**
     * The parser copies the data entry's "td" here, so all sources of one entry share the same
     * value.
     */
    public long priorityTime;//分组优先级分组相关，合作方发起请求时的耗时，小于10000默认是http(s)接入,大于等于10000是SDK接入

    /**
     * Read back through getPriority; the parser sorts each source list ascending on this value.
     */
    public int requestPriority;//分组优先级分组相关，合作方发起请求的请求优先级，请求失败不累加，主要用于发起多次请求

    /**
     * The parser uses 30 when the source has no "count" key.
     */
    public int requestCount;//分组优先级分组相关，合作方发起请求的次数,请求失败累加

    public int partnerAccessType=AT_SDK;//合作接入类型AT_API

    public int adPloy=ADPLOY_SINGLE;//广告策略 ADPLOY_SINGLE;ADPLOY_PARALLE;ADPLOY_SERIAL;ADPLOY_MIX

    /**
     * TT返回的广告类型，国内，国外
     * **/
    public String mJJAPICp = "unknow";
    /**
     * The parser stores "weight" here with the same default of 10; setmAdWeight does not enforce
     * the 10-99 range.
     */
    private int mAdWeight = 10;//广告权重 取值：10-99，默认值10
    /**
     * The parser derives this from an integer "mod": 45 becomes 45 / 100.0 = 0.45, and a missing
     * key gives 30, which matches this 0.3 default.
     */
    private double mAdMod = 0.3;//竞价参数 取值0.00-0.99，默认值0.30:本平台出价=次优出价×(1+mod)；
    //当无缓存或缓存过期时是否走网络请求 true走正常网络请求
    public boolean cacheSwitch = false;
    /**
     * Like cacheSwitch, this is true only when the parser reads exactly 1; the parser also
     * overwrites the cache count, validity, interval and return flag below, so cacheValid's
     * 1,800,000 ms default (30 * 60 * 1000) becomes 0 for a parsed source without "cv".
     */
    public boolean cacheAssistSwitch = false;
    //最大缓存数量
    public int maxCahceCount = 0;
    //缓存有效时间 单位毫秒
    public long cacheValid = 30 * 60 * 1000;
    //广告点击的时间间隔
    public long showIntervalTime = 0;
    // 0 不是直接返回第一条广告 1 直接返回第一条广告
    public int immedidateReturn = 0;
    /**
     * Copied from the source's "sid"; 0 when the key is absent.
     */
    public int partnerAdslotSid;//广告sid

    /**
     * Only these four values are required: partnerAppId and partnerPosId come from the source
     * object, adId and adType from its enclosing data entry.
     */
    public AdConfigData(String partnerAppId, String partnerPosId, String adId, int adType) {
        this.partnerAppId = partnerAppId;
        this.partnerPosId = partnerPosId;
        this.adId = adId;
        this.adType = adType;
    }

    public String getAdId() {
        return adId;
    }

    public String getAdName() {
        return adName;
    }

    public void setAdOpenMode(int adOpenMode) {
        this.adOpenMode = adOpenMode;
    }

    public int getAdOpenMode() {
        return adOpenMode;
    }

    public int getAdType() {
        return adType;
    }

    public String getPartnerName() {
        return partnerName;
    }

    public String getPartnerAppId() {
        return partnerAppId;
    }

    public String getPartnerPosId() {
        return partnerPosId;
    }

    public int getPartnerType() {
        return partnerType;
    }

    public long getPriorityTime() {
        return priorityTime;
    }

    /**
     * Named getPriority but returns requestPriority; AdConfigParser.compareByPriority orders
     * sources with it.
     */
    public int getPriority() {
        return requestPriority;
    }

    public int getRequestCount() {
        return requestCount;
    }

    public void setPartnerType(int paType) {
        partnerType = paType;
    }

    public void setPriorityTime(long prTime) {
        priorityTime = prTime;
    }

    public void setPriority(int priority) {
        requestPriority = priority;
    }

    public void setRequestCount(int reqCnt) {
        requestCount = reqCnt;
    }

    public void setAdName(String adName) {
        this.adName = adName;
    }

    public void setPartnerName(String partnerName) {
        this.partnerName = partnerName;
    }

    public boolean isAPIAD() {
        return partnerAccessType == AT_API;
    }

    public String getPartnerChannel() {
        return partnerChannel;
    }

    public void setPartnerChannel(String partnerChannel) {
        this.partnerChannel = partnerChannel;
    }

    public void setPartnerAccessType(int partnerAccessType) {
        this.partnerAccessType = partnerAccessType;
    }

    public int getPartnerAccessType() {
        return partnerAccessType;
    }

    public int getAdPloy() {
        return adPloy;
    }

    public void setAdPloy(int adPloy) {
        this.adPloy = adPloy;
    }

    public int getmAdWeight() {
        return mAdWeight;
    }

    public void setmAdWeight(int mAdWeight) {
        this.mAdWeight = mAdWeight;
    }

    public double getmAdMod() {
        return mAdMod;
    }

    public void setmAdMod(double mAdMod) {
        this.mAdMod = mAdMod;
    }

    public void setCacheSwitch(boolean cacheSwitch) {
        this.cacheSwitch = cacheSwitch;
    }

    public void setCacheAssistSwitch(boolean cacheAssistSwitch) {
        this.cacheAssistSwitch = cacheAssistSwitch;
    }

    public void setMaxCahceCount(int maxCahceCount) {
        this.maxCahceCount = maxCahceCount;
    }

    public void setCacheValid(long cacheValid) {
        this.cacheValid = cacheValid;
    }

    public void setShowIntervalTime(long showIntervalTime) {
        this.showIntervalTime = showIntervalTime;
    }

    public void setImmedidateReturn(int immedidateReturn) {
        this.immedidateReturn = immedidateReturn;
    }

    public int getPartnerAdslotSid() {
        return partnerAdslotSid;
    }

    public void setPartnerAdslotSid(int partnerAdslotSid) {
        this.partnerAdslotSid = partnerAdslotSid;
    }

    /**
     * Covers more fields than toString, including access type, strategy, weight, mod and both
     * cache switches, and the parser logs it for each source; cache count, validity, show interval
     * and immediate-return are not included.
     */
    public String toLog() {
        return "["
                + "adId= " + adId
                + ", adName= " + adName
                + ", adType= " + adType
                + ", adOpenMode= " + adOpenMode
                + ", partnerName= " + partnerName
                + ", partnerAppId= " + partnerAppId
                + ", partnerPosId= " + partnerPosId
                + ", partnerChannel= " + partnerChannel
                + ", partnerType= " + partnerType
                + ", priorityTime= " + priorityTime
                + ", requestPriority= " + requestPriority
                + ", requestCount= " + requestCount
                + ", partnerAccessType= " + partnerAccessType
                + ", adPloy= " + adPloy
                + ", mAdWeight= " + mAdWeight
                + ", mAdMod= " + mAdMod
                + ", cs= " + cacheSwitch
                + ", cas= " + cacheAssistSwitch
                + ", partnerAdslotSid= " + partnerAdslotSid
                + "]";
    }

    @Override
    public String toString() {
        // codeId is Object.hashCode, because this class does not override it, so it identifies the
        // instance rather than its field values.
        return "["
                + "id= " + adId
                + ", name= " + adName
                + ", p-Name= " + partnerName
                + ", p-AppId= " + partnerAppId
                + ", p-PosId= " + partnerPosId
                + ", adType= " + adType
                + ", partnerType= " + partnerType
                + ", priority= " + requestPriority
                + ", codeId= " + hashCode()
                + "]";
    }
}
