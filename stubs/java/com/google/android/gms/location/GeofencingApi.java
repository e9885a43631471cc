package com.google.android.gms.location;

import android.app.PendingIntent;
import android.location.Location;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Stand-in for Play services' GeofencingApi (not app code; Play services are not served): keeps
 * the geofences the app adds, each with the PendingIntent to send when the device enters it. The
 * device's position is the one set with LocationServices.setLastLocation: a geofence is entered
 * when that position moves into its circle, or at once when it is added with the position already
 * inside (as Play services' initial trigger does). Expired geofences are dropped.
 */
public final class GeofencingApi {

    private static final class Registration {
        final Geofence geofence;
        final PendingIntent intent;

        Registration(Geofence geofence, PendingIntent intent) {
            this.geofence = geofence;
            this.intent = intent;
        }
    }

    private final List<Registration> registrations = new ArrayList<>();

    GeofencingApi() {
    }

    public synchronized void addGeofences(GoogleApiClient client, List<Geofence> geofences, PendingIntent pendingIntent) {
        if (!client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
        Location here = LocationServices.getLastLocation();
        for (Geofence geofence : geofences) {
            Registration registration = new Registration(geofence, pendingIntent);
            registrations.add(registration);
            if (here != null && geofence.contains(here)) {
                enter(registration);
            }
        }
    }

    /**
     * No connection check here; Play services' remove also needs a connected client.
     */
    public synchronized void removeGeofences(GoogleApiClient client, PendingIntent pendingIntent) {
        for (Iterator<Registration> it = registrations.iterator(); it.hasNext(); ) {
            if (it.next().intent.equals(pendingIntent)) {
                it.remove();
            }
        }
    }

    /** Sends the enter transitions of a move of the device from one position to another. */
    synchronized void moved(Location from, Location to) {
        for (Registration registration : new ArrayList<>(registrations)) {
            if (to != null && registration.geofence.contains(to)
                    && (from == null || !registration.geofence.contains(from))) {
                enter(registration);
            }
        }
    }

    private void enter(Registration registration) {
        if (registration.geofence.isExpired()) {
            registrations.remove(registration);
        } else if (registration.geofence.reportsEnter()) {
            try {
                // Sent without extras, unlike Play services, which adds the transition and
                // geofences.
                registration.intent.send();
            } catch (PendingIntent.CanceledException e) {
                registrations.remove(registration);
            }
        }
    }
}
