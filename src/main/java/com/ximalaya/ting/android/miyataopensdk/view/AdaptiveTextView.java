/*
 * Single-line AppCompat text view that uses uniform autosizing to fit its text to the available
 * width.
 */
package com.ximalaya.ting.android.miyataopensdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A one-line label whose text shrinks to fit its width.
 */
public class AdaptiveTextView extends AppCompatTextView {
    public AdaptiveTextView(Context context) {
        this(context, null);
    }

    public AdaptiveTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A single line makes autosizing shrink the text to fit the width instead of wrapping it.
        setMaxLines(1);
        // Picks the largest size from 8 to 14 sp, in 1 sp steps, that fits. Text too long even at
        // 8 sp stays at 8 sp.
        setAutoSizeTextTypeUniformWithConfiguration(8, 14, 1, TypedValue.COMPLEX_UNIT_SP);
    }
}
