package com.google.android.maps;

import android.app.Activity;

/**
 * Stand-in for the Google Maps v1 add-on's MapActivity (not app code; the add-on is not served):
 * the Activity a MapView lives in. Like the add-on's, it asks each subclass whether it shows a
 * route.
 */
public abstract class MapActivity extends Activity {

    protected abstract boolean isRouteDisplayed();
}
