/*
 * Sends each analytics event to two reporting libraries, MobclickAgent first and then TCAgent,
 * through private nested classes. Each public overload forwards the same arguments to both.
 * Callers build parameter maps with DataMap and pass them to the map overload.
 */
package com.smart.app.jijia.novel.analysis;

import android.content.Context;

import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

public class EventReporter {

    public static void onEvent(Context context, String eventId) {
        UmengReporter.onEvent(context, eventId);
        TCAgentReporter.onEvent(context, eventId);
    }

    public static void onEvent(Context context, String eventId, String label) {
        UmengReporter.onEvent(context, eventId, label);
        TCAgentReporter.onEvent(context, eventId, label);
    }

    public static void onEvent(Context context, String eventId, Map<String,String> map) {
        UmengReporter.onEvent(context, eventId, map);
        TCAgentReporter.onEvent(context, eventId, map);
    }

    private static class UmengReporter {

        public static void onEvent(Context context, String eventId) {
            MobclickAgent.onEvent(context, eventId);
        }

        public static void onEvent(Context context, String eventId, String label) {
            MobclickAgent.onEvent(context, eventId, label);
        }

        public static void onEvent(Context context, String eventId, Map<String,String> map) {
            MobclickAgent.onEvent(context, eventId, map);
        }
    }

    private static class TCAgentReporter {

        public static void onEvent(Context context, String eventId) {
            TCAgent.onEvent(context, eventId);
        }

        public static void onEvent(Context context, String eventId, String label) {
            TCAgent.onEvent(context, eventId, label);
        }

        /**
         * TCAgent's map call also takes a label, so an empty string is passed as the label and the
         * raw Map is forwarded unchanged.
         */
        public static void onEvent(Context context, String eventId, Map map) {
            TCAgent.onEvent(context, eventId, "", map);
        }
    }
}
