/*
 * Shows a page for an album or track that cannot be played. It has a tip text, a button that opens
 * the main app and, when an album id is given, a card for that album loaded from AlbumCache.
 * initUi reads the arguments and binds the views, loadData fills the card, and onResume and
 * onPause mark the start and end of a timed view. onPause then reports how long the loaded album
 * was on screen. All tracking goes through StatEventBuilder with fixed codes and currPage
 * "abnormalAlbumPage".
 */
package com.ximalaya.ting.android.miyataopensdk.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.ximalaya.ting.android.miyataopensdk.AlbumRecordReporter;
import com.ximalaya.ting.android.miyataopensdk.MainActivity;
import com.ximalaya.ting.android.miyataopensdk.R;
import com.ximalaya.ting.android.miyataopensdk.helper.ActivityHolder;
import com.ximalaya.ting.android.miyataopensdk.helper.AlbumCache;
import com.ximalaya.ting.android.miyataopensdk.helper.AlbumPurchaseHelper;
import com.ximalaya.ting.android.miyataopensdk.helper.GlideImageLoader2;
import com.ximalaya.ting.android.miyataopensdk.support.AppLauncher;
import com.ximalaya.ting.android.miyataopensdk.support.NumberFormatUtil;
import com.ximalaya.ting.android.miyataopensdk.framework.fragment.BaseFragment2;
import com.ximalaya.ting.android.miyataopensdk.framework.view.image.RoundImageView;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.album.Album;
import analytics.trace.core.event.builder.StatEventBuilder;

import java.util.List;

public class OffTheShelfFragment extends BaseFragment2 {

    LinearLayout recommendLayout;
    TextView playCountView;
    TextView trackCountView;
    TextView albumNameView;
    RoundImageView coverImage;
    TextView tipsView;
    /**
     * Stays zero when the argument is absent; loadData treats zero as "no album" and hides the
     * card.
     */
    long albumId;
    /**
     * Set in onResume; onPause subtracts it to get the seconds spent on screen.
     */
    long lastResumeTime;
    /**
     * Null until AlbumCache returns a non-empty list; onPause reports exposure only once it is
     * set.
     */
    Album album;

    /**
     * 为声音而非专辑打开时为 true
     */
    boolean isTrackMode;

    @Override
    public int getContainerLayoutId() {
        return R.layout.layout_off_the_shelf;
    }

    @Override
    protected void initUi(Bundle savedInstanceState) {
        if (getArguments() != null) {
            albumId = getArguments().getLong("sdk_key_bundle_album_id");
            isTrackMode = getArguments().getBoolean("isTrack");
        }
        recommendLayout = (LinearLayout) findViewById(R.id.ll_relative_recommend);
        playCountView = (TextView) findViewById(R.id.framework_tv_play_album_play_count);
        trackCountView = (TextView) findViewById(R.id.framework_tv_play_album_track_count);
        albumNameView = (TextView) findViewById(R.id.framework_tv_play_album_name);
        tipsView = (TextView) findViewById(R.id.tv_tips);
        coverImage = (RoundImageView) findViewById(R.id.framework_iv_play_album_cover);

        // Track mode only changes the tip text; album mode keeps the layout's default text.
        if (isTrackMode) {
            tipsView.setText("抱歉，该声音暂无版权我们正在努力争取中");
        }
        findViewById(R.id.bt_open_xm).setOnClickListener(v -> onOpenMainAppClick(v));

        // The page-view event is sent once for each initUi call.
        StatEventBuilder eventBuilder = new StatEventBuilder();
        eventBuilder.setEventCode(38950);
        eventBuilder.addFlag("slipPage");
        eventBuilder.addParam("currPage", "abnormalAlbumPage");
        eventBuilder.addParam("exploreType", "1");
        eventBuilder.submit();
    }

    @Nullable
    @Override
    protected String getPageLogicName() {
        return "abnormalAlbumPage";
    }

