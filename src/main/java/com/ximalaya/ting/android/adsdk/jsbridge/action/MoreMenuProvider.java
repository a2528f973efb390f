/*
 * JS ability that puts a menu button on the hybrid page's title bar from the request's "items"
 * array. A single item becomes a button that answers the callback with that item's id when tapped.
 * Two or more items collapse into one "more" button whose tap opens an ActionSheetDialog listing
 * every valid item. menuDialog is shared by showItemMenu, MenuDismissListener and removeCallbacks,
 * and a new dialog is only created when none is showing. Validation failures answer with code -1
 * and a message.
 */
package com.ximalaya.ting.android.adsdk.jsbridge.action;

import android.text.TextUtils;

import com.ximalaya.ting.android.adsdk.hybridview.HybridPageHost;
import com.ximalaya.ting.android.adsdk.hybridview.HybridPageListener;
import com.ximalaya.ting.android.adsdk.hybridview.HybridSdk;
import com.ximalaya.ting.android.adsdk.hybridview.NativeResponse2;
import com.ximalaya.ting.android.adsdk.hybridview.provider.JsAbility;
import com.ximalaya.ting.android.adsdk.hybridview.view.HybridHost;
import com.ximalaya.ting.android.adsdk.hybridview.view.HybridView;
import com.ximalaya.ting.android.adsdk.hybridview.view.MenuItemHolder;
import com.ximalaya.ting.android.adsdk.hybridview.view.TitleBar2;
import com.ximalaya.ting.android.adsdk.hybridhost.HybridUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoreMenuProvider extends JsAbility {
    /**
     * Package-private so MenuDismissListener can reset it to null.
     */
    ActionSheetDialog menuDialog;

    @Override
    public final void execute(final HybridPageHost jsSdkContainer, final JSONObject data, final Callback callback, final String entryUrl) {
        // The parent's execute runs before any validation, so it happens even for requests
        // rejected below.
        super.execute(jsSdkContainer, data, callback, entryUrl);
        // Only a HybridHost exposes getHybridView, which leads to the title bar.
        if (!(jsSdkContainer instanceof HybridHost)) {
            callback.invoke(NativeResponse2.ofCodeAndMessage(-1L, "jsSdkContainer is not IHybridContainer"));
            return;
        }
        final HybridView hybridView = ((HybridHost) jsSdkContainer).getHybridView();
        if (hybridView == null) {
            callback.invoke(NativeResponse2.ofCodeAndMessage(-1L, "hybridView is null!!"));
            return;
        }
        final TitleBar2 titleView = hybridView.getTitleView();
        if (titleView == null) {
            callback.invoke(NativeResponse2.ofCodeAndMessage(-1L, "titleView is null!!"));
            return;
        }

        // optJSONArray yields null both when the key is missing and when its value is not an
        // array, and both cases are reported as "items is empty".
        JSONArray items = data.optJSONArray("items");
        if (items == null) {
            callback.invoke(NativeResponse2.ofCodeAndMessage(-1L, "items is empty"));
            return;
        }

        // Clearing runs before the empty check, so an empty array simply clears the title bar and
        // succeeds. Exceptions here are only logged, and processing continues.
        try {
            titleView.clearTitle();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (items.length() == 0) {
            callback.invoke(NativeResponse2.successResponse());
            return;
        }
        String text = "action";
        String icon = "more";
        String id = null;

        final String defaultId = "default_more";
        // Example: three items give one button with id "default_more", text "action" and icon
        // "more". The individual items are only read later, when that button is tapped.
        if (items.length() != 1) {
            icon = "more";
            id = defaultId;
            text = "action";
        } else {
            try {
                JSONObject jsonObject = items.getJSONObject(0);
                // the id is only taken once all fields were read
                String parsedId = jsonObject.getString("id");
                icon = jsonObject.getString("icon");
                text = jsonObject.getString("text");
                id = parsedId;
            } catch (JSONException e) {
                e.printStackTrace();
                text = null;
                icon = null;
            }
            if (TextUtils.isEmpty(id)) {
                callback.invoke(NativeResponse2.ofCodeAndMessage(-1L, "id is empty"));
                return;
            }
            // Drops a "more" button left by an earlier call that had several items. A failure here
            // is ignored.
            try {
                titleView.removeMenuItem(defaultId);
            } catch (Exception e) {
            }
        }

        // icon is non-null on every path that gets here. A value not starting with "http" is a
        // local name, mapped through getShareIconName, and must resolve to a drawable resource id
        // above 0, otherwise the request fails with "icon no find".
        if (!icon.startsWith("http")) {
            jsSdkContainer.getPageActivity();
            icon = HybridUtils.getShareIconName(icon);
            if (TextUtils.isEmpty(icon) || HybridSdk.getResourceId(icon, "drawable") <= 0) {
                callback.invoke(NativeResponse2.ofCodeAndMessage(-1L, "icon no find"));
                return;
            }
        }

        final String titleLeft = text;
        final String itemId = id;
        // No success is sent at this point. The callback is invoked later from the click handler,
        // once per tap, so it can fire many times for one request.
        titleView.addMenuItem(new MenuItemHolder(itemId, titleLeft, icon, -1, new MenuItemHolder.OnMenuItemClickedListener() {
            @Override
            public final void onClicked() {
                // The "more" button re-reads the original data at click time and opens the sheet
                // with the same callback.
                if (defaultId.equals(itemId)) {
                    showItemMenu(jsSdkContainer, data, callback);
                } else {
                    // A single-item button answers with {"id": itemId}. If put throws, the error
                    // is only logged and no answer is sent for that tap.
                    JSONObject object = new JSONObject();
                    try {
                        object.put("id", itemId);
                        callback.invoke(NativeResponse2.successWithData(object));
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        }));

        // Removes the button when the page is destroyed, so the title bar does not keep a handler
        // bound to a dead page.
        jsSdkContainer.addListener(new HybridPageListener.PageEventListener() {
            @Override
            public final void onDestroy(HybridPageHost pageHost) {
                titleView.removeMenuItem(itemId);
            }
        });
    }

    /**
     * Collects displayable items from data. If data is null, the page is inactive or items is
     * missing, the list stays empty and nothing is shown.
     */
    private void showItemMenu(final HybridPageHost jsSdkContainer, JSONObject data, Callback callback) {
        try {
            List<JSONObject> arrayList = new ArrayList<>();
            if (data != null && jsSdkContainer.isActive() && data.optJSONArray("items") != null) {
                JSONArray icons = data.optJSONArray("items");
                for (int i = 0; i < icons.length(); i++) {
                    JSONObject item = icons.getJSONObject(i);
                    String text = item.optString("text");
                    String id = item.optString("id");
                    String icon = item.optString("icon");
                    // Local icon names are rewritten through getShareIconName into the item
                    // objects themselves, so the caller's JSON is changed in place. Values
                    // starting with "http" are kept as they are.
                    if (!TextUtils.isEmpty(icon)) {
                        if (!icon.startsWith("http") && !icon.startsWith("https")) {
                            jsSdkContainer.getPageActivity();
                            item.put("icon", HybridUtils.getShareIconName(icon));
                        } else {
                            item.put("icon", icon);
                        }
                    }
                    // Items missing text or id are dropped. For example,
                    // [{"id":"a","text":"A"},{"id":"b"}] lists only the first entry.
                    if (!TextUtils.isEmpty(text) && !TextUtils.isEmpty(id)) {
                        arrayList.add(item);
                    }
                }
            }

            if (arrayList.size() != 0) {
                // Opens only when no dialog is currently showing, so repeated taps do not stack
                // dialogs.
                if (this.menuDialog == null || !this.menuDialog.isShowing()) {
                    this.menuDialog = new ActionSheetDialog(jsSdkContainer.getPageActivity());
                    (this.menuDialog.items = new ArrayList<>()).addAll(arrayList);
                    this.menuDialog.callback = callback;
                    this.menuDialog.idMode = true;
                    // The dismiss listener clears menuDialog, so a dismissed sheet can be reopened
                    // by the next tap.
                    this.menuDialog.setOnDismissListener(new MenuDismissListener(this));
                    this.menuDialog.show();
                }
            }
        } catch (Exception e) {
            // Any exception while reading items or building the dialog is answered with
            // failResponse.
            callback.invoke(NativeResponse2.failResponse());
        }
    }

    /**
     * Dismisses and forgets a dialog that is still showing. A dialog that is no longer showing
     * keeps its reference.
     */
    private void defaultResult() {
        if(menuDialog != null && menuDialog.isShowing()) {
            menuDialog.dismiss();
            menuDialog = null;
        }
    }

    @Override
    public final void removeCallbacks(HybridPageHost jsSdkContainer) {
        // The dialog is closed before the parent removes callbacks, so no open sheet outlives
        // them.
        defaultResult();
        super.removeCallbacks(jsSdkContainer);
    }
}
