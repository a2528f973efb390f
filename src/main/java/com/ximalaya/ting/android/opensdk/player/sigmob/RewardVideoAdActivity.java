/*
 * Runs a rewarded video ad on top of a screen. onCreate initializes the ad SDK through
 * VideoAdManager, takes the shared WindRewardedVideoAd, installs its listener and then shows a
 * confirm dialog. Confirming plays the ad if it is ready; otherwise the player is told the reward
 * succeeded and the activity closes. Closing a fully watched ad also calls playRewardVideoSuccess,
 * and each step posts a behavior_type code through traceBehavior. The activity finishes itself on
 * cancel, on a play error, after the ad closes, or when no ad was ready.
 */
package com.ximalaya.ting.android.opensdk.player.sigmob;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.ximalaya.ting.android.miyataopensdk.R;
import com.ximalaya.ting.android.opensdk.constants.ConstantsOpenSdk;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.PostResponse;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;
import com.xmlywind.windad.WindAdError;
import com.xmlywind.windad.rewardedVideo.WindRewardInfo;
import com.xmlywind.windad.rewardedVideo.WindRewardedVideoAd;
import com.xmlywind.windad.rewardedVideo.WindRewardedVideoAdListener;

import java.util.HashMap;
import java.util.Map;

/**
 * 激励视频广告
 */
public class RewardVideoAdActivity extends Activity {


    private static final String TAG = "TranslucentActivity";
    private Context mContext;
    /**
     * Built once in handlePopAdDialog and reused; onDestroy cancels it if it is still showing.
     */
    private AlertDialog dialog;

    public static final String KEY_UNLOCK_TRACK_NUM = "key_unlock_track_num";
    /**
     * Set in onCreate from VideoAdManager; loadSigMobAdData uses it without a null check, so it
     * must be assigned first.
     */
    private WindRewardedVideoAd windRewardedVideoAd;

