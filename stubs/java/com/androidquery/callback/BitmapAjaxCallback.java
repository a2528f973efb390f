// Stand-in for the android-query library (com.androidquery), which Maven Central does not serve: it
// finds views under a root and hands image loading on to Glide.
package com.androidquery.callback;

import android.graphics.Bitmap;
import android.widget.ImageView;

/** Told when an image load ends; by default it shows the bitmap. */
public class BitmapAjaxCallback {
    protected void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
        if (iv != null) {
            iv.setImageBitmap(bm);
        }
    }

    /** Called by AQuery when the load ends. */
    public void deliver(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
        callback(url, iv, bm, status);
    }
}
