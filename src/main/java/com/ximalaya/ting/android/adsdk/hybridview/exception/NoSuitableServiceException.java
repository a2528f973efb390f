/*
 * Checked exception for a service and action pair with no handler; both names are formatted into
 * the message and kept in fields.
 */
package com.ximalaya.ting.android.adsdk.hybridview.exception;

/**
 * 找不到合适的Service异常。
 */

public final class NoSuitableServiceException extends Exception {
    /**
     * 服务名称。
     */
    private String service;
    /**
     * 服务动作。
     */
    private String action;

    /**
     * For example, service "a" and action "b" give the message "No suitable service: a, b".
     */
    public NoSuitableServiceException(String service, String action) {
        super(String.format("No suitable service: %1$s, %2$s", service, action));
        this.service = service;
        this.action = action;
    }

    private String getService() {
        return service;
    }

    private String getAction() {
        return action;
    }
}
