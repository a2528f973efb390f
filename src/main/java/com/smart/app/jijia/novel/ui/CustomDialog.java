/*
 * Builds a full-width dialog anchored to the bottom of the screen from a fixed layout. Builder
 * collects a title, a message or custom view, up to two buttons with their listeners and weights,
 * and cancelability. create() inflates the layout, shows or hides each part according to what was
 * set, wires each button's clicks to its listener with the built dialog, and sizes the window.
 * CustomDialog itself adds only constructors to Dialog.
 */
package com.smart.app.jijia.novel.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.media.R;

import com.smart.app.jijia.novel.util.DensityUtil2;

public class CustomDialog extends Dialog {
    public CustomDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public CustomDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Each setter only stores its value and returns the builder for chaining. Nothing takes effect
     * until create(), so a later call to the same setter overwrites an earlier one.
     */
    public static class Builder {
        private Context context;
        private String title;
        private String positiveText;
        private String negativeText;
        private CharSequence message;
        /**
         * -1 means no scaling. Any other value rescales the button and message text in create().
         */
        private float textScale = -1;
        /**
         * These become LinearLayout weights for the two buttons; equal weights split the button
         * row evenly.
         */
        private float positiveWeight = 1;
        private float negativeWeight = 1;
        private View customView;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;
        private DialogInterface.OnKeyListener keyListener;

        /**
         * Defaults to false, so unless setCancelable(true) is called, the back key and touches
         * outside the dialog do not cancel it.
         */
        private boolean cancelable;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveButton(String positiveText,
                                         DialogInterface.OnClickListener listener) {
            // The plain setters use weight 1, the same as the default, so mixing the plain and
            // weighted forms keeps the split predictable.
            setPositiveButtonWeighted(positiveText, 1, listener);
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setPositiveButtonWeighted(String positiveText, float weight,
                                                 DialogInterface.OnClickListener listener) {
            this.positiveText = positiveText;
            this.positiveListener = listener;
            positiveWeight = weight;
            return this;
        }

        public Builder setCustomView(View view) {
            this.customView = view;
            return this;
        }

        public Builder setNegativeButton(String negativeText,
                                         DialogInterface.OnClickListener listener) {
            setNegativeButtonWeighted(negativeText, 1, listener);
            return this;
        }

        public Builder setNegativeButtonWeighted(String negativeText, float weight,
                                                 DialogInterface.OnClickListener listener) {
            this.negativeText = negativeText;
            this.negativeListener = listener;
            negativeWeight = weight;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public CustomDialog create() {
            // The system font scale, used below to cancel it out before textScale is applied.
            float fontScale = context.getResources().getConfiguration().fontScale;

            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            final CustomDialog dialog = new CustomDialog(context, 2131755233);
            View layout = inflater.inflate(2131427411, null);
            dialog.addContentView(layout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT));

            TextView titleView = (TextView) layout.findViewById(R.id.title);
            // A null or empty title hides the title view entirely.
            if (TextUtils.isEmpty(this.title)) {
                titleView.setVisibility(View.GONE);
            } else {
                titleView.setText(this.title);
            }

            TextView buttonView = (TextView) layout.findViewById(2131231830);
            // Only null hides the button; an empty string still shows a blank button that takes
            // its share of the row.
            if (this.positiveText != null) {
                buttonView.setText(this.positiveText);
                // Width 0 with a weight lets the LinearLayout share the row by weight: weights 1
                // and 2 give the buttons one third and two thirds of its width.
                buttonView.setLayoutParams(new LinearLayout.LayoutParams(0,
                        LayoutParams.MATCH_PARENT, positiveWeight));
                // With text but no listener, the button shows and a tap does nothing. The dialog
                // is never dismissed automatically, so a listener has to call dismiss() itself.
                if (positiveListener != null) {
                    buttonView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The listener receives the built dialog and BUTTON_POSITIVE, which is
                            // what lets it dismiss or inspect the dialog.
                            positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                        }
                    });
                }

                // For sp text, getTextSize already includes fontScale. Dividing it out and
                // multiplying by textScale replaces the system scale: 32 px at fontScale 2.0 with
                // textScale 1.0 becomes 16 px.
                if (textScale != -1) {
                    buttonView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            buttonView.getTextSize() / fontScale * textScale);
                }
            } else{
                // positive gone.
                buttonView.setVisibility(View.GONE);
            }

            buttonView = (TextView) layout.findViewById(2131231715);
            if (this.negativeText != null) {
                buttonView.setText(this.negativeText);
                LinearLayout.LayoutParams layoutParam =  new LinearLayout.LayoutParams(0,
                        LayoutParams.MATCH_PARENT, negativeWeight);
                // Only the negative button gets this 10 dp margin on its right side.
                layoutParam.rightMargin = DensityUtil2.dp2px(context,10);
                buttonView.setLayoutParams(layoutParam);
                if (negativeListener != null) {
                    buttonView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                        }
                    });
                }

                if (textScale != -1) {
                    buttonView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            buttonView.getTextSize() / fontScale * textScale);
                }
            } else {
                // negative gone.
                buttonView.setVisibility(View.GONE);
            }

            LinearLayout buttonParent = (LinearLayout) layout.findViewById(2131230896);
            // With neither button set, the whole row is hidden so no empty strip remains.
            // Otherwise requestLayout makes the row re-measure with the new weighted params.
            if (this.negativeText == null && this.positiveText == null){
                buttonParent.setVisibility(View.GONE);
            }else {
                buttonParent.requestLayout();
            }

            // A message takes precedence; customView is used only when message is null, and
            // setting both shows just the message.
            if (message != null) {
                TextView textView = (TextView) layout.findViewById(com.bun.miitmdid.R.id.message);
                textView.setText(message);

                // LinkMovementMethod makes links in a spanned message clickable, and the
                // transparent highlight removes the tint shown when a link is pressed.
                textView.setMovementMethod(LinkMovementMethod.getInstance());
                textView.setHighlightColor(Color.TRANSPARENT);

                if (textScale != -1) {
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            textView.getTextSize() / fontScale * textScale);
                }
            } else if (customView != null) {
                ViewGroup group = (ViewGroup) layout.findViewById(com.bun.miitmdid.R.id.content);
                // The content container's default children are cleared so the custom view replaces
                // them rather than stacking below them.
                group.removeAllViews();
                group.addView(customView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                        LayoutParams.MATCH_PARENT));
            }

            dialog.setContentView(layout);
            dialog.setCancelable(cancelable);
            dialog.setOnKeyListener(keyListener);

            Window window = dialog.getWindow();
            // Bottom gravity with MATCH_PARENT width and WRAP_CONTENT height gives a full-width
            // sheet as tall as its content. setAttributes is what applies the changed params to
            // the window.
            window.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = LayoutParams.MATCH_PARENT;
            layoutParams.height = LayoutParams.WRAP_CONTENT;
            window.setAttributes(layoutParams);
            return dialog;

        }
    }
}
