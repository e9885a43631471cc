package com.google.android.gms.maps;

/**
 * Stand-in for Play services' OnMapReadyCallback (not app code): told the map once it is ready.
 */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
