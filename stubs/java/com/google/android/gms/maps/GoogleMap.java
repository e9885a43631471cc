package com.google.android.gms.maps;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Play services' GoogleMap (not app code; Play services and map tiles are not had
 * here): keeps the markers and the camera (a point and a zoom level on a Web Mercator world of
 * 256 dp tiles) so the app and the tests can read what the map shows. Its view is a plain frame
 * holding each marker as a label with its title at the marker's place; a tap on a marker goes to
 * the marker click listener and, unless that consumes it, opens the info window; a tap on a
 * marker whose info window is open goes to the info window click listener. The my-location layer
 * reports the position set with LocationServices.setLastLocation.
 */
public final class GoogleMap {

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    private static final float MIN_ZOOM = 2;
    private static final float MAX_ZOOM = 21;

    final FrameLayout view;
    private final DisplayMetrics metrics;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private LatLng target = new LatLng(0, 0);
    private float zoom = MIN_ZOOM;
    private OnMarkerClickListener markerClickListener;
    private OnInfoWindowClickListener infoWindowClickListener;
    private OnMyLocationChangeListener myLocationChangeListener;
    private boolean myLocationEnabled;

    GoogleMap(Context context) {
        metrics = context.getResources().getDisplayMetrics();
        view = new FrameLayout(context) {
            @Override
            protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
                // Each marker's label stands with its bottom centre on the marker's point.
                for (int i = 0; i < getChildCount(); i++) {
                    View label = getChildAt(i);
                    LatLng position = ((Marker) label.getTag()).getPosition();
                    int x = (int) (width() / 2 + worldX(position.longitude) - worldX(target.longitude));
                    int y = (int) (height() / 2 + worldY(position.latitude) - worldY(target.latitude));
                    int half = label.getMeasuredWidth() / 2;
                    label.layout(x - half, y - label.getMeasuredHeight(), x + half, y);
                }
            }
        };
    }

    /** The markers on the map, in the order they were added (read by the tests). */
    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    public Marker addMarker(MarkerOptions options) {
        final Marker marker = new Marker(options);
        markers.add(marker);
        TextView label = new TextView(view.getContext());
        label.setText(marker.getTitle());
        label.setTag(marker);
        label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tap(marker);
            }
        });
        view.addView(label, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
        return marker;
    }

    private void tap(Marker marker) {
        if (marker.isInfoWindowShown()) {
            if (infoWindowClickListener != null) {
                infoWindowClickListener.onInfoWindowClick(marker);
            }
        } else if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
            // Unlike Play services, an unconsumed tap opens the info window but does not move the
            // camera onto the marker.
            marker.showInfoWindow();
        }
    }

    public void clear() {
        markers.clear();
        view.removeAllViews();
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMyLocationEnabled(boolean enabled) {
        // No permission check here. Play services throws SecurityException when no location
        // permission is granted.
        myLocationEnabled = enabled;
        reportMyLocation();
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        myLocationChangeListener = listener;
        reportMyLocation();
    }

    /** Like the real layer, the position arrives a little later, on the main thread. */
    private void reportMyLocation() {
        // This class reports only when the layer is enabled or a listener is set. Play services
        // keeps reporting as the device moves.
        final Location here = LocationServices.getLastLocation();
        if (myLocationEnabled && myLocationChangeListener != null && here != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (myLocationEnabled && myLocationChangeListener != null) {
                        myLocationChangeListener.onMyLocationChange(new Location(here));
                    }
                }
            });
        }
    }

    /** Moves the camera at once (the stand-in does not animate). */
    public void animateCamera(CameraUpdate update) {
        if (update.bounds == null) {
            target = update.target;
            zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, update.zoom));
        } else {
            zoom = MIN_ZOOM;
            double spanX = worldX(update.bounds.northeast.longitude) - worldX(update.bounds.southwest.longitude);
            double spanY = worldY(update.bounds.southwest.latitude) - worldY(update.bounds.northeast.latitude);
            // Before layout the screen size is used. Play services throws IllegalStateException
            // for a bounds update on a map not yet laid out.
            double fit = Math.min((width() - 2.0 * update.padding) / spanX, (height() - 2.0 * update.padding) / spanY);
            float fitZoom = (float) (MIN_ZOOM + Math.log(fit) / Math.log(2));
            zoom = Float.isNaN(fitZoom) ? MIN_ZOOM : Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, fitZoom));
            double centerY = (worldY(update.bounds.southwest.latitude) + worldY(update.bounds.northeast.latitude)) / 2;
            target = new LatLng(latitudeAt(centerY),
                    (update.bounds.southwest.longitude + update.bounds.northeast.longitude) / 2);
        }
        view.requestLayout();
    }

    public Projection getProjection() {
        return new Projection(new VisibleRegion(pointAt(0, height()), pointAt(width(), height()),
                pointAt(0, 0), pointAt(width(), 0)));
    }

    /** The view's size in pixels; the whole screen while the view is not laid out yet. */
    private int width() {
        return view.getWidth() > 0 ? view.getWidth() : metrics.widthPixels;
    }

    private int height() {
        return view.getHeight() > 0 ? view.getHeight() : metrics.heightPixels;
    }

    private double worldSize() {
        return 256 * metrics.density * Math.pow(2, zoom);
    }

    private double worldX(double longitude) {
        return (longitude + 180) / 360 * worldSize();
    }

    private double worldY(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.0511, Math.min(85.0511, latitude))));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize();
    }

    private double latitudeAt(double worldY) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * worldY / worldSize()))));
    }

    /** The point under a pixel of the view. */
    private LatLng pointAt(int x, int y) {
        double worldX = worldX(target.longitude) + x - width() / 2.0;
        return new LatLng(latitudeAt(worldY(target.latitude) + y - height() / 2.0),
                worldX / worldSize() * 360 - 180);
    }
}
