/*
 * WebView that renders an HTML string given to setData and takes over text selection with its own
 * action menu. Menu taps run a script that reads the page selection and calls back through
 * JsInterface, which forwards the action and selected text to an ActionSelectListener;
 * addSelectAction installs one for copy and optional share. Link clicks are handed to a URL
 * listener, and the WebView itself never navigates. Redraws that change the content height are
 * posted through a Handler to an IContentChangeListener. destroy runs release first, which blanks
 * the page, finishes the action mode and detaches the view.
 */
package com.ximalaya.ting.android.miyataopensdk.framework.view.richwebview;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ximalaya.ting.android.miyataopensdk.framework.activity.BaseFragmentActivity;
import com.ximalaya.ting.android.miyataopensdk.helper.TaskDispatcher;
import com.ximalaya.ting.android.miyataopensdk.support.SystemServiceUtil;
import com.ximalaya.ting.android.miyataopensdk.support.ToastUtil;
import com.ximalaya.ting.android.opensdk.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class LocalTemplateWebView extends WebView {

    /**
     * The same name registers the bridge object and appears in the injected script strings, so it
     * must stay in sync with "JsInterface." in those strings.
     */
    private static final String JsInterfaceName = "JsInterface";
    private static final String ACTION_COPY = "复制";
    private static final String ACTION_SHARE = "分享";
    /**
     * Fading-edge suppression is on by default; getTopFadingEdgeStrength reports 0 while this is
     * true.
     */
    private boolean mDisableTopFading = true;
    /**
     * Titles shown in the selection menu. Each title is also passed back as the action name to
     * mActionSelectListener, so it must match ACTION_COPY or ACTION_SHARE to be handled.
     */
    private List<String> mActionList = new ArrayList<>();
    private ActionMode mActionMode;
    private ActionSelectListener mActionSelectListener;


    private WebViewClient mWebViewClient = new WebViewClient() {

        @Override
        public void onPageFinished(WebView view, String url) {
            // After each page load, asks the page for its body height through the bridge's resize
            // method.
            view.loadUrl("javascript:JsInterface.resize(document.body.getBoundingClientRect().height)");
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Both branches return true, so the WebView never loads a clicked URL itself. The
            // listener is only notified, and its result does not change the outcome.
            if (mURLClickListener != null && mURLClickListener.urlClick(url)) {
                return true;
            }
            return true;
        }
    };
    private com.ximalaya.ting.android.miyataopensdk.framework.view.richwebview.RichWebView.URLClickListener mURLClickListener;
    private float x;
    private float y;

    /**
     * Removes three JavaScript interface names in case the system WebView registered them. It runs
     * after the bridge is added and the data is loaded; failures are swallowed.
     */
    private void dealJavascriptLeak() {
        try {
            removeJavascriptInterface("searchBoxJavaBridge_");
            removeJavascriptInterface("accessibility");
            removeJavascriptInterface("accessibilityTraversal");
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        dismissAction();
    }

    /**
     * Any Throwable from the platform implementation is swallowed, so this call never propagates
     * an error.
     */
    @Override
    public void setOverScrollMode(int mode) {
        try {
            super.setOverScrollMode(mode);
        } catch (Throwable ignored) {

        }
    }

    public LocalTemplateWebView(Context context) {
        super(context);

        initBackgroundColor();
    }

    public LocalTemplateWebView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initBackgroundColor();
    }

    public LocalTemplateWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initBackgroundColor();
    }

    public void setURLClickListener(
            com.ximalaya.ting.android.miyataopensdk.framework.view.richwebview.RichWebView.URLClickListener clickListener) {
        mURLClickListener = clickListener;
    }

    private void initBackgroundColor() {
        // With the global status-bar flag set, the background starts as the dark color 0xFF121212;
        // setBackgroundColor can replace it later.
        if (BaseFragmentActivity.sStatusBarTextColor) {
            setBackgroundColor(0xFF121212);
        }
    }


    public void setData(String html) {
        // Returns silently on a thread without a Looper, so nothing is loaded there.
        if (Looper.myLooper() == null) {
            return;
        }
        // The client and the bridge must be installed before loadDataWithBaseURL, so that
        // onPageFinished and the page script can reach JsInterface.
        setWebViewClient(mWebViewClient);

        WebSettings webSettings = getSettings();
        if (null != webSettings) {
            webSettings.setJavaScriptEnabled(true);
            webSettings.setSavePassword(false);
            webSettings.setSupportZoom(false);
            webSettings.setBuiltInZoomControls(false);

            webSettings.setUseWideViewPort(true);
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            webSettings.setLoadWithOverviewMode(true);

            webSettings.setDomStorageEnabled(true);
            webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);//提高渲染的优先级
            webSettings.setAppCacheEnabled(false);

            // Build versions above 17 (18 and up) allow media to play without a user gesture;
            // errors are ignored.
            if (Build.VERSION.SDK_INT > 17) {
                try {
                    webSettings.setMediaPlaybackRequiresUserGesture(false);
                } catch (Throwable ignored) {

                }
            }
        }
        try {
            addJavascriptInterface(new JsInterface(), JsInterfaceName);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        try {
            // A null base URL and null history URL load the string as a standalone page encoded in
            // UTF-8.
            loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        setFocusable(false);
        dealJavascriptLeak();
    }

    @Override
    public void destroy() {
        // release must run before super.destroy, because it still calls loadUrl, getSettings and
        // removeJavascriptInterface on the live WebView.
        release();
        super.destroy();
    }

    private void release() {
        // Loading a blank page stops the current content before JavaScript is disabled and the
        // view is removed from its parent.
        loadUrl("about:blank");
        releaseAction();
        removeJavascriptInterface(JsInterfaceName);
        if (getSettings() != null) {
            getSettings().setJavaScriptEnabled(false);
        }
        if (getParent() != null && getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    @Override
    protected float getTopFadingEdgeStrength() {
        if (mDisableTopFading) {
            return 0;
        }
        return super.getTopFadingEdgeStrength();
    }

    public void setDisableTopFading(boolean disableTopFading) {
        mDisableTopFading = disableTopFading;
    }


    @Override
    public ActionMode startActionMode(ActionMode.Callback callback) {
        // Both overloads route the platform action mode through resolveActionMode, so the menu
        // always shows mActionList. The typed overload also tolerates an exception from super and
        // then resolves null.
        return resolveActionMode(super.startActionMode(callback));
    }

    @Override
    public ActionMode startActionMode(ActionMode.Callback callback, int type) {
        ActionMode actionMode = null;
        try {
            actionMode = super.startActionMode(callback, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resolveActionMode(actionMode);
    }


    /**
     * Clears the system menu and adds one item per title in mActionList. Each item runs the
     * selection script with its title, then finishes the mode. The mode is stored so onPause and
     * release can finish it; a null mode clears the stored one.
     */
    private ActionMode resolveActionMode(ActionMode actionMode) {
        if (actionMode != null) {
            Menu menu = actionMode.getMenu();
            mActionMode = actionMode;
            menu.clear();
            for (int i = 0; i < mActionList.size(); i++) {
                menu.add(mActionList.get(i));
            }
            for (int i = 0; i < menu.size(); i++) {
                menu.getItem(i).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        getSelectedData((String) menuItem.getTitle());
                        releaseAction();
                        return true;
                    }
                });
            }
        }
        mActionMode = actionMode;
        return actionMode;
    }

    private void releaseAction() {
        if (mActionMode != null) {
            mActionMode.finish();
            mActionMode = null;
        }
    }

    public void dismissAction() {
        releaseAction();
    }

    public void setActionList(List<String> list) {
        mActionList = list;
    }


    public void enableSelectCopy() {
        addSelectAction(false, null);
    }

    /**
     * Copy is always offered and share only when needShare is true. Built-in zoom is switched on
     * with hidden controls here, but a later setData call sets built-in zoom back to false.
     */
    public void addSelectAction(boolean needShare, final
    LocalTemplateWebViewWrapper.IShareSelectListener listener) {
        final List<String> list = new ArrayList<>();
        list.add(ACTION_COPY);
        if (needShare) {
            list.add(ACTION_SHARE);
        }
        setActionList(list);
        WebSettings webSettings = getSettings();
        if (null != webSettings) {
            webSettings.setBuiltInZoomControls(true);
            webSettings.setDisplayZoomControls(false);

            webSettings.setJavaScriptEnabled(true);
            webSettings.setDomStorageEnabled(true);
        }
        setActionSelectListener(new ActionSelectListener() {
            @Override
            public void onClick(String str, String selectContent) {
                // The action name arrives first, the selection second. Copy shows a toast and puts
                // the selection on the clipboard, labelled with the action name.
                if (ACTION_COPY.equals(str)) {
                    ToastUtil.showInfoToast("已复制");
                    SystemServiceUtil.copyToClipboard(getContext()
                            .getApplicationContext(), str, selectContent);
                } else if (ACTION_SHARE.equals(str)) {
                    if (TextUtils.isEmpty(selectContent)) {
                        ToastUtil.showShortToast("系统开小差了，分享失败，请再试一次");
                        return;
                    }
                    // For share, pending tasks tagged with this listener are removed first. The
                    // delayed callback passes at most the first 300 characters; for example, a
                    // 450-character selection is cut to 300.
                    TaskDispatcher.removeByTag(this);
                    TaskDispatcher.postDelayed(() -> {
                        if (listener != null) {
                            listener.onShareSelect(selectContent.length() > 300 ? selectContent.substring(0, 300) :
                                    selectContent);
                        }
                    }, 100L);
                }
            }
        });

    }

    public void setActionSelectListener(ActionSelectListener actionSelectListener) {
        this.mActionSelectListener = actionSelectListener;
    }

    public interface ActionSelectListener {
        void onClick(String share, String selectContent);
    }

    private void getSelectedData(String title) {
        // The menu title is inlined between double quotes and handed back unchanged with the
        // selection, so the callback knows which menu item was chosen.
        String data = "(function getSelectedText() {" +
                "var txt;" +
                "var title = \"" + title + "\";" +
                "if (window.getSelection) {" +
                "txt = window.getSelection().toString();" +
                "} else if (window.document.getSelection) {" +
                "txt = window.document.getSelection().toString();" +
                "} else if (window.document.selection) {" +
                "txt = window.document.selection.createRange().text;" +
                "}" +
                "JsInterface.callback(txt,title);})()";
        loadJsFunction(data);
    }

    private void loadJsFunction(String data) {
        // evaluateJavascript exists from API 19; older versions run the script as a javascript:
        // URL.
        if (Build.VERSION.SDK_INT >= 19) {
            evaluateJavascript("javascript:" + data, null);
        } else {
            loadUrl("javascript:" + data);
        }
    }

    /**
     * Content height seen at the last draw that reported a change. Starting at 0 means the first
     * draw with any content fires a change.
     */
    private int lastContentHeight = 0;
    private LocalTemplateWebView.IContentChangeListener onContentChangeListener = null;

    public interface IContentChangeListener {
        void onContentChange();
    }

    public void setOnContentChangeListener(LocalTemplateWebView.IContentChangeListener listener) {
        onContentChangeListener = listener;
    }

    /**
     * The parent's height spec is replaced with AT_MOST Integer.MAX_VALUE >> 2 (536870911). The
     * shift keeps the size within the 30 bits a MeasureSpec can hold, so the bound is effectively
     * unlimited.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 高度不受父布局限制，按内容完整测量
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private static final int MSG_CONTENT_CHANGE = 1;

    /**
     * Created without a Looper argument, so messages are handled on the thread that built the
     * view. The listener call therefore runs after the current draw, not inside onDraw.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_CONTENT_CHANGE && onContentChangeListener != null) {
                onContentChangeListener.onContentChange();
            }
        }
    };

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Fires only when getContentHeight differs from the stored value. For example, a redraw at
        // 500 after 0 sends one message, and further draws at 500 send none.
        if (getContentHeight() != lastContentHeight) {
            handler.sendEmptyMessage(MSG_CONTENT_CHANGE);

            lastContentHeight = getContentHeight();
            Logger.i("mark123123", "contentChange height=" + getContentHeight());
        }

    }

    class JsInterface {

        /**
         * Called from the injected script as callback(selection, title); the arguments are passed
         * on in swapped order, action first.
         */
        @JavascriptInterface
        public void callback(String str, String title) {
            if (mActionSelectListener != null) {
                mActionSelectListener.onClick(title, str);
            }
        }

        @JavascriptInterface
        public void resize(float value) {
            Logger.i("mark123123", "value = " + value);
        }
    }

}
