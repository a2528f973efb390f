/*
 * Checked exception for an unmatched service name; the name is kept in a field and formatted into
 * the message, for example "no suitable service:x".
 */
package com.ximalaya.ting.android.adsdk.hybridview.exception;

/**
 * 找不到合适的Service异常。
 */

public final class ServiceNotFoundException extends Exception {
    /**
     * 服务名称。
     */
    private String service;

    public ServiceNotFoundException(String service) {
        super(String.format("no suitable service:%s", service));
        this.service = service;
    }

    private String getService() {
        return service;
    }
}
