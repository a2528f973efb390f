/*
 * Chooses, unpacks and loads an ad SDK jar through a dedicated class loader, and keeps it updated
 * from a remote service. The constructor extracts the bundled zip from assets into a
 * per-app-version local folder and reads its info.json. It then prefers the newest complete
 * downloaded version under the remote folder, and creates one SdkClassLoader for whichever jar
 * wins. In the main process it schedules a delayed background check that posts the current
 * versions to the server. A newer jar is then downloaded, unzipped, MD5-checked and marked done,
 * so it is picked up by checkDynamicSdk on a later construction.
 */
package com.ximalaya.ting.android.adsdk.loader;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.SystemClock;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ximalaya.ting.android.adsdk.InnerHelper;
import com.ximalaya.ting.android.adsdk.bridge.AppStatusListener;
import com.ximalaya.ting.android.adsdk.bridge.inner.download.IDownloadEngine;
import com.ximalaya.ting.android.adsdk.bridge.inner.download.IDownloadStatusListener;
import com.ximalaya.ting.android.adsdk.bridge.task.TaskManager;
import com.ximalaya.ting.android.adsdk.bridge.util.AdSharedPreferencesUtil;
import com.ximalaya.ting.android.adsdk.bridge.util.ProcessUtil;
import com.ximalaya.ting.android.adsdk.external.SDKConfig;
import com.ximalaya.ting.android.adsdk.loader.model.JarInfo;
import com.ximalaya.ting.android.adsdk.loader.model.RemoteSdkInfo;

import dalvik.system.DexClassLoader;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主要作用 ： 控制SDK的加载过程
 */
public final class SdkLoader {
    public static String TAG = "xm_ad_loader";

    /**
     * Folder name passed to getDir and the assets subfolder holding ZIP_NAME; every unpacked
     * version folder holds JAR_NAME, INFO_FILE and, once complete, the empty DONE_FLAG marker.
     */
    private final static String SDK_DIR = "xm_ad_sdk";
    private final static String ZIP_NAME = "xmAdSdk.zip";
    private final static String JAR_NAME = "xmAdSdk.jar";
    private final static String INFO_FILE = "info.json";
    private final static String DONE_FLAG = "done";

    /**
     * Tag given to the download engine; SdkDownloadListener.onSuccess only reacts to downloads
     * carrying this tag.
     */
    private static final String DOWNLOAD_TAG = "xm_ad_dy_sdk_download";

    /**
     * Created at most once by loadSdk; stays null if no jar was loaded or loading threw.
     */
    public SdkClassLoader dexLoader;
    Context context;
    String remoteDir;
    private String localDir;
    /**
     * Set true after a successful loadSdk, and also set true directly in the constructor when the
     * app is not debuggable, without any jar being loaded.
     */
    public boolean loaded = false;
    /**
     * Info of the chosen downloaded jar, set by checkDynamicSdk; when non-null it takes precedence
     * over localInfo in getCurrentSdkInfo and the update checks.
     */
    JarInfo dynamicInfo;
    JarInfo localInfo;
    /**
     * elapsedRealtime of the last move to background, written by ForegroundUsageReporter; 0 means
     * the app has not gone to background yet.
     */
    long backgroundTime;

    /**
     * Static, so the value from the most recent constructor call is shared by all instances.
     */
    private static boolean debuggable = false;

    /**
     * App versionName, used as the local folder name so each app version gets its own extracted
     * copy of the bundled SDK.
     */
    private String versionName;

