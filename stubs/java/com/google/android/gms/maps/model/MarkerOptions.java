package com.google.android.gms.maps.model;

/**
 * Stand-in for Play services' maps MarkerOptions (not app code): where a marker goes and its title.
 * The stand-in's markers can't be dragged, so draggable changes nothing.
 */
public final class MarkerOptions {

    private LatLng position;
    private String title;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions draggable(boolean draggable) {
        return this;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }
}
