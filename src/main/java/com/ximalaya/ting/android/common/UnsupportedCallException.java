/*
 * An unchecked exception whose message comes only from the first constructor argument.
 */
package com.ximalaya.ting.android.common;

public class UnsupportedCallException extends UnsupportedOperationException{

    public UnsupportedCallException(String message, int serverEnv) {
        super(message);
    }
}
