package com.renbera.modules.videofeed;

import java.util.ArrayList;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * VideoFeedContainer
 *
 * A feed entry of type "container": a titled group whose "items" are videos and further
 * containers, shown by a child VideoFeedActivity.
 *
 */

public class VideoFeedContainer {

    private String ID = null;
    private String title = null;
    private DateTime createdDate = null;
    private String thumbnailLarge = null;
    /**
     * Holds VideoFeedContainer and VideoFeedItem objects in feed order, so a reader has to check
     * each element's class.
     */
    private ArrayList<Object> videoFeedItems = new ArrayList<Object>();

    public String getID() {
        return ID;
    }

    public String getTitle() {
        return title;
    }

    public DateTime getCreatedDate() {
        return createdDate;
    }

    public String getThumbnailLarge() {
        return thumbnailLarge;
    }

    public ArrayList<Object> getVideoFeedItems() {
        return videoFeedItems;
    }

    /**
     * The keys shared with videos (id, title, created, thumbnailLarge) are read the way a
     * VideoFeedItem reads them; children of an unknown type are skipped, as in the top feed.
     */
    public void populateFromRaw(JSONObject rawData) {
        // Reading through a VideoFeedItem means any change to how it reads those keys carries over
        // here.
        VideoFeedItem header = new VideoFeedItem();
        header.populateFromRaw(rawData);
        ID = header.getID();
        title = header.getTitle();
        createdDate = header.getCreatedDate();
        thumbnailLarge = header.getThumbnailLarge();

        // Cleared first, so populating the same container twice doesn't append its items again.
        videoFeedItems.clear();
        JSONArray rawItems = rawData.optJSONArray("items");
        // A missing "items" key, or one that isn't an array, leaves an empty container rather than
        // failing.
        if (rawItems == null) {
            return;
        }
        try {
            for (int i = 0; i < rawItems.length(); i++) {
                JSONObject rawObject = rawItems.getJSONObject(i);
                // A missing type gives "", which matches neither branch, so the entry is skipped.
                String objectType = rawObject.optString("type");

                if (objectType.equals("container")) {
                    VideoFeedContainer videoFeedContainer = new VideoFeedContainer();
                    // Recursion follows the nesting, so each level of containers adds a stack
                    // frame.
                    videoFeedContainer.populateFromRaw(rawObject);
                    videoFeedItems.add(videoFeedContainer);
                } else if (objectType.equals("video")) {
                    VideoFeedItem videoFeedItem = new VideoFeedItem();
                    videoFeedItem.populateFromRaw(rawObject);
                    videoFeedItems.add(videoFeedItem);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
