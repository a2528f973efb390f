/* Stand-in for a type of the closed novel SDK that reader/core plugs into: the event reporter. */
package com.bytedance.novel.proguard;

import android.content.Context;

import org.json.JSONObject;

public abstract class dd {
    public abstract void a(String event, JSONObject eventInfo, JSONObject eventTags);

    public void a(Context context) {
    }
}
