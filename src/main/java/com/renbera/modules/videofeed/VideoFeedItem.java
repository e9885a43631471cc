/*
 * Holds one video's metadata and fills it from a JSON object: populateFromRaw calls one "WithRaw"
 * setter per field, and each copies a value only when its key is present and not JSON null. Absent
 * keys, null values and values that fail conversion leave the field as it was, so strings stay
 * null and counts stay 0 on a new item. The created timestamp goes through convertDateString,
 * which accepts a full ISO-style date-time or a plain date. VideoFeedDisplayActivity reads the
 * title, created date, description, provider and embed HTML to build its screen.
 */
package com.renbera.modules.videofeed;

import java.util.ArrayList;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.DateTimeFormatterBuilder;
import org.joda.time.format.DateTimeParser;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * VideoFeedItem
 * 
 * Represents a video feed item.
 *
 */

public class VideoFeedItem {

    /**
     * Text fields start as null and stay null for any key the JSON lacks, so readers must check
     * for null.
     */
    private String ID = null;
    private String type = null;
    private String title = null;
    private String provider = null;
    /**
     * Null both when the JSON has no "created" key and when its text matches neither accepted
     * pattern.
     */
    private DateTime createdDate = null;
    private String videoDescription = null;
    private String thumbnailSmall = null;
    private String thumbnailMedium = null;
    private String thumbnailLarge = null;
    private String embedUri = null;
    private String embedHtml = null;
    /**
     * Numeric fields have no "unset" marker: a missing key and a real count of zero both read as
     * 0.
     */
    private int likes;
    private int plays;
    private int comments;
    private int duration;
    private int width;
    private int height;

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    /**
     * Every WithRaw setter follows this pattern: has() plus isNull() skips both a missing key and
     * an explicit JSON null, and a JSONException is only printed, leaving the previous value in
     * place.
     */
    public void setIDWithRaw(JSONObject rawData) {
        if(rawData.has("id") && !rawData.isNull("id")) {
            try {
                setID(rawData.getString("id"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public void setProviderWithRaw(JSONObject rawData) {
        if(rawData.has("provider") && !rawData.isNull("provider")) {
            try {
                setProvider(rawData.getString("provider"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setTypeWithRaw(JSONObject rawData) {
        if(rawData.has("type") && !rawData.isNull("type")) {
            try {
                setType(rawData.getString("type"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleWithRaw(JSONObject rawData) {
        if(rawData.has("title") && !rawData.isNull("title")) {
            try {
                setTitle(rawData.getString("title"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public DateTime getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(DateTime createdDate) {
        this.createdDate = createdDate;
    }

    /**
     * Unlike the other setters, this one overwrites even on bad input, because convertDateString
     * returns null for text it can't parse. An earlier valid date is then cleared.
     */
    public void setCreatedDateWithRaw(JSONObject rawData) {
        if(rawData.has("created") && !rawData.isNull("created")) {
            try {
                setCreatedDate(convertDateString(rawData.getString("created")));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public String getVideoDescription() {
        return videoDescription;
    }

    public void setVideoDescription(String videoDescription) {
        this.videoDescription = videoDescription;
    }

    /**
     * A JSON null is skipped here, so the field stays null. VideoFeedDisplayActivity also ignores
     * the literal text "null" in case the feed sends it as a string.
     */
    public void setVideoDescriptionWithRaw(JSONObject rawData) {
        if(rawData.has("description") && !rawData.isNull("description")) {
            try {
                setVideoDescription(rawData.getString("description"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public String getThumbnailSmall() {
        return thumbnailSmall;
    }

    public void setThumbnailSmall(String thumbnailSmall) {
        this.thumbnailSmall = thumbnailSmall;
    }

    public void setThumbnailSmallWithRaw(JSONObject rawData) {
        if(rawData.has("thumbnailSmall") && !rawData.isNull("thumbnailSmall")) {
            try {
                setThumbnailSmall(rawData.getString("thumbnailSmall"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public String getThumbnailMedium() {
        return thumbnailMedium;
    }

    public void setThumbnailMedium(String thumbnailMedium) {
        this.thumbnailMedium = thumbnailMedium;
    }

    public void setThumbnailMediumWithRaw(JSONObject rawData) {
        if(rawData.has("thumbnailMedium") && !rawData.isNull("thumbnailMedium")) {
            try {
                setThumbnailMedium(rawData.getString("thumbnailMedium"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public String getThumbnailLarge() {
        return thumbnailLarge;
    }

    public void setThumbnailLarge(String thumbnailLarge) {
        this.thumbnailLarge = thumbnailLarge;
    }

    public void setThumbnailLargeWithRaw(JSONObject rawData) {
        if(rawData.has("thumbnailLarge") && !rawData.isNull("thumbnailLarge")) {
            try {
                setThumbnailLarge(rawData.getString("thumbnailLarge"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public String getEmbedUri() {
        return embedUri;
    }

    public void setEmbedUri(String embedUri) {
        this.embedUri = embedUri;
    }

    public void setEmbedUriWithRaw(JSONObject rawData) {
        if(rawData.has("embedUri") && !rawData.isNull("embedUri")) {
            try {
                setEmbedUri(rawData.getString("embedUri"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public String getEmbedHtml() {
        return embedHtml;
    }

    public void setEmbedHtml(String embedHtml) {
        this.embedHtml = embedHtml;
    }

    public void setEmbedHtmlWithRaw(JSONObject rawData) {
        if(rawData.has("embedHtml") && !rawData.isNull("embedHtml")) {
            try {
                setEmbedHtml(rawData.getString("embedHtml"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public int getLikes() {
        return likes;
    }

    public void setLikes(int likes) {
        this.likes = likes;
    }

    /**
     * getInt must convert the value to an int. If it cannot, a JSONException is thrown, printed
     * and swallowed, and likes keeps its earlier value.
     */
    public void setLikesWithRaw(JSONObject rawData) {
        if(rawData.has("likes") && !rawData.isNull("likes")) {
            try {
                setLikes(rawData.getInt("likes"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public int getPlays() {
        return plays;
    }

    public void setPlays(int plays) {
        this.plays = plays;
    }

    public void setPlaysWithRaw(JSONObject rawData) {
        if(rawData.has("plays") && !rawData.isNull("plays")) {
            try {
                setPlays(rawData.getInt("plays"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public int getComments() {
        return comments;
    }

    public void setComments(int comments) {
        this.comments = comments;
    }

    public void setCommentsWithRaw(JSONObject rawData) {
        if(rawData.has("comments") && !rawData.isNull("comments")) {
            try {
                setComments(rawData.getInt("comments"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setDurationWithRaw(JSONObject rawData) {
        if(rawData.has("duration") && !rawData.isNull("duration")) {
            try {
                setDuration(rawData.getInt("duration"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setWidthWithRaw(JSONObject rawData) {
        if(rawData.has("width") && !rawData.isNull("width")) {
            try {
                setWidth(rawData.getInt("width"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setHeightWithRaw(JSONObject rawData) {
        if(rawData.has("height") && !rawData.isNull("height")) {
            try {
                setHeight(rawData.getInt("height"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fields are only added or overwritten, never reset. Reusing one item for a second JSON object
     * keeps values from the first wherever the second lacks a key, except for the created date on
     * unparseable text.
     */
    public void populateFromRaw(JSONObject rawData) {
        setIDWithRaw(rawData);
        setProviderWithRaw(rawData);
        setTypeWithRaw(rawData);
        setTitleWithRaw(rawData);
        setVideoDescriptionWithRaw(rawData);
        setCreatedDateWithRaw(rawData);
        setThumbnailSmallWithRaw(rawData);
        setThumbnailMediumWithRaw(rawData);
        setThumbnailLargeWithRaw(rawData);
        setEmbedUriWithRaw(rawData);
        setEmbedHtmlWithRaw(rawData);
        setLikesWithRaw(rawData);
        setPlaysWithRaw(rawData);
        setCommentsWithRaw(rawData);
        setDurationWithRaw(rawData);
        setHeightWithRaw(rawData);
        setWidthWithRaw(rawData);
    }

    /**
     * convertDateString
     *
     * Given a string containing a datetime in specific formats, convert to joda datetime.
     *
     * Current formats supported:
     *
     * - yyyy-MM-dd'T'HH:mm:ssZ - 2012-07-17T03:25:30+0000
     * - yyyy-MM-dd - 2012-09-10
     *
     * @param timestamp A string of the timestamp to convert
     * @return Joda DateTime
     */
    private DateTime convertDateString(String timestamp) {
        // The two accepted layouts are a full timestamp with a numeric offset, such as
        // 2012-07-17T03:25:30+0000, and a bare date, such as 2012-09-10.
        ArrayList<DateTimeParser> parsers = new ArrayList<>();
        parsers.add(DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ssZ").getParser());
        parsers.add(DateTimeFormat.forPattern("yyyy-MM-dd").getParser());
        // The printer argument is null, so this formatter can only parse. Display code formats the
        // DateTime itself with its own pattern.
        DateTimeFormatter formatter = new DateTimeFormatterBuilder().append(null, parsers.toArray(new DateTimeParser[parsers.size()])).toFormatter();

        DateTime parsedTime = null;
        try {
            // Joda returns the parsed instant in the default time zone. 2012-09-10 becomes
            // midnight local time. 2012-07-17T03:25:30+0000 becomes that instant shifted to the
            // local zone, so in a zone five hours behind UTC it shows as 07/16/2012 in the
            // MM/dd/yyyy display. Text matching neither pattern throws IllegalArgumentException.
            parsedTime = formatter.parseDateTime(timestamp);
        } catch (UnsupportedOperationException ex) {
            ex.printStackTrace();
        } catch (IllegalArgumentException iaex) {
            /* if any of the parsing fails, an IllegalArgumentException is thrown so need to catch that */
            iaex.printStackTrace();
        }

        // Callers receive null after either caught exception and must treat that as "no date".
        return parsedTime;
    }
}
