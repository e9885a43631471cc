/*
 * Holds one podcast episode's fields as PodcastActivity's retriever parses them from the feed
 * JSON. Every field starts null and stays null when its key is absent. The activity keeps an item
 * only when both name and date are set, the adapter shows the name and date, and a tap plays the
 * file.
 */
package com.renbera.modules.podcast;

import android.net.Uri;

import org.joda.time.DateTime;

public class PodcastItem {

	/**
	 * Audio location handed to the player intent.
	 */
	private Uri file;
	private String name;
	private String longDescription;
	/**
	 * Parsed from the "date" text; null when the text does not match the pattern.
	 */
	private DateTime date;
	/**
	 * This and the next three fields come from the full, guid, podcastId and itemId keys of the
	 * nested "itunes" object.
	 */
	private Uri iTunesFull;
	private String iTunesGuid;
	private String iTunesPodcastId;
	private String iTunesItemId;
	
	public Uri getFile() {
		return file;
	}
	public void setFile(Uri file) {
		this.file = file;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getLongDescription() {
		return longDescription;
	}
	public void setLongDescription(String longDescription) {
		this.longDescription = longDescription;
	}
	public DateTime getDate() {
		return date;
	}
	public void setDate(DateTime date) {
		this.date = date;
	}
	public Uri getiTunesFull() {
		return iTunesFull;
	}
	public void setiTunesFull(Uri iTunesFull) {
		this.iTunesFull = iTunesFull;
	}
	public String getiTunesGuid() {
		return iTunesGuid;
	}
	public void setiTunesGuid(String iTunesGuid) {
		this.iTunesGuid = iTunesGuid;
	}
	public String getiTunesPodcastId() {
		return iTunesPodcastId;
	}
	public void setiTunesPodcastId(String iTunesPodcastId) {
		this.iTunesPodcastId = iTunesPodcastId;
	}
	public String getiTunesItemId() {
		return iTunesItemId;
	}
	public void setiTunesItemId(String iTunesItemId) {
		this.iTunesItemId = iTunesItemId;
	}
	
	
}
