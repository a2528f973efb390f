/*
 * Receives a result as a JSON object through one callback method.
 */
package sdk.data.api;

import org.json.JSONObject;

public interface JsonCallback {
    void onResult(JSONObject jsonObject);
}
