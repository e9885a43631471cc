package com.google.android.gms.maps.model;

/**
 * Stand-in for Play services' maps Marker (not app code): a marker on the stand-in GoogleMap, with
 * its position, title and whether its info window is shown.
 */
public final class Marker {

    private final LatLng position;
    private final String title;
    private boolean infoWindowShown;

    public Marker(MarkerOptions options) {
        position = options.getPosition();
        title = options.getTitle();
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public void showInfoWindow() {
        // Other markers keep theirs shown; Play services shows one at a time.
        infoWindowShown = true;
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }
}
