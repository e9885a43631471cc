package com.renbera.modules.ccb.model.messages.response;

import com.renbera.modules.ccb.model.smallgroups.SmallGroup;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.List;

/**
 * The response of the group search lists and the group search (items) and of the group profile
 * (groups).
 */
@Root(name = "response", strict = false)
public class GroupsResponse extends Response {

    /**
     * Null, not empty, when absent; the group finder puts an empty list in its place before
     * reading it.
     */
    @ElementList(entry = "item", required = false)
    public List<SmallGroup> items;

    @ElementList(entry = "group", required = false)
    public List<SmallGroup> groups;
}
