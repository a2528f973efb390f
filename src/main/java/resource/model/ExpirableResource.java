/*
 * A resource identified by its numeric id and md5 rather than by bundle id and version, and
 * downloaded through an incremental task. Its files are cached under the offline component
 * directory in a subdirectory per id and per md5, so each content version gets its own directory.
 * Files whose parent is this type are marked as diff files and skip the intercept rule.
 */
package resource.model;

import com.ximalaya.h5cache.db.StorageException;
import com.ximalaya.offline.download.DownloadTask;
import com.ximalaya.offline.download.IncrementalDownloadTask;
import bundle.manager.DownloadCallback;
import resource.env.ResourceEnv;

import java.io.File;
import java.io.IOException;

import org.json.JSONObject;

public class ExpirableResource extends Resource {
    public long expireDate;
    public boolean mobileTraffic = true;
    public long updateTime;

    public ExpirableResource(long id, String bundleId, String name, String version, String url, String md5, int statusCode, int weight, boolean mobileTraffic, long expireDate, long updateTime) {
        super(id, bundleId, name, version, url, md5, statusCode, weight);
        this.mobileTraffic = mobileTraffic;
        this.expireDate = expireDate;
        this.updateTime = updateTime;
    }

    public ExpirableResource(JSONObject jsonObject) throws StorageException {
        super(jsonObject);
        // Missing keys default to mobile traffic allowed, no expiry date and an update time of
        // now. bundleName is replaced by the name key, which gives an empty string when that key
        // is absent.
        mobileTraffic = jsonObject.optBoolean("mobileTraffic", true);
        expireDate = jsonObject.optLong("expireDate", 0);
        updateTime = jsonObject.optLong("updateTime", System.currentTimeMillis());
        bundleName = jsonObject.optString("name");
    }

    @Override
    public final String getKey() {
        return String.valueOf(id);
    }

    @Override
    public final boolean isSameBundle(Resource target) {
        if (target == null) return false;
        // Same bundle means the same id and the same md5, so a new md5 under the same id counts as
        // a different bundle.
        return this.id == target.id && this.md5.equals(target.md5);
    }

    @Override
    public final String getCacheDir() {
        if (cacheDir == null) {
            String baseDir = ResourceEnv.getFilesDir() + File.separator + ResourceEnv.getOfflineCompDir();
            String dir = baseDir + File.separator + String.valueOf(id) + File.separator + md5 + File.separator;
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
            return targetPath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public final DownloadTask createTask(DownloadCallback callback) {
        return new IncrementalDownloadTask(this, callback);
    }
}
