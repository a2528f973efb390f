/*
 * Shows the play page's purchase prompts: a VIP panel and an audition panel, each inflated from
 * its ViewStub on first use. refresh() hides both, reloads the fragment's sound info, and then
 * toasts, shows the VIP-first-listen panel, or hands off to refreshForPlayState.
 * refreshForPlayState picks the panel and its texts from the track's VIP, authorization,
 * playability, audition and price-type flags. Showing a panel sends an exposure event, and
 * showVipPanel keeps that event's id in tipCode for onClick to derive the click event id. A click
 * is dispatched as a purchase action by matching the clicked button's text, with the sound info
 * set as the view's tag.
 */
package com.ximalaya.ting.android.miyataopensdk.fragment.playpage.controls;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.ximalaya.ting.android.miyataopensdk.R;
import com.ximalaya.ting.android.miyataopensdk.fragment.playpage.PlayFragment;
import com.ximalaya.ting.android.miyataopensdk.framework.data.model.PlayingSoundInfo;
import com.ximalaya.ting.android.miyataopensdk.helper.AlbumPurchaseHelper;
import com.ximalaya.ting.android.miyataopensdk.support.DoubleClickGuard;
import com.ximalaya.ting.android.miyataopensdk.support.NumberFormatUtil;
import com.ximalaya.ting.android.miyataopensdk.support.PlayerControlUtil;
import com.ximalaya.ting.android.miyataopensdk.support.ToastUtil;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.util.Logger;
import analytics.trace.core.event.builder.StatEventBuilder;

public class VipTipPanel implements View.OnClickListener {
    private PlayFragment playFragment;
    private ViewStub vipStub;
    private ViewStub auditionStub;
    private View vipView;
    private View auditionView;
    private TextView vipWhiteBtn;
    private TextView vipTipText;
    private TextView vipBtn;
    private TextView auditionTipText;
    private TextView auditionBtnText;
    /**
     * Snapshot taken by refresh or refreshForPlayState. The click handler and every event builder
     * read it instead of re-fetching from the fragment.
     */
    private PlayingSoundInfo soundInfo;
    /**
     * Event id from the most recent showVipPanel. While it is 0, no click event is sent from
     * either panel.
     */
    private int tipCode;

    public VipTipPanel(PlayFragment fragment, ViewStub vipStub, ViewStub auditionStub) {
        this.playFragment = fragment;
        this.vipStub = vipStub;
        this.auditionStub = auditionStub;
    }

    /**
     * ViewStub.inflate may be called only once, so the null check makes any later call a no-op.
     * Both VIP buttons share this panel's listener.
     */
    private void initVipView() {
        if (this.vipView == null && this.vipStub != null) {
            this.vipView = this.vipStub.inflate();
            this.vipTipText = (TextView) this.vipView.findViewById(R.id.framework_play_vip_tv_tip);
            this.vipBtn = (TextView) this.vipView.findViewById(R.id.framework_play_vip_tv_btn);
            this.vipWhiteBtn = (TextView) this.vipView.findViewById(R.id.framework_play_vip_tv_btn_white);
            this.vipWhiteBtn.setOnClickListener(this);
            this.vipBtn.setOnClickListener(this);
        }
    }

