/*
 * Shows the detail page for an album the user cannot play yet. The album comes from the arguments,
 * or is fetched by id in loadData. onAlbumLoaded then fills the header (cover, title, play count,
 * selling points, price buttons) and adds two tabs, the track list and the intro, to the pager.
 * The subscribe state lives in album's hasSubscribed flag. It is changed by the subscribe button's
 * own callback and by a listener registered with AlbumCollectHelper in initUi and removed in
 * onDestroy. initUi must run before onAlbumLoaded, because it creates the views and the tab list
 * that onAlbumLoaded fills.
 */
package com.ximalaya.ting.android.miyataopensdk.fragment.album;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.ximalaya.ting.android.miyataopensdk.R;
import com.ximalaya.ting.android.miyataopensdk.XmUISdk;
import com.ximalaya.ting.android.miyataopensdk.adapter.TabCommonAdapter;
import com.ximalaya.ting.android.miyataopensdk.framework.data.model.ResponseData;
import com.ximalaya.ting.android.miyataopensdk.framework.fragment.BaseFragment;
import com.ximalaya.ting.android.miyataopensdk.framework.fragment.BaseFragment2;
import com.ximalaya.ting.android.miyataopensdk.framework.view.MyViewPager;
import com.ximalaya.ting.android.miyataopensdk.framework.view.pagerslidingtabstrip.PagerSlidingTabStrip;
import com.ximalaya.ting.android.miyataopensdk.helper.AlbumCollectHelper;
import com.ximalaya.ting.android.miyataopensdk.helper.AlbumPurchaseHelper;
import com.ximalaya.ting.android.miyataopensdk.helper.GlideImageLoader2;
import com.ximalaya.ting.android.miyataopensdk.helper.LoginManager2;
import com.ximalaya.ting.android.miyataopensdk.request.ApiRequests;
import com.ximalaya.ting.android.miyataopensdk.support.DoubleClickGuard;
import com.ximalaya.ting.android.miyataopensdk.support.NumberFormatUtil;
import com.ximalaya.ting.android.miyataopensdk.support.ToastUtil;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.album.Album;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import analytics.trace.core.event.builder.StatEventBuilder;

