package com.google.android.gms.common.api;

/**
 * Stand-in for Play services' Api (not app code): names one of the services a GoogleApiClient is
 * built for, such as LocationServices.API.
 */
public final class Api {

    private final String name;

    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
