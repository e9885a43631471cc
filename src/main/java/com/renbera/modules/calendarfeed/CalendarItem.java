/*
 * Holds one calendar entry as a mutable bean and turns its Joda start and end times into display
 * and sharing strings. Setters fill the fields, and the formatting methods read start, end, title
 * and allDay each time they are called, so they reflect the latest values. A new item starts
 * displayed and not all-day.
 */
package com.renbera.modules.calendarfeed;

import java.net.URL;
import java.text.SimpleDateFormat;

import org.joda.time.DateTime;

/**
 * A single calendar entry with its times, details and links.
 *
 */
public class CalendarItem {

	private String title;
	private DateTime start;
	private DateTime end;
	private String description;
	private String location;
	private String group;
	private String email;
	private URL websiteLink;
	private URL registrationLink;
	/**
	 * Set to true by the constructor, so items are displayed unless a caller turns this off.
	 */
	private boolean displayed;
	private int calendar;
	private String identifier;
	private boolean allDay = false;
	
	public CalendarItem() {
		displayed = true;
	}
	
	public boolean isDisplayed() {
		return displayed;
	}
	
	public void setDisplayed(boolean displayed) {
		this.displayed = displayed;
	}
	
	public String getIdentifier() {
		return this.identifier;
	}
	
	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}
	
	public int getCalendar() {
		return calendar;
	}
	
	public void setCalendar(int calendar) {
		this.calendar = calendar;
	}
	
	public String getTitle() {
		return title;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	public DateTime getStart() {
		return start;
	}
	
	public void setStart(DateTime start) {
		this.start = start;
	}
	
	public DateTime getEnd() {
		return end;
	}
	
	public void setEnd(DateTime end) {
		this.end = end;
	}
	
	/**
	 * Formats the start with month, day and time and the end with time only, joined by an arrow;
	 * for a start at 3/5 9:00 AM and an end at 10:30 AM it gives "3/5, 9:00 AM → 10:30 AM".
	 * Without a start the result is empty even if an end is set, and without an end only the start
	 * part appears.
	 */
	public String getStartEndStringWithDate() {
		String timeString = "";
		
		if(start != null) {
			// SimpleDateFormat renders the instant from toDate in the JVM's default time zone, not
			// the zone carried by the DateTime.
			SimpleDateFormat sdf = new SimpleDateFormat("M/d, h:mm a");
			SimpleDateFormat sdf2 = new SimpleDateFormat("h:mm a");
			
			timeString += sdf.format(start.toDate());
			
			if(end != null) {
				timeString += " \u2192 " + sdf2.format(end.toDate());
			}
		} //endif start is set
		
		return timeString;
	}
	
	/**
	 * Same rules as getStartEndStringWithDate but with times only, for example "9:00 AM → 10:30
	 * AM".
	 */
	public String getStartEndString() {
		String timeString = "";
		
		if(start != null) {
			SimpleDateFormat sdf2 = new SimpleDateFormat("h:mm a");
			
			timeString += sdf2.format(start.toDate());
			
			if(end != null) {
				timeString += " \u2192 " + sdf2.format(end.toDate());
			} //end ends if
		} //endif start is set
		
		return timeString;
	}
	
	public boolean isAllDay() {
		return allDay;
	}
	
	public void setAllDay(boolean allDay) {
		this.allDay = allDay;
	}
	
	public String getDescription() {
		return description;
	}
	
	public void setDescription(String description) {
		this.description = description;
	}
	
	public String getLocation() {
		return location;
	}
	
	public void setLocation(String location ) {
		this.location = location;
	}
	
	public String getGroup() {
		return group;
	}
	
	public void setGroup(String group) {
		this.group = group;
	}
	
	public String getEmail() {
		return email;
	}
	
	public void setEmail(String email) {
		this.email = email;
	}
	
	public URL getWebsiteLink() {
		return websiteLink;
	}
	
	public void setWebsiteLink(URL websiteLink) {
		this.websiteLink = websiteLink;
	}
	
	public URL getRegistrationLink() {
		return registrationLink;
	}
	
	public void setRegistrationLink(URL registrationLink) {
		this.registrationLink = registrationLink;
	}
	
	//this is the string used to share an event
	public String getSharingString() {
		// Builds "title: " followed by either "All Day" or the start as full month name, day, year
		// and time.
		String shareString = "";
		
		shareString+= title + ": ";
		
		if(allDay)
			shareString += "All Day";
		else {
			// K is the hour in the 0–11 range, so half past noon prints as "0:30 PM".
			SimpleDateFormat sdf = new SimpleDateFormat("LLLL d, y - K:mm a");
			shareString+= sdf.format(start.toDate());
		}
			
		return shareString;
	}
	
}
