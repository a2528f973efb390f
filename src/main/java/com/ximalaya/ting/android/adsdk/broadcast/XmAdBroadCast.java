/*
 * Receives Android broadcasts and hands each one to an IBroadCast delegate. InnerHelper builds
 * that delegate from the class name in the intent's "broadcast_delegate_name" extra, and the
 * receiver does no other work.
 */
package com.ximalaya.ting.android.adsdk.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.ximalaya.ting.android.adsdk.InnerHelper;
import com.ximalaya.ting.android.adsdk.bridge.AdSDKClassLoadManager;
import com.ximalaya.ting.android.adsdk.bridge.IBroadCast;

public class XmAdBroadCast extends BroadcastReceiver implements IBroadCast {


    private IBroadCast delegate;

    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent == null){
            return;
        }
        try {
            // The extras class loader is set to the SDK's loader before any extra is read, so
            // parcelled extras of SDK-loaded classes can be unmarshalled; a failure here or in the
            // lookup is printed and swallowed.
            intent.setExtrasClassLoader(AdSDKClassLoadManager.getInstance().getClassLoader());
            String clzName = intent.getStringExtra("broadcast_delegate_name");
            if(!TextUtils.isEmpty(clzName)){
                delegate = InnerHelper.getInstance().getBroadCastDelegate(clzName,this);
            }
        }catch (Throwable e){
            e.printStackTrace();
        }

        // delegate is a field, so an intent without a name, or whose lookup throws, reuses the
        // delegate kept from an earlier onReceive on this same instance, or is dropped if none was
        // ever set.
        if(delegate != null){
            delegate.onReceive(context,intent);
        }
    }
}