public class AlbumBeforeSaleFragment extends BaseFragment2
        implements View.OnClickListener {
    /**
     * Used to fetch the detail when no album was passed in, and forwarded to both tabs; stays 0
     * when arguments are absent.
     */
    private long albumId;
    private int businessType;
    /**
     * Null until passed in the arguments or fetched; most methods check for null first.
     */
    private Album album;
    private TextView orangeButton;
    private TextView redButton;
    private View bottomLayout;
    private ImageView coverImage;
    private TextView subscribeText;
    private TextView playCountText;
    private TextView nameText;
    private TextView introText;
    private PagerSlidingTabStrip tabStrip;
    private TabCommonAdapter tabAdapter;
    private List<TabCommonAdapter.FragmentHolder> tabFragments;
    /**
     * Held as one field so that the same object goes to addListener and removeListener; a lambda
     * created again at removal time would be a different instance and would not match.
     */
    private final AlbumCollectHelper.CollectListener subscribeListener = this::updateSubscribeState;

    /**
     * The keys must match those read in initUi; album may be null, in which case loadData fetches
     * it by albumId.
     */
    public static AlbumBeforeSaleFragment newInstance(long albumId, Album album, int businessType) {
        Bundle bundle = new Bundle();
        bundle.putLong("sdk_key_bundle_album_id", albumId);
        bundle.putParcelable("sdk_key_bundle_album", album);
        bundle.putInt("sdk_key_bundle_album_business_type", businessType);
        AlbumBeforeSaleFragment fragment = new AlbumBeforeSaleFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Each call appends two more holders to tabFragments, so it relies on being reached once per
     * fragment instance.
     */
    private void onAlbumLoaded() {
        bindAlbumViews();
        // One bundle is shared by both tabs, giving each the album, its id and the business type.
        Bundle bundle = new Bundle();
        bundle.putParcelable("sdk_key_bundle_album", album);
        bundle.putLong("sdk_key_bundle_album_id", albumId);
        bundle.putInt("sdk_key_bundle_album_business_type", businessType);
        tabFragments.add(new TabCommonAdapter.FragmentHolder(AlbumTrackListFragment.class, "节目", bundle));
        tabFragments.add(new TabCommonAdapter.FragmentHolder(WholeAlbumIntroFragment.class, "简介", bundle));
        // Both are notified: the adapter so the pager creates the new pages, and the strip so it
        // redraws the tab titles.
        tabAdapter.notifyDataSetChanged();
        tabStrip.notifyDataSetChanged();
    }

    /**
     * Requires album to be non-null. It is reached only from onAlbumLoaded after album is
     * set.
     */
    private void bindAlbumViews() {
        // The detail cover is preferred; only the fallback cover is scaled CENTER_INSIDE. Both
        // paths show the default album drawable as placeholder.
        if (album.getRichAlbum() != null && !TextUtils.isEmpty(album.getRichAlbum().getDetailCoverPath())) {
            GlideImageLoader2.getInstance(mContext).load(coverImage, album.getRichAlbum().getDetailCoverPath(), R.drawable.framework_default_album);
        } else {
            coverImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            GlideImageLoader2.getInstance(mContext).load(coverImage, album.getValidCover(), R.drawable.framework_default_album);
        }
        updateSubscribeButton();
        playCountText.setText(NumberFormatUtil.formatCount(album.getPlayCount()));
        nameText.setText(album.getAlbumTitle());
        setTitleText(album.getAlbumTitle());
        // An empty result, from missing keys or unparseable JSON, leaves the intro text as the
        // layout set it.
        String point = buildSellingPointText(album.getSellingPoint());
        if (!TextUtils.isEmpty(point))
            introText.setText(point);
        AlbumPurchaseHelper.updatePriceViews(album, bottomLayout, orangeButton, redButton);
    }

    /**
     * Toggles the subscription of the current album when the subscribe text is tapped. A
     * logged-out user only triggers login and nothing is sent.
     */
    private void toggleSubscribe() {
        if (!LoginManager2.isLoggedIn()) {
            LoginManager2.login();
            return;
        }
        if (album == null) {
            return;
        }
        // The current state; the request below asks for the opposite.
        boolean subscribe = album.isHasSubscribed();

        AlbumCollectHelper.subscribe(this, !subscribe, album.getId(), new AlbumCollectHelper.SubscribeCallback() {
            @Override
            public void onSubscribeResult(boolean subscribe, boolean newSubScribe) {
                // The response may arrive after the fragment has left the screen, and views must
                // not be touched then.
                if (!canUpdateUi()) {
                    return;
                }
                if (album != null) {
                    album.setHasSubscribed(newSubScribe);
                    if (newSubScribe && !subscribe) {
                        ToastUtil.showInfoToast("收藏成功 可在“我的-收藏”查看");
                    }
                    updateSubscribeButton();
                }
            }

            @Override
            public void onSubscribeFailed(String msg) {
                if (!canUpdateUi()) {
                    return;
                }
                // Falls back to a fixed failure text when the server message is empty or null.
                ToastUtil.showLongToast(TextUtils.isEmpty(msg)?"收藏失败！":msg);
            }
        });

    }

    /**
     * Subscribed shows a fixed label and the filled icon. Otherwise the label includes the
     * formatted subscriber count in parentheses, next to the plain icon.
     */
    private void updateSubscribeButton() {
        if (album == null) {
            return;
        }
        if (album.isHasSubscribed()) {
            subscribeText.setText("已收藏");
            subscribeText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.framework_album_icon_has_subscribe, 0, 0, 0);
        } else {
            subscribeText.setText("收藏" + "(" + NumberFormatUtil.formatCount(album.getSubscribeCount()) + "人)");
            subscribeText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.framework_album_icon_subscribe, 0, 0, 0);
        }
    }

    @Override
    public int getContainerLayoutId() {
        return R.layout.fra_album_before_sale;
    }

    @Override
    protected String getPageLogicName() {
        return "AlbumAfterSaleFragment";
    }

    @Override
    protected void initUi(Bundle savedInstanceState) {
        // Without arguments, albumId stays 0, album stays null and businessType stays 0.
        if (getArguments() != null) {
            albumId = getArguments().getLong("sdk_key_bundle_album_id");
            album = getArguments().getParcelable("sdk_key_bundle_album");
            businessType = getArguments().getInt("sdk_key_bundle_album_business_type");
        }
        bottomLayout = findViewById(R.id.framework_vg_album_bottom_layout);
        orangeButton = findViewById(R.id.bottom_tv_orange);
        redButton = findViewById(R.id.bottom_tv_red);
        orangeButton.setOnClickListener(this);
        redButton.setOnClickListener(this);

        coverImage = findViewById(R.id.framework_album_after_cover_iv);
        subscribeText = findViewById(R.id.framework_album_after_subscribe);
        subscribeText.setOnClickListener(this);
        // The subscribe text is made visible only when the config model exists and hasPm is true;
        // otherwise it keeps its visibility from the layout.
        if (XmUISdk.getConfigModel() != null && XmUISdk.getConfigModel().hasPm()) {
            subscribeText.setVisibility(View.VISIBLE);
        }
        playCountText = findViewById(R.id.framework_album_after_play_count);
        nameText = findViewById(R.id.framework_album_after_name);
        introText = findViewById(R.id.framework_album_after_intro);
        MyViewPager viewPager = findViewById(R.id.framework_id_stickynavlayout_content);
        tabStrip = findViewById(R.id.framework_id_stickynavlayout_indicator);
        tabFragments = new ArrayList<>();
        // The adapter is given the same list that onAlbumLoaded later appends to, which is
        // why notifyDataSetChanged is enough there.
        tabAdapter = new TabCommonAdapter(getChildFragmentManager(), tabFragments);
        viewPager.setAdapter(tabAdapter);
        tabStrip.setViewPager(viewPager);
        // Receives subscription changes made elsewhere for any album; updateSubscribeState filters
        // by id.
        AlbumCollectHelper.addListener(subscribeListener);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Two events are sent per selection, a click and a slipPage event. Both use the
                // first tab title for position 0 and the second title for any other position.
                StatEventBuilder builder = new StatEventBuilder();
                builder.click(37434);
                builder.put("currPage", "album");
                builder.put("tabName", position == 0 ? "节目" : "简介");
                // Assumes album is loaded. Tabs exist only after onAlbumLoaded, which
                // requires album.
                builder.put("currAlbumId", "" + album.getId());
                builder.put("currAlbumName", album.getAlbumTitle());
                builder.put("albumType", AlbumPurchaseHelper.getAlbumPriceLabel(album));
                builder.send();

                StatEventBuilder slipBuilder = new StatEventBuilder();
                slipBuilder.setEventId(37435);
                slipBuilder.setEventType("slipPage");
                slipBuilder.put("currPage", "album");
                slipBuilder.put("exploreType", "0");
                slipBuilder.put("tabName", position == 0 ? "节目" : "简介");
                slipBuilder.put("currAlbumId", "" + album.getId());
                slipBuilder.put("currAlbumName", album.getAlbumTitle());
                slipBuilder.put("albumType", AlbumPurchaseHelper.getAlbumPriceLabel(album));
                slipBuilder.send();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    @Override
    protected void loadData() {
        // An album passed in the arguments skips the network request entirely.
        if (album != null) {
            onAlbumLoaded();
            return;
        }
        onPageLoadingCompleted(BaseFragment.PageState.LOADING);
        ApiRequests.getAlbumDetail(albumId, new IDataCallBack<ResponseData<Album>>() {
            @Override
            public void onSuccess(@Nullable ResponseData<Album> object) {
                // A null response gives NO_CONTENT with no toast; a response without data first
                // shows the server message.
                if (object == null || object.getData() == null) {
                    if (object != null) {
                        ToastUtil.showLongToast(object.getMsg());
                    }
                    onPageLoadingCompleted(BaseFragment.PageState.NO_CONTENT);
                    return;
                }
                // The page state is set to OK before the views are bound.
                onPageLoadingCompleted(BaseFragment.PageState.OK);
                album = object.getData();
                onAlbumLoaded();
            }

            @Override
            public void onError(int code, String message) {
                onPageLoadingCompleted(BaseFragment.PageState.NET_ERROR);
            }
        });
    }

    @Override
    public int getTitleBarContainerId() {
        return R.id.framework_vg_title_bar;
    }

    @Override
    public void onClick(View v) {
        // Taps rejected by the double-click guard are ignored entirely.
        if (!DoubleClickGuard.getInstance().isValidClick(v)) {
            return;
        }
        int viewId = v.getId();
        if (viewId == R.id.framework_album_after_subscribe) {
            toggleSubscribe();
        } else if (viewId == R.id.bottom_tv_orange) {
            // Both price buttons go through the same helper, which is given the tapped button and
            // the current album.
            AlbumPurchaseHelper.bindAlbumButton(orangeButton, album);
        } else if (viewId == R.id.bottom_tv_red) {
            AlbumPurchaseHelper.bindAlbumButton(redButton, album);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with addListener in initUi, so the helper no longer calls back into a destroyed
        // fragment.
        AlbumCollectHelper.removeListener(subscribeListener);
    }

    // Joins the non-empty selling point entries of the JSON into bullet lines.
    private String buildSellingPointText(String sellingPoint) {
        // Each key is added only when present and non-empty, prefixed with a dot; the last key
        // gets no trailing newline. For example, {"sp_shortIntro":"A","sp_feeling":"C"} gives
        // "·A\n·C". Input the JSONObject constructor rejects is caught, and an empty string is
        // returned.
        StringBuilder sb = new StringBuilder();
        try {
            JSONObject jsonObject = new JSONObject(sellingPoint);
            if (jsonObject.has("sp_shortIntro") && !TextUtils.isEmpty(jsonObject.optString("sp_shortIntro"))) {
                sb.append("·").append(jsonObject.optString("sp_shortIntro")).append("\n");
            }
            if (jsonObject.has("sp_contentValue") && !TextUtils.isEmpty(jsonObject.optString("sp_contentValue"))) {
                sb.append("·").append(jsonObject.optString("sp_contentValue")).append("\n");
            }
            if (jsonObject.has("sp_feeling") && !TextUtils.isEmpty(jsonObject.optString("sp_feeling"))) {
                sb.append("·").append(jsonObject.optString("sp_feeling"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    /**
     * Called by AlbumCollectHelper. Events for another album id, or arriving when the UI cannot be
     * updated, are ignored.
     */
    private void updateSubscribeState(boolean isSubscribed, long albumId) {
        if (canUpdateUi() && album != null && album.getId() == albumId) {
            album.setHasSubscribed(isSubscribed);
            updateSubscribeButton();
        }
    }

}
