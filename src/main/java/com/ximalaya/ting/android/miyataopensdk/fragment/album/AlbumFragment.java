/*
 * Acts as the container page for an album: after a 200 ms delay it fetches the album detail by id,
 * then places a child page. Response code 9 gives an off-the-shelf page; otherwise createAlbumPage
 * picks the after-sale or before-sale page from the album's price type, VIP status and
 * authorization. The loaded album keeps the extension flag and response id from the arguments and
 * becomes PlayerHistoryManager's current album. A local "refresh_data_action" broadcast,
 * registered in initUi and unregistered in onDestroy, repeats the whole load. Page-enter and
 * page-exit events are sent with the album's price label, id and title.
 */
package com.ximalaya.ting.android.miyataopensdk.fragment.album;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ximalaya.ting.android.miyataopensdk.AlbumRecordReporter;
import com.ximalaya.ting.android.miyataopensdk.PlayerHistoryManager;
import com.ximalaya.ting.android.miyataopensdk.R;
import com.ximalaya.ting.android.miyataopensdk.fragment.OffTheShelfFragment;
import com.ximalaya.ting.android.miyataopensdk.framework.data.model.ResponseData;
import com.ximalaya.ting.android.miyataopensdk.framework.fragment.BaseFragment;
import com.ximalaya.ting.android.miyataopensdk.framework.fragment.BaseFragment2;
import com.ximalaya.ting.android.miyataopensdk.helper.AlbumPurchaseHelper;
import com.ximalaya.ting.android.miyataopensdk.helper.LoginManager2;
import com.ximalaya.ting.android.miyataopensdk.request.ApiRequests;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.album.Album;

import analytics.trace.core.event.builder.StatEventBuilder;

public class AlbumFragment extends BaseFragment2 {
    private long albumId;
    private int businessType;
    /**
     * Copied onto the loaded album's isExtension field, together with responseId.
     */
    private boolean extension;
    private String responseId;
    private Album album;

    /**
     * The keys must match those read in initUi.
     */
    public static AlbumFragment newInstance(long albumId, int businessType, boolean isExtension, String responseId) {
        Bundle bundle = new Bundle();
        AlbumFragment fragment = new AlbumFragment();
        bundle.putLong("sdk_key_bundle_album_id", albumId);
        bundle.putInt("sdk_key_bundle_album_business_type", businessType);
        bundle.putBoolean("key_bundle_album_extension", isExtension);
        bundle.putString("key_bundle_album_response_id", responseId);
        fragment.setArguments(bundle);
        return fragment;
    }

    // Chooses the album page for albums the user can already play or still has to buy.
    private BaseFragment2 createAlbumPage() {
        // Any unpaid album gets the after-sale page. For paid albums: price type 1 or 5 goes to
        // after-sale; a VIP-exclusive or VIP-free album goes to after-sale only for a VIP user;
        // type 2 or 6 depends on isAuthorized; anything else goes to before-sale. Example: paid,
        // type 2, not VIP, not authorized gives before-sale.
        if (!album.isPaid()) {
            return AlbumAfterSaleFragment.newInstance(albumId, album, businessType);
        } else {
            if (album.getPriceType() == 1 || album.getPriceType() == 5) {
                return AlbumAfterSaleFragment.newInstance(albumId, album, businessType);
            } else if ((album.isVipExclusive() || album.isVipFree()) && LoginManager2.isVip2()) {
                return AlbumAfterSaleFragment.newInstance(albumId, album, businessType);
            } else if (album.getPriceType() == 2 || album.getPriceType() == 6) {
                if (album.isAuthorized()) {
                    return AlbumAfterSaleFragment.newInstance(albumId, album, businessType);
                } else {
                    return AlbumBeforeSaleFragment.newInstance(albumId, album, businessType);
                }
            } else {
                return AlbumBeforeSaleFragment.newInstance(albumId, album, businessType);
            }
        }
    }

    @Override
    public int getContainerLayoutId() {
        return R.layout.fra_album;
    }

    @Override
    protected String getPageLogicName() {
        return "album";
    }

