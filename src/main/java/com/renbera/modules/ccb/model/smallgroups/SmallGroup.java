package com.renbera.modules.ccb.model.smallgroups;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

import java.io.Serializable;

/**
 * An item of the group search lists (area, meeting day, meeting time, group type), a group found
 * by the group search, or the group of a group profile.
 */
@Root(name = "item", strict = false)
public class SmallGroup implements Serializable {

    /**
     * name is shown in the lists and spinners, and item_id picks the profile to load. The
     * remaining fields fill the profile dialog, which skips any that are null.
     */
    @Element(required = false)
    public String item_id;

    @Element(required = false)
    public String name;

    @Element(required = false)
    public String description;

    @Element(required = false)
    public String grouptype_name;

    @Element(required = false)
    public String area_name;

    @Element(required = false)
    public String meet_day_name;

    @Element(required = false)
    public String meet_time_name;

    @Element(required = false)
    public String owner_name;
}
