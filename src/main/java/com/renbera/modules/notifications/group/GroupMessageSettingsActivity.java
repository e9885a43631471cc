/*
 * Loads the push-message groups for this device and shows them as a checkable list. onCreate shows
 * a loading dialog that the user cannot cancel, reads the stored registration token, builds the
 * request URL from the common base URL, the app id and the token, and starts a background fetch.
 * The retriever task downloads the JSON and turns each entry of result.items into a
 * GroupMessageItem, which it appends to the shared items list. On the UI thread, its onPostExecute
 * then calls showFeed, which binds the adapter, checks the rows whose item is selected and
 * dismisses the loading dialog.
 */
package com.renbera.modules.notifications.group;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ListView;

import com.renbera.general.A3BannerNotificationActivity;
import com.renbera.general.CommonUtilities;
import com.renbera.general.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupMessageSettingsActivity extends A3BannerNotificationActivity {
    /**
     * Created in onCreate before the fetch starts and dismissed only at the end of showFeed, so it
     * stays up until the retriever task finishes, whether the fetch worked or not.
     */
    ProgressDialog dialog;
    /**
     * Written by the background task in doInBackground and read on the UI thread by showFeed; the
     * adapter is given this same list instance.
     */
    ArrayList<GroupMessageItem> items = new ArrayList<GroupMessageItem>();
    /**
     * Set when the feed request throws SocketTimeoutException; the list is then shown with
     * whatever items exist.
     */
    public boolean timedOut = false;

    private static ArrayList<String> DATE_FORMATS;
    /**
     * Charset used to decode the feed response body.
     */
    public static String DEFAULT_ENCODING = "UTF-8";
    private String gcmToken;
    private String baseUrl;
    private String appId;
    private String requestUrlString;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_message_settings);
        setTitle("My Push Messages");
        dialog = ProgressDialog.show(GroupMessageSettingsActivity.this, "", "Loading...", true, false);

        //Setup date formats
        DATE_FORMATS = new ArrayList<String>();
        DATE_FORMATS.add("yyyy-MM-dd");

        //Setup endpoints
        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences(getApplicationContext().getPackageName(), Context.MODE_PRIVATE);
        // Falls back to an empty string when no registration id is stored, so the request URL then
        // ends in "token=" with nothing after it.
        gcmToken = sharedPreferences.getString("gcm_registration_id", "");

        boolean inDev = getResources().getBoolean(R.bool.inDev);
        appId = getResources().getString(R.string.appID);

        // baseUrl keeps the trailing "api/push/groups/" path so that the adapter can append the
        // app id and the group paths to it.
        baseUrl = CommonUtilities.getBaseUrl(getApplicationContext()) + "api/push/groups/";
        // Example: with appId "7" and token "abc" this gives the base URL followed by
        // "api/push/groups/7?combined&token=abc".
        requestUrlString = baseUrl + appId + "?combined" + "&token=" + gcmToken;

        pullFeed();
    }

    /**
     * If the string is not a valid URL, only the stack trace is printed and no task starts, so
     * showFeed is not reached.
     */
    private void pullFeed() {
        URL feedUrl = null;
        try {
            feedUrl = new URL(requestUrlString);
            GroupMessageSettingsRetriever groupMessageSettingsRetriever = new GroupMessageSettingsRetriever(feedUrl);
            groupMessageSettingsRetriever.execute();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the connection's input stream, or null when the connection or stream is null or an
     * IOException occurs.
     */
    private InputStream getInputStream(URL url) {
        try {
            URLConnection conn = url.openConnection();
            if (conn != null) {
                InputStream feedStream = conn.getInputStream();
                if (feedStream != null) {
                    return feedStream;
                } else {
                    return null;
                }
            } else {
                return null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Runs on the UI thread from onPostExecute, after doInBackground has finished writing to
     * items.
     */
    private void showFeed() {
        ListView listView = (ListView) this.findViewById(R.id.group_message_list_view);

        GroupMessageSettingsArrayAdapter groupMessageSettingsArrayAdapter = new GroupMessageSettingsArrayAdapter(this, R.layout.group_message_settings_list_item, items, this, gcmToken, baseUrl, appId);
        listView.setAdapter(groupMessageSettingsArrayAdapter);

        // An empty list covers both a server that returned no groups and a fetch that produced
        // nothing, such as a timeout or a response that failed to parse.
        if (items.size() == 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            AlertDialog alert = builder.setMessage("Check back soon for targeted push message groups!")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .show();
        } else {
            // Row positions match list indices because the adapter wraps this same list. Example:
            // items [A selected, B, C selected] checks rows 0 and 2.
            for (int i=0; i<items.size(); i++) {
                GroupMessageItem groupItem = items.get(i);
                if (groupItem.getSelected()) {
                    listView.setItemChecked(i, true);
                }
            }
        }
        dialog.dismiss();
    }

    private class GroupMessageSettingsRetriever extends AsyncTask<String, Void, String> {
        URL url;
        public GroupMessageSettingsRetriever(URL inUrl) {
            this.url = inUrl;
        }

        @Override
        protected String doInBackground(String... params) {
            String feedString = null;
            HttpGet httpGet = new HttpGet(url.toString());

            // Both the connect timeout and the read timeout are 5000 ms.
            int timeoutConnection = 5000;
            int timeoutSocket = timeoutConnection;
            HttpParams httpParameters = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
            HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
            DefaultHttpClient client = new DefaultHttpClient(httpParameters);
            InputStream updateStream = getInputStream(url);

            try {
                HttpResponse response = client.execute(httpGet);
                HttpEntity entity = response.getEntity();
                updateStream = entity.getContent();
                // Each line is appended with a trailing newline, which the JSON parser treats as
                // whitespace.
                BufferedReader reader = new BufferedReader(new InputStreamReader(updateStream, DEFAULT_ENCODING), 8);
                StringBuilder sb = new StringBuilder();
                String line = null;
                while ((line = reader.readLine()) != null) {
                    sb.append(line).append("\n");
                }
                feedString = sb.toString();
            } catch (SocketTimeoutException e) {
                timedOut = true;
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (updateStream != null) {
                    try {
                        updateStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Expects {"result":{"items":[...]}}. If result or items is missing, a JSONException
            // is caught, and any items added before the failure are kept.
            if (feedString != null) {
                try {
                    JSONObject jsonObjectAll = new JSONObject(feedString);
                    JSONObject jsonObjectResult = jsonObjectAll.getJSONObject("result");
                    JSONArray jsonArray = jsonObjectResult.getJSONArray("items");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject currentObject = jsonArray.getJSONObject(i);
                        GroupMessageItem groupMessageItem = new GroupMessageItem();
                        // Every field is optional. The id is read as an int and stored as its
                        // decimal string, so 12 becomes "12".
                        if (currentObject.has("id")) {
                            groupMessageItem.setGroupID(Integer.toString(currentObject.getInt("id")));
                        }
                        if (currentObject.has("title")) {
                            groupMessageItem.setGroupName(currentObject.getString("title"));
                        }
                        if (currentObject.has("description")) {
                            groupMessageItem.setGroupDescription(currentObject.getString("description"));
                        }
                        // is_member sets the initial checked state and the check icon.
                        if (currentObject.has("is_member")) {
                            groupMessageItem.setSelected(currentObject.getBoolean("is_member"));
                        }
                        items.add(groupMessageItem);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Results reach the UI through items, so the task returns null.
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            showFeed();
        }
    }

}
