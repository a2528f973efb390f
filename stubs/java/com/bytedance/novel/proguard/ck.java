/* Stand-in for a type of the closed novel SDK that reader/core plugs into: the image loader; by default it shows nothing in the view. */
package com.bytedance.novel.proguard;

import android.widget.ImageView;

public class ck {
    public void a(String url, ImageView imageView) {
        imageView.setImageDrawable(null);
    }
}
