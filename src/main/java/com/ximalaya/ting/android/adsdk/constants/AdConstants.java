/*
 * Groups the SDK's shared constant values into nested interfaces, each one a namespace for a
 * single kind of value: numeric codes, remote-config keys, event names, play sources, scenes,
 * cover styles, position ids, and layout and alignment values. Fields declared in an interface are
 * implicitly public static final, and these int and String fields are compile-time constants that
 * the compiler copies into callers. A changed value therefore takes effect only in code that is
 * recompiled. There is no state and no method; callers compare incoming values against these.
 */
package com.ximalaya.ting.android.adsdk.constants;

/**
 * 常量的定义模块，不引入第三方
 */
public interface AdConstants {

    /**
     * The same number appears in several groups, for example 100 in Status, ModeCode and Mode, and
     * 16 in Config and ErrorCode, so a value read from data has meaning only together with the
     * group the caller checks it against.
     */
    interface Status {
        int STATUS_0 = 0;
        int STATUS_1 = 1;
        int STATUS_2 = 2;
        int STATUS_3 = 3;
        int STATUS_4 = 4;
        int STATUS_100 = 100;
    }

    /**
     * Members are not in numeric order (MODE_199 follows MODE_204), so adding a code needs a scan
     * of the whole group to avoid reusing a value.
     */
    interface ModeCode {
        int MODE_99 = 99;
        int MODE_100 = 100;
        int MODE_201 = 201;
        int MODE_202 = 202;
        int MODE_203 = 203;
        int MODE_204 = 204;
        int MODE_199 = 199;
        int MODE_1100 = 1100;
        int MODE_1201 = 1201;
        int MODE_1202 = 1202;
        int MODE_1203 = 1203;
        int MODE_1204 = 1204;
    }

    interface Mode {
        int MODE_1 = 1;
        int MODE_2 = 2;
        int MODE_100 = 100;
    }

    interface Config {
        int CONFIG_0 = 0;
        int CONFIG_1 = 1;
        int CONFIG_2 = 2;
        int CONFIG_3 = 3;
        int CONFIG_16 = 16;
        int CONFIG_17 = 17;
        int CONFIG_18 = 18;
        int CONFIG_24 = 24;
    }


    /**
     * These strings are matched as exact, case-sensitive keys, and their spelling is not uniform:
     * some start with a capital letter, and DOMAIN_WITH_COOKIE holds "domainWithcookie" with a
     * lower-case c. A new key must copy its value exactly rather than derive it from the constant
     * name.
     */
    interface RemoteConfigKey {
        String AD_OTHER_INSTALL_APK_LIST = "AdOtherInstallApkList";
        String USE_BITMAP_CHECK_H5 = "UseBitmapCheckH5";
        String READ_CHEATING_PARAMS = "readCheatingParams";
        String AD_DOWNLOAD_MAX_SIZE = "adDownloadMaxSize";
        String DOMAIN_WITH_COOKIE = "domainWithcookie";
        String CLOSE_AD_NEED_DIALOG_BY_POSITION_ID = "closeAdNeedDialogByPositionId";
        String CLOSE_COMPLAIN_REASONS = "closeComplainReasons";
        String THIRD_SDK_TIMEOUT_MS = "thirdSDKTimeoutMs";
        String HOME_FEED_THIRD_SDK_REQUEST_TIME = "homeFeedThirdSDKRequestTime";
        String DOWNLOAD_APK_INSTALL_WAIT_TIME = "downloadApkInstallWaitTime";
        String INSTALL_INTERCEPT_MODEL_LIST = "InstallInterceptModelList";
        String START_COUNT_DOWN_DURATION = "startCountDownDuration";
        String SPLASH_ERASER_STYLE_PARAM = "splashEraserStyleParam";
        String SPLASH_SENSOR_DIALOG_SHOW_RECORD_CLICK = "splashSensorDialogShowRecordClick";
        String SPLASH_SENSOR_DELAY = "splashSensorDelay";
        String SPLASH_SENSOR_VALUE = "splashSensorValue";
        String SPLASH_HAS_VIBRATION = "splashHasVibration";
        String GYROSCOPE_ENABLE = "gyroscopeEnable";
        String SHOW_SPLASH_AD_LOGO = "showSplashAdLogo";
        String SPLASH_FLIP_DISTANCE = "splashFlipDistance";
        String SPLASH_FLIP_ONLY_UP = "splashFlipOnlyUp";
        String SPLASH_CLICK_FILTER = "splashClickFilter";
        String SPLASH_MAX_SCALE_DISTANCE_ENABLE = "splashMaxScaleDistanceEnable";
        String SPLASH_MAX_SCALE_DISTANCE = "splashMaxScaleDistance";
        String SPLASH_MAX_SCALE_DISTANCE_NEGATIVE = "splashMaxScaleDistanceNegative";
        String DEFAULT_MARKET_PACKAGE_NAME = "defaultMarketPackageName";
        String OFFLINE_RESOURCE = "offlineResource";
        String OFFLINE_RESOURCE_APM_CONF = "offlineResourceApmConf";
        String USE_NEW_DOG_PORTAL_SERVER = "useNewDogPortalServer";
        String HYBRID_INTERNAL_DOMAIN = "hybridInternalDomain";
        String CHECK_APK_INSTALL_STATE = "checkApkInstallState";
        String SPLASH_SHAKE_SPEED = "splashShakeSpeed";
        String SPLASH_FLIP_AREA = "splashFlipArea";

    }

