package com.renbera.modules.locations;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * One place of the location-info feed. Serializable, so it travels to LocationDetailActivity as an
 * intent extra.
 */
public class LocationDetails implements Serializable {

    /**
     * Unlike the other strings it has no default and stays null until populateFromRaw runs.
     */
    private String title;
    /**
     * Empty defaults keep getAddress() from printing "null" before the object is populated.
     */
    private String description = "";
    private String phone = "";
    private String street = "";
    private String city = "";
    private String state = "";
    private String zip = "";
    private double addressLatitude;
    private double addressLongitude;

    /**
     * Fills the fields from one item of the feed: {"title", "description", "phone", "address":
     * {"street", "city", "state", "zip", "latitude", "longitude"}}. A missing title, address or
     * coordinate throws; the other keys are optional.
     */
    public void populateFromRaw(JSONObject raw) throws JSONException {
        title = raw.getString("title");
        // optString gives "" for a missing key, so the optional fields stay non-null.
        description = raw.optString("description");
        phone = raw.optString("phone");
        JSONObject address = raw.getJSONObject("address");
        street = address.optString("street");
        city = address.optString("city");
        state = address.optString("state");
        zip = address.optString("zip");
        // getDouble also accepts a number sent as a string, e.g. "40.7"; on a throw, the fields
        // read earlier stay set.
        addressLatitude = address.getDouble("latitude");
        addressLongitude = address.getDouble("longitude");
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getPhone() {
        return phone;
    }

    /** The street line, then "city, state zip" on a second line. */
    public String getAddress() {
        // With every part empty this gives "\n,  ", since the separators are always written.
        return street + "\n" + city + ", " + state + " " + zip;
    }

    public double getAddressLatitude() {
        return addressLatitude;
    }

    public double getAddressLongitude() {
        return addressLongitude;
    }
}
