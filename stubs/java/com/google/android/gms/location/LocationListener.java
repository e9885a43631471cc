package com.google.android.gms.location;

import android.location.Location;

/**
 * Stand-in for Play services' location LocationListener (not app code): what a class implements to
 * hear of new positions.
 */
public interface LocationListener {
    void onLocationChanged(Location location);
}
