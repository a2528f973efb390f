/*
 * Hands out Android system service objects, reusing one instance per service name through a static
 * map of weak references that every caller shares. Each typed accessor passes a `Context` constant
 * to `getCachedService`, which returns a live cached object or asks the given `Context` and stores
 * the result. The window service bypasses the map and is fetched fresh on every call. Several
 * private accessors first check the platform API level and return null on older releases without
 * calling `getSystemService`.
 */
package com.ximalaya.ting.android.adsdk.base.util;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.bluetooth.BluetoothManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraManager;
import android.hardware.display.DisplayManager;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class SystemServices {

  /**
   * Keyed by service name alone, not by `Context`, so a later call with a different `Context`
   * receives the object obtained through an earlier one for as long as that object stays
   * reachable. The weak references let the garbage collector reclaim a service nobody holds, and
   * the concurrent map allows lookups and puts from several threads.
   */
  private static final Map<String, WeakReference<Object>> serviceCache = new ConcurrentHashMap<>();

  //通过WeakReference，缓存SystemService
  @SuppressWarnings("unchecked") private static <T> T getCachedService(Context context,
      String systemServiceName) {
    // A null `Context` or an empty name yields null without touching the map, so every public
    // accessor can return null and callers must check.
    if (context == null || TextUtils.isEmpty(systemServiceName)) {
      return null;
    } else if (TextUtils.equals(Context.WINDOW_SERVICE, systemServiceName)) {//WindowManager不缓存，每次直接获取
      return (T) context.getSystemService(systemServiceName);
    } else {
      WeakReference<Object> reference = serviceCache.get(systemServiceName);
      // An entry is reused only while its referent is still alive; a cleared reference falls
      // through to a fresh lookup that overwrites the stale entry.
      if (reference != null && reference.get() != null) {
        return (T) reference.get();
      } else {
        Object service = context.getSystemService(systemServiceName);
        // A null result is not stored, so the next call for that name asks the `Context` again
        // instead of caching the failure.
        if (service != null) {
          serviceCache.put(systemServiceName, new WeakReference<>(service));
        }
        return (T) service;
      }
    }
  }

  public static WindowManager getWindowManager(Context context) {
    return getCachedService(context, Context.WINDOW_SERVICE);
  }

  public static AudioManager getAudioManager(Context context) {
    return getCachedService(context, Context.AUDIO_SERVICE);
  }

  public static SensorManager getSensorManager(Context context) {
    return getCachedService(context, Context.SENSOR_SERVICE);
  }

  public static NotificationManager getNotificationManager(Context context) {
    return getCachedService(context, Context.NOTIFICATION_SERVICE);
  }

  public static ConnectivityManager getConnectivityManager(Context context) {
    return getCachedService(context, Context.CONNECTIVITY_SERVICE);
  }

  public static TelephonyManager getTelephonyManager(Context context) {
    return getCachedService(context, Context.TELEPHONY_SERVICE);
  }

  public static PowerManager getPowerManager(Context context) {
    return getCachedService(context, Context.POWER_SERVICE);
  }

  public static WifiManager getWifiManager(Context context) {
    return getCachedService(context, Context.WIFI_SERVICE);
  }

  public static ClipboardManager getClipboardManager(Context context) {
    return getCachedService(context, Context.CLIPBOARD_SERVICE);
  }

  public static LocationManager getLocationManager(Context context) {
    return getCachedService(context, Context.LOCATION_SERVICE);
  }

  private static LayoutInflater getLayoutInflater(Context context) {
    return getCachedService(context, Context.LAYOUT_INFLATER_SERVICE);
  }

  private static DisplayManager getDisplayManager(Context context) {
    // Below API 17 this returns null and never queries the display service.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
      return getCachedService(context, Context.DISPLAY_SERVICE);
    } else {
      return null;
    }
  }

  private static CameraManager getCameraManager(Context context) {
    // Below API 21 this returns null without looking up the camera service.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      return (CameraManager) getCachedService(context, Context.CAMERA_SERVICE);
    } else {
      return null;
    }
  }

  private static BluetoothManager getBluetoothManager(Context context) {
    // Below API 18 this returns null without looking up the Bluetooth service.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
      return (BluetoothManager) getCachedService(context, Context.BLUETOOTH_SERVICE);
    } else {
      return null;
    }
  }

  private static AlarmManager getAlarmManager(Context context) {
    return getCachedService(context, Context.ALARM_SERVICE);
  }

  private static InputMethodManager getInputMethodManager(Context context) {
    return getCachedService(context, Context.INPUT_METHOD_SERVICE);
  }

  private static BatteryManager getBatteryManager(Context context) {
    // Below API 21 this returns null without looking up the battery service.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      return (BatteryManager) getCachedService(context, Context.BATTERY_SERVICE);
    } else {
      return null;
    }
  }

  /**
   * Unlike the window service, this goes through the weak cache like the other accessors.
   */
  public static ActivityManager getActivityManager(Context context) {
    return getCachedService(context, Context.ACTIVITY_SERVICE);
  }
}
