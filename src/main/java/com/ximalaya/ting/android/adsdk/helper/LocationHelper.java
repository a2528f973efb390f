/*
 * Supplies the device location as a compact string, falling back from a memory copy to a copy in
 * shared preferences to the platform LocationManager. Reads never wait for a fix: getLocation
 * returns whatever is cached now. When that copy is missing or older than 30 minutes, it also
 * starts a background fetchLocation, whose result saveLocation writes to preferences for a later
 * call to pick up. Coordinates are stored as the hex of their float bits, the same format
 * getLocationString emits. When the host's controller forbids location use, only the location the
 * host supplies is returned, and nothing is cached or fetched.
 */
package com.ximalaya.ting.android.adsdk.helper;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.ximalaya.ting.android.adsdk.base.util.AdCommonUtils;
import com.ximalaya.ting.android.adsdk.base.util.SystemServices;
import com.ximalaya.ting.android.adsdk.bridge.task.TaskManager;
import com.ximalaya.ting.android.adsdk.bridge.util.AdSharedPreferencesUtil;
import com.ximalaya.ting.android.adsdk.XmAdSdk;
import com.ximalaya.ting.android.adsdk.external.bean.XmAdLocation;
import com.ximalaya.ting.android.adsdk.model.location.TimedLocation;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 位置信息助手类
 * 提供位置查询和缓存功能
 */
public final class LocationHelper {

    /**
     * 30 × 60 × 1000 = 1,800,000 ms; the product fits in int before widening to long.
     */
    private static final long LOCATION_CACHE_TTL = 30 * 60 * 1000; // 30分钟缓存

    /**
     * Time the last background fetch was started; 0 makes the first check count as expired.
     */
    private static long lastRequestTime = 0;
    /**
     * Memory copy, filled only from preferences in getLocation; a background fetch reaches it only
     * by way of saveLocation and a later reload.
     */
    private static TimedLocation cachedLocation;

    /**
     * 获取字符串形式的经纬度
     * 格式：16进制lat,16进制lon,时间戳
     */
    @Nullable
    public static String getLocationString(Context context) {
        TimedLocation location = getLocation(context);
        if (location != null) {
            double lat = location.getLatitude();
            double lng = location.getLongitude();
            // The double coordinates are narrowed to float and sent as the hex of their bits.
            // Example: latitude 30.0 and longitude 120.0 give "41f00000,42f00000," followed by the
            // createdAt time.
            return Integer.toHexString(Float.floatToIntBits((float) lat)) + ","
                    + Integer.toHexString(Float.floatToIntBits((float) lng)) + "," + location.createdAt;
        }
        return null;
    }

