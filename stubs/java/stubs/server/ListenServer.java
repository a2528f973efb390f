/*
 * Stand-in: the listening SDK's data server (the h5-site endpoints, bind status among them), the
 * sign-in token endpoint, the cashier and the VIP purchase page, on the
 * shared StubServer (127.0.0.1). Every answer is computed from the request and the data set in
 * stubs/data/listen (albums and their tracks with short WAV files, categories, columns, channels,
 * the site's modules, the ad settings, the local account): paging, search, sort, subscribe state,
 * the account's history and the codes 8 (album off the shelf), 9 (no permission) and 14 (album not
 * listenable now); each album's cover is a solid placeholder served here. Billing answers unpaid:
 * nothing the app sends buys anything; only a test's own call (purchaseAlbum, purchaseTrack, setVip)
 * sets a purchase.
 */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class ListenServer {
    private static final Gson GSON = new Gson();
    private static String sBase;

    private static JsonArray albums;
    private static JsonObject catalog;
    private static JsonObject site;
    private static JsonObject accounts;
    private static JsonObject adConfig;

    // account state: tokens, subscriptions, purchases, VIP, bound third ids, uploaded history
    private static final Map<String, Long> tokens = new HashMap<>();
    private static final Map<String, Long> refreshTokens = new HashMap<>();
    private static final Map<String, Long> thirdAccounts = new HashMap<>();
    private static final Map<Long, Set<Long>> subscriptions = new HashMap<>();
    private static final Map<Long, Set<Long>> boughtAlbums = new HashMap<>();
    private static final Map<Long, Set<Long>> boughtTracks = new HashMap<>();
    private static final Set<Long> vips = new HashSet<>();
    private static final Set<String> boundThirdUids = new HashSet<>();
    private static final Map<String, List<long[]>> browsed = new HashMap<>();

    private ListenServer() {
    }

    /**
     * Registers the routes once, points the settings at them (listen.site.url, listen.audio.url,
     * listen.oauth.url, listen.vip.url, listen.cashier.url) and returns the base URL.
     */
    public static synchronized String start() {
        if (sBase == null) {
            load();
            StubServer server = StubServer.get();
            sBase = server.baseUrl();
            server.route("/h5-site/", ListenServer::site);
            server.route("/listen/cover/", r -> AdServer.placeholder(r.path, 150, 150));
            server.route("/h5-site/open_pay/third_uid_bind_status", ListenServer::bindStatus);
            server.route("/oauth2/", ListenServer::oauth);
            server.route("/new-site/", r -> page("开通VIP会员", "VIP会员 未支付", "支付服务未开通，订单未支付"));
            server.route("/cashier/", ListenServer::cashierPage);
        }
        System.setProperty("listen.site.url", sBase + "h5-site/");
        System.setProperty("listen.audio.url", sBase + "h5-site/");
        System.setProperty("listen.oauth.url", sBase + "oauth2/");
        System.setProperty("listen.vip.url", sBase + "new-site/");
        System.setProperty("listen.cashier.url", sBase + "cashier/");
        return sBase;
    }

    /** Forgets the accounts' state (tokens, subscriptions, purchases, VIP, binds, history). */
    public static synchronized void reset() {
        tokens.clear();
        refreshTokens.clear();
        thirdAccounts.clear();
        subscriptions.clear();
        boughtAlbums.clear();
        boughtTracks.clear();
        vips.clear();
        boundThirdUids.clear();
        browsed.clear();
    }

    /** The uid of the local account that sign-in completes for. */
    public static long localUid() {
        return accounts.getAsJsonObject("local").get("uid").getAsLong();
    }

    /** Test call only: the account has bought the album. */
    public static synchronized void purchaseAlbum(long uid, long albumId) {
        boughtAlbums.computeIfAbsent(uid, k -> new HashSet<>()).add(albumId);
    }

    /** Test call only: the account has bought the track. */
    public static synchronized void purchaseTrack(long uid, long trackId) {
        boughtTracks.computeIfAbsent(uid, k -> new HashSet<>()).add(trackId);
    }

    /** Test call only: the account is a VIP member. */
    public static synchronized void setVip(long uid, boolean vip) {
        if (vip) vips.add(uid);
        else vips.remove(uid);
    }

    private static void load() {
        Path dir = Paths.get(System.getProperty("listen.data.dir", "stubs/data/listen"));
        albums = read(dir.resolve("albums.json")).getAsJsonArray();
        catalog = read(dir.resolve("catalog.json")).getAsJsonObject();
        site = read(dir.resolve("site.json")).getAsJsonObject();
        accounts = read(dir.resolve("accounts.json")).getAsJsonObject();
        adConfig = read(dir.resolve("adconfig.json")).getAsJsonObject();
    }

    private static JsonElement read(Path path) {
        try {
            return JsonParser.parseString(new String(Files.readAllBytes(path), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("listen data missing: " + path, e);
        }
    }

    // ---- answers

    private static StubServer.Response ok(Object data) {
        return envelope(0, "success", data);
    }

    private static StubServer.Response envelope(int code, String msg, Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        if (data != null) o.add("data", data instanceof JsonElement ? (JsonElement) data : GSON.toJsonTree(data));
        return StubServer.Response.json(o.toString());
    }

    private static StubServer.Response page(String title, String status, String note) {
        String html = "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title
                + "</h3><p id=\"status\">" + status + "</p><p>" + note + "</p></body></html>";
        return new StubServer.Response(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    // ---- accounts

    /** The account of the request's access token: 0 without one, -1 for a token this server never gave. */
    private static synchronized long account(Map<String, String> p) {
        String token = p.get("access_token");
        if (token == null || token.isEmpty()) return 0;
        Long uid = tokens.get(token);
        return uid == null ? -1 : uid;
    }

    private static StubServer.Response oauth(StubServer.Request r) {
        Map<String, String> p = r.params();
        long uid;
        synchronized (ListenServer.class) {
            if (r.path.endsWith("/refresh_token")) {
                Long owner = refreshTokens.remove(p.get("refresh_token"));
                if (owner == null) return oauthError("invalid refresh_token");
                uid = owner;
            } else if ("third_uid".equals(p.get("grant_type"))) {
                String third = p.get("third_uid");
                if (third == null || third.isEmpty()) return oauthError("third_uid missing");
                uid = thirdAccounts.computeIfAbsent(third, k -> accounts.get("thirdUidBase").getAsLong() + thirdAccounts.size() + 1);
            } else {
                if (p.get("client_id") == null || p.get("client_id").isEmpty()) return oauthError("client_id missing");
                uid = localUid();
            }
            JsonObject o = new JsonObject();
            String token = UUID.randomUUID().toString().replace("-", "");
            String refresh = UUID.randomUUID().toString().replace("-", "");
            tokens.put(token, uid);
            refreshTokens.put(refresh, uid);
            o.addProperty("access_token", token);
            o.addProperty("refresh_token", refresh);
            // expires_in is only reported here: the token is never dropped after that time, so in
            // this stub it stays valid until reset() clears the maps. An OAuth 2 token endpoint is
            // different: its access token stops working once that many seconds have passed.
            o.addProperty("expires_in", accounts.get("tokenSeconds").getAsLong());
            o.addProperty("uid", String.valueOf(uid));
            return StubServer.Response.json(o.toString());
        }
    }

    private static StubServer.Response oauthError(String description) {
        JsonObject o = new JsonObject();
        o.addProperty("error", "invalid_request");
        o.addProperty("error_description", description);
        return new StubServer.Response(400, "application/json", o.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static JsonObject userInfo(long uid) {
        JsonObject local = accounts.getAsJsonObject("local");
        JsonObject o = new JsonObject();
        boolean third = uid != localUid();
        o.addProperty("uid", uid);
        o.addProperty("nickName", third ? accounts.get("thirdNickName").getAsString() : local.get("nickName").getAsString());
        o.addProperty("logoPic", local.get("logoPic").getAsString());
        boolean vip = vips.contains(uid);
        o.addProperty("vip", vip);
        o.addProperty("vipLevel", vip ? 1 : 0);
        o.addProperty("vipStatus", vip ? 1 : 0);
        o.addProperty("expireDate", vip ? System.currentTimeMillis() + 30L * 24 * 3600 * 1000 : 0);
        return o;
    }

    private static StubServer.Response bindStatus(StubServer.Request r) {
        String bindUid = r.params().get("bind_uid");
        JsonObject o = new JsonObject();
        o.addProperty("code", 0);
        o.addProperty("msg", "success");
        synchronized (ListenServer.class) {
            o.addProperty("bind", bindUid != null && boundThirdUids.contains(bindUid));
        }
        return StubServer.Response.json(o.toString());
    }

    private static StubServer.Response cashierPage(StubServer.Request r) {
        Map<String, String> p = r.params();
        boolean track = "1".equals(p.get("type"));
        String title = track ? "购买声音" : "购买专辑";
        String what = "";
        JsonObject item = track ? trackById(parseLong(p.get("id"))) : albumById(parseLong(p.get("id")));
        if (item != null) what = track ? item.get("trackTitle").getAsString() : item.get("albumTitle").getAsString();
        return page(title, "订单未支付", what + "：支付服务未开通，订单未支付");
    }

    // ---- the site

    private static StubServer.Response site(StubServer.Request r) throws Exception {
        String path = r.path.substring("/h5-site/".length());
        Map<String, String> p = r.params();
        long uid = account(p);
        if (uid < 0) return new StubServer.Response(401, "application/json",
                "{\"code\":401,\"msg\":\"access_token invalid\"}".getBytes(StandardCharsets.UTF_8));
        switch (path) {
            case "site": return ok(siteData(uid));
            case "user_info":
                return uid == 0 ? envelope(1, "未登录", null) : ok(userInfo(uid));
            case "album/detail": return albumDetail(uid, parseLong(p.get("album_id")));
            case "album/relative": return ok(relative(uid, parseLong(p.get("album_id")), parseInt(p.get("page_size"), 3)));
            case "album/subscribed": return subscribed(uid, p);
            case "album/subscribe":
            case "album/unsubscribe": return subscribe(uid, path.endsWith("/subscribe"), parseLong(p.get("album_id")));
            case "album/purchased": return purchased(uid);
            case "album/guessyoulike": return ok(albumPage(uid, available(), p));
            case "content/search": return ok(albumPage(uid, search(p.get("keyword")), p));
            case "content/category": return ok(albumPage(uid, inCategory(parseInt(p.get("category_id"), -1)), p));
            case "content/column": return column(uid, p);
            case "track/detail": return trackDetail(uid, parseLong(p.get("track_id")));
            case "track/list": return trackList(uid, p);
            case "track/audio": return audio(parseLong(p.get("track_id")));
            case "one_click_listen/channels": return channels(parseInt(p.get("scene_id"), 0));
            case "one_click_listen/tracks": return channelTracks(uid, p);
            case "open_pay/third_uid_bind":
            case "open_pay/third_uid_unbind": return bind(uid, path.endsWith("/third_uid_bind"), p.get("bind_uid"));
            case "open_pay/cashier": return cashier(uid, p);
            case "ad/slot": return ok(adConfig.get("slot"));
            case "ad/config": return ok(adConfig.get("config"));
            case "blessing/batch_audio_album": return batchAudioAlbums(uid, p.get("adParams"));
            case "records/browse": return records(uid, p);
            case "records/exposure":
            case "records/reward_video": return ok(null);
            default: return envelope(404, "unknown path " + path, null);
        }
    }

    private static JsonObject siteData(long uid) {
        JsonObject data = site.deepCopy();
        data.addProperty("configJson", site.get("configJson").toString());
        JsonArray modules = new JsonArray();
        for (JsonElement e : site.getAsJsonArray("modules")) {
            JsonObject m = e.getAsJsonObject().deepCopy();
            if (m.has("albums")) {
                JsonArray items = new JsonArray();
                for (JsonElement id : m.remove("albums").getAsJsonArray()) {
                    JsonObject a = albumById(id.getAsLong());
                    JsonObject item = new JsonObject();
                    item.addProperty("albumId", a.get("id").getAsLong());
                    item.addProperty("title", str(a, "albumTitle"));
                    item.addProperty("inShortIntro", str(a, "shortIntro"));
                    item.addProperty("intro", str(a, "albumIntro"));
                    item.addProperty("isPaid", bool(a, "isPaid"));
                    item.addProperty("vipFreeListen", bool(a, "vipFree"));
                    item.addProperty("vipUniqueListen", bool(a, "vipExclusive"));
                    item.addProperty("isFinished", bool(a, "finishedForSite"));
                    item.addProperty("isAuthorized", authorizedAlbum(uid, a));
                    item.addProperty("playCount", a.get("playCount").getAsLong());
                    item.addProperty("totalTrackCount", trackCount(a));
                    item.addProperty("trackId", trackId(a.get("id").getAsLong(), 1));
                    covers(item, a);
                    items.add(item);
                }
                m.add("data", items);
            }
            m.addProperty("configuration", m.get("configuration").toString());
            m.addProperty("data", m.get("data").toString());
            modules.add(m);
        }
        data.add("modules", modules);
        return data;
    }

    // ---- albums

    private static JsonObject albumById(long id) {
        for (JsonElement e : albums) {
            if (e.getAsJsonObject().get("id").getAsLong() == id) return e.getAsJsonObject();
        }
        return null;
    }

    private static int status(JsonObject album) {
        return album.has("status") ? album.get("status").getAsInt() : 0;
    }

    private static int trackCount(JsonObject album) {
        return album.getAsJsonObject("tracks").get("count").getAsInt();
    }

    private static synchronized boolean authorizedAlbum(long uid, JsonObject a) {
        if (uid <= 0 || !bool(a, "isPaid")) return false;
        return boughtAlbums.getOrDefault(uid, Set.of()).contains(a.get("id").getAsLong())
                || (bool(a, "vipFree") && vips.contains(uid));
    }

    /** The album as the app reads it, for this account. */
    private static JsonObject albumJson(long uid, JsonObject a) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"albumTitle", "albumIntro", "shortIntro", "albumAnchor", "sellingPoint", "price", "vipPrice"}) {
            if (a.has(k)) o.addProperty(k, a.get(k).isJsonPrimitive() ? a.get(k).getAsString() : a.get(k).toString());
        }
        for (String k : new String[]{"id", "uid", "categoryId", "playCount", "subscribeCount", "albumScoreForSite", "priceType", "refundSupportType"}) {
            if (a.has(k)) o.add(k, a.get(k));
        }
        o.addProperty("isPaid", bool(a, "isPaid"));
        o.addProperty("vipFree", bool(a, "vipFree"));
        o.addProperty("vipExclusive", bool(a, "vipExclusive"));
        o.addProperty("finishedForSite", bool(a, "finishedForSite"));
        o.addProperty("recordDesc", bool(a, "recordDesc"));
        o.addProperty("isExtension", bool(a, "extension"));
        o.addProperty("freeListen", !bool(a, "isPaid"));
        o.addProperty("totalTrackCount", trackCount(a));
        covers(o, a);
        o.addProperty("isAuthorized", authorizedAlbum(uid, a));
        synchronized (ListenServer.class) {
            o.addProperty("hasSubscribed", uid > 0 && subscriptions.getOrDefault(uid, Set.of()).contains(a.get("id").getAsLong()));
        }
        JsonObject rich = new JsonObject();
        rich.addProperty("richIntro", "<p>" + str(a, "albumIntro") + "</p>");
        o.add("richAlbum", rich);
        return o;
    }

    private static void covers(JsonObject o, JsonObject a) {
        for (String k : new String[]{"coverUrlSmall", "coverUrlMiddle", "coverUrlLarge"}) {
            o.addProperty(k, sBase + "listen/cover/" + a.get("id").getAsLong() + ".png");
        }
    }

    private static List<JsonObject> available() {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : albums) {
            if (status(e.getAsJsonObject()) == 0) list.add(e.getAsJsonObject());
        }
        return list;
    }

    private static List<JsonObject> inCategory(int categoryId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject a : available()) {
            if (categoryId < 0 || a.get("categoryId").getAsInt() == categoryId) list.add(a);
        }
        return list;
    }

    private static List<JsonObject> search(String keyword) {
        List<JsonObject> list = new ArrayList<>();
        String k = keyword == null ? "" : keyword.trim().toLowerCase(Locale.ROOT);
        if (k.isEmpty()) return list;
        for (JsonObject a : available()) {
            String text = (str(a, "albumTitle") + " " + str(a, "albumIntro") + " " + str(a, "albumAnchor")).toLowerCase(Locale.ROOT);
            if (text.contains(k)) list.add(a);
        }
        return list;
    }

    private static void sort(List<JsonObject> list, Map<String, String> p, Map<String, String> fieldBySort) {
        String sortBy = p.get("sortBy");
        String field = sortBy == null ? null : fieldBySort.get(sortBy);
        if (field == null) return;
        Comparator<JsonObject> c = Comparator.comparingDouble(a -> a.get(field).getAsDouble());
        list.sort("false".equals(p.get("desc")) ? c : c.reversed());
    }

    private static JsonObject albumPage(long uid, List<JsonObject> list, Map<String, String> p) {
        Map<String, String> fields = new HashMap<>();
        fields.put("week_score_plus", "albumScoreForSite");
        fields.put("play_count", "playCount");
        fields.put("updated_at", "updatedAt");
        sort(list, p, fields);
        int size = Math.max(1, parseInt(p.get("page_size"), 20));
        int page = Math.max(1, parseInt(p.get("page_no"), 1));
        JsonArray items = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(list.size(), page * size); i++) items.add(albumJson(uid, list.get(i)));
        JsonObject o = new JsonObject();
        o.add("albums", items);
        o.addProperty("totalCount", list.size());
        o.addProperty("totalPage", (list.size() + size - 1) / size);
        o.addProperty("currentPage", page);
        return o;
    }

    private static StubServer.Response albumDetail(long uid, long albumId) {
        JsonObject a = albumById(albumId);
        if (a == null) return envelope(9, "专辑不存在", null);
        int status = status(a);
        if (status == 8) return envelope(8, "专辑已下架", albumJson(uid, a));
        if (status == 9) return envelope(9, "暂无权限收听该专辑", albumJson(uid, a));
        return ok(albumJson(uid, a));
    }

    private static JsonArray relative(long uid, long albumId, int size) {
        JsonObject self = albumById(albumId);
        List<JsonObject> list = available();
        list.removeIf(a -> a.get("id").getAsLong() == albumId);
        if (self != null) {
            int category = self.get("categoryId").getAsInt();
            list.sort(Comparator.comparingInt(a -> a.get("categoryId").getAsInt() == category ? 0 : 1));
        }
        JsonArray out = new JsonArray();
        for (int i = 0; i < Math.min(size, list.size()); i++) out.add(albumJson(uid, list.get(i)));
        return out;
    }

    private static StubServer.Response subscribed(long uid, Map<String, String> p) {
        List<JsonObject> list = new ArrayList<>();
        synchronized (ListenServer.class) {
            for (long id : subscriptions.getOrDefault(uid, new LinkedHashSet<>())) list.add(albumById(id));
        }
        java.util.Collections.reverse(list);
        return uid == 0 ? envelope(1, "未登录", null) : ok(albumPage(uid, list, p));
    }

    private static StubServer.Response subscribe(long uid, boolean subscribe, long albumId) {
        if (uid == 0) return envelope(1, "未登录", false);
        if (albumById(albumId) == null) return envelope(9, "专辑不存在", false);
        synchronized (ListenServer.class) {
            Set<Long> set = subscriptions.computeIfAbsent(uid, k -> new LinkedHashSet<>());
            set.remove(albumId);
            if (subscribe) set.add(albumId);
        }
        return ok(true);
    }

    private static StubServer.Response purchased(long uid) {
        if (uid == 0) return envelope(1, "未登录", null);
        JsonArray out = new JsonArray();
        Set<Long> ids;
        synchronized (ListenServer.class) {
            ids = new LinkedHashSet<>(boughtAlbums.getOrDefault(uid, Set.of()));
        }
        for (long id : ids) {
            JsonObject a = albumById(id);
            if (a != null) out.add(albumJson(uid, a));
        }
        return ok(out);
    }

    private static StubServer.Response batchAudioAlbums(long uid, String adParams) {
        JsonArray out = new JsonArray();
        if (adParams != null && !adParams.isEmpty()) {
            for (JsonElement e : JsonParser.parseString(adParams).getAsJsonArray()) {
                JsonObject q = e.getAsJsonObject();
                int category = q.has("categoryId") ? q.get("categoryId").getAsInt() : -1;
                int size = q.has("pageSize") ? q.get("pageSize").getAsInt() : 3;
                JsonArray list = new JsonArray();
                for (JsonObject a : inCategory(-1)) {
                    if (bool(a, "extension") && (category < 0 || a.get("categoryId").getAsInt() == category) && list.size() < size) {
                        list.add(albumJson(uid, a));
                    }
                }
                JsonObject resp = new JsonObject();
                resp.addProperty("categoryId", category);
                resp.add("albums", list);
                out.add(resp);
            }
        }
        return ok(out);
    }

    // ---- tracks

    private static long trackId(long albumId, int order) {
        return albumId * 1000 + order;
    }

    private static JsonObject trackById(long trackId) {
        JsonObject a = albumById(trackId / 1000);
        int order = (int) (trackId % 1000);
        return a != null && order >= 1 && order <= trackCount(a) ? track(0, a, order) : null;
    }

    private static boolean listed(JsonObject rule, String key, int order) {
        if (!rule.has(key)) return false;
        for (JsonElement e : rule.getAsJsonArray(key)) {
            if (e.getAsInt() == order) return true;
        }
        return false;
    }

    /** Track number order of the album, as the app reads it (PlayingSoundInfo fields too). */
    private static JsonObject track(long uid, JsonObject a, int order) {
        JsonObject rule = a.getAsJsonObject("tracks");
        long albumId = a.get("id").getAsLong();
        long id = trackId(albumId, order);
        boolean paid = rule.has("paid") && rule.get("paid").getAsBoolean();
        boolean free = listed(rule, "freeOrders", order);
        boolean sample = listed(rule, "sampleOrders", order);
        boolean vipFree = rule.has("vipFreeListen") && rule.get("vipFreeListen").getAsBoolean();
        boolean authorized;
        synchronized (ListenServer.class) {
            authorized = paid && uid > 0 && (boughtAlbums.getOrDefault(uid, Set.of()).contains(albumId)
                    || boughtTracks.getOrDefault(uid, Set.of()).contains(id) || (vipFree && vips.contains(uid)));
        }
        JsonObject t = new JsonObject();
        t.addProperty("id", id);
        t.addProperty("kind", "track");
        t.addProperty("trackTitle", String.format(Locale.ROOT, rule.get("title").getAsString(), order));
        t.addProperty("trackIntro", str(a, "albumTitle") + "，第" + order + "集");
        t.addProperty("orderNum", order);
        t.addProperty("categoryId", a.get("categoryId").getAsInt());
        t.addProperty("duration", rule.get("duration").getAsInt());
        t.addProperty("playCount", a.get("playCount").getAsLong() / (order + 1));
        t.addProperty("updatedAt", a.get("updatedAt").getAsLong() + order * 86400000L);
        t.addProperty("isPaid", paid);
        t.addProperty("isFree", free);
        t.addProperty("isAuthorized", authorized);
        t.addProperty("hasSample", sample);
        t.addProperty("sampleDuration", sample ? rule.get("sampleDuration").getAsInt() : 0);
        t.addProperty("price", rule.has("price") ? rule.get("price").getAsDouble() : 0);
        t.addProperty("discountedPrice", rule.has("price") ? rule.get("price").getAsDouble() : 0);
        t.addProperty("priceTypeEnum", rule.has("priceTypeEnum") ? rule.get("priceTypeEnum").getAsInt() : 0);
        t.addProperty("vipFreeListen", vipFree);
        t.addProperty("vipUniqueListen", bool(a, "vipExclusive"));
        t.addProperty("playUrl", System.getProperty("listen.site.url", sBase + "h5-site/") + "track/audio?track_id=" + id);
        JsonObject sub = new JsonObject();
        sub.addProperty("albumId", albumId);
        sub.addProperty("albumTitle", str(a, "albumTitle"));
        sub.addProperty("categoryId", a.get("categoryId").getAsInt());
        t.add("album", sub);
        return t;
    }

    private static StubServer.Response trackList(long uid, Map<String, String> p) {
        JsonObject a = albumById(parseLong(p.get("album_id")));
        if (a == null) return envelope(14, "专辑不存在", null);
        int status = status(a);
        if (status == 14) return envelope(14, "该专辑暂时无法收听", null);
        if (status == 8 || status == 9) return envelope(status, "暂无权限收听该专辑", null);
        int count = trackCount(a);
        int size = Math.max(1, parseInt(p.get("page_size"), 20));
        int page = Math.max(1, parseInt(p.get("page_no"), 1));
        boolean desc = "true".equals(p.get("desc"));
        JsonArray tracks = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(count, page * size); i++) {
            tracks.add(track(uid, a, desc ? count - i : i + 1));
        }
        JsonObject o = new JsonObject();
        o.add("tracks", tracks);
        o.addProperty("totalCount", count);
        o.addProperty("totalPage", (count + size - 1) / size);
        o.addProperty("currentPage", page);
        return ok(o);
    }

    private static StubServer.Response trackDetail(long uid, long trackId) {
        JsonObject a = albumById(trackId / 1000);
        int order = (int) (trackId % 1000);
        if (a == null || order < 1 || order > trackCount(a)) return envelope(9, "声音不存在", null);
        JsonObject t = track(uid, a, order);
        JsonObject o = new JsonObject();
        o.addProperty("trackId", trackId);
        o.addProperty("title", t.get("trackTitle").getAsString());
        o.addProperty("intro", t.get("trackIntro").getAsString());
        o.add("duration", t.get("duration"));
        o.add("playCount", t.get("playCount"));
        o.add("updatedAt", t.get("updatedAt"));
        o.add("categoryId", t.get("categoryId"));
        o.add("isPaid", t.get("isPaid"));
        o.add("isFree", t.get("isFree"));
        o.add("isAuthorized", t.get("isAuthorized"));
        o.add("isSample", t.get("hasSample"));
        o.add("sampleDuration", t.get("sampleDuration"));
        o.add("vipFreeListen", t.get("vipFreeListen"));
        o.add("vipUniqueListen", t.get("vipUniqueListen"));
        o.add("priceTypeEnum", t.get("priceTypeEnum"));
        o.addProperty("price", t.get("price").getAsString());
        o.addProperty("discountedPrice", t.get("discountedPrice").getAsString());
        o.addProperty("canPlay", !t.get("isPaid").getAsBoolean() || t.get("isFree").getAsBoolean() || t.get("isAuthorized").getAsBoolean());
        int status = status(a);
        o.addProperty("copyRightStatus", status == 8 || status == 9 ? status : 0);
        JsonObject album = albumJson(uid, a);
        o.addProperty("albumId", a.get("id").getAsLong());
        o.addProperty("albumTitle", str(a, "albumTitle"));
        o.addProperty("albumIntro", str(a, "albumIntro"));
        o.add("albumPlayCount", a.get("playCount"));
        o.addProperty("totalTrackCount", trackCount(a));
        o.add("albumHasSubscribed", album.get("hasSubscribed"));
        if (a.has("vipPrice")) o.add("albumVipPrice", a.get("vipPrice"));
        return ok(o);
    }

    private static StubServer.Response audio(long trackId) throws IOException {
        JsonObject a = albumById(trackId / 1000);
        if (a == null) return new StubServer.Response(404, "text/plain", "no such track".getBytes(StandardCharsets.UTF_8));
        Path file = Paths.get(System.getProperty("listen.data.dir", "stubs/data/listen"), "audio",
                a.getAsJsonObject("tracks").get("audio").getAsString());
        return new StubServer.Response(200, "audio/wav", Files.readAllBytes(file));
    }

    private static StubServer.Response column(long uid, Map<String, String> p) {
        long columnId = parseLong(p.get("column_id"));
        if (columnId == catalog.get("historyColumn").getAsLong()) return ok(trackPage(uid, history(uid, p), p));
        for (JsonElement e : catalog.getAsJsonArray("columns")) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("id").getAsLong() != columnId) continue;
            if (c.has("tracks")) {
                List<JsonObject> tracks = new ArrayList<>();
                for (JsonElement id : c.getAsJsonArray("tracks")) tracks.add(withUser(uid, id.getAsLong()));
                Map<String, String> fields = new HashMap<>();
                fields.put("play_count", "playCount");
                fields.put("updated_at", "updatedAt");
                sort(tracks, p, fields);
                return ok(trackPage(uid, tracks, p));
            }
            List<JsonObject> list = new ArrayList<>();
            for (JsonElement id : c.getAsJsonArray("albums")) list.add(albumById(id.getAsLong()));
            return ok(albumPage(uid, list, p));
        }
        return envelope(1, "栏目不存在", null);
    }

    private static JsonObject withUser(long uid, long trackId) {
        return track(uid, albumById(trackId / 1000), (int) (trackId % 1000));
    }

    private static JsonObject trackPage(long uid, List<JsonObject> list, Map<String, String> p) {
        int size = Math.max(1, parseInt(p.get("page_size"), 20));
        int page = Math.max(1, parseInt(p.get("page_no"), 1));
        JsonArray items = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(list.size(), page * size); i++) items.add(list.get(i));
        JsonObject o = new JsonObject();
        o.add("tracks", items);
        o.addProperty("totalCount", list.size());
        o.addProperty("totalPage", (list.size() + size - 1) / size);
        o.addProperty("currentPage", page);
        return o;
    }

    /** The tracks this account (or device) reported having browsed, newest first, once each. */
    private static List<JsonObject> history(long uid, Map<String, String> p) {
        List<long[]> records;
        synchronized (ListenServer.class) {
            records = new ArrayList<>(browsed.getOrDefault(who(uid, p), List.of()));
        }
        records.sort(Comparator.comparingLong((long[] r) -> r[1]).reversed());
        if ("false".equals(p.get("desc"))) java.util.Collections.reverse(records);
        Set<Long> seen = new LinkedHashSet<>();
        for (long[] r : records) seen.add(r[0]);
        List<JsonObject> out = new ArrayList<>();
        for (long id : seen) {
            JsonObject t = trackById(id);
            if (t != null) out.add(withUser(uid, id));
        }
        return out;
    }

    private static String who(long uid, Map<String, String> p) {
        return uid > 0 ? "uid:" + uid : "device:" + p.get("device_id");
    }

    private static StubServer.Response records(long uid, Map<String, String> p) {
        String json = p.get("browse_records");
        if (json == null || json.isEmpty()) return envelope(1, "browse_records missing", null);
        List<long[]> list = new ArrayList<>();
        for (JsonElement e : JsonParser.parseString(json).getAsJsonArray()) {
            JsonObject r = e.getAsJsonObject();
            if (r.has("track_id")) {
                list.add(new long[]{r.get("track_id").getAsLong(), r.has("browsed_at") ? r.get("browsed_at").getAsLong() : 0});
            }
        }
        synchronized (ListenServer.class) {
            browsed.computeIfAbsent(who(uid, p), k -> new ArrayList<>()).addAll(list);
        }
        return ok(null);
    }

    // ---- one-key listen

    private static JsonObject scene(int sceneId) {
        for (JsonElement e : catalog.getAsJsonArray("scenes")) {
            if (e.getAsJsonObject().get("id").getAsInt() == sceneId) return e.getAsJsonObject();
        }
        return null;
    }

    private static StubServer.Response channels(int sceneId) {
        JsonObject scene = scene(sceneId);
        if (scene == null) return envelope(1, "场景不存在", null);
        JsonArray out = new JsonArray();
        for (JsonElement e : scene.getAsJsonArray("channels")) {
            JsonObject c = e.getAsJsonObject().deepCopy();
            c.remove("albums");
            out.add(c);
        }
        return ok(out);
    }

    private static StubServer.Response channelTracks(long uid, Map<String, String> p) {
        JsonObject scene = scene(parseInt(p.get("scene_id"), 0));
        if (scene == null) return envelope(1, "场景不存在", null);
        long channelId = parseLong(p.get("channel_id"));
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement e : scene.getAsJsonArray("channels")) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("channelId").getAsLong() != channelId) continue;
            for (JsonElement id : c.getAsJsonArray("albums")) {
                JsonObject a = albumById(id.getAsLong());
                for (int order = 1; order <= trackCount(a); order++) {
                    JsonObject t = track(uid, a, order);
                    if (!t.get("isPaid").getAsBoolean() || t.get("isFree").getAsBoolean()) all.add(t);
                }
            }
        }
        int start = 0;
        long pre = parseLong(p.get("pre_track_id"));
        for (int i = 0; i < all.size() && pre > 0; i++) {
            if (all.get(i).get("id").getAsLong() == pre) start = i + 1;
        }
        int size = Math.max(1, parseInt(p.get("page_size"), 20));
        JsonArray out = new JsonArray();
        for (int i = start; i < Math.min(all.size(), start + size); i++) out.add(all.get(i));
        return ok(out);
    }

    // ---- binding and billing

    private static StubServer.Response bind(long uid, boolean bind, String bindUid) {
        if (uid == 0) return envelope(1, "未登录", null);
        if (bindUid == null || bindUid.isEmpty()) return envelope(1, "bind_uid missing", null);
        synchronized (ListenServer.class) {
            if (bind) boundThirdUids.add(bindUid);
            else boundThirdUids.remove(bindUid);
        }
        return ok(true);
    }

    /** Opens an order and hands back the cashier page's URL (in msg); the order stays unpaid. */
    private static StubServer.Response cashier(long uid, Map<String, String> p) {
        if (uid == 0) return envelope(1, "未登录", null);
        String type = p.get("distribute_item_type");
        long id = parseLong(p.get("pay_content"));
        JsonObject item = "1".equals(type) ? trackById(id) : albumById(id);
        if (item == null) return envelope(1, "商品不存在", null);
        String url = System.getProperty("listen.cashier.url", sBase + "cashier/") + "order?type=" + type + "&id=" + id
                + "&return_url=" + java.net.URLEncoder.encode(String.valueOf(p.get("return_url")), StandardCharsets.UTF_8);
        return envelope(0, url, null);
    }

    // ---- helpers

    private static String str(JsonObject o, String key) {
        return o.has(key) ? o.get(key).getAsString() : "";
    }

    private static boolean bool(JsonObject o, String key) {
        return o.has(key) && o.get(key).getAsBoolean();
    }

    private static int parseInt(String s, int def) {
        try {
            return s == null ? def : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static long parseLong(String s) {
        try {
            return s == null ? 0 : Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