    @Override
    protected void loadData() {
        if (albumId == 0) {
            recommendLayout.setVisibility(View.GONE);
        } else {
            // Asks for one album with albumId and uses only the first element of the result.
            AlbumCache.getInstance().getAlbums(1, albumId, new IDataCallBack<List<Album>>() {
                @Override
                public void onSuccess(@Nullable List<Album> albums) {
                    // A null or empty result and an error both hide the card, so a half-filled
                    // card never appears.
                    if (albums == null || albums.size() <= 0) {
                        recommendLayout.setVisibility(View.GONE);
                    } else {
                        album = albums.get(0);
                        recommendLayout.setVisibility(View.VISIBLE);
                        GlideImageLoader2.getInstance(mContext).load(coverImage, album.getValidCover(), R.drawable.host_default_album_145);
                        albumNameView.setText(album.getAlbumTitle());
                        playCountView.setText(NumberFormatUtil.formatCount(album.getPlayCount()));
                        // The track count gets the suffix "集", for example 120 becomes "120集".
                        trackCountView.setText(album.getTotalTrackCount() + "集");
                        // The listener is attached only after album has been assigned, so
                        // onAlbumClick always has a non-null album.
                        recommendLayout.setOnClickListener(v -> onAlbumClick(v));

                        StatEventBuilder eventBuilder = new StatEventBuilder();
                        eventBuilder.setEventCode(38945);
                        eventBuilder.addFlag("slipPage");
                        eventBuilder.addParam("albumId", String.valueOf(album.getId()));
                        eventBuilder.addParam("currPage", "abnormalAlbumPage");
                        eventBuilder.addParam("exploreType", "1");
                        eventBuilder.submit();
                    }
                }

                @Override
                public void onError(int code, String message) {
                    recommendLayout.setVisibility(View.GONE);
                }

                // Sends the click event first, then opens the album through AlbumPurchaseHelper.
                private void onAlbumClick(View v) {
                    StatEventBuilder eventBuilder = new StatEventBuilder();
                    eventBuilder.setClickCode(38944);
                    eventBuilder.addParam("albumId", String.valueOf(album.getId()));
                    eventBuilder.addParam("currPage", "abnormalAlbumPage");
                    eventBuilder.submit();
                    AlbumPurchaseHelper.openAlbum(album.getId());
                }
            });
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        StatEventBuilder eventBuilder = new StatEventBuilder();
        eventBuilder.endEvent(38943, "abnormalAlbumPage");
        eventBuilder.submit();

        if (album != null) {
            // The duration is in whole seconds, truncated: a resume 65,400 ms earlier gives 65.
            // The fourth argument is 6 in track mode and 5 otherwise.
            AlbumRecordReporter.getInstance().recordExposure(String.valueOf(album.getId()), "", (int) ((System.currentTimeMillis() - lastResumeTime) / 1000), isTrackMode ? 6 : 5, album);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        lastResumeTime = System.currentTimeMillis();

        StatEventBuilder eventBuilder = new StatEventBuilder();
        eventBuilder.startEvent(38942, "abnormalAlbumPage");
        eventBuilder.submit();
    }

    /**
     * Static, so it finds the current activity through ActivityHolder and not through this
     * fragment. It acts only when that activity is MainActivity and its current managed fragment
     * is a BaseFragment2; otherwise only the click event is sent.
     */
    private static void onOpenMainAppClick(View v) {
        StatEventBuilder eventBuilder = new StatEventBuilder();
        eventBuilder.setClickCode(38949);
        eventBuilder.addParam("currPage", "abnormalAlbumPage");
        eventBuilder.submit();

        if (ActivityHolder.getCurrentActivity() instanceof MainActivity) {
            MainActivity activity = ((MainActivity) ActivityHolder.getCurrentActivity());

            if (activity.getManageFragment().getCurrentFragment() instanceof BaseFragment2) {
                AppLauncher.openMainApp((BaseFragment2) activity.getManageFragment().getCurrentFragment());
            }
        }
    }

    /**
     * Leaves isTrack unset, which initUi reads as false.
     */
    public static OffTheShelfFragment newInstance(long albumId) {
        Bundle bundle = new Bundle();
        OffTheShelfFragment fragment = new OffTheShelfFragment();
        bundle.putLong("sdk_key_bundle_album_id", albumId);
        fragment.setArguments(bundle);
        return fragment;
    }

    public static OffTheShelfFragment newInstance(long albumId, boolean isTrack) {
        Bundle bundle = new Bundle();
        OffTheShelfFragment fragment = new OffTheShelfFragment();
        bundle.putLong("sdk_key_bundle_album_id", albumId);
        bundle.putBoolean("isTrack", isTrack);
        fragment.setArguments(bundle);
        return fragment;
    }
}
