/*
 * Presents a scene's channels as swipeable tabs and plays the channel of the tab being shown. The
 * channel list is requested first, and a detail page is built for each channel. The tab whose
 * channel matches the track already playing is opened first. Selecting a tab plays that channel,
 * taking the first of these that applies: its cached list resumed at the saved index, the track
 * already playing from that channel, or a fresh track request. While the page is resumed it
 * listens to the player and passes play and pause state to the detail page on screen. Analytics
 * events are sent on each selection and on exit.
 */
package com.ximalaya.ting.android.miyataopensdk.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.ximalaya.ting.android.miyataopensdk.R;
import com.ximalaya.ting.android.miyataopensdk.adapter.TabCommonAdapter;
import com.ximalaya.ting.android.miyataopensdk.framework.data.model.OneKeyChannelModel;
import com.ximalaya.ting.android.miyataopensdk.framework.data.model.ResponseData;
import com.ximalaya.ting.android.miyataopensdk.framework.fragment.BaseFragment2;
import com.ximalaya.ting.android.miyataopensdk.framework.view.MyViewPager;
import com.ximalaya.ting.android.miyataopensdk.framework.view.pagerslidingtabstrip.PagerSlidingTabStrip;
import com.ximalaya.ting.android.miyataopensdk.helper.GlideImageLoader2;
import com.ximalaya.ting.android.miyataopensdk.request.ApiRequests;
import com.ximalaya.ting.android.miyataopensdk.support.PlayControlUtil;
import com.ximalaya.ting.android.miyataopensdk.support.ToastUtil;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.PlayableModel;
import com.ximalaya.ting.android.opensdk.model.track.CommonTrackList;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;
import com.ximalaya.ting.android.opensdk.player.service.IXmPlayerStatusListener;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayListControl;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayerException;
import analytics.trace.core.event.builder.StatEventBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Of the player callbacks, only onPlayStart, onPlayPause and onError do anything; the rest are
 * empty.
 */
