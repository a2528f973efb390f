/*
 * Wires the play page's play-mode, speed and play-list buttons, and reports each interaction as a
 * stat event. The constructor looks up the views and attaches one shared click listener, so the
 * fragment's view must already exist when the panel is created. Play mode is cycled from the value
 * kept in shared preferences under "play_mode" and written to both the player and that preference,
 * while refreshPlayModeUi reads the mode back from the player. Speed changes arrive through a
 * PlayTempoManager listener that onStart registers and onStop removes, so the two calls must be
 * paired.
 */
package com.ximalaya.ting.android.miyataopensdk.fragment.playpage.controls;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ximalaya.ting.android.miyataopensdk.R;
import com.ximalaya.ting.android.miyataopensdk.fragment.playpage.PlayFragment;
import com.ximalaya.ting.android.miyataopensdk.fragment.playpage.PlayListDialogFragment;
import com.ximalaya.ting.android.miyataopensdk.helper.AlbumPurchaseHelper;
import com.ximalaya.ting.android.miyataopensdk.helper.PlayTempoManager;
import com.ximalaya.ting.android.miyataopensdk.support.DoubleClickGuard;
import com.ximalaya.ting.android.miyataopensdk.support.PlayControlUtil;
import com.ximalaya.ting.android.miyataopensdk.support.ToastUtil;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayListControl;
import com.ximalaya.ting.android.opensdk.util.SharedPreferencesUtil;

import analytics.trace.core.event.builder.StatEventBuilder;

/**
 * 播放控制面板
 * 负责：播放模式切换（列表顺序/单曲循环/列表循环/随机）、倍速播放、播放列表入口
 */
public class PlayControlPanel {

    /**
     * Icon and label of the play-mode button. switchPlayMode and refreshPlayModeUi write them, and
     * the label is read back as the "status" of the play-mode stat event.
     */
    private ImageView sortIcon;
    private TextView sortText;
    /**
     * Speed button label. Its displayed text is also sent as the "item" of the speed-selection
     * stat event.
     */
    private TextView speedText;
    private PlayFragment fragment;
    private Context context;

    // 倍速变化监听器
    private final PlayTempoManager.TempoChangeListener speedListener = this::onSpeedChanged;

    /**
     * The fragment's views must exist here, because initViews runs at once and calls findViewById
     * on the fragment.
     */
    public PlayControlPanel(PlayFragment fragment, Context context) {
        this.fragment = fragment;
        this.context = context;
        initViews();
    }

