/*
 * Fetches a list of locations as JSON and shows them as pins on a Google Map, with a picker list
 * and a detail screen for each location. onCreate starts a background fetch from the config URL
 * and requests the map asynchronously at the same time. The two can finish in either order, so
 * buildScreen runs from locationsReceived if the map already exists, or from onMapReady once the
 * received flag is set. The refresh button repeats the fetch against the refresh URL and replaces
 * allLocations. Picking a title from the list, or tapping a marker's info window, opens
 * LocationDetailActivity for that location.
 */
package com.renbera.modules.locations;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.renbera.general.A3BannerNotificationActivity;
import com.renbera.general.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationInfoActivity extends A3BannerNotificationActivity implements OnMapReadyCallback, GoogleMap.OnInfoWindowClickListener {

    /**
     * Intent extra keys for the launching intent. onCreate reads both URLs and the title straight
     * from getExtras(), so the intent must carry an extras bundle.
     */
    public static final String LOCATION_CONFIG_URL = "com.renbera.modules.locationinfo.configurl";
    public static final String LOCATION_REFRESH_URL = "com.renbera.modules.locationinfo.refreshurl";

    private GoogleMap map;
    private String refreshUrl;
    private MapFragment mapFragment;
    /**
     * Shared by the fetch callback, the map build, the list dialog and marker clicks. It is
     * cleared and refilled on every fetch, and its indices are the positions used by the list
     * dialog.
     */
    private ArrayList<LocationDetails> allLocations;
    private ProgressDialog dialog;
    /**
     * timedOut is set by the background task when the connect or read times out. received turns
     * true after the first delivery that did not time out, which tells onMapReady that data is
     * waiting.
     */
    private boolean timedOut = false;
    private boolean received = false;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.activity_location_info);
        // A non-cancelable progress dialog covers the first load. It is dismissed either at the
        // end of buildScreen or in the timeout branch of locationsReceived.
        dialog = ProgressDialog.show(this, "", "Loading...", true, false);

        allLocations = new ArrayList<LocationDetails>();
        Bundle bundle = getIntent().getExtras();
        LocationInfoRetriever retriever = new LocationInfoRetriever(bundle.getString(LOCATION_CONFIG_URL));
        this.refreshUrl = bundle.getString(LOCATION_REFRESH_URL);
        TextView titleView = (TextView) findViewById(R.id.locations_title);
        titleView.setText(bundle.getString("com.aware3.module.title"));
        // The fetch and the map request run concurrently, and whichever finishes last ends up
        // triggering buildScreen.
        retriever.execute();
        this.mapFragment = ((MapFragment)getFragmentManager().findFragmentById(R.id.location_overview_map));
        this.mapFragment.getMapAsync(this);
        setupListButton(this);
        setupRefreshButton(this);
    }

    /**
     * Runs on the UI thread from onPostExecute. Because the list is cleared before the timeout
     * check, a timeout leaves it empty, so the picker then offers only Cancel while earlier
     * markers stay on the map. A failure other than a timeout, such as a JSON error, arrives as an
     * empty or partial list and takes the success path.
     */
    private void locationsReceived(ArrayList<LocationDetails> retrievedLocations) {
        allLocations.clear();
        if (!timedOut) {
            allLocations.addAll(retrievedLocations);
            received = true;
            buildScreen();
        } else {
            dialog.dismiss();
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("We're having trouble connecting. Please try again later.");
            builder.setCancelable(true);
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * Repeats the onCreate fetch against refreshUrl with a fresh progress dialog. On success,
     * buildScreen clears and redraws every marker.
     */
    public void refreshData() {
        dialog = ProgressDialog.show(this, "", "Loading...", true, false);
        LocationInfoRetriever retriever = new LocationInfoRetriever(refreshUrl);
        retriever.execute();
    }

    /**
     * If the map is not ready yet, this returns before dismissing the progress dialog. The dialog
     * is then closed later, when onMapReady calls this method again.
     */
    private void buildScreen() {
        // Locations that come before the map are shown once onMapReady has it
        if (this.map == null) {
            return;
        }
        // Clear out the previous markers
        this.map.clear();

        this.map.setOnInfoWindowClickListener(this);
        this.map.getUiSettings().setZoomControlsEnabled(true);
        this.map.getUiSettings().setMapToolbarEnabled(false);

        // Parse through all of the locations
        for(LocationDetails details : allLocations) {
            // Drop a pin on the map for each one
            MarkerOptions options = new MarkerOptions().position(new LatLng(details.getAddressLatitude(), details.getAddressLongitude())).title(details.getTitle());
            this.map.addMarker(options);
        }

        // Set the camera on the map; with no locations it stays where it is
        if (!allLocations.isEmpty() && mapFragment.getView().getViewTreeObserver().isAlive())
        {
            // newLatLngBounds with padding needs the map view to have its size, so the camera move
            // waits for a layout pass. dispatchOnGlobalLayout forces that pass immediately when
            // layout has already happened, and the listener removes itself after running once. The
            // 300 is padding in pixels. For example, points (10,20) and (12,24) give bounds from
            // southwest (10,20) to northeast (12,24), and a single location gives bounds collapsed
            // to one point.
            mapFragment.getView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
            {
                @Override
                public void onGlobalLayout()
                {
                    LatLngBounds.Builder builder = new LatLngBounds.Builder();
                    for(LocationDetails details : allLocations) {
                        LatLng pos = new LatLng(details.getAddressLatitude(), details.getAddressLongitude());
                        builder.include(pos);
                    }

                    LatLngBounds bounds = builder.build();
                    LocationInfoActivity.this.map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 300));
                    mapFragment.getView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
            mapFragment.getView().getViewTreeObserver().dispatchOnGlobalLayout();

        }

        dialog.dismiss();
    }

    private void setupListButton(final Activity activity) {
        ImageView listIcon = (ImageView)findViewById(R.id.location_list_button);

        listIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One extra slot is added for Cancel. With 3 locations the array has 4 entries:
                // titles at 0 to 2 and Cancel at 3. showLocation treats which == 3 as Cancel.
                String[] locationTitles = new String[allLocations.size()+1];
                for(int i = 0; i < allLocations.size(); i++) {
                    locationTitles[i] = allLocations.get(i).getTitle();
                }
                locationTitles[allLocations.size()] = "Cancel";

                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle("Select a Location")
                        .setItems(locationTitles, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        showLocation(dialog, which);
                    }
                });
                builder.create();
                builder.show();
            }
        });
    }

    private void setupRefreshButton(final Activity activity) {
        ImageView refreshIcon = (ImageView)findViewById(R.id.location_refresh_button);
        refreshIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshData();
            }
        });
    }

    /**
     * which is the tapped index in the title array, which matches allLocations except for the
     * final Cancel index.
     */
    private void showLocation(DialogInterface dialog, int which) {
        if (which == allLocations.size()) {
            dialog.dismiss();
        } else
        {
            LocationDetails selectedLocation = allLocations.get(which);
            showDetailsScreen(selectedLocation);
        }
    }

    private void showDetailsScreen(LocationDetails details) {
        Intent intent = new Intent().setClass(getApplicationContext(), LocationDetailActivity.class);
        intent.putExtra(LocationDetailActivity.LOCATION_DETAILS, details);
        startActivity(intent);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // If the locations arrived before the map, they are waiting in allLocations and are drawn
        // now.
        this.map = googleMap;
        if (received) {
            buildScreen();
        }
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        // Finds the location by exact double equality between the marker position and the stored
        // coordinates. The first match wins, so two locations at the same point resolve to the
        // earlier one. With no match, a new empty LocationDetails is passed on.
        LocationDetails selectedLocation = new LocationDetails();

        for(LocationDetails details : allLocations) {
            if (details.getAddressLatitude() == marker.getPosition().latitude && details.getAddressLongitude() == marker.getPosition().longitude) {
                selectedLocation = details;
                break;
            }
        }

        showDetailsScreen(selectedLocation);
    }

    /**
     * Downloads the response text and parses it into its own list, which onPostExecute hands to
     * the activity. The String result type is not used; doInBackground returns null.
     */
    private class LocationInfoRetriever extends AsyncTask<String, Void, String> {
        URL url;
        ArrayList<LocationDetails> retrievedLocations = new ArrayList<LocationDetails>();
        public LocationInfoRetriever(String locationsUrl) {
            try {
                this.url = new URL(locationsUrl);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }


        }

        @Override
        protected String doInBackground(String... params) {
            // Reset at the start of each run so that a refresh after a timeout can succeed.
            LocationInfoActivity.this.timedOut = false;
            // 10 seconds, applied separately to connecting and to each read.
            int timeout = 10*1000;
            String result = null;
            try {
                URLConnection connection = url.openConnection();
                connection.setConnectTimeout(timeout);
                connection.setReadTimeout(timeout);
                InputStream in = new BufferedInputStream(connection.getInputStream());

                try {
                    String DEFAULT_ENCODING = "UTF-8";
                    // Reads line by line and appends "\n" after every line, so line breaks are
                    // normalised but the JSON still parses the same way.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in, DEFAULT_ENCODING), 8);
                    StringBuilder builder = new StringBuilder();
                    String line = null;
                    while ((line = reader.readLine()) != null) {
                        builder.append(line).append("\n");
                    }
                    result = builder.toString();
                } catch (SocketTimeoutException e) {
                    // A body that stops coming times out like a connection that does not open
                    LocationInfoActivity.this.timedOut = true;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            catch (SocketTimeoutException e) {
                LocationInfoActivity.this.timedOut = true;
            }
            catch (IOException e1) {
                e1.printStackTrace();
            }

            // The expected shape is {"result":{"items":[...]}}, with each item filled in by
            // LocationDetails.populateFromRaw. A JSONException partway through keeps the items
            // already added. Null or unparsed text leaves the list empty.
            if (result != null) {
                JSONObject json = null;
                try {
                    json = new JSONObject(result);
                    JSONObject results = json.getJSONObject("result");
                    if (results != null) {
                        JSONArray items = results.getJSONArray("items");
                        for (int i = 0; i < items.length(); i++) {
                            JSONObject raw = items.getJSONObject(i);
                            LocationDetails details = new LocationDetails();
                            details.populateFromRaw(raw);
                            this.retrievedLocations.add(details);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return null;

        }
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Runs on the UI thread, so locationsReceived can touch views and dialogs.
            LocationInfoActivity.this.locationsReceived(this.retrievedLocations);

        }

    }
}
