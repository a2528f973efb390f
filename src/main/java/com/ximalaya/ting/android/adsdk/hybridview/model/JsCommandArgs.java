/*
 * Parses a call from JavaScript into service, action, version, key and args, and makes the result
 * Parcelable. parse accepts two shapes. The first is a "callNative" message whose JSON callArgs
 * holds cmd, key and args, and it gives an asynchronous call. The second is a JSON message holding
 * service and action, and it gives a synchronous call that keeps callArgs as raw text. Both shapes
 * prefix the service with the version and an underscore when a version is present, and mark the
 * call as JS SDK only when the version equals "oxm". Any input that can't be parsed ends in
 * JsCallArgsException.
 */
package com.ximalaya.ting.android.adsdk.hybridview.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.ximalaya.ting.android.adsdk.hybridview.HybridLog;
import com.ximalaya.ting.android.adsdk.hybridview.constant.JssdkConstants;
import com.ximalaya.ting.android.adsdk.hybridview.exception.JsCallArgsException;

import org.json.JSONObject;

/**
 * Js通过App传来的命令参数。
 */

public final class JsCommandArgs implements Parcelable {
    private static final String LOG_TAG = "JsCmdArgs";

    private static final String CMD_CALL_NATIVE = "callNative";
    /**
     * 原始参数，K,V形式的字符串。
     */
    public String originalCallArgs;
    /**
     * 是否同步调用App方法。
     */
    public boolean isSync = true;
    /**
     * 是否使用JsSDK。
     */
    public boolean isJsSdkArgs = true;
    /**
     * JS调用service名称。
     */
    public String service;
    /**
     * JS调用聚合接口code。
     */
    public String action;
    /**
     * 定义当前聚合方法的版本号
     */
    public String version;
    public String key;
    public JSONObject args;

    /**
     * Synchronous form: service "pay" with version "2" becomes "2_pay", while an empty version
     * leaves "pay"; optString gives "" for a missing version, so a missing version and an empty
     * one behave alike.
     */
    private JsCommandArgs(String callArgs, String service, String action, String version) {
        this.originalCallArgs = callArgs;
        this.isSync = true;
        this.action = action;
        this.version = version;
        if(!TextUtils.isEmpty(version)){
            //加版本号，为了区分service
            this.service = version + '_' + service;
        }else{
            this.service = service;
        }
        this.isJsSdkArgs = TextUtils.equals(version, JssdkConstants.OXM_NAME);
    }

    /**
     * Adds OXM_PREFIX to a non-empty service that lacks it, so "share" becomes "oxm_share" and
     * "oxm_share" stays as it is; an empty service leaves the field null. action is set from adkey
     * and key from adid.
     */
    private JsCommandArgs(String service, String adkey, String adid, JSONObject jsonObject) {
        if (!TextUtils.isEmpty(service)) {
            if(!service.startsWith(JssdkConstants.OXM_PREFIX)){
                this.service = JssdkConstants.OXM_PREFIX + service;
            }else{
                this.service = service;
            }
        }
        this.action = adkey;
        this.key = adid;
        this.args = jsonObject;
        this.isSync = false;
        this.isJsSdkArgs = true;
    }

    /**
     * Asynchronous form that parse uses for callNative, with the same version prefixing, so
     * version "oxm" and service "share" give "oxm_share" with isJsSdkArgs true.
     */
    private JsCommandArgs(String callArgs, String service, String action, String version, String key, JSONObject jsonObject) {
        this.originalCallArgs = callArgs;
        this.isSync = false;
        this.action = action;
        this.version = version;
        this.key = key;
        this.args = jsonObject;

        this.service = service;
        if(!TextUtils.isEmpty(version)){
            //加版本号，为了区分service
            this.service = version + '_' + service;
        }else{
            this.service = service;
        }
        this.isJsSdkArgs = TextUtils.equals(version, JssdkConstants.OXM_NAME);
    }

