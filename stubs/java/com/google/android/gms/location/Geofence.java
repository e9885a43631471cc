/*
 * Keeps a circle, enter flag and absolute expiry that the package's geofencing code checks.
 */
package com.google.android.gms.location;

import android.location.Location;

/**
 * Stand-in for Play services' Geofence (not app code; Play services are not served): a circle
 * around a point, the transitions to report, and how long it lasts. Made with Geofence.Builder.
 */
public final class Geofence {

    public static final int GEOFENCE_TRANSITION_ENTER = 1;

    private final int transitionTypes;
    private final double latitude;
    private final double longitude;
    private final float radius;
    private final long expiresAt;

    private Geofence(Builder builder) {
        transitionTypes = builder.transitionTypes;
        latitude = builder.latitude;
        longitude = builder.longitude;
        radius = builder.radius;
        expiresAt = builder.expirationDuration < 0 ? Long.MAX_VALUE
                : System.currentTimeMillis() + builder.expirationDuration;
    }

    boolean reportsEnter() {
        return (transitionTypes & GEOFENCE_TRANSITION_ENTER) != 0;
    }

    boolean isExpired() {
        return System.currentTimeMillis() >= expiresAt;
    }

    boolean contains(Location location) {
        float[] distance = new float[1];
        Location.distanceBetween(latitude, longitude, location.getLatitude(), location.getLongitude(), distance);
        return distance[0] <= radius;
    }

    public static final class Builder {
        private String requestId;
        private int transitionTypes;
        private double latitude;
        private double longitude;
        private float radius;
        private long expirationDuration;

        public Builder setRequestId(String requestId) {
            this.requestId = requestId;
            return this;
        }

        public Builder setTransitionTypes(int transitionTypes) {
            this.transitionTypes = transitionTypes;
            return this;
        }

        public Builder setCircularRegion(double latitude, double longitude, float radius) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.radius = radius;
            return this;
        }

        /** Milliseconds from now until the geofence is dropped; a negative one never expires. */
        public Builder setExpirationDuration(long durationMillis) {
            this.expirationDuration = durationMillis;
            return this;
        }

        /**
         * Play services' builder also rejects unset transition types or expiration; this stub does
         * not, and an unset expiration of 0 expires the geofence at once.
         */
        public Geofence build() {
            if (requestId == null) {
                throw new IllegalArgumentException("Request ID not set.");
            }
            if (radius <= 0) {
                throw new IllegalArgumentException("Geofence region not set.");
            }
            return new Geofence(this);
        }
    }
}
