/*
 * Decides whether APM records about offline-resource cache hits and misses may be written, and
 * writes miss records on one background thread. Construction starts that thread and queues the
 * config load ahead of any report, so every report posted to the handler afterwards sees the
 * loaded rate and domain list. A record is written only when this device falls within the sample
 * rate and the resource's host is in the whitelist. reportMiss adds the miss reason, the last
 * config refresh time and the names of bundles still queued for download.
 */
package apm.resource;

import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.ximalaya.h5cache.util.PrefsUtil;

import resource.env.ResourceEnv;
import offline.resource.log.Logger2;
import bundle.manager.BundleList;
import bundle.manager.BundleManager;
import resource.model.Resource;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于合并离线方案接入团队需要上报的数据
 */

public class ApmResourceReporter {

    private static volatile ApmResourceReporter instance;

    public static ApmResourceReporter getInstance() {
        if (instance == null) {
            synchronized (ApmResourceReporter.class) {
                if (instance == null) {
                    instance = new ApmResourceReporter();
                }
            }
        }

        return instance;
    }

    /**
     * Field initializers run before this body, so handlerThread already exists here even though it
     * is declared further down.
     */
    private ApmResourceReporter() {
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                loadSampleConfig();
                // This fixes the sample decision from the loaded rate; a failed load has already
                // set sampled to false, which isSampled then returns unchanged.
                isSampled();
            }
        });
    }

    /**
     * Expects JSON like {"samplerate":0.3,"domainWhiteList":[...]}; a null provider, empty string,
     * bad JSON or missing domainWhiteList array (length() on null throws into the catch) skips the
     * return and leaves sampled false.
     */
    private void loadSampleConfig() {
        ApmConfigProvider monitor = ResourceEnv.getMonitor();
        if (monitor != null) {
            String config = monitor.apmSampleRate();
            if (!TextUtils.isEmpty(config)) {
                try {
                    JSONObject jsonObject = new JSONObject(config);
                    sampleRate = jsonObject.optDouble("samplerate", -1);

                    JSONArray jsonArray = jsonObject.optJSONArray("domainWhiteList");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        String domain = jsonArray.optString(i);
                        if (!domainWhiteList.contains(domain)) {
                            domainWhiteList.add(domain);
                        }
                    }
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        sampled = false;
    }

    /**
     * -1 lies below every computed sample, which is at least 0, so an unset rate never samples.
     */
    private double sampleRate = -1;
    private List<String> domainWhiteList = new ArrayList<>();

    /**
     * Null until decided; a Boolean, so a cached decision can be told apart from one not yet
     * computed.
     */
    private Boolean sampled;
    private HandlerThread handlerThread = new HandlerThread("apm_service");
    public Handler handler;

    /**
     * Compares the parsed URI host exactly with each whitelist entry, so a subdomain does not
     * match its parent. A URI with no host gives a null host, the equals call throws into the
     * catch, the loop goes on, and the resource is rejected.
     */
    boolean isDomainAllowed(String resource) {
        if (domainWhiteList == null || domainWhiteList.isEmpty()) return false;
        if (TextUtils.isEmpty(resource)) return false;

        for (String domain : domainWhiteList) {
            try {
                if (Uri.parse(resource).getHost().equals(domain)) {
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    boolean isSampled() {
        if (sampled != null) return sampled;

        try {
            sampled = false;
            String deivceId = ResourceEnv.getDeviceId();
            if (!TextUtils.isEmpty(deivceId)) {
                // Masking clears the sign bit so the modulo is non-negative, giving a stable
                // per-device value in [0, 0.9999]; e.g. hash 123456 gives 3456 / 10000.0 = 0.3456,
                // sampled when samplerate is at least 0.3456.
                double sample = (0x7fffffff & deivceId.hashCode()) % 10000 / 10000.0;
                if (sample <= sampleRate) {
                    sampled = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return sampled;
    }

    /**
     * Joins with no separator: namespace "ns" and key "refreshTime" give "prefix_nsrefreshTime".
     */
    public static String buildKey(String key) {
        return new StringBuilder()
                .append("prefix_")
                .append(ResourceEnv.getStorage().getNamespace())
                .append(key).toString();
    }

    public final void reportMiss(final int reason, final String resource) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!isSampled()) return;
                if (!isDomainAllowed(resource)) return;
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("resource", resource);
                    JSONObject missObject = new JSONObject();
                    missObject.put("reason", reason);
                    missObject.put("configUpdateTime", PrefsUtil.getLong(buildKey("refreshTime")));

                    JSONArray downloadingArray = new JSONArray();
                    BundleList downloadQueue = BundleManager.InstanceHolder.getInstance().downloadQueue;
                    for (Resource bundle : downloadQueue.items) {
                        if (!TextUtils.isEmpty(bundle.getBundleName())) {
                            downloadingArray.put(bundle.getBundleName());
                        }
                    }
                    missObject.put("pendingLines", downloadingArray);
                    jsonObject.put("miss", missObject);
                    Logger2.Holder.getInstance().log("apm_web", "offline_resource", jsonObject.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