    /**
     * Shared by the three buttons and dispatched on view id. Each dialog-opening branch then sends
     * a dialogView event followed by a click event, but only when a current track exists.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Drops clicks the guard rejects, so rapid repeated taps do not open a dialog twice or
            // advance the play mode by more than one step.
            if (!DoubleClickGuard.getInstance().isValidClick(v)) {
                return;
            }
            if (v.getId() == R.id.framework_vg_play_list_btn) {
                // The list dialog is shown through the play fragment's child fragment manager, so
                // it belongs to that fragment rather than to the activity.
                PlayListDialogFragment.newInstance().show(fragment.getChildFragmentManager(), "PlayPage");
                // 打点 - 列表浮窗曝光
                Track currTrack = PlayControlUtil.getCurrentTrack(context);
                if(currTrack != null){
                    StatEventBuilder dialogViewEvent = new StatEventBuilder();
                    dialogViewEvent.setMetaId(37458);
                    dialogViewEvent.setServiceId("dialogView");
                    dialogViewEvent.put("currPage", "soundPlayPage");
                    dialogViewEvent.put("currTrackName", currTrack.getTrackTitle());
                    // A price label of 整条试听 is reported as 免费 for albumType, while trackType keeps
                    // the raw label.
                    dialogViewEvent.put("albumType",AlbumPurchaseHelper.getTrackPriceLabel(currTrack).equals("整条试听")
                            ? "免费":AlbumPurchaseHelper.getTrackPriceLabel(currTrack));
                    dialogViewEvent.put("trackType",AlbumPurchaseHelper.getTrackPriceLabel(currTrack));
                    dialogViewEvent.put("currTrackId", "" + currTrack.getDataId());
                    // Album id and title fall back to empty strings when the track has no album,
                    // so these fields are never null.
                    dialogViewEvent.put("currAlbumId", currTrack.getAlbum() != null?("" + currTrack.getAlbum().getAlbumId()):"");
                    dialogViewEvent.put("currAlbumName", currTrack.getAlbum() != null?currTrack.getAlbum().getAlbumTitle():"");
                    dialogViewEvent.send();
                    StatEventBuilder clickEvent = new StatEventBuilder();
                    clickEvent.setClickMetaId(37443);
                    clickEvent.put("currPage", "soundPlayPage");
                    clickEvent.put("currTrackName", currTrack.getTrackTitle());
                    clickEvent.put("albumType",AlbumPurchaseHelper.getTrackPriceLabel(currTrack).equals("整条试听")
                            ? "免费":AlbumPurchaseHelper.getTrackPriceLabel(currTrack));
                    clickEvent.put("trackType",AlbumPurchaseHelper.getTrackPriceLabel(currTrack));
                    clickEvent.put("currTrackId", "" + currTrack.getDataId());
                    clickEvent.put("currAlbumId", currTrack.getAlbum() != null?("" + currTrack.getAlbum().getAlbumId()):"");
                    clickEvent.put("currAlbumName", currTrack.getAlbum() != null?currTrack.getAlbum().getAlbumTitle():"");
                    clickEvent.send();
                }
            } else if (v.getId() == R.id.framework_vg_play_speed) {
                // This only opens the dialog. The chosen speed comes back through speedListener
                // into onSpeedChanged, and only while onStart has registered it.
                PlayTempoManager.getInstance().showTempoDialog(context);
                // 打点统计 - dialogView
                Track currTrack = PlayControlUtil.getCurrentTrack(context);
                if(currTrack != null){
                    StatEventBuilder dialogViewEvent = new StatEventBuilder();
                    dialogViewEvent.setMetaId(37455);
                    dialogViewEvent.setServiceId("dialogView");
                    dialogViewEvent.put("currPage", "soundPlayPage");
                    dialogViewEvent.put("currTrackName", currTrack.getTrackTitle());
                    dialogViewEvent.put("albumType",AlbumPurchaseHelper.getTrackPriceLabel(currTrack).equals("整条试听")
                            ? "免费":AlbumPurchaseHelper.getTrackPriceLabel(currTrack));
                    dialogViewEvent.put("trackType",AlbumPurchaseHelper.getTrackPriceLabel(currTrack));
                    dialogViewEvent.put("currTrackId", "" + currTrack.getDataId());
                    dialogViewEvent.put("currAlbumId", currTrack.getAlbum() != null?("" + currTrack.getAlbum().getAlbumId()):"");
                    dialogViewEvent.put("currAlbumName", currTrack.getAlbum() != null?currTrack.getAlbum().getAlbumTitle():"");
                    dialogViewEvent.send();
                    StatEventBuilder clickEvent = new StatEventBuilder();
                    clickEvent.setClickMetaId(37440);
                    clickEvent.put("currPage", "soundPlayPage");
                    clickEvent.put("currTrackName", currTrack.getTrackTitle());
                    clickEvent.put("albumType",AlbumPurchaseHelper.getTrackPriceLabel(currTrack).equals("整条试听")
                            ? "免费":AlbumPurchaseHelper.getTrackPriceLabel(currTrack));
                    clickEvent.put("trackType",AlbumPurchaseHelper.getTrackPriceLabel(currTrack));
                    clickEvent.put("currTrackId", "" + currTrack.getDataId());
                    clickEvent.put("currAlbumId", currTrack.getAlbum() != null?("" + currTrack.getAlbum().getAlbumId()):"");
                    clickEvent.put("currAlbumName", currTrack.getAlbum() != null?currTrack.getAlbum().getAlbumTitle():"");
                    clickEvent.send();
                }
            } else if (v.getId() == R.id.framework_vg_play_sort) {
                switchPlayMode();
            }
        }
    };

    /**
     * 切换播放模式并刷新 UI
     */
    private void switchPlayMode() {
        // The current mode is read from the stored preference, not from the player. It defaults to
        // the list ordinal when nothing is stored.
        int v = SharedPreferencesUtil.getInstance(context).getInt("play_mode", XmPlayListControl.PlayMode.PLAY_MODEL_LIST.ordinal());
        XmPlayListControl.PlayMode nextMode;
        int textResId;
        // The cycle is list → single loop → random → list loop → list. For example, a stored
        // single-loop ordinal yields random together with its string resource. Any other value,
        // list loop included, falls to default and returns to list.
        switch (XmPlayListControl.PlayMode.getIndex(v)) {
            case PLAY_MODEL_SINGLE_LOOP:
                nextMode = XmPlayListControl.PlayMode.PLAY_MODEL_RANDOM;
                textResId = R.string.framework_play_model_random;
                break;
            case PLAY_MODEL_RANDOM:
                nextMode = XmPlayListControl.PlayMode.PLAY_MODEL_LIST_LOOP;
                textResId = R.string.framework_play_model_list_loop;
                break;
            case PLAY_MODEL_LIST:
                nextMode = XmPlayListControl.PlayMode.PLAY_MODEL_SINGLE_LOOP;
                textResId = R.string.framework_play_model_single_loop;
                break;
            default:
                // 包括 PLAY_MODEL_LIST_LOOP
                nextMode = XmPlayListControl.PlayMode.PLAY_MODEL_LIST;
                textResId = R.string.framework_play_model_list;
        }
        // The player and the preference are updated together, so the next tap starts from the mode
        // just chosen.
        XmPlayerManager.getInstance(context).setPlayMode(nextMode);
        int ordinal = nextMode.ordinal();
        SharedPreferencesUtil.getInstance(context).saveInt("play_mode", ordinal);
        // The player mode and the preference change even when the UI can't update; only the label,
        // icon and toast are skipped.
        if (fragment.canUpdateUi()) {
            sortText.setText(textResId);
            sortIcon.setImageResource(getPlayModeIcon(ordinal));
            // The toast fills the mode name into the play-mode toast template, using the same
            // string resource as the label.
            ToastUtil.showShortToast(fragment.getString(R.string.framework_str_play_mode_toast,
                    fragment.getStringSafe(textResId)));
        }
        // 打点统计
        Track currTrack = PlayControlUtil.getCurrentTrack(context);
        if(currTrack != null){
            StatEventBuilder clickEvent = new StatEventBuilder();
            clickEvent.setClickMetaId(37439);
            // The status comes from the label text, so it reflects the new mode only when the
            // label was refreshed above.
            clickEvent.put("status", sortText.getText().toString());
            clickEvent.put("currPage", "soundPlayPage");
            clickEvent.put("currTrackName", currTrack.getTrackTitle());
            clickEvent.put("albumType",AlbumPurchaseHelper.getTrackPriceLabel(currTrack).equals("整条试听")
                    ? "免费":AlbumPurchaseHelper.getTrackPriceLabel(currTrack));
            clickEvent.put("trackType",AlbumPurchaseHelper.getTrackPriceLabel(currTrack));
            clickEvent.put("currTrackId", "" + currTrack.getDataId());
            clickEvent.put("currAlbumId", currTrack.getAlbum() != null?("" + currTrack.getAlbum().getAlbumId()):"");
            clickEvent.put("currAlbumName", currTrack.getAlbum() != null?currTrack.getAlbum().getAlbumTitle():"");
            clickEvent.send();
        }
    }

