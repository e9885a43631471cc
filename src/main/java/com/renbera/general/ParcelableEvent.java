/*
 * Carries an Event across Android parcels: the Event constructor copies its scalar fields and its
 * non-empty URL, contact and detail lists into the fields here, writeToParcel serializes them, the
 * Parcel constructor rebuilds them through readFromParcel, and convertToEvent turns the result
 * back into an Event. The parcel layout is one int and ten strings in a fixed order, followed by
 * optional sections, each opened and closed by a marker string, and the whole ends with "End
 * data". Writer and reader share only these marker texts and the field order, so a change to one
 * must be made identically in the other. CREATOR is the hook Android uses to rebuild instances.
 */
package com.renbera.general;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.renbera.general.api.Contact;
import com.renbera.general.api.ContactDetails;
import com.renbera.general.api.Detail;
import com.renbera.general.api.DetailValues;
import com.renbera.general.api.Event;
import com.renbera.general.api.Image;
import com.renbera.general.api.ItemDetails;
import com.renbera.general.api.Url;
import com.renbera.general.api.UrlList;

import java.util.ArrayList;

public class ParcelableEvent implements Parcelable {

    private int record;
    private String eventName;
    private String eventStart;
    private String eventEnd;
    private String eventLocAddr1;
    private String eventLocAddr2;
    private String eventLocCity;
    private String eventLocState;
    private String eventLocZip;
    private String eventLocation;
    /**
     * Filled from the event's location string in the Event constructor and handed back through
     * setEventLocationString in convertToEvent.
     */
    private String eventPlace;
    /**
     * The three list fields and eventImage stay null, not empty, when the source had nothing, and
     * every later method tests for null before using them.
     */
    private ArrayList<Url> eventUrls;
    private Image eventImage;
    private ArrayList<Contact> eventContacts;
    private ArrayList<Detail> eventDetails;

    /**
     * @param e the event
     */
    public ParcelableEvent(Event e) {
        setRecord(e.getRecord());
        setEventName(e.getEventName());
        setEventStart(e.getEventStart());
        setEventEnd(e.getEventEnd());
        setEventLocAddr1(e.getEventLocAddr1());
        setEventLocAddr2(e.getEventLocAddr2());
        setEventLocCity(e.getEventLocCity());
        setEventLocState(e.getEventLocState());
        setEventLocZip(e.getEventLocZip());
        setEventLocation(e.getEventLocation());
        setEventPlace(e.getEventLocationString());

        // A list is built only when the source container exists and has items, so an empty source
        // list leaves the field null. The loop copies references, so the Url objects are shared
        // with the source event.
        if((e.getEventUrls() != null) && (!e.getEventUrls().getItem().isEmpty())) {
            eventUrls = new ArrayList<Url>();
            for(Url u : e.getEventUrls().getItem()) {
                eventUrls.add(u);
            }
        }

        // The Image reference itself is kept, not copied.
        if(e.getEventImage() != null) {
            eventImage = e.getEventImage();
        }
        if((e.getEventContacts() != null) && (!e.getEventContacts().getItem().isEmpty())) {
            eventContacts = new ArrayList<Contact>();
            for(Contact c : e.getEventContacts().getItem()) {
                eventContacts.add(c);
            }
        }

        if((e.getEventDetails() != null) && (!e.getEventDetails().getItem().isEmpty())) {
            eventDetails = new ArrayList<Detail>();
            for(Detail d : e.getEventDetails().getItem()) {
                eventDetails.add(d);
            }
        }
    }

