package com.ximalaya.ting.android.adsdk.loader;

import android.util.Log;

import com.ximalaya.ting.android.adsdk.external.SDKConfig;
import com.ximalaya.ting.android.adsdk.loader.model.JarInfo;
import com.ximalaya.ting.android.adsdk.loader.model.RemoteSdkInfo;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Background task that asks the update endpoint for a newer SDK build for the given jar's version
 * and channel, then hands any result to checkAndUpdate.
 */
final class SdkLoader$3 implements Runnable {
    final SdkLoader outer;
    final JarInfo jarInfo;

    SdkLoader$3(SdkLoader outer, JarInfo jarInfo) {
        this.outer = outer;
        this.jarInfo = jarInfo;
    }

    @Override
    public void run() {
        Log.d(SdkLoader.TAG, "查询是否有远程sdk 版本, 基于当前使用的版本：\n" + jarInfo);
        URL url;
        try {
            JSONObject jsonParam = new JSONObject();
            // sdkVersion always comes from the bundled info, even when jarInfo is the downloaded
            // one.
            jsonParam.put("sdkVersion", outer.localInfo.sdkVersion);
            jsonParam.put("jarVersion", jarInfo.jarVersion);
            jsonParam.put("sdkChannel", jarInfo.channel);
            String params = jsonParam.toString();

            // Only environmentId 1 uses the production endpoint, which a system property can
            // override; every other value goes to the test endpoint.
            url = new URL((SDKConfig.environmentId == 1 ? System.getProperty("adsdk.update.url", "http://mobile.adsdk.example/dog-portal/check/ad") : "http://mobile.test.adsdk.example/dog-portal/check/ad"));
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            conn.setInstanceFollowRedirects(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");

            conn.setConnectTimeout(20 * 1000);
            conn.setReadTimeout(20 * 1000);
            conn.connect();
            // The body must be written and closed before getInputStream, which sends the request
            // and reads the reply.
            DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
            dos.write(params.getBytes("utf-8"));
            dos.flush();
            dos.close();
            //接收返回值
            InputStream inputStream = conn.getInputStream();
            BufferedReader responseReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
            StringBuffer temp = new StringBuffer("");
            String readLine = null;
            while ((readLine = responseReader.readLine()) != null) {
                temp.append(readLine);
                temp.append("\r\n");
            }
            JSONObject retJson = new JSONObject(temp.toString());
            RemoteSdkInfo remoteSdkInfo = new RemoteSdkInfo();
            int ret = retJson.getInt("ret");
            String msg = retJson.getString("msg");
            // A nonzero ret ends the check; nothing is downloaded.
            if (ret != 0) {
                remoteSdkInfo.parseResponse(ret, msg, null);
                StatReporter.reportError(outer.getCurrentSdkInfo(), "get sdk info success bug ret!=0", null);
                Log.d(SdkLoader.TAG, "获取远程信息错误 " + retJson);
                return;
            }
            JSONObject data = retJson.optJSONObject("data");
            // No data object means there is no newer version, and this is not reported as an
            // error.
            if (data == null) {
                Log.d(SdkLoader.TAG, "远程没有新的版本");
                return;
            }
            remoteSdkInfo.parseResponse(ret, msg, data);
            outer.checkAndUpdate(remoteSdkInfo);
        } catch (IOException | JSONException e) {
            Log.d(SdkLoader.TAG, "获取远程信息错误 " + Log.getStackTraceString(e));
            e.printStackTrace();
            StatReporter.reportError(outer.getCurrentSdkInfo(), "get sdk info fail", e);
        }
    }
}
