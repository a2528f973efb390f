/*
 * Shows an album's rich introduction in a web view that renders a local HTML template.
 * renderRichAlbum turns the intro fields into JSON and injects it into the template's "var data"
 * declaration. Links tapped in the page reach handleUrl through UrlClickHandler. "webnotify" hosts
 * there control the scroll position and whether parent containers may intercept touches. The
 * lifecycle methods pair up: onResume registers the scroll-to-top listener and onPause removes it.
 * onStop pauses the web view and releases the parent lock, and onDetach destroys the web view.
 */
package com.ximalaya.ting.android.miyataopensdk.fragment.album;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.GsonBuilder;
import com.ximalaya.ting.android.miyataopensdk.R;
import com.ximalaya.ting.android.miyataopensdk.support.AssetUtil;
import com.ximalaya.ting.android.miyataopensdk.support.ScreenUtil;
import com.ximalaya.ting.android.miyataopensdk.support.ToastUtil;
import com.ximalaya.ting.android.miyataopensdk.ui.interfaces.LoadingView;
import com.ximalaya.ting.android.miyataopensdk.framework.data.model.AlbumTempleteModel;
import com.ximalaya.ting.android.miyataopensdk.framework.fragment.BaseFragment;
import com.ximalaya.ting.android.miyataopensdk.framework.fragment.BaseFragment2;
import com.ximalaya.ting.android.miyataopensdk.framework.view.AlbumScrollView;
import com.ximalaya.ting.android.miyataopensdk.framework.view.SlideView;
import com.ximalaya.ting.android.miyataopensdk.framework.view.richwebview.LocalTemplateWebView;
import com.ximalaya.ting.android.miyataopensdk.framework.view.richwebview.RichWebView;
import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.model.album.RichAlbum;
import com.ximalaya.ting.android.opensdk.util.Logger;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class WholeAlbumIntroFragment extends BaseFragment2 {
    private LocalTemplateWebView webView;
    private Album album;
    private AlbumScrollView scrollView;
    /**
     * Position in dp, set by a "scrollTo" URL. It is converted to pixels with dip2px before
     * scrolling.
     */
    private int scrollY;
    /**
     * Set when "scrollToTrackingCamp" arrives before any position is known. The next "scrollTo"
     * then performs the scroll and clears it.
     */
    private boolean scrollPending;
    /**
     * Smooth-scrolls to the top. It is registered with the page callback in onResume and removed
     * in onPause.
     */
    private LoadingView.OnViewClickListener scrollToTopListener = new LoadingView.OnViewClickListener() {

        @Override
        public void onClick(View v) {
            if (scrollView != null) {
                scrollView.smoothScrollTo(0, 0);
            }
        }
    };
    /**
     * The nearest ViewPager or SlideView ancestor, found by lockParentScroll. onStop re-allows its
     * touch interception.
     */
    private ViewGroup parentPager = null;
    /**
     * Set after the first ancestor search, so the search runs at most once even when no pager was
     * found.
     */
    private boolean parentLocked = false;

    private void readArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            bundle.getLong("sdk_key_bundle_album_id");
            album = bundle.getParcelable("sdk_key_bundle_album");
        }
    }

    private void showRichIntro() {
        // A missing web view, album or rich album all end in the no-content state.
        if (webView == null || album == null || album.getRichAlbum() == null) {
            onPageLoadingCompleted(BaseFragment.PageState.NO_CONTENT);
            return;
        }
        renderRichAlbum(album.getRichAlbum());
        onPageLoadingCompleted(BaseFragment.PageState.OK);
    }


    private void resumeWebView() {
        if (webView != null) {
            webView.onResume();
        }
    }

    @Override
    public int getContainerLayoutId() {
        return R.layout.framework_fra_whole_album_intro;
    }

    @Override
    protected String getPageLogicName() {
        return WholeAlbumIntroFragment.class.getSimpleName();
    }

    @Override
    protected void initUi(Bundle bundle) {

        readArguments();

        webView = (LocalTemplateWebView) findViewById(R.id.main_wv_rich_content);
        // Without the web view, no URL handler is attached and scrollView stays null, so
        // showRichIntro later reports no content.
        if (webView == null) {
            return;
        }
        UrlClickHandler clickHandler = new UrlClickHandler(this);
        scrollView = (AlbumScrollView) findViewById(R.id.framework_id_stickynavlayout_innerscrollview);
        webView.setURLClickListener(clickHandler);
        webView.enableSelectCopy();
    }

    @Override
    protected void loadData() {
        onPageLoadingCompleted(BaseFragment.PageState.LOADING);
        // When the UI cannot be updated, the page stays in the loading state set just above.
        if (canUpdateUi()) {
            showRichIntro();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        try {
            // Any exception during view creation is logged, and null is returned in place of a
            // view.
            return super.onCreateView(inflater, container, savedInstanceState);
        } catch (Exception e) {
            Logger.e(e);
        }
        return null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The web view is taken out of its parent before destroy and the field is cleared. Later
        // lifecycle calls and renderRichAlbum see null and skip it.
        if (webView != null) {
            ViewGroup parentGroup = (ViewGroup) webView.getParent();
            if (parentGroup != null) {
                parentGroup.removeView(webView);
            }
            webView.destroy();
            webView = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getPageCallback() != null) {
            getPageCallback().removeOnViewClickListener(scrollToTopListener);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        resumeWebView();
        if (getPageCallback() != null) {
            getPageCallback().addOnViewClickListener(scrollToTopListener);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (webView != null) {
            webView.onPause();
        }
        if (parentPager != null) {
            parentPager.requestDisallowInterceptTouchEvent(false);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getPageCallback() != null) {
            getPageCallback().onUserVisibleHintChanged(isVisibleToUser);
        }
    }

    public static WholeAlbumIntroFragment newInstance(long albumId, Album album) {
        WholeAlbumIntroFragment intro = new WholeAlbumIntroFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("sdk_key_bundle_album_id", albumId);
        bundle.putParcelable("sdk_key_bundle_album", album);
        intro.setArguments(bundle);
        return intro;
    }

    /**
     * Missing intro, personal description and buy notes become empty strings, while outline is
     * passed as is. serializeNulls keeps null fields in the JSON as null rather than leaving them
     * out.
     */
    private void renderRichAlbum(RichAlbum richAlbum) {
        if (richAlbum == null || webView == null) {
            return;
        }
        AlbumTempleteModel model = new AlbumTempleteModel();
        String introRich = richAlbum.getRichIntro() == null ? "" : richAlbum.getRichIntro();
        model.setIntroRich(introRich);
        String personalDescription = richAlbum.getPersonalDescription() == null ? "" : richAlbum.getPersonalDescription();
        model.setPersonalDescription(personalDescription);
        String outline = richAlbum.getOutline();
        model.setOutline(outline);
        model.useDefaultSupportService(getResourcesSafe(), album);
        String buyNotes = richAlbum.getBuyNotes() != null ? richAlbum.getBuyNotes() : "";
        model.setBuyNotes(buyNotes);
        // combine model & html
        GsonBuilder builder = new GsonBuilder();
        builder.serializeNulls();
        String json = builder.create().toJson(model);

        String oriData = AssetUtil.readAssetText(mContext, "albumTemplate/index.html");
        // When the template has no "var data" marker, it is shown without the album data.
        int index = oriData.indexOf("var data");
        String htmlData;
        if (index == -1) {
            htmlData = oriData;
        } else {
            // String.replace rewrites every occurrence. A template line "var data;" becomes "var
            // data = {...};", so the page script reads the model as a ready object.
            htmlData = oriData.replace("var data", "var data = " + json);
        }

        webView.setData(htmlData);
        webView.setVisibility(View.VISIBLE);
    }

    /**
     * Every path returns true. A scheme other than "webnotify" only shows a long toast.
     */
    public boolean handleUrl(final String url) {
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme() == null ? null : uri.getScheme().trim();
        String host = uri.getHost() == null ? null : uri.getHost().trim();
        if (TextUtils.isEmpty(scheme) || !"webnotify".equals(scheme)) {
            ToastUtil.showLongToast("功能暂未开放，敬请期待");
            return true;
        }

        if ("scrollTo".equals(host)) {
            try {
                String data = uri.getQueryParameter("param");
                if (!TextUtils.isEmpty(data)) {
                    // The "param" query value is JSON such as {"y":120}. A missing y gives NaN,
                    // which casts to 0, so a later "scrollToTrackingCamp" still treats the
                    // position as unknown. Parse errors are caught and printed.
                    scrollY = (int) new JSONObject(data).optDouble("y");
                    if (scrollPending) {
                        // With density 3, 120 dp becomes 360 px.
                        int size = ScreenUtil.dip2px(getContext(), scrollY);
                        scrollView.scrollTo(0, size);
                        scrollPending = false;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        } else if ("scrollToTrackingCamp".equals(host)) {
            if (scrollY == 0) {
                // position not known yet; scroll once "scrollTo" delivers it
                scrollPending = true;
            } else {
                int size = ScreenUtil.dip2px(getContext(), scrollY);
                scrollView.scrollTo(0, size);
            }
            return true;
        } else if ("click_follow".equals(host)) {
            return true;
        } else if ("lock_scroll".equals(host)) {
            lockParentScroll();
            return true;
        } else if ("unlock_scroll".equals(host)) {
            unlockParentScroll();
            return true;
        }

        return true;
    }

    private void unlockParentScroll() {
    }

    /**
     * Walks up from the container's parent to the first ViewPager or SlideView ancestor. It asks
     * that view to stop intercepting touches, so gestures inside the page stay in the web view.
     * Once found, the pager is reused on later calls without searching again.
     */
    private void lockParentScroll() {
        if (parentPager != null) {
            parentPager.requestDisallowInterceptTouchEvent(true);
        } else if (!parentLocked) {
            View parent = mContainerView.getParent() instanceof View ? (View) mContainerView.getParent() : null;
            while (parent != null) {
                if (parent instanceof ViewPager) {
                    parentPager = (ViewGroup) parent;
                    break;
                } else if (parent instanceof SlideView) {
                    parentPager = (ViewGroup) parent;
                    break;
                }
                parent = parent.getParent() instanceof View ? (View) parent.getParent() : null;
            }
            if (parentPager != null) {
                parentPager.requestDisallowInterceptTouchEvent(true);
            }
            parentLocked = true;
        }
    }

    /**
     * Holds the fragment weakly, so the web view's listener does not keep a detached fragment in
     * memory. When the fragment is gone, urlClick returns true, the same as handleUrl.
     */
    static class UrlClickHandler implements RichWebView.URLClickListener {
        WeakReference<WholeAlbumIntroFragment> ref;

        public UrlClickHandler(WholeAlbumIntroFragment intro) {
            ref = new WeakReference<>(intro);
        }

        @Override
        public boolean urlClick(String url) {
            if (ref == null) {
                return true;
            }

            WholeAlbumIntroFragment intro = ref.get();
            if (intro != null) {
                return intro.handleUrl(url);
            }
            return true;
        }
    }
}
