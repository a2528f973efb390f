/*
 * Sets up a trace sink: it reads a session id and starts a maximum-priority HandlerThread whose
 * looper backs the LogUploadQueue. It then applies the debug flag and registers a lifecycle
 * listener. Each time the app goes to the background, the listener hands a FlushTask to the
 * queue's uploadExecutor.
 */
package com.ximalaya.ting.android.common;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;

import app.trace.TraceManager;
import app.trace.util.SessionIdProvider;
import app.trace.TraceSink;
import com.ximalaya.ting.android.xmutil.log.LogFacade;
import com.ximalaya.ting.android.xmutil.lifecycle.AppHelper;
import com.ximalaya.ting.android.xmutil.lifecycle.ForegroundListener;

public class LogUploader extends LogUploadBase implements TraceSink {

    public String sessionId;
    /**
     * The field is static and gets prefixed in every constructor call, so a second LogUploader
     * prepends the package name again.
     */
    public static String uploadAction = ".xmlog.XMLOGUPLOAD";

    public final LogUploadQueue uploader;

    public LogUploader(Context context, LogProvider callback, boolean isDebug) {
        sessionId = SessionIdProvider.getSessionId(context);
        String parentPath = getFilesDirPath(context);
        // The session-scoped paths are built from the files directory and the session id, for
        // example <filesDir>/xloggo/xlog_<sessionId>.
        String syncPath = parentPath + "/xlog_" + sessionId;
        String mmapPath = parentPath + "/xloggo/xlog_" + sessionId;
        String mmapPathBak = parentPath + "/xloggo/tmp_xlog_" + sessionId;

        uploadAction = context.getPackageName() + uploadAction;
        HandlerThread uploadThread = new HandlerThread("XmLog_upload_thread");
        uploadThread.setPriority(Thread.MAX_PRIORITY);
        uploadThread.start();
        // The Handler is bound to the upload thread's looper, so work posted through it runs there
        // rather than on the caller's thread.
        Handler handler = new Handler(uploadThread.getLooper());
        uploader = new LogUploadQueue(context, callback, handler);

        CommonUtils.setDebugEnabled(context, isDebug);
        registerUploadReceiver();
    }

    public static String getFilesDirPath(Context context) {
        return context.getFilesDir().getPath();
    }

    public final void registerUploadReceiver() {
        AppHelper.addLifecycleListener(new ForegroundListener() {
            @Override
            public void onForeground(Intent intent) {
            }

            @Override
            public void onBackground(Intent intent) {
                LogFacade.getInstance().debug("logUpload", "dev--15000 " + lastUploadTime);
                if (uploader != null) {
                    uploader.uploadExecutor.execute(uploader.new FlushTask());
                }
            }
        });
    }

}
