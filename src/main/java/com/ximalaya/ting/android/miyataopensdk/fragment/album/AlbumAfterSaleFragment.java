/*
 * Shows an album page: a header filled from an Album (cover, title, intro, play count, score,
 * author, subscribe and price buttons) above two tab pages. initUi reads the album, id and
 * business type from the arguments and finds the views. loadData then either uses the passed album
 * or fetches it by id, and onAlbumLoaded binds the header and appends tab holders to the list
 * shared with the TabCommonAdapter. Subscription state lives on the album object and changes both
 * through the button's own request and through a listener registered with AlbumCollectHelper in
 * initUi and removed in onDestroy. Tapping the short intro inflates a ViewStub once with a full
 * intro child fragment and shows it in place of the tabs until a close view is tapped.
 */
package com.ximalaya.ting.android.miyataopensdk.fragment.album;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.LeadingMarginSpan;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.ximalaya.ting.android.miyataopensdk.R;
import com.ximalaya.ting.android.miyataopensdk.XmUISdk;
import com.ximalaya.ting.android.miyataopensdk.adapter.TabCommonAdapter;
import com.ximalaya.ting.android.miyataopensdk.framework.data.model.ResponseData;
import com.ximalaya.ting.android.miyataopensdk.framework.fragment.BaseFragment2;
import com.ximalaya.ting.android.miyataopensdk.framework.view.MyViewPager;
import com.ximalaya.ting.android.miyataopensdk.framework.view.StickyNavLayout;
import com.ximalaya.ting.android.miyataopensdk.framework.view.image.RoundImageView;
import com.ximalaya.ting.android.miyataopensdk.framework.view.pagerslidingtabstrip.PagerSlidingTabStrip;
import com.ximalaya.ting.android.miyataopensdk.ui.interfaces.LoadingView;
import com.ximalaya.ting.android.miyataopensdk.helper.AlbumCollectHelper;
import com.ximalaya.ting.android.miyataopensdk.helper.AlbumPurchaseHelper;
import com.ximalaya.ting.android.miyataopensdk.helper.GlideImageLoader2;
import com.ximalaya.ting.android.miyataopensdk.helper.LoginManager2;
import com.ximalaya.ting.android.miyataopensdk.request.ApiRequests;
import com.ximalaya.ting.android.miyataopensdk.support.DoubleClickGuard;
import com.ximalaya.ting.android.miyataopensdk.support.NumberFormatUtil;
import com.ximalaya.ting.android.miyataopensdk.support.ScreenUtil;
import com.ximalaya.ting.android.miyataopensdk.support.ToastUtil;
import com.ximalaya.ting.android.miyataopensdk.toast.ToastDispatcher;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.album.Album;
import analytics.trace.core.event.builder.StatEventBuilder;

import java.util.ArrayList;
import java.util.List;

public class AlbumAfterSaleFragment extends BaseFragment2 implements View.OnClickListener {
    /**
     * Set from the arguments or from the detail request and null until then, so each handler that
     * reads it either checks for null or runs only after onAlbumLoaded.
     */
    private Album album;
    /**
     * Used to fetch the album when none was passed and forwarded to both tab pages; it is 0 when
     * the argument key is missing, since Bundle.getLong defaults to 0.
     */
    private long albumId;
    private int businessType;
    /**
     * Null until the first tap on the short intro. Once set, it means the stub is inflated and the
     * intro fragment committed, so later taps only toggle visibility.
     */
    private View albumDetailStub;
    private View detailShortLayout;
    private TextView tagTv;
    private TextView shortIntroTv;
    private TextView sampleTv;
    private TextView nameTv;
    private TextView playCountTv;
    private TextView scoreTv;
    private TextView authorTv;
    private RoundImageView coverIv;
    private TextView subscribeTv;
    private StickyNavLayout stickyNavLayout;
    private NestedScrollView albumInfoScrollView;
    private View bottomLayout;
    private TextView orangeButtonTv;
    private TextView redButtonTv;
    private PagerSlidingTabStrip tabStrip;
    private MyViewPager contentViewPager;
    /**
     * The same list instance is handed to tabAdapter, so appending here and notifying the adapter
     * is how pages are added.
     */
    private List<TabCommonAdapter.FragmentHolder> fragmentHolders;
    private TabCommonAdapter tabAdapter;

