package com.ximalaya.ting.android.adsdk.loader;

import dalvik.system.DexClassLoader;

/** The class loader of a dynamically loaded SDK jar, on top of the SDK's own class loader. */
public class SdkClassLoader extends DexClassLoader {
    public SdkClassLoader(String dexPath, String optimizedDirectory) {
        // Parent-first delegation, so classes the SDK's loader has take precedence over the jar's
        // copies.
        super(dexPath, optimizedDirectory, null, SdkClassLoader.class.getClassLoader());
    }
}
