/*
 * Drives the play page's seek bar and its "position / duration" time label, with positions in
 * milliseconds. The page supplies position, duration and buffering through setProgressAndMax,
 * onSecondaryProgress and onPlayableChanged. bind must run first, because it fetches the time
 * label and registers the listener that rewrites it on every progress change. When no duration is
 * known, the bar's max is set to 100 as a placeholder, and the listener and the seek code then use
 * the player's duration instead. A user drag seeks the player on release and sends a drag stat
 * event.
 */
package com.ximalaya.ting.android.miyataopensdk.fragment.playpage.controls;

import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.ximalaya.ting.android.miyataopensdk.XmUISdk;
import com.ximalaya.ting.android.miyataopensdk.fragment.playpage.PlayFragment;
import com.ximalaya.ting.android.miyataopensdk.framework.data.model.PlayingSoundInfo;
import com.ximalaya.ting.android.miyataopensdk.framework.view.RichSeekBar;
import com.ximalaya.ting.android.miyataopensdk.helper.AlbumPurchaseHelper;
import com.ximalaya.ting.android.miyataopensdk.support.PlayControlUtil;
import com.ximalaya.ting.android.opensdk.model.PlayableModel;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;

import java.util.Locale;

import analytics.trace.core.event.builder.StatEventBuilder;

public class ProgressBarController {

    private RichSeekBar seekBar;
    private TextView timeText;
    private PlayFragment fragment;

    private final RichSeekBar.OnSeekBarChangeListener seekBarListener = new RichSeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // A max of 100 is the placeholder rather than a real duration, so the label uses the
            // player's duration instead.
            int max = seekBar.getMax();
            if (max <= 0 || max == 100) {
                max = XmPlayerManager.getInstance(XmUISdk.getInstance().getAppContext()).getDuration();
            }
            updateProgress(progress, max);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Seeks only on release, not during the drag, so the player moves once per drag.
            seekToBarProgress(seekBar);

