package com.google.android.maps;

/**
 * Stand-in for the Google Maps v1 add-on's MapController (not app code): moves and zooms its
 * MapView, at once (the stand-in does not animate).
 */
public class MapController {

    private final MapView mapView;

    MapController(MapView mapView) {
        this.mapView = mapView;
    }

    public void animateTo(GeoPoint point) {
        mapView.moveTo(point, mapView.zoom);
    }

    /**
     * Takes the closest zoom level at which spans of this many micro-degrees fit into the view,
     * measuring both at the equator's scale.
     */
    public void zoomToSpan(int latSpanE6, int lonSpanE6) {
        int zoom = MapView.MAX_ZOOM;
        while (zoom > MapView.MIN_ZOOM
                && (latSpanE6 / 360E6 * mapView.getProjection().worldSize(zoom) > mapView.getHeight()
                || lonSpanE6 / 360E6 * mapView.getProjection().worldSize(zoom) > mapView.getWidth())) {
            zoom--;
        }
        mapView.moveTo(mapView.center, zoom);
    }

    /** Zooms in one level, keeping the point under this pixel where it is. */
    public boolean zoomInFixing(int xPixel, int yPixel) {
        return zoomFixing(1, xPixel, yPixel);
    }

    /** Zooms out one level, keeping the point under this pixel where it is. */
    public boolean zoomOutFixing(int xPixel, int yPixel) {
        return zoomFixing(-1, xPixel, yPixel);
    }

    private boolean zoomFixing(int step, int xPixel, int yPixel) {
        int zoom = mapView.zoom + step;
        if (zoom < MapView.MIN_ZOOM || zoom > MapView.MAX_ZOOM) {
            return false;
        }
        GeoPoint fixed = mapView.getProjection().fromPixels(xPixel, yPixel);
        mapView.moveTo(fixed, zoom);
        GeoPoint center = mapView.getProjection().fromPixels(
                mapView.getWidth() - xPixel, mapView.getHeight() - yPixel);
        mapView.moveTo(center, zoom);
        return true;
    }
}
