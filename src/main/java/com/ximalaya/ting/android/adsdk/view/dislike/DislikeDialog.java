/*
 * Shows a bottom sheet for closing a feed ad, with not-interested, shield, complain and cancel
 * options, and reports the choice to a feedback endpoint. The constructor copies ad identifiers
 * from the FeedAd, reads a per-position flag object and a complaint reason list from
 * JsonConfigStore, falling back to a built-in reason list, and then builds the view. onClick maps
 * the not-interested and shield options to reportDislike with types 1 and 2; complain opens a
 * ComplainDialog whose selection reports type 3. reportDislike notifies the close listener and the
 * ad before posting the feedback asynchronously.
 */
package com.ximalaya.ting.android.adsdk.view.dislike;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ximalaya.ting.android.adsdk.base.http.ApiClient;
import com.ximalaya.ting.android.adsdk.base.http.ResponseCallback;
import com.ximalaya.ting.android.adsdk.base.http.ResponseParser;
import com.ximalaya.ting.android.adsdk.base.util.AdCommonUtils;
import com.ximalaya.ting.android.adsdk.base.util.ResourceHelper;
import com.ximalaya.ting.android.adsdk.config.JsonConfigStore;
import com.ximalaya.ting.android.adsdk.external.SDKConfig;
import com.ximalaya.ting.android.adsdk.external.feedad.IFeedAd;
import com.ximalaya.ting.android.adsdk.model.FeedAd;
import com.ximalaya.ting.android.adsdk.net.ApiUrls;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class DislikeDialog extends Dialog implements android.view.View.OnClickListener {
    private static final String emptyValue1 = "";
    private static final String emptyValue2 = "";
    /**
     * The constructor's context, used for resource id lookups; the Dialog's own getContext() may
     * be a themed wrapper of it.
     */
    private Context context;
    /**
     * Stays 0 when no FeedAd is given.
     */
    private int adId;
    public IFeedAd feedAd;
    /**
     * String form of the ad's position; handleClose uses it as the key into dislikeConfig.
     */
    public String positionId = "";
    private String adUserType = "";
    public CloseListener closeListener;
    /**
     * Assigned by loadComplainReasons in the constructor, so it is non-null before any click.
     */
    private JSONArray complainReasons;
    private LayoutInflater inflater;
    /**
     * May be null when the store has no entry; isConfigEnabled then reports false.
     */
    private JSONObject dislikeConfig;

    public DislikeDialog(@NonNull Context context, CloseListener closeListener, FeedAd feedAd, IFeedAd iFeedAd) {
        super(context, ResourceHelper.getStyleId(context,"xm_ad_host_share_dialog"));
        this.context = context;
        this.closeListener = closeListener;
        if (feedAd != null) {
            this.adId = feedAd.getAdid();
            this.adUserType = feedAd.adUserType;
            // Appending to a string converts the position to text whatever its type.
            this.positionId = feedAd.positionId + "";
        }

        // A separate ad object from FeedAd, kept so that a close can call adRealCloseByUser on it.
        this.feedAd = iFeedAd;
        this.inflater = LayoutInflater.from(context);
        this.dislikeConfig = JsonConfigStore.getInstance().getJsonObject("closeAdNeedDialogByPositionId");
        JSONObject complainJson = JsonConfigStore.getInstance().getJsonObject("closeComplainReasons");
        // Loaded before the view exists, so the complain option always has a reason array to pass
        // on.
        this.loadComplainReasons(complainJson);
        setupView(context);
    }

    private void setupView(Context context) {
        View view = inflater.inflate(ResourceHelper.getLayoutId(this.context,"xm_ad_dislike_bottom_dialog"), null);
        view.setPadding(0, AdCommonUtils.dpToPx(context, 8.0f), 0, 0);
        
        ImageView dislikeIcon = view.findViewById(ResourceHelper.getId(this.context, "xm_ad_main_ad_dislike_un_interest_icon"));
        ImageView shieldIcon = view.findViewById(ResourceHelper.getId(this.context, "xm_ad_main_ad_dislike_shield_icon"));
        // Opaque dark grey fallback, replaced by the resource color whenever resources are
        // available.
        int color = 0xff333333; // default color
        if (getContext().getResources() != null) {
            int colorId = getContext().getResources().getColor(ResourceHelper.getColorId(this.context,""));
            color = colorId;
        }
        
        // Both icons are tinted with the same color.
        dislikeIcon.setColorFilter(color);
        shieldIcon.setColorFilter(color);
        
        ((TextView) view.findViewById(ResourceHelper.getId(this.context, "xm_ad_main_ad_dislike_cancel"))).setOnClickListener(this);
        view.findViewById(ResourceHelper.getId(this.context, "xm_ad_main_ad_dislike_un_interest")).setOnClickListener(this);
        view.findViewById(ResourceHelper.getId(this.context, "xm_ad_main_ad_dislike_shield")).setOnClickListener(this);
        view.findViewById(ResourceHelper.getId(this.context, "xm_ad_main_ad_dislike_complain")).setOnClickListener(this);
        
        setContentView(view);
        
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setGravity(Gravity.BOTTOM);
        window.setAttributes(layoutParams);
        window.setWindowAnimations(ResourceHelper.getStyleId(context,"xm_ad_host_popup_window_from_bottom_animation"));
        this.setCanceledOnTouchOutside(true);
    }

    /**
     * When the config holds the key, its array is used; if getJSONArray throws because the value
     * is not an array, data stays the empty array created above and the complain list shows no
     * rows. Without the key, a built-in seven-entry list is used.
     */
    private void loadComplainReasons(JSONObject complainJson) {
        JSONArray data = new JSONArray();
        boolean hasData = complainJson != null && complainJson.has("complainReasons");
        if (hasData) {
            try {
                data = complainJson.getJSONArray("complainReasons");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            data.put("");
            data.put("");
            data.put("令人恶心、反感和不适");
            data.put("");
            data.put("");
            data.put("内容粗糙不美观");
            data.put("");
        }
        this.complainReasons = data;
    }

    /**
     * A null reason returns before anything happens. Otherwise the listener and the ad are closed
     * locally first, so the close happens whatever the network outcome; the request then sends the
     * user type, position, reason, type code and current time in milliseconds.
     */
    final void reportDislike(String reason, int type) {
        if (reason == null) {
            return;
        }
        
        if (this.closeListener != null) {
            this.closeListener.onClose();
        }
        
        if (this.feedAd != null) {
            this.feedAd.adRealCloseByUser();
        }
        
        Map<String, String> params = new HashMap<>();
        params.put("", adId + "");
        params.put("adUserType", adUserType);
        params.put("positionId", positionId);
        params.put("reason", reason);
        params.put("", System.currentTimeMillis() + "");
        params.put("type", String.valueOf(type));
        
        // The parser hands the response JSONObject through unchanged as the success value.
        ApiClient.getInstance().postAsync(ApiUrls.getInstance().getFeedbackUrl(), params, new ResponseCallback() {
            @Override
            public final void onSuccess(@Nullable Object o) {
                Toast.makeText(DislikeDialog.this.getContext(), "",Toast.LENGTH_SHORT);
            }

            @Override
            public final void onFailure(int code, String message) {
                // Failure handling runs only when SDKConfig.environmentId is not 1.
                if (1 != SDKConfig.environmentId) {
                    Toast.makeText(DislikeDialog.this.getContext(),  "",Toast.LENGTH_SHORT);
                }
            }
        }, new ResponseParser() {
            @Override
            public final Object parse(JSONObject json) throws Exception {
                return json;
            }
        });
    }

    /**
     * Rereads both configs so later clicks and isConfigEnabled use current store values; the view
     * is not rebuilt.
     */
    private void reloadConfig() {
        this.dislikeConfig = JsonConfigStore.getInstance().getJsonObject("closeAdNeedDialogByPositionId");
        JSONObject complainJson = JsonConfigStore.getInstance().getJsonObject("closeComplainReasons");
        this.loadComplainReasons(complainJson);
    }

    @Override
    public final void onClick(View view) {
        // Resource ids are resolved at click time and compared with the clicked view's id.
        int id = view.getId();
        if (id == ResourceHelper.getId(this.context, "xm_ad_main_ad_dislike_un_interest")) {
            this.reportDislike("", 1);
        } else if (id == ResourceHelper.getId(this.context, "xm_ad_main_ad_dislike_shield")) {
            this.reportDislike("", 2);
        } else if (id == ResourceHelper.getId(this.context, "xm_ad_main_ad_dislike_complain")) {
            // The complain dialog gets the current reasons and reports its selection as type 3,
            // after this dialog has already been dismissed below.
            ComplainDialog dialog = new ComplainDialog(this.getContext(), this.complainReasons, new ComplainDialog.ReasonListener() {
                @Override
                public final void onReasonSelected(String reason) {
                    DislikeDialog.this.reportDislike(reason, 3);
                }
            });
            dialog.show();
        }
        
        // Runs for every click, including cancel and unmatched ids.
        this.dismiss();
    }

    /**
     * Same guard as ComplainDialog.show: no window is added for a finishing or destroyed Activity.
     */
    @Override
    public final void show() {
        Context context = this.getContext();
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
        }
        super.show();
    }

    /**
     * Returns false for a null config, a missing key or a non-boolean value; org.json's getBoolean
     * also accepts the strings "true" and "false". Example: config {"123": true} with key "123"
     * gives true.
     */
    public final boolean isConfigEnabled(String configKey) {
        if (this.dislikeConfig == null) {
            return false;
        }
        try {
            return this.dislikeConfig.getBoolean(configKey);
        } catch (JSONException e) {
            return false;
        }
    }

    public interface CloseListener {
        void onClose();
    }

    /**
     * Shows this dialog when the position's flag is true or no listener exists; otherwise it
     * closes at once, listener then ad, without reporting feedback. Example: positionId "123",
     * config {"123": false} and a listener set close the ad without a dialog.
     */
    private void handleClose() {
        if (isConfigEnabled(positionId) || closeListener == null) {
            show();
        } else {
            closeListener.onClose();
            if (feedAd != null) {
                feedAd.adRealCloseByUser();
            }
        }
    }

    /**
     * Same as the complain branch of onClick, except this dialog is not dismissed.
     */
    private void showComplainDialog() {
        ComplainDialog complainDialog = new ComplainDialog(getContext(), complainReasons, new ComplainDialog.ReasonListener() {
            @Override
            public void onReasonSelected(String reason) {
                reportDislike(reason, 3);
            }
        });
        complainDialog.show();
    }
}
