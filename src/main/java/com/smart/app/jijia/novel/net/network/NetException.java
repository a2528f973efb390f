/*
 * Checked exception for request failures; only the message or the cause is passed to Exception.
 */
package com.smart.app.jijia.novel.net.network;

public class NetException extends Exception {
    public NetException(int code, String cause) {
        super(cause);
    }

    public NetException(int code, Throwable cause) {
        super(cause);
    }

}
