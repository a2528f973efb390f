/*
 * Holds a static payment callback and activity, and removes an order number from the list stored
 * in shared preferences under "share_pay_order_no".
 */
package com.ximalaya.ting.android.xmpayordersdk;

import android.app.Activity;
import android.content.Context;

import com.ximalaya.ting.android.opensdk.util.SharedPreferencesUtil;

import java.util.ArrayList;

public class PayOrderCache {

    protected static PayCallback payCallback;
    public static Activity activity;

    public static void removePayOrderNo(Context ctx, String orderNo) {
        ArrayList<String> arrayList = SharedPreferencesUtil.getInstance(ctx).getArrayList("share_pay_order_no");
        if (arrayList != null) {
            // The list is written back only when the number was found and removed, and a missing
            // list is left alone.
            if (arrayList.remove(orderNo))
                SharedPreferencesUtil.getInstance(ctx).saveArrayList("share_pay_order_no", arrayList);
        }
    }

}
