/*
 * Shows albums related to the album passed in the arguments in a three-column grid, with
 * recommended albums from the ad config mixed in. loadData runs at most two requests in a row:
 * when an ad config and the current album exist, it first fetches category albums into
 * recommendedAlbums. Whether that fetch succeeds or fails, it then calls loadRelativeAlbums, which
 * fetches twelve related albums and merges both lists into the adapter. setUserVisibleHint times
 * each visible spell, and reportStayTime reports it as exposure for every shown album. initUi must
 * run before loadData, because both the adapter and the list view are created there.
 */
package com.ximalaya.ting.android.miyataopensdk.fragment.album;

import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.google.gson.Gson;
import com.ximalaya.ting.android.miyataopensdk.AdManager;
import com.ximalaya.ting.android.miyataopensdk.AlbumRecordReporter;
import com.ximalaya.ting.android.miyataopensdk.R;
import com.ximalaya.ting.android.miyataopensdk.XmUISdk;
import com.ximalaya.ting.android.miyataopensdk.adapter.album.RelativeRecommendAdapter;
import com.ximalaya.ting.android.miyataopensdk.request.ApiRequests;
import com.ximalaya.ting.android.miyataopensdk.support.AppLauncher;
import com.ximalaya.ting.android.miyataopensdk.support.DoubleClickGuard;
import com.ximalaya.ting.android.miyataopensdk.framework.data.model.AudioAlbumResp;
import com.ximalaya.ting.android.miyataopensdk.framework.data.model.ResponseData;
import com.ximalaya.ting.android.miyataopensdk.framework.data.model.adconfig.SdkAudioAd;
import com.ximalaya.ting.android.miyataopensdk.framework.fragment.BaseFragment;
import com.ximalaya.ting.android.miyataopensdk.framework.fragment.BaseFragment2;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.album.Album;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RelativeRecommendFragment extends BaseFragment2 implements View.OnClickListener {

    private RecyclerView recyclerView;
    private RelativeRecommendAdapter adapter;
    private View noContentView;

    private long albumId;
    private Album currentAlbum;
    private long enterTime;
    /**
     * Filled by the batch request in loadData and used up from the front by the merge in
     * loadRelativeAlbums, one entry per insertion slot.
     */
    private final List<Album> recommendedAlbums = new ArrayList<>();
    /**
     * Set only when the ad config exists; it gives both the batch page size and the spacing
     * between inserted albums.
     */
    private SdkAudioAd.RelativeAudio relativeAudio;

    /**
     * Reports the time since enterTime as an exposure for every adapter album with a non-zero id.
     * The time only counts when it is more than one second and less than one hour; for example,
     * 90,000 ms is sent as 90 seconds.
     */
    public void reportStayTime() {
        long delta = System.currentTimeMillis() - enterTime;
        if (delta > 1000 && delta < 60 * 60 * 1000) {
            if (adapter.getAlbums() == null || adapter.getAlbums().size() <= 0) {
                return;
            }
            for (int i = 0; i < adapter.getAlbums().size(); i++) {
                Album currentAlbum = adapter.getAlbums().get(i);
                if (currentAlbum.getId() != 0) {
                    AlbumRecordReporter.getInstance().recordExposure(String.valueOf(currentAlbum.getId()), "", (int) (delta / 1000), 5, currentAlbum);
                }
            }
        }
    }

    @Override
    public int getContainerLayoutId() {
        return R.layout.framework_fra_relative_album;
    }

    @Override
    protected void initUi(Bundle bundle) {

        if (getArguments() != null) {
            // A zero id, whether missing or passed in, later makes loadData show the empty view
            // without sending any request.
            albumId = getArguments().getLong("sdk_key_bundle_album_id", 0);
            currentAlbum = getArguments().getParcelable("sdk_key_bundle_album");
        }

        View jumpToXimalayaLayout = findViewById(R.id.framework_layout_jump_to_xmly);
        jumpToXimalayaLayout.setOnClickListener(this);
        if (XmUISdk.getConfigModel() != null && XmUISdk.getConfigModel().toastInAlbumDetailPage) {
            jumpToXimalayaLayout.setVisibility(View.VISIBLE);
        }

        recyclerView = (RecyclerView) findViewById(R.id.framework_id_stickynavlayout_innerscrollview);

        if (recyclerView.getItemAnimator() instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        }
        adapter = new RelativeRecommendAdapter();
        if (currentAlbum != null) {
            // Passes the current album's uid to the adapter before any data arrives.
            adapter.setCurrentUid(currentAlbum.getUid());
        }
        recyclerView.setAdapter(adapter);
        GridLayoutManager layoutManager = new GridLayoutManager(mContext, 3);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Rows of view type 1 span all three columns, and every other item takes one cell.
                if (adapter.getItemViewType(position) == 1) {
                    return 3;
                }
                return 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        // The page stays in the loading state until showNoContent or a request callback replaces
        // it.
        onPageLoadingCompleted(BaseFragment.PageState.LOADING);
    }

    @Override
    protected void loadData() {
        if (albumId == 0) {
            showNoContent(true);
            return;
        }

        if (AdManager.getInstance(mContext).getSdkAudioAd() != null
                && currentAlbum != null) {
            relativeAudio = AdManager.getInstance(mContext)
                    .getSdkAudioAd().getRelativeAudio();
            List<Map<String, Object>> mapList = new ArrayList<>();
            Map<String, Object> map = new HashMap<>();
            // A category id of -1 is left out of the request, so the batch query runs without a
            // category filter.
            if (currentAlbum.getCategoryId() != -1) {
                map.put("categoryId", currentAlbum.getCategoryId());
            }
            map.put("pageSize", relativeAudio.getShowCount());
            mapList.add(map);
            ApiRequests.getBatchAudioAlbums(new Gson().toJson(mapList)
                    , new IDataCallBack<ResponseData<List<AudioAlbumResp>>>() {
                        @Override
                        public void onSuccess(@Nullable ResponseData<List<AudioAlbumResp>> object) {
                            if (object != null && object.getData() != null && object.getData().size() > 0) {
                                // The list is replaced only on a non-empty response, and only the
                                // first result group's albums are used.
                                recommendedAlbums.clear();
                                recommendedAlbums.addAll(object.getData().get(0).getAlbums());
                            }

                            // Related albums load on success and on error alike, so a failed
                            // recommendation fetch only leaves recommendedAlbums empty or
                            // unchanged.
                            loadRelativeAlbums();
                        }

                        @Override
                        public void onError(int code, String message) {
                            loadRelativeAlbums();
                        }
                    });
        } else {
            loadRelativeAlbums();
        }

    }

    @Override
    public void onClick(View v) {
        // DoubleClickGuard drops repeated clicks, so a quick double tap cannot launch the home
        // screen or the main app twice.
        if (!DoubleClickGuard.getInstance().isValidClick(v)) {
            return;
        }
        int id = v.getId();
        if (id == R.id.framework_recommend_btn_no_content) {
            AppLauncher.backToHome();
        } else if (id == R.id.framework_layout_jump_to_xmly) {
            AppLauncher.openMainApp(RelativeRecommendFragment.this);
        }

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Showing the page starts the timer, and hiding it reports the time spent since then.
        if (isVisibleToUser) {
            enterTime = System.currentTimeMillis();
        } else {
            reportStayTime();
        }

    }

    /**
     * Requests up to twelve related albums for albumId. An empty or null response shows the
     * no-content view, and an error shows the network-error state instead.
     */
    private void loadRelativeAlbums() {
        Map<String, String> regParam = new HashMap<>();
        regParam.put("page_size", "12");
        regParam.put("album_id", "" + albumId);
        ApiRequests.getRelativeAlbums(regParam, new IDataCallBack<ResponseData<List<Album>>>() {
            @Override
            public void onSuccess(@Nullable ResponseData<List<Album>> object) {
                if (object == null || object.getData() == null || object.getData().size() == 0) {
                    showNoContent(true);
                    return;
                }

                showNoContent(false);
                onPageLoadingCompleted(BaseFragment.PageState.OK);
                adapter.setCurrentAlbum(currentAlbum);

                List<Album> temp = new ArrayList<>();
                List<Album> relativeAlbums = object.getData();
                // Without recommendations, the related list is shown as it came.
                if (recommendedAlbums == null || recommendedAlbums.size() <= 0) {
                    temp.addAll(relativeAlbums);
                } else {
                    // Maps each album id to its position in temp, which skips repeated related
                    // albums and catches recommended albums that are already listed.
                    Map<Long, Integer> map = new HashMap<>();
                    for (int i = 0; i < relativeAlbums.size(); i++) {
                        if (!map.containsKey(relativeAlbums.get(i).getId())) {
                            temp.add(relativeAlbums.get(i));
                            map.put(relativeAlbums.get(i).getId(), temp.size() - 1);
                        }
                        // After every showIndex related albums, the first remaining recommendation
                        // is inserted and flagged as an extension. With showIndex 3, related
                        // albums A–F and recommendations R1, R2, the result is A B C R1 D E F R2.
                        // A recommendation whose id matches an album already in temp only flags
                        // that entry. One equal to albumId is dropped. Either way, it is removed
                        // from recommendedAlbums.
                        if ((i + 1) % relativeAudio.getShowIndex() == 0
                                && recommendedAlbums.size() > 0) {
                            if (recommendedAlbums.get(0).getId() != albumId) {
                                if (!map.containsKey(recommendedAlbums.get(0).getId())) {
                                    recommendedAlbums.get(0).setExtension(true);
                                    temp.add(recommendedAlbums.get(0));
                                    map.put(recommendedAlbums.get(0).getId(), temp.size() - 1);
                                } else {
                                    temp.get(map.get(recommendedAlbums.get(0).getId())).setExtension(true);
                                }
                            }
                            recommendedAlbums.remove(0);
                        }
                    }
                }

                adapter.setAlbums(temp);

            }

            @Override
            public void onError(int code, String message) {
                // The no-content view is hidden so the network-error state shows in its place.
                showNoContent(false);
                onPageLoadingCompleted(BaseFragment.PageState.NET_ERROR);
            }
        });

    }

    @Nullable
    @Override
    protected String getPageLogicName() {
        return "RelativeRecommendFragment";
    }

    /**
     * Clears the loading state first, then swaps between the list and the no-content view.
     */
    private void showNoContent(boolean show) {
        onPageLoadingCompleted(BaseFragment.PageState.OK);
        if (show) {
            // A ViewStub can be inflated only once, so the inflated view is cached. Its button's
            // clicks go to onClick, which returns to the home screen.
            if (noContentView == null) {
                ViewStub stub = (ViewStub) findViewById(R.id.framework_recommend_no_content_layout);
                noContentView = stub.inflate();
                View noContentBtn = noContentView.findViewById(R.id.framework_recommend_btn_no_content);
                noContentBtn.setOnClickListener(this);
            }
            if (noContentView != null) {
                noContentView.setVisibility(View.VISIBLE);
            }
            recyclerView.setVisibility(View.GONE);
        } else {
            if (noContentView != null) {
                noContentView.setVisibility(View.GONE);
            }
            recyclerView.setVisibility(View.VISIBLE);
        }
    }
}
