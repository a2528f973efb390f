/* Stand-in for a type of the closed novel SDK that reader/core plugs into: the resource provider. */
package com.bytedance.novel.proguard;

import android.content.Context;

public abstract class bv {
    public Context context;

    public abstract br a(String url);

    public abstract String a();

    public abstract ce a(cc request);

    public void a(Context context) {
        this.context = context;
    }
}
