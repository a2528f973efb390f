/*
 * Stand-in for the closed novel SDK's entry object (the app calls it as b.b): recommended books,
 * the book-city screen, the reader and exposure reports. Books come from the stand-in server
 * (stubs/java/stubs/server/NovelServer.java, data in stubs/data/novel/books.json), whose base URL
 * the setting novel.sdk.url names; without it every list is empty.
 */
package com.bytedance.novel.pangolin;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.bytedance.novel.pangolin.data.Category;
import com.bytedance.novel.pangolin.data.NovelInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class b {
    public static final b b = new b();

    static final ExecutorService WORKER = Executors.newSingleThreadExecutor();

    /** Books opened in the reader and books reported as shown, in order. */
    public final List<NovelInfo> opened = new ArrayList<>();
    public final List<NovelInfo> exposed = new ArrayList<>();
    private int page = 0;

    /** The book-city screen. */
    public Fragment a() {
        return new BookCityFragment();
    }

    /** Opens the reader on the book. */
    public void a(Context context, NovelInfo info) {
        Intent intent = new Intent(context, ReaderActivity.class);
        intent.putExtra(ReaderActivity.EXTRA_NAME, info.getName());
        intent.putExtra(ReaderActivity.EXTRA_URL, info.getReaderUrl());
        if (!(context instanceof android.app.Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** Records the book as opened (the reading history). */
    public synchronized void a(NovelInfo info) {
        opened.add(info);
    }

    /** Records that the book was shown to the user. */
    public synchronized void b(NovelInfo info) {
        exposed.add(info);
    }

    /** The next page of count recommended books, handed to the callback on a worker thread. */
    public void a(final int count, final Function1<ArrayList<NovelInfo>, Unit> callback) {
        final int asked;
        synchronized (this) {
            asked = page++;
        }
        WORKER.execute(new Runnable() {
            @Override
            public void run() {
                callback.invoke(books("novel/sdk/recommend?count=" + count + "&page=" + asked));
            }
        });
    }

    /** Fetches a book list from the stand-in server; empty on any failure. */
    static ArrayList<NovelInfo> books(String path) {
        ArrayList<NovelInfo> list = new ArrayList<>();
        try {
            JSONArray array = new JSONObject(get(path)).getJSONArray("books");
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                NovelInfo info = new NovelInfo();
                info.setId(o.optString("id"));
                info.setName(o.optString("name"));
                info.setImageUrl(o.optString("cover"));
                info.setReaderUrl(o.optString("readerUrl"));
                info.setChannelID(o.optString("channel"));
                info.setLogID(o.optString("logId"));
                info.setRecommendTxt(o.optString("recommend"));
                JSONArray categories = o.optJSONArray("categories");
                for (int j = 0; categories != null && j < categories.length(); j++) {
                    Category category = new Category();
                    category.setId(categories.getJSONObject(j).optString("id"));
                    category.setName(categories.getJSONObject(j).optString("name"));
                    info.getCategoryList().add(category);
                }
                list.add(info);
            }
        } catch (Exception e) {
            list.clear();
        }
        return list;
    }

    /** GET of a path under novel.sdk.url, or of a full URL. */
    static String get(String pathOrUrl) throws Exception {
        String url = pathOrUrl;
        if (!pathOrUrl.startsWith("http")) {
            String base = System.getProperty("novel.sdk.url");
            if (base == null) throw new IllegalStateException("novel.sdk.url is not set");
            url = base + pathOrUrl;
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            connection.disconnect();
        }
    }
}
