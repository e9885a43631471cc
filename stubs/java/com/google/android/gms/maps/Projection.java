package com.google.android.gms.maps;

import com.google.android.gms.maps.model.VisibleRegion;

/**
 * Stand-in for Play services' maps Projection (not app code): what part of the world the map's
 * view shows, taken when the app asks for it.
 */
public final class Projection {

    /**
     * No toScreenLocation or fromScreenLocation here.
     */
    private final VisibleRegion visibleRegion;

    Projection(VisibleRegion visibleRegion) {
        this.visibleRegion = visibleRegion;
    }

    public VisibleRegion getVisibleRegion() {
        return visibleRegion;
    }
}
