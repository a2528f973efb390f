/*
 * Stand-in for the servers the ad SDK's web, download and video parts reach (routes on StubServer):
 * - GET  {base}web/apk/{name}.apk and {base}web/video/{name}.mp4: generated files of a fixed size
 *   whose bytes follow from the name, answering "Range: bytes=N-" with 206 and Content-Range;
 * - GET  {base}web/img/{name}.png: a small PNG; GET {base}web/zip/{name}.zip: a zip with one page;
 * - POST {adse}ting/preload (on the ad service's adse path that AdServer sets up): the preload
 *   materials and landing pages of stubs/data/web/preload.json, without those the request lists as
 *   cached in the same version.
 * Landing pages come from AdServer (its landing/ route).
 * - any  {base}web/report/...: a tracking or report endpoint; it records and answers 200.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class WebServer {
    /** Size of each generated apk file. */
    public static final int APK_SIZE = 256 * 1024;
    /** Size of each generated video file. */
    public static final int VIDEO_SIZE = 64 * 1024;

    private static String base;

    private WebServer() {
    }

    /** Registers the routes once; returns the base URL (ending in "/"). */
    public static synchronized String start() {
        if (base != null) {
            return base;
        }
        StubServer server = StubServer.get();
        base = server.baseUrl();
        server.route("/web/apk/", r -> ranged(r, "application/vnd.android.package-archive", generated(r.path, APK_SIZE)));
        server.route("/web/video/", r -> ranged(r, "video/mp4", generated(r.path, VIDEO_SIZE)));
        server.route("/web/img/", r -> new StubServer.Response(200, "image/png", png()));
        server.route("/web/zip/", r -> new StubServer.Response(200, "application/zip", zip(r.path)));
        server.route("/web/report/", r -> new StubServer.Response(200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8)));
        AdServer.start();
        server.route(java.net.URI.create(System.getProperty("adsdk.adse.url")).getPath() + "ting/preload", WebServer::preload);
        return base;
    }

    /** The bytes of a generated file: a repeating pattern seeded by its path. */
    public static byte[] generated(String path, int size) {
        byte[] bytes = new byte[size];
        int seed = path.hashCode();
        for (int i = 0; i < size; i++) {
            bytes[i] = (byte) (seed + i * 31 + (i >> 8));
        }
        return bytes;
    }

    private static StubServer.Response ranged(StubServer.Request r, String type, byte[] all) {
        String range = r.header("Range");
        if (range != null && range.startsWith("bytes=")) {
            String spec = range.substring("bytes=".length());
            int dash = spec.indexOf('-');
            // A suffix range such as bytes=-500 has an empty start, so parsing throws and the
            // request ends in StubServer's 500 answer, whereas HTTP servers send the last 500
            // bytes for it. Only one range is handled: in bytes=0-9,20-29 the end "9,20-29" also
            // fails to parse.
            int from = Integer.parseInt(spec.substring(0, dash).trim());
            int to = dash + 1 < spec.length() ? Integer.parseInt(spec.substring(dash + 1).trim()) : all.length - 1;
            if (from >= all.length) {
                return new StubServer.Response(416, type, new byte[0]).header("Content-Range", "bytes */" + all.length);
            }
            to = Math.min(to, all.length - 1);
            byte[] part = new byte[to - from + 1];
            System.arraycopy(all, from, part, 0, part.length);
            return new StubServer.Response(206, type, part)
                    .header("Content-Range", "bytes " + from + "-" + to + "/" + all.length)
                    .header("Accept-Ranges", "bytes");
        }
        return new StubServer.Response(200, type, all).header("Accept-Ranges", "bytes");
    }

    private static StubServer.Response preload(StubServer.Request r) throws Exception {
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/data/web/preload.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
        Map<Integer, Integer> cached = new HashMap<>();
        String body = bodyParam(r);
        if (body != null && !body.isEmpty()) {
            JsonObject state = JsonParser.parseString(body).getAsJsonObject();
            if (state.has("cachedMaterials")) {
                for (JsonElement e : state.getAsJsonArray("cachedMaterials")) {
                    JsonObject m = e.getAsJsonObject();
                    cached.put(m.get("id").getAsInt(), m.has("version") ? m.get("version").getAsInt() : 0);
                }
            }
        }
        long now = System.currentTimeMillis();
        JsonArray materials = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("materials")) {
            JsonObject m = e.getAsJsonObject().deepCopy();
            int adId = m.get("adId").getAsInt();
            if (Integer.valueOf(m.get("version").getAsInt()).equals(cached.get(adId))) {
                continue;
            }
            window(m, now);
            for (String key : new String[]{"imgUrls", "videoUrls", "zipUrls"}) {
                JsonArray urls = new JsonArray();
                for (JsonElement u : m.getAsJsonArray(key)) {
                    urls.add(base + u.getAsString());
                }
                m.add(key, urls);
            }
            materials.add(m);
        }
        JsonArray pages = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("landingPages")) {
            JsonObject p = e.getAsJsonObject().deepCopy();
            window(p, now);
            pages.add(p);
        }
        JsonObject out = new JsonObject();
        out.addProperty("ret", 0);
        out.add("data", materials);
        out.add("landingPageResDatas", pages);
        return StubServer.Response.json(out.toString());
    }

    /** The "body" field of the request: the JSON object of a post_json request, or a form field. */
    private static String bodyParam(StubServer.Request r) throws Exception {
        String text = r.bodyText();
        if (text.startsWith("{")) {
            JsonObject o = JsonParser.parseString(text).getAsJsonObject();
            if (o.has("body")) {
                return o.get("body").getAsString();
            }
            return text;
        }
        String form = r.params().get("body");
        return form != null ? URLDecoder.decode(form, "UTF-8") : text;
    }

    private static void window(JsonObject o, long now) {
        long days = o.remove("days").getAsLong();
        o.addProperty("startAt", now - 60_000L);
        o.addProperty("endAt", now + days * 24 * 3600_000L);
    }

    /** A 4x4 opaque orange PNG. */
    private static byte[] png() throws Exception {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < 4; y++) {
            raw.write(0);
            for (int x = 0; x < 4; x++) {
                raw.write(new byte[]{(byte) 0xE6, 0x51, 0x00});
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw.toByteArray());
        deflater.finish();
        byte[] buffer = new byte[256];
        int length = deflater.deflate(buffer);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
        chunk(out, "IHDR", new byte[]{0, 0, 0, 4, 0, 0, 0, 4, 8, 2, 0, 0, 0});
        byte[] idat = new byte[length];
        System.arraycopy(buffer, 0, idat, 0, length);
        chunk(out, "IDAT", idat);
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws Exception {
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        out.write(new byte[]{(byte) (data.length >>> 24), (byte) (data.length >>> 16), (byte) (data.length >>> 8), (byte) data.length});
        out.write(typeBytes);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        long c = crc.getValue();
        out.write(new byte[]{(byte) (c >>> 24), (byte) (c >>> 16), (byte) (c >>> 8), (byte) c});
    }

    private static byte[] zip(String path) throws Exception {
        String name = path.substring(path.lastIndexOf('/') + 1).replace(".zip", "");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            out.setLevel(Deflater.DEFAULT_COMPRESSION);
            out.putNextEntry(new ZipEntry("index.html"));
            out.write(("<html><body>material " + name + "</body></html>").getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
        }
        return bytes.toByteArray();
    }
}
