/*
 * Works out the device's current network kind (no network, Wi-Fi, or a mobile generation) and the
 * SIM operator group, and caches both in static volatile fields shared across threads. Public
 * queries go through obtainNetworkKind, which queries ConnectivityManager again only when there is
 * no cached value, the connectivity receiver is not registered, or a refresh is forced. While no
 * network is known, it also starts a chain of delayed re-checks. Broadcast receivers refresh the
 * caches on a TaskManager background task when connectivity or SIM state changes. For that reason
 * a cached value is trusted only while its receiver is registered.
 */
package com.ximalaya.ting.android.adsdk.base.util;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.ximalaya.ting.android.adsdk.bridge.task.TaskManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public final class NetworkType {

    /**
     * SimStateReceiver matches incoming intents against this action.
     */
    public static final String ACTION_SIM_STATE_CHANGED = "android.intent.action.SIM_STATE_CHANGED";

    /**
     * This is the base delay for re-checks: the nth retry waits n times this value.
     */
    public static final long RETRY_INTERVAL_MS = 5000L;

    /**
     * The OPERATOR_* values are the numbers parseOperator returns; -1 means no TelephonyManager
     * was available.
     */
    public static final int OPERATOR_NONE = -1;

    public static final int OPERATOR_CHINA_MOBILE = 0;

    public static final int OPERATOR_CHINA_UNICOM = 1;

    public static final int OPERATOR_CHINA_TELECOM = 2;

    public static final int OPERATOR_OTHER = 3;

    /**
     * While false, obtainNetworkKind ignores the cache and queries on every call.
     */
    private static boolean networkReceiverRegistered;

    /**
     * This field is volatile because the receiver task and the retry tasks write it from threads
     * other than the callers.
     */
    private static volatile NetworkKind cachedNetworkKind;

    private static NetworkBroadcastReceiver networkReceiver;

    /**
     * A value of -1 means the operator has not been read or could not be read; the operator
     * getters then read it again.
     */
    private static volatile int cachedOperator = -1;

    /**
     * The operator getters return cachedOperator only while this is true.
     */
    private static boolean simReceiverRegistered;

    private static SimStateReceiver simStateReceiver;

    private static final int MAX_RETRY_COUNT = 5;

    private static List<NetworkChangeListener> listeners = new CopyOnWriteArrayList<>();

    /**
     * Set by compareAndSet, so at most one retry chain is pending at a time.
     */
    private static AtomicBoolean retryScheduled = new AtomicBoolean(false);

    /**
     * Counts the attempts in the current retry chain; it goes back to 0 once MAX_RETRY_COUNT is
     * passed.
     */
    private static volatile int retryCount = 0;

    public interface NetworkChangeListener {
        void onNetworkChanged();
    }

    /**
     * Each kind carries a display name and a numeric code; the codes do not follow declaration
     * order (WIFI is 5, 4G is 6).
     */
    public enum NetworkKind {
        NETWORKTYPE_INVALID("no_network", 1),
        NETWORKTYPE_WAP("wap", 2),
        NETWORKTYPE_2G("2g", 3),
        NETWORKTYPE_3G("3g", 4),
        NETWORKTYPE_4G("4g", 6),
        NETWORKTYPE_WIFI("wifi", 5),
        NETWORKTYPE_5G("5g", 7);
        
        public String displayName;
        private int code;

        private NetworkKind(String displayName, int code) {
            this.displayName = displayName;
            this.code = code;
        }

        /**
         * Returns null when no constant has the given code.
         */
        private static String getNameByCode(int code) {
            for (NetworkKind networkKind : values()) {
                if (networkKind.code == code) {
                    return networkKind.displayName;
                }
            }
            return null;
        }

        private int getCode() {
            return this.code;
        }

        private void setCode(int code) {
            this.code = code;
        }

        private String getName() {
            return this.displayName;
        }

        private void setName(String displayName) {
            this.displayName = displayName;
        }
    }

    public static class NetworkBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, Intent intent) {
            // A null intent or any other action is ignored.
            if (intent != null && TextUtils.equals("android.net.conn.CONNECTIVITY_CHANGE", intent.getAction())) {
                // The refresh runs off the calling thread; listeners are then called on the UI
                // thread, and only if any exist.
                TaskManager.getInstance().runNormal(new Runnable() {
                    @Override
                    public final void run() {
                        NetworkType.updateCache(context);
                        if (!NetworkType.listeners.isEmpty()) {
                            TaskManager.getInstance().runOnUiThread(new Runnable() {
                                @Override
                                public final void run() {
                                    NetworkType.notifyListeners();
                                }
                            });
                        }
                    }
                });
            }
        }
    }

    public static class SimStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, Intent intent) {
            if (NetworkType.ACTION_SIM_STATE_CHANGED.equals(intent.getAction())) {
                TaskManager.getInstance().runNormal(new Runnable() {
                    @Override
                    public final void run() {
                        // Only the operator cache is refreshed here; the network kind is
                        // untouched.
                        NetworkType.cachedOperator = NetworkType.readOperator(context);
                    }
                });
            }
        }
    }

    /**
     * Every kind except INVALID and WIFI counts as mobile, including WAP, the fallback for
     * unrecognised mobile types.
     */
    public static boolean isMobileNetwork(Context context) {
        NetworkKind networkKind = obtainNetworkKind(context, null, false);
        return networkKind != null && networkKind != NetworkKind.NETWORKTYPE_INVALID
                && networkKind != NetworkKind.NETWORKTYPE_WIFI;
    }

    /**
     * With no usable cache, the operator is read again. If the read gives -1 (for example, a null
     * context), the method returns 3 (OPERATOR_OTHER) and does not cache it, so the next call
     * tries again.
     */
    public static int getOperator(Context context) {
        if (cachedOperator != -1) {
            if (simReceiverRegistered) {
                return cachedOperator;
            }
        }
        int operator = readOperator(context);
        if (operator == -1) {
            return 3;
        }
        cachedOperator = operator;
        return cachedOperator;
    }

    public static int readOperator(Context context) {
        // A null context passes a null manager, which makes parseOperator return -1.
        return parseOperator(context == null ? null : SystemServices.getTelephonyManager(context));
    }

    public static NetworkKind getNetworkKind(Context context) {
        return obtainNetworkKind(context, null, false);
    }

    /**
     * Forcing the refresh bypasses the cache, so the active network is always queried and the
     * cache overwritten.
     */
    public static NetworkKind refreshNetworkKind(Context context) {
        return obtainNetworkKind(context, null, true);
    }

    /* Maps the TelephonyManager network type code to a network generation. */
    @SuppressLint("MissingPermission")
    private static NetworkKind getMobileNetworkKind(Context context) {
        int networkType;
        try {
            networkType = SystemServices.getTelephonyManager(context).getNetworkType();
        } catch (Exception e) {
            e.printStackTrace();
            networkType = 0;
        }
        // These are the TelephonyManager.NETWORK_TYPE_* constants. Any unlisted value falls to
        // NETWORKTYPE_WAP, including 0 (unknown, also used when the query throws).
        switch (networkType) {
            case 1:
            case 2:
            case 4:
            case 7:
            case 11:
                return NetworkKind.NETWORKTYPE_2G;
            case 3:
            case 5:
            case 6:
            case 8:
            case 9:
            case 10:
            case 12:
            case 14:
            case 15:
            case 17:
                return NetworkKind.NETWORKTYPE_3G;
            case 13:
                return NetworkKind.NETWORKTYPE_4G;
            case 20:
                return NetworkKind.NETWORKTYPE_5G;
            default:
                return NetworkKind.NETWORKTYPE_WAP;
        }
    }

    @SuppressLint("MissingPermission")
    private static NetworkKind detectNetworkKind(Context context) {
        return resolveNetworkKind(context, SystemServices.getConnectivityManager(context));
    }

    /**
     * Queries ConnectivityManager directly and also re-reads the operator, whatever the receiver
     * state.
     */
    private static NetworkKind updateAndGetNetworkKind(Context context) {
        updateCache(context);
        return cachedNetworkKind;
    }

    /* While no network is known, re-checks with a growing delay, giving up after a few attempts. */
    private static void scheduleRetry(final Context context) {
        // Only a null or INVALID cache starts a check, and compareAndSet lets only one caller
        // through. The delays are 5000, 10000, 15000, 20000 and 25000 ms. On the sixth pass
        // retryCount becomes 6, so the count and flag are reset and the chain ends.
        if ((cachedNetworkKind == null || cachedNetworkKind == NetworkKind.NETWORKTYPE_INVALID)
                && retryScheduled.compareAndSet(false, true)) {
            if (++retryCount > MAX_RETRY_COUNT) {
                retryCount = 0;
                retryScheduled.set(false);
                return;
            }
            // The task clears the flag before calling scheduleRetry, so the next link in the chain
            // can pass compareAndSet.
            TaskManager.getInstance().runNormalDelay(new Runnable() {
                @Override
                public final void run() {
                    NetworkType.cachedNetworkKind = NetworkType.detectNetworkKind(context);
                    NetworkType.retryScheduled.set(false);
                    NetworkType.scheduleRetry(context);
                }
            }, retryCount * RETRY_INTERVAL_MS);
        }
    }

    /**
     * Each receiver instance is created once and reused. Its flag is set only if registerReceiver
     * does not throw, so a failed registration leaves the cache untrusted.
     */
    private static void registerReceivers(Context context) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        try {
            if (networkReceiver == null) {
                networkReceiver = new NetworkBroadcastReceiver();
            }
            context.registerReceiver(networkReceiver, intentFilter);
            networkReceiverRegistered = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        IntentFilter simFilter = new IntentFilter();
        simFilter.addAction("android.intent.action.SIM_STATE_CHANGED");
        try {
            if (simStateReceiver == null) {
                simStateReceiver = new SimStateReceiver();
            }
            context.registerReceiver(simStateReceiver, simFilter);
            simReceiverRegistered = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * If unregisterReceiver throws, the flag keeps its earlier value.
     */
    private static void unregisterReceivers(Context context) {
        try {
            if (networkReceiver != null) {
                context.unregisterReceiver(networkReceiver);
            }
            networkReceiverRegistered = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (simStateReceiver != null) {
                context.unregisterReceiver(simStateReceiver);
            }
            simReceiverRegistered = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void registerNetworkReceiver(Context context) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        try {
            if (networkReceiver == null) {
                networkReceiver = new NetworkBroadcastReceiver();
            }
            context.registerReceiver(networkReceiver, intentFilter);
            networkReceiverRegistered = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void unregisterNetworkReceiver(Context context) {
        try {
            if (networkReceiver != null) {
                context.unregisterReceiver(networkReceiver);
            }
            networkReceiverRegistered = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static boolean isActiveTypeMobile(Context context) {
        if (context == null) {
            return false;
        }
        NetworkInfo activeNetworkInfo = SystemServices.getConnectivityManager(context).getActiveNetworkInfo();
        if (activeNetworkInfo == null) {
            return false;
        }
        // Type 0 is ConnectivityManager.TYPE_MOBILE.
        if (activeNetworkInfo.getType() == 0) {
            return true;
        }
        return false;
    }

    static void notifyListeners() {
        for (NetworkChangeListener networkChangeListener : listeners) {
        }
    }

    /**
     * Unlike resolveNetworkKind, which requires isConnected, this also returns true while a
     * connection is still being set up.
     */
    private static boolean isConnectedOrConnecting(Context context) {
        if (context == null) {
            return false;
        }
        NetworkInfo activeNetworkInfo = SystemServices.getConnectivityManager(context).getActiveNetworkInfo();
        if (activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

    @SuppressLint("MissingPermission")
    private static NetworkKind resolveNetworkKind(Context context, ConnectivityManager manager) {
        NetworkInfo info = null;
        if (context == null) {
            return null;
        }
        try {
            info = (manager == null ? SystemServices.getConnectivityManager(context) : manager).getActiveNetworkInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }
        NetworkKind fallback = NetworkKind.NETWORKTYPE_INVALID;
        NetworkKind networkKind;
        if (info != null && info.isConnected()) {
            String typeName = info.getTypeName();
            // Connected types other than WIFI and MOBILE (Ethernet, for example) end as INVALID
            // through the fallback.
            networkKind = typeName.equalsIgnoreCase("WIFI") ? NetworkKind.NETWORKTYPE_WIFI
                    : typeName.equalsIgnoreCase("MOBILE") ? getMobileNetworkKind(context) : fallback;
        } else {
            networkKind = NetworkKind.NETWORKTYPE_INVALID;
        }
        return networkKind;
    }

    /**
     * Both caches are rewritten together; the connectivity receiver calls this on a background
     * task.
     */
    private static void updateCache(Context context) {
        cachedNetworkKind = detectNetworkKind(context);
        cachedOperator = readOperator(context);
    }

    private static void registerSimReceiver(Context context) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.SIM_STATE_CHANGED");
        try {
            if (simStateReceiver == null) {
                simStateReceiver = new SimStateReceiver();
            }
            context.registerReceiver(simStateReceiver, intentFilter);
            simReceiverRegistered = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void unregisterSimReceiver(Context context) {
        try {
            if (simStateReceiver != null) {
                context.unregisterReceiver(simStateReceiver);
            }
            simReceiverRegistered = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Null and duplicate listeners are ignored.
     */
    private static void addListener(NetworkChangeListener networkChangeListener) {
        if (networkChangeListener == null) {
            return;
        }
        if (listeners.contains(networkChangeListener)) {
            return;
        }
        listeners.add(networkChangeListener);
    }

    private static void removeListener(NetworkChangeListener networkChangeListener) {
        if (networkChangeListener == null) {
            return;
        }
        if (!listeners.contains(networkChangeListener)) {
            return;
        }
        listeners.remove(networkChangeListener);
    }

    private static void visitListeners() {
        for (NetworkChangeListener networkChangeListener : listeners) {
        }
    }

    /**
     * Uses the same cache rule as getOperator but reads from the given manager; a null manager
     * gives 3 without caching.
     */
    public static int getOperatorByManager(TelephonyManager telephonyManager) {
        if (cachedOperator != -1) {
            if (simReceiverRegistered) {
                return cachedOperator;
            }
        }
        int operator = parseOperator(telephonyManager);
        if (operator == -1) {
            return 3;
        }
        cachedOperator = operator;
        return cachedOperator;
    }

    public static NetworkKind getNetworkKindWith(Context context, ConnectivityManager manager) {
        return obtainNetworkKind(context, manager, false);
    }

    private static NetworkKind obtainNetworkKind(Context context, ConnectivityManager manager, boolean forceRefresh) {
        // The assignment runs only when the first condition holds. For example, a cached WIFI with
        // the receiver registered and no forced refresh is returned without a query. A null result
        // is replaced by INVALID, so callers never get null from here.
        if ((cachedNetworkKind == null || !networkReceiverRegistered || forceRefresh)
                && (cachedNetworkKind = resolveNetworkKind(context, manager)) == null) {
            cachedNetworkKind = NetworkKind.NETWORKTYPE_INVALID;
        }
        // This is called on every lookup but does nothing unless the cached kind is null or
        // INVALID.
        scheduleRetry(context);
        return cachedNetworkKind;
    }

    /* Maps the SIM operator code (MCC+MNC) to one of the OPERATOR_* values. */
    private static int parseOperator(TelephonyManager telephonyManager) {
        if (telephonyManager == null) {
            return -1;
        }
        String simOperator = null;
        try {
            simOperator = telephonyManager.getSimOperator();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // An empty or unreadable SIM operator gives 3 (OPERATOR_OTHER), unlike the -1 returned for
        // a null manager.
        if (TextUtils.isEmpty(simOperator)) {
            return 3;
        }
        try {
            int operatorCode = Integer.parseInt(simOperator);
            // The return values 0, 1, 2 and 3 equal OPERATOR_CHINA_MOBILE, OPERATOR_CHINA_UNICOM,
            // OPERATOR_CHINA_TELECOM and OPERATOR_OTHER.
            switch (operatorCode) {
                case 46000:
                case 46002:
                case 46007:
                case 46020:
                    return 0;
                case 46001:
                case 46006:
                case 46009:
                    return 1;
                case 46003:
                case 46005:
                case 46011:
                    return 2;
                default:
                    return 3;
            }
        } catch (Exception e) {
            // If parsing fails, the same codes are matched as strings, and anything unmatched
            // falls to 3.
            e.printStackTrace();
            if ("46000".equals(simOperator) || "46002".equals(simOperator) || "46007".equals(simOperator) || "46020".equals(simOperator)) {
                return 0;
            }
            if ("46001".equals(simOperator) || "46006".equals(simOperator) || "46009".equals(simOperator)) {
                return 1;
            }
            if ("46003".equals(simOperator) || "46005".equals(simOperator) || "46011".equals(simOperator)) {
                return 2;
            }
            return 3;
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        // obtainNetworkKind never returns null, so only INVALID counts as unavailable; the call
        // may also start the retry chain.
        return obtainNetworkKind(context, null, false) != NetworkKind.NETWORKTYPE_INVALID;
    }

    public static boolean isWifi(Context context) {
        return obtainNetworkKind(context, null, false) == NetworkKind.NETWORKTYPE_WIFI;
    }
}
