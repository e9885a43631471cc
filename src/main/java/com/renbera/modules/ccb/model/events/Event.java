package com.renbera.modules.ccb.model.events;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

import java.io.Serializable;

/**
 * A CCB event: an item of the calendar list (one date of an event) or the event of an event
 * profile.
 */
@Root(name = "event", strict = false)
public class Event implements Serializable {

    /**
     * Every field is optional and the root is not strict, so one class parses both a calendar list
     * item and a profile event; absent fields stay null.
     */
    @Attribute(required = false)
    public String id;

    // calendar list
    @Element(required = false)
    public String date;

    @Element(required = false)
    public EventName event_name;

    @Element(required = false)
    public String start_time;

    // event profile
    @Element(required = false)
    public String name;

    @Element(required = false)
    public String description;

    @Element(required = false)
    public String start_datetime;

    @Element(required = false)
    public String end_datetime;

    @Element(required = false)
    public String location;

    /**
     * The event's name, with the event's id in its ccb_id attribute.
     */
    @Root(strict = false)
    public static class EventName implements Serializable {

        /**
         * Read as a string; CCBCalendarActivity parses it to an int for the profile request.
         */
        @Attribute(required = false)
        public String ccb_id;

        @Text(required = false)
        public String value;
    }
}
