/*
 * Shows a full-width action sheet pinned to the bottom of the screen, built from a list of JSON
 * rows, and reports the user's choice to a JS bridge callback. The chained setters store items,
 * title, message, callback and id mode, and onCreate reads them, so they must be set before the
 * dialog is shown. Each row stores its "id" string as a tag on its title view. A click sends that
 * tag back, then dismisses the dialog. The message view acts as a cancel button. populate repeats
 * the same view wiring on views that already exist.
 */
package com.ximalaya.ting.android.adsdk.jsbridge.action;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.ximalaya.ting.android.adsdk.XmAdSdk;
import com.ximalaya.ting.android.adsdk.base.util.FactoryInstaller;
import com.ximalaya.ting.android.adsdk.base.util.ResourceHelper;
import com.ximalaya.ting.android.adsdk.bridge.inner.selfconfig.IImageSource;
import com.ximalaya.ting.android.adsdk.hybridview.HybridSdk;
import com.ximalaya.ting.android.adsdk.hybridview.NativeResponse2;
import com.ximalaya.ting.android.adsdk.hybridview.provider.JsAbility;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class ActionSheetDialog extends Dialog {
    /**
     * Rows to display. Each object may hold "text", "id", "icon" and "color", all read with
     * optString, so a missing key falls back to optString's default instead of throwing.
     */
    List<JSONObject> items;
    private String title;

    private String message;

    JsAbility.Callback callback;
    /**
     * When true, a row click reports its tag under "id" instead of "buttonIndex", and a click on
     * the message view sends no callback at all.
     */
    boolean idMode;

    public ActionSheetDialog(@NonNull Context context) {
        super(context);
    }

    /**
     * Builds the dialog from the fields that are already set; items must be non-null by this
     * point, or items.size() below throws.
     */
    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResourceHelper.getLayoutId(getContext(), "xm_ad_component_actionsheet_dialog"));

        Window window = this.getWindow();
        // Setting MATCH_PARENT width and BOTTOM gravity turns the default centered dialog into a
        // full-width sheet; setAttributes applies the changed params.
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setGravity(Gravity.BOTTOM);
        window.setAttributes(params);
        ListView listView = (ListView) findViewById(ResourceHelper.getId(getContext(), "lv_content_base_dialog"));
        TextView tv = (TextView) findViewById(ResourceHelper.getId(getContext(), "tv_edit_dialog"));
        TextView titleView = (TextView) findViewById(ResourceHelper.getId(getContext(), "title"));
        // With an empty message, the view keeps whatever text the layout gives it.
        if (!TextUtils.isEmpty(message)) {
            tv.setText(message);
        }

        // The title view is made visible only when a title exists; otherwise it keeps its
        // visibility from the layout.
        if (!TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        }

        // The row count is fixed here from items.size(), so rows added to the list later are not
        // shown.
        ItemAdapter adapter = new ItemAdapter(items.size(), items, FactoryInstaller.wrapInflater(LayoutInflater.from(getContext())));
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The reported value is the row's "id" tag, not its list position. For example, a
                // row {"text":"Save","id":"2"} reports buttonIndex "2", or id "2" in id mode.
                if (view != null) {
                    TextView tvTitle = view.findViewById(ResourceHelper.getId(getContext(), "host_tv_title"));
                    if (tvTitle != null) {
                        if (tvTitle.getTag() != null) {
                            String value = (String) tvTitle.getTag();
                            if (callback != null) {
                                try {
                                    JSONObject json = new JSONObject();
                                    if (idMode) {
                                        json.put("id", value);
                                    } else {
                                        json.put("buttonIndex", value);
                                    }
                                    callback.invoke(NativeResponse2.successWithData(json));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
                // Runs on every click, even when there is no tag or no callback, so any row closes
                // the sheet.
                dismiss();
            }
        });

        // Tapping the message view reports buttonIndex "-1" as a cancel, but only outside id mode;
        // it always dismisses.
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (callback != null && !idMode) {
                    try {
                        JSONObject json = new JSONObject();
                        json.put("buttonIndex", "-1");
                        callback.invoke(NativeResponse2.successWithData(json));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                dismiss();
            }
        });
    }

    /**
     * Binds each JSON row to an inflated item view. Clicks are handled through each view's tag,
     * not through getItem or getItemId.
     */
    final class ItemAdapter extends BaseAdapter {
        private int count = 0;
        private List<JSONObject> items = null;
        private LayoutInflater inflater = null;

        public ItemAdapter(int count, List<JSONObject> items, LayoutInflater inflater) {
            this.count = count;
            this.items = items;
            this.inflater = inflater;
        }

        @Override
        public final int getCount() {
            // Returns the count given at construction, not the current list size.
            return this.count;
        }

        @Override
        public final Object getItem(int opsition) {
            return null;
        }

        @Override
        public final long getItemId(int position) {
            return 0;
        }

        @Override
        public final View getView(int position, View view, ViewGroup listPerent) {
            // Every call inflates a fresh row and ignores the recycled view. If the inflater is
            // null, the view that was passed in is returned unchanged.
            if (inflater != null) {
                view = inflater.inflate(ResourceHelper.getLayoutId(getContext(), "xm_ad_host_component_actionsheet_item"), null);
                TextView title = view.findViewById(ResourceHelper.getId(getContext(), "host_tv_title"));

                ImageView iconImg = view.findViewById(ResourceHelper.getId(getContext(), "iv_icon"));
                String icon = items.get(position).optString("icon");
                // An empty icon hides the image, so the text sits without an icon gap.
                if (!TextUtils.isEmpty(icon)) {
                    loadIcon(iconImg, icon);
                } else {
                    iconImg.setVisibility(View.GONE);
                }

                String colorStr = items.get(position).optString("color");
                if (!TextUtils.isEmpty(colorStr)) {
                    // Color.parseColor throws IllegalArgumentException for strings it cannot
                    // parse; catching it keeps the layout's default text color.
                    try {
                        title.setTextColor(Color.parseColor(colorStr));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                title.setText(items.get(position).optString("text"));
                // The tag is what the click listeners read back and report.
                title.setTag(items.get(position).optString("id"));
            }
            return view;
        }
    }

    /**
     * Icons starting with "http" load through the SDK's image source, and are skipped if no source
     * is configured. Any other string is looked up as a drawable resource name through HybridSdk.
     */
    private static void loadIcon(ImageView iconImg, String icon) {
        if (TextUtils.isEmpty(icon)) {
            return;
        }

        if (icon.startsWith("http") || icon.startsWith("https")) {
            IImageSource is = XmAdSdk.InstanceHolder.getInstance().getImageSource();
            if (null != is) {
                is.displayImage(icon, iconImg, null, null);
            }
        } else {
            iconImg.setImageResource(HybridSdk.getResourceId(icon, "drawable"));
        }
    }



    /**
     * Copies the caller's list into a new ArrayList, so later changes to that list do not affect
     * this dialog; the JSONObjects themselves are still shared.
     */
    private ActionSheetDialog setItems(List<JSONObject> items) throws Exception{
        this.items = new ArrayList<>();
        this.items.addAll(items);
        return this ;
    }

    private ActionSheetDialog setTitle(String tiltle) {
        this.title = tiltle;
        return this;
    }

    private ActionSheetDialog setMessage(String message) {
        this.message = message;
        return this;
    }

    private ActionSheetDialog setCallback(JsAbility.Callback callback) {
        this.callback = callback;
        return this;
    }

    /**
     * Id mode can only be turned on; nothing here turns it off again.
     */
    private ActionSheetDialog enableIdMode() {
        idMode = true;
        return this;
    }

    /**
     * Repeats onCreate's text, adapter and listener binding without the window setup. It relies on
     * the content view already being set, or findViewById returns null.
     */
    private void populate() {
        ListView listView = (ListView) findViewById(ResourceHelper.getId(getContext(), "lv_content_base_dialog"));
        TextView tv = (TextView) findViewById(ResourceHelper.getId(getContext(), "tv_edit_dialog"));
        TextView titleView = (TextView) findViewById(ResourceHelper.getId(getContext(), "title"));
        if (!TextUtils.isEmpty(message)) {
            tv.setText(message);
        }

        if (!TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        }

        ItemAdapter adapter = new ItemAdapter(items.size(), items, FactoryInstaller.wrapInflater(LayoutInflater.from(getContext())));
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
			final public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                if (view != null) {
                    TextView tvTitle = view.findViewById(ResourceHelper.getId(getContext(), "host_tv_title"));
                    if (tvTitle != null) {
                        if (tvTitle.getTag() != null) {
                            String value = (String) tvTitle.getTag();
                            if (callback != null) {
                                try {
                                    JSONObject json = new JSONObject();
                                    if (idMode) {
                                        json.put("id", value);
                                    } else {
                                        json.put("buttonIndex", value);
                                    }
                                    callback.invoke(NativeResponse2.successWithData(json));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
                dismiss();
            }
        });

        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Cancel via the message view reports "-1" outside id mode, then dismisses.
                if (callback != null && !idMode) {
                    try {
                        JSONObject json = new JSONObject();
                        json.put("buttonIndex", "-1");
                        callback.invoke(NativeResponse2.successWithData(json));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                dismiss();
            }
        });
    }
}
