package com.renbera.gcm;

import android.app.IntentService;
import android.content.Intent;

import com.renbera.helpers.A3Notification;

import org.joda.time.DateTime;

/**
 * Started by the geofence that GcmMessageHandler schedules when the device enters it: posts the
 * push message's notification while the message's time window is open.
 */
public class GeofenceTransitionsIntentService extends IntentService {

    /**
     * IntentService needs a no-argument constructor; the name only labels its worker thread.
     */
    public GeofenceTransitionsIntentService() {
        super("GeofenceTransitionsIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String message = intent.getStringExtra(A3Notification.NOTIFICATION_MESSAGE);
        String start = intent.getStringExtra(A3Notification.NOTIFICATION_START);
        String end = intent.getStringExtra(A3Notification.NOTIFICATION_END);

        // The window's bounds come as DateTime.toString() texts from GcmMessageHandler.
        if (message != null && start != null && end != null
                && new DateTime(start).isBeforeNow() && new DateTime(end).isAfterNow()) {
            // When any extra is missing or the time is outside the window, the intent is dropped
            // and no notification is posted.
            new A3Notification(getApplicationContext(), message);
        }
    }
}
