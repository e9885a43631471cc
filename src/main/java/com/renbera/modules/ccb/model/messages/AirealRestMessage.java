package com.renbera.modules.ccb.model.messages;

import com.renbera.modules.ccb.model.events.CheckIn;

import java.util.List;

/**
 * The answer of the vendor's registration API: the HTTP response of a check-in or a cancel, or the
 * registrations found (JSON).
 */
public class AirealRestMessage extends RestMessage {

    /**
     * Transient, so it is left out when this message is serialized; list holds the parsed
     * registrations.
     */
    public transient retrofit.client.Response response;
    public List<CheckIn> list;
}
