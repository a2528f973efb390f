package com.ximalaya.ting.android.pagemonitor;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The load timestamps and check outcome of one page. checkOverReason: -1 open, 0 page stopped,
 * 1 painted, 2 timed out (blank), 3 page finished, 4 error.
 */
public class PageLoadModel {
    public long pageCreateTime;
    public long viewCreateTime;
    public long loadStartTime;
    public long pageFinishedTime;
    public long pixelCheckEndTime;
    public long pageErrorTime;
    /**
     * Stays -1 until a check ends; the other codes are listed in the class comment.
     */
    public int checkOverReason = -1;
    public int errorCode;
    public String errorMsg;
    public String tag;
    public int pageType;
    /**
     * A linked map keeps the pairs in the order they were added.
     */
    public final Map<String, String> extraInfo = new LinkedHashMap<>();

    /** Adds "k=v&k2=v2" pairs. */
    public void putExtraInfo(String query) {
        // A null query throws NullPointerException. Pairs without '=' or with an empty key are
        // skipped, and a later pair overwrites an earlier one with the same key. The value keeps
        // any further '=': "a=b=c" gives a -> "b=c".
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                extraInfo.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
    }

    public void putExtraInfo(String key, String value) {
        extraInfo.put(key, value);
    }

    /** A copy, so the upload doesn't change as the page goes on. */
    public PageLoadModel createUploadData() {
        PageLoadModel copy = new PageLoadModel();
        copy.pageCreateTime = pageCreateTime;
        copy.viewCreateTime = viewCreateTime;
        copy.loadStartTime = loadStartTime;
        copy.pageFinishedTime = pageFinishedTime;
        copy.pixelCheckEndTime = pixelCheckEndTime;
        copy.pageErrorTime = pageErrorTime;
        copy.checkOverReason = checkOverReason;
        copy.errorCode = errorCode;
        copy.errorMsg = errorMsg;
        copy.tag = tag;
        copy.pageType = pageType;
        // The map is copied, so later puts don't reach the upload. The strings themselves are
        // shared.
        copy.extraInfo.putAll(extraInfo);
        return copy;
    }
}
