package com.google.android.maps;

import android.graphics.drawable.Drawable;

/**
 * Stand-in for the Google Maps v1 add-on's OverlayItem (not app code): one pin of an
 * ItemizedOverlay, with its point, title, snippet and, if set, its own marker drawable (used with
 * the bounds it has).
 */
public class OverlayItem {

    private final GeoPoint point;
    private final String title;
    private final String snippet;
    Drawable marker;

    public OverlayItem(GeoPoint point, String title, String snippet) {
        this.point = point;
        this.title = title;
        this.snippet = snippet;
    }

    public GeoPoint getPoint() {
        return point;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setMarker(Drawable marker) {
        this.marker = marker;
    }
}
