package com.renbera.modules.ccb.model.messages;

import com.renbera.modules.ccb.model.messages.response.EventsResponse;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * The CCB API's answer to the calendar list and the event profile.
 */
@Root(name = "ccb_api", strict = false)
public class EventsRestMessage extends RestMessage {

    /**
     * Left null when the ccb_api document has no response element, so callers check it before use.
     */
    @Element(required = false)
    public EventsResponse response;
}