    /**
     * 按播放器当前的播放模式刷新 UI
     */
    public void refreshPlayModeUi() {
        // These defaults cover list mode and any unmatched mode.
        int modeIcon = R.drawable.framework_ic_play_list_entry_play_mode_list;
        String statusName = "顺序播放";
        // The mode is read from the player, unlike switchPlayMode, which reads the preference.
        // This method therefore shows whatever mode the player actually holds.
        XmPlayListControl.PlayMode mode = XmPlayerManager.getInstance(context).getPlayMode();
        switch (mode) {
            case PLAY_MODEL_SINGLE_LOOP:
                modeIcon = R.drawable.framework_ic_play_list_entry_play_mode_single_loop;
                statusName = "单曲循环";
                break;
            case PLAY_MODEL_LIST_LOOP:
                modeIcon = R.drawable.framework_ic_play_list_entry_play_mode_list_loop;
                statusName = "列表循环";
                break;
            case PLAY_MODEL_RANDOM:
                modeIcon = R.drawable.framework_ic_play_list_entry_play_mode_random;
                statusName = "随机播放";
                break;
            default:
                break;
        }
        sortIcon.setImageResource(modeIcon);
        sortText.setText(statusName);
    }

    /**
     * This method is public and is also called from the constructor. Each call looks up the views
     * again and reattaches the same listener to the three buttons.
     */
    public void initViews() {
        sortIcon = (ImageView) fragment.findViewById(R.id.framework_iv_play_sort_btn);
        sortText = (TextView) fragment.findViewById(R.id.framework_tv_play_sort_btn);
        speedText = (TextView) fragment.findViewById(R.id.framework_tv_play_speed_btn);
        fragment.findViewById(R.id.framework_vg_play_sort).setOnClickListener(clickListener);
        fragment.findViewById(R.id.framework_vg_play_speed).setOnClickListener(clickListener);
        fragment.findViewById(R.id.framework_vg_play_list_btn).setOnClickListener(clickListener);

        // Shows the player's mode right away, so the button is correct before onStart runs.
        refreshPlayModeUi();
    }

