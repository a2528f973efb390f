/*
 * Callback the host implements to hand over a device identifier string on request.
 */
package offline.resource;

public interface DeviceIdProvider {
    String deviceId();                    // 设备信息
}
