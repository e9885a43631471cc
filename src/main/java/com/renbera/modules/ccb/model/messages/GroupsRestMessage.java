package com.renbera.modules.ccb.model.messages;

import com.renbera.modules.ccb.model.messages.response.GroupsResponse;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * The CCB API's answer to the group search lists, the group search and the group profile.
 */
@Root(name = "ccb_api", strict = false)
public class GroupsRestMessage extends RestMessage {

    /**
     * Null when the answer has no response element, which the group finder treats as a failure.
     */
    @Element(required = false)
    public GroupsResponse response;
}
