/*
 * Modal dialog with a title and two text buttons, inflated from a layout with a fixed style. The
 * views are looked up right after the layout is set, so every setter depends on that layout having
 * them; text setters return the dialog for chaining.
 */
package com.ximalaya.ting.android.opensdk.player.sigmob;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ximalaya.ting.android.miyataopensdk.R;

public class AlertDialog extends Dialog {
    TextView tvTitle;
    TextView btCancel;
    TextView btCommit;

    public AlertDialog(Context context) {
        this(context, R.layout.dialog_alert);
    }

    /**
     * The layout must hold TextViews with ids tv_title, btn_cancel and btn_commit, or the matching
     * setters throw NullPointerException.
     */
    public AlertDialog(Context context, int layout) {
        super(context, R.style.CustomDialog);
        setContentView(layout);
        init();
    }

    private void init() {
        tvTitle = (TextView) findViewById(R.id.tv_title);
        btCancel = (TextView) findViewById(R.id.btn_cancel);
        btCommit = (TextView) findViewById(R.id.btn_commit);

        // The back key cannot close it, so closing is left to the button listeners.
        setCancelable(false);
    }

    public AlertDialog setCancelTx(String cancelTx) {
        btCancel.setText(cancelTx);
        return this;
    }

    public AlertDialog setCommitTx(String commitTx) {
        btCommit.setText(commitTx);
        return this;
    }

    /**
     * Replaces any earlier listener and returns nothing, so it ends a setter chain.
     */
    public void setOnCancelClickListener(View.OnClickListener onClickListener) {
        btCancel.setOnClickListener(onClickListener);
    }


    public void setOnCommitClickListener(View.OnClickListener onClickListener) {
        btCommit.setOnClickListener(onClickListener);
    }


    public AlertDialog setTitle(String title) {
        tvTitle.setText(title);
        return this;
    }


}
