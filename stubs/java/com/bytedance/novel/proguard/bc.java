/* Stand-in for a type of the closed novel SDK that reader/core plugs into: the config loader. */
package com.bytedance.novel.proguard;

import android.content.Context;

public class bc {
    public Context context;

    /** Starts loading the reader's config for this app. */
    public void a(Context context) {
        this.context = context;
    }
}
