package com.smart.system.advertisement.task;

import android.content.Context;

import com.smart.system.advertisement.config.AdConfigData;
import com.smart.system.advertisement.config.AdConfigParser;
import com.smart.system.advertisement.log.AdLog;
import com.smart.system.advertisement.manager.AdManagerBase;
import com.smart.system.advertisement.manager.AdManagerFactory;
import com.smart.system.advertisement.report.AdReporter;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads one ad position from its configured sources. In order (the primary and secondary tasks)
 * a failed source hands on to the next; in parallel (the tertiary tasks) all sources are asked at
 * once. The first source that loads wins; when every source has failed, onGroupFailed runs.
 */
public abstract class AdTask {
    private static final String TAG = "AdTask";
    protected final Context context;
    protected final String userId;
    protected final String posId;
    private final boolean parallel;
    private List<AdConfigData> sources = new ArrayList<>();
    private int nextIndex;
    private int pending;
    private boolean finished;
    private String lastError = "no ad source";
    private AdConfigData current;

    protected AdTask(Context context, String userId, String posId, boolean parallel) {
        this.context = context;
        this.userId = userId;
        this.posId = posId;
        this.parallel = parallel;
    }

    public Context getContext() {
        return context;
    }

    public void run() {
        List<AdConfigData> configs = AdConfigParser.getConfigMap().get(posId);
        // Works on a copy, so sorting never reorders the list held in the config map. A position
        // with no entry is treated as having no sources.
        sources = configs == null ? new ArrayList<>() : new ArrayList<>(configs);
        sortAdsByWeight(sources);
        if (sources.isEmpty()) {
            // Marked finished first, so no later result can reach the listener after the group
            // failure.
            finished = true;
            onGroupFailed("no config for " + posId);
        } else if (parallel) {
            // In parallel mode each failure counts down from the number of sources. The last one
            // to fail ends the group. Example: 3 sources, 2 fail and 1 loads; the load wins and
            // pending stays at 1.
            pending = sources.size();
            for (AdConfigData config : sources) {
                start(config);
            }
        } else {
            loadNext();
        }
    }

    /** Orders the sources before they are tried; the sources keep the config order by default. */
    public void sortAdsByWeight(List<AdConfigData> sources) {
    }

    /** Asks one source's manager for the ad. */
    public abstract void loadAd(Context context, String posId, AdConfigData config, AdManagerBase manager);

    /** Every source has failed. */
    public abstract void onGroupFailed(String lastErrorMsg);

    private void start(AdConfigData config) {
        current = config;
        AdManagerBase manager = AdManagerFactory.getInstance().getManager(context, config);
        // A partner without a manager counts as a failed source. In order mode the next source is
        // then started within this same call.
        if (manager == null) {
            notifyAdFailed("no manager for " + config.partnerName);
            return;
        }
        AdLog.debug(TAG, posId + " -> " + config.partnerName + " " + config.partnerPosId);
        loadAd(context, posId, config, manager);
    }

    private void loadNext() {
        if (nextIndex >= sources.size()) {
            finished = true;
            onGroupFailed(lastError);
            return;
        }
        // Advances before starting, so a failure reported during start moves on to the following
        // source.
        start(sources.get(nextIndex++));
    }

    /** The source last asked, in order mode. */
    protected AdConfigData getCurrentConfig() {
        // In parallel mode this is the last source started, since all start in one loop.
        return current;
    }

    /** A source loaded; true for the first one, whose ad is used. */
    protected boolean notifyAdLoaded() {
        // Returns true once only. After a win or a group failure, every later load is refused.
        if (finished) {
            return false;
        }
        finished = true;
        return true;
    }

    /** A source failed: the next one is tried, or the group fails when none is left. */
    protected void notifyAdFailed(String errorMsg) {
        // Failures after the group has ended are ignored, so onGroupFailed runs at most once.
        if (finished) {
            return;
        }
        lastError = errorMsg;
        AdLog.debug(TAG, posId + " source failed: " + errorMsg);
        if (parallel) {
            if (--pending <= 0) {
                finished = true;
                onGroupFailed(lastError);
            }
        } else {
            loadNext();
        }
    }

    public void reportLoadResult(Context context, String posId, boolean success, String code, String msg, boolean preload) {
        // The result is reported against the source last started. The preload flag is not passed
        // on.
        AdReporter.reportLoadResult(context, current, posId, success, code, msg, 0);
    }
}
