package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;

import com.google.android.gms.location.LocationServices;

/**
 * Stand-in for the Google Maps v1 add-on's MyLocationOverlay (not app code): while enabled, knows
 * the device's position, the one set with the location stand-in's
 * LocationServices.setLastLocation, and draws it as a blue dot. There is no compass here.
 */
public class MyLocationOverlay extends Overlay {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean enabled;

    public MyLocationOverlay(Context context, MapView mapView) {
        paint.setColor(Color.BLUE);
    }

    public boolean enableMyLocation() {
        enabled = true;
        return true;
    }

    public void disableMyLocation() {
        enabled = false;
    }

    /** No compass sensor here, so the compass stays off. */
    public boolean enableCompass() {
        return false;
    }

    /** The last known position while enabled, or null. */
    public GeoPoint getMyLocation() {
        Location here = LocationServices.getLastLocation();
        if (!enabled || here == null) {
            return null;
        }
        return new GeoPoint((int) (here.getLatitude() * 1E6), (int) (here.getLongitude() * 1E6));
    }

    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
        GeoPoint here = getMyLocation();
        if (!shadow && here != null) {
            Point point = new Point();
            mapView.getProjection().toPixels(here, point);
            canvas.drawCircle(point.x, point.y, 6 * mapView.getResources().getDisplayMetrics().density, paint);
        }
    }
}
