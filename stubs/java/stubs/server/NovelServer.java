/*
 * Stand-in: the novel app's outside servers on the shared server (StubServer), all computed from
 * the request and the data in stubs/data/novel/:
 *  - the app's config server: GET api/novel/config, signed as the app signs it (config.json);
 *  - the book service behind the novel SDK stand-in: novel/sdk/recommend, novel/sdk/bookcity,
 *    novel/sdk/read (books.json), and each book's cover, novel/sdk/cover/{id}.png (a solid placeholder);
 *  - the luckycat red-packet task server: GET luckycat/open/v1/task/redpack_popup and
 *    POST luckycat/open/v1/task/done/redpack_popup, once per device (luckycat.json).
 */
package stubs.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class NovelServer {
    private static final String DATA = "stubs/data/novel/";
    private static boolean started;
    /** Devices that have claimed their red packet. */
    private static final Set<String> CLAIMED = ConcurrentHashMap.newKeySet();

    private NovelServer() {}

    /** Registers the routes once and returns the base URL. */
    public static synchronized String start() {
        StubServer server = StubServer.get();
        if (!started) {
            started = true;
            server.route("/api/novel/config", NovelServer::config);
            server.route("/novel/sdk/recommend", NovelServer::recommend);
            server.route("/novel/sdk/bookcity", NovelServer::bookCity);
            server.route("/novel/sdk/read", NovelServer::read);
            server.route("/novel/sdk/cover/", r -> AdServer.placeholder(r.path, 90, 120));
            server.route("/luckycat/open/v1/task/redpack_popup", NovelServer::popup);
            server.route("/luckycat/open/v1/task/done/redpack_popup", NovelServer::done);
        }
        return server.baseUrl();
    }

    private static String data(String name) throws Exception {
        return new String(Files.readAllBytes(Paths.get(DATA + name)), StandardCharsets.UTF_8);
    }

    /** code 0 and the config for a request signed as MD5(u&v&m&d&t&aid), upper case; else code 1. */
    private static StubServer.Response config(StubServer.Request request) throws Exception {
        Map<String, String> q = request.query;
        String text = q.getOrDefault("u", "") + "&" + q.getOrDefault("v", "") + "&" + q.getOrDefault("m", "") + "&"
                + q.getOrDefault("d", "") + "&" + q.getOrDefault("t", "") + "&" + q.getOrDefault("aid", "");
        JSONObject reply = new JSONObject();
        if (!q.containsKey("u") || !q.containsKey("t") || !md5(text).toUpperCase().equals(q.get("s"))) {
            reply.put("code", 1).put("msg", "bad sign");
        } else {
            reply.put("code", 0).put("data", new JSONObject().put("config", new JSONObject(data("config.json"))));
        }
        return StubServer.Response.json(reply.toString());
    }

    private static JSONObject book(JSONObject source, String base) throws Exception {
        return new JSONObject().put("id", source.getString("id")).put("name", source.getString("name"))
                .put("cover", base + "novel/sdk/cover/" + source.getString("id") + ".png").put("recommend", source.optString("recommend"))
                .put("categories", source.getJSONArray("categories")).put("channel", "novel")
                .put("logId", "log-" + source.getString("id"))
                .put("readerUrl", base + "novel/sdk/read?id=" + source.getString("id"));
    }

    /** count books starting at page * count, going round the list. */
    private static StubServer.Response recommend(StubServer.Request request) throws Exception {
        JSONArray all = new JSONArray(data("books.json"));
        int count = Integer.parseInt(request.query.getOrDefault("count", "10"));
        int page = Integer.parseInt(request.query.getOrDefault("page", "0"));
        JSONArray books = new JSONArray();
        for (int i = 0; i < count && all.length() > 0; i++) {
            books.put(book(all.getJSONObject((page * count + i) % all.length()), StubServer.get().baseUrl()));
        }
        return StubServer.Response.json(new JSONObject().put("books", books).toString());
    }

    private static StubServer.Response bookCity(StubServer.Request request) throws Exception {
        JSONArray all = new JSONArray(data("books.json"));
        JSONArray books = new JSONArray();
        for (int i = 0; i < all.length(); i++) books.put(book(all.getJSONObject(i), StubServer.get().baseUrl()));
        return StubServer.Response.json(new JSONObject().put("books", books).toString());
    }

    private static StubServer.Response read(StubServer.Request request) throws Exception {
        JSONArray all = new JSONArray(data("books.json"));
        for (int i = 0; i < all.length(); i++) {
            JSONObject b = all.getJSONObject(i);
            if (b.getString("id").equals(request.query.get("id"))) {
                return StubServer.Response.json(new JSONObject().put("id", b.getString("id"))
                        .put("name", b.getString("name")).put("text", b.getString("text")).toString());
            }
        }
        return new StubServer.Response(404, "text/plain", "no such book".getBytes(StandardCharsets.UTF_8));
    }

    private static StubServer.Response popup(StubServer.Request request) throws Exception {
        JSONObject prices = new JSONObject(data("luckycat.json"));
        String device = request.query.getOrDefault("device_id", "");
        JSONObject body = new JSONObject().put("is_pop", !CLAIMED.contains(device))
                .put("pop", new JSONObject().put("amount", prices.getInt("amount")));
        return StubServer.Response.json(new JSONObject().put("err_no", 0).put("data", body).toString());
    }

    private static StubServer.Response done(StubServer.Request request) throws Exception {
        if (!"POST".equals(request.method)) {
            return StubServer.Response.json(new JSONObject().put("err_no", 2).put("err_tips", "POST only").toString());
        }
        JSONObject prices = new JSONObject(data("luckycat.json"));
        String device = request.query.getOrDefault("device_id", "");
        boolean first = CLAIMED.add(device);
        JSONObject body = new JSONObject().put("reward_no", first ? 0 : 1)
                .put("reward_tips", first ? "" : "新人红包已领取过")
                .put("reward_type", "gold")
                .put("reward_amount", first ? prices.getInt("amount") * prices.getInt("coins_per_amount") : 0)
                .put("is_ad", false)
                .put("ad", new JSONObject().put("amount", prices.getInt("ad_amount")));
        return StubServer.Response.json(new JSONObject().put("err_no", 0).put("data", body).toString());
    }

    private static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