            Track currTrack = PlayControlUtil.getCurrentTrack(fragment.getContext());
            if (currTrack != null) {
                StatEventBuilder builder = new StatEventBuilder();
                builder.setMetaId(37444);
                builder.setServiceId("drag");
                builder.put("currPage", "soundPlayPage");
                builder.put("currTrackName", currTrack.getTrackTitle());
                builder.put("albumType", AlbumPurchaseHelper.getTrackPriceLabel(currTrack).equals("整条试听") ? "免费" : AlbumPurchaseHelper.getTrackPriceLabel(currTrack));
                builder.put("trackType", AlbumPurchaseHelper.getTrackPriceLabel(currTrack));
                builder.put("currTrackId", "" + currTrack.getDataId());
                builder.put("currAlbumId", currTrack.getAlbum() != null ? ("" + currTrack.getAlbum().getAlbumId()) : "");
                builder.put("currAlbumName", currTrack.getAlbum() != null ? currTrack.getAlbum().getAlbumTitle() : "");
                builder.send();
            }
        }
    };

    public ProgressBarController(RichSeekBar rsb, PlayFragment fragment) {
        this.seekBar = rsb;
        this.fragment = fragment;
    }

    /**
     * Picks the bar's max in this order: the given value, then the playing sound's duration times
     * 1000, then 100. For example, 0 with a sound duration of 180 gives 180000.
     */
    private void updateMaxProgress(int defaultValue) {
        PlayingSoundInfo soundInfo = fragment.getPlayingSoundInfo();
        int currMax = defaultValue;
        if (currMax == 0 && soundInfo != null) {
            currMax = (int) (soundInfo.duration * 1000L);
        }
        if (currMax == 0) {
            currMax = 100;
        }
        if (seekBar != null) {
            seekBar.setMax(currMax);
        }
    }

    private void seekTo(int position) {
        XmPlayerManager.getInstance(XmUISdk.getInstance().getAppContext()).seekTo(position);
    }

    @NonNull
    private String formatProgressText(int progress, int duration) {
        // Milliseconds are divided by 1000 before formatting, so 125000 and 3725000 give "02:05 /
        // 01:02:05".
        String progressStr = formatDuration(progress / 1000f);
        String durationStr = formatDuration(duration / 1000f);
        return String.format(Locale.getDefault(), "%s / %s", progressStr, durationStr);
    }


    /**
     * Must run before any progress update, because updateProgress writes to timeText, which is
     * assigned here.
     */
    public void bind() {
        //设置初始进度->防止为空
        updateMaxProgress(100);
        //初始化进度条时间控件
        timeText = seekBar.getSeekBarTime();
        //正在播放时允许拖动
        if (XmPlayerManager.getInstance(XmUISdk.getInstance().getAppContext()).isPlaying()) {
            setSeekEnabled(true);
        }
        seekBar.setOnSeekBarChangeListener(seekBarListener);
    }

    /**
     * Called from onProgressChanged. A zero max falls back to the sound info duration times 1000;
     * the label is then rewritten and the time thumb resized to fit it.
     */
    private void updateProgress(int progress, int max) {
        if (!fragment.canUpdateUi()) {
            return;
        }
        if (max == 0 && fragment.getPlayingSoundInfo() != null) {
            max = (int) (fragment.getPlayingSoundInfo().duration * 1000L);
        }
        String progressStr = formatProgressText(progress, max);
        timeText.setText(progressStr);
        seekBar.resizeTimeThumbImmediately();
    }

    public void setSeekEnabled(boolean enabled) {
        if (seekBar != null) {
            seekBar.setCanSeek(enabled);
        }
    }

    private void seekToBarProgress(SeekBar seekBar) {
        // Scales the bar's fraction by the player's duration, so it works whatever the bar's max
        // is. For example, progress 50 of the placeholder max 100 on a 240000 ms track seeks to
        // 120000.
        int p = (int) ((float) seekBar.getProgress() / seekBar.getMax() *
                XmPlayerManager.getInstance(XmUISdk.getInstance().getAppContext()).getDuration());
        seekTo(p);//单位是ms
    }

    /**
     * The max is updated before setProgress, so the progress is measured against the new duration.
     */
    public void setProgressAndMax(int progress, int duration) {
        //状态不对的话，跳过UI更新
        if (!fragment.canUpdateUi()) {
            return;
        }
        //更新最大进度
        updateMaxProgress(duration);
        //更新当前进度
        seekBar.setProgress(progress);
    }

    /**
     * 接收页面的回调，更新缓冲进度。
     *
     * @param percent 缓冲百分比
     */
    public void onSecondaryProgress(int percent) {
        if (!fragment.canUpdateUi()) {
            return;
        }
        //更新最大进度
        updateMaxProgress(XmPlayerManager.getInstance(XmUISdk.getInstance().getAppContext()).getDuration());
        // Converts the buffered percentage to bar units. For example, max 200000 at 40 percent
        // gives 80000.
        int percentProgress = seekBar.getMax() * percent / 100;
        //更新缓冲进度
        seekBar.setSecondaryProgress(percentProgress);
    }

    /**
     * Resets the bar for a new item. A Track's duration is multiplied by 1000; anything else gets
     * the 100 placeholder. Progress returns to 0, seeking is disabled and key points are cleared.
     */
    public void onPlayableChanged(PlayableModel model) {
        if (model instanceof Track) {
            Track tr = (Track) model;
            updateMaxProgress(tr.getDuration() * 1000);
        } else {
            updateMaxProgress(100);
        }
        seekBar.setProgress(0);
        setSeekEnabled(false);
        seekBar.clearKeyPoints();
    }

    /**
     * Takes seconds and returns MM:SS below an hour and HH:MM:SS from an hour on. Fractions are
     * truncated, so 125.7 gives "02:05".
     */
    private String formatDuration(double duration) {
        if (duration >= 3600) {//判断是否大于一个小时
            int hour = (int) (duration / 3600);
            // Despite its name, this holds the seconds left after whole hours; it is split into
            // minutes and seconds below.
            int minute = (int) (duration % 3600);
            int second;
            String hourString = "";
            String minuteString = "";
            String secondString = "";
            if (minute >= 60) {//判断求余后分钟是否大于一分钟
                second = minute % 60;
                minute /= 60;
                if (hour < 10) {//分别判断小时、分钟、秒是否小于10
                    hourString = "0" + hour;
                } else {
                    hourString = hour + "";
                }
                if (minute < 10) {
                    minuteString = "0" + minute;
                } else {
                    minuteString = minute + "";
                }
                if (second < 10) {
                    secondString = "0" + second;
                } else {
                    secondString = second + "";
                }
                //小时、分钟、秒
                return hourString + ":" + minuteString + ":" + secondString;
            } else {//余数不到一分钟
                if (hour < 10) {
                    hourString = "0" + hour;
                } else {
                    hourString = hour + "";
                }
                if (minute < 10) {
                    secondString = "00:0" + minute;
                } else {
                    secondString = "00:" + minute;
                }
                return hourString + ":" + secondString;
            }
        } else {//没有一个小时
            int minute = (int) (duration / 60);
            int second = (int) (duration % 60);
            String minuteString = "";
            String secondString = "";
            if (minute < 10) {
                minuteString = "0" + minute;
            } else {
                minuteString = minute + "";
            }
            if (second < 10) {
                secondString = "0" + second;
            } else {
                secondString = second + "";
            }
            //分钟、秒
            return minuteString + ":" + secondString;
        }
    }
}
