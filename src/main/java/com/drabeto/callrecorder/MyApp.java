/*
 * Application start-up: initialises the shared AppContext, starts the recording service and
 * schedules the delete alarm for old recordings. trackEvent sends analytics events.
 */
package com.drabeto.callrecorder;

import android.app.Application;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import app.core.AppContext;

public class MyApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before anything else, because trackEvent reads its context from AppContext.
        AppContext.init(this);
        startService(new android.content.Intent(this, com.drabeto.callrecorder.recorder.RecordService.class));
        app.core.DeleteAlarmScheduler.scheduleDeleteAlarm(this);
    }

    /**
     * Analytics event (Umeng); key and value may be null.
     */
    public static void trackEvent(String eventId, String key, Long value) {
        Map<String, String> map = new HashMap<>();
        if (key != null) {
            // With key "k" and a null value, the map holds "k" -> "null". A null key sends an
            // empty map.
            map.put(key, String.valueOf(value));
        }
        MobclickAgent.onEvent(AppContext.getContext(), eventId, map);
    }
}
