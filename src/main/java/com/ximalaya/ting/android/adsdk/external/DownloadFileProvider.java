package com.ximalaya.ting.android.adsdk.external;

import androidx.core.content.FileProvider;

/** The SDK's FileProvider that shares downloaded apks with the installer. */
public class DownloadFileProvider extends FileProvider {
}
