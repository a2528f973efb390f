/*
 * Binds album tracks into list rows and handles taps on them. bindTrack picks the row's sample
 * marker, title indent, title colour and right-hand status from the track's payment flags and the
 * player's state. The right-hand status is an unlock prompt, play progress or a price. It then
 * registers five views for clicks, and onClick routes them to onTrackClick. onTrackClick acts only
 * for click_area: it starts a purchase if bindTrack left the price icon visible and toggles
 * playback otherwise, so that visibility is the state binding and clicking share.
 */
package com.ximalaya.ting.android.miyataopensdk.adapter.album;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.LeadingMarginSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ximalaya.ting.android.miyataopensdk.AdManager;
import com.ximalaya.ting.android.miyataopensdk.PlayerHistoryManager;
import com.ximalaya.ting.android.miyataopensdk.R;
import com.ximalaya.ting.android.miyataopensdk.helper.AlbumPurchaseHelper;
import com.ximalaya.ting.android.miyataopensdk.support.CommonUtil;
import com.ximalaya.ting.android.miyataopensdk.support.NumberFormatUtil;
import com.ximalaya.ting.android.miyataopensdk.support.PlayControlUtil;
import com.ximalaya.ting.android.miyataopensdk.support.ScreenUtil;
import com.ximalaya.ting.android.miyataopensdk.framework.data.model.PlayingSoundInfo;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;

public class AlbumTrackAdapter extends TrackPlayAdapter {


    /**
     * When the ad manager returns its second ad object, getUrgeAd is requested on it once per
     * adapter creation; a null object skips the call.
     */
    public AlbumTrackAdapter(Context context) {
        super(context, null);
        if (AdManager.getInstance(this.context).getSigmobAd2() != null) {
            AdManager.getInstance(this.context).getSigmobAd2().getUrgeAd();
        }
    }


    /**
     * Caches a row's views once per inflated layout; clickArea, lockIcon, progressText,
     * playStateIcon and priceIcon are the click targets wired in bindTrack.
     */
    public static class TrackViewHolder extends ViewHolder {
        View rootView;
        View clickArea;
        //编号
        TextView orderNoText;
        TextView sampleText;
        ImageView sampleIcon;
        //名称
        TextView nameText;
        //播放次数
        TextView playCountText;
        //播放进度
        TextView progressText;
        //更新时间
        TextView updateTimeText;
        //播放状态
        ImageView playStateIcon;
        //价格
        ImageView priceIcon;
        ImageView lockIcon;

        public TrackViewHolder(View convertView) {
            rootView = convertView;
            clickArea = convertView.findViewById(com.ximalaya.ting.android.miyataopensdk.R.id.click_area);
            orderNoText = (TextView) rootView.findViewById(com.ximalaya.ting.android.miyataopensdk.R.id.elderly_tv_order_no);
            sampleText = (TextView) rootView.findViewById(com.ximalaya.ting.android.miyataopensdk.R.id.framework_sample_tv);
            sampleIcon = (ImageView) rootView.findViewById(com.ximalaya.ting.android.miyataopensdk.R.id.framework_sample_iv);
            nameText = (TextView) rootView.findViewById(com.ximalaya.ting.android.miyataopensdk.R.id.elderly_sound_name);
            playCountText = (TextView) rootView.findViewById(com.ximalaya.ting.android.miyataopensdk.R.id.elderly_tv_play_count);
            progressText = (TextView) rootView.findViewById(com.ximalaya.ting.android.miyataopensdk.R.id.elderly_play_progress_tv);
            updateTimeText = (TextView) rootView.findViewById(com.ximalaya.ting.android.miyataopensdk.R.id.elderly_tv_update_time);
            playStateIcon = (ImageView) rootView.findViewById(com.ximalaya.ting.android.miyataopensdk.R.id.elderly_play_state_iv);
            priceIcon = (ImageView) rootView.findViewById(com.ximalaya.ting.android.miyataopensdk.R.id.framework_price_iv);
            lockIcon = (ImageView) rootView.findViewById(com.ximalaya.ting.android.miyataopensdk.R.id.track_lock_iv);
        }
    }

