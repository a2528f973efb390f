package com.ximalaya.sdk.offline.base.env;

/**
 * The offline SDK's server environment: the base URLs of its check service (ending in "/"), the
 * prefix of its local files and the namespace of its preference keys. The host is a setting:
 * system property "offline.server.url" (and "offline.server.new.url" for the new server).
 */
public enum Storage {
    ONLINE("http://dog.audioplatform.example/", "", "online");

    private final String serverUrl;
    private final String pathPrefix;
    private final String namespace;

    Storage(String serverUrl, String pathPrefix, String namespace) {
        this.serverUrl = serverUrl;
        this.pathPrefix = pathPrefix;
        this.namespace = namespace;
    }

    public String getServerUrl() {
        return System.getProperty("offline.server.url", serverUrl);
    }

    public String getNewServerUrl() {
        return System.getProperty("offline.server.new.url", getServerUrl());
    }

    public String getPathPrefix() {
        return pathPrefix;
    }

    public String getNamespace() {
        return namespace;
    }
}
