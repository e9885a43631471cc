/*
 * A mutable holder for one track, with a getter and a setter per field and no checks. Its images
 * are AudioImage locations, not loaded pictures, so a usable address comes from
 * AudioImage.getURLString, which can itself be null. Code reading any field has to handle null.
 */
package com.renbera.modules.audio;

import org.joda.time.DateTime;

/**
 * One track of the audio feed; every field is null unless the matching key was in the feed.
 */
public class AudioItem {
    /**
     * Kept as text; nothing here parses or compares it.
     */
    private String id;
    private String title;
    private String author;
    private String description;
    /**
     * A Joda DateTime; AudioArrayAdapter formats it for the row and shows an empty date when it is
     * null.
     */
    private DateTime date;
    private AudioImage image;
    /**
     * A second AudioImage, kept apart from image and set on its own.
     */
    private AudioImage squareImage;
    private AudioPlaylist playlist;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public DateTime getDate() {
        return date;
    }

    public void setDate(DateTime date) {
        this.date = date;
    }

    public AudioImage getImage() {
        return image;
    }

    public void setImage(AudioImage image) {
        this.image = image;
    }

    public AudioImage getSquareImage() {
        return squareImage;
    }

    public void setSquareImage(AudioImage squareImage) {
        this.squareImage = squareImage;
    }

    public AudioPlaylist getPlaylist() {
        return playlist;
    }

    public void setPlaylist(AudioPlaylist playlist) {
        this.playlist = playlist;
    }
}