    public SdkLoader(Context context) {
        this.context = context;
        // When the app is not debuggable the constructor stops here: no extraction, no parsing and
        // no loader is created, yet loaded reads true.
        debuggable = FileHashUtil.isDebuggable(context);
        if (!debuggable) {
            loaded = true;
            return;
        }
        String path = this.context.getDir(SDK_DIR, Context.MODE_PRIVATE).getAbsolutePath();


        //尝试获取versionName属性
        try {
            PackageManager pm = context.getPackageManager();
            if (pm != null) {
                PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
                if (null != packageInfo) {
                    versionName = packageInfo.versionName;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Fallback folder name when the package lookup throws, so localDir still gets a usable
            // last path segment.
            versionName = "1.0.0";
        }

        // Layout is <private dir>/local/<versionName>; loadFromAssets later deletes sibling
        // folders with other version names.
        localDir = path + File.separator + "local" + File.separator + versionName;
        if (debuggable) {
            Log.d(TAG, "debug 下删除已经解析的文件： " + localDir);
            // Because the folder is wiped here, the check below finds no jar or done flag, so the
            // bundled zip is re-extracted on every construction that reaches this point.
            deleteRecursively(new File(localDir));
        }
        //jar文件或完成标记不存在时, 从assets解压
        File jar = new File(localDir, JAR_NAME);
        File flag = new File(localDir, DONE_FLAG);
        if (!jar.exists() || !flag.exists()) {
            //复制本地的文件..
            loadFromAssets();
        }


        //解析本地的配置信息
        localInfo = parseInfo(localDir, true);
        // The bundled info.json is required; a missing, empty or unparsable file aborts
        // construction.
        if (localInfo == null) {
            throw new RuntimeException("local 解析失败  检查");
        }

        // Downloaded versions live in <private dir>/remote/sdk/<jarVersion>, matching the folder
        // built in downloadSdk and scanned by checkDynamicSdk.
        remoteDir = path + File.separator + "remote" + File.separator + "sdk";
        File localFile = new File(localDir);
        if (!localFile.exists()) {
            localFile.mkdirs();
        }
        File remoteFile = new File(remoteDir);
        if (!remoteFile.exists()) {
            remoteFile.mkdirs();
        }
        //优先加载dynamic的版本
        if (checkDynamicSdk()) {
            // checkDynamicSdk has already set dynamicInfo; since loadSdk ignores calls once a
            // loader exists, only one of these branches ever loads.
            loadSdk(dynamicInfo);
        } else if (localInfo != null) {
            loadSdk(localInfo);
        }
        //在主进程,开始检测
        if (ProcessUtil.isMainProcess(context)) {
            // The remote check reports the jar version that was actually chosen, so the server
            // compares against what is running.
            JarInfo info = dynamicInfo == null ? localInfo : dynamicInfo;
            if (info != null) {
                scheduleRemoteCheck(info);
            }
        }

        Log.d(TAG, "ad loader 初始化完成");
    }

    /**
     * 强制更新,通过修改sp来触发
     */
    private String getForceUpdateVersion() {
        // Holds a jarVersion written by checkAndUpdate when the server flags a forced update; read
        // at startup by checkDynamicSdk.
        AdSharedPreferencesUtil sharedPreferencesUtil = AdSharedPreferencesUtil.getInstance(context);
        return sharedPreferencesUtil.getString("force_update");
    }

    private void clearForceUpdate() {
        // Called once the forced version has been loaded, so later startups go back to picking the
        // highest complete version.
        AdSharedPreferencesUtil sharedPreferencesUtil = AdSharedPreferencesUtil.getInstance(context);
        sharedPreferencesUtil.removeByKey("force_update");
    }

    /**
     * 注册app状态回调,从后台回到前台且间隔超过30s时上报一次
     */
    private void registerAppListener() {
        // Skipped when nothing was marked as loaded, since usage reports need an SDK version.
        if (!loaded) {
            return;
        }
        try {
            // Reporter keeps a reference to this loader and writes backgroundTime into it on every
            // background transition.
            InnerHelper.getInstance().addAppStatusListener(new ForegroundUsageReporter(this));
        } catch (Throwable t) {
            StatReporter.reportError(getCurrentSdkInfo(), "init app listener fail ", t);
        }
    }

    /**
     * 检查本地是否已经解压了
     */
    private boolean isLocalSdkReady () {
        // Same test as isSdkDirComplete, applied to localDir: both the jar and the done flag must
        // exist.
        File jar = new File(localDir, JAR_NAME);
        File flag = new File(localDir, DONE_FLAG);
        if (!jar.exists() || !flag.exists()) {
            return false;
        }
        return true;
    }

    /**
     * 从assets解压内置的SDK
     *
     * @return 是否成功
     */
    private boolean loadFromAssets() {
        Log.d(TAG, "开始加载assets 内置的SDK");
        AssetManager asset = context.getAssets();
        try {
            // Lists the SDK_DIR assets folder and looks for ZIP_NAME among the returned names
            // before opening it.
            String[] list = asset.list(SDK_DIR);
            if (Arrays.binarySearch(list, ZIP_NAME) >= 0) {
                File jar = new File(localDir, JAR_NAME);
                File dir = new File(localDir);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                if (jar.exists()) {
                    jar.delete();
                }
                // An empty jar file is created first; unzip then deletes and recreates it when the
                // zip contains an entry of that name.
                jar.createNewFile();
                InputStream is = asset.open(SDK_DIR + File.separator + ZIP_NAME);
                // Bundled zips are not MD5-checked, unlike downloads.
                boolean success = unzip(is, localDir, false);
                if (success) {
                    // Only after a successful unzip are the folders of other app versions removed,
                    // then the done flag marks this folder complete; the return value is whether
                    // the flag file was newly created.
                    deleteLocalOtherVersions(localDir, versionName);
                    File flag = new File(localDir, DONE_FLAG);
                    return flag.createNewFile();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            StatReporter.reportError(getCurrentSdkInfo(), "loadFromAssets fail ", e);
        }
        return false;
    }

    private DexClassLoader getDexClassLoader() {
        return dexLoader;
    }

    private boolean isLoaded() {
        return loaded;
    }

    /**
     * 检查当前文件夹下,sdk 是否拷贝完成
     * @param file  当前文件夹
     */
    private static boolean isSdkDirComplete(File file) {
        // A folder counts as complete only when DONE_FLAG and JAR_NAME both exist; the flag is
        // written last, so a half-extracted folder never passes.
        File doneFlag = new File(file, DONE_FLAG);
        if (doneFlag.exists()) {
            File jar = new File(file, JAR_NAME);
            if (jar.exists()) {
                return true;
            }
        }
        return false;
    }

    /**
     * 删除远程其他版本的缓存
     */
    private void deleteRemoteOtherVersions(final String keepVersion) {
        try {
            File dir = new File(remoteDir);
            if (dir.isDirectory()) {
                File[] children = dir.listFiles(new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String name) {
                        // Every child of remoteDir whose name differs from keepVersion is deleted,
                        // files as well as folders.
                        return !keepVersion.equals(name);
                    }
                });
                if (children != null && children.length > 0) {
                    for (File child : children) {
                        deleteRecursively(child);
                    }
                }
            }
        } catch (Exception e) {
            StatReporter.reportError(getCurrentSdkInfo(), "deleteRemoteOtherVersionFile fail", e);
        }
    }

    /**
     * 检查版本号的合法性
     * @param dirName 文件夹
     * @return true 是数字 false 存在非法字符
     */
    private boolean isVersionValid(String dirName) {
        if (dirName == null) {
            return false;
        }
        try {
            // Only base-10 int folder names count as versions; for example "12" passes, while
            // "12a" fails and is reported as an error.
            Integer.parseInt(dirName);
            return true;
        } catch (Exception e) {
            StatReporter.reportError(getCurrentSdkInfo(), "checkVersionValid fail", e);
        }
        return false;
    }

    /**
     * 比较版本号
     * @return o1<o2  返回正数      o1>o2  返回负数      o1==o2  返回0
     */
    private int compareVersion(String o1, String o2) {
        try {
            int i2 = Integer.parseInt(o2);
            int i1 = Integer.parseInt(o1);
            // Reversed difference so sorting orders highest first: compareVersion("3","7") gives
            // 7-3=4, placing "7" before "3"; any parse failure yields 0, leaving those two entries
            // unordered.
            return i2 - i1;
        } catch (Exception e) {
            StatReporter.reportError(getCurrentSdkInfo(), "compareVersion fail", e);
        }
        return 0;
    }

    /**
     * 删除所有文件
     */
    private void deleteRecursively(File file) {
        try {
            // Null or missing files are ignored and every exception is swallowed, so a partial
            // delete gives no signal to the caller.
            if (file != null && file.exists()) {
                if (file.isDirectory()) {
                    //非空需要循环删除
                    File[] children = file.listFiles();
                    // Children are removed depth-first before the directory itself, because
                    // File.delete fails on a non-empty directory.
                    if (children != null && children.length != 0) {
                        for (File child : children) {
                            deleteRecursively(child);
                        }
                    } else {
                        file.delete();
                    }
                    file.delete();
                } else {
                    file.delete();
                }
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * 解析jar文件夹下的文件
     *
     * @param dir 文件夹
     */
    private JarInfo parseInfo(String dir, boolean local) {
        // Returns null when info.json is missing, empty, unreadable or lacks any of the four
        // required keys, since getString throws JSONException for a missing key.
        File info = new File(dir, INFO_FILE);
        if (!info.exists()) {
            return null;
        }
        try {
            //sb用来接收读取的内容
            StringBuilder sb = new StringBuilder("");

            //new一个字节输入流   
            FileInputStream fis = new FileInputStream(info);

            //把stream流转换为reader
            InputStreamReader isr = new InputStreamReader(fis);

            //得到一个BufferedReader
            BufferedReader br = new BufferedReader(isr);

            String temp = null;
            // 不断的到读取里面的信息
            temp = br.readLine();
            // Lines are joined with no separator, which JSON parsing tolerates because whitespace
            // between tokens is optional.
            while (temp != null) {
                //将字符串添加至sb
                sb.append(temp);
                //读取下一行
                temp = br.readLine();
            }
            String jsonString = sb.toString();
            if (!jsonString.equals("")) {
                // The JarInfo always points at JAR_NAME in the same folder, whether or not that
                // jar exists.
                JarInfo jarInfo = new JarInfo(new File(dir, JAR_NAME), local);
                JSONObject rootBean = new JSONObject(jsonString);
                jarInfo.channel = rootBean.getString("channel");
                jarInfo.jarVersion = rootBean.getString("jarVersion");
                jarInfo.sdkVersion = rootBean.getString("sdkVersion");
                jarInfo.md5 = rootBean.getString("md5");
                return jarInfo;
            }
        } catch (IOException | JSONException e) {
            StatReporter.reportError(getCurrentSdkInfo(), "parseJarInfo fail", e);
        }
        return null;
    }

    /**
     * 解压文件
     *
     * @param zis  输入ZIP
     * @param dir  文件夹
     * @param verifyMd5  是否校验MD5(下载的文件需要,内置的不做校验)
     * @return 是否成功
     */
    final boolean unzip(InputStream zis, String dir, boolean verifyMd5) throws Exception {
        ZipInputStream zipInputStream = new ZipInputStream(zis);
        ZipEntry zipEntry = zipInputStream.getNextEntry();
        // A 2 MB copy buffer is allocated on every call.
        byte b[] = new byte[1024 * 1024 * 2];
        int read;
        File file = new File(dir);
        // Canonical root with a trailing separator, so a sibling like "dirX" cannot pass the
        // prefix test below.
        String rootPath = file.getCanonicalPath() + File.separator;
        while (zipEntry != null) {
            //跳过指向目标文件夹之外的条目
            if (!new File(dir, zipEntry.getName()).getCanonicalPath().startsWith(rootPath)) {
                zipEntry = zipInputStream.getNextEntry();
                continue;
            }
            if (!zipEntry.isDirectory()) {
                File destFile = new File(dir + File.separator + zipEntry.getName());
                if (destFile.exists()) {
                    // Existing files are replaced, so re-extracting over an old folder overwrites
                    // it entry by entry.
                    destFile.delete();
                }
                if (!destFile.exists()) {
                    destFile.createNewFile();
                }
                FileOutputStream fileOutputStream = new FileOutputStream(destFile);
                // ZipInputStream.read returns -1 at the end of the current entry, which ends this
                // copy loop for one entry.
                while ((read = zipInputStream.read(b)) > 0) {
                    fileOutputStream.write(b, 0, read);
                }
                fileOutputStream.close();
            } else {
                File newDir = new File(dir + File.separator + zipEntry.getName());
                if (!newDir.exists()) {
                    // mkdir creates only one level, so this relies on parent directory entries
                    // appearing earlier in the zip.
                    newDir.mkdir();
                }
            }
            zipEntry = zipInputStream.getNextEntry();
        }
        zis.close();
        zipInputStream.close();
        if (verifyMd5) {
            boolean result = verifyMd5(dir);
            if (!result) {
                // On a checksum mismatch the whole target folder is removed, including the
                // downloaded zip when it sits in that folder.
                deleteRecursively(new File(dir));
            }
            return result;
        }
        return true;
    }

    private boolean verifyMd5(String dir) {
        try {
            File sdk = new File(dir, JAR_NAME);
            JarInfo info = parseInfo(dir, false);
            String md5 = FileHashUtil.computeFileMd5(sdk);
            // Compares the md5 from the downloaded info.json with the computed hash of the
            // extracted jar; a missing info.json makes info null and lands in the catch, also
            // returning false.
            if (!info.md5.equals(md5)) {
                StatReporter.reportError(getCurrentSdkInfo(), "check md5 not eq old:" + info.md5 + "  new: " + md5, null);
                return false;
            }
            return true;
        } catch (Exception ignore) {
            StatReporter.reportError(getCurrentSdkInfo(), "check md5 fail", ignore);
        }
        return false;
    }


    /**
     * 加载对应文件夹下的sdk 并且记录
     * @param newOne 要加载的jar信息
     */
    private void loadSdk(JarInfo newOne) {
        if (newOne == null) {
            return;
        }
        // Only the first successful call creates a loader; later calls are ignored, so switching
        // jars needs a new SdkLoader.
        if (dexLoader != null) {
            return;
        }
        try {
            // The jar's own folder is used as the optimized dex output directory.
            String dexoutput = newOne.jarFile.getParent();
            String dexpath = newOne.jarFile.getAbsolutePath();
            getClass().getClassLoader();
            dexLoader = new SdkClassLoader(dexpath, dexoutput);
            loaded = true;
            //上报统计
            StatReporter.reportSdkUsage(newOne.sdkVersion, newOne.jarVersion, newOne.channel, !newOne.isLocal, false);
            Log.d(TAG, "load sdk " + newOne.toString());
        } catch (Throwable e) {
            StatReporter.reportLoadFail(newOne.sdkVersion, newOne.jarVersion, newOne.channel, !newOne.isLocal, "loadSdk fail", e);
        }
    }

    /**
     * 获取当前sdk的版本信息 优先动态sdk
     */
    @Nullable
    public JarInfo getCurrentSdkInfo() {
        // Used in every error report, so reports describe the downloaded jar when one was chosen.
        if (dynamicInfo != null) {
            return dynamicInfo;
        }
        return localInfo;
    }

    /**
     * 构建加载远程信息的任务
     * 使用属于自己的channel version 来获取
     */
    private void scheduleRemoteCheck(final JarInfo jarInfo) {
        if (jarInfo == null) {
            return;
        }
        // Runs on a background thread after 10 000 ms, keeping the network call off the startup
        // path.
        TaskManager.getInstance().postBackgroundDelay(new RemoteVersionCheckTask(this, jarInfo), 1000 * 10);
    }

    /**
     * 下载sdk
     */
    private void downloadSdk(RemoteSdkInfo info) {
        if (info.url == null) {
            return;
        }
        try {
            Log.d(TAG, "检测到更新版本，启动下载：" + info);
            // Download target is remoteDir/<jarVersion>, the folder name checkDynamicSdk later
            // parses as the version.
            String dirPath = remoteDir + File.separator + info.jarVersion;
            IDownloadEngine downloadEngine = InnerHelper.getInstance().getDownloadEngine();
            // A new listener carrying this RemoteSdkInfo is bound before each download so
            // onSuccess can report it.
            downloadEngine.bindStatusListener(new SdkDownloadListener(this, info));
            downloadEngine.downloadSDKPlugin(context, info.url, DOWNLOAD_TAG, ZIP_NAME, dirPath);
        } catch (Exception e) {
            StatReporter.reportError(getCurrentSdkInfo(), "download sdk fail ", e);
        }
    }

    /**
     * 更新sdk
     */
    void checkAndUpdate(@NonNull RemoteSdkInfo info) {
        try {
            //过期检测
            int newJar = Integer.parseInt(info.jarVersion);
            int oldJar = Integer.parseInt(localInfo.jarVersion);
            // Anything not above the bundled version is ignored; for example local 5 and remote 5
            // or 4 stop here.
            if (newJar <= oldJar) {
                StatReporter.reportError(getCurrentSdkInfo(), "远程jar版本小于内置jar版本，信息无效. remote: " + info.jarVersion + " local: " + localInfo.jarVersion, null);
                Log.e(TAG, "远程jar版本小于内置jar版本，信息无效. remote: " + info.jarVersion + " local: " + localInfo.jarVersion);
                return;
            }
            //小于当前正在使用的版本, 但是非强制更新
            if (dynamicInfo != null) {
                int nowJar = Integer.parseInt(dynamicInfo.jarVersion);
                // A lower version only replaces the running download when forced: with current 8,
                // remote 6 is ignored unless forceUpdate is set.
                if (newJar < nowJar && !info.forceUpdate) {
                    StatReporter.reportError(getCurrentSdkInfo(), "远程jar版本小于正使用的版本，且非强制更新，信息无效. remote: " + info.jarVersion + " curr: " + dynamicInfo.jarVersion, null);
                    Log.e(TAG, "远程jar版本小于内置jar版本，信息无效. remote: " + info.jarVersion + " local: " + dynamicInfo.jarVersion);
                    return;
                }
            }
            JarInfo currentDeviceInfo = dynamicInfo != null ? dynamicInfo : localInfo;
            //相等说明最新
            if (info.jarVersion.equals(currentDeviceInfo.jarVersion)) {
                Log.d(TAG, "拿到新版信息，但版本和本地当前使用的一致 无需下载");
                return;
            }
            //强制更新时记录版本号
            if (info.forceUpdate) {
                AdSharedPreferencesUtil sharedPreferencesUtil = AdSharedPreferencesUtil.getInstance(context);
                // Saved before the download starts; on the next construction checkDynamicSdk loads
                // this version if its folder is complete.
                sharedPreferencesUtil.saveString("force_update", info.jarVersion);
            }
            //下载
            downloadSdk(info);
        } catch (Exception e) {
            StatReporter.reportError(getCurrentSdkInfo(), "checkAndUpdate fail", e);
        }
    }

    /**
     * 检测是否有新的动态sdk
     *
     * @return true 有  false 没有
     */
    private boolean checkDynamicSdk() {
        if (localInfo == null) {
            return false;
        }
        Log.e(TAG, "检测是否有动态加载的sdk 版本");

        File remoteSdk = new File(remoteDir);
        if (!remoteSdk.exists()) {
            return false;
        }
        try {
            //先检查强制更新
            String forceVersion = getForceUpdateVersion();
            // A forced version only wins if it is above the bundled jar; for example forced "6"
            // with local "5" checks remote/sdk/6/done.
            if (forceVersion != null && (!"".equals(forceVersion)) && Integer.parseInt(forceVersion) > Integer.parseInt(localInfo.jarVersion)) {
                File sdk = new File(remoteDir + File.separator + forceVersion, DONE_FLAG);
                if (sdk.exists()) {
                    // The forced folder is used only when its done flag exists; otherwise this
                    // method returns false without scanning other versions.
                    JarInfo jarInfo = parseInfo(sdk.getParent(), false);
                    dynamicInfo = jarInfo;
                    if (dynamicInfo != null) {
                        //解析成功,需要删除其他版本
                        deleteRemoteOtherVersions(jarInfo.jarVersion);
                        clearForceUpdate();
                        return true;
                    }
                }
            } else {
                File[] sdkFiles = remoteSdk.listFiles(new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String name) {
                        // Only folders with numeric names that also contain both the jar and the
                        // done flag are candidates.
                        return isVersionValid(name) && isSdkDirComplete(new File(dir.getAbsoluteFile(), name));
                    }
                });
                if (sdkFiles != null && sdkFiles.length > 0) {
                    //拿到list
                    List<File> files = Arrays.asList(sdkFiles);
                    //排序，最大在0处
                    Collections.sort(files, new Comparator<File>() {
                        private int compareFiles(File o1, File o2) {
                            return compareVersion(o1.getName(), o2.getName());
                        }

                        @Override
                        public int compare(File o1, File o2) {
                            return compareVersion(o1.getName(), o2.getName());
                        }
                    });

                    // After the descending sort index 0 is the highest version; with folders "7"
                    // and "9", "9" is picked.
                    File max = files.get(0);
                    JarInfo jarInfo = parseInfo(max.getAbsolutePath(), false);
                    //校验版本号
                    if (jarInfo != null && Integer.parseInt(jarInfo.jarVersion) <= Integer.parseInt(localInfo.jarVersion)) {
                        Log.e(TAG, "本地已有的版本都小于内置版本，不予采用！");
                        return false;
                    }
                    dynamicInfo = jarInfo;
                    if (dynamicInfo != null) {
                        //找到可用的动态版本
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            StatReporter.reportError(getCurrentSdkInfo(), "checkDynamicSdk fail", e);
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 删除本地其他版本的缓存
     */
    private void deleteLocalOtherVersions(final String dir, final String keepVersion) {
        try {
            File file = new File(dir);
            if (file.exists()) {
                if (file.getParentFile() != null) {
                    if (file.getParentFile().isDirectory()) {
                        // Scans the parent of dir, i.e. the local folder, and deletes every entry
                        // not named keepVersion.
                        File[] children = file.getParentFile().listFiles(new FilenameFilter() {
                            @Override
                            public boolean accept(File dir, String name) {
                                return !keepVersion.equals(name);
                            }
                        });
                        if (children != null && children.length > 0) {
                            for (File child : children) {
                                deleteRecursively(child);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            StatReporter.reportError(getCurrentSdkInfo(), "deleteLocalOtherVersionFile fail", e);
        }
    }

    /**
     * Background task that queries the update service once and hands a valid answer to
     * checkAndUpdate.
     */
    static final class RemoteVersionCheckTask implements Runnable {
        final SdkLoader outer;
        final JarInfo jarInfo;

        RemoteVersionCheckTask(SdkLoader outer, JarInfo jarInfo) {
            this.outer = outer;
            this.jarInfo = jarInfo;
        }

        @Override
        public void run() {
            Log.d(SdkLoader.TAG, "查询是否有远程sdk 版本, 基于当前使用的版本：\n" + jarInfo);
            URL url;
            try {
                JSONObject jsonParam = new JSONObject();
                // sdkVersion always comes from the bundled info, while jarVersion and channel come
                // from the jar passed in, which may be a download.
                jsonParam.put("sdkVersion", outer.localInfo.sdkVersion);
                jsonParam.put("jarVersion", jarInfo.jarVersion);
                jsonParam.put("sdkChannel", jarInfo.channel);
                String params = jsonParam.toString();

                // With environmentId 1 the URL can be overridden by the adsdk.update.url system
                // property; any other environment uses the fixed second address.
                url = new URL((SDKConfig.environmentId == 1 ? System.getProperty("adsdk.update.url", "http://mobile.adsdk.example/dog-portal/check/ad") : "http://mobile.test.adsdk.example/dog-portal/check/ad"));
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setDoInput(true);
                conn.setUseCaches(false);
                conn.setInstanceFollowRedirects(true);
                conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");

                conn.setConnectTimeout(20 * 1000);
                conn.setReadTimeout(20 * 1000);
                conn.connect();
                DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
                dos.write(params.getBytes("utf-8"));
                dos.flush();
                dos.close();
                //接收返回值
                InputStream inputStream = conn.getInputStream();
                BufferedReader responseReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
                StringBuffer temp = new StringBuffer("");
                String readLine = null;
                while ((readLine = responseReader.readLine()) != null) {
                    temp.append(readLine);
                    temp.append("\r\n");
                }
                JSONObject retJson = new JSONObject(temp.toString());
                RemoteSdkInfo remoteSdkInfo = new RemoteSdkInfo();
                int ret = retJson.getInt("ret");
                String msg = retJson.getString("msg");
                // A non-zero ret is treated as a server-side failure and reported; no update
                // happens.
                if (ret != 0) {
                    remoteSdkInfo.parseResponse(ret, msg, null);
                    StatReporter.reportError(outer.getCurrentSdkInfo(), "get sdk info success bug ret!=0", null);
                    Log.d(SdkLoader.TAG, "获取远程信息错误 " + retJson);
                    return;
                }
                JSONObject data = retJson.optJSONObject("data");
                // A successful reply without a data object means no newer version is offered.
                if (data == null) {
                    Log.d(SdkLoader.TAG, "远程没有新的版本");
                    return;
                }
                remoteSdkInfo.parseResponse(ret, msg, data);
                outer.checkAndUpdate(remoteSdkInfo);
            } catch (IOException | JSONException e) {
                Log.d(SdkLoader.TAG, "获取远程信息错误 " + Log.getStackTraceString(e));
                e.printStackTrace();
                StatReporter.reportError(outer.getCurrentSdkInfo(), "get sdk info fail", e);
            }
        }
    }

    /**
     * Reports SDK usage again when the app returns to the foreground after being in background for
     * more than 30 s.
     */
    public static final class ForegroundUsageReporter implements AppStatusListener {
        final SdkLoader outer;

        public ForegroundUsageReporter(SdkLoader outer) {
            this.outer = outer;
        }

        @Override
        public void onAppGoToForeground(Activity activity) {
            // Example: background at 100 000 ms and foreground at 140 000 ms gives 40 000 > 30
            // 000, so usage is reported; no report occurs before the first background event
            // because backgroundTime is still 0.
            if (outer.backgroundTime > 0 && SystemClock.elapsedRealtime() - outer.backgroundTime > 30_000) {
                JarInfo info = outer.getCurrentSdkInfo();
                if (info != null) {
                    StatReporter.reportSdkUsage(info.sdkVersion, info.jarVersion, info.channel, !info.isLocal, true);
                }
            }
        }

        @Override
        public void onAppGoToBackground(Activity activity) {
            outer.backgroundTime = SystemClock.elapsedRealtime();
        }
    }

    /**
     * Completes a downloaded update: unpacks it into the version folder, verifies it and records
     * the download.
     */
    static final class SdkDownloadListener implements IDownloadStatusListener {
        final SdkLoader outer;
        final RemoteSdkInfo remoteInfo;

        SdkDownloadListener(SdkLoader outer, RemoteSdkInfo remoteInfo) {
            this.outer = outer;
            this.remoteInfo = remoteInfo;
        }

        @Override
        public void onStart(String tag, boolean reUseTmp, long oldLoadByteSize) {

        }

        @Override
        public void onPause(String tag) {

        }

        @Override
        public void onError(String tag, boolean reUseTmp) {
            //需要对下载失败的状态进行上报, 原先版本继续使用.
            StatReporter.reportError(outer.getCurrentSdkInfo(), "download error ", null);
        }

        @Override
        public void onRemove(String tag) {

        }

        @Override
        public void onSuccess(String tag, String dirName, String fileName) {
            // Events from other downloads sharing the engine are ignored.
            if (DOWNLOAD_TAG.equals(tag)) {
                Log.d(SdkLoader.TAG, "下载完成，解压文件到：" + dirName + "  " + fileName);
                File sdk = new File(dirName, fileName);
                //解压下载的文件, 成功后写入完成标记并删除压缩包
                if (sdk.exists()) {
                    try {
                        FileInputStream fis = new FileInputStream(sdk);
                        // Extracts next to the zip with MD5 checking, so a bad download removes
                        // its own version folder.
                        boolean unzip = outer.unzip(fis, sdk.getParent(), true);
                        if (unzip) {
                            File doneFlag = new File(sdk.getParent(), DONE_FLAG);
                            // The done flag is written last, after extraction and verification,
                            // making the folder eligible for checkDynamicSdk on the next
                            // construction.
                            doneFlag.createNewFile();
                            sdk.delete();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        StatReporter.reportError(outer.getCurrentSdkInfo(), "download success bug unzip fail", e);
                    }
                } else {
                    //文件不存在  但是下载完成,需要记录
                    StatReporter.reportError(outer.getCurrentSdkInfo(), "download success bug file do not exits", null);
                }
                //记录下载
                JarInfo currentDeviceInfo = outer.getCurrentSdkInfo();
                // The download is reported whether or not extraction succeeded, with empty fields
                // when no current jar is known.
                if (currentDeviceInfo != null) {
                    StatReporter.reportDownload(this.remoteInfo, currentDeviceInfo.sdkVersion, currentDeviceInfo.channel);
                } else {
                    StatReporter.reportDownload(this.remoteInfo, "", "");
                }
            }
        }

        @Override
        public void onProgress(String tag, long readBytes, long contentLength, int percent, String status, String speed) {

        }
    }
}
