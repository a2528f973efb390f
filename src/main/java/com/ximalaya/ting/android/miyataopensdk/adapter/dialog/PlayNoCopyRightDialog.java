/*
 * A dialog with a close button and a recommendation list that shows at most one album. The album
 * is fetched from AlbumCache by the album id of the cached playing sound info. If the result is
 * empty or the fetch fails, both the tip and the list are hidden.
 */
package com.ximalaya.ting.android.miyataopensdk.adapter.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.ximalaya.ting.android.miyataopensdk.R;
import com.ximalaya.ting.android.miyataopensdk.adapter.RecommendAdapter;
import com.ximalaya.ting.android.miyataopensdk.fragment.playpage.cache.PlayingSoundCache;
import com.ximalaya.ting.android.miyataopensdk.framework.data.model.PlayingSoundInfo;
import com.ximalaya.ting.android.miyataopensdk.framework.view.dialog.BaseDialogFragment;
import com.ximalaya.ting.android.miyataopensdk.helper.AlbumCache;
import com.ximalaya.ting.android.miyataopensdk.support.DoubleClickGuard;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.album.Album;

import java.util.ArrayList;
import java.util.List;

public class PlayNoCopyRightDialog extends BaseDialogFragment implements View.OnClickListener {

    private RecommendAdapter recommendAdapter;
    private RecyclerView recyclerView;

    @Override
    public void onClick(View view) {
        if (!DoubleClickGuard.getInstance().isValidClick(view)) {
            return;
        }
        int viewId = view.getId();
        if (viewId == R.id.framework_iv_close) {
            dismiss();
        }
    }

    /**
     * The style is set in onCreate, before the dialog is built, so it applies to the dialog
     * window.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(R.style.framework_dialog, R.style.framework_dialog);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The title feature has to be requested before any content is inflated; with no window
        // there is nothing to show, so the dialog closes without a state check and returns no
        // view.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getDialog().getWindow();
        if (window == null) {
            dismissAllowingStateLoss();
            return null;
        }
        // The window's content view is passed as parent only for layout params; attachToRoot is
        // false because the dialog adds the view itself.
        return inflater.inflate(R.layout.dialog_no_copy_right, (ViewGroup) window.findViewById(android.R.id.content), false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findViewById(R.id.framework_iv_close).setOnClickListener(this);
        recyclerView = (RecyclerView) findViewById(R.id.framework_play_recommend_recycler);
        View tipLayout = findViewById(R.id.framework_recommend_tip_layout);
        // Turning off change animations stops rows from cross-fading when the adapter rebinds
        // them.
        if (recyclerView.getItemAnimator() instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        }
        recommendAdapter = new RecommendAdapter(null);
        recyclerView.setAdapter(recommendAdapter);
        recyclerView.setBackgroundResource(R.drawable.framework_rect_radius_4_color_efefef);
        RecyclerView.LayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);

        // The cached playing info is used without a null check, so it must be set before this
        // dialog opens.
        PlayingSoundInfo currentPlayModel = PlayingSoundCache.getInstance().getPlayingInfo();
        // Asks for a single album for the playing album's id; only the first album of the result
        // is shown.
        AlbumCache.getInstance().getAlbums(1, currentPlayModel.albumId, new IDataCallBack<List<Album>>() {
            @Override
            public void onSuccess(@Nullable List<Album> albumList) {
                // The callback may return after the dialog is gone, so view updates are skipped
                // unless the UI can still be updated.
                if (!canUpdateUi()) {
                    return;
                }
                if (albumList == null || albumList.isEmpty()) {
                    tipLayout.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.GONE);
                } else {
                    List<Album> albums = new ArrayList<>();
                    albums.add(albumList.get(0));
                    recommendAdapter.setAlbums(albums);
                }
            }

            @Override
            public void onError(int code, String message) {
                if (!canUpdateUi()) {
                    return;
                }
                // A failed fetch hides the recommendation area the same way as an empty result.
                tipLayout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
            }
        });
    }
}
