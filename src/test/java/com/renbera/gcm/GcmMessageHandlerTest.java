/*
 * Feeds GCM-style pushes to GcmMessageHandler and checks the notifications it posts, seen through
 * Robolectric's shadow NotificationManager. A push that names a module posts a notification whose
 * tap leads through Main and the home screen to that module. A geofenced push posts nothing at
 * once; only when GeofenceTransitionsIntentService runs while the device, placed by
 * LocationServices.setLastLocation, is inside the fence during the push's time window does its
 * message appear. Every payload goes through push(), which waits until the service has stopped
 * itself before the test looks at its effects.
 */
package com.renbera.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.google.android.gms.location.LocationServices;
import com.renbera.general.Main;
import com.renbera.modules.aboutus.AboutUs;

import host.Host;

import org.joda.time.DateTime;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(host.AppTestRunner.class)
public class GcmMessageHandlerTest {

    /**
     * Pattern for the window's start and end; the zone offset ("Z") lets the app compare the times
     * with the device clock whatever its time zone.
     */
    private static final String WINDOW = "yyyy-MM-dd HH:mm:ss Z";

    @BeforeClass
    public static void startBackend() {
        Host.startBackend();
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowNotificationManager notifications =
            shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

    /** Hands the payload to the app the way GCM delivers a push, to the service its manifest names. */
    private void push(String payload) {
        // Mirrors a GCM delivery: the receive action, the app's package as category and target,
        // and the JSON in the "payload" extra.
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .addCategory(app.getPackageName()).setPackage(app.getPackageName()).putExtra("payload", payload);
        // Resolving the intent through the package manager proves the app's manifest routes this
        // action to GcmMessageHandler, not just that the class exists.
        assertEquals(GcmMessageHandler.class.getName(),
                app.getPackageManager().resolveService(intent, 0).serviceInfo.name);
        // Creates the service and starts it with flags 0 and start id 1, as the system would on
        // delivery.
        GcmMessageHandler handler = Robolectric.buildService(GcmMessageHandler.class, intent).create().startCommand(0, 1).get();
        // The service handles the payload off the main thread; stopping itself marks that it is
        // done, so the asserts that follow see its notification or geofence.
        assertTrue(Host.waitFor(() -> shadowOf(handler).isStoppedBySelf()));
    }

    private static Location at(double lat, double lng) {
        Location location = new Location("test");
        location.setLatitude(lat);
        location.setLongitude(lng);
        return location;
    }

    /**
     * Builds a geofenced payload with a radius of 100 around fixed coordinates and a window from
     * start to end; for example start = now - 1h and end = now + 1h gives a window that is open
     * now.
     */
    private static String geofenced(String id, DateTime start, DateTime end) {
        return "{\"id\":\"" + id + "\",\"message\":\"Welcome to campus " + id + "\",\"location\":{\"radius\":100,"
                + "\"coords\":[36.16,-86.78],\"window\":{\"start\":\"" + start.toString(WINDOW) + "\",\"end\":\""
                + end.toString(WINDOW) + "\"}}}";
    }

    @Test
    public void pushWithAModulePostsANotificationThatOpensThatModule() {
        push("{\"id\":\"1\",\"message\":\"Meet the team\",\"module_id\":\"44\"}");
        assertTrue(Host.waitFor(() -> notifications.size() == 1));
        Notification notification = notifications.getAllNotifications().get(0);
        assertEquals("Meet the team", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(Main.class.getName(), opened.getComponent().getClassName());
        // Launching Main with the notification's saved intent replays the tap; Main then starts
        // the home screen, which carries the module id on as "moduleID" and opens that module.
        Activity main = Host.start(opened);
        assertTrue(Host.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null));
        Activity home = Host.next(main);
        assertEquals("44", home.getIntent().getStringExtra("moduleID"));
        assertTrue(Host.next(home) instanceof AboutUs);
    }

    @Test
    public void geofencedPushWaitsForTheDeviceToEnterItsCurrentWindow() {
        // The device starts far from the fence centre at 36.16, -86.78, so no geofence can fire
        // yet.
        LocationServices.setLastLocation(at(36.0, -86.0));
        // Push 2's window closed an hour ago, while push 3's window is open now; neither may
        // notify while the device is outside.
        push(geofenced("2", DateTime.now().minusHours(2), DateTime.now().minusHours(1)));
        push(geofenced("3", DateTime.now().minusHours(1), DateTime.now().plusHours(1)));
        assertEquals(0, notifications.size());

        // Moves the device onto the fence centre, which queues the transition service on the
        // application.
        LocationServices.setLastLocation(at(36.16, -86.78));
        Intent transition = shadowOf(app).getNextStartedService();
        assertEquals(GeofenceTransitionsIntentService.class.getName(), transition.getComponent().getClassName());
        // Only one service start is queued, so the transition that follows is handled once.
        assertEquals(null, shadowOf(app).getNextStartedService());
        // Robolectric only records started services, so the queued transition intent is run by
        // hand here.
        Robolectric.buildService(GeofenceTransitionsIntentService.class, transition).create().startCommand(0, 1);
        assertTrue(Host.waitFor(() -> notifications.size() == 1));
        // Only the push whose window is open now speaks; the expired push 2 stays silent.
        assertEquals("Welcome to campus 3",
                notifications.getAllNotifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void aLaterPushOpensItsOwnModule() {
        push("{\"id\":\"1\",\"message\":\"Meet the team\",\"module_id\":\"44\"}");
        push("{\"id\":\"2\",\"message\":\"Your card\",\"module_id\":\"45\"}");
        // The notification listed first must carry the later push's module 45, not the 44 of the
        // push before it.
        Notification notification = notifications.getAllNotifications().get(0);
        assertEquals("45", shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("module_id"));
    }

    @Test
    public void eachGeofenceBringsItsOwnMessage() {
        LocationServices.setLastLocation(at(36.0, -86.0));
        // Moving each fence's latitude apart (37.0 for push 4, 38.0 for push 5) lets one device
        // position fall inside fence 4 only.
        push(geofenced("4", DateTime.now().minusHours(1), DateTime.now().plusHours(1)).replace("36.16", "37.0"));
        push(geofenced("5", DateTime.now().minusHours(1), DateTime.now().plusHours(1)).replace("36.16", "38.0"));
        LocationServices.setLastLocation(at(37.0, -86.78));
        Robolectric.buildService(GeofenceTransitionsIntentService.class, shadowOf(app).getNextStartedService())
                .create().startCommand(0, 1);
        assertTrue(Host.waitFor(() -> notifications.size() == 1));
        // The single notification carries fence 4's own message, not fence 5's.
        assertEquals("Welcome to campus 4",
                notifications.getAllNotifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }
}
