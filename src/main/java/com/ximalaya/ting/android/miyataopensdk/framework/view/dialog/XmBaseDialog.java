package com.ximalaya.ting.android.miyataopensdk.framework.view.dialog;

import android.app.Dialog;
import android.content.Context;

/**
 * The base of the SDK's plain dialogs.
 */
public class XmBaseDialog extends Dialog {
    /**
     * themeResId is a style resource that sets the dialog window's look.
     */
    public XmBaseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }
}
