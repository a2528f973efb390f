/* Stand-in for a type of the closed novel SDK that reader/core plugs into: the reader's storage. */
package com.bytedance.novel.proguard;

public class ca_2 {
}
