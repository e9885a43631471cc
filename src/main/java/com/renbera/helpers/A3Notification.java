/*
 * Posts a status-bar notification, titled with the app name, that opens the Main activity when
 * tapped. Building an instance is enough to show it, because each constructor runs init and then
 * one of two posting methods. The two-argument form posts only the message. The three-argument
 * form also adds a module_id extra to the launch intent. Both use notification id 0, so a new
 * notification replaces one still showing instead of stacking.
 */
package com.renbera.helpers;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.renbera.general.Main;
import com.renbera.general.R;

public class A3Notification {
    public static final String NOTIFICATION_START = "notification_start";
    public static final String NOTIFICATION_END = "notification_end";
    public static final String NOTIFICATION_MESSAGE = "notification_message";
    public static final String NOTIFICATION_ID = "notification_id";
    public static final String NOTIFICATION_MODULE_ID = "notification_module_id";

    /**
     * A single small icon is shared by both variants and all instances.
     */
    private static int ICON = R.drawable.aireal_icon;

    private NotificationManager notificationManager;
    private Context context;
    private String message;
    private String title;
    private String module_id;

    private long when;

    public A3Notification(Context context, String message) {
        init(context, message);
        messageOnly();
    }

    public A3Notification(Context context, String message, String module_id) {
        init(context, message);
        this.module_id = module_id;

        messageAndModule();
    }

    private void init(Context context, String message) {
        this.context = context;
        this.message = message;

        // init must run before either posting method, because it fills notificationManager, title
        // and when, which both of them read.
        notificationManager=(NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

        title = context.getString(R.string.app_name);

        // Captured once at construction; this is the event time the notification shows.
        when = System.currentTimeMillis();
    }

    private void messageOnly() {
        Intent notificationIntent = new Intent(context, Main.class);
        // CLEAR_TOP with SINGLE_TOP brings an existing Main to the front and hands it this intent,
        // instead of stacking a second copy.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // Request code 0: both variants share one PendingIntent slot, and FLAG_UPDATE_CURRENT puts
        // this intent's extras, or none, in it instead of an older module_id.
        PendingIntent intent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification notification = new Notification(ICON, message, when);
        // Sets the title, text and tap intent of the expanded entry; the constructor above already
        // used the message as the ticker text.
        notification.setLatestEventInfo(context, title, message, intent);

        // Auto-cancel dismisses the notification once the user taps it.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        notificationManager.notify(0, notification);
    }

    private void messageAndModule() {
        Intent notificationIntent = new Intent(context, Main.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // This extra is the only difference from messageOnly.
        notificationIntent.putExtra("module_id", module_id);

        PendingIntent intent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification notification = new Notification(ICON, message, when);
        notification.setLatestEventInfo(context, title, message, intent);

        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        notificationManager.notify(0, notification);
    }
}
