package com.renbera.modules.ccb.model.messages;

import com.renbera.modules.ccb.model.messages.response.Response;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * The CCB API's answer to a login (the individual of the login and password) and to an event
 * check-in.
 */
@Root(name = "ccb_api", strict = false)
public class CheckInRestMessage extends RestMessage {

    /**
     * Optional, so a reply without a response element still parses and leaves this null; callers
     * check for that.
     */
    @Element(required = false)
    public Response response;
}
