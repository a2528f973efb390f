/*
 * Process-wide holder of the reader's collaborators, each made by an overridable factory. A
 * DefaultReaderSdk is created when the class loads and serves as the instance until install
 * replaces it; install swaps the static instance, runs init on it and only then sets the
 * initialized flag. init stores the context, calls every factory, then passes the context to the
 * resource provider, config loader, event reporter and stat reporter. The getters return what init
 * stored, so all but the config loader give null before init.
 */
package reader.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.ImageView;

import com.bytedance.novel.proguard.bc;
import com.bytedance.novel.proguard.bd;
import com.bytedance.novel.proguard.bh;
import com.bytedance.novel.proguard.bt;
import com.bytedance.novel.proguard.bv;
import com.bytedance.novel.proguard.ca_2;
import com.bytedance.novel.proguard.cb;
import com.bytedance.novel.proguard.ck;
import com.bytedance.novel.proguard.cq;
import com.bytedance.novel.proguard.dd;

import java.util.ArrayList;
import java.util.HashMap;

import org.jetbrains.annotations.NotNull;

public abstract class ReaderSdk {
    private static boolean sInitialized = false;
    @SuppressLint("CI_StaticFieldLeak")
    private static ReaderSdk sInstance = new DefaultReaderSdk();
    public Context context;
    private ca_2 storage;
    private bt logger;
    public ck imageLoader;
    private dd eventReporter;
    private cb statReporter;
    private bv resourceProvider;
    private bd appInfo;
    private bh settingsProvider;
    /**
     * Created with the object rather than by init; init only reassigns it from getConfigLoader, so
     * an override of that getter decides which loader gets the context.
     */
    private bc configLoader = new bc();
    /**
     * getPage reads this map by URL; a URL with no entry gives null.
     */
    private HashMap<String, cq> pages = new HashMap<>();

    public ReaderSdk() {
        new ArrayList<>();
    }

    @NotNull
    protected abstract bd createAppInfo();

    @NotNull
    protected abstract bh createSettingsProvider();

    @NotNull
    protected abstract bt createLogger();

    @NotNull
    protected abstract dd createEventReporter();

    @NotNull
    protected abstract bv createResourceProvider();

    @NotNull
    protected abstract cb createStatReporter();

    @NotNull
    protected ca_2 createStorage() {
        return new ca_2();
    }

    public static ReaderSdk getInstance() {
        return sInstance;
    }

    /**
     * True only after install has finished; creating the default instance does not set it.
     */
    public static boolean isInitialized() {
        return sInitialized;
    }

    /**
     * Order matters. Every factory runs before any a(context) call.
     */
    public void init(@NotNull Context context) {
        // Stored first so factories can already read it through getContext.
        this.context = context;
        this.logger = this.createLogger();
        this.resourceProvider = this.createResourceProvider();
        this.configLoader = this.getConfigLoader();
        this.appInfo = this.createAppInfo();
        this.statReporter = this.createStatReporter();
        this.eventReporter = this.createEventReporter();
        this.storage = this.createStorage();
        this.imageLoader = this.createImageLoader();
        this.settingsProvider = this.createSettingsProvider();
        // Only these four receive the context; the logger, app info, storage, image loader and
        // settings provider do not.
        this.resourceProvider.a(context);
        this.configLoader.a(context);
        this.eventReporter.a(context);
        this.statReporter.a(context);
    }

    public final Context getContext() {
        return this.context;
    }

    @NotNull
    protected ck createImageLoader() {
        // The default image loader only defers to its superclass for a(url, imageView).
        return new ck() {
            @Override
            public void a(@NotNull String url, @NotNull ImageView imageView) {
                super.a(url, imageView);
            }
        };
    }

    public bc getConfigLoader() {
        return this.configLoader;
    }

    public bd getAppInfo() {
        return this.appInfo;
    }

    public final bh getSettingsProvider() {
        return this.settingsProvider;
    }

    public final bt getLogger() {
        return this.logger;
    }

    public final dd getEventReporter() {
        return this.eventReporter;
    }

    public final bv getResourceProvider() {
        return this.resourceProvider;
    }

    public final ca_2 getStorage() {
        return this.storage;
    }

    public final cb getStatReporter() {
        return this.statReporter;
    }

    /**
     * The static instance is swapped before init, so getInstance returns the new object during its
     * own init while isInitialized stays false; if init throws, the flag stays false but the
     * instance is already replaced.
     */
    public static void install(@NotNull ReaderSdk instance, @NotNull Context context) {
        sInstance = instance;
        instance.init(context);
        sInitialized = true;
    }

    public cq getPage(String url) {
        return pages.get(url);
    }
}
