/*
 * Empty DataCallback for PlayingSoundInfo; it declares nothing beyond its package-private
 * no-argument constructor.
 */
package com.ximalaya.ting.android.miyataopensdk;

import com.ximalaya.ting.android.miyataopensdk.framework.data.model.PlayingSoundInfo;
import com.ximalaya.ting.android.miyataopensdk.support.DataCallback;

class PlayingSoundInfoCallback implements DataCallback<PlayingSoundInfo> {
    PlayingSoundInfoCallback() {
    }
}
