/*
 * Stand-in: the small HTTP server on this machine (127.0.0.1) that takes the place of the project's
 * outside servers in runs and tests. Each part registers the paths it answers; every answer is
 * computed from the request and the part's own data in stubs/. What it receives is recorded.
 */
package stubs.server;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class StubServer {

    /** One request as the server saw it. */
    public static final class Request {
        public final String method;
        public final String path;
        public final Map<String, String> query;
        public final Map<String, List<String>> headers;
        public final byte[] body;

        Request(String method, String path, Map<String, String> query, Map<String, List<String>> headers, byte[] body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.headers = headers;
            this.body = body;
        }

        public String header(String name) {
            for (Map.Entry<String, List<String>> e : headers.entrySet()) {
                if (e.getKey().equalsIgnoreCase(name) && !e.getValue().isEmpty()) return e.getValue().get(0);
            }
            return null;
        }

        public String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }

        /** The query and, for a form body, its fields. */
        public Map<String, String> params() {
            Map<String, String> all = new LinkedHashMap<>(query);
            String type = header("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) all.putAll(parse(bodyText()));
            return all;
        }
    }

    /** An answer: status, content type, headers and body. */
    public static final class Response {
        public final int status;
        public final String contentType;
        public final byte[] body;
        public final Map<String, String> headers = new LinkedHashMap<>();

        public Response(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Response json(String json) {
            return new Response(200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        }

        public Response header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }

    public interface Handler {
        Response handle(Request request) throws Exception;
    }

    private static StubServer sInstance;

    private final HttpServer server;
    private final Map<String, Handler> routes = Collections.synchronizedMap(new LinkedHashMap<>());
    private final List<Request> received = new CopyOnWriteArrayList<>();

    private StubServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            try (InputStream in = exchange.getRequestBody()) {
                Request request = new Request(exchange.getRequestMethod(), exchange.getRequestURI().getPath(),
                        parse(exchange.getRequestURI().getRawQuery()), exchange.getRequestHeaders(), readAll(in));
                received.add(request);
                Response response = dispatch(request);
                for (Map.Entry<String, String> e : response.headers.entrySet()) {
                    exchange.getResponseHeaders().add(e.getKey(), e.getValue());
                }
                if (response.contentType != null) exchange.getResponseHeaders().add("Content-Type", response.contentType);
                boolean empty = response.body == null || "HEAD".equals(request.method);
                exchange.sendResponseHeaders(response.status, empty ? -1 : response.body.length);
                if (!empty) {
                    try (OutputStream out = exchange.getResponseBody()) {
                        out.write(response.body);
                    }
                }
            } catch (Exception e) {
                byte[] text = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(500, text.length);
                exchange.getResponseBody().write(text);
            } finally {
                exchange.close();
            }
        });
        server.start();
    }

    /** Starts the server once and returns it. */
    public static synchronized StubServer get() {
        if (sInstance == null) {
            try {
                sInstance = new StubServer();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return sInstance;
    }

    /** http://127.0.0.1:port/ */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Answers every path that starts with the prefix; the longest prefix wins. */
    public StubServer route(String pathPrefix, Handler handler) {
        routes.put(pathPrefix, handler);
        return this;
    }

    /** The requests received so far whose path starts with the prefix. */
    public List<Request> received(String pathPrefix) {
        List<Request> list = new ArrayList<>();
        for (Request r : received) {
            if (r.path.startsWith(pathPrefix)) list.add(r);
        }
        return list;
    }

    public void clearReceived() {
        received.clear();
    }

    private Response dispatch(Request request) throws Exception {
        Handler best = null;
        int bestLength = -1;
        synchronized (routes) {
            for (Map.Entry<String, Handler> e : routes.entrySet()) {
                if (request.path.startsWith(e.getKey()) && e.getKey().length() > bestLength) {
                    best = e.getValue();
                    bestLength = e.getKey().length();
                }
            }
        }
        if (best == null) return new Response(404, "text/plain", ("no route for " + request.path).getBytes(StandardCharsets.UTF_8));
        return best.handle(request);
    }

    public static Map<String, String> parse(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return map;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }

    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
        return out.toByteArray();
    }
}
