/*
 * Fetches one bundle's description by id on the task executor and reports the result through a
 * ResourceListCallback. The response's data string must match the signature the environment's
 * signer produces for it. It is then parsed into an ExpirableResource and checked for an invalid
 * status, expiry and whether downloading is allowed on the current network. A passing bundle goes
 * to onLoaded as a one-element list; every other outcome becomes onError with a negative code.
 * Transport failures and thrown exceptions are also written to the offline resource log under
 * checkCompInfo.
 */
package offline.bundle;

import android.text.TextUtils;

import com.ximalaya.h5cache.util.NetworkUtils;
import com.ximalaya.ting.httpclient.RequestBase;
import com.ximalaya.ting.httpclient.RequestExecutor;

import offline.resource.callbacks.ResourceListCallback;
import resource.env.ResourceEnv;
import executor.TaskExecutor;
import offline.resource.log.Logger2;
import resource.model.ExpirableResource;
import resource.model.Resource;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.Response;

import org.json.JSONObject;

public final class BundleInfoFetcher {
    public interface BundleListCallback {
        void onBundleList(List<ExpirableResource> list);
    }

    public final void fetchBundle(final long bundleId, final ResourceListCallback callback) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                // Set only for transport, empty-body and exception failures, and logged in finally
                // only when non-empty; bundle-level rejections (-2, -3, -4, -8) and exceptions
                // without a message are not logged.
                String errorMessage = null;
                try {
                    String url = ResourceEnv.buildCheckByIdUrl(bundleId);

                    RequestBase.RequestBuilder2 requestBuilder =
                            RequestExecutor.getInstance().newRequest(url);
                    // The connection headers are sent as HTTP headers; null becomes an empty
                    // map.
                    requestBuilder.setHeaders(ResourceEnv.getConnectionFactory().getHeaders() == null ? new HashMap<String, String>() : ResourceEnv.getConnectionFactory().getHeaders());
                    Response response = requestBuilder.get();

                    boolean success = false;

                    // Any status other than 200 is an error, including other 2xx codes.
                    if (response != null && response.isSuccessful() && 200 == response.code()) {
                        String body = response.body().string();
                        if (!TextUtils.isEmpty(body)) {
                            JSONObject jsonObject = new JSONObject(body);
                            // optString yields "" when a field is missing; an empty signature or
                            // data fails verification, which throws and ends as onError(-1,
                            // "signature verify failed").
                            String signature = jsonObject.optString("signature");

                            // verify bundle data
                            String datas = jsonObject.optString("data");

                            if (datas != null) {
                                if (!verifySignature(datas, signature)) {
                                    throw new Exception("signature verify failed");
                                }

                                JSONObject bundleObject = new JSONObject(datas);
                                if (bundleObject.length() != 0) {
                                    ExpirableResource bundle = new ExpirableResource(new JSONObject(datas));
                                    int code = -1;
                                    String errMsg = "";
                                    // Checks run in order, so status 6 (-3) wins over expiry (-2),
                                    // and expiry wins over the mobile-traffic rule (-4, download
                                    // forbidden off Wi-Fi).
                                    if (bundle.statusCode == 6) {
                                        code = -3;
                                        errMsg = "invalid";
                                    } else if (bundle.expireDate > 0 && bundle.expireDate <= System.currentTimeMillis()) {
                                        code = -2;
                                        errMsg = "out of date";
                                    } else if (!bundle.mobileTraffic && NetworkUtils.getNetworkType(ResourceEnv.getApplication()) != NetworkUtils.TYPE_WIFI) {
                                        code = -4;
                                        errMsg = "network error: download in mobile network is forbidden";
                                    } else {
                                        success = true;
                                        callback.onLoaded(Arrays.asList((Resource) bundle));
                                    }
                                    if (!success) {
                                        callback.onError(code, errMsg);
                                    }
                                } else {
                                    // A data object with no fields is treated as an unknown id.
                                    callback.onError(-8, "bundle not found: id: " + bundleId);
                                }
                            } else {
                                callback.onError(-8, "bundle not found: id: " + bundleId);
                            }
                        } else {
                            errorMessage = "content is empty";
                            callback.onError(-1, errorMessage);
                        }
                    } else {
                        errorMessage = response == null ? "response is null" : "response error: " + response.code();
                        callback.onError(-1, errorMessage);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    errorMessage = e.getMessage();
                    callback.onError(-1, errorMessage);
                } finally {
                    if (!TextUtils.isEmpty(errorMessage)) {
                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("code", 1);
                            jsonObject.put("msg", errorMessage);
                            Logger2.Holder.getInstance().log("offline_resource", "checkCompInfo", jsonObject.toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

            }
        };

        TaskExecutor.Holder.getInstance().execute(task);
    }

    /**
     * Signs a sorted single-entry map of the data through the signer and compares the result;
     * empty data or signature is always rejected.
     */
    static boolean verifySignature(String data, String signature) {
        if (!TextUtils.isEmpty(data) && !TextUtils.isEmpty(signature)) {
            Map<String, String> parameters = new TreeMap<>();
            parameters.put("data", data);
            return TextUtils.equals(signature, ResourceEnv.getSigner().signature(parameters));
        }

        return false;
    }
}
