package com.ximalaya.ting.android.miyataopensdk.ui.interfaces;

import com.ximalaya.ting.android.miyataopensdk.framework.activity.BaseFragmentActivity2;

/**
 * Receives the result of a runtime permission request made through BaseFragmentActivity2.
 */
public interface PermissionCallback {
    /**
     * The arrays are parallel: grantResults[i] is the result for permissions[i].
     */
    void onPermissionResult(BaseFragmentActivity2 activity, int requestCode, String[] permissions, int[] grantResults);
}
