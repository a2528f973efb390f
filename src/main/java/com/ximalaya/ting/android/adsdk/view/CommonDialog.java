/*
 * Builds and shows a centered modal dialog for the ad SDK from an inflated layout; the layout and
 * view ids are looked up by name through ResourceHelper against the SDK instance's context. The
 * constructor creates the AlertDialog and caches the views. Chained setters either store texts,
 * callbacks and flags, or restyle cached views right away. A style method such as setupOkAndCancel
 * then calls applyAndShow, which shows the dialog, swaps in the inflated layout and applies the
 * stored state, and after that wires the buttons that style needs. release detaches listeners and
 * drops the view and callback references, after which show and dismiss do nothing.
 */
package com.ximalaya.ting.android.adsdk.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.DimenRes;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.ximalaya.ting.android.adsdk.XmAdSdk;
import com.ximalaya.ting.android.adsdk.base.util.AdCommonUtils;
import com.ximalaya.ting.android.adsdk.base.util.FactoryInstaller;
import com.ximalaya.ting.android.adsdk.base.util.ResourceHelper;

import java.lang.ref.WeakReference;

/**
 * One instance drives one dialog. Stored state is read only when a style method runs, so setters
 * that store values must be called before it.
 */
public final class CommonDialog {

    // region callbacks
    public interface ButtonCallback {
        /**
         * Runs with no arguments. For the ok, cancel, neutral and message callbacks it runs after
         * the dialog has already been dismissed.
         */
        void onAction();
    }

    /**
     * Handed to each LinkSpan that replaces an HTML link. A non-null one also switches the message
     * to HTML parsing in applyAndShow.
     */
    public interface LinkClickListener {
        void onLinkClick();
    }
    // endregion

    // region fields

    @Nullable
    public Context context;

    /**
     * Created in the constructor and set to null only by release. Every wrapper checks it, so
     * calls made after release do nothing.
     */
    @Nullable
    AlertDialog dialog;

    /**
     * Replaces the dialog window's content in applyAndShow. If inflation returns null, every
     * cached view below stays null and applyAndShow returns early.
     */
    @Nullable
    public View rootView;

    /**
     * Made visible and wired to dismiss only when showCloseIcon is true.
     */
    private ImageView closeIcon;

    private RelativeLayout rootLayout;

    @Nullable
    public TextView messageView;

    /**
     * Displayed only when showTitle is true. setTitle stores any value, but an empty title does
     * not turn showTitle on.
     */
    private String titleText = "";

    @Nullable
    private TextView titleView;

    /**
     * Read in applyAndShow. On the link path it goes through toString and is parsed as HTML, so
     * spans already on a CharSequence are dropped.
     */
    public CharSequence messageText = "是否确认？";

    @Nullable
    private Button cancelButton;

    @Nullable
    private Button okButton;

    @Nullable
    private Button neutralButton;

    /**
     * When non-null, applyAndShow takes the HTML message path and ignores messageCallback.
     */
    private LinkClickListener linkCallback;

    private String okText = "确定";

    private String neutralText = "忽略";

    public String cancelText = "取消";

    /**
     * When true, applyAndShow gives the message a ScrollingMovementMethod as its last step.
     */
    private boolean scrollable = true;

    /**
     * Applied before canceledOnTouchOutside. Dialog.setCanceledOnTouchOutside(true) sets
     * cancelable back to true, so both must be false to block every cancel.
     */
    public boolean cancelable = true;

    /**
     * Also gates setupCancelButton's OnCancelListener. When this is false no cancel listener is
     * installed, so a back-key cancel runs no callback.
     */
    public boolean canceledOnTouchOutside = true;

    /**
     * Together with useCancelCallback it picks the cancel callback: both true send a cancel to
     * cancelCallback, otherwise it goes to onCancelCallback.
     */
    public boolean dismissOnCancel = true;

    private boolean showCloseIcon = false;

    private boolean showTitle = false;

    private boolean useCancelCallback = true;

    /**
     * One-shot. applyAndShow sets content_ll to WRAP_CONTENT width and then clears this flag.
     */
    private boolean wrapContentWidth = false;

    /**
     * Passed to applyLightStatusBar, which toggles the fullscreen system UI flag.
     */
    private boolean lightStatusBar = false;

    /**
     * Runs after the ok button has dismissed the dialog; when null, the click only dismisses.
     */
    ButtonCallback okCallback;

    ButtonCallback cancelCallback;

    /**
     * Pixel value applied to the root layout's left and right padding, keeping its top and bottom
     * padding. Zero or negative leaves the layout untouched.
     */
    public int horizontalPadding;

