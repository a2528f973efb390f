/*
 * ReaderSdk used as the instance until another is installed; each factory returns a minimal
 * anonymous implementation. The app info object is built from fixed constructor values, mostly
 * empty strings. The logger override writes to Android Log, while the settings, event and stat
 * overrides do nothing. The resource provider answers every lookup with null or an empty string.
 */
package reader.core;

import android.content.Context;
import android.util.Log;

import com.bytedance.novel.proguard.bd;
import com.bytedance.novel.proguard.bh;
import com.bytedance.novel.proguard.br;
import com.bytedance.novel.proguard.bt;
import com.bytedance.novel.proguard.bv;
import com.bytedance.novel.proguard.cb;
import com.bytedance.novel.proguard.cc;
import com.bytedance.novel.proguard.ce;
import com.bytedance.novel.proguard.dd;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

public class DefaultReaderSdk extends ReaderSdk {

    @NotNull
    @Override
    protected bd createAppInfo() {
        // Every value is fixed here; the getInfo override adds nothing to the superclass result.
        return new bd("", "", "", 1, "", "", false, false, "", "", "", "", "", "", "", "3.0.0", "", "", -1) {
            @NotNull
            @Override
            public JSONObject getInfo() {
                return super.getInfo();
            }
        };
    }

    @NotNull
    @Override
    protected bh createSettingsProvider() {
        // a ignores the listener it receives, so that listener is never called with any settings.
        return new bh() {
            @Override
            public void a(@NotNull Function1<? super String, Unit> listener) {

            }
        };
    }

    @NotNull
    @Override
    protected bt createLogger() {
        return new bt() {
            @Override
            public void a(@NotNull String tag, @Nullable String msg) {
                // A null message is logged as the text "null" through String.valueOf.
                Log.d(tag, String.valueOf(msg));
            }

            // b writes at error level and c at info level, both with the same null handling.
            @Override
            public void b(@NotNull String tag, @Nullable String msg) {
                Log.e(tag, String.valueOf(msg));
            }

            @Override
            public void c(@NotNull String tag, @Nullable String msg) {
                Log.i(tag, String.valueOf(msg));
            }
        };
    }

    @NotNull
    @Override
    protected dd createEventReporter() {
        // Both a overloads are empty, so events, their info and tags, and the context are
        // discarded.
        return new dd() {
            @Override
            public void a(@NotNull String event, @NotNull JSONObject eventInfo, @NotNull JSONObject eventTags) {

            }

            @Override
            public void a(@NotNull Context context) {

            }
        };
    }

    @NotNull
    @Override
    protected bv createResourceProvider() {
        // Both a lookups return null and a() returns an empty string, so callers get no resources
        // from this provider.
        return new bv() {
            @NotNull
            @Override
            public br a(@NotNull String url) {
                return null;
            }

            @NotNull
            @Override
            public String a() {
                return "";
            }

            @NotNull
            @Override
            public ce a(@NotNull cc request) {
                return null;
            }
        };
    }

    @NotNull
    @Override
    protected cb createStatReporter() {
        // Both a overloads discard the event and its arguments, in string or JSON form.
        return new cb() {
            @Override
            public void a(@NotNull String event, @NotNull String args) {

            }

            @Override
            public void a(@NotNull String event, @NotNull JSONObject argsJson) {
            }
        };
    }
}
