/*
 * A play page for the current track that keeps its seek bar and control bar in step with player
 * and ad callbacks, and fills in the track and album details. On resume it registers those
 * listeners and a local broadcast receiver, stores the player's current track id in
 * PlayingSoundCache, and fetches the sound info, which it fetches again on each track switch. A
 * successful fetch either hands off to an off-the-shelf child fragment or loads related albums
 * before refreshContent redraws the header, intro, subscribe button and recommend list. On pause
 * it unregisters everything, sends an exit trace and reports listen time for the recommended
 * albums.
 */
package com.ximalaya.ting.android.miyataopensdk.fragment.playpage;

import analytics.trace.core.event.builder.StatEventBuilder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.google.gson.Gson;
import com.ximalaya.ting.android.miyataopensdk.AdManager;
import com.ximalaya.ting.android.miyataopensdk.AlbumRecordReporter;
import com.ximalaya.ting.android.miyataopensdk.PlayerHistoryManager;
import com.ximalaya.ting.android.miyataopensdk.R;
import com.ximalaya.ting.android.miyataopensdk.XmUISdk;
import com.ximalaya.ting.android.miyataopensdk.adapter.RecommendAdapter;
import com.ximalaya.ting.android.miyataopensdk.helper.AlbumCache;
import com.ximalaya.ting.android.miyataopensdk.helper.AlbumCollectHelper;
import com.ximalaya.ting.android.miyataopensdk.helper.AlbumPurchaseHelper;
import com.ximalaya.ting.android.miyataopensdk.helper.GlideImageLoader2;
import com.ximalaya.ting.android.miyataopensdk.helper.LoginManager2;
import com.ximalaya.ting.android.miyataopensdk.helper.TaskDispatcher;
import com.ximalaya.ting.android.miyataopensdk.request.ApiRequests;
import com.ximalaya.ting.android.miyataopensdk.support.AppLauncher;
import com.ximalaya.ting.android.miyataopensdk.support.DataCallback;
import com.ximalaya.ting.android.miyataopensdk.support.DoubleClickGuard;
import com.ximalaya.ting.android.miyataopensdk.support.NumberFormatUtil;
import com.ximalaya.ting.android.miyataopensdk.support.PlayControlUtil;
import com.ximalaya.ting.android.miyataopensdk.support.ToastUtil;
import com.ximalaya.ting.android.miyataopensdk.fragment.OffTheShelfFragment;
import com.ximalaya.ting.android.miyataopensdk.fragment.playpage.cache.PlayingSoundCache;
import com.ximalaya.ting.android.miyataopensdk.fragment.playpage.controls.PlayControlBar;
import com.ximalaya.ting.android.miyataopensdk.fragment.playpage.controls.PlayControlPanel;
import com.ximalaya.ting.android.miyataopensdk.fragment.playpage.controls.ProgressBarController;
import com.ximalaya.ting.android.miyataopensdk.fragment.playpage.controls.VipTipPanel;
import com.ximalaya.ting.android.miyataopensdk.framework.data.model.AudioAlbumResp;
import com.ximalaya.ting.android.miyataopensdk.framework.data.model.PlayingSoundInfo;
import com.ximalaya.ting.android.miyataopensdk.framework.data.model.ResponseData;
import com.ximalaya.ting.android.miyataopensdk.framework.data.model.adconfig.DirectCustomerAd;
import com.ximalaya.ting.android.miyataopensdk.framework.data.model.adconfig.SdkAudioAd;
import com.ximalaya.ting.android.miyataopensdk.framework.fragment.BaseFragment;
import com.ximalaya.ting.android.miyataopensdk.framework.fragment.BaseFragment2;
import com.ximalaya.ting.android.miyataopensdk.framework.view.RichSeekBar;
import com.ximalaya.ting.android.miyataopensdk.framework.view.image.RoundImageView;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.PlayableModel;
import com.ximalaya.ting.android.opensdk.model.advertis.Advertis;
import com.ximalaya.ting.android.opensdk.model.advertis.AdvertisList;
import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;
import com.ximalaya.ting.android.opensdk.player.advertis.IXmAdsStatusListener;
import com.ximalaya.ting.android.opensdk.player.service.IXmPlayerStatusListener;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayerException;
import com.ximalaya.ting.android.opensdk.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlayFragment extends BaseFragment2 implements View.OnClickListener, IXmAdsStatusListener, IXmPlayerStatusListener {
    /**
     * Set to true by a failed sound-info fetch and to false by a successful one; loadData reads it
     * to decide whether to retry.
     */
    private boolean mLoadSoundInfoFail;
    /**
     * The last sound info that was loaded. A successful fetch with a null model leaves the
     * previous value in place, and it stays null until the first non-null result arrives.
     */
    private PlayingSoundInfo mPlayingSoundInfo;

    /**
     * Hidden at the start of every loadSoundInfo and shown only by handleRightStatus.
     */
    private FrameLayout offTheShelfContainer;
    private NestedScrollView playArea;
    private RoundImageView coverImage;
    private ImageView albumCoverImage;

    private TextView trackTitleText;
    private TextView trackCountText;
    private TextView albumNameText;

    private TextView playCountText;
    private TextView subscribeText;

    private TextView albumIntroText;
    private TextView checkAllText;
    private View introLayout;

    private View recommendLayout;

    /**
     * Created in initUi; refreshContent fills it and reportListenTime reads its albums back.
     */
    private RecommendAdapter recommendAdapter;

    /**
     * Holds the play notify card; hideAdRunnable or the close button hides it again.
     */
    private RelativeLayout adLayout;

    /**
     * These four controllers are created lazily by their getters, so code must reach them through
     * the getters rather than through the fields.
     */
    private ProgressBarController progressController;
    private PlayControlBar controlController;
    private PlayControlPanel statusController;
    private VipTipPanel auditionController;
    /**
     * Set in onDataLoaded from the SdkAudioAd config; its show index spaces the inserted related
     * albums during the merge in refreshContent.
     */
    private SdkAudioAd.RelativeAudio mRelativeAudio;

    // 记录当前专辑推荐的音频
    private final List<Album> recommendAlbums = new ArrayList<>();
    /**
     * Posted with a delay by showPlayNotifyCard. It is cancelled before each new post and again in
     * onDestroy, so only one hide is ever pending.
     */
    Runnable hideAdRunnable = new Runnable() {
        @Override
        public void run() {
            adLayout.setVisibility(View.GONE);
        }
    };

    @Override
    public int getContainerLayoutId() {
        return R.layout.fra_play_layout;
    }

    @Override
    public int getTitleBarContainerId() {
        return R.id.framework_vg_title_bar;
    }

    @Override
    protected boolean isKeepFragmentOnEnd() {
        return true;
    }

    @Override
    protected void initUi(Bundle savedInstanceState) {
        offTheShelfContainer = (FrameLayout) findViewById(R.id.off_the_shelf_container);
        playArea = (NestedScrollView) findViewById(R.id.framework_play_area);
        coverImage = (RoundImageView) findViewById(R.id.framework_play_cover_iv);
        albumCoverImage = (ImageView) findViewById(R.id.framework_iv_play_album_cover);

        trackTitleText = (TextView) findViewById(R.id.framework_play_track_title_tv);
        albumNameText = (TextView) findViewById(R.id.framework_tv_play_album_name);
        subscribeText = (TextView) findViewById(R.id.framework_tv_play_album_subscribe);

        albumIntroText = (TextView) findViewById(R.id.framework_tv_play_info_short);
        introLayout = findViewById(R.id.framework_tv_play_info_layout);

        RecyclerView recommendsView = (RecyclerView) findViewById(R.id.framework_play_recommend_recycler);
        recommendLayout = findViewById(R.id.framework_play_recommend_layout);

        playCountText = (TextView) findViewById(R.id.framework_tv_play_album_play_count);
        trackCountText = (TextView) findViewById(R.id.framework_tv_play_album_track_count);
        adLayout = (RelativeLayout) findViewById(R.id.rl_ad);

        // The jump view is made visible here only when the config enables toastInTrackPage;
        // otherwise it keeps the visibility set in the layout.
        View v = findViewById(R.id.framework_layout_jump_to_xmly);
        v.setOnClickListener(this);
        if (XmUISdk.getConfigModel() != null && XmUISdk.getConfigModel().toastInTrackPage) {
            v.setVisibility(View.VISIBLE);
        }

        checkAllText = (TextView) findViewById(R.id.framework_tv_play_info_check_all);
        checkAllText.setOnClickListener(this);
        albumNameText.setOnClickListener(this);
        albumCoverImage.setOnClickListener(this);
        subscribeText.setOnClickListener(this);

        // Turns off change animations so that item updates redraw in place without the default
        // cross-fade.
        if (recommendsView.getItemAnimator() instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) recommendsView.getItemAnimator()).setSupportsChangeAnimations(false);
        }
        recommendsView.setAdapter(recommendAdapter = new RecommendAdapter(this));
        recommendsView.setLayoutManager(new LinearLayoutManager(mContext));

        // The progress controller is bound now; the other two getters are called only so their
        // controllers are built while the views exist.
        getProgressController().bind();
        getControlController();
        getStatusController();

        // Paired with removeListener in onDestroy. Without that pairing the helper would keep
        // calling back into a destroyed fragment.
        AlbumCollectHelper.addListener(subscribeListener);
        // A blank title is shown until refreshContent sets the album title.
        setTitleText(" ");
    }

    /**
     * Returns the VIP check from LoginManager2, which differs from the isLoggedIn check that
     * toggleSubscribe uses.
     */
    public boolean isLoggedIn() {
        return LoginManager2.isVip2();
    }

    @Override
    protected void loadData() {
        if (mLoadSoundInfoFail) {
            long nextTrackId = getCurrentTrackId();
            PlayingSoundCache.getInstance().setSoundId(nextTrackId);
            loadSoundInfo(true);
        }
    }

    @Override
    public void onBufferProgress(int percent) {
        if (!canUpdateUi()) {
            return;
        }
        getProgressController().onSecondaryProgress(percent);
    }

    @Override
    public void onBufferingStart() {
        if (!canUpdateUi()) {
            return;
        }
        getControlController().setLoadingVisible(true);
    }

    @Override
    public void onBufferingStop() {
        if (!canUpdateUi()) {
            return;
        }
        getControlController().setLoadingVisible(false);
    }

    @Override
    public void onClick(View v) {
        // DoubleClickGuard drops repeated taps on the same view before the id dispatch below.
        if (!canUpdateUi() || !DoubleClickGuard.getInstance().isValidClick(v)) {
            return;
        }
        int id = v.getId();

        if (id == R.id.framework_tv_play_album_subscribe) {
            toggleSubscribe();
        } else if (id == R.id.framework_iv_play_album_cover || id == R.id.framework_tv_play_album_name) {
            // Null before the first successful load, in which case the tap does nothing.
            PlayingSoundInfo playingSoundInfo = getPlayingSoundInfo();
            if(playingSoundInfo==null){
                return;
            }
            AlbumPurchaseHelper.openAlbum(playingSoundInfo.albumId);
            // 声音详情页普通播放-专辑封面或名称
            Track track= PlayingSoundInfo.trackInfo2Track(playingSoundInfo);
            // A click trace for opening the album. Through the ternary, albumType and trackType
            // both end up holding the track's price label.
            StatEventBuilder trace = new StatEventBuilder();
            trace.click(37449);
            trace.put("currPage", "soundPlayPage");
            trace.put("currTrackName", mPlayingSoundInfo.title);
            trace.put("albumType",AlbumPurchaseHelper.getTrackPriceLabel(track).equals("")?"":AlbumPurchaseHelper.getTrackPriceLabel(track));
            trace.put("trackType",AlbumPurchaseHelper.getTrackPriceLabel(track));
            trace.put("currTrackId",mPlayingSoundInfo.trackId + "");
            trace.put("currAlbumId", mPlayingSoundInfo.albumId + "");
            trace.put("currAlbumName", mPlayingSoundInfo.albumTitle);
            trace.send();
        } else if (id == R.id.framework_tv_play_info_check_all) {
            // A limit of 8 is the collapsed state. A tap at 8 lifts the limit to Integer.MAX_VALUE
            // and shows the close icon; any other value collapses back to 8 and shows the expand
            // icon.
            if(albumIntroText.getMaxLines() == 8){
                checkAllText.setText("");
                checkAllText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.framework_tv_play_info_all_close, 0);
                albumIntroText.setMaxLines(Integer.MAX_VALUE);
            }else{
                albumIntroText.setMaxLines(8);
                checkAllText.setText("");
                checkAllText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.framework_tv_play_info_all, 0);
            }

            // 声音详情页普通播放-检查简介
            PlayingSoundInfo playingSoundInfo = mPlayingSoundInfo;
            if(playingSoundInfo==null){
                return;
            }
            Track track= PlayingSoundInfo.trackInfo2Track(playingSoundInfo);
            StatEventBuilder trace = new StatEventBuilder();
            trace.click(37450);
            trace.put("currPage", "soundPlayPage");
            trace.put("currTrackName", mPlayingSoundInfo.title);
            trace.put("albumType",AlbumPurchaseHelper.getTrackPriceLabel(track).equals("")?"":AlbumPurchaseHelper.getTrackPriceLabel(track));
            trace.put("trackType",AlbumPurchaseHelper.getTrackPriceLabel(track));
            trace.put("currTrackId",mPlayingSoundInfo.trackId + "");
            trace.put("currAlbumId", mPlayingSoundInfo.albumId + "");
            trace.put("currAlbumName", mPlayingSoundInfo.albumTitle);
            trace.send();
        } else if (id == R.id.framework_layout_jump_to_xmly) {
            // 跳转喜马拉雅
            AppLauncher.openMainApp(this);
        }
    }

    @Override
    public void onCompletePlayAds() {
        if (!canUpdateUi()) {
            return;
        }
        getProgressController().setSeekEnabled(true);
        getControlController().updatePlayButton();
    }

    @Override
    public void onDestroy() {
        // Cancels any pending ad hide so it cannot run after destroy, resets the shared sound
        // cache, and drops the collect listener that initUi added.
        super.onDestroy();
        TaskDispatcher.cancel(hideAdRunnable);
        PlayingSoundCache.getInstance().reset();
        AlbumCollectHelper.removeListener(subscribeListener);
    }

    @Override
    public boolean onError(final XmPlayerException exception) {
        if (!canUpdateUi()) {
        } else {
            getControlController().updatePlayButton();
        }
        getControlController().updatePlayButton();
        return false;
    }

    /**
     * Ad info, ad buffering and sound-prepared events change nothing on this page; these empty
     * bodies only satisfy the two listener interfaces.
     */
    @Override
    public void onGetAdsInfo(final AdvertisList ads) {
    }

    @Override
    public void onAdsStartBuffering() {
    }

    @Override
    public void onAdsStopBuffering() {
    }

    @Override
    public void onSoundPrepared() {
    }

    @Override
    public void onMyResume() {
        super.onMyResume();
        PlayerHistoryManager.getInstance().setAuditioning(true);

        getProgressController().setProgressAndMax(
                getPlayerManager().getPlayCurrPositon(),
                getPlayerManager().getDuration());

        getPlayerManager().addPlayerStatusListener(this);
        getPlayerManager().addAdsStatusListener(this);

        IntentFilter filter = new IntentFilter();
        filter.addAction("framework_broadcast_update_btn_status");
        LocalBroadcastManager.getInstance(mContext).registerReceiver(
                statusReceiver, filter);

        // The cache's sound id is set before loadSoundInfo, which passes no id of its own to
        // fetchSoundInfo. onSoundSwitch and loadData follow the same order.
        long soundId = getCurrentTrackId();
        PlayingSoundCache.getInstance().setSoundId(soundId);

        // traceLog is true here, so a resume sends a page-view trace once the info loads.
        loadSoundInfo(true);
        getControlController().refreshControls();
        getStatusController().onStart();
        updateSubscribeButton();

        // Marks the start of the listening span that reportListenTime measures on pause.
        lastResumeTime = System.currentTimeMillis();
    }

    @Override
    public void onPause() {
        super.onPause();
        PlayerHistoryManager.getInstance().setAuditioning(false);
        getPlayerManager().removePlayerStatusListener(this);
        getPlayerManager().removeAdsStatusListener(this);
        getStatusController().onStop();
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(
                statusReceiver);
        // The exit trace is sent only when a Track is produced from the current info.
        Track track = PlayingSoundInfo.trackInfo2Track(mPlayingSoundInfo);
        if (track != null) {
            StatEventBuilder trace = new StatEventBuilder();
            trace.pageExit(37438, "soundPlayPage");
            trace.put("currTrackName", mPlayingSoundInfo.title);
            trace.put("albumType",  AlbumPurchaseHelper.getTrackPriceLabel(track).equals("") ? "" : AlbumPurchaseHelper.getTrackPriceLabel(track));
            trace.put("trackType",  AlbumPurchaseHelper.getTrackPriceLabel(track));
            trace.put("currTrackId",mPlayingSoundInfo.trackId + "");
            trace.put("currAlbumId", mPlayingSoundInfo.albumId + "");
            trace.put("currAlbumName", mPlayingSoundInfo.albumTitle);
            trace.send();
        }
        reportListenTime();
    }

    @Override
    public void onPlayPause() {
        if (!canUpdateUi()) {
            return;
        }
        getControlController().updatePlayButton();
    }

    @Override
    public void onPlayProgress(int currPos, int duration) {
        if (!canUpdateUi()) {
            return;
        }
        getProgressController().setProgressAndMax(currPos, duration);
        getControlController().onPlayStateChanged();
    }

    @Override
    public void onPlayStart() {
        if (!canUpdateUi()) {
            return;
        }
        getProgressController().setSeekEnabled(true);
        getControlController().resetState();
    }

    @Override
    public void onPlayStop() {
        if (!canUpdateUi()) {
            return;
        }
        getControlController().updatePlayButton();
    }

    @Override
    public void onSoundPlayComplete() {
        if (!canUpdateUi()) {
            return;
        }
        getControlController().updatePlayButton();
    }

    @Override
    public void onSoundSwitch(final PlayableModel lastModel,
                              final PlayableModel currModel) {
        if (!canUpdateUi()) {
            return;
        }
        if (currModel instanceof Track && currModel.getDataId() != PlayingSoundCache.getInstance().getSoundId()) {
            PlayingSoundCache.getInstance().setSoundId(currModel.getDataId());
            loadSoundInfo(false);
        }

        // Detects the end of an audition: there is no current model, the last model was an
        // audition Track, and the player status is 0. In that case the audition panel is refreshed
        // for the stopped state.
        if (currModel == null
                && lastModel instanceof Track
                && ((Track) lastModel).isAudition()
                && (XmPlayerManager.getInstance(mContext).getPlayerStatus() == 0)) {
            Logger.e("", "onAudioAuditionOver");
            getAuditionController().refreshForPlayState(true);
        }

        // Runs for every switch, including a null current model, so the progress bar and controls
        // always follow the player.
        getProgressController().onPlayableChanged(currModel);
        getControlController().refreshPlayUi();
    }

    @Override
    public void onStartGetAdsInfo() {
    }

    @Override
    public void onStartPlayAds(final Advertis ad, final int position) {
        if (!canUpdateUi()) {
            return;
        }
        getProgressController().setSeekEnabled(false);
        getControlController().updatePlayButton();
        getControlController().setLoadingVisible(false);
    }

    /**
     * For statuses 8, 9 and 15 it pauses playback, marks the page OK, shows the container, swaps
     * in OffTheShelfFragment and returns false, which stops onDataLoaded. Statuses 8 and 9 pass
     * the album id (0 without info); 15 always passes 0. commitAllowingStateLoss lets the swap run
     * from an async callback even after state is saved. Every other status returns true.
     */
    private boolean handleRightStatus(int copyRightStatus) {
        switch (copyRightStatus) {
            case 8:
            case 9:
                PlayControlUtil.pause(getContext());
                offTheShelfContainer.setVisibility(View.VISIBLE);
                onPageLoadingCompleted(BaseFragment.PageState.OK);
                FragmentTransaction fragment = getChildFragmentManager().beginTransaction();
                fragment.replace(R.id.off_the_shelf_container, OffTheShelfFragment.newInstance(mPlayingSoundInfo != null ? mPlayingSoundInfo.albumId : 0L, true));
                fragment.commitAllowingStateLoss();
                return false;
            case 15:
                PlayControlUtil.pause(getContext());
                offTheShelfContainer.setVisibility(View.VISIBLE);
                onPageLoadingCompleted(BaseFragment.PageState.OK);
                FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.off_the_shelf_container, OffTheShelfFragment.newInstance(0L, true));
                fragmentTransaction.commitAllowingStateLoss();
                return false;
        }
        return true;
    }

    private long lastResumeTime;

    /**
     * Credits each recommended album with a non-zero id with the seconds spent since the last
     * resume. The span must be over 1 s and under 1 h. For example, 90,500 ms gives 90 seconds to
     * each album; a fragment that never resumed has lastResumeTime 0, so its huge span is skipped.
     */
    public void reportListenTime() {
        String modulePosition = "";
        long duration = System.currentTimeMillis() - lastResumeTime;
        if (duration > 1000 && duration < 1000 * 60 * 60) {
            if (recommendAdapter.getAlbums() != null && recommendAdapter.getAlbums().size() > 0) {
                for (int i = 0; i < recommendAdapter.getAlbums().size(); i++) {
                    Album bean = recommendAdapter.getAlbums().get(i);
                    if (bean.getId() != 0) {
                        AlbumRecordReporter.getInstance().recordExposure(String.valueOf(bean.getId()), modulePosition, (int) (duration / 1000), 6, bean);
                    }
                }
            }
        }
    }

    /**
     * Null until the first non-null sound info has loaded.
     */
    public PlayingSoundInfo getPlayingSoundInfo() {
        return mPlayingSoundInfo;
    }

    /**
     * The recommend list reloads, and the page scrolls back to the top, only when the album
     * differs from the one AlbumCache last loaded. Switching tracks within one album keeps both
     * the list and the scroll position.
     */
    private void refreshContent() {
        if (!canUpdateUi()) {
            return;
        }
        if (mPlayingSoundInfo != null && mPlayingSoundInfo.albumId != AlbumCache.getInstance().getCachedAlbumId()) {
            if (playArea != null) {
                playArea.scrollTo(0, 0);
            }
            AlbumCache.getInstance().getAlbums(3, mPlayingSoundInfo.albumId, new IDataCallBack<List<Album>>() {
                @Override
                public void onSuccess(@Nullable List<Album> object) {
                    onAlbumsLoaded(object);
                }

                @Override
                public void onError(int code, String message) {
                    // On failure the whole recommend section is hidden rather than left showing
                    // another album's list.
                    if (!canUpdateUi()) {
                        return;
                    }
                    recommendLayout.setVisibility(View.GONE);
                }

                // Merges the album list with recommendAlbums. Result entries are kept in order
                // with duplicate ids dropped, and albumMap maps each id to its index. After every
                // showIndex-th entry, the head of recommendAlbums is removed; if it is not the
                // current album, it is appended flagged as an extension, or the existing entry is
                // flagged instead. For example, with showIndex 2, A B C D and R1 R2 R3 give A B R1
                // C D R2, and R3 stays queued.
                public void onAlbumsLoaded(@Nullable List<Album> resultModel) {
                    if (!canUpdateUi()) {
                        return;
                    }
                    if (resultModel != null && resultModel.size() > 0) {
                        if (recommendLayout.getVisibility() != View.VISIBLE) {
                            recommendLayout.setVisibility(View.VISIBLE);
                        }
                        List<Album> albums = new ArrayList<>();
                        if (recommendAlbums != null && recommendAlbums.size() > 0) {
                            Map<Long, Integer> albumMap = new HashMap<>();

                            for (int i = 0; i < resultModel.size(); i++) {
                                if (!albumMap.containsKey(resultModel.get(i).getId())) {
                                    albums.add(resultModel.get(i));
                                    albumMap.put(resultModel.get(i).getId(), albums.size() - 1);
                                }

                                // 每隔 showIndex 个专辑插入一个关联推荐专辑, 已存在的只做标记
                                if ((i + 1) % mRelativeAudio.getShowIndex() == 0 && recommendAlbums.size() > 0) {
                                    if (recommendAlbums.get(0).getId() != mPlayingSoundInfo.albumId) {
                                        if (!albumMap.containsKey(recommendAlbums.get(0).getId())) {
                                            recommendAlbums.get(0).setExtension(true);
                                            albums.add(recommendAlbums.get(0));
                                            albumMap.put(recommendAlbums.get(0).getId(), albums.size() - 1);
                                        } else {
                                            albums.get(albumMap.get(recommendAlbums.get(0).getId())).setExtension(true);
                                        }
                                    }
                                    recommendAlbums.remove(0);
                                }
                            }
                        } else {
                            // With no related albums queued, the result is shown as is, without
                            // removing duplicates.
                            albums.addAll(resultModel);
                        }
                        recommendAdapter.setAlbums(albums);
                    } else {
                        // A null or empty result hides the section.
                        recommendLayout.setVisibility(View.GONE);
                    }
                }
            });
        }
        // The audition panel is refreshed on every call, whether or not the album changed.
        getAuditionController().refresh();
        if (mPlayingSoundInfo != null) {
            // showPlayNotifyCard reads mPlayingSoundInfo without a null check, so it is called
            // only inside this branch.
            showPlayNotifyCard();
            setTitleText(mPlayingSoundInfo.albumTitle);
            if (!TextUtils.isEmpty(mPlayingSoundInfo.albumIntro)) {
                introLayout.setVisibility(View.VISIBLE);
                albumIntroText.setText(mPlayingSoundInfo.albumIntro);
            } else {
                introLayout.setVisibility(View.GONE);
            }

            trackTitleText.setText(mPlayingSoundInfo.title);
            // The default album drawable serves as the placeholder while the cover loads.
            GlideImageLoader2.getInstance(mContext).load(coverImage, mPlayingSoundInfo.getValidCover(), R.drawable.framework_default_album);
        } else {
            introLayout.setVisibility(View.GONE);
            trackTitleText.setText("");
            coverImage.setImageDrawable(null);
        }
        updateSubscribeButton();

        if (mPlayingSoundInfo != null) {
            albumNameText.setText(mPlayingSoundInfo.albumTitle);
            GlideImageLoader2.getInstance(mContext).load(albumCoverImage, mPlayingSoundInfo.getAlbumValidCover(), R.drawable.framework_default_album);
            playCountText.setVisibility(View.VISIBLE);
            playCountText.setText(NumberFormatUtil.formatCount(mPlayingSoundInfo.albumPlayCount));
            // A count of zero hides the track count with INVISIBLE, which keeps its space in the
            // layout.
            if (mPlayingSoundInfo.totalTrackCount != 0) {
                trackCountText.setVisibility(View.VISIBLE);
                trackCountText.setText(mPlayingSoundInfo.totalTrackCount + "");
            } else {
                trackCountText.setVisibility(View.INVISIBLE);
            }
        } else {
            playCountText.setVisibility(View.INVISIBLE);
            trackCountText.setVisibility(View.INVISIBLE);
            albumNameText.setText("");
            albumCoverImage.setImageResource(R.drawable.framework_default_album);
        }
    }

    /**
     * Shows the configured notify card for playSec seconds. With no album list configured, every
     * album matches; otherwise the album id must be non-zero and in the list. For example, with
     * the list [11, 12], album 12 matches and album 0 does not. The pending hide is cancelled
     * before a new one is posted, so each refresh restarts the timer; playSec 5 hides the card
     * after 5000 ms.
     */
    private void showPlayNotifyCard() {
        DirectCustomerAd customerAd = AdManager.getInstance(getActivity()).getDirectCustomerAd();
        if (customerAd != null) {
            DirectCustomerAd.PlayNotifyCard card = customerAd.getPlayNotifyCard();
            if (card != null) {
                // 未配置专辑列表时对所有专辑展示
                boolean hit = true;

                if (card.getAlbumIds() != null && card.getAlbumIds().size() > 0) {
                    hit = !(mPlayingSoundInfo.albumId == 0 || !card.getAlbumIds().contains(mPlayingSoundInfo.albumId));
                }
                if (hit) {
                    int playSec = card.getPlaySec();

                    if (playSec > 0) {
                        adLayout.setVisibility(View.VISIBLE);
                        ImageView imageView = ((ImageView) findViewById(R.id.iv_ad));
                        GlideImageLoader2.getInstance(mContext).load(imageView, card.getPicUrl(), -1);

                        TaskDispatcher.cancel(hideAdRunnable);
                        postTaskDelayed(hideAdRunnable, playSec * 1000);

                        // An exposure trace, sent each time the card is shown.
                        StatEventBuilder trace = new StatEventBuilder();
                        trace.setMetaId(37535);
                        trace.setServiceId("slipPage");
                        trace.put("currTrackId", mPlayingSoundInfo.trackId + "");
                        trace.put("currAlbumId", mPlayingSoundInfo.albumId + "");
                        trace.put("currPage", "soundPlayPage");
                        trace.put("exploreType", "1");
                        trace.put("type", "");
                        trace.put("", "true");
                        trace.send();

                        // The close button hides the card at once; the delayed hide may still run
                        // afterwards, which changes nothing.
                        View close = findViewById(R.id.tv_close);
                        close.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                adLayout.setVisibility(View.GONE);
                            }
                        });
                    }

                }
            }
        }
    }

    /**
     * With info present, the button is made visible only when the config reports hasPm; otherwise
     * it keeps its current visibility. The icon reflects albumHasSubscribed. Without info the
     * button is hidden.
     */
    private void updateSubscribeButton() {
        if (mPlayingSoundInfo != null) {
            if (XmUISdk.getConfigModel() != null && XmUISdk.getConfigModel().hasPm()) {
                subscribeText.setVisibility(View.VISIBLE);
            }

            if (mPlayingSoundInfo.albumHasSubscribed) {
                subscribeText.setText("");
                subscribeText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.framework_icon_subscribe, 0, 0, 0);
            } else {
                subscribeText.setText("");
                subscribeText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.framework_icon_un_subscribe, 0, 0, 0);
            }
        } else {
            subscribeText.setVisibility(View.GONE);
        }
    }

    /**
     * The player's current sound, with true passed to getCurrSoundIgnoreKind.
     */
    private Track currentTrack() {
        XmPlayerManager playerManager = XmPlayerManager.getInstance(mContext);
        return playerManager.getCurrSoundIgnoreKind(true);
    }

    /**
     * A user who is not logged in is sent to login and nothing is toggled. Otherwise the request
     * asks for the opposite of the stored state, and the callback writes back the state the server
     * reports.
     */
    private void toggleSubscribe() {
        if (!LoginManager2.isLoggedIn()) {
            LoginManager2.login();
            return;
        }

        PlayingSoundInfo info = mPlayingSoundInfo;
        if (info == null) {
            return;
        }
        boolean toSubscribe = !info.albumHasSubscribed;
        AlbumCollectHelper.subscribe(this, toSubscribe, info.albumId, new AlbumCollectHelper.SubscribeCallback() {
            @Override
            public void onSubscribeResult(boolean success, boolean subscribed) {
                if (!canUpdateUi()) {
                    return;
                }
                if (mPlayingSoundInfo != null) {
                    mPlayingSoundInfo.albumHasSubscribed = subscribed;
                    // The toast is shown only when the result is subscribed and success is false.
                    if (subscribed && !success) {
                        ToastUtil.showInfoToast("收藏成功 可在“我的-收藏”查看");
                    }
                    updateSubscribeButton();

                    // A click trace sent after each subscribe result; both branches of the status
                    // ternary give the same value.
                    Track track =  PlayingSoundInfo.trackInfo2Track(getPlayingSoundInfo());
                    StatEventBuilder trace = new StatEventBuilder();
                    trace.click(37448);
                    trace.put("status", subscribed ? "" : "");
                    trace.put("currPage", "soundPlayPage");
                    trace.put("currTrackName", mPlayingSoundInfo.title);
                    trace.put("albumType", AlbumPurchaseHelper.getTrackPriceLabel(track).equals("") ? "" : AlbumPurchaseHelper.getTrackPriceLabel(track));
                    trace.put("trackType", AlbumPurchaseHelper.getTrackPriceLabel(track));
                    trace.put("currTrackId", mPlayingSoundInfo.trackId + "");
                    trace.put("currAlbumId", mPlayingSoundInfo.albumId + "");
                    trace.put("currAlbumName", mPlayingSoundInfo.albumTitle);
                    trace.send();
                }
            }

            @Override
            public void onSubscribeFailed(String errorMsg) {
                if (!canUpdateUi()) {
                    return;
                }
                // Shows the error message, or an empty string when there is none.
                ToastUtil.showLongToast(TextUtils.isEmpty(errorMsg) ? "" : errorMsg);
            }
        });
    }

    /**
     * Returns 0 when nothing is playing, and onMyResume stores that 0 in the cache as well.
     */
    public long getCurrentTrackId() {
        Track currSound = currentTrack();
        if (currSound != null) {
            return currSound.getDataId();
        }
        return 0;
    }

    /**
     * 刷新播放控制栏的UI
     */
    private final BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            if (canUpdateUi()) {
                getControlController().updateSkipButtons();
                getStatusController().refreshPlayModeUi();
            }
        }
    };

    public XmPlayerManager getPlayerManager() {
        return XmPlayerManager.getInstance(mContext);
    }

    /**
     * Created on first use from the seek bar view. The views must already be inflated, which is
     * why initUi calls the getter first.
     */
    public ProgressBarController getProgressController() {
        if (progressController == null) {
            RichSeekBar seekBar = (RichSeekBar) findViewById(R.id.framework_seek_bar);
            progressController = new ProgressBarController(seekBar, this);
        }
        return progressController;
    }

    public PlayControlBar getControlController() {
        if (controlController == null) {
            // The play area scroll view is passed as the panel that holds the control views.
            ViewGroup controlPanel = (ViewGroup) findViewById(R.id.framework_play_area);
            controlController = new PlayControlBar(mContext, this, controlPanel);
        }
        return controlController;
    }

    public PlayControlPanel getStatusController() {
        if (statusController == null) {
            statusController = new PlayControlPanel(this, mContext);
        }
        return statusController;
    }

    /**
     * Built from two ViewStubs on the first refresh or audition-end check, not in initUi.
     */
    public VipTipPanel getAuditionController() {
        if (auditionController == null) {
            ViewStub trialStub = (ViewStub) findViewById(R.id.framework_play_cover_vip_layout);
            ViewStub trialTip = (ViewStub) findViewById(R.id.framework_play_vg_audition_layout);
            auditionController = new VipTipPanel(this, trialStub, trialTip);
        }
        return auditionController;
    }

    @Override
    protected View getNoContentView() {
        return null;
    }

    @Override
    protected void loadingViewCallback(BaseFragment.LoadingAction action) {

    }

    @Override
    public void onError(int what, int extra) {
        if (!canUpdateUi()) {
            return;
        }
        getProgressController().setSeekEnabled(true);

        getControlController().setLoadingVisible(false);
    }

    /**
     * The loading state is shown only when no info exists yet, so a reload for a later track keeps
     * the old content on screen until the new info arrives. traceLog is also passed on to
     * fetchSoundInfo.
     */
    private void loadSoundInfo(final boolean traceLog) {
        offTheShelfContainer.setVisibility(View.GONE);
        if (mPlayingSoundInfo == null) {
            onPageLoadingCompleted(BaseFragment.PageState.LOADING);
        }
        PlayingSoundCache.getInstance().fetchSoundInfo(new DataCallback<PlayingSoundInfo>() {
            @Override
            public void onSuccess(@Nullable PlayingSoundInfo object) {
                onDataLoaded(object);
            }

            @Override
            public void onError(int code, String message) {
                // Setting the flag lets loadData retry. The play area is hidden so the
                // network-error state shows instead.
                mLoadSoundInfoFail = true;
                onPageLoadingCompleted(BaseFragment.PageState.NET_ERROR);
                playArea.setVisibility(View.GONE);
            }

            public void onDataLoaded(@Nullable PlayingSoundInfo model) {
                if (!canUpdateUi()) {
                    return;
                }
                onPageLoadingCompleted(BaseFragment.PageState.OK);
                playArea.setVisibility(View.VISIBLE);
                mLoadSoundInfoFail = false;

                if (model != null) {
                    mPlayingSoundInfo = model;
                    // When handleRightStatus returns false, neither the related albums nor
                    // refreshContent are loaded for this track.
                    if (!handleRightStatus(model.copyRightStatus)) {
                        return;
                    }
                }
                // 开启推荐
                if (AdManager.getInstance(mContext).getSdkAudioAd() != null && mPlayingSoundInfo != null) {

                    mRelativeAudio = AdManager.getInstance(mContext).getSdkAudioAd().getRelativeAudio();
                    List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
                    Map<String, Object> map = new HashMap<String, Object>();

                    if (mPlayingSoundInfo.categoryId != -1) {
                        map.put("categoryId", mPlayingSoundInfo.categoryId);
                    }
                    map.put("pageSize", mRelativeAudio.getShowCount());
                    list.add(map);

                    ApiRequests.getBatchAudioAlbums((new Gson()).toJson(list), new IDataCallBack<ResponseData<List<AudioAlbumResp>>>() {
                        @Override
                        public void onSuccess(@Nullable ResponseData<List<AudioAlbumResp>> object) {
                            onRelativeLoaded(object);
                        }

                        @Override
                        public void onError(int code, String message) {
                            onRelativeLoaded(null);
                        }

                        public void onRelativeLoaded(@Nullable ResponseData<List<AudioAlbumResp>> resultModel) {
                            // recommendAlbums is replaced only by a non-empty reply, taken from
                            // the albums of the first entry; an error or empty reply leaves any
                            // leftovers from the last merge queued.
                            if (resultModel != null && resultModel.getData() != null && resultModel.getData().size() > 0) {
                                recommendAlbums.clear();
                                recommendAlbums.addAll(resultModel.getData().get(0).getAlbums());
                            }
                            // refreshContent checks canUpdateUi itself, so it is safe to call here
                            // from a late reply.
                            refreshContent();
                        }
                    });
                } else {
                    refreshContent();
                }

                // The page-view trace is sent only when traceLog is true, as on resume and on a
                // retry from loadData, and never on a track switch.
                if (traceLog) {
                    Track track = PlayingSoundInfo.trackInfo2Track(mPlayingSoundInfo);
                    if (track != null) {
                        // 声音详情页普通播放-进入界面
                        StatEventBuilder trace = new StatEventBuilder();
                        trace.pageView(37437, "soundPlayPage");
                        trace.put("currTrackName", mPlayingSoundInfo.title);
                        trace.put("albumType", AlbumPurchaseHelper.getTrackPriceLabel(track).equals("") ? "" : AlbumPurchaseHelper.getTrackPriceLabel(track));
                        trace.put("trackType", AlbumPurchaseHelper.getTrackPriceLabel(track));
                        trace.put("currTrackId", mPlayingSoundInfo.trackId + "");
                        trace.put("currAlbumId", mPlayingSoundInfo.albumId + "");
                        trace.put("currAlbumName", mPlayingSoundInfo.albumTitle);
                        trace.send();
                    }
                }
            }
        }, traceLog);
    }

    @Override
    protected String getPageLogicName() {
        return "PlayFragment";
    }

    /**
     * Keeps the subscribe button in step when another screen changes the collect state of the
     * album shown here; changes for other albums are ignored.
     */
    private final AlbumCollectHelper.CollectListener subscribeListener = new AlbumCollectHelper.CollectListener() {
        @Override
        public void onCollectChanged(boolean subscribe, long albumId) {
            if (!canUpdateUi()) {
                return;
            }
            if (mPlayingSoundInfo != null && mPlayingSoundInfo.albumId == albumId) {
                mPlayingSoundInfo.albumHasSubscribed = subscribe;
                updateSubscribeButton();
            }

        }
    };
}
