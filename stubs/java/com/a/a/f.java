/*
 * Stand-in for the video cache library that the ad SDK calls under its short class names
 * (com.a.a.f is the proxy cache server; f.a its builder). It keeps each video in a file of the
 * app's cache folder: the first request of a URL starts copying it there and plays the network
 * URL, later requests play the cached file. The folder is kept under the builder's byte limit by
 * removing the oldest files.
 */
package com.a.a;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

public class f {
    private final File dir;
    private final long maxBytes;
    private final Set<String> loading = new HashSet<>();

    f(File dir, long maxBytes) {
        this.dir = dir;
        this.maxBytes = maxBytes;
        dir.mkdirs();
    }

    /** Whether the URL is in the cache. */
    public boolean b(String url) {
        return file(url).exists();
    }

    /** The URL to play: the cached file, or the network URL while it is being cached. */
    public String a(String url) {
        File cached = file(url);
        if (cached.exists()) {
            return Uri.fromFile(cached).toString();
        }
        startCaching(url, cached);
        return url;
    }

    private File file(String url) {
        return new File(dir, md5(url));
    }

    private void startCaching(final String url, final File target) {
        if (url == null || !url.startsWith("http")) {
            return;
        }
        synchronized (loading) {
            if (!loading.add(url)) {
                return;
            }
        }
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                File tmp = new File(target.getPath() + ".download");
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(tmp)) {
                        byte[] buffer = new byte[8192];
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                        }
                    }
                    if (tmp.renameTo(target)) {
                        trim();
                    }
                } catch (Exception e) {
                    tmp.delete();
                } finally {
                    synchronized (loading) {
                        loading.remove(url);
                    }
                }
            }
        }, "video-cache");
        thread.setDaemon(true);
        thread.start();
    }

    private void trim() {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File x, File y) {
                return Long.compare(x.lastModified(), y.lastModified());
            }
        });
        long total = 0;
        for (File file : files) {
            total += file.length();
        }
        for (int i = 0; i < files.length && total > maxBytes; i++) {
            total -= files[i].length();
            files[i].delete();
        }
    }

    private static String md5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return String.valueOf(s.hashCode());
        }
    }

    /** The builder: a(bytes) sets the cache's byte limit, a() builds the server. */
    public static class a {
        private final Context context;
        private long maxBytes = 512L * 1024 * 1024;

        public a(Context context) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }

        public a a(long bytes) {
            this.maxBytes = bytes;
            return this;
        }

        public f a() {
            return new f(new File(context.getCacheDir(), "video-cache"), maxBytes);
        }
    }
}
