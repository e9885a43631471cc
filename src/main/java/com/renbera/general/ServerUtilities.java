/*
 * Registers and unregisters a device push token with the app's server over HTTP. register and
 * registerForGroupMessages POST form parameters to the api/system/token endpoint under
 * CommonUtilities' base URL, retrying once after a randomized pause, while unregister sends a
 * single DELETE with the app ID and token in the path. All of them go through request, which turns
 * any status other than 200 or 201 into an IOException that the callers treat as failure. Progress
 * and errors are reported through CommonUtilities.displayMessage.
 */
package com.renbera.general;

import android.content.Context;
import android.util.Log;

import com.renbera.helpers.ActivityMonitor;
import com.renbera.modules.notifications.group.GroupMessageItem;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

/**
 * Helper class used to communicate with the server.
 */
public final class ServerUtilities {

    /**
     * Counts total tries, not retries: with 2, a failed first request is followed by one pause and
     * one more request.
     */
    private static final int MAX_ATTEMPTS = 2;
    /**
     * Base pause before a retry. A random 0 to 999 ms is added on each call, so a draw of 437
     * gives a 5437 ms pause.
     */
    private static final int BACKOFF_MILLI_SECONDS = 5000;
    private static final Random random = new Random();
    /**
     * Register this account/device pair within the server.
     */
    static boolean register(Context context, String token) {
        // Set only when a request returns normally. It is the method's result and decides whether
        // the final error message is shown.
        boolean lastAttemptSucceeded = false;
        Log.i("GCM", "Registering device (token = " + token + ")");
        final boolean inDev = context.getResources().getBoolean(R.bool.inDev);

        final String ENDPOINT = CommonUtilities.getBaseUrl(context) + "api/system/token";
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", token);
        params.put("app_id", context.getString(R.string.appID));
        // The inDev resource picks the sandbox platform name instead of GCM.
        params.put("platform", (inDev) ? "GCM_SANDBOX" :"GCM");
        ActivityMonitor am = new ActivityMonitor(context);
        String identifier = am.getIdentifier();
        // The identifier is sent only when ActivityMonitor returns a non-empty one.
        if(!identifier.equals("")) {
            params.put("identifier", identifier);
        }
        long backoff = BACKOFF_MILLI_SECONDS + random.nextInt(1000);
        for (int i = 1; i <= MAX_ATTEMPTS; i++) {
            Log.d("GCM", "Attempt #" + i + " to register");
            try {
                CommonUtilities.displayMessage(context, context.getString(
                        R.string.server_registering, i, MAX_ATTEMPTS));
                request(ENDPOINT, params, "POST");
                lastAttemptSucceeded = true;
                break;
            } catch (IOException e) {
                // retries on any error
                Log.e("GCM", "Failed to register on attempt " + i, e);
                // There is no pause after the last failed attempt; the loop ends and the error
                // message is shown.
                if (i == MAX_ATTEMPTS) {
                    break;
                }
                try {
                    Log.d("GCM", "Sleeping for " + backoff + " ms before retry");
                    Thread.sleep(backoff);
                } catch (InterruptedException e1) {
                    Log.d("GCM", "Thread interrupted: abort remaining retries!");
                    Thread.currentThread().interrupt();
                    return lastAttemptSucceeded;
                }
                // increase backoff exponentially
                backoff *= 2;
            }
        }
        if(!lastAttemptSucceeded) {
            String message = context.getString(R.string.server_register_error,
                    MAX_ATTEMPTS);
            CommonUtilities.displayMessage(context, message);
        }
        return lastAttemptSucceeded;
    }

    /**
     * Unregister this account/device pair within the server.
     */
    static void unregister(final Context context, final String token) {
        final boolean inDev = context.getResources().getBoolean(R.bool.inDev);
        Log.i("GCM", "Unregistering device (token = " + token + ")");

        final String ENDPOINT = CommonUtilities.getBaseUrl(context) + "api/system/token";
        // The app ID and token go in the path and the app key in the query. The logged form below
        // leaves the key out.
        String uri = ENDPOINT + "/" + context.getString(R.string.appID) + "/" + token +
                "?key=" + context.getString(R.string.appKey);
        Log.i("GCM", "Delete URI: " + ENDPOINT + "/" + context.getString(R.string.appID) + "/" + token);

        try {
            request(uri, null, "DELETE");
            String message = context.getString(R.string.server_unregistered);
            CommonUtilities.displayMessage(context, message);
        } catch (IOException e) {
            String message = context.getString(R.string.server_unregister_error,
                    e.getMessage());
            CommonUtilities.displayMessage(context, message);
        }
    }

