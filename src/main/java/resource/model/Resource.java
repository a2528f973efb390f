/*
 * Describes one downloadable offline bundle: its identity, version, download URL and md5, plus
 * flags read by the interceptor and the downloader. It is built from explicit values or from JSON,
 * and it resolves and memoizes a cache directory under the offline resource directory. It reports
 * itself cached once that directory holds files including fileList.json, whose contents
 * getFileList parses. Versions are compared numerically by dot-separated parts for isNewerThan,
 * and subclasses may change the key, the cache layout and the download task.
 */
package resource.model;

import android.text.TextUtils;

import com.ximalaya.h5cache.db.StorageException;
import com.ximalaya.offline.download.DownloadTask;
import com.ximalaya.offline.download.Downloadable;
import com.ximalaya.offline.download.ResourceDownloadTask;
import com.ximalaya.h5cache.util.FileUtils;

import bundle.manager.DownloadCallback;
import resource.env.ResourceEnv;

import java.io.File;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Resource implements Downloadable {
    protected long id = -1;
    protected String bundleName;
    protected String bundleId;
    protected String version;
    protected String url;
    protected String md5;
    protected int weight;
    protected String cacheDir;
    public boolean enabled = true;
    public boolean diffUpdate = false;
    public int statusCode;

    public int revision;
    public String lastVersion;

    public Resource(long id, String bundleId, String name, String version, String
            url, String md5, int statusCode, int weight) {
        this.id = id;
        this.bundleId = bundleId;
        this.bundleName = name;
        this.version = version;
        this.url = url;
        this.md5 = md5;
        this.statusCode = statusCode;
        this.weight = weight;
    }

    /**
     * version and md5 are required, and a missing one raises StorageException. All other keys are
     * optional, and the diff key sets diffUpdate.
     */
    public Resource(JSONObject jsonObject) throws StorageException {
        try {
            // default value for id is -1
            this.id = jsonObject.optLong("id", -1);
            this.bundleName = jsonObject.optString("bundleName", null);
            this.bundleId = jsonObject.optString("bundleId", null);
            this.version = jsonObject.getString("version");
            this.url = jsonObject.optString("url", null);
            this.md5 = jsonObject.getString("md5");
            this.statusCode = jsonObject.optInt("statusCode", 0);
            this.weight = jsonObject.optInt("weight", 0);
            this.diffUpdate = jsonObject.optBoolean("diff", false);
        } catch (JSONException e) {
            throw new StorageException(e);
        }
    }

    public boolean isSameBundle(Resource target) {
        if (target == null) return false;
        return this.bundleName.equals(target.bundleName) &&
                this.version.equals(target.version);
    }

    public String getCacheDir() {
        if (cacheDir == null) {
            String baseDir = ResourceEnv.getFilesDir() + File.separator + ResourceEnv.getOfflineResourceDir();
            String dir = baseDir + File.separator + bundleName + File.separator;
            // The canonical-path check rejects names that climb out of the base, such as ../x. The
            // rejection is not cached, so it is recomputed on each call.
            if (!isInsideDir(new File(baseDir), new File(dir))) {
                return null;
            }
            cacheDir = dir;
        }
        return cacheDir;
    }

    private static boolean isInsideDir(File base, File target) {
        try {
            String basePath = base.getCanonicalPath();
            String targetPath = target.getCanonicalPath();
            // A separator is appended before the prefix test so that a sibling such as off_res2 is
            // not taken as inside off_res.
            return targetPath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * A null target counts as older, so any resource is newer than nothing.
     */
    public final boolean isNewerThan(Resource target) {
        if (target != null) {
            int result = compareVersions(this.version, target.version);
            return result > 0;
        }
        return true;
    }

    @Override
    public DownloadTask createTask(DownloadCallback callback) {
        return new ResourceDownloadTask(this, callback);
    }

    @Override
    public String getKey() {
        // The key is the bundle id; the interceptor uses a file's parent key to look up its
        // bundle.
        return bundleId;
    }

    public final long getId() {
        return id;
    }

    public final String getBundleId() {
        return bundleId;
    }

    public final String getBundleName() {
        return bundleName;
    }

    public final String getVersion() {
        return version;
    }

    public final String getUrl() {
        return url;
    }

    public final String getMd5() {
        return md5;
    }

    public final int getWeight() {
        return weight;
    }

    /**
     * Parts are compared one by one up to the shorter length. When both parts parse as int they
     * compare numerically, so 1.2.10 beats 1.2.9; otherwise they compare lexically by
     * String.compareTo, whose result can be any positive or negative value. If all shared parts
     * tie, the version with more parts wins, so 1.2.0 is newer than 1.2, and null sorts below any
     * version.
     */
    private static int compareVersions(String version1, String version2) {
        if (version1 == null && version2 == null) {
            return 0;
        }else if (version1 == null) {
            return -1;
        } else if (version2 == null) {
            return 1;
        }
        String[] v1 = version1.split("\\.");
        String[] v2 = version2.split("\\.");
        int v1Length = v1.length, v2Length = v2.length, maxLength = Math.min(v1Length, v2Length);
        for (int i = 0; i < maxLength; i++) {
            try {
                int v1Part = Integer.parseInt(v1[i]);
                int v2Part = Integer.parseInt(v2[i]);
                if (v1Part > v2Part) {
                    return 1;
                } else if (v1Part < v2Part) {
                    return -1;
                } else {
                    continue;
                }
            } catch (final Exception e) {
                int result = v1[i].compareTo(v2[i]);
                if (0 != result) {
                    return result;
                } else {
                    continue;
                }
            }
        }
        if (v1Length > v2Length) return 1;
        if (v1Length < v2Length) return -1;
        return 0;
    }

    /**
     * Cached means the directory exists, is not empty and contains fileList.json; a null cache
     * directory means not cached.
     */
    public final boolean isCached() {
        String cacheDir = getCacheDir();
        if (!TextUtils.isEmpty(cacheDir)) {
            File dir = new File(cacheDir);
            if (dir.exists() && dir.isDirectory()) {
                File[] files = dir.listFiles();
                if (files != null && files.length != 0 &&
                        new File(dir.getAbsolutePath(), "fileList.json").exists()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns null when fileList.json is missing, empty or not a valid JSON array, and parse
     * errors are only printed.
     */
    public final JSONArray getFileList() {
        File mergeFile = new File(getCacheDir(), "fileList.json");
        if (!mergeFile.exists()) {
            return null;
        }
        String fileContent = FileUtils.readFile(mergeFile.getAbsolutePath());
        JSONArray json = null;
        if (!TextUtils.isEmpty(fileContent)) {
            try {
                json = new JSONArray(fileContent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return json;
    }
}
