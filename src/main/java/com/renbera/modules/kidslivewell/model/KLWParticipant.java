package com.renbera.modules.kidslivewell.model;

import java.io.Serializable;
import java.util.List;

/**
 * A participating restaurant, parsed by Gson from the JSON results of the clients and locations
 * services (field names are the JSON keys); a location search adds its street address,
 * coordinates and distance in miles.
 */
public class KLWParticipant implements Serializable {

    /**
     * Fixed at 1 so that serialized participants stay readable after fields are added; change it
     * only when the serialized form becomes incompatible.
     */
    private static final long serialVersionUID = 1L;

    public String client_code;
    public String client_name;
    public String kidsContent;
    public String logoLink;
    public String mainImageLink;
    public String largeImageLink;
    public String website;
    public String street;
    public String city;
    public String state;
    public String zip;
    public String lat;
    public String lng;
    public String distance;

    /** Locations of the same restaurant found by the same search, set by the search screen */
    private List<KLWParticipant> nearbyParticipants;

    /**
     * Null until setNearbyParticipants is called; nothing in this class fills it.
     */
    public List<KLWParticipant> getNearbyParticipants() {
        return nearbyParticipants;
    }

    public void setNearbyParticipants(List<KLWParticipant> nearbyParticipants) {
        this.nearbyParticipants = nearbyParticipants;
    }

    /**
     * A copy of the restaurant's own data, without its nearby locations.
     */
    public KLWParticipant copy() {
        // Only the JSON fields are copied; nearbyParticipants stays null in the copy.
        KLWParticipant c = new KLWParticipant();
        c.client_code = client_code;
        c.client_name = client_name;
        c.kidsContent = kidsContent;
        c.logoLink = logoLink;
        c.mainImageLink = mainImageLink;
        c.largeImageLink = largeImageLink;
        c.website = website;
        c.street = street;
        c.city = city;
        c.state = state;
        c.zip = zip;
        c.lat = lat;
        c.lng = lng;
        c.distance = distance;
        return c;
    }

    @Override
    public String toString() {
        // Coordinates are the service's text as received; missing ones print as "null".
        return client_code + " " + client_name + " (" + lat + "," + lng + ")";
    }
}
