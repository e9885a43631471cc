package com.renbera.modules.ccb.model.messages.response;

import com.renbera.modules.ccb.model.events.Event;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.List;

/**
 * The response of the calendar list (items, one per event date) and of the event profile (events).
 */
@Root(name = "response", strict = false)
public class EventsResponse extends Response {

    /**
     * Both lists stay null, not empty, when the answer lacks their elements, so callers check them
     * before use.
     */
    @ElementList(entry = "item", required = false)
    public List<Event> items;

    @ElementList(entry = "event", required = false)
    public List<Event> events;
}
