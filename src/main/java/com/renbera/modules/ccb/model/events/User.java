package com.renbera.modules.ccb.model.events;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

import java.io.Serializable;

/**
 * A CCB individual: read from the API's individual elements, and the form data of the sign-up,
 * password reset and login screens.
 */
@Root(name = "individual", strict = false)
public class User implements Serializable {

    @Attribute(required = false)
    public String id;

    @Element(required = false)
    public String full_name;

    @Element(required = false)
    public String first_name;

    @Element(required = false)
    public String last_name;

    @Element(required = false)
    public String email;

    @Element(required = false)
    public String active;

    /**
     * The fields from here on are not XML-mapped, so parsing leaves them null; only code sets
     * them.
     */
    public String name;
    public String password;
    public String gender;
    public String birthday;
    public String anniversary;
    public String membership_date;
    public String mailing_street_address;
    public String mailing_city;
    public String mailing_state;
    public String mailing_zip;
    public String contact_phone;
}