    /**
     * @param in parcel of the data
     */
    public ParcelableEvent(Parcel in) {
        // Android calls this through CREATOR, and readFromParcel fills every field.
        readFromParcel(in);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The int and ten strings go first in a fixed order, and readFromParcel reads them back by
        // position.
        dest.writeInt(getRecord());
        dest.writeString(getEventName());
        dest.writeString(getEventStart());
        dest.writeString(getEventEnd());
        dest.writeString(getEventLocAddr1());
        dest.writeString(getEventLocAddr2());
        dest.writeString(getEventLocCity());
        dest.writeString(getEventLocState());
        dest.writeString(getEventLocZip());
        dest.writeString(getEventLocation());
        dest.writeString(getEventPlace());

        // Each URL is written as a title string followed by a link string between the two markers.
        // readFromParcel pairs them back the same way, so both strings must always be written.
        if((eventUrls != null) && (!eventUrls.isEmpty())) {
            dest.writeString("Begin event Urls");
            for(Url u: eventUrls) {
                dest.writeString(u.getUrlTitle());
                dest.writeString(u.getUrlLink());
            }
            dest.writeString("End evnt Urls");
        }

        if(eventImage != null) {
            dest.writeString("Begin Image");
            // Only the image data string crosses the parcel, so other Image state is not carried.
            dest.writeString(eventImage.getImgData());
            dest.writeString("End Image");
        }

        if((eventContacts != null) && (!eventContacts.isEmpty())) {
            dest.writeString("Begin Event Contacts");
            for(Contact c: eventContacts) {
                dest.writeString(c.getContactType());
                dest.writeString(c.getContactValue());
            }
            dest.writeString("End Event Contacts");
        }

        if((eventDetails != null) && (!eventDetails.isEmpty())) {
            dest.writeString("Begin Event Details");
            // Each detail writes its type, then every value, then the endDetailValues terminator.
            // For example, a detail of type Hours with values 9am and 5pm becomes Hours, 9am, 5pm,
            // endDetailValues. getDetailValues must not be null here.
            for(Detail d: eventDetails) {
                dest.writeString(d.getDetailType());

                for(String str: d.getDetailValues().getItem()) {
                    dest.writeString(str);
                }
                dest.writeString("endDetailValues");
            }
            dest.writeString("End Event Details");
        }

        // This terminator stops the reader's section loop, so it must be written even when no
        // optional section was.
        dest.writeString("End data");
    }

    /**
     * @return converted aware event
     */
    public Event convertToEvent() {
        // Builds a fresh Event on each call. List items and the image are added by reference, so
        // changes to them show in both objects.
        Event e = new Event();
        e.setRecord(this.getRecord());
        e.setEventName(this.getEventName());
        e.setEventStart(this.getEventStart());
        e.setEventEnd(this.getEventEnd());
        e.setEventLocAddr1(this.getEventLocAddr1());
        e.setEventLocAddr2(this.getEventLocAddr2());
        e.setEventLocCity(this.getEventLocCity());
        e.setEventLocState(this.getEventLocState());
        e.setEventLocZip(this.getEventLocZip());
        e.setEventLocation(this.getEventLocation());
        e.setEventLocationString(this.getEventPlace());
        if((eventUrls != null) && (!eventUrls.isEmpty())) {
            // Creates the container only when the new Event has none, then appends into its item
            // list.
            if(e.getEventUrls() == null) {
                e.setEventUrls(new UrlList());
            }
            for(Url u: eventUrls) {
                e.getEventUrls().getItem().add(u);
            }
        }
        if(eventImage != null) {
            e.setEventImage(eventImage);
        }
        if((eventContacts != null) && (!eventContacts.isEmpty())) {
            if(e.getEventContacts() == null) {
                e.setEventContacts(new ContactDetails());
            }
            for(Contact c: eventContacts) {
                e.getEventContacts().getItem().add(c);
            }
        }

        if((eventDetails != null) && (!eventDetails.isEmpty())) {
            if(e.getEventDetails() == null) {
                e.setEventDetails(new ItemDetails());
            }
            for(Detail d: eventDetails) {
                e.getEventDetails().getItem().add(d);
            }
        }

        return e;
    }

