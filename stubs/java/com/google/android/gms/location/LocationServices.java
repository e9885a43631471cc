package com.google.android.gms.location;

import android.location.Location;

import com.google.android.gms.common.api.Api;

/**
 * Stand-in for Play services' LocationServices (not app code; Play services and the device's
 * position are not had here): the location API's entry points. The device's position is the one a
 * test or the start command sets with setLastLocation; the maps stand-in's my-location layer
 * reports it, and moving it into a geofence sends that geofence's PendingIntent.
 */
public final class LocationServices {

    public static final Api API = new Api("LocationServices.API");
    public static final GeofencingApi GeofencingApi = new GeofencingApi();

    private static Location lastLocation;

    private LocationServices() {
    }

    /** Moves the device to this position (null: no position known). */
    public static void setLastLocation(Location location) {
        Location from;
        synchronized (LocationServices.class) {
            from = lastLocation;
            lastLocation = location;
        }
        GeofencingApi.moved(from, location);
    }

    public static synchronized Location getLastLocation() {
        return lastLocation;
    }
}