    /**
     * 获取位置信息
     */
    @Nullable
    private static TimedLocation getLocation(Context context) {
        // A host-supplied location bypasses the cache and the 30-minute limit; each call wraps it
        // in a new TimedLocation.
        if (!XmAdSdk.getInstance().getCustomController().isCanUseLocation()) {
            XmAdLocation xmLocation = XmAdSdk.getInstance().getCustomController().getXmLocation();
            if (xmLocation != null) {
                return new TimedLocation(xmLocation);
            }
            return null;
        }

        // Reload from preferences when the memory copy is missing, the last fetch began over 30
        // minutes ago, or the fix itself is over 30 minutes old.
        if (cachedLocation == null || isCacheExpired() || isTimeExpired(cachedLocation.createdAt)) {
            String localCache = AdSharedPreferencesUtil.getInstance(context).getString("sdk_ad_local");
            if (!TextUtils.isEmpty(localCache)) {
                try {
                    JSONObject jsonObject = new JSONObject(localCache);
                    String lat = jsonObject.getString("lat");
                    String lgt = jsonObject.getString("lgt");
                    long lbsTime = jsonObject.getLong("lbstime");
                    // Both strings must be non-empty; a missing key or bad hex throws and is
                    // caught, leaving the previous memory copy in place.
                    if (!TextUtils.isEmpty(lat) && !TextUtils.isEmpty(lgt)) {
                        // This reverses the encoding: the hex text is parsed back to int bits and
                        // then to a float. A value with the top bit set, such as a negative
                        // latitude, is parsed as a long and narrowed back to the same int bits.
                        float latF = Float.intBitsToFloat((int) Long.parseLong(lat, 16));
                        float lgtF = Float.intBitsToFloat((int) Long.parseLong(lgt, 16));
                        cachedLocation = new TimedLocation(latF, lgtF, lbsTime);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }

        // The same three tests again, now against whatever preferences supplied. Example: on the
        // first call lastRequestTime is 0, so a fetch starts even if preferences held a fix from
        // five minutes ago.
        if (cachedLocation == null || isCacheExpired() || isTimeExpired(cachedLocation.createdAt)) {
            // Set before the task is queued, so calls within the next 30 minutes do not start
            // another fetch on this ground alone.
            lastRequestTime = System.currentTimeMillis();
            TaskManager.getInstance().runNormal(new Runnable() {
                @Override
                public void run() {
                    TimedLocation location = LocationHelper.fetchLocation(context);
                    // The result goes to preferences only; cachedLocation changes on a later
                    // call's reload.
                    saveLocation(context, location);
                }
            });
        }

        // May be stale or null; the fix being fetched is never waited for.
        return cachedLocation;
    }

    /**
     * 检查距上次请求是否已超过缓存时长
     */
    private static boolean isCacheExpired() {
        // Measures the time since the last fetch began, not the age of the fix; isTimeExpired
        // covers that.
        return System.currentTimeMillis() - lastRequestTime > LOCATION_CACHE_TTL;
    }

    /**
     * 检查时间戳是否过期
     */
    private static boolean isTimeExpired(long time) {
        return System.currentTimeMillis() - time > LOCATION_CACHE_TTL;
    }

    /**
     * 请求位置更新
     */
    @SuppressLint("MissingPermission")
    private static void requestLocationUpdate(Context context, LocationManager locationManager) {
        // Same single-update request as the fallback in fetchLocation: listen once on the best
        // enabled provider, save the first valid fix, and give up after 30 seconds.
        if (context == null || locationManager == null) {
            return;
        }
        final LocationListener locationListener = new LocationListener() {
            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onLocationChanged(Location location) {
                // Invalid fixes are ignored, and the listener stays registered until a valid one
                // arrives or the timeout fires.
                if (isValidLocation(location)) {
                    removeLocationListener(locationManager, this);
                    TimedLocation timedLocation = new TimedLocation(location);
                    saveLocation(context, timedLocation);
                }
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };

        try {
            String providerName = getBestProviderName(locationManager);
            if (!TextUtils.isEmpty(providerName)) {
                // Callbacks arrive on the main looper, so this works from a thread without its own
                // looper.
                locationManager.requestSingleUpdate(providerName, locationListener, Looper.getMainLooper());
                // Removes the listener after 30000 ms whether or not a fix came; if a fix already
                // removed it, removeLocationListener simply runs a second time and catches any
                // throwable.
                TaskManager.getInstance().runOnUiThreadDelay(new Runnable() {
                    @Override
                    public void run() {
                        removeLocationListener(locationManager, locationListener);
                    }
                }, 30000);
            }
        } catch (Throwable e) {
            // No permission check precedes the request; a SecurityException or any other throwable
            // unregisters the listener instead of escaping.
            removeLocationListener(locationManager, locationListener);
        }
    }

    /**
     * 获取位置管理器
     */
    private static LocationManager getLocationManager(@NonNull Context context) {
        return SystemServices.getLocationManager(context);
    }

    /**
     * 移除位置监听器
     */
    @SuppressLint("MissingPermission")
    static void removeLocationListener(LocationManager locationManager, LocationListener locationListener) {
        // Any throwable from removeUpdates is printed, not rethrown, so both the listener and the
        // timer may call this.
        if (locationManager != null && locationListener != null) {
            try {
                locationManager.removeUpdates(locationListener);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 检查位置是否有效
     */
    static boolean isValidLocation(Location location) {
        // A fix lying exactly on the equator or the prime meridian counts as invalid, as does
        // null.
        return location != null && location.getLatitude() != 0 && location.getLongitude() != 0;
    }

    /**
     * 查询位置
     */
    @WorkerThread
    static TimedLocation fetchLocation(Context context) {
        // The first pass looks for a last known fix and returns it at once if valid. Only when
        // that yields nothing valid does the second pass register a one-shot listener, whose later
        // fix is saved directly; that path returns null.
        try {
            LocationManager locationManager = SystemServices.getLocationManager(context);
            Location location = null;
            if (locationManager != null) {
                Criteria criteria = new Criteria();
                // Criteria with no requirements picks among the enabled providers; when none
                // qualifies, the GPS, network, passive order of getBestProviderName is tried.
                String providerName = locationManager.getBestProvider(criteria, true);
                if (TextUtils.isEmpty(providerName)) {
                    providerName = getBestProviderName(locationManager);
                }
                // Either coarse or fine permission is enough; with neither, no fix is read and the
                // flow moves on to the listener pass.
                if (!TextUtils.isEmpty(providerName)
                        && (AdCommonUtils.checkPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        || AdCommonUtils.checkPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
                    location = locationManager.getLastKnownLocation(providerName);
                    if (location == null) {
                        // When the chosen provider has no cached fix, network and then passive are
                        // asked, each only if enabled.
                        if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                            location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                        }
                        if (location == null && locationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER)) {
                            location = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
                        }
                    }
                }
            }
            if (isValidLocation(location)) {
                return new TimedLocation(location);
            }
        } catch (Exception e) {
            // A failure here is printed, and the listener pass still runs.
            e.printStackTrace();
        }
        try {
            LocationManager locationManager = SystemServices.getLocationManager(context);
            if (context == null || locationManager == null) {
                return null;
            }
            final LocationListener locationListener = new LocationListener() {
                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onLocationChanged(Location location) {
                    if (isValidLocation(location)) {
                        removeLocationListener(locationManager, this);
                        TimedLocation timedLocation = new TimedLocation(location);
                        saveLocation(context, timedLocation);
                    }
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }
            };

            try {
                String providerName = getBestProviderName(locationManager);
                if (!TextUtils.isEmpty(providerName)) {
                    // Registered on the main looper, so the worker thread running this returns at
                    // once instead of waiting for a fix.
                    locationManager.requestSingleUpdate(providerName, locationListener, Looper.getMainLooper());
                    TaskManager.getInstance().runOnUiThreadDelay(new Runnable() {
                        @Override
                        public void run() {
                            removeLocationListener(locationManager, locationListener);
                        }
                    }, 30000);
                }
            } catch (Throwable e) {
                removeLocationListener(locationManager, locationListener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached whenever no valid last known fix existed; the caller's saveLocation ignores
        // null.
        return null;
    }

    /**
     * 获取最佳位置提供者
     */
    private static String getBestProviderName(LocationManager locationManager) {
        String providerName = null;
        // Order of preference is GPS, network, passive; null when none is enabled.
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            providerName = LocationManager.GPS_PROVIDER;
        } else if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            providerName = LocationManager.NETWORK_PROVIDER;
        } else if (locationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER)) {
            providerName = LocationManager.PASSIVE_PROVIDER;
        }
        return providerName;
    }

    /**
     * 获取上次已知位置
     */
    @SuppressLint("MissingPermission")
    @Nullable
    private static Location getLastKnownLocation(Context context) {
        // Same provider choice and permission rule as fetchLocation's first pass, but the fix is
        // returned without the validity check, so a 0,0 fix passes through.
        LocationManager locationManager = SystemServices.getLocationManager(context);
        if (locationManager == null) {
            return null;
        }
        Criteria criteria = new Criteria();
        String providerName = locationManager.getBestProvider(criteria, true);
        if (TextUtils.isEmpty(providerName)) {
            providerName = getBestProviderName(locationManager);
        }

        if (TextUtils.isEmpty(providerName)) {
            return null;
        }

        if (AdCommonUtils.checkPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || AdCommonUtils.checkPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            Location location = locationManager.getLastKnownLocation(providerName);
            if (location == null) {
                if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                    location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                }
                if (location == null && locationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER)) {
                    location = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
                }
            }
            return location;
        }
        return null;
    }

    /**
     * 保存位置信息
     */
    private static void saveLocation(Context context, TimedLocation location) {
        // A null fix leaves the stored copy untouched.
        if (location == null) {
            return;
        }
        try {
            JSONObject jo = new JSONObject();
            // Written in the same hex-of-float-bits format that getLocation parses back; lbstime
            // keeps the fix time so its age can be tested after a reload.
            String lat = Integer.toHexString(Float.floatToIntBits((float) location.getLatitude()));
            String lgt = Integer.toHexString(Float.floatToIntBits((float) location.getLongitude()));
            jo.put("lat", lat);
            jo.put("lgt", lgt);
            jo.put("lbstime", location.createdAt);
            AdSharedPreferencesUtil.getInstance(context).saveString("sdk_ad_local", jo.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
