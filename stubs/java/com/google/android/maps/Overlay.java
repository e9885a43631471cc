package com.google.android.maps;

import android.graphics.Canvas;

/**
 * Stand-in for the Google Maps v1 add-on's Overlay (not app code): something drawn on a MapView
 * (drawn twice per frame, first the shadow pass) that may take taps on the map.
 */
public abstract class Overlay {

    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
    }

    /** A tap at this point of the map; true when this overlay handled it. */
    public boolean onTap(GeoPoint p, MapView mapView) {
        return false;
    }
}
