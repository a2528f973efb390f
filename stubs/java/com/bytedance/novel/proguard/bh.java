/* Stand-in for a type of the closed novel SDK that reader/core plugs into: the settings provider. */
package com.bytedance.novel.proguard;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public abstract class bh {
    public abstract void a(Function1<? super String, Unit> listener);
}
