/* Stand-in for the closed novel SDK's reader: shows the opened book's name and its text, fetched from the book's reader URL on the stand-in server. */
package com.bytedance.novel.pangolin;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import org.json.JSONObject;

public class ReaderActivity extends Activity {
    public static final String EXTRA_NAME = "name";
    public static final String EXTRA_URL = "reader_url";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setTextSize(20);
        title.setText(getIntent().getStringExtra(EXTRA_NAME));
        final TextView text = new TextView(this);
        text.setTextSize(16);
        layout.addView(title);
        layout.addView(text);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(layout);
        setContentView(scroll);
        final String url = getIntent().getStringExtra(EXTRA_URL);
        b.WORKER.execute(() -> {
            String body;
            try {
                body = new JSONObject(b.get(url)).optString("text");
            } catch (Exception e) {
                body = "";
            }
            final String shown = body;
            new Handler(Looper.getMainLooper()).post(() -> text.setText(shown));
        });
    }
}
