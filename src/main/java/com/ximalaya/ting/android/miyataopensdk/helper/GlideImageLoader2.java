/*
 * Keeps one shared loader that pushes image URLs into ImageViews through Glide, bound to the
 * application context rather than to an activity.
 */
package com.ximalaya.ting.android.miyataopensdk.helper;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.ximalaya.ting.android.miyataopensdk.XmUISdk;

public class GlideImageLoader2 {

    private static volatile GlideImageLoader2 instance = null;

    /**
     * Uses double-checked locking on the volatile field. The context argument only matters on the
     * very first call; later calls ignore it.
     */
    public static GlideImageLoader2 getInstance(Context context){
        if(null == instance) {
            synchronized (GlideImageLoader2.class) {
                if(null == instance){
                    instance = new GlideImageLoader2(context);
                }
            }
        }
        return instance;
    }

    Context context;
    private GlideImageLoader2(Context context){
        // A null context falls back to the SDK's app context.
        if(context != null){
            this.context = context.getApplicationContext();
        }else {
            this.context = XmUISdk.getInstance().getAppContext();
        }
    }

    public void load(ImageView imageView, String url, int placeholderId){
        // -1 means no placeholder. Any other value is passed to Glide as a drawable resource id.
        if(placeholderId != -1){
            Glide.with(context).load(url).placeholder(placeholderId).into(imageView);
        }else {
            Glide.with(context).load(url).into(imageView);
        }
    }

}