    /**
     * 注册倍速监听并刷新倍速与播放模式 UI
     */
    public void onStart() {
        // Re-reads the mode so that a change made while the panel was stopped is shown.
        refreshPlayModeUi();
        PlayTempoManager.getInstance().addListener(speedListener);
        // Applies the manager's current speed to the label and to the player, because the listener
        // reports only later changes.
        applySpeed(
                PlayTempoManager.getInstance().getTempoValue(),
                PlayTempoManager.getInstance().getTempoLabel());
    }

    /**
     * 注销倍速监听
     */
    public void onStop() {
        // Must mirror onStart. Otherwise the manager keeps the listener and continues to deliver
        // speed changes to this panel.
        PlayTempoManager.getInstance().removeListener(speedListener);
    }

    /**
     * Called for each speed change the manager reports while the listener is registered. It
     * applies the speed, shows a toast and sends a dialogClick event. For example, label "1.5x"
     * gives the toast 已切换为1.5x倍速播放, while 正常倍速 gets its own fixed message.
     */
    private void onSpeedChanged(float tempo, String label) {
        applySpeed(tempo, label);
        String toastMsg = label.equals("正常倍速")
                ? "已切换为正常倍速播放"
                : String.format("已切换为%s倍速播放", label);
        ToastUtil.showInfoToast(toastMsg);

        // 打点
        Track currTrack = PlayControlUtil.getCurrentTrack(context);
        if(currTrack != null){
            StatEventBuilder builder = new StatEventBuilder();
            builder.setMetaId(37456);
            builder.setServiceId("dialogClick");
            // The item is the speed label as displayed, normally the "1.5X" form set by applySpeed
            // rather than the raw label.
            builder.put("item", speedText.getText().toString());
            builder.put("currPage", "soundPlayPage");
            builder.put("currTrackName", currTrack.getTrackTitle());
            builder.put("albumType",AlbumPurchaseHelper.getTrackPriceLabel(currTrack).equals("整条试听")
                    ? "免费":AlbumPurchaseHelper.getTrackPriceLabel(currTrack));
            builder.put("trackType",AlbumPurchaseHelper.getTrackPriceLabel(currTrack));
            builder.put("currTrackId", "" + currTrack.getDataId());
            builder.put("currAlbumId", currTrack.getAlbum() != null?("" + currTrack.getAlbum().getAlbumId()):"");
            builder.put("currAlbumName", currTrack.getAlbum() != null?currTrack.getAlbum().getAlbumTitle():"");
            builder.send();
        }
    }

    /**
     * Returns early when the UI can't update or the label is null. In that case the tempo is not
     * applied to the player either.
     */
    private void applySpeed(float tempo, String label) {
        if (!fragment.canUpdateUi() || label == null) return;
        // Strips lowercase x and appends uppercase X, so "1.5x" becomes "1.5X". 正常倍速 shows the
        // generic 倍速播放 text instead.
        String sp = label.replace("x", "");
        speedText.setText(sp.equals("正常倍速") ? "倍速播放" : sp + "X");
        XmPlayerManager.getInstance(context).setTempo(tempo);
    }

    /**
     * Converts a stored ordinal back to a mode and picks its icon. A value that matches no mode
     * keeps the list icon.
     */
    private int getPlayModeIcon(int modeIndex) {
        int playModeIcon = R.drawable.framework_ic_play_list_entry_play_mode_list;
        switch (XmPlayListControl.PlayMode.getIndex(modeIndex)) {
            case PLAY_MODEL_LIST:
                playModeIcon = R.drawable.framework_ic_play_list_entry_play_mode_list;
                break;
            case PLAY_MODEL_LIST_LOOP:
                playModeIcon = R.drawable.framework_ic_play_list_entry_play_mode_list_loop;
                break;
            case PLAY_MODEL_SINGLE_LOOP:
                playModeIcon = R.drawable.framework_ic_play_list_entry_play_mode_single_loop;
                break;
            case PLAY_MODEL_RANDOM:
                playModeIcon = R.drawable.framework_ic_play_list_entry_play_mode_random;
                break;
            default:
                break;
        }
        return playModeIcon;
    }
}