    /**
     * Inflates only once, so this exposure event is sent on the first showing only, not on later
     * re-showings. It reads soundInfo, so a refresh must have set it first.
     */
    private void initAuditionView() {
        if (this.auditionView == null && this.auditionStub != null) {
            this.auditionView = this.auditionStub.inflate();
            this.auditionTipText = (TextView) this.auditionView.findViewById(R.id.framework_audition_tip_tv);
            this.auditionBtnText = (TextView) this.auditionView.findViewById(R.id.framework_audition_btn_tv);
            this.auditionBtnText.setOnClickListener(this);
            Track track = PlayingSoundInfo.trackInfo2Track(this.soundInfo);
            StatEventBuilder event = new StatEventBuilder();
            event.setEventId(37464);
            event.setServiceType("slipPage");
            event.put("currPage", "soundPlayPage");
            event.put("exploreType", "1");
            event.put("currTrackName", this.soundInfo.title);
            event.put("albumType", AlbumPurchaseHelper.getTrackPriceLabel(track).equals("整条试听") ? "免费" : AlbumPurchaseHelper.getTrackPriceLabel(track));
            event.put("trackType", AlbumPurchaseHelper.getTrackPriceLabel(track));
            event.put("currTrackId", this.soundInfo.trackId + "");
            event.put("currAlbumId", this.soundInfo.albumId + "");
            event.put("currAlbumName", this.soundInfo.albumTitle);
            event.send();
        }
    }

    /**
     * Example: a non-free track with vipFreeListen while isLoggedIn() is true only shows a toast,
     * and both panels stay hidden.
     */
    public void refresh() {
        this.hideVipView();
        this.hideAuditionView();

        soundInfo = playFragment.getPlayingSoundInfo();
        if (soundInfo == null) {
            return;
        }
        if (!soundInfo.isFree && soundInfo.vipFreeListen && playFragment.isLoggedIn()) {
            ToastUtil.showInfoToast("尊贵的VIP用户，该内容已对您免费开放");
        } else {
            if (soundInfo.vipFirstListen) {
                if (playFragment.isLoggedIn()) {
                    ToastUtil.showInfoToast("尊贵的VIP用户，该条VIP抢先听声音已对您免费开放");
                    return;
                }

                // The empty first argument hides the white button, and getTipCode matches the
                // button's VIP wording, giving 37472.
                this.showVipPanel("", "VIP会员可抢先收听本期节目", "立即开通VIP");
            } else {
                this.refreshForPlayState(false);
            }
        }
    }

    public void hideVipView() {
        if (this.vipView != null) {
            this.vipView.setVisibility(View.GONE);
        }
    }

