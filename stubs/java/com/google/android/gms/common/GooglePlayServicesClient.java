package com.google.android.gms.common;

import android.os.Bundle;

/**
 * Stand-in for Play services' GooglePlayServicesClient (not app code): the callbacks of the older
 * client connections, which the app's classes implement.
 */
public interface GooglePlayServicesClient {

    interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onDisconnected();
    }

    interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }
}