    /**
     * Rejects empty text and the literal strings "{}" and "undefined".
     */
    private static boolean isValidCallArgs(String callArgs) {
        return !TextUtils.isEmpty(callArgs) && !callArgs.equals("{}") && !callArgs.equals("undefined");
    }

    /**
     * 解析Js传递过来的参数。
     *
     * @param message  Js传来的消息，"callNative"或JSON形式的命令。
     * @param callArgs 参数。
     * @return 表示Js传递过来的参数的对象。
     * @throws JsCallArgsException js调用native代码时的异常
     */
    public static JsCommandArgs parse(String message, String callArgs) throws JsCallArgsException {
        // Empty callArgs goes straight to the final throw, even when the message is valid.
        if (!TextUtils.isEmpty(callArgs)) {
            // The callNative path needs cmd.service, cmd.action, key and args; getString and
            // getJSONObject throw when any of them is missing, and only version is optional.
            if (CMD_CALL_NATIVE.equals(message) && isValidCallArgs(callArgs)) {
                try {
                    JSONObject jsonObject = new JSONObject(callArgs);
                    JSONObject cmd = jsonObject.getJSONObject("cmd");
                    return new JsCommandArgs(callArgs, cmd.getString("service"), cmd.getString("action"), cmd.optString("version"), jsonObject.getString("key"), jsonObject.getJSONObject("args"));
                } catch (Exception ex) {
                    HybridLog.exception(LOG_TAG, "jsPromoteMessage: " + message + ",callArgs:" + callArgs, ex);
                    throw new JsCallArgsException(ex);
                }
            } else if (!TextUtils.isEmpty(message)) {
                try {
                    JSONObject jsonObject = new JSONObject(message);
                    return new JsCommandArgs(callArgs, jsonObject.getString("service"), jsonObject.getString("action"), jsonObject.optString("version"));
                } catch (Exception ex) {
                    HybridLog.exception(LOG_TAG, "jsPromoteMessage: " + message + ",callArgs:" + callArgs, ex);
                    throw new JsCallArgsException(ex);
                }
            }
        }
        // This point is reached when callArgs is empty, or when the message is empty and callArgs
        // is not a valid callNative payload; the wrapped exception carries no message.
        HybridLog.debug(LOG_TAG, "jsPromoteMessage: " + message + ",callArgs:" + callArgs);
        throw new JsCallArgsException(new Exception());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "JsCmdArgs{" +
                "originalCallArgs=" + originalCallArgs +
                ", isSync=" + isSync +
                ", isJsSdkArgs=" + isJsSdkArgs +
                ", service='" + service + '\'' +
                ", action='" + action + '\'' +
                ", version='" + version + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the two flags as bytes, then service, action, version, originalCallArgs and key;
        // args is not written, so an instance read back from a parcel has null args.
        dest.writeByte((byte) (this.isSync ? 1 : 0));
        dest.writeByte((byte) (this.isJsSdkArgs ? 1 : 0));
        dest.writeString(this.service);
        dest.writeString(this.action);
        dest.writeString(this.version);
        dest.writeString(this.originalCallArgs);
        dest.writeString(this.key);
    }

    /**
     * Leaves isSync and isJsSdkArgs true and every other field null.
     */
    public JsCommandArgs() {
    }

    /**
     * Reads the fields in the same order that writeToParcel writes them, so changing one side
     * needs the same change on the other.
     */
    protected JsCommandArgs(Parcel in) {
        this.isSync = in.readByte() != 0;
        this.isJsSdkArgs = in.readByte() != 0;
        this.service = in.readString();
        this.action = in.readString();
        this.version = in.readString();
        this.originalCallArgs = in.readString();
        this.key = in.readString();
    }

    public static final Creator<JsCommandArgs> CREATOR = new Creator<JsCommandArgs>() {
        @Override
        public JsCommandArgs createFromParcel(Parcel source) {
            return new JsCommandArgs(source);
        }

        @Override
        public JsCommandArgs[] newArray(int size) {
            return new JsCommandArgs[size];
        }
    };
}
