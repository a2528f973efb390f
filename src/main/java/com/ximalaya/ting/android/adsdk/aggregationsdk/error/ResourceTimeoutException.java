/*
 * Checked exception raised when loading a resource takes too long, carrying a fixed message.
 */
package com.ximalaya.ting.android.adsdk.aggregationsdk.error;

/**
 * Description: 资源加载超时
 */
public final class ResourceTimeoutException extends Exception {

      public ResourceTimeoutException() {
          super("资源加载超时");
    }

}
