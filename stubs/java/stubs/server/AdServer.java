/*
 * Stand-in for the ad SDK's ad service (routes on StubServer under {base}xmad/):
 * - POST adse/adx/init: the app's slots (stubs/data/core/ads.json) and a global config whose
 *   cookie domain list holds this machine; an unknown app id gets ret 1;
 * - POST adse/adx/ad?slotId=: ads built from the request's slot and the slot's templates, each with
 *   a cover served here, a landing page (unless the template gives clickType, linkType, link or
 *   realLink), and show and click report URLs; a slot the app doesn't have gets ret 1, a slot
 *   without templates an empty list;
 * - GET adse/nonce: fresh click nonces; POST adse/ting/preload: nothing to preload;
 * - POST behavior/api/v1/adRealTime (gzip), POST action/ad-action/feedback, GET
 *   action/ad-action/download, GET report/...: recorded (StubServer keeps every request);
 * - POST update/dog-portal/check/ad: the SDK update check, answered "no update";
 * - GET cover/{adid}.png: a solid placeholder in the template's colour; GET landing/{adid}: a page.
 * The SDK is pointed here by the settings that settings() returns (see start()).
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.GZIPInputStream;

public final class AdServer {
    private static String base;
    private static final AtomicLong responseIds = new AtomicLong(1000);
    /** The click and show nonces handed out. */
    public static final List<String> issuedNonces = new CopyOnWriteArrayList<>();

    private AdServer() {
    }

    /** Registers the routes once, sets the SDK's host settings and returns the base URL. */
    public static synchronized String start() {
        if (base == null) {
            StubServer server = StubServer.get();
            base = server.baseUrl() + "xmad/";
            server.route("/xmad/adse/adx/init", r -> init(r.bodyText()));
            server.route("/xmad/adse/adx/ad", r -> ad(r.query.get("slotId"), r.bodyText()));
            server.route("/xmad/adse/nonce", r -> nonces());
            server.route("/xmad/adse/ting/preload", r -> StubServer.Response.json("{\"ret\":0,\"data\":[],\"landingPageResDatas\":[]}"));
            server.route("/xmad/behavior/", r -> ok());
            server.route("/xmad/action/", r -> ok());
            server.route("/xmad/report/", r -> new StubServer.Response(200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8)));
            server.route("/xmad/update/", r -> StubServer.Response.json("{\"ret\":0,\"msg\":\"no update\"}"));
            server.route("/xmad/cover/", r -> cover(r.path));
            server.route("/xmad/landing/", r -> landing(r.path));
        }
        System.setProperty("adsdk.adse.url", base + "adse/");
        System.setProperty("adsdk.behavior.url", base + "behavior/");
        System.setProperty("adsdk.feedback.url", base + "action/ad-action/feedback");
        System.setProperty("adsdk.action.url", base + "action/");
        System.setProperty("adsdk.update.url", base + "update/dog-portal/check/ad");
        return base;
    }

    /** The text of a request body, gunzipped when it is gzip (the adRealTime batches). */
    public static String bodyText(StubServer.Request request) throws IOException {
        byte[] body = request.body;
        if (body.length > 2 && (body[0] & 0xff) == 0x1f && (body[1] & 0xff) == 0x8b) {
            try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(body))) {
                body = StubServer.readAll(in);
            }
        }
        return new String(body, StandardCharsets.UTF_8);
    }

    private static JsonObject data() throws IOException {
        File file = new File(System.getProperty("adsdk.data.dir", "stubs/data/core"), "ads.json");
        return JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static StubServer.Response ok() {
        return StubServer.Response.json("{\"ret\":0,\"msg\":\"ok\"}");
    }

    private static StubServer.Response fail(String msg) {
        JsonObject out = new JsonObject();
        out.addProperty("ret", 1);
        out.addProperty("msg", msg);
        return StubServer.Response.json(out.toString());
    }

    private static StubServer.Response init(String body) throws IOException {
        JsonObject request = JsonParser.parseString(body.isEmpty() ? "{}" : body).getAsJsonObject();
        JsonObject data = data();
        String appId = request.has("appid") ? request.get("appid").getAsString() : "";
        if (!data.get("appId").getAsString().equals(appId)) {
            return fail("unknown app " + appId);
        }
        JsonArray slots = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("slots")) {
            JsonObject slot = e.getAsJsonObject();
            JsonObject out = new JsonObject();
            out.addProperty("id", slot.get("id").getAsLong());
            out.addProperty("positionId", slot.get("positionId").getAsInt());
            out.addProperty("positionName", slot.get("positionName").getAsString());
            slots.add(out);
        }
        JsonObject global = new JsonObject();
        global.addProperty("domainWithcookie", "[\"127.0.0.1\"]");
        global.addProperty("startCountDownDuration", 10000);
        global.addProperty("apmSampleRate", "{\"samplerate\":1,\"domainWhiteList\":[\"127.0.0.1\"]}");
        JsonObject out = new JsonObject();
        out.addProperty("ret", 0);
        out.addProperty("version", "1");
        out.add("slots", slots);
        out.add("globalConfig", global);
        return StubServer.Response.json(out.toString());
    }

    private static StubServer.Response ad(String slotId, String body) throws IOException {
        JsonObject data = data();
        JsonObject slot = null;
        for (JsonElement e : data.getAsJsonArray("slots")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(slotId)) {
                slot = e.getAsJsonObject();
            }
        }
        if (slot == null) {
            return fail("unknown slot " + slotId);
        }
        JsonArray templates = data.getAsJsonObject("ads").getAsJsonArray(slotId);
        JsonArray ads = new JsonArray();
        for (int i = 0; templates != null && i < templates.size(); i++) {
            JsonObject template = templates.get(i).getAsJsonObject();
            long adid = Long.parseLong(slotId) * 10 + i + 1;
            JsonObject ad = new JsonObject();
            for (Map.Entry<String, JsonElement> field : template.entrySet()) {
                if (!"color".equals(field.getKey())) {
                    ad.add(field.getKey(), field.getValue());
                }
            }
            String query = "adid=" + adid + "&slotId=" + slotId;
            ad.addProperty("adid", adid);
            ad.addProperty("cover", base + "cover/" + adid + ".png");
            // A landing page unless the template gives its own link fields (a download or deep-link ad).
            if (!template.has("clickType")) ad.addProperty("clickType", 1);
            if (!template.has("linkType")) ad.addProperty("linkType", 1);
            if (!template.has("link")) ad.addProperty("link", base + "landing/" + adid);
            if (!template.has("realLink")) ad.add("realLink", ad.get("link"));
            ad.addProperty("positionName", slot.get("positionName").getAsString());
            ad.addProperty("dspPositionId", slotId);
            // Shows are counted as true exposures, so the show URLs are called (and a showOb event sent).
            ad.addProperty("isTrueExposure", true);
            // Valid from an hour ago for a day.
            ad.addProperty("startAt", System.currentTimeMillis() - 3600_000L);
            ad.addProperty("endAt", System.currentTimeMillis() + 86_400_000L);
            JsonArray showUrls = new JsonArray();
            showUrls.add(base + "report/show?" + query);
            ad.add("showUrls", showUrls);
            JsonArray clickUrls = new JsonArray();
            clickUrls.add(base + "report/click?" + query);
            ad.add("clickUrls", clickUrls);
            ads.add(ad);
        }
        JsonObject slotAds = new JsonObject();
        slotAds.addProperty("positionId", slot.get("positionId").getAsInt());
        slotAds.addProperty("slotId", slotId);
        slotAds.addProperty("positionName", slot.get("positionName").getAsString());
        slotAds.add("ads", ads);
        JsonArray slotList = new JsonArray();
        slotList.add(slotAds);
        JsonObject out = new JsonObject();
        out.addProperty("ret", 0);
        out.addProperty("responseId", responseIds.incrementAndGet());
        out.addProperty("clientIp", "127.0.0.1");
        out.add("slotAds", slotList);
        return StubServer.Response.json(out.toString());
    }

    private static StubServer.Response nonces() {
        JsonArray list = new JsonArray();
        for (int i = 0; i < 3; i++) {
            JsonObject nonce = new JsonObject();
            String value = UUID.randomUUID().toString().replace("-", "");
            issuedNonces.add(value);
            nonce.addProperty("nonce", value);
            nonce.addProperty("expireTime", System.currentTimeMillis() + 10 * 60 * 1000);
            list.add(nonce);
        }
        JsonObject dataOut = new JsonObject();
        dataOut.add("nonces", list);
        JsonObject out = new JsonObject();
        out.addProperty("ret", 0);
        out.add("data", dataOut);
        return StubServer.Response.json(out.toString());
    }

    private static JsonObject template(String adid) throws IOException {
        long id = Long.parseLong(adid);
        String slotId = String.valueOf(id / 10);
        JsonArray templates = data().getAsJsonObject("ads").getAsJsonArray(slotId);
        int index = (int) (id % 10) - 1;
        return templates != null && index >= 0 && index < templates.size() ? templates.get(index).getAsJsonObject() : null;
    }

    private static StubServer.Response cover(String path) throws IOException {
        String adid = path.substring(path.lastIndexOf('/') + 1).replace(".png", "");
        JsonObject template = template(adid);
        if (template == null) {
            return new StubServer.Response(404, "text/plain", "no ad".getBytes(StandardCharsets.UTF_8));
        }
        int color = Integer.parseInt(template.get("color").getAsString().substring(1), 16);
        return new StubServer.Response(200, "image/png", png(320, 180, color));
    }

    private static StubServer.Response landing(String path) throws IOException {
        String adid = path.substring(path.lastIndexOf('/') + 1);
        JsonObject template = template(adid);
        String title = template == null ? "No ad" : template.get("name").getAsString();
        String html = "<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1></body></html>";
        return new StubServer.Response(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    /** A cover for the file named at the path's end: a width x height PNG in one of five colours, picked by that name. */
    static StubServer.Response placeholder(String path, int width, int height) throws IOException {
        int[] colours = {0x4A7BB7, 0xB7574A, 0x4AB77B, 0x8A4AB7, 0xB79A4A};
        String name = path.substring(path.lastIndexOf('/') + 1).replace(".png", "");
        return new StubServer.Response(200, "image/png", png(width, height, colours[Math.abs(name.hashCode()) % 5]));
    }

    /** A width x height PNG of one colour. */
    static byte[] png(int width, int height, int rgb) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < height; y++) {
            raw.write(0);
            for (int x = 0; x < width; x++) {
                raw.write((rgb >> 16) & 0xff);
                raw.write((rgb >> 8) & 0xff);
                raw.write(rgb & 0xff);
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw.toByteArray());
        deflater.finish();
        ByteArrayOutputStream compressed = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        while (!deflater.finished()) {
            compressed.write(buffer, 0, deflater.deflate(buffer));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream h = new DataOutputStream(header);
        h.writeInt(width);
        h.writeInt(height);
        h.write(new byte[]{8, 2, 0, 0, 0});
        chunk(out, "IHDR", header.toByteArray());
        chunk(out, "IDAT", compressed.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        d.writeInt(data.length);
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        d.write(typeBytes);
        d.write(data);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        d.writeInt((int) crc.getValue());
    }
}