    /**
     * Small values and five-digit ones are mixed and unsorted (CODE_23806 comes first, CODE_23802
     * and CODE_23805 last), so check every member before adding one.
     */
    interface ErrorCode {
        int CODE_23806 = 23806;
        int CODE_23801 = 23801;
        int CODE_23803 = 23803;
        int CODE_23804 = 23804;
        int CODE_8 = 8;
        int CODE_12 = 12;
        int CODE_13 = 13;
        int CODE_14 = 14;
        int CODE_15 = 15;
        int CODE_16 = 16;
        int CODE_17 = 17;
        int CODE_18 = 18;
        int CODE_19 = 19;
        int CODE_20 = 20;
        int CODE_21 = 21;
        int CODE_22 = 22;
        int CODE_23 = 23;
        int CODE_26 = 26;
        int CODE_27 = 27;
        int CODE_28 = 28;
        int CODE_36 = 36;
        int CODE_40 = 40;
        int CODE_41 = 41;
        int CODE_42 = 42;
        int CODE_43 = 43;
        int CODE_44 = 44;
        int CODE_7019 = 7019;
        int CODE_2821 = 2821;
        int CODE_23802 = 23802;
        int CODE_23805 = 23805;
    }


    interface ActionType {
        int ACTION_0 = 0;
        int ACTION_4 = 4;
        int ACTION_8 = 8;
        int ACTION_10014 = 10014;
        int ACTION_10026 = 10026;
        int ACTION_10074 = 10074;
    }


    /**
     * Most values are camelCase, but INTERACT_CLICK holds the hyphenated "interact-click";
     * comparisons must use these exact strings.
     */
    interface EventName {
        String TING_SHOW = "tingShow";
        String TING_CLICK = "tingClick";
        String SOUND_SHOW = "soundShow";
        String SHOW_OB = "showOb";
        String CLICK_OB = "clickOb";
        String RTB_ENTRY_CLICK = "rtbEntryClick";
        String RTB_ENTRY_SHOW = "rtbEntryShow";
        String SOUND_CLICK = "soundClick";
        String INTERACT_CLICK = "interact-click";
        String ANSWER_SHOW = "answerShow";
        String ANSWER_CLICK = "answerClick";

        String AUDIO_MORE_AD_BAR = "audioMoreAdBar";
        String VIP_COPYWRITING_CLOSE = "vipCopywritingClose";

    }

    /**
     * Values are lower-case snake_case, unlike the camelCase event names above, and are compared
     * as exact strings.
     */
    interface PlaySource {

        String PLAY_SKIN = "play_skin";
        String PLAY_LARGE = "play_large";
        String SHARE_FLOAT = "share_float";
        String OPERATE_FLOAT = "operate_float";
        String PLAY_YELLOW_BAR = "play_yellow_bar";
        String NATIVE_PLAY = "native_play";
        String COMMENT = "comment";
        String FORWARD_VIDEO = "forward_video";
        String TRACK_DETAIL_RELATIVE_RECOMMEND = "track_detail_relative_recommend";
        String CATE_LIST = "cate_list";


        String WELFARE_LAYER = "welfare_layer";
        String WELFARE_DIALOG = "welfare_dialog";
        String WELFARE_INCENTIVE_VIDEO = "welfare_incentive_video";
        String INCENTIVE = "incentive";
        String GAME_CENTER_VIDEO = "game_center_video";

    }

    interface AdScene {
        String LOADING = "loading";
        String FIND_NATIVE = "find_native";
        String HOME_BISERIAL_FEED = "home_biserial_feed";
    }

    interface CoverStyle {
        String DAZZLE_COVER_1 = "dazzleCover1";
        String DAZZLE_COVER_2 = "dazzleCover2";
        String DAZZLE_COVER_3 = "dazzleCover3";
        String BUTTON_COVER = "buttonCover";
        String TOUCH_COVER = "touchCover";
        String TOUCH_DYNAMIC_COVER = "touchDynamicCover";
    }

    /**
     * Position ids are Strings, not ints, so they must be compared with equals. An int id has to
     * be turned into its decimal string first, e.g. 28 becomes "28" to match POS_28.
     */
    interface PositionId {
        String POS_0 = "0";
        String POS_1 = "1";
        String POS_28 = "28";
        String POS_138 = "138";
    }

    interface Layout {
        int LAYOUT_1 = 1;
        int LAYOUT_2 = 2;
        int LAYOUT_3 = 3;
    }

    interface Dimension {
        int DIM_1 = 1;
        int DIM_2 = 2;
        int DIM_3 = 3;
    }

    interface Flag {
        int FLAG_1 = 1;
        int FLAG_2 = 2;
    }

    interface ResultCode {
        int RESULT_0 = 0;
        int RESULT_1 = 1;
        int RESULT_2 = 2;
        int RESULT_3 = 3;
    }

    /**
     * Values repeat the constant names in upper case; NO is the literal string "NO", so a null or
     * empty alignment does not equal it.
     */
    interface AlignType {
        String NO = "NO";
        String LEFT = "LEFT";
        String RIGHT = "RIGHT";
        String CENTER = "CENTER";
        String SINGLE_CENTER = "SINGLE_CENTER";
        String MULTI_CENTER = "MULTI_CENTER";
    }
}
