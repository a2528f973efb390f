/*
 * Final subclass of AdCheckView. Its three constructors match the standard View constructors and
 * pass straight to the parent, so it can be created in code or inflated from layouts with
 * attributes and a default style.
 */
package com.ximalaya.ting.android.adsdk.external;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ximalaya.ting.android.adsdk.bridge.viewcheck.AdCheckView;

public final class XmNativeAdContainer  extends AdCheckView {

    public XmNativeAdContainer(@NonNull Context context) {
        super(context);
    }

    public XmNativeAdContainer(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public XmNativeAdContainer(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
