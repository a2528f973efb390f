/*
 * Starts a background fetch of the novel config when the last successful fetch is more than eight
 * hours old. The age is tracked by the last_get_jjnovel_time preference, which the fetch service
 * writes on success. The singleton keeps only the application context.
 */
package com.smart.app.jijia.novel.net.network;

import android.content.Context;

import com.smart.app.jijia.novel.DebugLogUtil;
import com.smart.app.jijia.novel.data.PreferenceUtil;
import com.smart.app.jijia.novel.task.BackgroundTask;
import executor.TaskExecutor;
import com.smart.app.jijia.novel.net.network.service.JJNovelConfigDataGetServive;

public class InternetManager {
    private Context appContext;
    private static InternetManager instance;



    public InternetManager(Context appContext) {
        this.appContext = appContext.getApplicationContext();
    }

    public static synchronized InternetManager getInstance(Context context) {
        if (instance == null) {
            instance = new InternetManager(context);
        }
        return instance;
    }

    public void fetchConfigIfExpired() throws NetException {
        DebugLogUtil.debug("novelconfig","requestConfigs"+PreferenceUtil.getLong("last_get_jjnovel_time",0)
                +"current="+System.currentTimeMillis());
        // 8*60*60*1000 is 28,800,000 ms. With no stored time the default 0 makes the difference
        // huge, so the first call always fetches.
        if (System.currentTimeMillis() - PreferenceUtil.getLong("last_get_jjnovel_time", 0) > 8*60 * 60 * 1000
        ) {
            TaskExecutor.Holder.getInstance().execute(new BackgroundTask() {

                @Override
                protected void doInBackground() {
                    try {
                        // The request runs synchronously on the executor thread. A NetException is
                        // only printed and the stored time is not updated, so the next call
                        // retries.
                        new JJNovelConfigDataGetServive(appContext.getApplicationContext()).execute();
                    } catch (NetException e) {
                        e.printStackTrace();
                    }

                }
            });
        }
    }
}
