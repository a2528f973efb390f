/*
 * Carries the settings of the offline resource module: the Application, the storage environment,
 * collaborators for networking, signing, URL interception, logging, device id and monitoring, plus
 * a debug flag. The nested builder collects these and build() copies each of them into a new
 * OfflineConfig whose fields are public and mutable. The builder requires a non-null signer when
 * it is constructed and a non-null application when build() runs; every other value may stay null
 * or false.
 */
package offline.resource;

import android.app.Application;

import apm.resource.ApmConfigProvider;
import com.ximalaya.sdk.offline.base.env.Storage;

/**
 * 离线资源配置对象，用Builder模式创建
 */
public class OfflineConfig {
    public Application application;
    public Storage environment;
    public NetworkAdapter connectionFactory;
    public ResultCallback callback;
    public boolean debug;
    public RequestSigner signer;
    public UrlInterceptor interceptor;
    public Logger2 logger;
    public DeviceIdProvider deviceIdProvider;
    public ApmConfigProvider monitor;

    public static class OfflineConfigBuilder {
        private Application application;
        /**
         * Default used when setEnvironment is never called; passing null to setEnvironment
         * replaces it with null.
         */
        private Storage environment = Storage.ONLINE;
        private NetworkAdapter connectionFactory;
        private ResultCallback callback;
        private RequestSigner signer;
        private boolean debug;
        private UrlInterceptor interceptor;
        private Logger2 logger;
        private DeviceIdProvider deviceIdProvider;
        private ApmConfigProvider monitor;

        /**
         * A null signer fails here at once with a RuntimeException, while a null application is
         * accepted now and rejected only by build().
         */
        public OfflineConfigBuilder(Application application, RequestSigner signer) {
            if (signer == null) {
                throw new RuntimeException("SignatureCreator cannot be null");
            }

            this.application = application;
            this.signer = signer;
        }

        /**
         * Each setter returns this so calls can be chained before build().
         */
        public OfflineConfigBuilder setEnvironment(Storage environment) {
            this.environment = environment;
            return this;
        }

        public OfflineConfigBuilder setDeviceIdProvider(DeviceIdProvider deviceIdProvider) {
            this.deviceIdProvider = deviceIdProvider;
            return this;
        }

        public OfflineConfigBuilder setMonitor(ApmConfigProvider monitor) {
            this.monitor = monitor;
            return this;
        }

        public OfflineConfigBuilder setConnectionFactory(NetworkAdapter connectionFactory) {
            this.connectionFactory = connectionFactory;
            return this;
        }

        public OfflineConfigBuilder setLogger(Logger2 logger) {
            this.logger = logger;
            return this;
        }

        public OfflineConfigBuilder setInterceptor(UrlInterceptor interceptor) {
            this.interceptor = interceptor;
            return this;
        }

        public OfflineConfigBuilder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        /**
         * Each call creates a fresh config, so one builder can produce several independent configs
         * and later setter calls do not change configs already built.
         */
        public OfflineConfig build() {
            if (this.application == null) {
                throw new NullPointerException("OfflineResourceConfig:build: application cannot be null");
            }

            // Fields are copied one by one; a field added to both classes needs a line here or the
            // built config keeps its default.
            OfflineConfig config = new OfflineConfig();
            config.application = this.application;
            config.environment = this.environment;
            config.connectionFactory = this.connectionFactory;
            config.callback = this.callback;
            config.signer = this.signer;
            config.debug = this.debug;
            config.interceptor = this.interceptor;
            config.logger = this.logger;
            config.deviceIdProvider = this.deviceIdProvider;
            config.monitor = this.monitor;
            return config;
        }
    }

}
