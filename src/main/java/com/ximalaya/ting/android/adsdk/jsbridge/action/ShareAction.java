/*
 * Turns a script share request into a SimpleShareData and passes it to HybridUtils.shareLink with
 * the page activity. Only the link, title and cover image reach the share data; the callback, when
 * present, receives a success response right after shareLink returns, whatever the share outcome.
 */
package com.ximalaya.ting.android.adsdk.jsbridge.action;

import android.text.TextUtils;

import com.ximalaya.ting.android.adsdk.bridge.inner.selfconfig.SimpleShareData;
import com.ximalaya.ting.android.adsdk.hybridhost.HybridUtils;
import com.ximalaya.ting.android.adsdk.hybridview.HybridPageHost;
import com.ximalaya.ting.android.adsdk.hybridview.NativeResponse2;
import com.ximalaya.ting.android.adsdk.hybridview.provider.JsAbility;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShareAction extends JsAbility {
    @Override
    public final void execute(HybridPageHost host, JSONObject paramsJson, Callback call, String entryUrl) {
        super.execute(host, paramsJson, call, entryUrl);
        String title = paramsJson.optString("title");
        String desc = paramsJson.optString("desc");
        String link = paramsJson.optString("link");
        String imgUrl = paramsJson.optString("imgUrl");
        String type = paramsJson.optString("type");
        String dataUrl = paramsJson.optString("dataUrl");
        JSONObject paramsJsonObject = paramsJson.optJSONObject("params");
        String content = null;
        if (paramsJsonObject != null) {
            content = paramsJsonObject.optString("content");
        }
        JSONArray channelArray = paramsJson.optJSONArray("channel");
        if (channelArray != null) {
            int channelLen = channelArray.length();
        } else {
            String channel = paramsJson.optString("channel", "");
        }

        SimpleShareData shareData = new SimpleShareData();
        // A non-empty dataUrl takes precedence over link as the shared URL; if both are absent the
        // link URL is an empty string, because optString returns one for absent keys.
        if (!TextUtils.isEmpty(dataUrl)) {
            shareData.setLinkUrl(dataUrl);
        } else {
            shareData.setLinkUrl(link);
        }
        shareData.setLinkContent(title);
        shareData.setLinkCoverPath(imgUrl);

        HybridUtils.shareLink(host.getPageActivity(), shareData);
        if (call != null) {
            call.invoke(NativeResponse2.successWithData("分享成功"));
        }
    }

    /**
     * Builds a result with errCode as its code, the success text for 0 and the failure text
     * otherwise, and data holding channelId or, when that is empty, defaultChannel; e.g. errCode 2
     * with an empty channelId gives the failure text and channel set to defaultChannel. Returns
     * null if building throws.
     */
    private static NativeResponse2 buildShareResult(int errCode, String channelId, String defaultChannel) {
        try {
            String errString = errCode == 0 ? "分享成功" : "分享失败";
            JSONObject dataObj = new JSONObject();
            if (TextUtils.isEmpty(channelId)) {
                dataObj.put("channel", defaultChannel);
            } else {
                dataObj.put("channel", channelId);
            }
            return new NativeResponse2(errCode, errString, dataObj);
        } catch(Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
