/* Stand-in for the closed novel SDK's book-city screen: a list of the books the stand-in server offers; a tap opens the reader. */
package com.bytedance.novel.pangolin;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bytedance.novel.pangolin.data.NovelInfo;

import java.util.List;

public class BookCityFragment extends Fragment {
    private LinearLayout list;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ScrollView scroll = new ScrollView(inflater.getContext());
        list = new LinearLayout(inflater.getContext());
        list.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(list);
        b.WORKER.execute(() -> {
            final List<NovelInfo> books = b.books("novel/sdk/bookcity");
            new Handler(Looper.getMainLooper()).post(() -> show(books));
        });
        return scroll;
    }

    private void show(List<NovelInfo> books) {
        if (getContext() == null) return;
        for (final NovelInfo info : books) {
            TextView row = new TextView(getContext());
            row.setText(info.getName());
            row.setTextSize(16);
            row.setPadding(32, 24, 32, 24);
            row.setOnClickListener(v -> {
                b.b.a(v.getContext(), info);
                b.b.a(info);
            });
            list.addView(row);
        }
    }
}
