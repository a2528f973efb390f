/* Stand-in for a type of the closed novel SDK that reader/core plugs into: an opaque value type (resource, request, response, page). */
package com.bytedance.novel.proguard;

public class ce {
}
