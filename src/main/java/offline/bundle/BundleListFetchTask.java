/*
 * Checks the status of every bundle the manager knows about in one signed POST and hands the
 * result to a BundleListCallback as ExpirableResource entries. The delivered flag makes each run
 * call onBundleList exactly once: with the parsed list on success, and with null when there are no
 * bundles or on any failure. Thrown failures also go to the environment's result callback, and any
 * failure with a message is logged under checkInfo.
 */
package offline.bundle;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.ximalaya.ting.httpclient.RequestBase;
import com.ximalaya.ting.httpclient.RequestExecutor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

import resource.env.ResourceEnv;
import offline.resource.log.Logger2;
import bundle.manager.BundleManager;
import resource.model.ExpirableResource;
import resource.model.Resource;

public final class BundleListFetchTask implements Runnable {
    public BundleListFetchTask(BundleInfoFetcher bundlePool, BundleInfoFetcher.BundleListCallback callback) {
        this.callback = callback;
    }

    private final BundleInfoFetcher.BundleListCallback callback;

    @Override
    public void run() {
        String errorMessage = null;
        boolean delivered = false;
        try {
            String requestUrl = ResourceEnv.buildCheckStatusUrl();
            Map<String, Object> params = new HashMap<String, Object>();
            List<Resource> list = BundleManager.InstanceHolder.getInstance().getAllBundles();
            // With no known bundles no request is made; the callback gets null, and delivered
            // stops finally from calling it again.
            if (list == null || list.isEmpty()) {
                delivered = true;
                callback.onBundleList(null);
                return;
            } else {
                List<Long> idList = new ArrayList<>();
                for (Resource bundle : list) {
                    idList.add(bundle.getId());
                }
                params.put("ids", idList);
            }

            RequestBase.RequestBuilder2 requestBuilder = RequestExecutor.getInstance().newRequest(requestUrl);
            requestBuilder.setHeaders(ResourceEnv.getConnectionFactory().getHeaders() == null ? new HashMap<String, String>() : ResourceEnv.getConnectionFactory().getHeaders());


            // The JSON id list is the body of the POST.
            String postContent = new Gson().toJson(params);
            requestBuilder.setJsonBody(postContent);

            Response response = requestBuilder.post();

            if (response != null && response.isSuccessful() && 200 == response.code()) {
                String body = response.body().string();
                if (!TextUtils.isEmpty(body)) {

                    JSONObject jsonObject = new JSONObject(body);
                    String signature = jsonObject.optString("signature");

                    // verify bundle data
                    String datas = (String) jsonObject.opt("data");
                    // The signature is checked against the data exactly as received, before any
                    // backslashes are stripped.
                    if (!BundleInfoFetcher.verifySignature(datas, signature)) {

                        ResourceEnv.getResultCallback().onResult("signature verify failed");
                        throw new Exception("signature verify failed");
                    }

                    if (datas != null) {
                        // Removes every backslash, including any inside values, so text such as
                        // [{\"id\":1}] becomes [{"id":1}] before it is parsed as an array.
                        datas = datas.replace("\\", "");
                    }

                    List<ExpirableResource> bundleInfos = new ArrayList<ExpirableResource>();

                    JSONArray array = new JSONArray(datas);
                    int length = array.length();

                    for (int i = 0; i < length; ++i) {
                        ExpirableResource bundle = new ExpirableResource(array.getJSONObject(i));
                        bundleInfos.add(bundle);
                    }

                    // Set before the call so an exception thrown by the callback itself does not
                    // trigger a second, null delivery in finally.
                    delivered = true;
                    callback.onBundleList(bundleInfos);

                } else {
                    // An empty body or a bad response logs and gives the callback null.
                    errorMessage = "content is empty";
                }
            } else {
                errorMessage = response == null ? "response is null" : "response error: " + response.code();
            }
        } catch (Exception e) {
            e.printStackTrace();
            errorMessage = e.getMessage();
            ResourceEnv.getResultCallback().onResult(errorMessage);
        } finally {
            if (!TextUtils.isEmpty(errorMessage)) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("code", 1);
                    jsonObject.put("msg", errorMessage);
                    Logger2.Holder.getInstance().log("offline_resource", "checkInfo", jsonObject.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (!delivered) {
                callback.onBundleList(null);
            }
        }
    }
}
