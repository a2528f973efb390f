/*
 * Download task for a Resource bundle: the URL and MD5 come from the Resource, and the priority
 * comes from its weight. Installation unpacks the zip through PackageInstaller into the bundle's
 * cache directory. The download is skipped when BundleManager already has a cached bundle with
 * this bundle id that is not older. After each run, onFinished logs a download result to Logger2,
 * and also a deploy result when the file was fetched and verified.
 */
package com.ximalaya.offline.download;

import android.text.TextUtils;

import bundle.manager.DownloadCallback;
import bundle.manager.BundleManager;
import com.ximalaya.h5cache.util.Log2;
import com.ximalaya.h5cache.util.Md5Utils;
import java.io.File;
import java.util.HashMap;
import offline.resource.log.Logger2;
import org.json.JSONObject;
import resource.env.ResourceEnv;
import resource.model.Resource;

public class ResourceDownloadTask extends DownloadTask<Resource> {

  public ResourceDownloadTask(Resource info, DownloadCallback callback) {
    super(info, callback, info.getWeight());
  }

  @Override
    protected final String getUrl() {
      return info.getUrl();
    }

    @Override
    protected final boolean install(File downloadFile) throws UnzipException {
      ResourceEnv.getApplication();
      // This returns true unless PackageInstaller throws, and DownloadTask turns a thrown
      // UnzipException into an install failure.
      new PackageInstaller().install(downloadFile, info);
      return true;
    }

    @Override
    protected final boolean verify(File downloadFile) {
      try {
        if (downloadFile == null || info == null) {
          throw new IllegalArgumentException("");
        }
        boolean md5Match = false;
        // A missing or empty file, or an empty expected MD5, returns false without hashing and
        // counts as a verification failure.
        if (downloadFile.exists() && downloadFile.length() > 0
            && !TextUtils.isEmpty(info.getMd5())) {
          String md5 = Md5Utils.computeMd5(downloadFile);
          if (md5 != null) {
            md5Match = info.getMd5().equals(md5);
            if (!md5Match) {
              Log2.error("[down] fail to match " + info.getBundleName() + " md5, " + md5 + " / " + info.getMd5());
            }
          } else {
            // A null hash raises a checked exception through sneakyThrow. DownloadTask catches it
            // and records the message in desc.
            throw new Exception("fail to verify file:" + downloadFile.getAbsolutePath());
          }
        }
        return md5Match;
      } catch (Throwable e) {
        throw sneakyThrow(e);
      }
    }

    @Override
    protected boolean shouldDownload() {
      BundleManager bundleManager = BundleManager.InstanceHolder.getInstance();
      Resource bundle = bundleManager.getBundle(info.getBundleId());
      // The download runs when no bundle with this id is known, when that bundle is not cached, or
      // when this resource is newer.
      return bundle == null || !bundle.isCached() || info.isNewerThan(bundle);
    }

    @Override
    protected final void onFinished(boolean downSucceed, boolean verifySucceed,
        boolean assembleSucceed, long duration, UnzipException cause, String desc) {
      boolean success = downSucceed && verifySucceed && assembleSucceed;
      HashMap<String, Object> extras = new HashMap<String, Object>();
      extras.put("bundle", info.getBundleName());
      extras.put("version", info.getVersion());
      extras.put("url", info.getUrl());
      extras.put("downsuc", downSucceed);
      extras.put("verifysuc", verifySucceed);
      extras.put("assemblesuc", assembleSucceed);
      extras.put("suc", success);
      extras.put("runloop", duration);

      if (!success) {
        extras.put("note", desc);
        if (cause != null) {
          extras.put("errorcode", String.valueOf(cause.code));
          extras.put("errormsg", cause.getErrorMessage());
        }
      }

      try {
        JSONObject dldResult = new JSONObject();
        dldResult.put("id", info.getId());
        // Code 1 means fetched and verified and code 2 means not, regardless of whether the
        // install worked.
        dldResult.put("code", downSucceed && verifySucceed ? 1 : 2);
        if (!success && cause != null) {
          dldResult.put("msg", cause.getErrorMessage());
        }
        Logger2.Holder.getInstance().log("offline_resource", "dldResult", dldResult.toString());

        // A deploy result is logged only after a verified download, with code 1 or 2 following the
        // install outcome.
        if (downSucceed && verifySucceed) {
          JSONObject deployResult = new JSONObject();
          deployResult.put("id", info.getId());
          deployResult.put("diff", info.diffUpdate);
          if (info.diffUpdate) {
            deployResult.put("lastVersion", info.lastVersion);
          }
          deployResult.put("code", assembleSucceed ? 1 : 2);
          if (!assembleSucceed) {
            deployResult.put("msg", cause.getErrorMessage());
          }
          Logger2.Holder.getInstance().log("offline_resource", "deployResult", deployResult.toString());
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    // 原样抛出受检异常
    @SuppressWarnings("unchecked")
    private static <E extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws E {
      throw (E) thrown;
    }
  }
