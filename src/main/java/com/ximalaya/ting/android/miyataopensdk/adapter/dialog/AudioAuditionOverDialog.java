/*
 * A dialog shown when an audition ends or the playing track is paid, offering to buy it or join
 * VIP. It reads the currently playing sound from PlayerHistoryManager and builds the message and
 * up to two button labels from the price type, VIP flags and authorization. newInstance stores the
 * audition flag that onViewCreated reads. On tap, the purchase action is chosen by matching the
 * button's text, so the labels written in onViewCreated and the substrings checked in onClick must
 * stay in step.
 */
package com.ximalaya.ting.android.miyataopensdk.adapter.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ximalaya.ting.android.miyataopensdk.PlayerHistoryManager;
import com.ximalaya.ting.android.miyataopensdk.R;
import com.ximalaya.ting.android.miyataopensdk.helper.AlbumPurchaseHelper;
import com.ximalaya.ting.android.miyataopensdk.helper.LoginManager2;
import com.ximalaya.ting.android.miyataopensdk.support.DoubleClickGuard;
import com.ximalaya.ting.android.miyataopensdk.support.NumberFormatUtil;
import com.ximalaya.ting.android.miyataopensdk.support.PlayControlUtil;
import com.ximalaya.ting.android.miyataopensdk.support.PlayerControlUtil;
import com.ximalaya.ting.android.miyataopensdk.framework.data.model.PlayingSoundInfo;
import com.ximalaya.ting.android.miyataopensdk.framework.view.dialog.BaseDialogFragment;
import com.ximalaya.ting.android.opensdk.model.track.Track;

/**
 * 试听结束或付费内容提示弹窗，按钮引导购买本集、购买专辑或加入VIP
 **/
public class AudioAuditionOverDialog extends BaseDialogFragment implements View.OnClickListener {
    /**
     * Defaults to true, but once arguments exist, a missing key_is_audition reads as false;
     * newInstance always sets it.
     */
    private boolean audition = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(R.style.framework_dialog, R.style.framework_dialog);
    }

    /**
     * Without a window the dialog is dismissed and no view is returned.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getDialog().getWindow();
        if (null == window) {
            dismissAllowingStateLoss();
            return null;
        }
        View view = inflater.inflate(R.layout.dialog_audio_audition_over, (ViewGroup) window.findViewById(android.R.id.content), false);

        return view;
    }

    /**
     * Needs a current playing sound, because info is dereferenced at once. If an audition is still
     * running, the dialog closes before anything is bound. Price type 2 words the message for the
     * whole album and other types for the single episode; the non-audition variant also hides the
     * title and divider.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        PlayingSoundInfo info = PlayerHistoryManager.getInstance().getPlayingSoundInfo();
        Track track = (Track) info.trackInfo2Track();

        if (PlayerHistoryManager.getInstance().isAuditioning()) {
            dismiss();
            return;
        }

        if (getArguments() != null) {
            audition = getArguments().getBoolean("key_is_audition", false);
        }
        findViewById(R.id.global_dialog_title_close).setOnClickListener(this);

        TextView textView1 = (TextView) findViewById(R.id.global_dialog_title);
        TextView textView2 = (TextView) findViewById(R.id.global_dialog_content);
        TextView textView3 = (TextView) findViewById(R.id.global_dialog_btn1);
        TextView textView4 = (TextView) findViewById(R.id.global_dialog_btn2);

        textView3.setOnClickListener(this);
        textView4.setOnClickListener(this);
        View divider = findViewById(R.id.global_dialog_divider);

        String content;
        if (audition) {
            content = track.getPriceTypeEnum() == 2 ? "《" + info.albumTitle + "》试听结束，\n付费收听整张专辑全部内容"
                    : "《" + info.albumTitle + "-" + info.title + "》试听结束，\n付费完整收听本集内容";
        } else {
            content = track.getPriceTypeEnum() == 2 ? "《" + info.albumTitle + "》是付费内容，\n付费收听整张专辑全部内容"
                    : "《" + info.albumTitle + "-" + info.title + "》是付费内容，\n付费收听本集内容";
            textView1.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        }
        textView2.setText(content);

        // At most one branch sets the buttons, and if none matches they keep the layout's labels.
        // A VIP-only sound hides button two and offers VIP alone.
        if (info.vipUniqueListen) { //vip专享
            textView4.setVisibility(View.GONE);
            textView3.setText("VIP专享，加入VIP免费听");
        } else if (PlayerControlUtil.isVipFreeListen(track) && !track.isAuthorized() && !LoginManager2.isVip2()) { //vip免费听
            // VIP-free sound the user has not bought and is not VIP for: button one buys the album
            // (price type 2) or the episode, and button two offers joining VIP.
            String btn1 = "本集购买 | " + track.getPrice() + "元";
            textView3.setText(track.getPriceTypeEnum() == 2 ?
                    "购买 | " + track.getPrice() + "元"
                    : btn1);
            textView4.setText(audition ? "全集 | 加入VIP免费听" : "加入VIP免费听");
        } else if (!PlayerControlUtil.isTrackPlayable(track)) {
            // Unplayable track: button two buys the album or episode. Button one shows the album
            // VIP price only for price type 2 when the user is VIP and albumVipPrice is not empty;
            // otherwise it is hidden.
            String btn2 = "本集购买 | " + track.getPrice() + "元";
            String vipBuy = "";
            //无法收听的情况
            if (track.getPriceTypeEnum() == 2) {
                vipBuy = !LoginManager2.isVip2() || NumberFormatUtil.isEmpty(info.albumVipPrice) ? "" :
                        "VIP尊享价 | " + info.albumVipPrice + "元";
                btn2 = "购买 | " + track.getPrice() + "元";
            }
            if (TextUtils.isEmpty(vipBuy)) {
                textView3.setVisibility(View.GONE);
            } else {
                textView3.setText(vipBuy);
            }
            textView4.setText(btn2);
        }
    }

    public static AudioAuditionOverDialog newInstance(boolean audition) {
        AudioAuditionOverDialog dialog = new AudioAuditionOverDialog();
        Bundle bundle = new Bundle();
        bundle.putBoolean("key_is_audition", audition);
        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * DoubleClickGuard drops repeated taps. A button with empty text does nothing and the dialog
     * stays open. Any other button tap tags the view with the playing sound info for
     * AlbumPurchaseHelper and then dismisses, whether or not a label matched.
     */
    @Override
    public void onClick(View v) {
        if (DoubleClickGuard.getInstance().isValidClick(v)) {
            int id = v.getId();
            if (id == R.id.global_dialog_title_close) {
                dismiss();
            } else if (id == R.id.global_dialog_btn1 || id == R.id.global_dialog_btn2) {
                TextView bt = (TextView) v;
                String content = bt.getText().toString();
                if (TextUtils.isEmpty(content)) {
                    return;
                }
                v.setTag(PlayerHistoryManager.getInstance().getPlayingSoundInfo());
                // Order matters: 本集购买 maps to action 1 and is checked before the shorter 购买. Any
                // label containing VIP, the VIP price label included, maps to action 3, and the
                // remaining 购买 labels map to 2.
                if (content.contains("本集购买")) {
                    AlbumPurchaseHelper.handlePurchaseAction(v, 1);
                } else if (content.contains("VIP")) {
                    AlbumPurchaseHelper.handlePurchaseAction(v, 3);
                } else if (content.contains("购买") || content.contains("VIP尊享价")) {
                    AlbumPurchaseHelper.handlePurchaseAction(v, 2);
                }
                dismiss();
            }
        }
    }
}
