package com.flurry.android;

import android.content.Context;

import java.util.Map;

/**
 * Stand-in for Flurry's analytics agent (not app code; an analytics service is not rebuilt here):
 * the static calls the app makes, doing nothing, so sessions and events go nowhere.
 */
public final class FlurryAgent {

    private FlurryAgent() {
    }

    public static void setContinueSessionMillis(long millis) {
    }

    public static void onStartSession(Context context, String apiKey) {
    }

    public static void onEndSession(Context context) {
    }

    public static void logEvent(String eventId, Map<String, String> parameters) {
    }
}
