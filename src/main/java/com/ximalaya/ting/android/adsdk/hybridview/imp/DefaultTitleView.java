/*
 * Serves as the title bar of a hybrid page: it inflates its layout, wires the back and close
 * buttons to the hybrid view and renders a list of menu items into a container. addMenuItem and
 * removeMenuItem change menuItems and then call refreshMenu, which for each item removes the view
 * carrying its tag and adds the item's own or a freshly inflated view, so the container's menu
 * views end up in list order. onGlobalLayout recomputes the title's maximum width from the widths
 * of the visible buttons. The progress bar is inflated from a ViewStub the first time progress or
 * its state is set and cached afterwards.
 */
package com.ximalaya.ting.android.adsdk.hybridview.imp;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ximalaya.ting.android.adsdk.base.util.AdCommonUtils;
import com.ximalaya.ting.android.adsdk.base.util.FactoryInstaller;
import com.ximalaya.ting.android.adsdk.base.util.ResourceHelper;
import com.ximalaya.ting.android.adsdk.hybridview.HybridSdk;
import com.ximalaya.ting.android.adsdk.hybridview.view.HybridView;
import com.ximalaya.ting.android.adsdk.hybridview.view.MenuItemHolder;
import com.ximalaya.ting.android.adsdk.hybridview.view.TitleBar2;

import java.io.File;
import java.util.LinkedList;

public class DefaultTitleView extends RelativeLayout implements TitleBar2, View.OnClickListener, ViewTreeObserver.OnGlobalLayoutListener {

    protected TextView titleView;
    protected HybridView hybridView;
    protected BackListener backListener;
    protected View backButton;
    protected View closeButton;
    protected ImageView backIcon;

    protected ViewGroup menuContainer;
    /**
     * Null until the first addMenuItem; holds at most one item per itemTag, with new tags at the
     * front.
     */
    protected LinkedList<MenuItemHolder> menuItems;
    /**
     * Null until getProgressBar inflates the stub.
     */
    protected ProgressBar progressBar;

    public DefaultTitleView(Context context, HybridView view) {
        super(context);
        this.hybridView = view;
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater = FactoryInstaller.wrapInflater(inflater);
        // inflate with a root returns that root, so child is this view and child.findViewById and
        // findViewById search the same tree.
        View child = inflater.inflate(ResourceHelper.getLayoutId(context, "xm_ad_view_hybrid_title"), this);
        titleView = child.findViewById(ResourceHelper.getId(context, "comp_actionbar_title"));

        backButton = child.findViewById(ResourceHelper.getId(context, "comp_actionbar_back"));
        backButton.setOnClickListener(this);
        closeButton = child.findViewById(ResourceHelper.getId(context, "comp_actionbar_close"));
        closeButton.setOnClickListener(this);
        backIcon = findViewById(ResourceHelper.getId(context, "iv_comp_back"));

        menuContainer = (ViewGroup) findViewById(ResourceHelper.getId(context, "comp_actionbar_content"));
    }