public class OneKeyListenFragment extends BaseFragment2
        implements IXmPlayerStatusListener {

    private MyViewPager viewPager;
    private ImageView bgImageView;
    private PagerSlidingTabStrip tabStrip;
    /**
     * This list is shared with the adapter. Holders added to it only become tabs after
     * adapter.notifyDataSetChanged runs.
     */
    private List<TabCommonAdapter.FragmentHolder> fragmentHolders;
    private TabCommonAdapter adapter;
    private List<OneKeyChannelModel> channelList;
    /**
     * Maps a channel id to the track list fetched for it. handleTracks fills it. Once a list is
     * evicted, that channel is requested again.
     */
    private LruCache<Long, CommonTrackList> trackListCache;
    /**
     * Maps a channel id to the last player index seen in onPlayStart. playCurrentChannel reads it
     * to resume a cached list.
     */
    private LruCache<Long, Integer> playIndexCache;
    /**
     * Stays null until selectChannel receives a valid position. It guards playback and the exit
     * event in onDestroy.
     */
    private OneKeyChannelModel currentChannel;
    /**
     * Holds the selected tab even when the position was out of range. The player callbacks use it
     * to look up the detail page.
     */
    private int currentPosition;
    private String sceneId;
    private String sceneName;

    @Override
    public int getContainerLayoutId() {
        return R.layout.framework_fra_one_key_listen;
    }

    /**
     * The bundle keys must match the ones read back in initUi.
     */
    public static OneKeyListenFragment newInstance(String sceneId, String sceneName) {
        OneKeyListenFragment fragment = new OneKeyListenFragment();
        Bundle bundle = new Bundle();
        bundle.putString("key_scene_id", sceneId);
        bundle.putString("key_scene_name", sceneName);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void initUi(Bundle savedInstanceState) {
        setTitleText("私人FM");
        // Sets list mode, so the player moves through a channel's tracks in order and onPlayStart
        // fires for each one.
        XmPlayerManager.getInstance(mContext).setPlayMode(XmPlayListControl.PlayMode.PLAY_MODEL_LIST);
        if (getArguments() != null) {
            // A missing key gives ""; with no arguments at all, sceneId stays null and is sent
            // that way in loadData.
            sceneId = getArguments().getString("key_scene_id", "");
            sceneName = getArguments().getString("key_scene_name", "");
        }
        // Both caches hold at most 16 channels, because LruCache counts each entry as size 1 by
        // default.
        trackListCache = new LruCache<>(16);
        playIndexCache = new LruCache<>(16);
        viewPager = (MyViewPager) findViewById(R.id.onekey_viewpager);
        bgImageView = (ImageView) findViewById(R.id.onekey_bg_iv);
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.onekey_indicator);
        fragmentHolders = new ArrayList<>();
        // The adapter starts with an empty list, so no tabs exist until handleChannels adds
        // holders.
        adapter = new TabCommonAdapter(getChildFragmentManager(), fragmentHolders);
        viewPager.setAdapter(adapter);
        tabStrip.setViewPager(viewPager);
        // Every page change, whether from a swipe or a tab tap, goes through selectChannel and so
        // restarts playback for the new channel.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                selectChannel(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected void loadData() {
        // The loading state stays until one of the callbacks replaces it with OK, NO_CONTENT or
        // NET_ERROR.
        onPageLoadingCompleted(PageState.LOADING);
        Map<String, String> map = new HashMap<>();
        map.put("scene_id", sceneId);
        ApiRequests.getOneKeyChannels(map, new IDataCallBack<ResponseData<List<OneKeyChannelModel>>>() {
            @Override
            public void onSuccess(@Nullable ResponseData<List<OneKeyChannelModel>> listResponseData) {
                handleChannels(listResponseData);
            }

            @Override
            public void onError(int code, String message) {
                onPageLoadingCompleted(PageState.NET_ERROR);
            }
        });
    }

    private void handleChannels(@Nullable
            ResponseData<List<OneKeyChannelModel>> listResponseData) {
        // A null response, null data or an empty list all end as NO_CONTENT, with no tabs built.
        if (listResponseData == null || listResponseData.getData() == null || listResponseData.getData().size() == 0) {
            onPageLoadingCompleted(PageState.NO_CONTENT);
            return;
        }
        channelList = new ArrayList<>(listResponseData.getData().size());
        channelList.addAll(listResponseData.getData());
        onPageLoadingCompleted(PageState.OK);
        // 获得当前播放的声音
        Track sound = XmPlayerManager.getInstance(mContext).getCurrSoundIgnoreKind(true);
        // With nothing playing this stays 0, so the matching below can only pick a channel whose
        // id is 0.
        long tempChannelId = 0;
        if (sound != null) {
            tempChannelId = sound.getChannelId();
        }
        int index = 0;
        // Later matches overwrite earlier ones. For example, if the playing track carries the
        // third channel's id, index becomes 2.
        for (int i = 0; i < listResponseData.getData().size(); i++) {
            if (tempChannelId == listResponseData.getData().get(i).getChannelId()) {
                index = i;
            }
            fragmentHolders.add(new TabCommonAdapter.FragmentHolder(
                    OneKeyListenDetailFragment.class, listResponseData.getData().get(i)
                    .getChannelName(), null));
        }
        adapter.notifyDataSetChanged();
        tabStrip.notifyDataSetChanged();
        // Moving the ViewPager to a different page fires onPageSelected, which calls
        // selectChannel. Page 0 is already current, so no event fires and selectChannel must be
        // called directly.
        if (index != 0) {
            tabStrip.setCurrentItem(index);
            viewPager.setCurrentItem(index, false);
        } else {
            selectChannel(0);
        }
    }

    @Override
    protected boolean isMainTabVisible() {
        return false;
    }

    @Override
    public int getTitleBarContainerId() {
        return R.id.framework_vg_title_bar;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        showMainActivityTabs();
        // Clears the page listener so a late page event cannot reach selectChannel after
        // destruction.
        viewPager.setOnPageChangeListener(null);
        // The exit event is sent only if some channel was actually selected.
        if (currentChannel != null) {
            StatEventBuilder builder = new StatEventBuilder();
            builder.pageExit(37398, "privateFM");
            builder.put("sceneId", sceneId);
            builder.put("sceneName", sceneName);
            builder.put("channelId", currentChannel.getChannelId() + "");
            builder.put("channelName", currentChannel.getChannelName());
            builder.send();
        }
    }

    @Override
    protected String getPageLogicName() {
        return "privateFM";
    }

    @Override
    public boolean onError(XmPlayerException e) {
        ToastUtil.showLongToast("播放失败！");
        return false;
    }

    @Override
    public void onPlayStart() {
        // The adapter may not have created the page at currentPosition yet. In that case the
        // update is retried later through postTask.
        Fragment fragment = adapter.getFragment(currentPosition);
        if (fragment instanceof OneKeyListenDetailFragment) {
            OneKeyListenDetailFragment f = (OneKeyListenDetailFragment) fragment;
            f.updateTrackInfo();
            f.updatePlayButton(true);
            f.channelModel = currentChannel;
            f.channelName = sceneId;
        } else {
            postTask(() -> markCurrentDetailPlaying());
        }
        // This records which index of the channel's list is now playing, so returning to the
        // channel through playCurrentChannel resumes at that track instead of the start.
        if (currentChannel != null) {
            playIndexCache.put(
                    currentChannel.getChannelId(), XmPlayerManager.getInstance(mContext).getCurrentIndex());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The listener is registered only while resumed. Player events in between are missed, so
        // onResume syncs the UI again.
        XmPlayerManager.getInstance(mContext).removePlayerStatusListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        XmPlayerManager.getInstance(mContext).addPlayerStatusListener(this);
        // Read once here and captured by the deferred lambda below, so the deferred update uses
        // this value.
        boolean isPlaying = XmPlayerManager.getInstance(mContext).isPlaying();
        Fragment fragment = adapter.getFragment(currentPosition);
        if (fragment instanceof OneKeyListenDetailFragment) {
            OneKeyListenDetailFragment f = (OneKeyListenDetailFragment) fragment;
            f.updateTrackInfo();
            f.updatePlayButton(isPlaying);
            f.channelModel = currentChannel;
            f.channelName = sceneId;
        } else {
            postTask(() -> setCurrentDetailPlaying(isPlaying));
        }
    }

    @Override
    public void onSoundSwitch(PlayableModel
            lastModel, PlayableModel curModel) {
    }

    @Override
    public void onPlayStop() {

    }

    @Override
    public void onSoundPlayComplete() {

    }

    @Override
    public void onPlayProgress(int currPos, int duration) {

    }

    @Override
    public void onSoundPrepared() {

    }

    @Override
    public void onBufferingStart() {

    }

    @Override
    public void onBufferingStop() {

    }

    @Override
    public void onBufferProgress(int percent) {

    }

    @Override
    public void onPlayPause() {
        Fragment fragment = adapter.getFragment(currentPosition);
        if (fragment instanceof OneKeyListenDetailFragment) {
            OneKeyListenDetailFragment f = (OneKeyListenDetailFragment) fragment;
            f.updatePlayButton(false);
        } else {
            postTask(() -> showPausedButton());
        }
    }

    private void selectChannel(int
            position) {
        currentPosition = position;
        // Rejects a null or empty list and any position outside 0 to size-1. Because of the early
        // return, the channel, cover and events keep their previous values.
        if (channelList == null || channelList.size() <= position || channelList.size() <= 0 || position < 0) {
            return;
        }
        currentChannel = channelList.get(position);
        // Loads the channel's wide cover as the page background, with a bundled default image as
        // the placeholder.
        GlideImageLoader2.getInstance(mContext).load(bgImageView, currentChannel.getRectCoverUrl(), R.drawable.one_key_default_bg);
        playCurrentChannel();
        // Two events are sent on each selection: a page view for the channel and a separate event
        // for the play.
        StatEventBuilder builder = new StatEventBuilder();
        builder.pageView(37397, "privateFM");
        builder.put("sceneId", sceneId);
        builder.put("sceneName", sceneName);
        builder.put("channelId", currentChannel.getChannelId() + "");
        builder.put("channelName", currentChannel.getChannelName());
        builder.put("currPage", "privateFM");
        builder.send();
        StatEventBuilder playBuilder = new StatEventBuilder();
        playBuilder.setMetaId(37399);
        playBuilder.put("channelId", currentChannel.getChannelId() + "");
        playBuilder.put("channelName", currentChannel.getChannelName());
        playBuilder.put("currPage", "privateFM");
        playBuilder.send();
    }

    /**
     * Plays the current channel: from the cached list, by resuming its current track,
     * or by requesting the channel's tracks.
     */
    private void playCurrentChannel() {
        if (currentChannel == null) {
            return;
        }
        // True when the player's current track already belongs to this channel, which can be set
        // by handleTracks stamping.
        boolean fromChange = false;
        Track track = PlayControlUtil.getCurrentTrack(mContext);
        if (track != null && track.getChannelId() == currentChannel.getChannelId()) {
            fromChange = true;
        }

        // A cached list takes precedence over resuming. Reselecting a cached channel therefore
        // replays the list from the saved index, even when one of its tracks is already playing.
        if (trackListCache.get(currentChannel.getChannelId()) != null) {
            CommonTrackList list = trackListCache.get(currentChannel.getChannelId());
            int index = 0;
            if (playIndexCache.get(currentChannel.getChannelId()) != null) {
                index = playIndexCache.get(currentChannel.getChannelId());
            }
            // A saved index outside the list falls back to the start. For example, index 25
            // against 20 tracks becomes 0.
            if (index < 0 || index > list.getTracks().size() - 1) {
                index = 0;
            }
            PlayControlUtil.playCommonList(mContext, list, index, false, null);
        } else if (fromChange) {
            PlayControlUtil.play(mContext);
        } else {
            Map<String, String> params = new HashMap<>();
            params.put("scene_id", sceneId);
            params.put("channel_id", currentChannel.getChannelId() + "");
            params.put("page_size", "20");
            // Captures the requested channel so the response can be discarded if another tab was
            // selected meanwhile.
            final OneKeyChannelModel requestChannel = currentChannel;
            ApiRequests.getOneKeyTracks(params, new IDataCallBack<ResponseData<List<Track>>>() {
                @Override
                public void onSuccess(@Nullable
                        ResponseData<List<Track>> listResponseData) {
                    if (requestChannel != currentChannel) {
                        return;
                    }
                    handleTracks(listResponseData, params);
                }

                @Override
                public void onError(int code, String message) {
                    // An empty error message falls back to a generic network failure toast.
                    if (TextUtils.isEmpty(message)) {
                        ToastUtil.showLongToast("网络加载失败！");
                    } else {
                        ToastUtil.showLongToast(message);
                    }
                }
            });
        }
    }

    private void handleTracks(@Nullable
            ResponseData<List<Track>> listResponseData, Map<String, String> params) {
        // An empty track list sets the whole page to NO_CONTENT, not just this tab.
        if (listResponseData == null || listResponseData.getData() == null || listResponseData.getData().size() == 0) {
            onPageLoadingCompleted(PageState.NO_CONTENT);
            return;
        }
        params.put("track_base_url", "https://open.audio-platform.example/h5-site/one_click_listen/tracks");
        params.put("channel_name", currentChannel.getChannelName());
        // Each fetched track is stamped with the current channel and scene. This is what lets a
        // later getChannelId match in handleChannels and playCurrentChannel.
        for (Track track : listResponseData.getData()) {
            track.setChannelId(currentChannel.getChannelId());
            track.setChannelName(currentChannel.getChannelName());
            track.setSceneId(sceneId);
            track.setSceneName(sceneName);
        }
        // Records the id of the last fetched track in params, which travel with the list to the
        // player.
        if (listResponseData.getData() != null && listResponseData.getData().size() > 0) {
            params.put("pre_track_id", listResponseData.getData().get(listResponseData.getData().size() - 1).getDataId() + "");
        }
        CommonTrackList list = new CommonTrackList();
        list.setTracks(listResponseData.getData());
        // This is the same map used for the request, so it also carries scene_id, channel_id and
        // page_size along with the keys added above.
        list.setParams(params);
        // The list is cached under the channel that is current when the response arrives. A
        // response that arrives after the user switched tabs is dropped before this point.
        trackListCache.put(currentChannel.getChannelId(), list);
        // Starts at track 0. onPlayStart then stores the actual index in playIndexCache.
        PlayControlUtil.playCommonList(mContext, list, 0, false, null);
    }

    /**
     * Deferred form of onPlayPause. It does nothing if the page still does not exist.
     */
    private void showPausedButton() {
        Fragment fragment = adapter.getFragment(currentPosition);
        if (fragment instanceof OneKeyListenDetailFragment) {
            ((OneKeyListenDetailFragment) fragment).updatePlayButton(false);
        }
    }

    /**
     * Deferred form of onPlayStart's page update, which shows the track as playing and hands over
     * the current channel.
     */
    private void markCurrentDetailPlaying() {
        Fragment fragment = adapter.getFragment(currentPosition);
        if (fragment instanceof OneKeyListenDetailFragment) {
            OneKeyListenDetailFragment f = (OneKeyListenDetailFragment) fragment;
            f.updateTrackInfo();
            f.updatePlayButton(true);
            f.channelModel = currentChannel;
            f.channelName = sceneId;
        }
    }

    /**
     * Deferred form of onResume's page update, using the play state captured there.
     */
    private void setCurrentDetailPlaying(boolean
            isPlaying) {
        Fragment fragment = adapter.getFragment(currentPosition);
        if (fragment instanceof OneKeyListenDetailFragment) {
            OneKeyListenDetailFragment f = (OneKeyListenDetailFragment) fragment;
            f.updateTrackInfo();
            f.updatePlayButton(isPlaying);
            f.channelModel = currentChannel;
            f.channelName = sceneId;
        }
    }
}
