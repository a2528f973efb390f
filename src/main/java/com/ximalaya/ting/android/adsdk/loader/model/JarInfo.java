/*
 * Describes one SDK jar file: its versions, channel and MD5 as public fields that callers fill in
 * after construction, plus whether the jar is local.
 */
package com.ximalaya.ting.android.adsdk.loader.model;

import java.io.File;

public final class JarInfo {

    public String sdkVersion;
    public String jarVersion;
    public String channel;
    public String md5;
    public File jarFile;

    public boolean isLocal = false;

    /**
     * Only the file and isLocal are set here; the four strings stay null until assigned.
     */
    public JarInfo(File file, boolean isLocal) {
        super();
        this.jarFile = file;
        this.isLocal = isLocal;
    }

    /**
     * Prints every field, with unset ones shown as "null", for logging.
     */
    @Override
    public String toString() {
        return "JarInfo{" +
                "sdkVersion='" + sdkVersion + '\'' +
                ", jarVersion='" + jarVersion + '\'' +
                ", channel='" + channel + '\'' +
                ", md5='" + md5 + '\'' +
                ", jarFile=" + jarFile +
                ", isLocal=" + isLocal +
                '}';
    }
}