    // 弹出激励视频广告提示框
    private void handlePopAdDialog() {
        // Only the first call builds the dialog and attaches its listeners; later calls just show
        // it again.
        if (dialog == null) {
            dialog = new AlertDialog(this);

            dialog.setOnCommitClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The ad decision runs 500 ms later, while the dismissal and the '3' trace
                    // below run right away. This Handler posts to the main looper because onClick
                    // runs on the main thread.
                    Handler handler = new Handler();

                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            HashMap<String, String> options = new HashMap<>();
                            options.put("ad_scene", "menu_1");

                            if (windRewardedVideoAd != null && windRewardedVideoAd.isReady()) {
                                traceBehavior("7");
                                windRewardedVideoAd.show(RewardVideoAdActivity.this, options);
                            } else {
                                // With no ready ad, the reward is still granted, a fresh load is
                                // started with trace '6', and the activity closes without showing
                                // anything.
                                XmPlayerManager.getInstance(mContext).playRewardVideoSuccess();
                                if (windRewardedVideoAd != null) {
                                    windRewardedVideoAd.loadAd();
                                    traceBehavior("6");
                                }
                                finish();
                            }

                        }
                    }, 500);

                    traceBehavior("3");
                    dialog.dismiss();

                }
            });
            dialog.setOnCancelClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel traces '2' and closes both the dialog and the activity without
                    // granting anything.
                    traceBehavior("2");

                    dialog.dismiss();
                    finish();

                }
            });
        }

        dialog.show();

        // Traced after show, so '1' is sent every time the dialog appears.
        traceBehavior("1");

    }



    /**
     * Starts a load only when no ad is cached, then installs the listener that drives the rest of
     * the flow. Each callback posts its work through runOnUiThread, so logging, toasts and
     * finish() run on the main thread. Most callbacks only log when ConstantsOpenSdk.isDebug is
     * set.
     */
    private void loadSigMobAdData() {
        if (!windRewardedVideoAd.isReady()) {
            windRewardedVideoAd.loadAd();
            traceBehavior("6");
        }
        windRewardedVideoAd.setWindRewardedVideoAdListener(new WindRewardedVideoAdListener() {
            //视频缓存成功回调
            @Override
            public void onVideoAdPreLoadSuccess(String placementId) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (ConstantsOpenSdk.isDebug) {
                            Log.i(TAG, "onVideoAdPreLoadSuccess [ " + placementId + " ]");
                        }
                    }
                });
            }

            //视频缓存失败回调
            @Override
            public void onVideoAdPreLoadFail(String placementId) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (ConstantsOpenSdk.isDebug) {
                            Log.i(TAG, "onVideoAdPreLoadFail [ " + placementId + " ]");
                        }
                    }
                });
            }

            //视频开始播放回调
            @Override
            public void onVideoAdPlayStart(String placementId) {
                // Start of playback is traced with '4' on the calling thread, before the UI-thread
                // log.
                traceBehavior("4");

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (ConstantsOpenSdk.isDebug) {
                            Log.i(TAG, "onVideoAdPlayStart [ " + placementId + " ]");
                        }
                    }
                });
            }

            //视频结束播放回调
            @Override
            public void onVideoAdPlayEnd(String placementId) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (ConstantsOpenSdk.isDebug) {
                            Log.i(TAG, "onVideoAdPlayEnd [ " + placementId + " ]");
                        }
                    }
                });

            }

            //视频加载出错回调
            @Override
            public void onVideoAdLoadError(final WindAdError error, final String placementId) {
                // A load error is only traced with '8' and logged. The activity stays open, and
                // readiness is checked again when the user confirms.
                traceBehavior("8");

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (ConstantsOpenSdk.isDebug) {
                            Log.i(TAG, "onVideoAdLoadError() called with: error = [" + error + "], placementId = [" + placementId + "]");
                        }
                    }
                });

            }

            //视频播放出错回调
            @Override
            public void onVideoAdPlayError(final WindAdError error, final String placementId) {
                // Unlike a load error, a play error traced with '9' also closes the activity, and
                // no reward is granted.
                traceBehavior("9");

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (ConstantsOpenSdk.isDebug) {
                            Log.i(TAG, "onVideoAdPlayError() called with: error = [" + error + "], placementId = [" + placementId + "]");
                        }
                        finish();
                    }
                });


            }

            //视频加载成功回调
            @Override
            public void onVideoAdLoadSuccess(String playId) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (ConstantsOpenSdk.isDebug) {
                            Log.i(TAG, "onVideoAdLoadSuccess [ " + playId + " ]");
                        }
                    }
                });

            }

            //视频被点击时调用
            @Override
            public void onVideoAdClicked(final String placementId) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (ConstantsOpenSdk.isDebug) {
                            Log.i(TAG, "onVideoAdClicked [ " + placementId + " ]");
                        }
                    }
                });
            }

            //视频关闭时调用
            @Override
            public void onVideoAdClosed(final WindRewardInfo info, final String placementId) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only a fully watched ad grants the unlock and traces '5'. Closing it
                        // early just shows a toast.
                        if (info.isComplete()) {
                            Toast.makeText(mContext, "激励视频广告播放完毕，成功解锁此条声音", Toast.LENGTH_SHORT).show();

                            XmPlayerManager.getInstance(mContext).playRewardVideoSuccess();
                            traceBehavior("5");

                        } else {
                            Toast.makeText(mContext, "激励视频广告关闭", Toast.LENGTH_SHORT).show();
                        }

                        // finish() only schedules teardown, so the reload below still runs. It
                        // starts a new load when the cached ad has been used, tracing '6'.
                        finish();
                        if(windRewardedVideoAd != null && !windRewardedVideoAd.isReady()) {
                            windRewardedVideoAd.loadAd();
                            traceBehavior("6");
                        }

                        if (ConstantsOpenSdk.isDebug) {
                            Log.i(TAG, "onVideoAdClosed() called with: info = [" + info + "], placementId = [" + placementId + "]");
                        }
                    }
                });
            }
        });

    }

    /**
     * Posts one behavior_type code per event through CommonRequest and ignores both success and
     * error, so tracing never changes the flow. For example, confirming the dialog sends
     * {behavior_type=3}.
     */
    private void traceBehavior(String behaviorType) {
        Map<String, String> map = new HashMap<>();
        map.put("behavior_type", behaviorType);
        CommonRequest.postRewardVideoSdkTrace(map, new IDataCallBack<PostResponse>() {
            @Override
            public void onSuccess(PostResponse postResponse) {

            }

            @Override
            public void onError(int code, String message) {

            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reward_video_ad);

        this.mContext = this;

        // 初始化sigmob SDK
        VideoAdManager.getInstance().initSigMobSDK(this);
        // Must run after initSigMobSDK and before loadSigMobAdData, which reads this field
        // directly.
        windRewardedVideoAd = VideoAdManager.getInstance().getWindVideoAd(this);

        // 广告
        loadSigMobAdData();
        // The dialog is shown at once without waiting for the load; readiness is checked only when
        // the user confirms.
        handlePopAdDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Covers the case where a callback calls finish() while the dialog is still on screen.
        if (dialog != null && dialog.isShowing()) {
            dialog.cancel();
        }
    }
}
