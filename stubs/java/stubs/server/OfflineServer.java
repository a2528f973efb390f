/*
 * Stand-in for the offline web-resource servers and the trace log server (routes on StubServer):
 * - GET  {base}dog-portal/checkById/{id} and POST {base}dog-portal/checkStatusByIds ({"ids":[..]}):
 *   the component records of stubs/data/offline/comps.json, signed by AdSign (the SDK's signer);
 * - GET  {base}offline/zip/{id}.zip: the component's zip, built from its folder with a generated
 *   fileList.json, answering Range requests with 206;
 * - GET  {base}offline/site/{id}/{file}: the same files online (what a cache miss loads);
 * - POST {base}xrc/open/v1: the trace log upload; the log is decoded and recorded.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class OfflineServer {
    /** The decoded text of each trace log upload received. */
    public static final List<String> uploadedLogs = new CopyOnWriteArrayList<>();
    private static String base;

    private OfflineServer() {
    }

    /** Registers the routes once; returns the base URL (ending in "/"). */
    public static synchronized String start() {
        if (base != null) {
            return base;
        }
        StubServer server = StubServer.get();
        base = server.baseUrl();
        server.route("/dog-portal/checkById/", r -> {
            String id = r.path.substring(r.path.lastIndexOf('/') + 1);
            JsonObject comp = findComp(Long.parseLong(id));
            String data = comp == null ? "{}" : record(comp).toString();
            // a "tampered" record is sent with the signature of other data
            return comp != null && comp.has("tampered") ? signed(data, data + " ") : signed(data, data);
        });
        server.route("/dog-portal/checkStatusByIds", r -> {
            JsonArray ids = JsonParser.parseString(r.bodyText()).getAsJsonObject().getAsJsonArray("ids");
            JsonArray out = new JsonArray();
            for (JsonElement id : ids) {
                JsonObject comp = findComp(id.getAsLong());
                if (comp != null) {
                    out.add(record(comp));
                }
            }
            return signed(out.toString(), out.toString());
        });
        server.route("/offline/zip/", r -> {
            String name = r.path.substring(r.path.lastIndexOf('/') + 1);
            byte[] zip = zip(findComp(Long.parseLong(name.replace(".zip", ""))));
            String range = r.header("Range");
            int from = 0;
            if (range != null && range.startsWith("bytes=")) {
                // Only the start offset of the Range header is read. A request such as
                // bytes=100-199 therefore gets a 206 with everything from byte 100 to the end,
                // whereas an HTTP server that honours ranges sends only the bytes asked for. A
                // suffix range such as bytes=-500 has an empty start here, so parsing throws and
                // the request ends in the server's 500 answer, instead of getting the last 500
                // bytes.
                from = Integer.parseInt(range.substring(6, range.indexOf('-')));
            }
            if (range == null) {
                return new StubServer.Response(200, "application/zip", zip);
            }
            if (from >= zip.length) {
                return new StubServer.Response(416, "text/plain", new byte[0]);
            }
            StubServer.Response resp = new StubServer.Response(206, "application/zip", Arrays.copyOfRange(zip, from, zip.length));
            return resp.header("Content-Range", "bytes " + from + "-" + (zip.length - 1) + "/" + zip.length);
        });
        server.route("/offline/site/", r -> {
            String[] parts = r.path.substring("/offline/site/".length()).split("/", 2);
            File file = new File(new File(dataDir(), findComp(Long.parseLong(parts[0])).get("dir").getAsString()), parts[1]);
            if (!file.isFile()) {
                return new StubServer.Response(404, "text/plain", new byte[0]);
            }
            return new StubServer.Response(200, mimeType(file.getName()), Files.readAllBytes(file.toPath()));
        });
        server.route("/xrc/open/v1", r -> {
            uploadedLogs.add(decodeLog(r));
            return StubServer.Response.json("{\"ret\":0}");
        });
        return base;
    }

    private static StubServer.Response signed(String data, String signedData) {
        TreeMap<String, String> params = new TreeMap<>();
        params.put("data", signedData);
        JsonObject reply = new JsonObject();
        reply.addProperty("signature", AdSign.sign(params));
        reply.addProperty("data", data);
        return StubServer.Response.json(reply.toString());
    }

    /** The record the client reads: the catalogue entry with its zip URL and MD5. */
    private static JsonObject record(JsonObject comp) throws IOException {
        JsonObject out = new JsonObject();
        long id = comp.get("id").getAsLong();
        out.addProperty("id", id);
        out.addProperty("bundleId", String.valueOf(id));
        out.addProperty("name", comp.get("name").getAsString());
        out.addProperty("bundleName", comp.get("name").getAsString());
        out.addProperty("version", comp.get("version").getAsString());
        out.addProperty("url", base + "offline/zip/" + id + ".zip");
        out.addProperty("md5", comp.has("md5") ? comp.get("md5").getAsString() : md5(zip(comp)));
        out.addProperty("statusCode", comp.has("statusCode") ? comp.get("statusCode").getAsInt() : 0);
        out.addProperty("weight", comp.has("weight") ? comp.get("weight").getAsInt() : 0);
        out.addProperty("diff", false);
        out.addProperty("mobileTraffic", !comp.has("mobileTraffic") || comp.get("mobileTraffic").getAsBoolean());
        out.addProperty("expireDate", comp.has("expireDate") ? comp.get("expireDate").getAsLong() : 0);
        out.addProperty("updateTime", new File(dataDir(), "comps.json").lastModified());
        return out;
    }

    /** The component's files plus fileList.json, with fixed entry times so the MD5 is stable. */
    static byte[] zip(JsonObject comp) throws IOException {
        long id = comp.get("id").getAsLong();
        File dir = new File(dataDir(), comp.get("dir").getAsString());
        JsonObject ops = comp.has("ops") ? comp.getAsJsonObject("ops") : new JsonObject();
        File[] files = dir.listFiles();
        Arrays.sort(files);
        JsonArray list = new JsonArray();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (File f : files) {
                byte[] content = Files.readAllBytes(f.toPath());
                JsonObject entry = new JsonObject();
                entry.addProperty("filePath", f.getName());
                entry.addProperty("md5", md5(content));
                entry.addProperty("mimeType", mimeType(f.getName()));
                entry.addProperty("url", base + "offline/site/" + id + "/" + f.getName());
                entry.addProperty("op", ops.has(f.getName()) ? ops.get(f.getName()).getAsInt() : 1);
                list.add(entry);
                put(zip, f.getName(), content);
            }
            put(zip, "fileList.json", list.toString().getBytes(StandardCharsets.UTF_8));
        }
        return bytes.toByteArray();
    }

    private static void put(ZipOutputStream zip, String name, byte[] content) throws IOException {
        ZipEntry e = new ZipEntry(name);
        e.setTime(0L);
        zip.putNextEntry(e);
        zip.write(content);
        zip.closeEntry();
    }

    private static JsonObject findComp(long id) throws IOException {
        String json = new String(Files.readAllBytes(new File(dataDir(), "comps.json").toPath()), StandardCharsets.UTF_8);
        for (JsonElement e : JsonParser.parseString(json).getAsJsonArray()) {
            if (e.getAsJsonObject().get("id").getAsLong() == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static File dataDir() {
        return new File(System.getProperty("offline.data.dir", "stubs/data/offline"));
    }

    private static String mimeType(String name) {
        if (name.endsWith(".html")) return "text/html";
        if (name.endsWith(".css")) return "text/css";
        if (name.endsWith(".js")) return "application/javascript";
        if (name.endsWith(".png")) return "image/png";
        return "application/octet-stream";
    }

    /**
     * The upload's "log" part: XOR with the client's key, then gzip whose first two bytes are the
     * extra-info length.
     */
    private static String decodeLog(StubServer.Request r) throws IOException {
        byte[] body = r.body;
        String type = r.header("Content-Type");
        String boundary = type.substring(type.indexOf("boundary=") + 9);
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int part = text.indexOf("name=\"log\"");
        int start = text.indexOf("\r\n\r\n", part) + 4;
        int end = text.indexOf("\r\n--" + boundary, start);
        byte[] data = Arrays.copyOfRange(body, start, end);
        byte[] key = "REPLACE_WITH_KEY".getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (data[i] ^ key[i % key.length]);
        }
        byte[] plain = StubServer.readAll(new GZIPInputStream(new ByteArrayInputStream(data)));
        return new String(plain, 2, plain.length - 2, StandardCharsets.UTF_8);
    }

    static String md5(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
