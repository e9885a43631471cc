/*
 * Reports app usage events to the server's api/system/activity endpoint as a form-encoded POST,
 * off the main thread as an AsyncTask. The full constructor gathers the device name, OS release
 * and a device identifier cached in SharedPreferences, along with app_id, key, module or action,
 * verb and a Location. doInBackground sends through log, which picks logModule or logAction by
 * verb. With no location, it instead starts a new task that carries a new Location whose
 * coordinates default to 0. The Play Services connection callbacks also start a new task with the
 * stored location.
 */
package com.renbera.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import com.renbera.general.CommonUtilities;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ActivityMonitor extends AsyncTask<Void, Void, Void> implements GooglePlayServicesClient.ConnectionCallbacks, GooglePlayServicesClient.OnConnectionFailedListener {

    private static String LOG_TAG = "ACTIVITY_MONITOR";
    /**
     * Key of the cached identifier inside the package-named preferences file.
     */
    private static String IDENTIFIER_PREFERENCE_NAME = "com.aware3.prefs.identifier";

    private Context context;

    private SharedPreferences preferences;

    private Location last_location;
    private String app_id;
    private String key;
    private String environment;
    private String device_type;
    private String action;
    private String module_id;
    private String verb;
    private String os_version;
    private String identifier;

    /**
     * Every field except context stays null here; getIdentifier needs only context.
     */
    public ActivityMonitor(Context context) {
        this.context = context;
    }

    public ActivityMonitor(Context context, String app_id, String key, String environment, String module_id, String action, String verb, Location location) {
        this.context = context;
        this.app_id = app_id;
        this.key = key;
        this.environment = environment;
        this.device_type = getDeviceName();
        this.os_version = Build.VERSION.RELEASE;
        this.action = action;
        this.module_id = module_id;
        this.verb = verb;
        this.last_location = location;

        // Loads or creates the identifier now, so basicParameters can include it.
        openIdentifier();
    }

    private String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // The check is case-sensitive. For example, manufacturer acme with model "acme X1" gives
        // "Acme X1", model X1 gives "Acme X1", and manufacturer ACME with model "acme X1" gives
        // "ACME acme X1".
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }


    private String capitalize(String s) {
        // Null or empty yields an empty string, and only the first character can change.
        if (s == null || s.length() == 0) {
            return "";
        }

        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    public String getIdentifier() {
        openIdentifier();

        // A stored empty value is reported to callers as null.
        return !identifier.equals("") ? identifier : null;
    }

    private void openIdentifier() {
        preferences = context.getSharedPreferences(context.getPackageName() + ".prefs", Context.MODE_PRIVATE);

        identifier = preferences.getString(IDENTIFIER_PREFERENCE_NAME, "");

        // The empty default means nothing has been saved yet, so the identifier is taken from
        // ANDROID_ID and saved.
        if (identifier.equals("")) {
            generateIdentifier();
        }

        Log.d(LOG_TAG, "Identifier: " + identifier);
    }

    private void generateIdentifier() {
        identifier = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(IDENTIFIER_PREFERENCE_NAME, identifier);
        // commit writes synchronously, and its boolean result is ignored.
        editor.commit();
    }

    public void log() {
        // Any other verb sends nothing.
        if (this.verb.equals("LogModule")) {
            logModule();
        } else if (this.verb.equals("LogAction")) {
            logAction();
        }
    }

    public void logAction() {
        Map<String, String> params = basicParameters();

        params.put("action", this.action);

        send(params);
    }

    public void logModule() {
        Map<String, String> params = basicParameters();

        params.put("module_id", this.module_id);

        send(params);
    }

    public void send(Map<String, String> params) {
        String baseUrl = CommonUtilities.getBaseUrl(context);
        String endPoint = "api/system/activity";

        String url = baseUrl + endPoint;

        if (!url.isEmpty()) {
            try {
                // IOExceptions, including a status other than 200 or 201, are printed and dropped,
                // so the caller gets no signal; a malformed URL's IllegalArgumentException is not
                // caught here.
                request(url, params, "POST");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private Map<String, String> basicParameters() {
        Map<String, String> params = new HashMap<String, String>();

        params.put("identifier", this.identifier);
        params.put("app_id", this.app_id);
        params.put("key", this.key);
        params.put("platform", "Android");
        params.put("os_version", this.os_version);
        params.put("device_type", this.device_type);
        // Coordinates are sent as decimal strings, e.g. 0.0 for the new Location made in
        // doInBackground.
        params.put("lat", String.valueOf(this.last_location.getLatitude()));
        params.put("lng", String.valueOf(this.last_location.getLongitude()));

        return params;
    }

    private static int request(String url, Map<String, String> params, String requestType) throws IOException {
        URL endpoint;
        try {
            endpoint = new URL(url);
        } catch (MalformedURLException e) {
            // Rethrown unchecked, so callers need only declare IOException.
            throw new IllegalArgumentException("Invalid url: " + url);
        }

        StringBuilder bodyBuilder = new StringBuilder();

        // constructs the POST body using the parameters
        if (params != null) {
            Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> param = iterator.next();
                // Only values are URL-encoded as UTF-8; for example, the action "open page"
                // becomes action=open+page. Pair order follows HashMap iteration, so it is not
                // fixed.
                bodyBuilder.append(param.getKey()).append('=').append(URLEncoder.encode(param.getValue(), "UTF-8"));

                // The separator goes only between pairs, so there is no trailing &; null or empty
                // params give an empty body.
                if (iterator.hasNext()) {
                    bodyBuilder.append('&');
                }
            }
        }
        String body = bodyBuilder.toString();
        Log.v(LOG_TAG, requestType + "ing to " + endpoint);
        byte[] bytes = body.getBytes();

        HttpURLConnection conn = null;

        int status;
        try {
            conn = (HttpURLConnection) endpoint.openConnection();
            conn.setUseCaches(false);
            conn.setRequestMethod(requestType);

            if (requestType.equals("POST")) {
                // send the post body
                conn.setFixedLengthStreamingMode(bytes.length);
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                OutputStream out = conn.getOutputStream();
                out.write(bytes);
                out.close();
            }

            // getResponseCode completes the exchange, and only 200 and 201 count as success.
            status = conn.getResponseCode();

            if (status != 200 && status != 201) {
                throw new IOException("Post failed with error code " + status);
            }
        } finally {
            // Runs on success and failure alike; conn stays null if openConnection threw.
            if (conn != null) {
                conn.disconnect();
            }
        }

        return status;
    }

    @Override
    protected Void doInBackground(Void... values) {
        if (last_location == null) {
            // An AsyncTask instance runs only once, so the send is handed to a new task whose
            // non-null location routes it to log.
            ActivityMonitor activityMonitor = new ActivityMonitor(context, app_id, key, environment, module_id, action, verb, new Location("self")) ;
            activityMonitor.execute();
        } else {
            log();
        }
        return null;
    }

    @Override
    public void onConnected(Bundle bundle) {
        // A new task is started rather than this one re-executed; it reaches log only if
        // last_location is set.
        ActivityMonitor activityMonitor = new ActivityMonitor(context, app_id, key, environment, module_id, action, verb, last_location) ;
        activityMonitor.execute();
    }

    @Override
    public void onDisconnected() {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // A failed connection still sends the event, using whatever location is stored.
        ActivityMonitor activityMonitor = new ActivityMonitor(context, app_id, key, environment, module_id, action, verb, last_location) ;
        activityMonitor.execute();
    }
}
