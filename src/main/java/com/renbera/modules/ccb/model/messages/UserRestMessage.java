package com.renbera.modules.ccb.model.messages;

import com.renbera.modules.ccb.model.messages.response.Response;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * The CCB API's answer to the individual search and the individual created.
 */
@Root(name = "ccb_api", strict = false)
public class UserRestMessage extends RestMessage {

    /**
     * Typed as the base Response, so only errors and individuals are read from this answer.
     */
    @Element(required = false)
    public Response response;
}
