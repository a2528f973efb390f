/*
 * Helpers for the Robolectric tests. await polls a condition while running the main looper, and
 * settle uses it to wait for the start-up config request and then for a no-op task on
 * TaskExecutor. The config helpers read the bundled config JSON and load it into AdConfigParser's
 * static map, which every test shares, optionally with one extra slot.
 */
package com.smart.system.advertisement;

import com.smart.system.advertisement.config.AdConfigParser;

import java.util.concurrent.Callable;

/** Waits for the library's background work and gives the tests the stand-in's config. */
public final class AdTestSupport {
    private AdTestSupport() {
    }

    /**
     * Polls every 20 ms for up to 10 seconds, idling the main looper between polls so callbacks
     * posted to it can make the condition true; a condition that throws ends the wait with that
     * exception.
     */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    static String bundledConfig() throws Exception {
        // The path is relative, so the tests must run from the directory that holds stubs/.
        return new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("stubs/data/adagg/config.json")), "UTF-8");
    }

    /** Waits until the config fetch that the app's start began has finished. */
    public static void settle() throws Exception {
        await(() -> !stubs.server.StubServer.get().received("/adagg/config").isEmpty());
        final java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
        com.smart.system.advertisement.core.task.TaskExecutor.getInstance().execute(
                new com.smart.system.advertisement.core.task.BackgroundTask() {
                    @Override
                    protected void runTask() {
                        done.countDown();
                    }
                });
        // The wait's boolean result is ignored, so after 10 seconds it returns without failing.
        done.await(10, java.util.concurrent.TimeUnit.SECONDS);
    }

    /** The config of the stand-in server, parsed when a test before has left none. */
    static void ensureConfig() throws Exception {
        settle();
        // F434 marks a loaded bundled config, since another test may have cleared or replaced the
        // map.
        if (!AdConfigParser.getConfigMap().containsKey("F434")) {
            AdConfigParser.parseConfig(bundledConfig());
        }
    }

    /** Parses the stand-in's config with one more slot, given as its JSON. */
    static void parseConfigWith(String slot) throws Exception {
        org.json.JSONObject config = new org.json.JSONObject(bundledConfig());
        // The bundled config must have a top-level "data" array and slot must be one JSON object,
        // or a JSONException ends the test.
        config.getJSONArray("data").put(new org.json.JSONObject(slot));
        AdConfigParser.parseConfig(config.toString());
    }

    static void clearConfig() {
        AdConfigParser.getConfigMap().clear();
    }
}
