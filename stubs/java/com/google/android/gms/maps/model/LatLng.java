package com.google.android.gms.maps.model;

/**
 * Stand-in for Play services' maps LatLng (not app code; Play services are not served): a point in
 * degrees, the latitude clamped to [-90, 90] and the longitude wrapped into [-180, 180), as Play
 * services does.
 */
public final class LatLng {

    /**
     * There is no equals, unlike Play services' LatLng.
     */
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = Math.max(-90.0, Math.min(90.0, latitude));
        this.longitude = -180.0 <= longitude && longitude < 180.0
                ? longitude : ((longitude - 180.0) % 360.0 + 360.0) % 360.0 - 180.0;
    }
}
