package com.google.android.gms.location;

/**
 * Stand-in for Play services' LocationRequest (not app code): how precise and how often positions
 * are wanted. The stand-in's position is whatever LocationServices.setLastLocation set, so only
 * the priority's validity is checked.
 */
public final class LocationRequest {

    public static final int PRIORITY_LOW_POWER = 104;

    private LocationRequest() {
    }

    public static LocationRequest create() {
        return new LocationRequest();
    }

    /** 100 high accuracy, 102 balanced, 104 low power, 105 no power, as in Play services. */
    public LocationRequest setPriority(int priority) {
        if (priority != 100 && priority != 102 && priority != 104 && priority != 105) {
            throw new IllegalArgumentException("invalid quality: " + priority);
        }
        return this;
    }
}
