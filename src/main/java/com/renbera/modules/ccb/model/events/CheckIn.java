package com.renbera.modules.ccb.model.events;

import java.io.Serializable;

/**
 * A registration to an event at the vendor's registration API (JSON).
 */
public class CheckIn implements Serializable {

    public String id;
    public String name;
    public String email;
    public String event_name;
    public String event_timestamp;
    public String ccb_id;
    /**
     * The counts are kept as strings, like every other field here.
     */
    public String count_adult;
    public String count_child;
    public String comments;
}
