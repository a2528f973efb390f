/*
 * Presents a bottom-anchored, full-width list of complaint reasons taken from a JSONArray and
 * reports the tapped reason to a ReasonListener. The constructor inflates the layout, passes the
 * list to bindReasons, wires the cancel button and sets up the window. bindReasons copies the
 * array into one string list that both the adapter and the item-click handler read, so a row
 * position maps straight to an entry. Choosing a reason calls the listener and then dismisses;
 * cancel or an outside touch dismisses without calling it.
 */
package com.ximalaya.ting.android.adsdk.view.dislike;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ximalaya.ting.android.adsdk.base.util.AdCommonUtils;
import com.ximalaya.ting.android.adsdk.base.util.ResourceHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public final class ComplainDialog extends Dialog {

    /**
     * Receives the text of the chosen row, once per valid tap, just before the dialog closes.
     */
    public interface ReasonListener {

        void onReasonSelected(String reason);
    }
    /**
     * May be null; the item-click handler checks it, so a tap then only dismisses.
     */
    private ReasonListener reasonListener;

    public ComplainDialog(@NonNull Context context, JSONArray reasons, ReasonListener listener) {
        super(context, ResourceHelper.getStyleId(context,"xm_ad_host_share_dialog"));
        this.reasonListener = listener;
        final View view = LayoutInflater.from(context).inflate(ResourceHelper.getLayoutId(context,"xm_ad_dislike_bottom_complain_dialog"), null);
        // Adds 8 dp of top padding, converted to pixels for the screen density.
        view.setPadding(0, AdCommonUtils.dpToPx(context, 8.0f), 0, 0);
        
        final ListView listView = view.findViewById(ResourceHelper.getId(context, "xm_ad_main_ad_complain_reasons"));
        // The listener field is already assigned above, and the click handler reads it when a row
        // is tapped.
        bindReasons(context, listView, reasons);
        
        view.findViewById(ResourceHelper.getId(context, "xm_ad_main_ad_dislike_cancel")).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                dismiss();
            }});
        
        setContentView(view);
        // The width and gravity changes make the dialog a sheet spanning the screen bottom;
        // setAttributes is needed for the width change to take effect.
        final Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setGravity(Gravity.BOTTOM);
        window.setAttributes(params);
        window.setWindowAnimations(ResourceHelper.getStyleId(context,"xm_ad_host_popup_window_from_bottom_animation"));
        // An outside touch closes the dialog without reporting any reason.
        this.setCanceledOnTouchOutside(true);
    }

    /**
     * Skips showing when the host Activity is finishing or destroyed, since adding a window for
     * such an activity fails; other contexts always reach super.show().
     */
    @Override
    public final void show() {
        final Context context = this.getContext();
        if (context instanceof Activity) {
            final Activity activity = (Activity) context;
            if (activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
        }
        super.show();
    }

    /**
     * Builds the same content and window setup as the constructor; calling it replaces the content
     * view with a freshly inflated one and rebinds the reasons.
     */
    private void setupComplainView(Context context, JSONArray reasons) {
        final View view = LayoutInflater.from(context).inflate(ResourceHelper.getLayoutId(context,"xm_ad_dislike_bottom_complain_dialog"), null);
        view.setPadding(0, AdCommonUtils.dpToPx(context, 8.0f), 0, 0);

        final ListView listView = view.findViewById(ResourceHelper.getId(context, "xm_ad_main_ad_complain_reasons"));
        bindReasons(context,listView, reasons);
        
        view.findViewById(ResourceHelper.getId(context, "xm_ad_main_ad_dislike_cancel")).setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                dismiss();
            }
        });
        
        setContentView(view);
        final Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setGravity(Gravity.BOTTOM);
        window.setAttributes(params);
        window.setWindowAnimations(ResourceHelper.getStyleId(context,"xm_ad_host_popup_window_from_bottom_animation"));
        this.setCanceledOnTouchOutside(true);
    }

    /**
     * optString turns each entry into a string instead of throwing on non-string values; an empty
     * array gives an empty list and no rows, while a null array throws a NullPointerException at
     * length().
     */
    private void bindReasons(Context context, ListView listView, JSONArray jsonReasons) {
        final ArrayList<String> reasons = new ArrayList<>();
        for (int i = 0; i < jsonReasons.length(); i++) {
            String reason = jsonReasons.optString(i);
            reasons.add(reason);
        }

        // The adapter and the click handler share this same list instance, so a tapped position
        // indexes the reason that row displays.
        ReasonAdapter adapter = new ReasonAdapter(getContext(), ResourceHelper.getLayoutId(context,"xm_ad_dislike_complain_item"), reasons);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A position outside 0..size-1 neither reports nor dismisses.
                if (position < reasons.size() && position >= 0) {
                    final String reason = reasons.get(position);
                    if (reasonListener != null) {
                        reasonListener.onReasonSelected(reason);
                    }

                    // Dismissal follows the callback, so the listener runs while this dialog is
                    // still showing.
                    dismiss();
                }
            }
        });
    }

    /**
     * Built without handing objects to ArrayAdapter; the row count and row contents come from the
     * list held here through the overridden getCount and getView.
     */
    final class ReasonAdapter extends ArrayAdapter<String> {
        private int layoutRes;
        private List<String> reasons;

        public ReasonAdapter(@NonNull Context context,  int resource, List<String> objects) {
            super(context, resource);
            this.layoutRes = resource;
            this.reasons = objects;
        }

        @Override
        public final int getCount() {
            // A null list counts as zero rows.
            return this.reasons == null? 0:this.reasons.size();
        }

        @Override
        @NonNull
        public final View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            // Reuses a recycled row when offered; inflating with attachToRoot false keeps the
            // parent's layout params without adding the row twice.
            convertView = convertView == null? LayoutInflater.from(this.getContext()).inflate(this.layoutRes, parent, false): convertView;
            if (this.reasons != null && !this.reasons.isEmpty()) {
                String reason = this.reasons.get(position);
                TextView textView = convertView.findViewById(ResourceHelper.getId(this.getContext(), "xm_ad_main_ad_dislike_complain_item_title"));
                textView.setText(reason);
                View viewById = convertView.findViewById(ResourceHelper.getId(this.getContext(), "xm_ad_main_ad_dislike_complain_divide"));
                // Hides the divider only on the last row: with 3 reasons, position 2 hides it
                // while 0 and 1 show it. Both branches set visibility because a recycled row may
                // carry the other state.
                if (position == this.getCount() - 1) {
                    viewById.setVisibility(View.GONE);
                } else {
                    viewById.setVisibility(View.VISIBLE);
                }
            }

            return convertView;
        }
    }
}
