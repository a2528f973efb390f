package com.ximalaya.ting.android.adsdk.download.record;

import com.ximalaya.ting.android.adsdk.download.record.bean.RecordParams;
import com.ximalaya.ting.android.adsdk.download.record.listener.RecordEventSink;

import java.util.Map;

/**
 * The download record events of the SDK go through here to the reporter that the SDK's init sets.
 */
public final class DownloadRecordManager implements RecordEventSink {

    /**
     * Sends the events; without one they are dropped.
     */
    public RecordEventSink reporter;

    /**
     * Holder idiom: the instance is made on the first getInstance.
     */
    public static final class DownloadRecordManagerHolder {
        private static final DownloadRecordManager INSTANCE = new DownloadRecordManager();

        private DownloadRecordManagerHolder() {
        }

        public static DownloadRecordManager getInstance() {
            return INSTANCE;
        }
    }

    private DownloadRecordManager() {
    }

    @Override
    public void dispatchEvent(int eventCode, RecordParams params, Map<String, Object> extras) {
        // Read once into a local, so a reporter cleared by another thread between the check and
        // the call cannot cause a null dereference.
        RecordEventSink sink = reporter;
        if (sink != null) {
            sink.dispatchEvent(eventCode, params, extras);
        }
    }
}
