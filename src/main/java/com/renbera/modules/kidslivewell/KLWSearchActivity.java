/*
 * Lets the user find participants on a map or in a list by the device location, a typed address,
 * the visible map area or the closest one, or shows a fixed set passed in by intent. Each search
 * builds a Bundle with a location, an optional radius and a search type, shows a progress dialog
 * and restarts loader 0. onLoadFinished links participants that share a client name, stores them
 * in restaurants and calls updateMap. updateMap redraws the markers, moves the camera, fills the
 * list adapter and closes the dialog. Tapping an info window matches the marker back to a stored
 * participant and opens its details. mMap must be non-null before updateMap runs.
 */
package com.renbera.modules.kidslivewell;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentSender;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.renbera.general.BaseModule;
import com.renbera.general.R;
import com.renbera.modules.kidslivewell.model.KLWParticipant;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself for loader results, Play services connection events, toggle and click events,
 * marker and info-window taps, location updates, editor actions and IME back, so all UI and
 * location events arrive in this one object.
 */
public class KLWSearchActivity extends FragmentActivity implements
        LoaderManager.LoaderCallbacks<List<KLWParticipant>>,
        GooglePlayServicesClient.ConnectionCallbacks,
		GooglePlayServicesClient.OnConnectionFailedListener, 
		CompoundButton.OnCheckedChangeListener, 
		View.OnClickListener,
        GoogleMap.OnMarkerClickListener,
        GoogleMap.OnInfoWindowClickListener,
        LocationListener,
        TextView.OnEditorActionListener,
        AMPModule,
        EditTextImeBackListener {

    public static final String TAG = KLWSearchActivity.class.getName();
    /**
     * Bundle keys shared with KLWParticipantsLoader. The location is a "lat,lng" string or a typed
     * address, the radius is a double in miles from getRadius, and the search type is a SearchType
     * ordinal.
     */
    public static final String LOADER_LOC_ARG = "location_arg";
    public static final String LOADER_RADIUS_ARG = "location_radius_arg";
    public static final String LOADER_SEARCHTYPE_ARG = "location_searchtype_arg";
    /**
     * Intent extras read in onStart; either one puts the activity in headless mode.
     */
    public static final String MAPVIEW_PARTICIPANT = "mapview_participant";
    public static final String NEARBY_PARTICIPANTS = "nearby_participants";
    private static final int METER_CONVERSION = 1609;
    /**
     * Used by distanceFrom, so every distance and the search radius come out in miles.
     */
    private static final double EARTH_RADIUS = 3958.75;         // in miles
    private static final int MSG_SHOW_DIALOG = 1365;

    // search type
    enum SearchType {
        /**
         * The value passed to each constant equals its ordinal, and callers store ordinal() in the
         * loader bundle.
         */
        CLOSEST(0), SEARCH_ADDRESS(1), SEARCH_MAP(2), LOCATION_SERVICES(3), HEADLESS(4);

        private static SearchType[] allValues = values();
        public Integer value = -1;

        SearchType(int value) {
            this.value = value;
        }

        /**
         * Indexes by declaration order; an integer outside 0 to 4 throws
         * ArrayIndexOutOfBoundsException.
         */
        static SearchType getType(Integer type) {
            return allValues[type];
        }
    }

    private String modId = null;
    private GoogleMap mMap = null;
    /**
     * Written only by the map's my-location listener. That listener switches the layer off after
     * one change, so this field holds that fix and stays null until one arrives.
     */
    private Location mCurrentLocation = null;
    /**
     * The last list shown; onInfoWindowClick reads it to map a marker back to a participant.
     */
    private List<KLWParticipant> restaurants = null;
    /**
     * Once set to true, it is never reset. It keeps the search controls hidden and stops
     * onConnected from re-enabling the location layer.
     */
    private Boolean headlessMode = false;
    private LatLng headlessCenterPoint = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.klw_search_activity);

        // set the title in the activity's textview
        TextView title = (TextView) findViewById(R.id.klw_search_title);
        // The title comes from an intent extra set by whoever launches this activity.
        title.setText(getIntent().getStringExtra("com.aware3.module.title"));

        // Starts with the map shown and the list hidden, which matches the map toggle.
        setupMap();
        findViewById(R.id.map).setVisibility(View.VISIBLE);
        findViewById(R.id.list).setVisibility(View.GONE);

        // setup the onclick listeners
        ((ToggleButton) findViewById(R.id.mapToggleButton)).setOnCheckedChangeListener(this);
        ((ToggleButton) findViewById(R.id.listToggleButton)).setOnCheckedChangeListener(this);
        // The address editor is clicked to expand and edited to search; the IME back listener
        // restores its layout when the keyboard is dismissed.
        findViewById(R.id.searchAddressEditor).setOnClickListener(this);
        ((ExpandableEditText) findViewById(R.id.searchAddressEditor)).setOnEditorActionListener(this);
        ((ExpandableEditText) findViewById(R.id.searchAddressEditor)).setOnEditTextImeBackListener(this);
        findViewById(R.id.searchMapBoundsButton).setOnClickListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();

        Intent intent = getIntent();
        KLWParticipant mapViewTarget = (KLWParticipant)intent.getSerializableExtra(MAPVIEW_PARTICIPANT);
        KLWParticipant topLevel = (KLWParticipant)intent.getSerializableExtra(NEARBY_PARTICIPANTS);
        // MAPVIEW_PARTICIPANT wins when both extras are present, and that single participant is
        // shown centered on itself. Otherwise the nearby list stored on the top-level participant
        // is shown, centered on that participant.
        if (mapViewTarget != null) {
            headlessMode = true;
            restaurants = new ArrayList<KLWParticipant>();
            restaurants.add(mapViewTarget);
            headlessCenterPoint = new LatLng(new Double(mapViewTarget.lat), new Double(mapViewTarget.lng));
        } else if (topLevel != null) {
            headlessMode = true;
            restaurants = topLevel.getNearbyParticipants();
            headlessCenterPoint = new LatLng(new Double(topLevel.lat), new Double(topLevel.lng));
        }
        if (headlessMode) {
            // update controls
            findViewById(R.id.searchBar).setVisibility(View.GONE);
            findViewById(R.id.closestButton).setVisibility(View.GONE);
            findViewById(R.id.searchMapBoundsButton).setVisibility(View.GONE);

            // Runs on every onStart, so returning to the activity redraws the headless view.
            updateMap(restaurants, SearchType.HEADLESS);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    private void setupMap() {
        // The guard means listeners and the first camera move are set up once. Nothing is attached
        // if getMap returns null.
        if (mMap == null) {
            mMap = ((SupportMapFragment)getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
            if (mMap != null) {
        		mMap.setOnMarkerClickListener(this);
                mMap.setOnInfoWindowClickListener(this);
                mMap.setMyLocationEnabled(true);
                // Enabling the location layer, then disabling it on the first change, captures one
                // fix for mCurrentLocation and stops further updates.
                mMap.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
                    @Override
                    public void onMyLocationChange(Location location) {
                        mCurrentLocation = location;
                        // turn off this call so it won't keep firing
                        mMap.setMyLocationEnabled(false);
                    }
                });

                // Starting camera position at zoom 4 before any search; later searches move it.
                LatLng initPoint = new LatLng(new Double("37.09024"), new Double("-95.712891"));
                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(initPoint, 4));
            }
        }
    }

    @Override
    public Loader<List<KLWParticipant>> onCreateLoader(int id, Bundle args) {
        // Every search uses the LOCATION request type; only the bundle from performSearch differs
        // between searches.
        return new KLWParticipantsLoader(this, KLWParticipantsLoader.RequestType.LOCATION, args);
    }

    @Override
    public void onLoadFinished(Loader<List<KLWParticipant>> loader, List<KLWParticipant> parts) {
        // On null, restaurants keeps its earlier value. The map is then cleared and redrawn from
        // that list, or left without markers if it was null. The dialog is closed here because
        // updateMap does not reach its own close without a list. The error dialog is posted to the
        // handler rather than shown directly.
        if (parts == null) {
            closeProgressDialog();
            Log.e(TAG, "ERROR:  No participants found");
            dialogHandler.sendEmptyMessage(MSG_SHOW_DIALOG);
        }
        else {
            // save the restaurants
            restaurants = parts;

            // iterate through and find any franchises
            filterNearbyFranchises(restaurants);
        }

        // update the map view
        SearchType searchType = SearchType.getType(((KLWParticipantsLoader)loader).getArgs().getInt(KLWSearchActivity.LOADER_SEARCHTYPE_ARG));
        // The search type is read back from the arguments the loader was created with.
        updateMap(restaurants, searchType);
    }

    @Override
    public void onLoaderReset(Loader<List<KLWParticipant>> loader) {
    }

    private void showDialog()
    {
    	KLWBasicDialogFragment frag = KLWBasicDialogFragment.newInstance("Network Error", getResources().getString(R.string.klw_loading_snag_message));
    	frag.show(getSupportFragmentManager(), "search_loading error");
    }

    /**
     * Posting MSG_SHOW_DIALOG defers showDialog to a later pass of the main looper, so the
     * fragment transaction runs after onLoadFinished has returned.
     */
    private Handler dialogHandler = new Handler() {
    	@Override public void handleMessage(Message msg) {
    		if (msg.what == MSG_SHOW_DIALOG) {
    			showDialog();
    		}
    	}
    };

    /**
     * Each participant gets its own list of copies of every participant with the same client_name,
     * itself included. For example, names A, A and B give each A a list of two and B a list of
     * one. The work grows with the square of the list size.
     */
    private void filterNearbyFranchises(List<KLWParticipant> parts) {
        if (parts != null) {
            for (KLWParticipant r : parts) {
                // look through all of the restaurant list
                List<KLWParticipant> list = findNearbyFranchises(r, parts);

                // save the list on the participant
                r.setNearbyParticipants(list);
            }
        }
    }

    private List<KLWParticipant> findNearbyFranchises(KLWParticipant franchise, List<KLWParticipant> parts) {
        List<KLWParticipant> franchiseRestaurants = new ArrayList<KLWParticipant>();

        for (KLWParticipant r : parts) {
            if (r.client_name.equals(franchise.client_name)) {
                franchiseRestaurants.add(r.copy());
            }
        }

        return franchiseRestaurants;
    }

    private ProgressDialog progressDialog = null;
    /**
     * Clears all markers, picks a camera center by search type, moves the camera, adds one marker
     * per participant and hands the same list to the list fragment. The progress dialog is closed
     * here only when a center was found and parts is non-null.
     */
    private void updateMap(List<KLWParticipant> parts, SearchType searchType) {
        // clear overlay list
        mMap.clear();

        KLWParticipant closestRestaurant = null;
        LatLng centerPoint = null;
        switch (searchType)
        {
            case CLOSEST:
                closestRestaurant = findClosestRestaurantPoint(parts);
                if (closestRestaurant != null) centerPoint = new LatLng(new Double(closestRestaurant.lat), new Double(closestRestaurant.lng));
            // CLOSEST falls through to this case, so its center is overwritten by the average.
            // closestRestaurant, when one was found, is still used below to open its info window.
            case SEARCH_MAP:
            case SEARCH_ADDRESS:
                centerPoint = getCenterFromRestaurantsAverage(parts);
                break;
            case HEADLESS:
                centerPoint = headlessCenterPoint;
                break;
            default:
                // LOCATION_SERVICES lands here and centers on the stored device fix.
                centerPoint = new LatLng(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude());
                break;
        }

        if (centerPoint != null) {
            // The corners come from the participants' extreme coordinates, and centerPoint is only
            // checked for null. For example, participants at (40,-100) and (42,-90) give a
            // southwest corner of (40,-100) and a northeast corner of (42,-90).
            LatLng swPoint = getSouthWestPoint(centerPoint, parts);
            LatLng nePoint = getNorthEastPoint(centerPoint, parts);
            // Headless and closest views zoom to a point at level 10. Other views fit every marker
            // with 100 px padding. An empty list leaves the camera where it is.
            if (swPoint != null && nePoint != null && !parts.isEmpty() && searchType != SearchType.HEADLESS && searchType != SearchType.CLOSEST) {
                // animate the center point
                LatLngBounds bounds = new LatLngBounds(swPoint, nePoint);
                mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100));
            } else if (parts == null || !parts.isEmpty()) {
                // animate the center point
                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(centerPoint, 10));
            }

            // add markers
            if (parts != null) {
                Marker mark = null;
                for (KLWParticipant participant : parts) {
                    MarkerOptions markerOptions = new MarkerOptions();
                    markerOptions.title(participant.client_name);
                    Double latD = new Double(participant.lat);
                    Double lngD = new Double(participant.lng);
                    markerOptions.position(new LatLng(latD, lngD));
                    markerOptions.draggable(false);
                    mark = mMap.addMarker(markerOptions);
                    // In a closest search, the marker whose coordinates equal the closest
                    // participant's, after rounding both to float, gets its info window opened.
                    if (searchType == SearchType.CLOSEST && closestRestaurant != null) {
                        if (latD.floatValue() == new Double(closestRestaurant.lat).floatValue() &&
                                lngD.floatValue() == new Double(closestRestaurant.lng).floatValue()) {
                            mark.showInfoWindow();
                        }
                    }
                }

                // update the list view
                KLWRestaurantAdapter restaurantAdapter = new KLWRestaurantAdapter(this);
                restaurantAdapter.setData(parts);
                // The list fragment's view must already exist, since its restaurant_list is looked
                // up on every redraw.
                ListView searchList = (ListView) ((KLWSearchListFragment) getSupportFragmentManager().findFragmentById(R.id.list)).getView().findViewById(R.id.restaurant_list);
                searchList.setAdapter(restaurantAdapter);

                // close the progress dialog
                closeProgressDialog();
            }
        }
    }

    /**
     * Without a device fix, it returns the first participant, so parts must then be non-empty.
     * Otherwise it keeps the smallest parsed distance below the 1000 seed; for example, distances
     * "3.2" and "1.5" give the second. If every distance is 1000 or more, it returns null and no
     * info window opens.
     */
    private KLWParticipant findClosestRestaurantPoint(List<KLWParticipant> parts) {
        KLWParticipant closest = null;

        if (parts == null) {
            return null;
        }
        else if (mCurrentLocation == null) {
            return parts.get(0);
        }

        double closestDistance = 1000.0;        // starting distance.  If we find a closer one, will update this
        for (KLWParticipant r : parts) {
            if (closestDistance > new Double(r.distance)) {
                closest = r;
                closestDistance = new Double(r.distance);
            }
        }

        return closest;
    }

    /**
     * Takes the smallest latitude and the smallest longitude independently, so the corner need not
     * be any participant's position. The 200 seed is above any valid coordinate, so the first
     * participant replaces it; an empty list leaves the seeds in place.
     */
    private LatLng getSouthWestPoint(LatLng centerPoint, List<KLWParticipant> parts) {
        LatLng point = null;

        if (centerPoint != null && parts != null) {
            double smallestLat = 200.0;
            double smallestLng = 200.0;

            // traverse the restaurant list
            for (KLWParticipant r : parts) {
                if (new Double(r.lat) < smallestLat) smallestLat = new Double(r.lat);
                if (new Double(r.lng) < smallestLng) smallestLng = new Double(r.lng);
            }

            point = new LatLng(smallestLat, smallestLng);
        }

        return point;
    }

    /**
     * Mirrors getSouthWestPoint, using the largest values and a -200 seed.
     */
    private LatLng getNorthEastPoint(LatLng centerPoint, List<KLWParticipant> parts) {
        LatLng point = null;

        if (centerPoint != null && parts != null) {
            double largestLat = -200.0;
            double largestLng = -200.0;

            // traverse the restaurant list
            for (KLWParticipant r : parts) {
                if (new Double(r.lat) > largestLat) largestLat = new Double(r.lat);
                if (new Double(r.lng) > largestLng) largestLng = new Double(r.lng);
            }

            point = new LatLng(largestLat, largestLng);
        }

        return point;
    }

    /**
     * Plain arithmetic mean of the coordinates parsed as doubles; for example, (40,-100) and
     * (42,-90) give (41,-95). An empty list divides 0.0 by 0 and yields NaN for both coordinates.
     */
    private LatLng getCenterFromRestaurantsAverage(List<KLWParticipant> parts) {
        LatLng location = null;

        if (parts != null) {
            double avgLat = 0.0;
            double avgLng = 0.0;

            for (KLWParticipant r : parts) {
                avgLat += new Double(r.lat);
                avgLng += new Double(r.lng);
            }

            location = new LatLng(avgLat / parts.size(), avgLng / parts.size());
        }

        return location;
    }

    /**
     * Measures the near and far edges of the visible region with distanceFrom. It returns the
     * wider one in miles, a full edge width, which the loader receives as the search radius.
     */
    private Double getRadius(VisibleRegion screenVisibleRegion) {
        // find the radius size
        LatLng nearLeft = screenVisibleRegion.nearLeft;
        LatLng nearRight = screenVisibleRegion.nearRight;
        LatLng farLeft = screenVisibleRegion.farLeft;
        LatLng farRight = screenVisibleRegion.farRight;
        double nearWidth = distanceFrom(nearLeft.latitude, nearLeft.longitude, nearRight.latitude, nearRight.longitude);
        double farWidth = distanceFrom(farLeft.latitude, farLeft.longitude, farRight.latitude, farRight.longitude);

        return (nearWidth > farWidth)? nearWidth : farWidth;
    }

    /**
     * Haversine great-circle distance in miles between two points given in degrees. For example,
     * points one degree of latitude apart give a ≈ sin²(0.008727) ≈ 7.6e-5, c ≈ 0.017453 and about
     * 69.1 miles.
     */
    public double distanceFrom(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2-lat1);
        double dLng = Math.toRadians(lng2-lng1);
        double a = Math.sin(dLat/2) * Math.sin(dLat/2) +
                   Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) *
                   Math.sin(dLng/2) * Math.sin(dLng/2);
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1-a));
        double dist = EARTH_RADIUS * c;

        return dist;
    }

    private LatLng getScreenCenter(VisibleRegion screenVisibleRegion) {
        // midpoint between the far-left and near-right corners
        LatLng farLeft = screenVisibleRegion.farLeft;
        LatLng nearRight = screenVisibleRegion.nearRight;

        return new LatLng((farLeft.latitude + nearRight.latitude) / 2, (farLeft.longitude + nearRight.longitude) / 2);
    }

    @Override
    public void onLocationChanged(Location location) {
        Log.d(TAG, "Location Update: CURRENT: "+mCurrentLocation+"NEW: "+location);
        // Searches only when no fix is stored or the new fix differs in latitude or longitude.
        // mCurrentLocation is not written here; only the map listener sets it.
        if (mCurrentLocation == null ||
                mCurrentLocation.getLatitude() != location.getLatitude() || mCurrentLocation.getLongitude() != location.getLongitude()) {
            Bundle args = new Bundle();
            // Sent as "lat,lng", the same format the other location searches use.
            args.putString(LOADER_LOC_ARG, location.getLatitude()+","+location.getLongitude());
            args.putInt(LOADER_SEARCHTYPE_ARG, KLWSearchActivity.SearchType.LOCATION_SERVICES.ordinal());
            performSearch(args);
        }
    }

    @Override
    public void onConnected(Bundle dataBundle) {
        // In normal mode with a known fix, this turns the map's location layer back on. That
        // restarts the listener, which stores the next fix and switches itself off again.
        if (!headlessMode) {
            if (mCurrentLocation != null) {
                mMap.setMyLocationEnabled(true);

                LocationRequest myLocationRequest = LocationRequest.create();
                // The priority is set on a request that is never submitted.
                myLocationRequest.setPriority(LocationRequest.PRIORITY_LOW_POWER);
            }
        }
    }

    @Override
    public void onDisconnected() {
        KLWBasicDialogFragment frag = KLWBasicDialogFragment.newInstance("Location Services", "This device is disconnected from Location Services. Please turn on Location Services.");
        frag.show(getSupportFragmentManager(), "location_services_error");
    }

    private static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // A resolvable failure hands control to Play services with
        // CONNECTION_FAILURE_RESOLUTION_REQUEST as the request code; otherwise a dialog reports
        // the failure.
        if (connectionResult.hasResolution()) {
            try {
                // Start an Activity that tries to resolve the error
                connectionResult.startResolutionForResult(this, CONNECTION_FAILURE_RESOLUTION_REQUEST);
            } catch (IntentSender.SendIntentException e) {
                // Thrown if Google Play services canceled the original PendingIntent
            }
        } else {
            KLWBasicDialogFragment frag = KLWBasicDialogFragment.newInstance("Location Services", "Connection Failed to Location Services.  Please validate settings and retry later.");
            frag.show(getSupportFragmentManager(), "location_services_error");
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning false lets the map apply its default marker behaviour: centering on the marker
        // and showing its info window.
        return false;
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        // launch the details activity
        if (marker == null) {
            Log.e(TAG, "SEARCH: marker is null");
        }
        else {
            LatLng location = marker.getPosition();
            if (location == null) {
                Log.e(TAG, "SEARCH: location is null");
            }
            else if (restaurants == null) {
                Log.e(TAG, "SEARCH: There are no restaurants in the restaurants list");
            }
            else {
                // Matches by comparing coordinates rounded to float, since the marker holds only a
                // LatLng. Participants whose lat or lng cannot be parsed are skipped, and every
                // match starts a details activity.
                for (KLWParticipant klwParticipant : restaurants) {
                    Double latD, lngD;
                    try {
                        latD = new Double(klwParticipant.lat);
                        lngD = new Double(klwParticipant.lng);
                    }
                    catch (Exception e) {
                        Log.e(TAG, "SEARCH: Invalid location format for restaurant: "+klwParticipant.toString());
                        continue;
                    }

                    if (latD.floatValue() == (float) location.latitude && lngD.floatValue() == (float) location.longitude) {
                        Intent intent = new Intent(this, KLWRestaurantDetailsActivity.class);
                        intent.putExtra(KLWRestaurantDetailsActivity.PARTICIPANT, klwParticipant);
                        intent.putExtra(BaseModule.MODULE_ID_KEY, modId);
                        // If the details activity is already in the task, the activities above it
                        // are removed rather than a new copy being stacked on top.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                }
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // Acts only when a button becomes checked. The setChecked calls below re-enter this method
        // only for the button whose state changes, with isChecked false, so both branches are
        // skipped and there is no loop.
        if (button.getId() == R.id.mapToggleButton && isChecked) {
            ((ToggleButton)findViewById(R.id.mapToggleButton)).setChecked(true);
            ((ToggleButton)findViewById(R.id.listToggleButton)).setChecked(false);
            findViewById(R.id.map).setVisibility(View.VISIBLE);
            findViewById(R.id.list).setVisibility(View.GONE);
        } else if (button.getId() == R.id.listToggleButton && isChecked) {
            ((ToggleButton)findViewById(R.id.mapToggleButton)).setChecked(false);
            ((ToggleButton)findViewById(R.id.listToggleButton)).setChecked(true);
            findViewById(R.id.map).setVisibility(View.GONE);
            findViewById(R.id.list).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.searchAddressEditor) {
            // New layout params drop the RIGHT_OF rule, so the editor spans the width with 10 px
            // margins. The toggle buttons become INVISIBLE and keep their space.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.topMargin = 10;
            params.leftMargin = 10;
            params.rightMargin = 10;
            params.bottomMargin = 10;

            findViewById(R.id.searchAddressEditor).setLayoutParams(params);
            findViewById(R.id.toggleButtons).setVisibility(View.INVISIBLE);
        }
        else if (v.getId() == R.id.searchMapBoundsButton) {
            // Searches around the middle of the visible area, using the wider visible edge as the
            // radius; mMap must be non-null.
            VisibleRegion screenVisibleRegion = mMap.getProjection().getVisibleRegion();
            LatLng centerPoint = getScreenCenter(screenVisibleRegion);

            Bundle args = new Bundle();
            args.putString(LOADER_LOC_ARG, centerPoint.latitude+","+centerPoint.longitude);
            args.putDouble(LOADER_RADIUS_ARG, getRadius(screenVisibleRegion));
            args.putInt(LOADER_SEARCHTYPE_ARG, KLWSearchActivity.SearchType.SEARCH_MAP.ordinal());
            performSearch(args);
        }
    }

    @Override
    public String getModId() {
        return modId;
    }

    @Override
    public void setModId(String modId) {
        this.modId = modId;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;

        // Only the search action is handled, and returning true consumes it; an empty string is
        // consumed without starting a search.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            // restore the search bar layout
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)findViewById(R.id.searchAddressEditor).getLayoutParams();
            // Adding the RIGHT_OF rule back to the params set in onClick puts the editor beside
            // the toggle buttons again; onImeBack does the same when the keyboard is dismissed.
            params.addRule(RelativeLayout.RIGHT_OF, R.id.toggleButtons);

            findViewById(R.id.searchAddressEditor).setLayoutParams(params);
            findViewById(R.id.toggleButtons).setVisibility(View.VISIBLE);

            // get the string
            String searchStr = ((EditText)findViewById(R.id.searchAddressEditor)).getText().toString();
            if (searchStr != null && searchStr.length() != 0) {
                if (!validateSearchAddress(searchStr)) {
                    // search address validation failed.
                    // show a dialog that explains failure
                    KLWBasicDialogFragment frag = KLWBasicDialogFragment.newInstance("Invalid Entry", getResources().getString(R.string.klw_loading_restaurant_failure));
                    frag.show(getSupportFragmentManager(), "search_address_invalid");
                    handled = true;
                } else {
                    // hide the input method
                    InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(((EditText) findViewById(R.id.searchAddressEditor)).getWindowToken(), 0);

                    // dispatch the search
                    Bundle args = new Bundle();
                    args.putString(LOADER_LOC_ARG, searchStr);
                    args.putInt(LOADER_SEARCHTYPE_ARG, KLWSearchActivity.SearchType.SEARCH_ADDRESS.ordinal());
                    performSearch(args);
                    handled = true;
                }
            } else {
                handled = true;
            }
        }

        return handled;
    }

    private boolean validateSearchAddress(String address) {
        return true;
    }

    /**
     * Every search goes through here. The progress dialog opened now is closed by updateMap or
     * onLoadFinished, and restartLoader with id 0 replaces any earlier load, so only this bundle's
     * results are delivered.
     */
    private void performSearch(Bundle args) {
        Log.d(TAG, "SEARCH: performing searchType: "+args.getInt(LOADER_SEARCHTYPE_ARG));
        // start up the progress dialog
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Searching...");
        progressDialog.setMessage("Please wait...");
        progressDialog.show();

        // dispatch the search
        getSupportLoaderManager().restartLoader(0, args, this);
    }

    @Override
    public void onImeBack(ExpandableEditText ctrl, String text) {
        // restore the search bar layout
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)findViewById(R.id.searchAddressEditor).getLayoutParams();
        params.addRule(RelativeLayout.RIGHT_OF, R.id.toggleButtons);

        findViewById(R.id.searchAddressEditor).setLayoutParams(params);
        findViewById(R.id.toggleButtons).setVisibility(View.VISIBLE);
    }

    /**
     * Cancels the dialog and forgets it; once the field is null, further calls do nothing.
     */
    private void closeProgressDialog() {
        if (progressDialog != null) {
            progressDialog.cancel();
            progressDialog = null;
        }
    }

    /**
     * Does nothing until the map listener has stored a fix.
     */
    public void onClosestClick(View view) {
        if (mCurrentLocation != null) {
            Bundle args = new Bundle();
            args.putString(LOADER_LOC_ARG, mCurrentLocation.getLatitude()+","+mCurrentLocation.getLongitude());
            args.putInt(LOADER_SEARCHTYPE_ARG, KLWSearchActivity.SearchType.CLOSEST.ordinal());
            performSearch(args);
        }
    }
}
