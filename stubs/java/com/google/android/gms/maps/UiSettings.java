package com.google.android.gms.maps;

/**
 * Stand-in for Play services' maps UiSettings (not app code): the map's own controls. The
 * stand-in's map draws no zoom controls or toolbar, so these settings change nothing.
 */
public final class UiSettings {

    UiSettings() {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }

    public void setMapToolbarEnabled(boolean enabled) {
    }
}
