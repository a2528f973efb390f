/*
 * Collects trace events and either hands them to an upload queue or stores them as formatted lines
 * in a SQLite table. init records the application context and config once and turns storage on.
 * log and logMessage both funnel into logEvent, which replaces oversized lines, picks queue or
 * table, and stamps sequence numbers through appendSeq. saveEvent, loadEvents and deleteEvents
 * share the table reached through LogDb, with CachedTrace carrying row ids from load to delete.
 * TraceEvent builds the params prefix and payload that formatLine joins into one line, and
 * saveEvent stores nothing until init has run.
 */
package app.trace;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;

import app.trace.config.ResponseMeta;
import com.ximalaya.ting.android.common.LoadPendingTask;
import com.ximalaya.ting.android.common.LogUploadQueue;
import com.ximalaya.ting.android.common.LogUploader;
import com.ximalaya.ting.android.logs.db.LogDb;
import com.ximalaya.ting.android.logs.db.LogDbHelper;
import com.ximalaya.ting.android.miyataopensdk.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class TraceManager {

    /**
     * Starts as an empty ResponseMeta, so logEvent sees no sink and stores to the table until init
     * swaps in the caller's config.
     */
    public static ResponseMeta config = new ResponseMeta();
    /**
     * Captured when the class loads and written into every params string as sId, so all events of
     * one process share it.
     */
    public static long startTime = System.currentTimeMillis();
    /**
     * Measured in characters of the formatted line, not bytes: 50 * 1024 = 51200.
     */
    public static int maxMessageLength = 50 * 1024;
    /**
     * When true, logEvent stores every event in the table even if the network is up.
     */
    public static boolean forceLog = false;

    /**
     * initialized guards against a second init; enabled gates every database insert in saveEvent.
     */
    public static AtomicBoolean initialized = new AtomicBoolean(false);
    public static AtomicBoolean enabled = new AtomicBoolean(false);

    /**
     * Starts at 1 and is only advanced through nextSequence, which holds the class lock.
     */
    public static volatile long sequence = 1L;

    public static Context appContext;

    public static void init(Context context, ResponseMeta _config) {
        if (context == null || _config == null) {
            return;
        }

        // Set before the initialized check, so a repeated init still replaces the context even
        // though config stays as it was.
        appContext = context.getApplicationContext();

        // The check-and-set runs under the class lock so two concurrent first calls cannot both
        // pass.
        synchronized (TraceManager.class) {
            if (initialized.get()) {
                return;
            }
            initialized.set(true);
        }

        TraceManager.config = _config;
        enabled.set(true);

    }

    /**
     * Returns the value it was given, not the previous setting.
     */
    public static boolean setForceLog(boolean forceLog) {
        TraceManager.forceLog = forceLog;
        return forceLog;
    }

    /**
     * Routing: the event goes to the upload queue only when a sink is configured, its queue
     * exists, isNetworkAvailable() reports true, and forceLog is off. Every other case stores it
     * through saveEvent.
     */
    public static void logEvent(String type, String subType, TraceEvent event) {
        String content = TraceEvent.formatLine(event);
        // oversized messages are replaced by a short event describing them
        if (content != null && content.length() > maxMessageLength) {
            // Example: a 60000-character line becomes a ctrace/xlog_bigMsg event with length
            // "60000", and the original payload is dropped.
            TraceEvent e = TraceEvent.create("ctrace", "xlog_bigMsg");
            e.addString("type", type);
            e.addString("subType", subType);
            e.addString("length", content.length() + "");
            // The replacement always goes to the table, whatever the network state.
            saveEvent(e);
            return;
        }

        if (config.sink != null) {
            int online = 0;
            // The sink must be a LogUploader; any other type throws ClassCastException here.
            LogUploadQueue uploadQueue = ((LogUploader) config.sink).uploader;
            if (uploadQueue != null && uploadQueue.isNetworkAvailable()) {
                online = 1;
            }
            if (online == 0 || forceLog) {
                saveEvent(event);
                return;
            }
            // Stamped before enqueueing; this also marks the event sent, so a later saveEvent on
            // it will not renumber it.
            appendSeq(event);
            uploadQueue = ((LogUploader) config.sink).uploader;
            if (uploadQueue != null) {
                // The pending-events loader is submitted only once per queue; pendingLoaded records
                // that this has happened.
                if (!uploadQueue.pendingLoaded) {
                    uploadQueue.uploadExecutor.execute(new LoadPendingTask(uploadQueue));
                    uploadQueue.pendingLoaded = true;
                }
                LogUploadQueue.Entry item = new LogUploadQueue.Entry(event);
                // Enqueueing runs on syncExecutor while the pending loader runs on uploadExecutor,
                // so the two may interleave.
                uploadQueue.syncExecutor.execute(uploadQueue.new EnqueueTask(item));
            }
        } else {
            saveEvent(event);
        }
    }

    public static void log(TraceEvent event) {
        if (event == null) {
            return;
        }
        logEvent(event.getType(), event.getSubType(), event);
    }

    /**
     * Events with an empty type or subType are dropped without a trace.
     */
    public static void logMessage(String type, String subType, String content) {
        if (TextUtils.isEmpty(type) || TextUtils.isEmpty(subType)) {
            return;
        }
        TraceEvent event = TraceEvent.create(type, subType);
        // Content that does not look like a JSON object or array is ignored, so the line falls
        // back to extras, which is "{}" here: logMessage("a", "b", "hello") stores params +
        // "{}\n".
        event.setContent(content);
        logEvent(type, subType, event);
    }


    //////////////////////// 数据库操作 ///////////////////////////////////////////////////////////////////////////////////////////////////////

    public static TraceEvent saveEvent(TraceEvent event) {
        // A CachedTrace is already a table row, so saving it again would duplicate it.
        if (event == null || event instanceof CachedTrace) {
            return null;
        }

        long rowId = -1;
        // This first formatting is only kept when storage is disabled; the line is rebuilt after
        // appendSeq may have added a seq field.
        String content = TraceEvent.formatLine(event);

        if (enabled.get()) {
            appendSeq(event);
            content = TraceEvent.formatLine(event);
            LogDbHelper dbHelper = LogDb.get(appContext).helper;
            if (TextUtils.isEmpty(content)) {
                rowId = -1;
            } else {
                ContentValues values = new ContentValues();
                values.put("content", content);
                // SQLiteDatabase.insert returns -1 on failure, which the rowId > 0 check below
                // turns into a null result.
                rowId = dbHelper.getDatabase().insert(dbHelper.tableName, null, values);
            }
        }

        if (rowId > 0) {
            // The returned CachedTrace carries the new _id so the caller can later pass it to
            // deleteEvents.
            return new CachedTrace(rowId, content);
        }

        return null;
    }

    /**
     * Adds a "seq" number to vtTrack and ubt_web events only, at most once per event.
     */
    public static void appendSeq(TraceEvent trace) {
        try {
            if (trace.isSent()) return;
            if (!"vtTrack".equals(trace.getType()) && !"ubt_web".equals(trace.getType())) {
                return;
            }

            // A JSON content string is parsed and rewritten with seq; if parsing fails the stack
            // trace is printed and content stays unchanged.
            if (!TextUtils.isEmpty(trace.content)) {
                try {
                    JSONObject js = new JSONObject(trace.content);
                    js.put("seq", nextSequence());
                    trace.content = js.toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (trace.extras == null) {
                return;
            } else {
                try {
                    trace.extras.put("seq", nextSequence());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } finally {
            // Runs on every path, including the early returns for other types, so any event that
            // passes through here is marked sent.
            TraceEvent.setSent(trace, true);
        }
    }

    public static void deleteEvents(List<TraceEvent> traces) {
        if (traces == null || traces.size() == 0) {
            return;
        }

        ArrayList<Long> ids = new ArrayList<>();
        for (TraceEvent t : traces) {
            // Only CachedTrace items carry a row id; plain events are skipped.
            if (t == null || !(t instanceof CachedTrace)) {
                continue;
            }
            ids.add(((CachedTrace) t).id);
        }
        LogDb traceDb = LogDb.get(appContext);
        if (ids.size() != 0) {
            LogDbHelper dbHelper = traceDb.helper;
            // Builds e.g. "delete from <table>  where _id in (3,7)"; ids are longs, so only digits
            // and commas enter the statement.
            StringBuilder sql = new StringBuilder("delete from ");
            sql.append(dbHelper.tableName);
            sql.append(" ");
            sql.append(" where ");
            sql.append("_id");
            sql.append(" in (");
            for (Long id : ids) {
                sql.append(id);
                sql.append(",");
            }
            // Removes the trailing comma left by the loop.
            sql.deleteCharAt(sql.length() - 1);
            sql.append(")");
            dbHelper.getDatabase().execSQL(sql.toString());
        }
    }

    /**
     * Reads every row in the table's default order and returns null rather than an empty list when
     * there are none or the cursor is null.
     */
    public static List<TraceEvent> loadEvents() {
        LogDbHelper dbHelper = LogDb.get(appContext).helper;
        Cursor cursor = dbHelper.getDatabase().query(dbHelper.tableName, new String[]{"_id", "content"}, null, null, null, null, null);
        ArrayList<CachedTrace> traces;
        if (cursor != null) {
            traces = new ArrayList<>();
            while (cursor.moveToNext()) {
                traces.add(new CachedTrace(cursor.getLong(cursor.getColumnIndex("_id")),
                        cursor.getString(cursor.getColumnIndex("content"))));
            }
            cursor.close();
        } else {
            traces = null;
        }

        if (traces != null && traces.size() > 0) {
            ArrayList<TraceEvent> li = new ArrayList<>();
            // Copied into a List<TraceEvent> because List<CachedTrace> cannot be returned as that
            // type.
            li.addAll(traces);
            return li;
        }

        return null;
    }

    //////////////////////// 辅助类 ////////////////////////////////////////////////////////////////////////////////////////////////////////

    public static long nextSequence() {
        // Returns the value before incrementing: the first call gives 1, the next 2.
        synchronized (TraceManager.class) {
            return sequence++;
        }
    }

    public static ResponseMeta getConfig() {
        return config;
    }

    public static long getStartTime() {
        return startTime;
    }

    public final static class TraceUtils {
        /**
         * XORs the array in place with the UTF-8 key bytes repeated cyclically and returns the
         * same array, so applying it twice with one key restores the input.
         */
        public static byte[] xorEncrypt(byte[] bytes, String key) {
            String encry = TextUtils.isEmpty(key) ? "" : key;
            try {
                byte[] encry_bytes = encry.getBytes("UTF-8");
                int encry_len = encry_bytes.length;
                // A null or empty key leaves the bytes untouched.
                if (encry_len == 0) {
                    return bytes;
                }
                for (int i = 0, len = bytes.length; i < len; i++) {
                    // Example: with a 3-byte key, byte 4 is combined with key byte 1.
                    bytes[i] = (byte) (bytes[i] ^ encry_bytes[i % encry_len]);
                }
                return bytes;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return bytes;
            }
        }

        public static boolean mapsEqual(Map oldMap, Map newMap) {
            // Two nulls count as equal; one null and one map do not.
            return (oldMap == null && newMap == null) || (oldMap != null && newMap != null && oldMap.equals(newMap));
        }

        public static boolean isDebuggable(Context context) {
            try {
                // Any exception, such as one from a null context, is reported as not debuggable.
                if ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                    return true;
                }
            } catch (Exception e) {
                return false;
            }
            return false;
        }

        public static boolean isLockScreen(Activity activity) {
            boolean result = false;
            if (activity != null) {
                View decor = activity.getWindow().getDecorView();
                View rootView = decor.getRootView();
                // Only a tag holding Boolean true counts; a missing tag, a false value or a null
                // activity gives false.
                Object obj = rootView.getTag(R.id.trace_id_key_is_lock_screen);
                if (obj instanceof Boolean && (Boolean) obj) {
                    result = true;
                }
            }
            return result;
        }
    }

    //////////////////////// 内部类 ///////////////////////////////////////////////////////////////////////////////////////////////////////

    public static class TraceEvent {

        /**
         * params is the line prefix, content a JSON text payload, and extras the map used when
         * content is null.
         */
        public String type;
        public String subType;
        public String content;
        public String params;
        public boolean sent;
        public Map<String, Object> extras;


        public TraceEvent(String type, String subType, String params, String content, TraceOptions options) {
            this(null, null, null, null);
        }

        /**
         * Leaves extras null, so the put methods cannot be used on events built this way.
         */
        public TraceEvent(String type, String subType, String params, String content) {
            this.type = type;
            this.subType = subType;
            this.params = params;
            this.content = content;
        }

        public TraceEvent(String type, String subType, Map<String, String> options) {

            this.type = type;
            this.subType = subType;
            // Example: create("ctrace", "x") yields
            // "time=<ms>&&type=ctrace&&subType=x&&sId=<startTime>&&logStr=".
            this.params = "time=" + System.currentTimeMillis() +
                    "&&type=" + type +
                    "&&subType=" + subType;

            this.params += "&&sId=" + TraceManager.getStartTime();

            ResponseMeta cfg = TraceManager.getConfig();
            HashMap<String, String> standBy = cfg.getSink() != null ? null : null;
            // Capacity is at least 3 even when there are no options.
            HashMap<String, String> merged = new HashMap<>(Math.max(
                            (standBy != null ? standBy.size() : 0) + (options != null ? options.size() : 0)
                            , 3)
            );

            if (standBy != null && standBy.size() > 0) {
                merged.putAll(standBy);
            }

            if (options != null && options.size() > 0) {
                merged.putAll(options);
            }

            // "&&c=" is added only when the options map has entries.
            if (merged != null && merged.size() > 0) {
                this.params += "&&c=" + new JSONObject(merged).toString();
            }

            // Ends the prefix so formatLine can append the payload directly after it.
            this.params += "&&logStr=";

            // Starts empty, so an event with no content formats its payload as "{}".
            this.extras = new HashMap<>();
        }

        public static TraceEvent create(String type, String subType) {
            return new TraceEvent(type, subType, null);
        }

        /**
         * Content wins over extras; either way the line ends with a newline.
         */
        public static String formatLine(TraceEvent event) {
            String content = null;

            if (event.content != null) {
                content = event.params + event.content + "\n";
            } else {
                JSONObject joExtra = new JSONObject(event.extras);
                content = event.params + joExtra.toString() + "\n";
            }

            return content;
        }

        public final void putObject(String key, Object val) {
            // Null keys are ignored; the map itself must exist, which only the three-argument
            // constructor guarantees.
            if (key == null) {
                return;
            }
            extras.put(key, val);
        }


        public TraceEvent setContent(String content) {
            // Accepts only text starting with { or [ and ending with the matching bracket,
            // optionally followed by a newline; anything else leaves content as it was.
            if (!TextUtils.isEmpty(content) &&
                    (content.startsWith("{") && (content.endsWith("}") || content.endsWith("}\n"))
                            || content.startsWith("[") && (content.endsWith("]") || content.endsWith("]\n")))) {
                this.content = content;
            }
            return this;
        }

        public TraceEvent addString(String key, String val) {
            this.putObject(key, val);
            return this;
        }

        public TraceEvent putInt(String key, int val) {
            this.putObject(key, val);
            return this;
        }

        public TraceEvent putFloat(String key, float val) {
            this.putObject(key, val);
            return this;
        }

        public TraceEvent putString(String key, String val) {
            this.putObject(key, val);
            return this;
        }

        public TraceEvent putBoolean(String key, boolean val) {
            this.putObject(key, val);
            return this;
        }

        public String getType() {
            return this.type;
        }

        public String getSubType() {
            return this.subType;
        }

        public String getContent() {
            // Falls back to the JSON of extras, and returns null when neither is set.
            if (this.content != null) {
                return this.content;
            } else if (extras != null) {
                return new JSONObject(extras).toString();
            }
            return null;
        }

        @Deprecated
        public String toLogString() {
            return formatLine(this);
        }


        public boolean isSent() {
            return sent;
        }

        /**
         * Static and returns the new value, which appendSeq uses to mark an event as numbered.
         */
        public static boolean setSent(TraceEvent event, boolean sent) {
            event.sent = sent;
            return event.sent;
        }
    }

    /**
     * A row read back from or written to the table. id is its _id, used by deleteEvents, and
     * line holds the already formatted line.
     */
    public static class CachedTrace extends TraceEvent {
        public long id;
        public String line;

        /**
         * The five-argument super call leaves type, params, content and extras null, so the stored
         * text lives only in line.
         */
        public CachedTrace(long id, String content) {
            super(null, null, null, null, null);
            this.id = id;
            line = content;
        }

        /**
         * Returns the stored line as read from the table instead of rebuilding it from params.
         */
        @Override
        public String toLogString() {
            return line;
        }
    }

}