    @Override
    public void setTitle(String title) {
        if (titleView != null) {
            titleView.setText(title);
            // Setting a title also makes the title text visible, even if it was hidden before.
            titleView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setTitleState(int visible) {
        // Takes a View visibility constant and applies it to the whole bar, not just the title
        // text.
        setVisibility(visible);
    }

    @Override
    public void setOnBackListener(BackListener backListener) {
        this.backListener = backListener;
    }

    @Override
    public void setCloseState(int visibility) {
        // The title gets 200dp when the close button shows and 260dp when it does not; a later
        // onGlobalLayout pass can overwrite either value.
        if (visibility == View.VISIBLE) {
            titleView.setMaxWidth(AdCommonUtils.dpToPx(getContext(), 200.0f));
        } else {
            titleView.setMaxWidth(AdCommonUtils.dpToPx(getContext(), 260.0f));
        }
        if (closeButton != null) {
            closeButton.setVisibility(visibility);
        }
    }

    @Override
    public final void addMenuItem(MenuItemHolder holder) {
        if (menuItems == null) {
            menuItems = new LinkedList<MenuItemHolder>();
        }
        // A matching tag is replaced in place and keeps its position, while a new tag goes to the
        // front: with [a, b], adding c gives [c, a, b], and adding a new a gives [c, a', b].
        boolean newmenu = true;
        for (int index = 0; index < menuItems.size(); ++index) {
            // equals is called on the stored item's tag, so stored items need a non-null itemTag.
            if (menuItems.get(index).itemTag.equals(holder.itemTag)) {
                newmenu = false;
                menuItems.set(index, holder);
                break;
            }
        }
        if (newmenu) {
            menuItems.addFirst(holder);
        }
        refreshMenu();
    }

    @Override
    public final void removeMenuItem(String itemTag) {
        if (menuItems == null) {
            return;
        }
        for (int index = 0; index < menuItems.size(); ++index) {
            if (menuItems.get(index).itemTag.equals(itemTag)) {
                // Only the first match is removed, and the menu is redrawn only when something was
                // removed.
                menuItems.remove(index);
                refreshMenu();
                break;
            }
        }
    }

    @Override
    public final void clearTitle() {
        // Does nothing before the first addMenuItem, because menuItems is still null then.
        if (menuItems != null) {
            menuItems.clear();
            refreshMenu();
        }
    }

    @Override
    public final MenuItemHolder getMenuItem(String itemTag) {
        if (menuItems == null) {
            // Null means either no item has been added yet or no item has this tag.
            return null;
        }
        for (int index = 0; index < menuItems.size(); ++index) {
            MenuItemHolder next = menuItems.get(index);
            if (next.itemTag.equals(itemTag)) {
                return next;
            }
        }
        return null;
    }

    @Override
    public final View getView() {
        return this;
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Button ids are looked up by resource name on each click and compared with the clicked
        // view's id.
        if (id == ResourceHelper.getId(getContext(), "comp_actionbar_back")) {
            // A listener returning true consumes the back press; otherwise, when the page cannot
            // go back, it is closed.
            if (backListener != null && backListener.onBack()) {
                return;
            }
            // goBack returning false means there was no page to go back to, so the back button
            // closes the hybrid view instead.
            if (hybridView != null && !hybridView.goBack()) {
                hybridView.close();
            }
        } else if (id == ResourceHelper.getId(getContext(), "comp_actionbar_close")) {
            if (hybridView != null) {
                hybridView.close();
            }
        }
    }

    @Override
    public void onGlobalLayout() {
        int minTItleWidth = getMinTitleWidth(getContext());
        // A button's getWidth is 0 until it has been laid out, so the reserved width grows once
        // real sizes exist.
        int screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;

        int blockWidth = 0;
        if (backButton != null && backButton.getVisibility() == View.VISIBLE) {
            blockWidth += backButton.getWidth();
        }
        if (closeButton != null && closeButton.getVisibility() == View.VISIBLE) {
            blockWidth += closeButton.getWidth();
        }
        if (titleView != null) {
            // The combined button width is reserved on both sides; for example, a 1080px screen
            // with two 120px buttons gives 1080 - 480 = 600, and at density 3 the 480px minimum
            // leaves 600, while two 300px buttons give a negative value and fall back to 480.
            int titleMaxWidth = Math.max(minTItleWidth, screenWidth - 2 * blockWidth);
            // setMaxWidth asks for a new layout, which fires onGlobalLayout again, so an unchanged
            // value is skipped to keep that from repeating.
            if (titleMaxWidth != titleView.getMaxWidth()) {
                titleView.setMaxWidth(titleMaxWidth);
            }
        }
    }

    private static int getMinTitleWidth(Context context) {
        if (context == null) {
            // Without a context no density is known, so a fixed pixel value is used.
            return 240;
        } else {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            // 160dp converted to pixels and rounded to nearest; at density 2.75 that is 440.5,
            // which truncates to 440.
            return (int) (160 * metrics.density + 0.5f);
        }
    }

    private void refreshMenu() {
        if (menuItems == null || menuItems.size() == 0 || menuContainer == null) {
            return;
        }
        for (final MenuItemHolder holder : menuItems) {
            // Removing any view already tagged for this item before adding it again keeps a redraw
            // from leaving duplicates.
            View child = menuContainer.findViewWithTag(holder.itemTag);
            if (child != null) {
                menuContainer.removeView(child);
            }
            // A holder's own view is used as given; otherwise a new text-and-icon view is inflated
            // on every refresh.
            child = holder._selfView;
            if (child == null) {
                LayoutInflater inflater = LayoutInflater.from(getContext());
                inflater = FactoryInstaller.wrapInflater(inflater);
                child = inflater.inflate(ResourceHelper.getLayoutId(getContext(), "xm_ad_component_actionbar_menu_text_and_icon"), null);
                TextView textView = child.findViewById(ResourceHelper.getId(getContext(), "comp_actionbar_text"));
                ImageView iconView = child.findViewById(ResourceHelper.getId(getContext(), "comp_actionbar_icon"));
                if (!TextUtils.isEmpty(holder.title)) {
                    iconView.setContentDescription(holder.title);
                }
                textView.setText(holder.title);
                // Style 1 shows the text and the icon each when present; any other style shows
                // only the icon and falls back to the text when there is no icon.
                if (holder.style == 1) {
                    if (!TextUtils.isEmpty(holder.title)) {
                        textView.setVisibility(View.VISIBLE);
                    } else {
                        textView.setVisibility(View.GONE);
                    }
                    // -1 keeps the text color set by the layout.
                    if (holder.textColor != -1) {
                        textView.setTextColor(holder.textColor);
                    }
                    if (!TextUtils.isEmpty(holder.icon)) {
                        iconView.setVisibility(View.VISIBLE);
                        loadIcon(iconView, holder.icon);
                    } else {
                        iconView.setVisibility(View.GONE);
                    }
                } else {
                    textView.setVisibility(View.GONE);
                    if (!TextUtils.isEmpty(holder.icon)) {
                        iconView.setVisibility(View.VISIBLE);
                        loadIcon(iconView, holder.icon);
                    } else {
                        iconView.setVisibility(View.GONE);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
            }
            int defaultSidePadding = 0;
            // setPadding takes pixels, so each menu view gets 20px on its right side only.
            int rightSidePadding = 20;

            child.setPadding(defaultSidePadding, defaultSidePadding, rightSidePadding, defaultSidePadding);
            child.setTag(holder.itemTag);
            child.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.onMenuItemClicked();
                }
            });
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            menuContainer.addView(child, lp);
        }
    }

    private void loadIcon(ImageView iconView, String icon) {
        if (TextUtils.isEmpty(icon)) return;

        // A prefix of "http" also matches https URLs; both are loaded through the SDK image
        // loader.
        if (icon.startsWith("http") || icon.startsWith("https")) {
            HybridSdk.getImageLoader().loadImage(iconView, icon);
        } else if (isLocalFile(icon)) {
            // An existing regular file is decoded directly; any exception is printed and the icon
            // is left unchanged.
            try {
                iconView.setImageDrawable(new BitmapDrawable(getResources(), BitmapFactory.decodeFile(icon)));
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            // Anything else is treated as a drawable resource name resolved through HybridSdk.
            iconView.setImageResource(HybridSdk.getResourceId(icon, "drawable"));
        }
    }

    private static boolean isLocalFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File localFile = new File(path);
        if (localFile.isFile() && localFile.exists()) {
            return true;
        }
        return false;
    }

    @Override
    public void setLoadingProgress(int progress) {
        ProgressBar progressBar = getProgressBar();
        if (progressBar != null) {
            progressBar.setVisibility(VISIBLE);
            progressBar.setProgress(progress);
        }
    }

    @Override
    public void setProgressBarState(int state) {
        ProgressBar progressBar = getProgressBar();
        if (progressBar != null) {
            progressBar.setVisibility(state);
        }
    }

    private ProgressBar getProgressBar() {
        // A ViewStub leaves the hierarchy once inflated, so a later lookup of its id would fail;
        // the cached bar is reused instead.
        if (progressBar != null) return progressBar;

        ViewStub viewStub = findViewById(ResourceHelper.getId(getContext(), "vs_progress_bar"));
        if (viewStub != null) {
            viewStub.setLayoutResource(ResourceHelper.getLayoutId(getContext(), "xm_ad_view_hybrid_progress"));
            LayoutInflater inflater = LayoutInflater.from(getContext());
            inflater = FactoryInstaller.wrapInflater(inflater);
            // Using the wrapped inflater makes the progress layout inflate the same way as the
            // other layouts here.
            viewStub.setLayoutInflater(inflater);
            View progressLayout = viewStub.inflate();
            if (progressLayout != null) {
                progressBar = progressLayout.findViewById(ResourceHelper.getId(getContext(), "hybrid_loading_progressbar"));
            }
        }
        // Still null when the stub or the bar id is not found, which is why both callers check for
        // null.
        return progressBar;
    }

    @Override
    public final void release() {

    }
}
