/*
 * A plain dialog for a Pangle express ad's dislike options. It lists one text row per filter word,
 * plus a row for the personalization prompt when there is one. The rows are built once in the
 * constructor. Each row closes the dialog and then tells its listener. The listeners are read at
 * click time, so they can be set after the dialog is built.
 */
package com.smart.system.advertisement.feed;

import android.app.Dialog;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.DislikeInfo;
import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.PersonalizationPrompt;

/**
 * The dislike dialog of a Pangle express ad: one row per reason the ad offers, and a row for the
 * personalization prompt when there is one.
 */
public class DislikeDialog extends Dialog {
    private final DislikeInfo dislikeInfo;
    private DislikeItemClickListener itemClickListener;
    private PersonalizationClickListener personalizationClickListener;

    public interface DislikeItemClickListener {
        void onItemClick(FilterWord filterWord);
    }

    public interface PersonalizationClickListener {
        void onPersonalizationClick(PersonalizationPrompt personalizationPrompt);
    }

    public DislikeDialog(Context context, DislikeInfo dislikeInfo) {
        super(context);
        this.dislikeInfo = dislikeInfo;
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        // A null DislikeInfo or a null word list adds no reason rows. With no prompt either, the
        // dialog shows an empty list.
        if (dislikeInfo != null && dislikeInfo.getFilterWords() != null) {
            for (final FilterWord word : dislikeInfo.getFilterWords()) {
                TextView row = new TextView(context);
                row.setText(word.getName());
                // dismiss() runs first, so the dialog closes even when no listener is set. The
                // clicked word is the one captured by this row's lambda.
                row.setOnClickListener(v -> {
                    dismiss();
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(word);
                    }
                });
                list.addView(row);
            }
        }
        if (dislikeInfo != null && dislikeInfo.getPersonalizationPrompt() != null) {
            TextView row = new TextView(context);
            row.setText(dislikeInfo.getPersonalizationPrompt().getName());
            // The prompt is fetched again from DislikeInfo at click time rather than captured when
            // the row was built.
            row.setOnClickListener(v -> {
                dismiss();
                if (personalizationClickListener != null) {
                    personalizationClickListener.onPersonalizationClick(dislikeInfo.getPersonalizationPrompt());
                }
            });
            list.addView(row);
        }
        setContentView(list);
    }

    /**
     * May be set after the dialog is built; the last one set is the one the row clicks call.
     */
    public void setDislikeItemClickListener(DislikeItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setPersonalizationClickListener(PersonalizationClickListener listener) {
        this.personalizationClickListener = listener;
    }
}
