/*
 * Stand-in: the ad library's config and statistics server on this machine. GET adagg/config
 * answers with the config in stubs/data/adagg/config.json; POST adagg/stat takes one statistics
 * batch, records its events and answers {"code":0,"count":n}, or {"code":1} while uploads are
 * switched off by a test.
 */
package stubs.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class AdaggServer {
    private static boolean sStarted;
    private static volatile boolean sAcceptUploads = true;
    /** Every event of every accepted batch, in arrival order. */
    public static final List<JSONObject> EVENTS = new CopyOnWriteArrayList<>();

    private AdaggServer() {
    }

    /** Registers the routes once; returns the base URL the library's host setting takes. */
    public static synchronized String start() {
        if (!sStarted) {
            sStarted = true;
            StubServer.get().route("/adagg/config", request -> {
                String json = new String(Files.readAllBytes(Paths.get("stubs/data/adagg/config.json")), StandardCharsets.UTF_8);
                return StubServer.Response.json(json);
            });
            StubServer.get().route("/adagg/stat", request -> {
                if (!"POST".equals(request.method) || !sAcceptUploads) {
                    return StubServer.Response.json("{\"code\":1}");
                }
                JSONArray events = new JSONObject(request.bodyText()).getJSONArray("events");
                for (int i = 0; i < events.length(); i++) {
                    EVENTS.add(events.getJSONObject(i));
                }
                return StubServer.Response.json("{\"code\":0,\"count\":" + events.length() + "}");
            });
        }
        return StubServer.get().baseUrl();
    }

    public static void setAcceptUploads(boolean accept) {
        sAcceptUploads = accept;
    }
}
