/*
 * Fetches the novel config with a signed query and, when the reply reports success, stores and
 * applies it. The constructor gathers device and app fields, signs them together with a timestamp
 * and keeps them as query pairs. execute then builds the URL through UrlBuilder and hands the
 * reply to parse. parse persists the raw JSON, records the fetch time that InternetManager's
 * eight-hour check reads, and updates ConfigDataHelper.
 */
package com.smart.app.jijia.novel.net.network.service;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.smart.app.jijia.novel.DebugLogUtil;
import com.smart.app.jijia.novel.MyApplication;
import com.smart.app.jijia.novel.ServerUrls;
import com.smart.app.jijia.novel.data.PreferenceUtil;
import com.smart.app.jijia.novel.net.network.ConfigDataHelper;
import com.smart.app.jijia.novel.net.network.NetException;
import com.smart.app.jijia.novel.net.network.UrlBuilder;
import com.smart.app.jijia.novel.util.AidProvider;
import com.smart.app.jijia.novel.util.AppInfo;
import com.smart.app.jijia.novel.util.DeviceInfo;
import com.smart.app.jijia.novel.util.SignUtil;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class JJNovelConfigDataGetServive extends BaseGetService<String> {
    public JJNovelConfigDataGetServive(Context context) {
        super(context);
        DebugLogUtil.debug("AdConfigDataGetServive", "run request -> ");
        String aidData = AidProvider.getAid(context);
        String uid = DeviceInfo.getUid(context);
        String version = DeviceInfo.getVersion(context);
        String packageName = AppInfo.getPackageName();
        int apilevel = Build.VERSION.SDK_INT;
        long timestamp = System.currentTimeMillis();
        // The six values are joined with '&' in a fixed order. For example, uid u1, version 1.0,
        // package p, API 30, time 1000 and aid a give "u1&1.0&p&30&1000&a".
        String param = uid + "&" + version + "&" + packageName + "&" + apilevel + "&" + timestamp + "&" + aidData;
        String signature = SignUtil.sign(param);
        params = new ArrayList<>();
        params.add(new BasicNameValuePair("aid", aidData));
        params.add(new BasicNameValuePair("u", uid));
        params.add(new BasicNameValuePair("v", version));
        params.add(new BasicNameValuePair("m", packageName));
        params.add(new BasicNameValuePair("d", apilevel + ""));
        params.add(new BasicNameValuePair("t", timestamp + ""));
        params.add(new BasicNameValuePair("sv", 1 + ""));
        params.add(new BasicNameValuePair("ploy", 1 + ""));
        params.add(new BasicNameValuePair("s", signature.toUpperCase()));


    }


    @Override
    protected String buildUrl() throws NetException {
        return UrlBuilder.buildUrl(context, ServerUrls.configPath, params);
    }

    @Override
    protected String parse(String parserJson) throws NetException {
        // An empty reply returns null without touching the stored data.
        if (TextUtils.isEmpty(parserJson)) {
            DebugLogUtil.debug("AdConfigDataGetServive", "ad config parserJson empty.");
            return null;
        }
        try {
            JSONObject resp = new JSONObject(parserJson);
            //首先判断发送成功
            if (resp.optInt("code", -1) == 0) {
                DebugLogUtil.debug("AdConfigDataGetServive", "jjNovel config parserJson ");
                // Only a code of 0 records the fetch time. Any other code, or a parse failure,
                // leaves InternetManager's eight-hour check open, so the next check fetches again.
                PreferenceUtil.putLong("last_get_jjnovel_time", System.currentTimeMillis());
                PreferenceUtil.putString("jj_novel_config_data", parserJson);
                ConfigDataHelper.parseConfig(MyApplication.getInstance().getApplicationContext(), parserJson);
            }

        } catch (Exception e) {
            e.printStackTrace();

        }
        // The raw reply is returned whether or not code was 0 and whether or not parsing threw.
        return parserJson;
    }


}
