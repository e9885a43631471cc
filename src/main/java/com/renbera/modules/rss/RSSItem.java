/*
 * Mutable holder for a feed entry's title, dates, content, summary and link, with a plain getter
 * and setter per field and no checks.
 */
package com.renbera.modules.rss;

import org.joda.time.DateTime;

/**
 * One entry of an RSS or Atom feed; every field stays null until the parser meets its element.
 */
public class RSSItem {

	private String title;
	/**
	 * Set separately from publishedString, so either can be null while the other is set.
	 */
	private DateTime published;
	private String publishedString;
	private String content;
	private String summaryString;
	private String link;

	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public DateTime getPublished() {
		return published;
	}
	public void setPublished(DateTime published) {
		this.published = published;
	}
	public String getPublishedString() {
		return publishedString;
	}
	public void setPublishedString(String publishedString) {
		this.publishedString = publishedString;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getSummaryString() {
		return summaryString;
	}
	public void setSummaryString(String summaryString) {
		this.summaryString = summaryString;
	}
	public String getLink() {
		return link;
	}
	public void setLink(String link) {
		this.link = link;
	}

}
