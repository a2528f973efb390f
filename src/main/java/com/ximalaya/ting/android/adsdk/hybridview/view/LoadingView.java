/*
 * Contract for a loading overlay that shows a message, can switch to an error code with a message,
 * and hides.
 */
package com.ximalaya.ting.android.adsdk.hybridview.view;

import android.view.View;

public interface LoadingView extends Releasable {

    void show(String msg);

    void hide();
    void setMessage(String msg);
    void showError(int errorcode, String msg);

    boolean isShowing();

    View getView();

}
