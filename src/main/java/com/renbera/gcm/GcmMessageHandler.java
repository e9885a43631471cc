package com.renbera.gcm;

import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.renbera.general.Log;
import com.renbera.helpers.A3Notification;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationServices;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handler for handling incoming messages from the GCM Service
 *
 */
public class GcmMessageHandler extends IntentService implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    public static final String TAG = "geofencing";

    private Context context;
    /**
     * Geofences built from one push wait here until scheduleGeofence registers them, and the list
     * is then cleared.
     */
    private List<Geofence> mGeofenceList;
    private String id;
    private String message;
    private DateTime start;
    private DateTime end;
    private GoogleApiClient mApiClient;
    private PendingIntent mGeofenceRequestIntent;


    //Constructor
    public GcmMessageHandler() {
        super("GcmMessageHandler");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();

        // The client is only built when Play services are available. If it stays null,
        // scheduleGeofence registers no geofence.
        if( (GooglePlayServicesUtil.isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS) && mApiClient == null) {
            mApiClient = new GoogleApiClient.Builder(context)
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();
        }

        mGeofenceList = new ArrayList<>();
    }

    /**
     * This method gets called on every incoming push
     * @param intent - Push in the form of an intent
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        // Intents without a "payload" string extra are ignored.
        if(intent.hasExtra("payload")) {
            String payload = intent.getStringExtra("payload");

            try {
                JSONObject json = new JSONObject(payload);

                //Push message elements
                String id = null;
                String message = null;
                String module_id = null;

                //Geofence Elements
                Double lat = null;
                Double lng = null;
                float radius = 0;

                //Datetime objects for creating Geofence if necessary
                DateTime start = null;
                DateTime end = null;

                // Keys are read in any order and unknown keys are skipped. Each recognised key
                // overwrites that local variable.
                Iterator i = json.keys();

                while(i.hasNext()){

                    String key = (String) i.next();

                    switch(key){
                        case "location":
                            JSONObject location = json.getJSONObject(key);
                            // A "location" object without window, coords or radius throws
                            // JSONException, and the whole push is dropped.
                            JSONObject window = location.getJSONObject("window");
                            JSONArray coords = location.getJSONArray("coords");

                            radius  = (float) location.getDouble("radius");
                            lat = coords.getDouble(0);
                            lng = coords.getDouble(1);

                            DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss Z");
                            try{
                                start = formatter.parseDateTime(window.getString("start"));
                                end = formatter.parseDateTime(window.getString("end"));
                            }catch(UnsupportedOperationException | IllegalArgumentException e){
                                e.printStackTrace();
                            }
                            break;

                        case "id":
                            id = json.getString("id");
                            break;

                        case "module_id":
                            module_id = json.getString("module_id");
                            break;

                        case "message":
                            message = json.getString("message");
                            break;
                    }
                }

                // Geofence is created only if it is not too old
                if(id != null && message != null) {
                    // A radius of 0 counts as "no location", so a zero-radius geofence is never
                    // created.
                    if (lat != null && lng != null && radius != 0 && start != null && end != null) {
                        // Pushes whose window has already ended are dropped without any
                        // notification.
                        if (end.getMillis() > DateTime.now().getMillis()) {
                            mGeofenceList.add(new Geofence.Builder()
                                    .setRequestId(id)
                                    .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER)
                                    .setCircularRegion(lat, lng, radius)
                                    .setExpirationDuration(end.getMillis() - DateTime.now().getMillis())
                                    .build());

                            // Fields are set before scheduling because the PendingIntent reads id,
                            // message, start and end from them.
                            this.id = id;
                            this.message = message;
                            this.start = start;
                            this.end = end;

                            scheduleGeofence();
                        }
                    } else if (module_id != null) {
                        //Notification created with module_id branching
                        new A3Notification(context, message, module_id);
                    } else {
                        //Silent universal notification created if all other info is not provided
                        new A3Notification(context, message);
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    //*  <-------- Geofence Stuff -------------> */

    @Override
    public void onConnected(Bundle bundle) {
        // Anything still queued when the connection finishes is registered now.
        scheduleGeofence();
    }

    @Override
    public void onConnectionSuspended(int i) {
        // On suspension, the geofences registered with the last PendingIntent are removed.
        if(mGeofenceRequestIntent != null) {
            LocationServices.GeofencingApi.removeGeofences(mApiClient, mGeofenceRequestIntent);
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        int errorCode = connectionResult.getErrorCode();
        Log.e(TAG, "Connection to Google Play services failed with error code " + errorCode);
    }

    /**
     * This blocks for up to 30 seconds, so it must run off the main thread, as onHandleIntent
     * does.
     */
    private void scheduleGeofence(){
        if(mApiClient == null) {
            return;
        }

        //If not connected to API, connect
        if(!mApiClient.isConnected()) {
            mApiClient.blockingConnect(30, TimeUnit.SECONDS);
        }

        //Schedule geofence if connected and if geofence list contains something
        if(mApiClient.isConnected() && mGeofenceList.size() != 0){
            //Create a pending intent to handle the geofence
            mGeofenceRequestIntent = getGeofenceTransitionPendingIntent();
            LocationServices.GeofencingApi.addGeofences(mApiClient, mGeofenceList, mGeofenceRequestIntent);
            // The list is cleared so the same geofences are not added twice.
            mGeofenceList.clear();
            Log.d(TAG, "Geofence created");
        }
    }

    /**
     * Creates an intent object of the notification info and calls that intent service for creating the notification
     * @return pending intent
     */
    private PendingIntent getGeofenceTransitionPendingIntent(){
        Intent intent = new Intent(this, GeofenceTransitionsIntentService.class);

        intent.putExtra(A3Notification.NOTIFICATION_ID, id);
        intent.putExtra(A3Notification.NOTIFICATION_MESSAGE, message);
        intent.putExtra(A3Notification.NOTIFICATION_START, start.toString());
        intent.putExtra(A3Notification.NOTIFICATION_END, end.toString());

        // The push id as request code gives each geofence its own PendingIntent; FLAG_UPDATE_CURRENT
        // replaces the extras only when the same id is pushed again.
        return PendingIntent.getService(this, id.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
