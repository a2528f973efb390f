/*
 * A plain Dialog subclass with one constructor, plus a nested Builder that takes a context and
 * stores nothing.
 */
package com.smart.app.jijia.novel.ui;

import android.app.Dialog;
import android.content.Context;

import androidx.annotation.NonNull;

public class CustomViewDialog extends Dialog {
    public CustomViewDialog(@NonNull Context context) {
        super(context);
    }

    public static class Builder {
        public Builder(Context context) {

        }
    }
}
