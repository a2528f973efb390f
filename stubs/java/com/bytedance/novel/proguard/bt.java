/* Stand-in for a type of the closed novel SDK that reader/core plugs into: the logger (debug, error, info). */
package com.bytedance.novel.proguard;

public abstract class bt {
    public abstract void a(String tag, String msg);

    public abstract void b(String tag, String msg);

    public abstract void c(String tag, String msg);
}
