/*
 * Manages playback speed as an index into two parallel arrays of nine speed values and display
 * labels. Both are persisted in shared preferences: the index under "key_play_tempo" and the
 * matching float under "key_play_tempo_for_play". The constructor restores the index, defaulting
 * to 2, and saves its float again. showTempoDialog lists every label in a bottom dialog with the
 * current one checked. A tap updates the checks, stores the new index through setTempoIndex,
 * notifies each TempoChangeListener and closes the dialog; closing the dialog sends an analytics
 * event about the current track.
 */
package com.ximalaya.ting.android.miyataopensdk.helper;

import analytics.trace.core.event.builder.StatEventBuilder;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ximalaya.ting.android.miyataopensdk.R;
import com.ximalaya.ting.android.miyataopensdk.XmUISdk;
import com.ximalaya.ting.android.miyataopensdk.adapter2.HolderAdapter;
import com.ximalaya.ting.android.miyataopensdk.support.PlayControlUtil;
import com.ximalaya.ting.android.miyataopensdk.framework.view.dialog.BaseBottomDialog;
import com.ximalaya.ting.android.miyataopensdk.framework.view.dialog.BaseBottonDialogAdapter;
import com.ximalaya.ting.android.miyataopensdk.framework.view.dialog.BaseDialogModel;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.util.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;

public class PlayTempoManager {

    /**
     * Entries at the same index in tempoValues and tempoLabels describe the same choice. Index 2
     * holds 1.0f and is the default.
     */
    private final float[] tempoValues = new float[]{0.6f, 0.8f, 1.0f, 1.2f, 1.4f, 1.6f, 2.0f, 2.3f, 3.0f};
    private final String[] tempoLabels = new String[]{"0.5x", "0.75x", "正常倍速", "1.25x", "1.5x", "1.75x", "2x", "2.5x", "3x"};
    /**
     * Listeners are notified only from the dialog's item click, not from setTempoIndex.
     */
    private List<TempoChangeListener> listeners = new ArrayList<>();
    private int tempoIndex;

    private PlayTempoManager() {
        tempoIndex = SharedPreferencesUtil.getInstance(XmUISdk.getInstance().getAppContext()).getInt("key_play_tempo", 2);
        // The float is written only for an index inside the arrays, so a stored out-of-range index
        // does not throw here.
        if (tempoIndex >= 0 && tempoValues.length > tempoIndex) {
            SharedPreferencesUtil.getInstance(XmUISdk.getInstance().getAppContext()).saveFloat("key_play_tempo_for_play", tempoValues[tempoIndex]);
        }
    }

    public static PlayTempoManager getInstance() {
        return Holder.INSTANCE;
    }

