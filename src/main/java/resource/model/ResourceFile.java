/*
 * One file inside a bundle, with its relative path, md5, MIME type and download URL, linked to the
 * parent resource that owns its cache directory. Its local path is the parent's cache directory
 * plus filePath, checked to stay inside that directory and then memoized. Whether it is a diff
 * file follows from the parent's type, and the interceptor uses that flag to bypass the intercept
 * rule.
 */
package resource.model;

import androidx.annotation.NonNull;

import com.ximalaya.h5cache.db.StorageException;
import com.ximalaya.offline.download.DownloadTask;
import com.ximalaya.offline.download.Downloadable;
import com.ximalaya.offline.download.ResourceFileTask;
import bundle.manager.DownloadCallback;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;

public final class ResourceFile implements Downloadable {
    /**
     * 文件路径
     */
    public String filePath;
    /**
     * 文件MD5校验码
     */
    public String md5;
    /**
     * mime类型，如:text/html
     */
    public String mimeType;

    /**
     * 文件下载路径
     */
    public String url;

    /***
     * 缓存文件在本地的路径
     */
    private String cachedPath;
    /**
     * 文件所属的bundle
     */
    public Resource parent;

    /***
     * 执行操作
     */
    public int op;
    /**
     * 优先级
     */
    public int priority;
    /***
     * 文件状态
     */
    public int state = 0;
    /***
     * 时间戳
     */
    public long timestamp;

    /***
     * 更新时间
     */
    public long updateTime = 0;

    /**
     * 是否为增量文件
     */
    public boolean diffFile = false;

    public ResourceFile(String filePath, String md5, String mimeType, String url, @NonNull Resource parent) {
        this.filePath = filePath;
        this.md5 = md5;
        this.mimeType = mimeType;
        // Files built directly get op 1, while the JSON constructor defaults op to 0.
        this.op = 1;
        this.url = url;
        this.parent = parent;
        this.diffFile = parent instanceof ExpirableResource;
    }

    @Override
    public DownloadTask createTask(DownloadCallback callback) {
        return new ResourceFileTask(this, callback);
    }

    @Override
    public String getKey() {
        // The key pairs the parent's bundle id with the file URL, so bundle b1 and url u give
        // b1$$u, and the same URL in two bundles gets two keys.
        return String.format("%s$$%s", parent.getBundleId(), url);
    }

    /**
     * filePath, md5, mimeType and url are required, and any failure is rethrown as
     * StorageException.
     */
    public ResourceFile(Resource parent, JSONObject jsonObject) throws StorageException {
        try {
            this.filePath = jsonObject.getString("filePath");
            jsonObject.optString("matchCond", null);
            this.md5 = jsonObject.getString("md5");
            this.mimeType = jsonObject.getString("mimeType");
            this.op = jsonObject.optInt("op", 0);
            this.url = jsonObject.getString("url");
            this.parent = parent;
            this.diffFile = parent instanceof ExpirableResource;
        } catch (Exception e) {
            throw new StorageException(e);
        }
    }

    public final String getCachedPath() {
        if (parent == null) {
            return null;
        }
        if (cachedPath == null) {
            String dir = parent.getCacheDir();
            if (dir == null) {
                return null;
            }
            // The parent's directory already ends with a separator, so filePath is appended
            // directly. A path that resolves outside the directory yields null and is not
            // memoized.
            String path = dir + filePath;
            if (!isInsideDir(new File(dir), new File(path))) {
                return null;
            }
            cachedPath = path;
        }
        return cachedPath;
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
}
