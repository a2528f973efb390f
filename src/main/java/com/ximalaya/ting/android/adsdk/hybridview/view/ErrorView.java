/*
 * Contract for an error overlay that can be shown, hidden and released.
 */
package com.ximalaya.ting.android.adsdk.hybridview.view;

import android.view.View;

public interface ErrorView extends Releasable {

    void show();

    void hide();

    boolean isShowing();

    View getView();

}
