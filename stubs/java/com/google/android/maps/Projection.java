package com.google.android.maps;

import android.graphics.Point;

/**
 * Stand-in for the Google Maps v1 add-on's Projection (not app code): turns pixels of a MapView
 * into points of the map and back, for the map's present centre and zoom (Web Mercator, 256 dp
 * tiles).
 */
public final class Projection {

    private final MapView mapView;

    Projection(MapView mapView) {
        this.mapView = mapView;
    }

    /** The point of the map under this pixel of the view. */
    public GeoPoint fromPixels(int x, int y) {
        double size = worldSize(mapView.zoom);
        double worldX = worldX(mapView.center, size) + x - mapView.getWidth() / 2.0;
        double worldY = worldY(mapView.center, size) + y - mapView.getHeight() / 2.0;
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * worldY / size))));
        double longitude = worldX / size * 360 - 180;
        return new GeoPoint((int) Math.round(latitude * 1E6), (int) Math.round(longitude * 1E6));
    }

    /** The pixel of the view over this point of the map. */
    Point toPixels(GeoPoint in, Point out) {
        double size = worldSize(mapView.zoom);
        out.set((int) Math.round(mapView.getWidth() / 2.0 + worldX(in, size) - worldX(mapView.center, size)),
                (int) Math.round(mapView.getHeight() / 2.0 + worldY(in, size) - worldY(mapView.center, size)));
        return out;
    }

    double worldSize(int zoom) {
        return 256 * mapView.getResources().getDisplayMetrics().density * Math.pow(2, zoom);
    }

    private static double worldX(GeoPoint point, double size) {
        return (point.getLongitudeE6() / 1E6 + 180) / 360 * size;
    }

    private static double worldY(GeoPoint point, double size) {
        double latitude = Math.max(-85.0511, Math.min(85.0511, point.getLatitudeE6() / 1E6));
        double sin = Math.sin(Math.toRadians(latitude));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * size;
    }
}
