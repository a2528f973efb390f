/*
 * Shared intent keys and action codes that link a download notification's click intent to the
 * receiver that reads the action type and the download's only-key.
 */
package com.ximalaya.ting.android.adsdk.download.receiver;

public final class ReceiverConstants {

    public static String DOWNLOAD_ACTION_TYPE = "download_action_type_1";

    public static String KEY_ACTION_TYPE = "key_click_action_type";
    public static String KEY_ONLY_KEY = "key_click_only_key";

    public interface ActionType {
        int ACTION_PAUSE = 100;
        int ACTION_RESUME = 101;
        int ACTION_INSTALL = 102;
        int ACTION_OPEN_APP = 104;
        int ACTION_OPEN_DOWNLOAD_CENTER = 105;
    }
}
