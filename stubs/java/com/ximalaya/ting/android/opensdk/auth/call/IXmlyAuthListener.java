/*
 * Stand-in for the open SDK's sign-in listener.
 */
package com.ximalaya.ting.android.opensdk.auth.call;

import android.os.Bundle;

import com.ximalaya.ting.android.opensdk.auth.exception.XmlyException;

public interface IXmlyAuthListener {
    void onComplete(Bundle values);

    void onXmlyException(XmlyException e);

    void onCancel();
}