    @Override
    protected void initUi(Bundle savedInstanceState) {
        // Clears the title until a child page sets its own.
        setTitleText("");
        if (getArguments() != null) {
            albumId = getArguments().getLong("sdk_key_bundle_album_id");
            businessType = getArguments().getInt("sdk_key_bundle_album_business_type");
            extension = getArguments().getBoolean("key_bundle_album_extension");
            responseId = getArguments().getString("key_bundle_album_response_id");
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("refresh_data_action");
        // Registered with mContext and unregistered in onDestroy; each broadcast reloads the page.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(refreshReceiver, filter);
    }

    @Override
    protected void loadData() {
        onPageLoadingCompleted(BaseFragment.PageState.LOADING);
        // The request is posted 200 ms later through the tracked delayed-task helper, not sent
        // right away.
        postTaskDelayedTracked(200L, () ->
                ApiRequests.getAlbumDetail(albumId, new IDataCallBack<ResponseData<Album>>() {
                    @Override
                    public void onSuccess(@Nullable ResponseData<Album> object) {
                        // The response may come after the fragment has gone; nothing is touched
                        // then.
                        if (!canUpdateUi()) {
                            return;
                        }
                        if (object != null) {
                            if (object.getData() != null) {
                                album = object.getData();
                                // These fields are set before the album is handed to
                                // PlayerHistoryManager, so the current album already carries them.
                                album.isExtension = extension;
                                album.responseId = responseId;
                                PlayerHistoryManager.getInstance().setCurAlbum(album);
                            }
                            // Code 9 fills the off-the-shelf container instead. No album page is
                            // placed, no browse is recorded and no page-enter event is sent, even
                            // if data was present.
                            if (object.getCode() == 9) {
                                onPageLoadingCompleted(BaseFragment.PageState.OK);
                                @SuppressLint("CommitTransaction")
                                FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
                                fragmentTransaction.replace(R.id.off_the_shelf_container, OffTheShelfFragment.newInstance(albumId));
                                // The state-loss variant lets the commit go through even if the
                                // response arrives after the state was saved.
                                fragmentTransaction.commitAllowingStateLoss();
                            } else {
                                // Code 8 marks the album offline-hidden before the album page is
                                // chosen.
                                if (object.getCode() == 8 || object.getCode() == 9) {
                                    if (album != null) {
                                        album.setOfflineHidden(true);
                                    }
                                }
                                // Album can still be null here if data was missing.
                                // showAlbumPage then shows NO_CONTENT.
                                showAlbumPage();
                            }
                        } else {
                            // Only a null response lands here; a response with null data goes
                            // through showAlbumPage.
                            onPageLoadingCompleted(BaseFragment.PageState.NO_CONTENT);
                        }
                    }

                    @Override
                    public void onError(int code, String message) {
                        onPageLoadingCompleted(BaseFragment.PageState.NET_ERROR);
                    }
                }));
    }

    @Override
    public int getTitleBarContainerId() {
        return R.id.framework_vg_title_bar;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(refreshReceiver);

        // The exit event is sent whether or not the album ever loaded; id and name are then empty
        // strings.
        StatEventBuilder builder = new StatEventBuilder();
        builder.pageEvent(37422, "album");
        builder.put("albumType", AlbumPurchaseHelper.getAlbumPriceLabel(album));
        builder.put("currAlbumId", album != null ? "" + album.getId() : "");
        builder.put("currAlbumName", album != null ? album.getAlbumTitle() : "");
        builder.put("currPage", "album");
        builder.send();
    }

    private void showAlbumPage() {
        if (album != null) {
            onPageLoadingCompleted(BaseFragment.PageState.OK);
            @SuppressLint("CommitTransaction")
            FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
            // Using replace lets a reload from the refresh broadcast swap out the previous child
            // page.
            fragmentTransaction.replace(R.id.fragment_container, createAlbumPage());
            fragmentTransaction.commitAllowingStateLoss();

            // The browse record uses albumId from the arguments, together with the loaded album.
            AlbumRecordReporter.getInstance().recordBrowse(String.valueOf(albumId), businessType, album);

            StatEventBuilder builder = new StatEventBuilder();
            builder.pageEvent(37421, "album");
            builder.put("albumType", AlbumPurchaseHelper.getAlbumPriceLabel(album));
            builder.put("currAlbumId", "" + album.getId());
            builder.put("currAlbumName", album.getAlbumTitle());
            builder.put("currPage", "album");
            builder.send();
        } else {
            onPageLoadingCompleted(BaseFragment.PageState.NO_CONTENT);
        }
    }

    /**
     * On each broadcast, while the UI can still be updated, the detail is fetched again and the
     * child page replaced.
     */
    private final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (canUpdateUi()) {
                loadData();
            }
        }
    };
}
