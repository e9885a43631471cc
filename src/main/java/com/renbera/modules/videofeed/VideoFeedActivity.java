/*
 * Loads a JSON video feed and lists its videos and containers, with pull-to-refresh. pullFeed
 * either takes a container that the previous screen placed in VideoFeedSingleton, or downloads the
 * feed URL on a background VideoFeedRetriever whose onPostExecute hands the parsed objects to
 * feedReceived. showFeed binds videoFeedArray to the list, dismisses the progress dialog and stops
 * the refresh spinner. Tapping a video stores it and the feed config in the singleton and opens
 * VideoFeedDisplayActivity. Tapping a container stores it and opens another VideoFeedActivity,
 * which picks it up in pullFeed.
 */
package com.renbera.modules.videofeed;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.renbera.general.A3BannerNotificationActivity;
import com.renbera.general.R;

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

public class VideoFeedActivity extends A3BannerNotificationActivity implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Written by the background task and read in feedReceived; it decides whether new results
     * replace the list or an error alert is shown.
     */
    private boolean timedOut = false;
    private boolean isChildView = false;

    public static final String TAG = "videoFeed";

    private ListView listView;
    /**
     * The container whose items fill this screen when it was opened from another feed's container
     * row.
     */
    private VideoFeedContainer parentContainer;
    private ProgressDialog dialog;

    /**
     * Backs the list adapter and holds a mix of VideoFeedItem and VideoFeedContainer objects; it
     * is cleared and refilled in place rather than replaced.
     */
    private ArrayList<Object> videoFeedArray = new ArrayList<Object>();
    private VideoFeedConfig videoFeedConfig = new VideoFeedConfig();

    /**
     * Shared holder that carries the selected container, the selected item and the config between
     * this activity and the screens it starts.
     */
    private VideoFeedSingleton videoFeedSingleton = VideoFeedSingleton.getInstance();

    // Swipe Container
    private SwipeRefreshLayout swipeLayout;

    // Some Constants
    public static final String CONFIG_FEED_URL =
            "com.renbera.modules.videofeed.feedurl";
    public static final String CONFIG_REFRESH_FEED_URL =
            "com.renbera.modules.videofeed.refreshurl";
    public static final String CONFIG_PARENT_VIDEO_CONTAINER =
            "com.renbera.modules.videofeed.parentcontainer";
    public static final String CONFIG_TITLE =
            "com.renbera.modules.videofeed.title";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_feed);

        // Swipe layout
        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorScheme(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);

        // Request the data bundle
        Bundle bundle = this.getIntent().getExtras();

        TextView feedTitleTextView = (TextView) this.findViewById(R.id.feed_title);
        // A screen opened from a container row gets only the title extra, so the feed URL read
        // below is null and pullFeed uses the singleton's container instead.
        feedTitleTextView.setText(bundle.getString(CONFIG_TITLE));

        // Unpack the feed URL from the data bundle and fetch the feed
        pullFeed(bundle.getString(CONFIG_FEED_URL));
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState){
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public void onRefresh(){
        Bundle bundle = this.getIntent().getExtras();
        // Once pullFeed has cleared the singleton's selected container, a refresh always goes to
        // the download path with this URL.
        String refreshURL = bundle.getString(CONFIG_REFRESH_FEED_URL);

        pullFeed(refreshURL);
    }

    private void pullFeed(String feedURL){
        // The dialog is indeterminate and not cancelable, and it stays up until showFeed or
        // feedReceived dismisses it.
        dialog = ProgressDialog.show(VideoFeedActivity.this, "", "Loading...", true, false);

        VideoFeedContainer selectedFeedContainer = videoFeedSingleton.getSelectedVideoFeedContainer();

        // The singleton's container takes priority over the URL; it is set when a container row is
        // tapped in the screen that started this one.
        if (selectedFeedContainer == null){
            URL url = null;
            try {
                // Create URL object
                url = new URL(feedURL);
                VideoFeedRetriever videoFeedRetriever = new VideoFeedRetriever(url);

                // Call necessary methods to kick off async task (acts as init)
                videoFeedRetriever.execute();

            } catch (MalformedURLException e) {
                // A bad or null URL (a container's screen has no refresh URL) shows the list as it
                // is.
                e.printStackTrace();
                showFeed();
            }
        } else {
            parentContainer = selectedFeedContainer;
            videoFeedArray.clear();
            try{
                // If reading the container's items throws, the error is logged, the list stays
                // empty and the singleton keeps its selection.
                videoFeedArray.addAll(parentContainer.getVideoFeedItems());
                // Unset the singleton's selected feed
                videoFeedSingleton.setSelectedVideoFeedContainer(null);
            } catch (Exception e){
                e.printStackTrace();
            }

            showFeed();
        }
    }

    private void showFeed(){
        // A new adapter and click listener are built on every call, that is, after each load or
        // refresh.
        listView = (ListView) findViewById(R.id.video_feed_list_view);

        VideoFeedArrayAdapter videoFeedArrayAdapter = new VideoFeedArrayAdapter(this, R.layout.video_feed_list_item, videoFeedArray);
        listView.setAdapter(videoFeedArrayAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

            public void onItemClick(AdapterView<?> ar, View view, int position, long id){
                // The position indexes videoFeedArray directly because the adapter wraps this same
                // list.
                Object object = videoFeedArray.get(position);

                if (object instanceof VideoFeedItem)
                {
                    VideoFeedItem videoFeedItem = (VideoFeedItem) object;
                    videoFeedSingleton.setSelectedVideoFeedItem(videoFeedItem);
                    Intent intent = new Intent(view.getContext(), VideoFeedDisplayActivity.class);

                    if (videoFeedConfig != null){
                        videoFeedSingleton.setVideoFeedConfig(videoFeedConfig);
                    }

                    startActivity(intent);
                } else if (object instanceof VideoFeedContainer) {
                    VideoFeedContainer videoFeedContainer = (VideoFeedContainer) object;
                    videoFeedSingleton.setSelectedVideoFeedContainer(videoFeedContainer);
                    Intent intent = new Intent(view.getContext(), VideoFeedActivity.class);

                    // Only the title goes in the intent; the new screen finds the container
                    // through the singleton.
                    intent.putExtra(CONFIG_TITLE, videoFeedContainer.getTitle());

                    startActivity(intent);
                }
            }
        });

        // Every path into showFeed runs after pullFeed has shown the dialog, so the field is set
        // here.
        dialog.dismiss();

        // If the refresh is currently on, stop it.
        if (swipeLayout.isRefreshing()){
            swipeLayout.setRefreshing(false);
        }
    }

    private void feedReceived(ArrayList<Object> newItems, VideoFeedConfig newVideoFeedConfig) {

        // Check to see if we timed out; a timed-out reload keeps the list shown
        if (!this.timedOut){
            // Refilling the same list object keeps the adapter and the click handler looking at
            // the same data.
            videoFeedArray.clear();
            videoFeedArray.addAll(newItems);
            // Add config to view, as well
            this.videoFeedConfig = newVideoFeedConfig;

            showFeed();
        } else {
            // On timeout the old list and config stay as they were; only the spinners are stopped
            // before the alert is shown.
            dialog.dismiss();
            swipeLayout.setRefreshing(false);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setMessage("We're having trouble connecting. Please try again later.");
            builder.setCancelable(true);

            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * Downloads and parses the feed off the main thread. doInBackground always returns null, so
     * the results travel in the task's fields and are delivered in onPostExecute.
     */
    private class VideoFeedRetriever extends AsyncTask<String, Void, String> {
        ArrayList<VideoFeedItem> newItems = new ArrayList<VideoFeedItem>();
        ArrayList<VideoFeedContainer> newContainers = new ArrayList<VideoFeedContainer>();
        ArrayList<Object> receivedObjects = new ArrayList<Object>();

        URL url;

        VideoFeedConfig feedConfig = new VideoFeedConfig();

        public VideoFeedRetriever(URL url) {
            this.url = url;
        }

        @Override
        protected String doInBackground(String... none)
        {

            // Clear objects
            this.receivedObjects.clear();

            // Reset timeout flag
            timedOut = false;

            String result = null;

            // Setup timeout
            int timeout = 10000;

            // Attempt connection
            try {
                URLConnection urlConnection = url.openConnection();
                // Connecting and reading each wait up to 10000 ms. A timeout raised before the
                // stream opens sets timedOut; one raised while reading lines is caught by the
                // inner handler, so result stays null and timedOut is not set.
                urlConnection.setConnectTimeout(timeout);
                urlConnection.setReadTimeout(timeout);

                InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                try {
                    String DEFAULT_ENCODING = "UTF-8";
                    // Each line gets a newline appended back, so the text keeps its line breaks
                    // for the JSON parser.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in, DEFAULT_ENCODING), 8);
                    StringBuilder sb = new StringBuilder();

                    String line;
                    while ((line = reader.readLine()) != null) {
                        sb.append(line).append("\n");
                    }
                    result = sb.toString();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            } catch (SocketTimeoutException e) {
                // Timed out
                timedOut = true;
            } catch (IOException e){
                e.printStackTrace();
            }

            if (result != null) {
                try {

                    // The expected shape is a top-level result object holding an items array and a
                    // config object. A missing key throws JSONException, which is logged and
                    // leaves receivedObjects with whatever was parsed up to that point.
                    JSONObject jsonObject = new JSONObject(result);
                    JSONObject resultObject = jsonObject.getJSONObject("result");
                    if (resultObject != null){
                        JSONArray itemsArray = resultObject.getJSONArray("items");

                        for (int i = 0; i < itemsArray.length(); i++){
                            JSONObject rawObject = itemsArray.getJSONObject(i);
                            // Items with no type, or with a type other than container or video,
                            // are skipped.
                            String objectType = "";
                            if (rawObject.has("type")){
                                objectType = rawObject.getString("type");
                            }

                            if (objectType.equals("container")){
                                VideoFeedContainer videoFeedContainer = new VideoFeedContainer();
                                videoFeedContainer.populateFromRaw(rawObject);

                                this.receivedObjects.add(videoFeedContainer);
                            } else if (objectType.equals("video")) {
                                VideoFeedItem videoFeedItem = new VideoFeedItem();
                                videoFeedItem.populateFromRaw(rawObject);

                                this.receivedObjects.add(videoFeedItem);
                            }
                        }

                        // A missing config key throws only after all items are added, so the items
                        // are still delivered with an unpopulated config.
                        JSONObject feedConfigRaw = resultObject.getJSONObject("config");
                        if (feedConfigRaw != null){
                            feedConfig.populateFromRaw(feedConfigRaw);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Runs on the main thread, so feedReceived can update views; feedReceived copies this
            // list into videoFeedArray.
            feedReceived(this.receivedObjects, this.feedConfig);
        }
    }
}