    @Override
    public ViewHolder buildHolder(View convertView, int position) {
        return new TrackViewHolder(convertView);
    }

    @Override
    public int getConvertViewId(int position) {
        return com.ximalaya.ting.android.miyataopensdk.R.layout.framework_item_album_track_view;
    }

    /**
     * Returns without touching the row for a null track or a holder of another type. Each branch
     * below sets the visibility of every view it governs instead of relying on the row's earlier
     * state.
     */
    public void bindTrack(ViewHolder holder, Track track, int position) {
        if (track == null || !(holder instanceof TrackViewHolder)) {
            return;
        }

        TrackViewHolder trackHolder = (TrackViewHolder) holder;
        boolean isSample = false;
        boolean needBuy = false;
        final SpannableString text = new SpannableString(track.getTrackTitle());
        // Paid, not free, unauthorized, with no sample or audition: only the icon marker shows.
        // The title's first line is indented 20dp so the marker does not cover it, and wrapped
        // lines start at 0.
        if (track.isPaid() && !track.isFree() && !track.isAuthorized() && !track.isHasSample() && !track.isAudition()) {
            trackHolder.sampleIcon.setVisibility(View.VISIBLE);
            trackHolder.sampleText.setVisibility(View.GONE);
            text.setSpan(new LeadingMarginSpan.Standard(ScreenUtil.dip2px(context, 20f), 0), 0, text.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        } else if (track.isPaid() && track.isFree()) {
            isSample = true;
            trackHolder.sampleIcon.setVisibility(View.GONE);
            trackHolder.sampleText.setVisibility(View.VISIBLE);
            trackHolder.sampleText.setText("整条试听");
            text.setSpan(new LeadingMarginSpan.Standard(ScreenUtil.dip2px(context, 55f), 0), 0, text.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        } else if (track.isPaid() && !track.isAuthorized()) {
            isSample = true;
            trackHolder.sampleIcon.setVisibility(View.GONE);
            trackHolder.sampleText.setVisibility(View.VISIBLE);
            trackHolder.sampleText.setText(String.format("试听前%d秒", track.getSampleDuration()));
            text.setSpan(new LeadingMarginSpan.Standard(ScreenUtil.dip2px(context, 70f), 0), 0, text.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        } else {
            trackHolder.sampleIcon.setVisibility(View.GONE);
            trackHolder.sampleText.setVisibility(View.GONE);
        }
        trackHolder.nameText.setText(text);
        trackHolder.orderNoText.setText(track.getOrderNum() + "");

        //当前播放的声音名称显示为橙色
        if (PlayControlUtil.getCurrentTrackId(context) == track.getDataId()) {
            // Only the track the player currently holds is drawn orange, and its play icon's
            // selected state follows whether the player is playing. Other rows are reset to the
            // default colour and an unselected icon.
            trackHolder.nameText.setTextColor(context.getResources().getColor(com.ximalaya.ting.android.miyataopensdk.R.color.framework_color_f86442));
            trackHolder.playStateIcon.setSelected(XmPlayerManager.getInstance(context).isPlaying());
        } else {
            trackHolder.playStateIcon.setSelected(false);
            trackHolder.nameText.setTextColor(context.getResources().getColor(com.ximalaya.ting.android.miyataopensdk.R.color.framework_color_111111));
        }
        trackHolder.playCountText.setText(NumberFormatUtil.formatCount(track.getPlayCount()));

        // needBuy only takes effect when the track is neither a sample nor authorized; see the
        // check further down.
        if ((track.getPriceTypeEnum() == 1 || track.getPriceTypeEnum() == 5)) {
            needBuy = true;
        }
        // Ad-unlock tracks override the price and progress display: the text becomes a
        // tap-to-unlock prompt and the lock icon replaces the play and price icons. INVISIBLE
        // keeps their space in the layout.
        if (track.needWatchAd()) {
            trackHolder.progressText.setVisibility(View.VISIBLE);
            trackHolder.progressText.setTextColor(context.getResources().getColor(com.ximalaya.ting.android.miyataopensdk.R.color.framework_color_fc603c));
            trackHolder.progressText.setText("点击解锁");
            trackHolder.lockIcon.setVisibility(View.VISIBLE);
            trackHolder.playStateIcon.setVisibility(View.INVISIBLE);
            trackHolder.priceIcon.setVisibility(View.INVISIBLE);
        } else {
            trackHolder.lockIcon.setVisibility(View.INVISIBLE);
            // Playable rows show progress from the player's stored history position. The finished
            // text (已播完) is drawn grey, any other progress orange, and an empty result hides the
            // text.
            if (isSample || !needBuy || track.isAuthorized()) {
                trackHolder.priceIcon.setVisibility(View.GONE);
                trackHolder.playStateIcon.setVisibility(View.VISIBLE);
                XmPlayerManager mPlayerManager = XmPlayerManager.getInstance(context);
                String progressText = CommonUtil.getPlayProgressText(mPlayerManager.getHistoryPos(track.getDataId()), track.getDuration());
                if (!TextUtils.isEmpty(progressText)) {
                    if (progressText.equals("已播完")) {
                        trackHolder.progressText.setTextColor(context.getResources().getColor(R.color.framework_color_999999));
                    } else {
                        trackHolder.progressText.setTextColor(context.getResources().getColor(R.color.framework_color_fc603c));

                    }
                    trackHolder.progressText.setText(progressText);
                    trackHolder.progressText.setVisibility(View.VISIBLE);
                } else {
                    trackHolder.progressText.setVisibility(View.GONE);
                }

            } else {
                // Rows that must be bought show the price with the price icon visible;
                // onTrackClick reads that visibility to choose purchase over playback.
                trackHolder.playStateIcon.setVisibility(View.INVISIBLE);
                trackHolder.progressText.setTextColor(context.getResources().getColor(R.color.framework_color_fc603c));
                trackHolder.progressText.setText("￥" + track.getPrice());
                trackHolder.priceIcon.setVisibility(View.VISIBLE);
                trackHolder.progressText.setVisibility(View.VISIBLE);
            }
        }
        // The update time shows as year and month followed by 更新 (updated).
        String date = NumberFormatUtil.formatDate(track.getUpdatedAt(), "yyyy-MM");
        trackHolder.updateTimeText.setText(date + "更新");
        // Each target is registered with this row's track, position and holder, which onClick
        // later receives.
        setClickListener(trackHolder.lockIcon, track, position, trackHolder);
        setClickListener(trackHolder.progressText, track, position, trackHolder);
        setClickListener(trackHolder.playStateIcon, track, position, trackHolder);
        setClickListener(trackHolder.priceIcon, track, position, trackHolder);
        setClickListener(trackHolder.clickArea, track, position, trackHolder);

    }

    //专辑内容点击事件
    public void onTrackClick(View view, Track track, int position, ViewHolder holder) {
        final int id = view.getId();
        TrackViewHolder vHolder = (TrackViewHolder) holder;
        if (id == com.ximalaya.ting.android.miyataopensdk.R.id.click_area) {
            PlayingSoundInfo soundInfo = PlayingSoundInfo.trackToSoundInfo(track);
            if (vHolder.priceIcon.getVisibility() == View.VISIBLE) {
                PlayerHistoryManager.getInstance().setSkipDelay(true);

                view.setTag(soundInfo);
                AlbumPurchaseHelper.handlePurchaseAction(view, 1);
            } else {
                togglePlay(track, false, soundInfo.copyRightStatus ,view);
            }
        }
    }


    @Override
    public void onClick(View view, Track entity, int position, ViewHolder holder) {
        onTrackClick(view, entity, position, holder);
    }

    @Override
    public void bindViewDatas(ViewHolder holder, Track entity, int position) {
        bindTrack(holder, entity, position);
    }
}
