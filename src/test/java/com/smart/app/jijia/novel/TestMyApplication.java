package com.smart.app.jijia.novel;

import com.smart.app.jijia.novel.network.NetworkChangeManager;

import java.lang.reflect.Field;

import stubs.server.NovelServer;

/**
 * The application Robolectric uses for MyApplication in tests (it takes Test + the manifest's
 * application class): before the app starts, it starts the stand-in servers and points the app's
 * settings (its config, the novel SDK, luckycat and the ad library's hosts) at them, so no test
 * reaches the code's own hosts.
 */
public class TestMyApplication extends MyApplication {
    @Override
    public void onCreate() {
        // The servers start and the properties are set before super.onCreate, because the app
        // reads them and fetches its config during it.
        String base = NovelServer.start();
        System.setProperty("novel.config.url", base);
        System.setProperty("novel.config.test.url", base);
        System.setProperty("novel.sdk.url", base);
        System.setProperty("luckycat.url", base);
        String adHost = stubs.server.AdaggServer.start();
        System.setProperty("smart.ads.host", adHost);
        System.setProperty("smart.ads.host.test", adHost);
        try {
            // each test is a new process start, but Robolectric keeps the watcher's flag from the last one
            Field registered = NetworkChangeManager.class.getDeclaredField("registered");
            registered.setAccessible(true);
            registered.set(NetworkChangeManager.getInstance(), false);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // This call comes last so the app sees both the properties and the reset flag.
        super.onCreate();
    }
}