    /**
     * Kept in a final field so the exact instance added in initUi can be removed in onDestroy;
     * updateSubscribeState filters the events by album id.
     */
    private final AlbumCollectHelper.CollectListener subscribeListener = (subscribe, albumId) -> updateSubscribeState(subscribe, albumId);

    /**
     * Registered with the page callback only while the full intro is shown; it scrolls both
     * containers back to the top. albumInfoScrollView is null until the stub is inflated, hence
     * the check.
     */
    private LoadingView.OnViewClickListener stickyScrollListener = new LoadingView.OnViewClickListener() {
        @Override
        public void onClick(View v) {
            if (stickyNavLayout != null) {
                stickyNavLayout.scrollTo(0, 0);
            }
            if (albumInfoScrollView != null) {
                albumInfoScrollView.scrollTo(0, 0);
            }
        }
    };

    /**
     * Requires album to be non-null. It is called only from onAlbumLoaded after that check.
     * It fills every header view from the album.
     */
    private void bindAlbumViews() {
        AlbumPurchaseHelper.updatePriceViews(album, bottomLayout, orangeButtonTv, redButtonTv);
        AlbumPurchaseHelper.setPaidBadge(tagTv, album);

        setTitleText(album.getAlbumTitle());
        SpannableString name = new SpannableString(album.getAlbumTitle());
        // When isFinishedForSite is true, sampleTv is shown and the whole title gets a
        // LeadingMarginSpan that indents only the first line by 30dp converted to pixels; later
        // lines use a margin of 0.
        if (album.isFinishedForSite()) {
            sampleTv.setVisibility(View.VISIBLE);
            LeadingMarginSpan span = new LeadingMarginSpan.Standard(ScreenUtil.dip2px(mContext, 30.0F), 0);
            name.setSpan(span, 0, name.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        } else {
            sampleTv.setVisibility(View.GONE);
        }
        nameTv.setText(name);
        // Picks the intro in order: inShortIntro, then shortInto, then albumIntro, then the fixed
        // placeholder. TextUtils.isEmpty treats null and "" alike, so an empty value falls through
        // to the next source.
        if (!TextUtils.isEmpty(album.getInShortIntro())) {
            shortIntroTv.setText(album.getInShortIntro());
        } else if (!TextUtils.isEmpty(album.getShortInto())) {
            shortIntroTv.setText(album.getShortInto());
        } else if (!TextUtils.isEmpty(album.getAlbumIntro())) {
            shortIntroTv.setText(album.getAlbumIntro());
        } else {
            shortIntroTv.setText("暂无一句话简介");
        }
        GlideImageLoader2.getInstance(mContext).load(coverIv, album.getValidCover(), R.drawable.host_default_album_145);
        playCountTv.setText(NumberFormatUtil.formatNumber(album.getPlayCount()));
        authorTv.setText("主播：" + album.getAlbumAnchor());
        // The score is shown only when positive. INVISIBLE rather than GONE keeps its space in the
        // layout, so neighbouring views keep their positions.
        if (album.getAlbumScoreForSite() > 0) {
            scoreTv.setText(album.getAlbumScoreForSite() + "分");
            scoreTv.setVisibility(View.VISIBLE);
        } else {
            scoreTv.setVisibility(View.INVISIBLE);
        }

        // Same text and icon choice as updateSubscribeButton; both must stay in step if the labels
        // or drawables change.
        if (album.isHasSubscribed()) {
            subscribeTv.setText("已收藏");
            subscribeTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.framework_album_icon_has_subscribe, 0, 0, 0);
        } else {
            subscribeTv.setText("收藏");
            subscribeTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.framework_album_icon_subscribe, 0, 0, 0);
        }

        // A logged-out user still gets the full header, but none of the toasts below.
        if (!LoginManager2.isLoggedIn()) {
            return;
        }