    /**
     * Uses the same retry scheme as register, but posts only the token and the optional
     * identifier, without app ID or platform, and returns nothing. Success returns straight from
     * the loop, so the error message below is reached only after all attempts fail.
     */
    static void registerForGroupMessages(final GroupMessageItem item, final Context context, final String token) {
        Log.i("GCM", "Registering device (token = " + token + ")");
        final boolean inDev = context.getResources().getBoolean(R.bool.inDev);

        final String ENDPOINT = CommonUtilities.getBaseUrl(context) + "api/system/token";
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", token);
        ActivityMonitor am = new ActivityMonitor(context);
        String identifier = am.getIdentifier();
        if(!identifier.equals("")) {
            params.put("identifier", identifier);
        }
        long backoff = BACKOFF_MILLI_SECONDS + random.nextInt(1000);
        for (int i = 1; i <= MAX_ATTEMPTS; i++) {
            Log.d("GCM", "Attempt #" + i + " to register");
            try {
                CommonUtilities.displayMessage(context, context.getString(
                        R.string.server_registering, i, MAX_ATTEMPTS));
                request(ENDPOINT, params, "POST");
                return;
            } catch (IOException e) {
                // retries on any error
                Log.e("GCM", "Failed to register on attempt " + i, e);
                if (i == MAX_ATTEMPTS) {
                    break;
                }
                try {
                    Log.d("GCM", "Sleeping for " + backoff + " ms before retry");
                    Thread.sleep(backoff);
                } catch (InterruptedException e1) {
                    Log.d("GCM", "Thread interrupted: abort remaining retries!");
                    Thread.currentThread().interrupt();
                    return;
                }
                // increase backoff exponentially
                backoff *= 2;
            }
        }

        String message = context.getString(R.string.server_register_error,
                MAX_ATTEMPTS);
        CommonUtilities.displayMessage(context, message);
    }

    static void unregisterForGroupMessages(final GroupMessageItem item, final Context context, final String token) {

    }

    /**
     * Issue a request to the server.
     *
     * @param endpoint request address.
     * @param params request parameters.
     * @param method HTTP method.
     *
     * @throws IOException if the request fails.
     */
    private static int request(String endpoint, Map<String, String> params, String method)
            throws IOException {
        URL url;
        try {
            // A malformed address becomes an unchecked IllegalArgumentException, which passes
            // through the callers' IOException handlers.
            url = new URL(endpoint);
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException("invalid url: " + endpoint);
        }
        StringBuilder bodyBuilder = new StringBuilder();
        if(params != null) {
            Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
            // constructs the POST body using the parameters
            while (iterator.hasNext()) {
                Map.Entry<String, String> param = iterator.next();
                // Builds key=value pairs joined by &, for example token=abc&identifier=xyz, in the
                // map's iteration order. A null map gives an empty body.
                bodyBuilder.append(param.getKey()).append('=').append(param.getValue());
                if (iterator.hasNext()) {
                    bodyBuilder.append('&');
                }
            }
        }
        String body = bodyBuilder.toString();
        Log.v("GCM", method + "ing '" + body + "' to " + url);
        byte[] bytes = body.getBytes();
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) url.openConnection();
            conn.setUseCaches(false);
            conn.setRequestMethod(method);
            // The body is sent only for POST. Fixed-length streaming uses the byte count computed
            // above, so the bytes written must match it exactly.
            if(method.equals("POST")) {
                conn.setFixedLengthStreamingMode(bytes.length);
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type",
                        "application/x-www-form-urlencoded;charset=UTF-8");
                // post the request
                OutputStream out = conn.getOutputStream();
                out.write(bytes);
                out.close();
            }
            // handle the response
            int status = conn.getResponseCode();
            // Only 200 and 201 count as success. Any other code throws, which makes register
            // retry.
            if (status != HttpURLConnection.HTTP_OK && status != HttpURLConnection.HTTP_CREATED) {
                throw new IOException("Post failed with error code " + status);
            }
            return status;
        } finally {
            // The connection is released whether the request succeeded or threw.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
