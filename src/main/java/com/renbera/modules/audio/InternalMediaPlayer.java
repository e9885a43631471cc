package com.renbera.modules.audio;

import android.media.MediaPlayer;

/**
 * The app-wide player (one per process, from ApplicationHandler.getMediaPlayer); it remembers the
 * id of the feed item it was loaded with, so the list screen can tell which track is playing.
 */
public class InternalMediaPlayer extends MediaPlayer {

    /**
     * Null until setItemId is called; MediaPlayer's own reset does not touch it.
     */
    private String itemId;

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }
}
