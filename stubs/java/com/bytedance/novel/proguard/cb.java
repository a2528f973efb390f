/* Stand-in for a type of the closed novel SDK that reader/core plugs into: the statistics reporter. */
package com.bytedance.novel.proguard;

import android.content.Context;

import org.json.JSONObject;

public abstract class cb {
    public Context context;

    public abstract void a(String event, String args);

    public abstract void a(String event, JSONObject argsJson);

    public void a(Context context) {
        this.context = context;
    }
}