        // The first branch wins. A VIP user on a vipFree or vipExclusive album gets the VIP toast.
        // Otherwise, a paid, not free-listen, authorized album whose priceType is neither 1 nor 5
        // gets the purchased toast, so at most one toast appears.
        if (LoginManager2.isVip2() && (album.isVipFree() || album.isVipExclusive())) {
            ToastDispatcher.showVipDirect("VIP尊享特权：该专辑您可以免费畅听");
        } else if (album.isPaid() && !album.isFreeListen() && album.isAuthorized() && album.getPriceType() != 1 && album.getPriceType() != 5) {
            ToastDispatcher.showVipDirect("您已购买该专辑，尊享无限畅听");
        }
    }

    /**
     * Toggles the subscription: it requests the opposite of the current
     * state. A logged-out user is sent to login instead.
     */
    private void toggleSubscribe() {
        if (!LoginManager2.isLoggedIn()) {
            LoginManager2.login();
            return;
        }
        if (album == null) {
            return;
        }
        // Passes the negation of the current flag, so a subscribed album requests an unsubscribe
        // and vice versa.
        AlbumCollectHelper.subscribe(this, !album.isHasSubscribed(), album.getId(), new AlbumCollectHelper.SubscribeCallback() {
            @Override
            public void onSubscribeResult(boolean toSubscribe, boolean albumSubscribed) {
                // The callback can arrive after the fragment has left the screen; canUpdateUi
                // stops it from touching views then.
                if (!canUpdateUi()) {
                    return;
                }

                if (album != null) {
                    // The local flag comes from the albumSubscribed value the callback reports,
                    // not from what was requested, so the button shows the actual result.
                    album.setHasSubscribed(albumSubscribed);
                    if (albumSubscribed && !toSubscribe) {
                        ToastUtil.showInfoToast("收藏成功 可在“我的-收藏”查看");
                    }
                    updateSubscribeButton();

                    // Sent after the flag is updated, so the status field reads the new state.
                    StatEventBuilder builder = new StatEventBuilder();
                    builder.setClickId(37424);
                    builder.put("status", album.isHasSubscribed() ? "取消收藏" : "收藏");
                    builder.put("currPage", "album");
                    builder.put("currAlbumId", album.getId() + "");
                    builder.put("currAlbumName", album.getAlbumTitle());
                    builder.put("albumType", AlbumPurchaseHelper.getAlbumPriceLabel(album));
                    builder.send();
                }
            }

            @Override
            public void onSubscribeFailed(String reason) {
                if (!canUpdateUi()) {
                    return;
                }
                // Falls back to a generic failure text when the reason is null or empty.
                ToastUtil.showLongToast(TextUtils.isEmpty(reason) ? "收藏失败！" : reason);
            }
        });
    }

    private void updateSubscribeButton() {
        if (album == null) {
            return;
        }

        if (album.isHasSubscribed()) {
            subscribeTv.setText("已收藏");
            subscribeTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.framework_album_icon_has_subscribe, 0, 0, 0);
        } else {
            subscribeTv.setText("收藏");
            subscribeTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.framework_album_icon_subscribe, 0, 0, 0);
        }
    }

    @Override
    public int getContainerLayoutId() {
        return R.layout.fra_album_after_sale;
    }

    @Override
    protected void initUi(Bundle savedInstanceState) {
        // A single space clears the title until the album loads; bindAlbumViews sets the real title
        // later.
        setTitleText(" ");
        // Missing keys give defaults: 0 for the id and business type, and null for the album,
        // which makes loadData fetch it.
        if (getArguments() != null) {
            albumId = getArguments().getLong("sdk_key_bundle_album_id");
            album = getArguments().getParcelable("sdk_key_bundle_album");
            businessType = getArguments().getInt("sdk_key_bundle_album_business_type");
        }

        coverIv = findViewById(R.id.framework_album_after_cover_iv);
        detailShortLayout = findViewById(R.id.framework_album_after_detail_short_layout);
        shortIntroTv = findViewById(R.id.framework_album_after_detail_short_tv);
        subscribeTv = findViewById(R.id.framework_album_after_subscribe);
        subscribeTv.setOnClickListener(this);
        // subscribeTv is made visible only when the SDK config exists and hasPm returns true;
        // otherwise it keeps the visibility set in the layout.
        if (XmUISdk.getConfigModel() != null && XmUISdk.getConfigModel().hasPm()) {
            subscribeTv.setVisibility(View.VISIBLE);
        }
        scoreTv = findViewById(R.id.framework_album_after_score);
        playCountTv = findViewById(R.id.main_tv_album_play_num);
        authorTv = findViewById(R.id.framework_album_after_author);
        stickyNavLayout = findViewById(R.id.framework_stickynav);
        detailShortLayout.setOnClickListener(this);
        tagTv = findViewById(R.id.framework_album_tag);
        sampleTv = findViewById(R.id.main_sample_tv);
        nameTv = findViewById(R.id.framework_album_after_name);
        bottomLayout = findViewById(R.id.framework_vg_album_bottom_layout);
        orangeButtonTv = findViewById(R.id.bottom_tv_orange);
        redButtonTv = findViewById(R.id.bottom_tv_red);
        orangeButtonTv.setOnClickListener(this);
        redButtonTv.setOnClickListener(this);
        contentViewPager = findViewById(R.id.framework_id_stickynavlayout_content);
        tabStrip = findViewById(R.id.framework_id_stickynavlayout_indicator);
        fragmentHolders = new ArrayList<>();
        // Uses the child fragment manager, so the tab pages belong to this fragment. The holder
        // list is empty here, and pages appear only after onAlbumLoaded.
        tabAdapter = new TabCommonAdapter(getChildFragmentManager(), fragmentHolders);
        contentViewPager.setAdapter(tabAdapter);
        tabStrip.setViewPager(contentViewPager);

        // Paired with removeListener in onDestroy.
        AlbumCollectHelper.addListener(subscribeListener);

        contentViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Both events read album directly. Pages exist only after onAlbumLoaded
                // confirmed the album is non-null, so album is set by the time a page is selected.
                // Position 0 is the program tab and any other position is similar recommendations,
                // matching the order in which holders are added.
                StatEventBuilder builder = new StatEventBuilder();
                builder.setClickId(37434);
                builder.put("currPage", "album");
                builder.put("tabName", position == 0 ? "节目" : "相似推荐");
                builder.put("currAlbumId", album.getId() + "");
                builder.put("currAlbumName", album.getAlbumTitle());
                builder.put("albumType", AlbumPurchaseHelper.getAlbumPriceLabel(album));
                builder.send();

                StatEventBuilder slipBuilder = new StatEventBuilder();
                slipBuilder.setMetaId(37435);
                slipBuilder.setServiceId("slipPage");
                slipBuilder.put("currPage", "album");
                slipBuilder.put("exploreType", "0");
                slipBuilder.put("tabName", position != 0 ? "相似推荐" : "节目");
                slipBuilder.put("currAlbumId", album.getId() + "");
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
        // A passed album is used as is, with no network request.
        if (album != null) {
            onAlbumLoaded();
        } else {
            // LOADING stays shown until a callback replaces it with OK, NO_CONTENT or NET_ERROR.
            this.onPageLoadingCompleted(PageState.LOADING);
            ApiRequests.getAlbumDetail(albumId, new IDataCallBack<ResponseData<Album>>() {
                @Override
                public void onSuccess(@Nullable ResponseData<Album> albumResponseData) {
                    // A non-null response with null data still goes to onAlbumLoaded, which
                    // then shows NO_CONTENT.
                    if (albumResponseData != null) {
                        album = albumResponseData.getData();
                        onAlbumLoaded();
                    } else {
                        onPageLoadingCompleted(PageState.NO_CONTENT);
                    }
                }

                @Override
                public void onError(int code, String message) {
                    // The code and message are ignored; every error shows the same net-error
                    // state.
                    onPageLoadingCompleted(PageState.NET_ERROR);
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks the guard reports as invalid are dropped before any branch runs.
        if (!DoubleClickGuard.getInstance().isValidClick(v)) {
            return;
        }

        int id = v.getId();
        if (id == R.id.framework_album_after_detail_short_layout) {
            if (album == null) {
                return;
            }
            // A ViewStub can be inflated only once, after which it is replaced in the view tree,
            // so the inflated root is cached and this block runs only on the first tap.
            if (albumDetailStub == null) {
                albumDetailStub = ((ViewStub) findViewById(R.id.album_detail_stub)).inflate();
                albumInfoScrollView = albumDetailStub.findViewById(R.id.album_info_scroll_view);
                albumDetailStub.findViewById(R.id.framework_album_stub_close_tv1).setOnClickListener(this);
                albumDetailStub.findViewById(R.id.framework_album_stub_close_tv2).setOnClickListener(this);
                FragmentTransaction tran = getChildFragmentManager().beginTransaction();
                WholeAlbumIntroFragment fragment = WholeAlbumIntroFragment.newInstance(album.getId(), album);
                tran.replace(R.id.framework_album_stub_container, fragment, "albumIntroFragment");
                // Commits synchronously, so the intro fragment is in the container before the stub
                // is made visible. The state-loss variant does not throw if the state has already
                // been saved.
                tran.commitNowAllowingStateLoss();
            }
            // Marks the intro as expanded and registers the scroll listener; the close branch
            // reverses both, so the two branches must stay paired.
            if (getPageCallback() != null) {
                getPageCallback().setIntroExpanded(true);
                getPageCallback().addClickListener(stickyScrollListener);
            }
            // The full intro replaces the short intro, tab strip and pager. The close branch
            // restores the same four visibilities in reverse.
            albumDetailStub.setVisibility(View.VISIBLE);
            detailShortLayout.setVisibility(View.GONE);
            tabStrip.setVisibility(View.GONE);
            contentViewPager.setVisibility(View.GONE);

            StatEventBuilder builder = new StatEventBuilder();
            builder.setClickId(37423);
            builder.put("currPage", "album");
            builder.put("currAlbumId", album.getId() + "");
            builder.put("currAlbumName", album.getAlbumTitle());
            builder.put("albumType", AlbumPurchaseHelper.getAlbumPriceLabel(album));
            builder.send();
        } else if (id == R.id.framework_album_stub_close_tv1 || id == R.id.framework_album_stub_close_tv2) {
            albumDetailStub.setVisibility(View.GONE);
            detailShortLayout.setVisibility(View.VISIBLE);
            tabStrip.setVisibility(View.VISIBLE);
            contentViewPager.setVisibility(View.VISIBLE);
            if (getPageCallback() != null) {
                getPageCallback().setIntroExpanded(false);
                getPageCallback().removeClickListener(stickyScrollListener);
            }
        } else if (id == R.id.bottom_tv_orange) {
            // Both price buttons delegate to the same helper, passing the tapped view together
            // with the album.
            AlbumPurchaseHelper.bindAlbumButton(orangeButtonTv, album);
        } else if (id == R.id.bottom_tv_red) {
            AlbumPurchaseHelper.bindAlbumButton(redButtonTv, album);
        } else if (id == R.id.framework_album_after_subscribe) {
            toggleSubscribe();
        }
    }

    @Override
    protected String getPageLogicName() {
        return "AlbumAfterSaleFragment";
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the same final instance that initUi added.
        AlbumCollectHelper.removeListener(subscribeListener);
    }

    /**
     * Finishes loading. With an album it shows OK, fills the header and
     * adds the two tab pages. A null album shows NO_CONTENT. Each call appends two more holders,
     * so it must run only once per load.
     */
    private void onAlbumLoaded() {
        if (album != null) {
            this.onPageLoadingCompleted(PageState.OK);
            bindAlbumViews();
            Bundle bundle = new Bundle();
            // One bundle is shared by both tab pages and uses the same three keys that newInstance
            // writes and initUi reads.
            bundle.putParcelable("sdk_key_bundle_album", album);
            bundle.putLong("sdk_key_bundle_album_id", albumId);
            bundle.putInt("sdk_key_bundle_album_business_type", businessType);
            fragmentHolders.add(new TabCommonAdapter.FragmentHolder(AlbumTrackListFragment.class, "节目", bundle));
            fragmentHolders.add(new TabCommonAdapter.FragmentHolder(RelativeRecommendFragment.class, "相似推荐", bundle));
            // Both the adapter and the tab strip are notified, so the pager pages and the tab
            // titles reflect the two new holders.
            tabAdapter.notifyDataSetChanged();
            tabStrip.notifyDataSetChanged();
            return;
        }
        onPageLoadingCompleted(PageState.NO_CONTENT);
    }

    /**
     * Packs the three values under the keys initUi reads. The album may be null, in which case
     * loadData fetches it by albumId.
     */
    public static AlbumAfterSaleFragment newInstance(long albumId, Album album, int businessType) {
        Bundle bundle = new Bundle();
        AlbumAfterSaleFragment fragment = new AlbumAfterSaleFragment();
        bundle.putLong("sdk_key_bundle_album_id", albumId);
        bundle.putParcelable("sdk_key_bundle_album", album);
        bundle.putInt("sdk_key_bundle_album_business_type", businessType);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getTitleBarContainerId() {
        return R.id.framework_vg_title_bar;
    }

    private void updateSubscribeState(boolean subscribe, long albumId) {
        // AlbumCollectHelper is called statically, so this listener can receive changes for any
        // album. Events are ignored when the UI cannot be updated, when no album is loaded yet, or
        // when the id differs from the shown album's.
        if (!canUpdateUi() || album == null || album.getId() != albumId) {
            return;
        }
        // Only the local flag and the button change here; no event is sent and no toast is shown.
        album.setHasSubscribed(subscribe);
        updateSubscribeButton();
    }
}