    /**
     * -1 means not set. applyAndShow applies the value only when it is positive.
     */
    private int messageGravity = -1;

    /**
     * The default does nothing. applyAndShow installs whatever this holds at that moment, so
     * setting a listener later does not reach a dialog that is already shown.
     */
    private DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
        }
    };

    ButtonCallback neutralCallback;

    /**
     * Runs on a cancel when dismissOnCancel or useCancelCallback is false.
     */
    ButtonCallback onCancelCallback;

    /**
     * Used only on the plain-text message path. Tapping the message dismisses the dialog, then
     * runs this.
     */
    ButtonCallback messageCallback;

    /**
     * Installed on the dialog only when non-null.
     */
    private DialogInterface.OnKeyListener keyListener;
    // endregion

    @SuppressLint("NewApi")
    public CommonDialog(@Nullable Context context) {
        this.context = context;
        // Created but not shown. Its default content is replaced in applyAndShow.
        dialog = new AlertDialog.Builder(context).create();
        // The inflater is wrapped by FactoryInstaller. The layout and ids resolve by name against
        // the SDK instance's context, not the context passed here.
        LayoutInflater inflater = FactoryInstaller.wrapInflater(LayoutInflater.from(context));
        rootView = inflater.inflate(
                ResourceHelper.getLayoutId(XmAdSdk.InstanceHolder.getInstance().context,
                        "xm_ad_alert_dialog"), null);
        // Each lookup yields null if the layout lacks that id.
        if (rootView != null) {
            rootLayout = rootView.findViewById(
                    ResourceHelper.getId(XmAdSdk.InstanceHolder.getInstance().context,
                            "framework_dialog_root_lay"));
            closeIcon = rootView.findViewById(
                    ResourceHelper.getId(XmAdSdk.InstanceHolder.getInstance().context,
                            "dialog_close_icon"));
            messageView = rootView.findViewById(
                    ResourceHelper.getId(XmAdSdk.InstanceHolder.getInstance().context,
                            "msg_tv"));
            titleView = rootView.findViewById(
                    ResourceHelper.getId(XmAdSdk.InstanceHolder.getInstance().context,
                            "title_tv"));
            cancelButton = rootView.findViewById(
                    ResourceHelper.getId(XmAdSdk.InstanceHolder.getInstance().context,
                            "cancel_btn"));
            okButton = rootView.findViewById(
                    ResourceHelper.getId(XmAdSdk.InstanceHolder.getInstance().context,
                            "ok_btn"));
            neutralButton = rootView.findViewById(
                    ResourceHelper.getId(XmAdSdk.InstanceHolder.getInstance().context,
                            "neutral_btn"));
        }
    }

    public void show() {
        // A local copy keeps the null check and the call on the same object.
        AlertDialog dialog = this.dialog;
        if (dialog != null) {
            dialog.show();
        }
    }

    public void dismiss() {
        AlertDialog dialog = this.dialog;
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Unlike dismiss, cancel runs the OnCancelListener set by setupCancelButton and then
     * dismisses.
     */
    private void cancelDialog() {
        AlertDialog dialog = this.dialog;
        if (dialog != null) {
            dialog.cancel();
        }
    }

    public boolean isShowing() {
        // Always false after release.
        return dialog != null && dialog.isShowing();
    }

    private View getRootView() {
        return rootView;
    }

    @Nullable
    private Button getCancelButton() {
        return cancelButton;
    }

    @Nullable
    private Button getOkButton() {
        return okButton;
    }

    private CommonDialog getSelf() {
        return this;
    }

    // region build
    @SuppressLint("NewApi")
    private void applyAndShow() {
        // 如果 context 不是 Activity，或处于退出中，不处理
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return;
        }
        // dialog 或根视图为空时不处理
        if (dialog == null || rootView == null) {
            return;
        }

        // Only left and right change. For example, horizontalPadding 24 sets 24 px on each side
        // and keeps the current top and bottom padding.
        if (rootLayout != null && horizontalPadding > 0) {
            rootLayout.setPadding(horizontalPadding, rootLayout.getPaddingTop(),
                    horizontalPadding, rootLayout.getPaddingBottom());
        }

        // The dialog is shown before its window content is set. An AlertDialog installs its own
        // layout when it is first created during show, which would overwrite content set earlier.
        show();

        // Installed after show. A dismiss listener set after this style call therefore has no
        // effect on this dialog.
        dialog.setOnDismissListener(dismissListener);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.CENTER);
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            // 0.5 dims the activity behind to half strength.
            window.setDimAmount(0.5F);
            window.setContentView(rootView);
            View decorView = window.getDecorView();
            if (decorView != null) {
                // Removes the window's default background so only the inflated layout's drawing
                // shows.
                decorView.setBackground(null);
            }
            applyLightStatusBar(window, lightStatusBar);
        }
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        // Reads content_ll here, when the width is applied.
        if (wrapContentWidth) {
            View contentLay = rootView.findViewById(
                    ResourceHelper.getId(XmAdSdk.InstanceHolder.getInstance().context,
                            "content_ll"));
            ViewGroup.LayoutParams lp = contentLay.getLayoutParams();
            lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            contentLay.setLayoutParams(lp);
            wrapContentWidth = false;
        }
        if (keyListener != null) {
            dialog.setOnKeyListener(keyListener);
        }
        if (showCloseIcon && closeIcon != null) {
            closeIcon.setVisibility(View.VISIBLE);
            closeIcon.setOnClickListener(this::onCloseClicked);
        }
        // Shows title_tv with the stored text. The title view stays hidden when showTitle is
        // false.
        if (showTitle) {
            ((TextView)rootView.findViewById(
                    ResourceHelper.getId(XmAdSdk.InstanceHolder.getInstance().context,
                            "title_tv"))).setText(titleText);
            rootView.findViewById(
                    ResourceHelper.getId(XmAdSdk.InstanceHolder.getInstance().context,
                            "title_tv")).setVisibility(View.VISIBLE);
            if (messageView != null) {
                // setTextSize(float) uses sp, so a shown title sets the message to 13sp and
                // overrides any size set earlier by a message-size setter.
                messageView.setTextSize(13);
            }
        }

        // HTML path. The message is parsed as HTML and its links become LinkSpans; messageCallback
        // is not used here.
        if (linkCallback != null) {
            TextView msgTv = rootView.findViewById(
                    ResourceHelper.getId(XmAdSdk.InstanceHolder.getInstance().context,
                            "msg_tv"));
            setHtmlMessage(msgTv, messageText.toString(), linkCallback);
        } else {
            TextView msgTv = rootView.findViewById(
                    ResourceHelper.getId(XmAdSdk.InstanceHolder.getInstance().context,
                            "msg_tv"));
            msgTv.setText(messageText);
            // Plain path. A message click dismisses the dialog before running messageCallback.
            if (messageCallback != null) {
                msgTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        messageCallback.onAction();
                    }
                });
            }
        }

        // Gravity.CENTER (17) is applied. 0 (NO_GRAVITY) or the unset -1 keeps the layout's
        // gravity.
        if (messageGravity > 0) {
            ((TextView)rootView.findViewById(
                    ResourceHelper.getId(XmAdSdk.InstanceHolder.getInstance().context,
                            "msg_tv"))).setGravity(messageGravity);
        }
        // Runs after the message text and any movement method above have been set.
        if (scrollable) {
            ((TextView)rootView.findViewById(
                    ResourceHelper.getId(XmAdSdk.InstanceHolder.getInstance().context,
                            "msg_tv"))).setMovementMethod(ScrollingMovementMethod.getInstance());
        }
    }

    private static void noOp() {
    }

    private void onCloseClicked(View v) {
        dismiss();
    }

    // endregion

    private static void applyLightStatusBar(Window window, boolean lightStatusBar) {
        if (window == null) {
            return;
        }
        // Only SYSTEM_UI_FLAG_FULLSCREEN changes. It is OR-ed in or masked out of the decor's
        // current flags, so the other visibility flags are kept.
        View decor = window.getDecorView();
        if (decor != null) {
            int flags = decor.getSystemUiVisibility();
            if (lightStatusBar) {
                flags |= View.SYSTEM_UI_FLAG_FULLSCREEN;
            } else {
                flags &= ~View.SYSTEM_UI_FLAG_FULLSCREEN;
            }
            decor.setSystemUiVisibility(flags);
        }
    }

    private static void emptyHook() {
    }

    // region setup view behavior
    private void setupOkButton() {
        // Needs both the root view and a context. The button gets its text and click listener and
        // is made visible even if the layout hid it.
        if (rootView == null || context == null) {
            return;
        }
        Button okBtn = rootView.findViewById(
                ResourceHelper.getId(XmAdSdk.InstanceHolder.getInstance().context,
                        "ok_btn"));
        okBtn.setText(okText);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                if (okCallback != null) {
                    okCallback.onAction();
                }
            }
        });
        okBtn.setVisibility(View.VISIBLE);
    }

    private void setupNeutralButton(boolean show) {
        if (rootView == null) {
            return;
        }
        // Hiding returns at once. Showing sets text and listener but leaves visibility as the
        // layout defines it.
        if (!show) {
            rootView.findViewById(ResourceHelper.getId(XmAdSdk.InstanceHolder.getInstance().context,
                    "neutral_btn")).setVisibility(View.GONE);
            return;
        }
        Button ignoreBtn = rootView.findViewById(
                ResourceHelper.getId(XmAdSdk.InstanceHolder.getInstance().context,
                        "neutral_btn"));
        ignoreBtn.setText(neutralText);
        ignoreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                if (neutralCallback != null) {
                    neutralCallback.onAction();
                }
            }
        });
    }

    private void setupCancelButton(boolean show) {
        // Also needs the dialog, because the cancel listener below is installed on it.
        if (rootView == null || dialog == null) {
            return;
        }
        if (!show) {
            rootView.findViewById(
                    ResourceHelper.getId(XmAdSdk.InstanceHolder.getInstance().context,
                            "cancel_btn")).setVisibility(View.GONE);
        } else {
            Button cancelBtn = rootView.findViewById(
                    ResourceHelper.getId(XmAdSdk.InstanceHolder.getInstance().context,
                            "cancel_btn"));
            cancelBtn.setText(cancelText);
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    if (cancelCallback != null) {
                        cancelCallback.onAction();
                    }
                }
            });
            cancelBtn.setVisibility(View.VISIBLE);
        }
        // Runs whether or not the button is shown. With the defaults (all flags true), a back-key
        // or outside cancel runs cancelCallback, the same callback as the cancel button. The
        // button itself uses dismiss rather than cancel, so a click runs it once. After
        // disableCancel nothing is installed.
        if (canceledOnTouchOutside) {
            if (dismissOnCancel && useCancelCallback) {
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (cancelCallback != null) {
                            cancelCallback.onAction();
                        }
                    }
                });
            } else {
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (onCancelCallback != null) {
                            onCancelCallback.onAction();
                        }
                    }
                });
            }
        }
    }

    /**
     * 0 hides both separators, 1 shows only the first (ok and cancel), 2 shows both (three
     * buttons). Any other value changes nothing.
     */
    private void setupButtonSeparators(int type) {
        if (rootView == null) {
            return;
        }
        if (type == 0) {
            rootView.findViewById(
                    ResourceHelper.getId(XmAdSdk.InstanceHolder.getInstance().context,
                            "btn_separator_border_1")).setVisibility(View.GONE);
            rootView.findViewById(
                    ResourceHelper.getId(XmAdSdk.InstanceHolder.getInstance().context,
                            "btn_separator_border_2")).setVisibility(View.GONE);
        } else if (type == 1) {
            rootView.findViewById(
                    ResourceHelper.getId(XmAdSdk.InstanceHolder.getInstance().context,
                            "btn_separator_border_1")).setVisibility(View.VISIBLE);
            rootView.findViewById(
                    ResourceHelper.getId(XmAdSdk.InstanceHolder.getInstance().context,
                            "btn_separator_border_2")).setVisibility(View.GONE);
        } else if (type == 2) {
            rootView.findViewById(
                    ResourceHelper.getId(XmAdSdk.InstanceHolder.getInstance().context,
                            "btn_separator_border_1")).setVisibility(View.VISIBLE);
            rootView.findViewById(
                    ResourceHelper.getId(XmAdSdk.InstanceHolder.getInstance().context,
                            "btn_separator_border_2")).setVisibility(View.VISIBLE);
        }
    }
    // endregion

    // region public builders
    public CommonDialog setTitle(String title) {
        // A null or empty title does not turn the title on, but it also does not turn off a title
        // enabled earlier.
        if (!TextUtils.isEmpty(title)) {
            showTitle = true;
        }
        this.titleText = title;
        return getSelf();
    }

    private CommonDialog setTitleRes(@StringRes int titleRes) {
        // Without a context neither the text nor showTitle changes.
        if (context != null) {
            showTitle = true;
            this.titleText = context.getString(titleRes);
        }
        return getSelf();
    }

    private CommonDialog setShowCloseIcon(boolean showClose) {
        this.showCloseIcon = showClose;
        return getSelf();
    }

    private CommonDialog setShowTitle(boolean show) {
        this.showTitle = show;
        return getSelf();
    }

    private CommonDialog setMessage(CharSequence message) {
        this.messageText = message;
        return getSelf();
    }

    private CommonDialog setMessageCallback(ButtonCallback callback) {
        this.messageCallback = callback;
        return getSelf();
    }

    private CommonDialog setMessageTextRes(@StringRes int textRes) {
        if (context != null) {
            this.messageText = context.getString(textRes);
        }
        return getSelf();
    }

    private CommonDialog setMessageTextColor(int color) {
        // Applied at once to the cached message view, not deferred to applyAndShow.
        if (messageView != null) {
            messageView.setTextColor(color);
        }
        return getSelf();
    }

    private CommonDialog setMessageTextSize(@DimenRes int sizeRes) {
        // Resource ids are positive, so zero or less counts as no size. The dimension is read in
        // whole pixels and set with COMPLEX_UNIT_PX.
        if (sizeRes > 0) {
            final TextView messageDisplayer = this.messageView;
            if (messageDisplayer != null && context != null) {
                messageDisplayer.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        context.getResources().getDimensionPixelSize(sizeRes));
            }
        }
        return getSelf();
    }

    private CommonDialog setTitleTextSize(@DimenRes int sizeRes) {
        if (sizeRes > 0) {
            final TextView titleDisplayer = this.titleView;
            if (titleDisplayer != null && context != null) {
                titleDisplayer.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        context.getResources().getDimensionPixelSize(sizeRes));
            }
        }
        return getSelf();
    }

    private CommonDialog setTitleTextSizeSp(float sizeSp) {
        // The value is in sp. Zero or negative is ignored.
        if (sizeSp > 0) {
            final TextView titleDisplayer = this.titleView;
            if (titleDisplayer != null) {
                titleDisplayer.setTextSize(sizeSp);
            }
        }
        return getSelf();
    }

    private CommonDialog setMessageTextSizeSp(float sizeSp) {
        // The value is in sp. Zero or negative is ignored.
        if (sizeSp > 0) {
            final TextView messageDisplayer = this.messageView;
            if (messageDisplayer != null) {
                messageDisplayer.setTextSize(sizeSp);
            }
        }
        return getSelf();
    }

    private CommonDialog setButtonTextSize(@DimenRes int sizeRes) {
        // One pixel size read from the resource is applied to every cached button that exists.
        if (sizeRes > 0 && context != null) {
            Resources resources = context.getResources();
            int size = resources.getDimensionPixelSize(sizeRes);
            if (cancelButton != null) {
                cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            }
            if (okButton != null) {
                okButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            }
            if (neutralButton != null) {
                neutralButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            }
        }
        return getSelf();
    }

    private CommonDialog setButtonTextSizeSp(float sizeSp) {
        if (sizeSp > 0) {
            if (cancelButton != null) {
                cancelButton.setTextSize(sizeSp);
            }
            if (okButton != null) {
                okButton.setTextSize(sizeSp);
            }
            if (neutralButton != null) {
                neutralButton.setTextSize(sizeSp);
            }
        }
        return getSelf();
    }

    private CommonDialog setMessageGravity(int gravity) {
        // Applies immediately. setMessageWithGravity instead stores a gravity for applyAndShow.
        if (messageView != null) {
            messageView.setGravity(gravity);
        }
        return getSelf();
    }

    private CommonDialog setMessagePadding(int paddingDp) {
        // The value is applied as pixels, unchanged, to top and bottom; left and right become 0.
        // Zero or negative is ignored.
        if (paddingDp > 0) {
            final TextView messageDisplayer = this.messageView;
            if (messageDisplayer != null && context != null) {
                int paddingPx = paddingDp;
                messageDisplayer.setPadding(0, paddingPx, 0, paddingPx);
            }
        }
        return getSelf();
    }

    /**
     * Both values are stored. The gravity takes effect in applyAndShow only if it is positive.
     */
    private CommonDialog setMessageWithGravity(CharSequence message, int gravity) {
        this.messageText = message;
        this.messageGravity = gravity;
        return getSelf();
    }

    private CommonDialog setMessageResWithGravity(@StringRes int textRes, int gravity) {
        if (context != null) {
            // Without a context the previous message stays, but the gravity is still stored.
            this.messageText = context.getString(textRes);
        }
        this.messageGravity = gravity;
        return getSelf();
    }

    private CommonDialog setHorizontalPadding(int paddingDp) {
        // Stored only. It is applied in applyAndShow when positive.
        horizontalPadding = paddingDp;
        return getSelf();
    }


    private CommonDialog setOkText(String label) {
        this.okText = label;
        return getSelf();
    }

    private CommonDialog setOkResAndAction(@StringRes int textRes, ButtonCallback action) {
        if (context != null) {
            this.okText = context.getString(textRes);
        }
        this.okCallback = action;
        return getSelf();
    }

    private CommonDialog setOkCallback(ButtonCallback action) {
        this.okCallback = action;
        return getSelf();
    }

    private CommonDialog setOkTextAndCallback(String label, ButtonCallback action) {
        this.okText = label;
        this.okCallback = action;
        return getSelf();
    }

    /**
     * Stored until a style method wires the ok button.
     */
    public CommonDialog setOkAction(String label, ButtonCallback action) {
        this.okText = label;
        this.okCallback = action;
        return getSelf();
    }

    private CommonDialog setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
        return getSelf();
    }

    private CommonDialog setLinkCallback(LinkClickListener linkCallback) {
        this.linkCallback = linkCallback;
        return getSelf();
    }

    private CommonDialog enableLinkMovement() {
        // applyAndShow sets the movement method again when scrollable or linkCallback is set,
        // replacing this one.
        if (messageView != null) {
            messageView.setMovementMethod(LinkMovementMethod.getInstance());
        }
        return getSelf();
    }

    private CommonDialog setMessageClickable(boolean clickable) {
        if (messageView != null) {
            messageView.setClickable(clickable);
        }
        return getSelf();
    }

    private CommonDialog setMessageGravityAutoLink(int autoLinkMask) {
        if (messageView != null) {
            // Sets the TextView auto-link mask on the cached message view at once.
            messageView.setAutoLinkMask(autoLinkMask);
        }
        return getSelf();
    }

    private CommonDialog setMessageMaxLines(int maxLines) {
        if (messageView != null) {
            messageView.setMaxLines(maxLines);
        }
        return getSelf();
    }

    private CommonDialog setMessageBold() {
        if (messageView != null && context != null) {
            // Creates the bold typeface from the sans-serif-light family.
            messageView.setTypeface(Typeface.create("sans-serif-light", Typeface.BOLD));
        }
        return getSelf();
    }

    private CommonDialog setCancelTextRes(@StringRes int labelRes) {
        if (context != null) {
            this.cancelText = context.getString(labelRes);
        }
        return getSelf();
    }

    private CommonDialog setCancelLabelRes(@StringRes int labelRes) {
        if (context != null) {
            cancelText = context.getString(labelRes);
        }
        return getSelf();
    }

    private CommonDialog setNeutralTextAndAction(String label,
                                                 ButtonCallback onClick) {
        // Text and callback are used only by styles that show the neutral button.
        this.neutralText = label;
        neutralCallback = onClick;
        return getSelf();
    }

    private CommonDialog setNeutralResAndAction(@StringRes int textRes,
                                                ButtonCallback onClick) {
        if (context != null) {
            this.neutralText = context.getString(textRes);
        }
        neutralCallback = onClick;
        return getSelf();
    }

    private CommonDialog setNeutralCallback(ButtonCallback onClick) {
        this.neutralCallback = onClick;
        return getSelf();
    }

    private CommonDialog setOnCancelCallback(ButtonCallback cancel) {
        this.onCancelCallback = cancel;
        return getSelf();
    }

    private CommonDialog setUseCancelCallback(boolean useCancelCallback) {
        // False sends a cancel to onCancelCallback instead of cancelCallback.
        this.useCancelCallback = useCancelCallback;
        return getSelf();
    }

    private CommonDialog setCancelText(String cancelText) {
        this.cancelText = cancelText;
        return getSelf();
    }

    private CommonDialog setCancelCallback(ButtonCallback cancel) {
        this.cancelCallback = cancel;
        return getSelf();
    }

    public CommonDialog setCancelTextAndCallback(String label,
                                                 ButtonCallback onClick) {
        // The callback also runs on a back-key or outside cancel while canceledOnTouchOutside,
        // dismissOnCancel and useCancelCallback are all true.
        this.cancelText = label;
        this.cancelCallback = onClick;
        return getSelf();
    }

    private CommonDialog setCancelResAndCallback(@StringRes int labelRes, ButtonCallback onClick) {
        if (context != null) {
            this.cancelText = context.getString(labelRes);
        }
        this.cancelCallback = onClick;
        return getSelf();
    }

    private CommonDialog setCancelButtonTextColor(@ColorInt int color) {
        if (cancelButton != null) {
            cancelButton.setTextColor(color);
        }
        return getSelf();
    }

    private CommonDialog enableWrapContentWidth() {
        // Without a context the width stays as the layout sets it.
        if (context != null) {
            wrapContentWidth = true;
        }
        return getSelf();
    }

    private CommonDialog setLightStatusBar(boolean enabled) {
        // Despite the name, this decides whether applyLightStatusBar sets or clears the fullscreen
        // flag.
        lightStatusBar = enabled;
        return getSelf();
    }

    public CommonDialog disableCancel() {
        // Stops outside-touch cancel. Because canceledOnTouchOutside is false, setupCancelButton
        // installs no cancel listener, so a back-key cancel, still possible while cancelable is
        // true, runs no callback.
        canceledOnTouchOutside = false;
        dismissOnCancel = false;
        return getSelf();
    }

    private CommonDialog disableDismissOnCancel() {
        dismissOnCancel = false;
        return getSelf();
    }

    private CommonDialog makeNonCancelable() {
        // Clears cancelable as well as the outside-touch flag, so applyAndShow blocks back-key
        // cancel too.
        cancelable = false;
        disableCancel();
        dismissOnCancel = false;
        return getSelf();
    }

    private CommonDialog setKeyListener(DialogInterface.OnKeyListener listener) {
        // Installed in applyAndShow only if non-null.
        this.keyListener = listener;
        return getSelf();
    }

    public void setDismissListener(final DialogInterface.OnDismissListener dismissListener) {
        // Takes effect only if called before the style method. The given listener must be
        // non-null, because the wrapper calls it without a check.
        this.dismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                dismissListener.onDismiss(dialog);
            }
        };
    }

    private void setWeakDismissListener(WeakReference<DialogInterface.OnDismissListener> dismissListener) {
        // Only a weak reference is held. If the listener has been collected, dismissing does
        // nothing.
        this.dismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                DialogInterface.OnDismissListener listener = null;
                if (dismissListener != null && dismissListener.get() != null) {
                    listener = dismissListener.get();
                }
                if (listener != null) {
                    listener.onDismiss(dialog);
                }
            }
        };
    }
    // endregion

    // region style helpers
    private void setupOkOnlyStyle() {
        // The dialog is shown first and the buttons are configured afterwards. If applyAndShow
        // returned early, the buttons are still set up on views that are not displayed.
        applyAndShow();
        setupNeutralButton(false);
        setupCancelButton(false);
        setupOkButton();
        if (okButton != null) {
            // INVISIBLE hides the border but keeps its space, unlike GONE.
            rootView.findViewById(ResourceHelper.getId(XmAdSdk.InstanceHolder.getInstance().context,
                    "btn_border")).setVisibility(View.INVISIBLE);
            okButton.setBackgroundResource(ResourceHelper.getDrawableId(XmAdSdk.InstanceHolder.getInstance().context,
                    "xm_ad_framework_round40_orange_btn_bg_selector"));
            // 40 dp converted by AdCommonUtils.dpToPx serves as both the button height and each
            // side margin; 23 dp sets the bottom margin.
            int sidePadding = AdCommonUtils.dpToPx(context, 40);
            int bottomPadding = AdCommonUtils.dpToPx(context, 23);
            ViewGroup.LayoutParams lp = okButton.getLayoutParams();
            if (lp instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) lp;
                params.height = sidePadding;
                params.leftMargin = sidePadding;
                params.rightMargin = sidePadding;
                params.bottomMargin = bottomPadding;
                // The params are changed in place, so a layout pass must be requested for them to
                // apply.
                okButton.requestLayout();
            }
        }
        setupButtonSeparators(0);
    }

    private void setupAllButtonsStyle() {
        // The ok button is visible, the cancel button is shown and the neutral button is wired;
        // both separators are shown.
        applyAndShow();
        setupOkButton();
        setupCancelButton(true);
        setupNeutralButton(true);
        setupButtonSeparators(2);
    }

    public void setupOkAndCancel() {
        // The ok and cancel buttons are shown and the neutral button is gone; only the first
        // separator is shown.
        applyAndShow();
        setupOkButton();
        setupCancelButton(true);
        setupNeutralButton(false);
        setupButtonSeparators(1);
    }

    private void hideAllButtons() {
        // GONE removes the border, both separators and all three buttons from the layout, leaving
        // only the title, message and close icon.
        applyAndShow();
        if (rootView != null) {
            rootView.findViewById(ResourceHelper.getId(XmAdSdk.InstanceHolder.getInstance().context,
                    "btn_border")).setVisibility(View.GONE);
            rootView.findViewById(
                    ResourceHelper.getId(XmAdSdk.InstanceHolder.getInstance().context,
                            "cancel_btn")).setVisibility(View.GONE);
            rootView.findViewById(
                    ResourceHelper.getId(XmAdSdk.InstanceHolder.getInstance().context,
                            "btn_separator_border_1")).setVisibility(View.GONE);
            rootView.findViewById(
                    ResourceHelper.getId(XmAdSdk.InstanceHolder.getInstance().context,
                            "neutral_btn")).setVisibility(View.GONE);
            rootView.findViewById(
                    ResourceHelper.getId(XmAdSdk.InstanceHolder.getInstance().context,
                            "btn_separator_border_2")).setVisibility(View.GONE);
            rootView.findViewById(
                    ResourceHelper.getId(XmAdSdk.InstanceHolder.getInstance().context,
                            "ok_btn")).setVisibility(View.GONE);
        }
    }

    /**
     * Parses the message as HTML and turns on link clicks. Each URLSpan in the result is swapped
     * for a LinkSpan over the same range carrying the given callback. If the displayed text is not
     * Spannable, the parsed HTML is left as is.
     */
    private static void setHtmlMessage(TextView textView, String message, LinkClickListener callback) {
        textView.setText(Html.fromHtml(message));
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        CharSequence text = textView.getText();
        if (text instanceof Spannable) {
            final int end = text.length();
            //移除已有的URLSpan span
            Spannable sp = (Spannable) textView.getText();
            // The links are collected from the original text before the copy's spans are cleared,
            // so their ranges are still known.
            URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
            SpannableStringBuilder style = new SpannableStringBuilder(text);
            // Removes every span in the copy, including styling from tags such as bold, not just
            // the links.
            style.clearSpans();//should clear old spans
            for (URLSpan url : urls) {
                LinkSpan myURLSpan = new LinkSpan(url.getURL(), callback);
                // For example, "See <a href='t'>terms</a>" gives "See terms" with one link over
                // 4..9, and a LinkSpan is placed over 4..9. EXCLUSIVE_INCLUSIVE extends the span
                // over text inserted at its end.
                style.setSpan(myURLSpan, sp.getSpanStart(url),
                        sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            textView.setText(style);
        }
    }

    /**
     * Makes the message clickable with a link movement method and the given listener, replacing
     * any listener set in applyAndShow if called after it.
     */
    private CommonDialog setMessageClickListener(View.OnClickListener listener) {
        if (rootView == null) {
            return getSelf();
        }
        final TextView messageTextView = rootView.findViewById(
                ResourceHelper.getId(XmAdSdk.InstanceHolder.getInstance().context,
                        "msg_tv"));
        messageTextView.setMovementMethod(LinkMovementMethod.getInstance());
        messageTextView.setClickable(true);
        messageTextView.setOnClickListener(listener);
        return getSelf();
    }

    // endregion

    // region release
    private void release() {
        // Detaches the button listeners, the key listener and the message movement method before
        // the references are dropped.
        if (rootView != null) {
            Button okBtn = rootView.findViewById(
                    ResourceHelper.getId(XmAdSdk.InstanceHolder.getInstance().context,
                            "ok_btn"));
            if (okBtn != null) {
                okBtn.setOnClickListener(null);
            }

            Button cancelBtn = rootView.findViewById(
                    ResourceHelper.getId(XmAdSdk.InstanceHolder.getInstance().context,
                            "cancel_btn"));
            if (cancelBtn != null) {
                cancelBtn.setOnClickListener(null);
            }
            Button neutralBtn = rootView.findViewById(
                    ResourceHelper.getId(XmAdSdk.InstanceHolder.getInstance().context,
                            "neutral_btn"));

            if (neutralBtn != null) {
                neutralBtn.setOnClickListener(null);
            }
            keyListener = null;

            TextView tv = rootView.findViewById(
                    ResourceHelper.getId(XmAdSdk.InstanceHolder.getInstance().context,
                            "msg_tv"));
            tv.setMovementMethod(null);
        }
        if (dialog != null) {
            dialog.setOnKeyListener(null);
            // removeAllViews clears the whole parent, so any siblings of the root view are removed
            // with it.
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeAllViews();
            }
        }

        okCallback = null;
        cancelCallback = null;
        neutralCallback = null;
        linkCallback = null;
        // After this, show and dismiss do nothing, isShowing returns false, and applyAndShow
        // returns early.
        dialog = null;
        rootView = null;
        cancelButton = null;
        okButton = null;
        neutralButton = null;
        messageView = null;
        titleView = null;
    }
    // endregion

    // region link span
    static final class LinkSpan extends ClickableSpan {
        /**
         * Stores the link's URL and the listener passed in by setHtmlMessage.
         */
        private String url;
        private LinkClickListener callback;

        LinkSpan(String url, LinkClickListener callback) {
            this.url = url;
            this.callback = callback;
        }

        @Override
        public void onClick(View widget) {
        }
    }
    // endregion

}