    private void readFromParcel(Parcel in) {
        // Reads back in exactly the order writeToParcel wrote, so the eleven leading values land
        // in the right fields.
        setRecord(in.readInt());
        setEventName(in.readString());
        setEventStart(in.readString());
        setEventEnd(in.readString());
        setEventLocAddr1(in.readString());
        setEventLocAddr2(in.readString());
        setEventLocCity(in.readString());
        setEventLocState(in.readString());
        setEventLocZip(in.readString());
        setEventLocation(in.readString());
        setEventPlace(in.readString());

        // After the fixed fields, each string read is a section marker. The loop dispatches on it
        // until End data, and a marker it does not recognise is logged and skipped.
        String nextLine = in.readString();
        while(!nextLine.contentEquals("End data")) {
            Log.d("PE", "Reading: " + nextLine);
            // Reads title/link pairs until the closing marker. The list is created lazily on the
            // first pair, so a section with no pairs leaves it null.
            if(nextLine.contentEquals("Begin event Urls")) {
                nextLine = in.readString();
                while(!"End evnt Urls".equals(nextLine)) {
                    if(eventUrls == null)
                        eventUrls = new ArrayList<Url>();
                    Url u = new Url();
                    u.setUrlTitle(nextLine);
                    u.setUrlLink(in.readString());
                    eventUrls.add(u);
                    nextLine = in.readString();
                }
            } else if(nextLine.contentEquals("Begin Image")) {
                if(eventImage == null)
                    eventImage = new Image();
                // The single data string follows the Begin marker directly.
                eventImage.setImgData(in.readString());
                // skip the "End Image" marker
                in.readString();
            } else if(nextLine.contentEquals("Begin Event Contacts")) {
                nextLine = in.readString();
                while(!"End Event Contacts".equals(nextLine)) {
                    Contact c = new Contact();
                    c.setContactType(nextLine);
                    c.setContactValue(in.readString());
                    if(eventContacts == null) {
                        eventContacts = new ArrayList<Contact>();
                    }
                    eventContacts.add(c);
                    nextLine = in.readString();
                }
            } else if(nextLine.contentEquals("Begin Event Details")) {
                nextLine = in.readString();
                // The outer loop reads a detail type and the inner loop collects values until
                // endDetailValues. The next read then yields either another type or the section's
                // closing marker.
                while(!"End Event Details".equals(nextLine)) {
                    Detail d = new Detail();
                    d.setDetailType(nextLine);
                    DetailValues dv = new DetailValues();
                    nextLine = in.readString();
                    while(!"endDetailValues".equals(nextLine)) {
                        dv.getItem().add(nextLine);
                        nextLine = in.readString();
                    }
                    d.setDetailValues(dv);
                    if(eventDetails == null) {
                        eventDetails = new ArrayList<Detail>();
                    }
                    eventDetails.add(d);
                    nextLine = in.readString();
                }
            }
            // Each branch leaves the current string at its own closing marker, or has already
            // consumed End Image, so this read fetches the next section marker.
            nextLine = in.readString();
        }
    }

    private int getRecord() {
        return record;
    }

    private void setRecord(int record) {
        this.record = record;
    }

    private String getEventName() {
        return eventName;
    }

    private void setEventName(String eventName) {
        this.eventName = eventName;
    }

    private String getEventStart() {
        return eventStart;
    }

    private void setEventStart(String eventStart) {
        this.eventStart = eventStart;
    }

    private String getEventEnd() {
        return eventEnd;
    }

    private void setEventEnd(String eventEnd) {
        this.eventEnd = eventEnd;
    }

    private String getEventLocAddr1() {
        return eventLocAddr1;
    }

    private void setEventLocAddr1(String eventLocAddr1) {
        this.eventLocAddr1 = eventLocAddr1;
    }

    private String getEventLocAddr2() {
        return eventLocAddr2;
    }

    private void setEventLocAddr2(String eventLocAddr2) {
        this.eventLocAddr2 = eventLocAddr2;
    }

    private String getEventLocCity() {
        return eventLocCity;
    }

    private void setEventLocCity(String eventLocCity) {
        this.eventLocCity = eventLocCity;
    }

    private String getEventLocState() {
        return eventLocState;
    }

    private void setEventLocState(String eventLocState) {
        this.eventLocState = eventLocState;
    }

    private String getEventLocZip() {
        return eventLocZip;
    }

    private void setEventLocZip(String eventLocZip) {
        this.eventLocZip = eventLocZip;
    }

    private String getEventLocation() {
        return eventLocation;
    }

    private void setEventLocation(String eventLocation) {
        this.eventLocation = eventLocation;
    }

    private String getEventPlace() {
        return eventPlace;
    }

    private void setEventPlace(String eventPlace) {
        this.eventPlace = eventPlace;
    }

    /**
     * Android looks up this public static field by name to unparcel instances, and
     * createFromParcel delegates to the Parcel constructor.
     */
    public static final Creator CREATOR = new Creator() {
        public ParcelableEvent createFromParcel(Parcel in) { return new ParcelableEvent(in); }
        public ParcelableEvent[] newArray(int size) { return new ParcelableEvent[size]; }
    };

}
