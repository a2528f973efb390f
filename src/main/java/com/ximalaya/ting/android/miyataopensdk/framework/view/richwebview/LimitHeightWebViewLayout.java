/*
 * Hosts a rich-text web view in a relative layout and folds it to a fixed height when its content
 * grows too tall, showing a "look all" view that unfolds it. setRichContent wraps a RichBean in
 * HTML and passes it to the web view. Each content change the web view reports is measured on a
 * posted task and compared with lookAllLimitHeight. The flags mShowAll and mHasShowAll decide
 * whether folding is allowed, so once the user has expanded the view, later content changes do not
 * fold it again. onDestroy destroys and nulls the web view; setRichContent, the pause and resume
 * methods, setURLClickListener and setWebViewBackgroundColor check for that null first.
 */
package com.ximalaya.ting.android.miyataopensdk.framework.view.richwebview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ximalaya.ting.android.miyataopensdk.R;
import com.ximalaya.ting.android.miyataopensdk.framework.data.model.RichBean;
import com.ximalaya.ting.android.miyataopensdk.support.ScreenUtil;
import com.ximalaya.ting.android.opensdk.util.Logger;

/**
 * 可以限制高度的web view,超过指定的高度时显示查看全部
 */
public class LimitHeightWebViewLayout extends RelativeLayout implements View.OnClickListener,
        RichWebView.IContentChangeListener
{
    private RichWebView mWebView;
    private View mLookAll;
    private TextView mLookAllTv;
    /**
     * Cached layout params of the web view, fetched on first use in updateWebViewLayoutParams and
     * reused for every later height change.
     */
    private ViewGroup.LayoutParams mWebViewLayoutParams;
    /**
     * True while the web view uses WRAP_CONTENT height, and false while it is clipped to
     * lookAllLimitHeight. It starts true because the inflated web view is not limited yet.
     */
    private boolean mShowAll = true;
    /**
     * Threshold in pixels at or above which the content gets folded. It is also the height used
     * for the folded state.
     */
    private int lookAllLimitHeight;
    private long albumId;
    /**
     * Set once the user taps "look all". After that, onContentChange never folds the view again,
     * even if the content grows.
     */
    private boolean mHasShowAll = false;
    /**
     * Web view height from the most recent unconstrained measure in onContentChange. It is 0 until
     * the first content change is handled.
     */
    private int lastHeight;

    public LimitHeightWebViewLayout(Context context) {
        super(context);
        initLayout(context);
    }

    public LimitHeightWebViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout(context);
    }

    public LimitHeightWebViewLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayout(context);
    }

    private void initLayout(Context context) {
        // Default threshold of 620dp, converted to pixels for this screen's density;
        // setLookAllLimitHeight can replace it.
        lookAllLimitHeight = ScreenUtil.dip2px(context, 620f);
        View contentView = null;
        try {
            // Inflating with attachToRoot true adds the layout to this view. If inflation throws,
            // contentView stays null and all three view fields stay null, which is why later
            // methods check mWebView and mLookAll before use.
            contentView = LayoutInflater.from(context).inflate(R.layout.framework_layout_limit_web_view, this,
                    true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (contentView == null) {
            return;
        }

        mWebView = contentView.findViewById(R.id.host_rich_content);
        mLookAll = contentView.findViewById(R.id.host_look_all);
        mLookAllTv = contentView.findViewById(R.id.host_look_all_tv);

        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mWebView.enableSelectCopy();
        // Registering this view as listener is what drives onContentChange, and with it the
        // fold/unfold decision.
        mWebView.setOnContentChangeListener(this);
        mLookAll.setOnClickListener(this);
    }

    private void setRichContentToWebView(RichWebView webview, Context context, String content,
                                         RichWebView.RichWebViewAttr attr) {
        if (webview == null) {
            return;
        }

        // A null context or null content shows the fixed placeholder text instead of the content.
        if (context == null || content == null) {
            webview.setData("暂无内容", attr);
            return;
        }
        webview.setHorizontalScrollBarEnabled(false);
        webview.setVerticalScrollBarEnabled(false);
        webview.setData(content, attr);
    }

    private void updateWebViewLayoutParams(boolean isLimit) {
        if (mWebViewLayoutParams == null) {
            mWebViewLayoutParams = mWebView.getLayoutParams();
        }
        if (mWebViewLayoutParams == null) {
            mWebViewLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        // Acts only when the requested state differs from the current one. For example, with
        // mShowAll true, isLimit true clips the view and sets mShowAll false; calling it again
        // with true does nothing.
        if (mShowAll == isLimit) {
            mShowAll = !isLimit;
            if (isLimit) {
                mWebViewLayoutParams.height = lookAllLimitHeight;
            } else {
                mWebViewLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
            mWebView.setLayoutParams(mWebViewLayoutParams);
        }
    }

    public int getWebViewContentHeight() {
        return lastHeight;
    }

    @Override
    public void onClick(View v) {
        // Taps are ignored while the view is already fully shown. A tap expands the view only when
        // the "look all" view is actually visible.
        if (v.getId() == R.id.host_look_all) {
            if (mShowAll) {
                // 已经显示的不需要操作
                return;
            }
            if (mLookAll.getVisibility() == VISIBLE) {
                // Recording the expansion before resizing stops the next onContentChange from
                // folding the view back.
                mHasShowAll = true;
                updateWebViewLayoutParams(false);
                mLookAll.setVisibility(INVISIBLE);
            }
        }
    }

    @Override
    public void onContentChange() {
        if (mWebView == null) {
            return;
        }
        // Posting defers the measurement to the web view's message queue, after the current draw
        // or layout pass that reported the change has finished.
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                if (mWebView == null) {
                    return;
                }
                // A measure spec of 0 is UNSPECIFIED with size 0, so the web view reports its full
                // content height rather than a height bounded by the parent.
                mWebView.measure(0, 0);
                lastHeight = mWebView.getMeasuredHeight();
                Logger.i("mark123123", "measuredHeight=" + lastHeight + "\nscreenHeight=" + ScreenUtil.getScreenHeight(getContext()));
                // Example: with the default 620dp limit at density 3 (1860px), a measured height
                // of 2000 folds the view, while 1500 only hides the "look all" view.
                if(lastHeight >= lookAllLimitHeight) {
                    // Folds only if the user has not expanded before, the view is currently at
                    // full height and the button is not already showing, so repeated content
                    // changes do not refold it.
                    if (!mHasShowAll && mShowAll && (mLookAll.getVisibility() != VISIBLE)) {
                        updateWebViewLayoutParams(true);
                        mLookAll.setVisibility(VISIBLE);
                    }
                } else {
                    mLookAll.setVisibility(INVISIBLE);
                }
            }
        });
    }

    /**
     * Detaches and destroys the web view, then nulls it so later calls hit the null checks. The
     * layout must not be reused for content after this.
     */
    public void onDestroy(){
        if (mWebView == null) {
            return;
        }
        removeView(mWebView);
        mWebView.destroy();
        mWebView = null;
    }

    public void onWebViewPause() {
        if (mWebView == null) {
            return;
        }
        mWebView.onPause();
    }

    public void onWebViewResume() {
        if (mWebView == null) {
            return;
        }
        mWebView.onResume();
    }

    public void setAlbumId(long albumId) {
        this.albumId = albumId;
    }

    /**
     * Changes only the threshold for later content changes. A view that is already folded keeps
     * its old height.
     */
    public void setLookAllLimitHeight(int lookAllLimitHeight){
        this.lookAllLimitHeight = lookAllLimitHeight;
    }

    /**
     * 一些自定义颜色
     *
     * @param hexColorStr
     */
    public void setLookAllViewMarginAndBackground(int leftMargin, int rightMargin, String hexColorStr) {
        if (mLookAll == null) {
            return;
        }

        // Margins are applied only when the parent layout gave the view margin-capable params.
        if (mLookAll.getLayoutParams() instanceof MarginLayoutParams) {
            MarginLayoutParams marginLayoutParams = (MarginLayoutParams) mLookAll.getLayoutParams();
            marginLayoutParams.leftMargin = leftMargin;
            marginLayoutParams.rightMargin = rightMargin;
        }

        if (!TextUtils.isEmpty(hexColorStr)) {
            try {
                // Example: "#336699" or "336699" becomes "#00336699", "#CC336699" and "#FF336699",
                // the same color going from transparent through 0xCC alpha to opaque, top to
                // bottom. An eight-digit ARGB string would give ten digits, which parseColor
                // rejects with IllegalArgumentException, caught below before anything is changed.
                int[] colors = {Color.parseColor(
                        "#00" + (hexColorStr.startsWith("#") ? hexColorStr.substring(1) : hexColorStr)),
                        Color.parseColor("#CC" + (hexColorStr.startsWith("#") ? hexColorStr.substring(1) : hexColorStr)),
                        Color.parseColor(
                                "#FF" + (hexColorStr.startsWith("#") ? hexColorStr.substring(1) : hexColorStr))};
                GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                        colors);
                mLookAll.setBackground(drawable);
                if (mLookAllTv != null) {
                    // The text color, arrow icon and 14sp size change only when a color string was
                    // given and parsed.
                    mLookAllTv.setTextColor(getContext().getResources().getColor(R.color.host_color_ffffff_cfcfcf));
                    mLookAllTv.setCompoundDrawablesWithIntrinsicBounds(null,
                            null,
                            getContext().getResources().getDrawable(R.drawable.host_arrow_white_down),
                            null);
                    mLookAllTv.setTextSize(14f);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * 显示曲目详情
     *
     * @param detail RichBean
     */
    public void setRichContent(RichBean detail, boolean isShowIntro, RichWebView.RichWebViewAttr attr) {
        if (mWebView == null) {
            return;
        }
        Context context = getContext();
        StringBuilder builder = new StringBuilder();
        // A null detail leaves the builder empty, so an empty string is loaded. With an empty
        // title, only the content and the bottom marker div are written; otherwise an HTML-escaped
        // title block comes first.
        if (detail != null) {
            if (TextUtils.isEmpty(detail.title)) {
                builder.append(detail.content);
                builder.append("<div id=\"rich_album_bottom\"></div>");
            } else {
                // The header marker div is emitted only when isShowIntro is true and a title
                // exists.
                String headerTag = isShowIntro ? "<div id=\"rich_album_header\"></div>" : "";
                builder.append(headerTag)
                        .append("<div class=\"rich_album_wrapper\">")
                        .append("<div class=\"rich_album_tit-con\">")
                        .append("<span class=\"rich_album_title\">")
                        .append(TextUtils.htmlEncode(detail.title))
                        .append("</span>")
                        .append("</div>")
                        .append("</div>")
                        .append(detail.content)
                        .append("<div id=\"rich_album_bottom\"></div>");
            }
        }

        // The caller's attr object is used directly, so the 18-unit margins set below overwrite
        // whatever margins it carried.
        RichWebView.RichWebViewAttr richWebViewAttr = attr;
        if (richWebViewAttr == null) {
            richWebViewAttr = new RichWebView.RichWebViewAttr();
        }
        richWebViewAttr.marginLeft = 18;
        richWebViewAttr.marginRight = 18;
        setRichContentToWebView(mWebView, context, builder.toString(), richWebViewAttr);
    }

    public void setURLClickListener(RichWebView.URLClickListener clickListener) {
        if (mWebView != null){
            mWebView.setURLClickListener(clickListener);
        }
    }

    public void setWebViewBackgroundColor(String color) {
        // 支持以#开头的颜色
        if (mWebView == null || TextUtils.isEmpty(color)) {
            return;
        }
        // Color.parseColor accepts forms such as "#RRGGBB" and "#AARRGGBB" and throws
        // IllegalArgumentException otherwise. The catch keeps the previous background.
        try {
            mWebView.setBackgroundColor(Color.parseColor(color));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