    public void addListener(TempoChangeListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(TempoChangeListener listener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    /**
     * Persists the index even when it is out of range, but writes the float only for a valid
     * index; for example, index 4 saves 4 and 1.4f. No listener is notified from here.
     */
    public void setTempoIndex(int index) {
        tempoIndex = index;
        SharedPreferencesUtil.getInstance(XmUISdk.getInstance().getAppContext()).saveInt("key_play_tempo", tempoIndex);
        if (tempoIndex >= 0 && tempoValues.length > tempoIndex) {
            SharedPreferencesUtil.getInstance(XmUISdk.getInstance().getAppContext()).saveFloat("key_play_tempo_for_play", tempoValues[tempoIndex]);
        }
    }

    /**
     * This getter and getTempoValue index the arrays directly, so tempoIndex must be between 0 and
     * 8.
     */
    public String getTempoLabel() {
        return tempoLabels[tempoIndex];
    }

    public float getTempoValue() {
        return tempoValues[tempoIndex];
    }

    public void showTempoDialog(final Context context) {
        List<BaseDialogModel> items = new ArrayList<>();
        TempoItem item;
        for (int i = 0; i < tempoLabels.length; i++) {
            // Uses viewType -1 and null data. Position i ties each row to its array index, and the
            // row that matches tempoIndex starts checked.
            item = new TempoItem(-1, tempoLabels[i], i, null, i == tempoIndex);
            items.add(item);
        }
        final TempoAdapter adapter;
        Activity activity = ActivityHolder.getTopActivity();
        // The dialog is attached to the top activity and shown only when that activity exists and
        // isn't finishing; otherwise the call does nothing. The adapter still inflates rows with
        // the caller's context.
        if (activity != null && !activity.isFinishing()) {
            adapter = new TempoAdapter(context, items);
            BaseBottomDialog dialog = new BaseBottomDialog(activity, adapter) {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Clears every check flag and then sets the tapped row's flag, so exactly one
                    // row is checked when the adapter redraws.
                    for (BaseDialogModel itemLabel : items) {
                        ((TempoItem) itemLabel).checked = false;
                    }
                    ((TempoItem) items.get(position)).checked = true;
                    // The tapped position is used directly as the tempo index, which works because
                    // rows were added in array order; tapping position 2 restores 1.0f.
                    setTempoIndex(position);
                    adapter.notifyDataSetChanged();

                    // Runs after setTempoIndex, so each listener receives the newly stored value
                    // and label.
                    for (TempoChangeListener listener : listeners) {
                        listener.onTempoChanged(tempoValues[tempoIndex], tempoLabels[tempoIndex]);
                    }
                    dismiss();
                }
            };
            dialog.setCloseBtnText(R.string.framework_dialog_close);
            dialog.show();
            // Registered after show. It fires on every dismissal, whether from a row tap or from
            // the close button.
            dialog.setOnDismissListener(dialogInterface -> reportDialogClick(context, dialogInterface));
        }
    }

    /**
     * Sends nothing when no track is current. The albumType field replaces one specific price
     * label with a fixed text and otherwise repeats the price label. Album id and name fall back
     * to empty strings when the track has no album.
     */
    private static void reportDialogClick(Context context, DialogInterface dialogInterface) {
        Track track = PlayControlUtil.getCurrentTrack(context);
        if (track != null) {
            StatEventBuilder builder = new StatEventBuilder();
            builder.setMetaId(37457);
            builder.setServiceId("dialogClick");
            builder.put("currPage", "soundPlayPage");
            builder.put("currTrackName", track.getTrackTitle());
            builder.put("albumType", AlbumPurchaseHelper.getTrackPriceLabel(track).equals("整条试听") ? "免费" : AlbumPurchaseHelper.getTrackPriceLabel(track));
            builder.put("trackType", AlbumPurchaseHelper.getTrackPriceLabel(track));
            builder.put("currTrackId", "" + track.getDataId());
            builder.put("currAlbumId", track.getAlbum() != null ? "" + track.getAlbum().getAlbumId() : "");
            builder.put("currAlbumName", track.getAlbum() != null ? track.getAlbum().getAlbumTitle() : "");
            builder.send();
        }
    }

    static class TempoAdapter extends BaseBottonDialogAdapter {

        TempoAdapter(Context context, List<BaseDialogModel> itemLabels) {
            super(context, itemLabels);
        }

        @Override
        public int getConvertViewId(int position) {
            return R.layout.framework_item_tempo_bottom_dialog;
        }

        @Override
        public HolderAdapter.ViewHolder buildHolder(View convertView, int position) {
            return new TempoViewHolder(convertView);
        }

        /**
         * Shows the checked or unchecked radio drawable according to the TempoItem's flag, so the
         * adapter must hold only TempoItem models.
         */
        @Override
        public void bindExtraView(HolderAdapter.ViewHolder viewHolder, BaseDialogModel model, int position) {
            TempoViewHolder holder = (TempoViewHolder) viewHolder;
            holder.checkIcon.setImageResource(((TempoItem) model).checked ? R.drawable.framework_radio_check : R.drawable.framework_radio_uncheck);
        }

        /**
         * Binds the base holder's item, title, extra title and icon views from the tempo row
         * layout, plus the check icon.
         */
        static class TempoViewHolder extends ViewHolder {
            private ImageView checkIcon;

            public TempoViewHolder(View convertView) {
                super(convertView);
                item = convertView;
                title = (TextView) convertView.findViewById(R.id.framework_tv_title);
                titleExtra = (TextView) convertView.findViewById(R.id.framework_tv_title_extra);
                icon = (ImageView) convertView.findViewById(R.id.framework_iv_icon);
                checkIcon = (ImageView) convertView.findViewById(R.id.framework_iv_checked);
            }
        }
    }

    /**
     * A non-static inner class. Its checked flag is changed by the dialog's click handler and read
     * by the adapter when it binds rows.
     */
    class TempoItem extends BaseDialogModel {
        public boolean checked;

        public TempoItem(int viewType, String title, int position, Object data, boolean checked) {
            super(viewType, title, position, data);
            this.checked = checked;
        }
    }

    /**
     * INSTANCE is created the first time getInstance touches Holder, so the constructor's
     * preference reads run then, and class initialization guarantees they run only once.
     */
    private static class Holder {
        static PlayTempoManager INSTANCE = new PlayTempoManager();
    }

    /**
     * Called with the new speed value and its display label.
     */
    public interface TempoChangeListener {

        void onTempoChanged(float tempo, String label);
    }
}