    public void hideAuditionView() {
        if (this.auditionView != null) {
            this.auditionView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Only a TextView with non-empty text proceeds; other views and blank buttons are ignored.
        if (playFragment.canUpdateUi() && DoubleClickGuard.getInstance().isValidClick(v)) {
            if (v instanceof TextView) {
                String text = ((TextView) v).getText().toString();
                if (TextUtils.isEmpty(text)) {
                    return;
                } else {

                    // The tag is set before the purchase handler is called, so the view it
                    // receives carries the current sound info.
                    v.setTag(soundInfo);
                    // The checks run in order, so a text holding several keywords takes the first
                    // match. A text matching none calls no handler but can still send the event
                    // below.
                    if (text.contains("立即购买")) {
                        AlbumPurchaseHelper.handlePurchaseAction(v, 1);
                    } else if (text.contains("开通VIP")) {
                        AlbumPurchaseHelper.handlePurchaseAction(v, 3);
                    } else if (text.contains("购买专辑") || text.contains("VIP尊享价")) {
                        AlbumPurchaseHelper.handlePurchaseAction(v, 2);
                    }

                    // Example: a VIP panel shown with the album-purchase button sets tipCode to
                    // 37468, so a click on it reports 37467. The audition button always reports
                    // 37463.
                    if (tipCode > 0) {
                        Track track = PlayingSoundInfo.trackInfo2Track(this.soundInfo);
                        StatEventBuilder event = new StatEventBuilder();
                        // the click event id of the vip panel directly precedes its exposure id
                        event.setClickEventId(v == this.auditionBtnText ? 37463 : this.tipCode - 1);
                        event.put("item", ((TextView) v).getText().toString());
                        event.put("status", track.getSampleDuration() > 0 ? "试听结束" : "无试听");
                        event.put("currPage", "soundPlayPage");
                        event.put("currTrackName", this.soundInfo.title);
                        event.put("albumType", AlbumPurchaseHelper.getTrackPriceLabel(track).equals("整条试听") ? "免费" : AlbumPurchaseHelper.getTrackPriceLabel(track));
                        event.put("trackType", AlbumPurchaseHelper.getTrackPriceLabel(track));
                        event.put("currTrackId", this.soundInfo.trackId + "");
                        event.put("currAlbumId", this.soundInfo.albumId + "");
                        event.put("currAlbumName", this.soundInfo.albumTitle);
                        event.send();
                    }
                }
            }
        }
    }

    /**
     * Does nothing if the audition view was never inflated; showAuditionHint inflates it first. An
     * empty tip text hides the tip line.
     */
    private void showAuditionPanel(String tipText, String btnText) {
        if (auditionView != null) {
            this.auditionView.setVisibility(View.VISIBLE);
            this.auditionTipText.setVisibility(TextUtils.isEmpty(tipText) ? View.GONE : View.VISIBLE);
            this.auditionTipText.setText(tipText);
            this.auditionBtnText.setText(btnText);
        }
    }

    /**
     * With sizeExceeded true, both panels are hidden first, the texts switch to their ended-trial
     * variants, and no audition hint is shown. The branches run in order: VIP-unique, then
     * unauthorized VIP-free while isLoggedIn() is false, then not playable. A playable track that
     * reaches the end shows nothing.
     */
    public void refreshForPlayState(boolean sizeExceeded) {
        if (sizeExceeded) {
            this.hideVipView();
            this.hideAuditionView();
        }

        soundInfo = playFragment.getPlayingSoundInfo();
        if (soundInfo == null) {
            return;
        }
        Track track = soundInfo.trackInfo2Track();
        if (track == null) {
            return;
        }
        Logger.e("vipTip", "track = " + track.toString());

        String btnText;
        String tip;

        // For VIP-unique content nothing is shown when isLoggedIn() is true, and a free track
        // outside the audition case also shows nothing.
        if (soundInfo.vipUniqueListen) {
            if (!playFragment.isLoggedIn()) {
                if (track.isAudition() && !sizeExceeded) {
                    this.showAuditionHint(track, "开通VIP");
                } else if (!soundInfo.isFree) {
                    btnText = "";
                    tip = sizeExceeded ? "试听结束，开通VIP会员后即可完整免费收听" : "VIP会员专享节目，开通VIP会员即可免费收听";
                    String buttonText = "立即开通VIP";
                    this.showVipPanel(btnText, tip, buttonText);
                }
            }

            return;
        }


        // In this branch btnText holds the description and tip holds the button text, matching
        // showVipPanel's (tipText, descText, btnText) order. The non-empty white-button text makes
        // getTipCode return 37474.
        boolean vipFreeListen = PlayerControlUtil.isVipFreeListen(track);
        if (vipFreeListen && !track.isAuthorized() && !playFragment.isLoggedIn()) {
            if (track.isAudition() && !sizeExceeded) {
                this.showAuditionHint(track, "开通VIP");
            } else {
                btnText = sizeExceeded ? "试听结束，完整收听该条声音请" : "付费节目，需开通VIP后才可收听哦";
                tip = "立即购买";

                // Example: with price type 2 and a price of 30, the button reads the
                // album-purchase prefix, then 30 and the unit suffix.
                if (track.getPriceTypeEnum() == 2) {
                    tip = "购买专辑 | " + track.getPrice() + "元";
                    if (sizeExceeded) {
                        btnText = "试听结束，完整收听该专辑请";
                    }
                }

                this.showVipPanel("开通VIP免费听", btnText, tip);

            }

            return;
        }

        // In the audition case, price type 1 gets the buy-now button and any other type the album
        // button. Otherwise tip stays empty unless the album-price condition fills it. getTipCode
        // then gives 37470 for buy-now, 37468 for the album button and 37476 when the VIP-price
        // tip is set.
        if (!PlayerControlUtil.isTrackPlayable(track)) {
            if (track.isAudition() && !sizeExceeded) {
                btnText = track.getPriceTypeEnum() == 1 ? "立即购买" : "购买专辑";
                this.showAuditionHint(track, btnText);
            } else {
                btnText = sizeExceeded ? "试听结束，完整收听该条声音请" : "付费节目，单独购买该条声音即可完整收听啦！";
                tip = "";
                String buttonText = "立即购买";
                if (track.getPriceTypeEnum() == 2) {
                    buttonText = "购买专辑 | " + track.getPrice() + "元";
                    btnText = sizeExceeded ? "试听结束，购买专辑后即可完整收听" : "付费节目，需购买整张专辑后才可完整收听哦~";
                    if (playFragment.isLoggedIn() && !NumberFormatUtil.isValidNumber(soundInfo.albumVipPrice)) {
                        tip = "VIP尊享价 | " + soundInfo.albumVipPrice + "元";
                    }
                }

                this.showVipPanel(tip, btnText, buttonText);
            }
        }
    }

    /**
     * The tip, which embeds the duration, is built only for a positive sample duration. Otherwise
     * it stays empty and the tip line is hidden.
     */
    private void showAuditionHint(Track track, String btnText) {
        this.initAuditionView();
        String auditionTip = "";
        if (track.getSampleDuration() > 0) {
            auditionTip = "免费试听前" + track.getSampleDuration() + "秒中，试听完整版请";
        }

        this.showAuditionPanel(auditionTip, btnText);
    }

    /**
     * If the stub is missing and the panel was never inflated, nothing is shown, no event is sent
     * and tipCode keeps its old value.
     */
    private void showVipPanel(String tipText, String descText, String btnText) {
        this.initVipView();
        if (this.vipView != null) {
            this.vipView.setVisibility(View.VISIBLE);
            this.vipWhiteBtn.setVisibility(TextUtils.isEmpty(tipText) ? View.GONE : View.VISIBLE);
            this.vipWhiteBtn.setText(tipText);
            this.vipTipText.setVisibility(TextUtils.isEmpty(descText) ? View.GONE : View.VISIBLE);
            this.vipTipText.setText(descText);
            this.vipBtn.setText(btnText);
            Track track = PlayingSoundInfo.trackInfo2Track(this.soundInfo);
            StatEventBuilder event = new StatEventBuilder();
            // The assignment inside the call stores the exposure id, and onClick derives the click
            // id from it.
            event.setEventId(this.tipCode = getTipCode(tipText, btnText));
            event.setServiceType("slipPage");
            event.put("item", btnText);
            event.put("status", track.getSampleDuration() > 0 ? "试听结束" : "无试听");
            event.put("currPage", "soundPlayPage");
            event.put("exploreType", "1");
            event.put("currTrackName", this.soundInfo.title);
            event.put("albumType", AlbumPurchaseHelper.getTrackPriceLabel(track).equals("整条试听") ? "免费" : AlbumPurchaseHelper.getTrackPriceLabel(track));
            event.put("trackType", AlbumPurchaseHelper.getTrackPriceLabel(track));
            event.put("currTrackId", this.soundInfo.trackId + "");
            event.put("currAlbumId", this.soundInfo.albumId + "");
            event.put("currAlbumName", this.soundInfo.albumTitle);
            event.send();
        }
    }

    // exposure event id of the vip panel, chosen by the texts it shows; 0 when none applies
    private int getTipCode(String vipTip, String vipBtn) {
        // An empty tip is decided by the button text, with album purchase checked before buy-now.
        // A non-empty tip without the VIP-price wording falls back to 37474.
        if (TextUtils.isEmpty(vipTip)) {
            if (vipBtn.contains("购买专辑")) {
                return 37468;
            } else if (vipBtn.contains("立即购买")) {
                return 37470;
            } else {
                return vipBtn.contains("开通VIP") ? 37472 : 0;
            }
        } else {
            return vipTip.contains("VIP尊享价") ? 37476 : 37474;
        }
    }
}
