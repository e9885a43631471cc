package com.renbera.modules.things;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import com.renbera.general.BaseModule;
import com.renbera.general.Log;
import com.renbera.general.R;
import com.renbera.general.api.Property;
import com.renbera.general.api.Thing;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONTokener;

/**
 * Hosts detail screens for things of different kinds; each inner class maps server properties to
 * fields and lays them out on its own detail layout.
 */
public class ThingsModule extends BaseModule implements
		AdapterView.OnItemClickListener {

    private String jsonString = "";

	/**
	 * Wishlist item: a subset of a place's fields with categories instead of types, areas and
	 * amenities.
	 */
	private class ThingWishlist extends BaseThingObject {

        private ThingsDataContainer name;
        private ThingsDataContainer streetLineOne;
        private ThingsDataContainer city;
        private ThingsDataContainer state;
        private ThingsDataContainer zip;
        private ThingsDataContainer streetLineTwo;
        private ThingsDataContainer thumbnailURL;
        private ThingsDataContainer wideThumbnailURL;
        private ThingsDataContainer description;
        private ThingsDataContainer categories;
        private ThingsDataContainer pricePoint;
        private ThingsDataContainer mainPhone;
        private ThingsDataContainer website;

        @Override
        void showDetailPage() {


            // Wishlist detail screen setup; the layout ids passed here must belong to the wishlist
            // detail layout, since the views below are looked up inside that layout's scroll
            // container.
            detailScreenPreparation(4, R.id.things_detail_wishlist_actionbar_container, R.id.things_detail_wishlist_headed_extra_info_container, R.drawable.things_wishlist_background, R.id.things_detail_wishlist_background_icon);
            ScrollView thingsWishlistParentView = (ScrollView) findViewById(R.id.things_detail_wishlist_scroll_container);


            LinearLayout headedInfoContainer = (LinearLayout) thingsWishlistParentView.findViewById(R.id.things_detail_wishlist_headed_extra_info_container);
            LinearLayout actionbarContainer = (LinearLayout) thingsWishlistParentView.findViewById(R.id.things_detail_wishlist_actionbar_container);

            setDetailSimpleTextView(getName(), R.id.things_detail_wishlist_name, thingsWishlistParentView);

            // Same thumbnail precedence as the place page: wide first, then square, then none,
            // hiding each unused image view.
            if (getWideThumbnailURL().getPropertyValue() != null) {
                testViewVisibility(R.id.things_wishlist_detail_thumbnail, View.GONE);
                setDetailThumbnail(getWideThumbnailURL(), R.id.things_detail_wishlist_wide_thumbnail, thingsWishlistParentView);
            } else {
                testViewVisibility(R.id.things_detail_wishlist_wide_thumbnail, View.GONE);
                if (getThumbnailURL().getPropertyValue() != null) {
                    setDetailThumbnail(getThumbnailURL(), R.id.things_wishlist_detail_thumbnail, thingsWishlistParentView);
                } else {
                    testViewVisibility(R.id.things_wishlist_detail_thumbnail, View.GONE);
                }
            }



            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);


            String addressInfo = buildAddressTextBoxString(getStreetLineOne(), getStreetLineTwo(), getCity(), getState(), getZip());
            // An empty address hides the address view.
            if (!addressInfo.contentEquals("")) {
                setTextViewText(R.id.things_detail_wishlist_address, addressInfo);
            } else {
                testViewVisibility(R.id.things_detail_wishlist_address, View.GONE);
            }

            String addressInfoActionbar = buildMapsString(getStreetLineOne(), getStreetLineTwo(), getCity(), getState(), getZip());

            Log.d(this, " Place Address string: " + addressInfoActionbar);
            // The map button is added only when a maps query string could be built from the
            // address parts.
            if (!addressInfoActionbar.contentEquals("")) {

                View mapsActionBar = inflater.inflate(R.layout.things_detail_actionbar, actionbarContainer, false);
                ImageView mapsActionbarImage = (ImageView) mapsActionBar.findViewById(R.id.things_detail_actionbar_icon);
                mapsActionbarImage.setImageResource(R.drawable.things_detail_actionbar_map);
                setTextViewText(R.id.things_detail_actionbar_text_context, "Map", mapsActionBar);
                mapsActionBar.setTag(addressInfoActionbar);
                mapsActionBar.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        String addressInfo = (String) v.getTag();
                        openMapsActivity(addressInfo);
                    }
                });


                actionbarContainer.addView(mapsActionBar);
            }

            // Only categories and price point form the headed info rows on a wishlist item.
            populateBoldedContainer(headedInfoContainer, inflater, getCategories(), getPricePoint());
            setDetailSimpleTextView(getDescription(), R.id.things_detail_wishlist_description, thingsWishlistParentView);
            // Phone and website buttons follow the map button in the actionbar container.
            populateActionbarContainer(actionbarContainer, inflater, getMainPhone(), getWebsite());


        }

        public ThingsDataContainer getWideThumbnailURL() {
            return wideThumbnailURL;
        }

        public ThingsDataContainer getName() {
            return name;
        }

        public ThingsDataContainer getStreetLineOne() {
            return streetLineOne;
        }

        public ThingsDataContainer getCity() {
            return city;
        }

        public ThingsDataContainer getState() {
            return state;
        }

        public ThingsDataContainer getZip() {
            return zip;
        }

        public ThingsDataContainer getStreetLineTwo() {
            return streetLineTwo;
        }

        public ThingsDataContainer getThumbnailURL() {
            return thumbnailURL;
        }

        public ThingsDataContainer getCategories() {
            return categories;
        }

        public ThingsDataContainer getDescription() {
            return description;
        }

        public ThingsDataContainer getPricePoint() {
            return pricePoint;
        }

        public ThingsDataContainer getMainPhone() {
            return mainPhone;
        }

        public ThingsDataContainer getWebsite() {
            return website;
        }

        /**
         * Each field is looked up by its property key among this thing's properties, with the
         * master list supplying property definitions; the keys here must match those sent by the
         * server exactly.
         */
        public ThingWishlist(List<Property> masterPropertiesList, Thing thingToParse) {
            super();
            List<Property> propertiesOfThingToParse = thingToParse.getProperties().getItem();

            // A wishlist item's name comes from "name.item", not the "name" key a place uses.
            name = returnFieldWithName("name.item", masterPropertiesList, propertiesOfThingToParse);
            streetLineOne = returnFieldWithName("street.1", masterPropertiesList, propertiesOfThingToParse);
            city = returnFieldWithName("city", masterPropertiesList, propertiesOfThingToParse);
            state = returnFieldWithName("state", masterPropertiesList, propertiesOfThingToParse);
            zip = returnFieldWithName("zip", masterPropertiesList, propertiesOfThingToParse);
            streetLineTwo = returnFieldWithName("street.2", masterPropertiesList, propertiesOfThingToParse);
            thumbnailURL = returnFieldWithName("thumbnail", masterPropertiesList, propertiesOfThingToParse);
            wideThumbnailURL = returnFieldWithName("thumbnail.wide", masterPropertiesList, propertiesOfThingToParse);
            description = returnFieldWithName("description", masterPropertiesList, propertiesOfThingToParse);
            categories = returnFieldWithName("categories", masterPropertiesList, propertiesOfThingToParse);
            pricePoint = returnFieldWithName("pricepoint", masterPropertiesList, propertiesOfThingToParse);
            // The phone number is stored under the key "main".
            mainPhone = returnFieldWithName("main", masterPropertiesList, propertiesOfThingToParse);
            website = returnFieldWithName("website", masterPropertiesList, propertiesOfThingToParse);


        }

    }


    /**
     * Place item with full address, media, menu, reservation and location data; it can be built
     * from API properties or from a ThingSerializable.
     */
    public class ThingPlace extends BaseThingObject {

        private ThingsDataContainer name;
        private ThingsDataContainer streetLineOne;
        private ThingsDataContainer city;
        private ThingsDataContainer state;
        private ThingsDataContainer zip;
        private ThingsDataContainer streetLineTwo;
        private ThingsDataContainer thumbnailURL;
        private ThingsDataContainer wideThumbnailURL;
        private ThingsDataContainer featured;
        private ThingsDataContainer description;
        private ThingsDataContainer types;
        private ThingsDataContainer area;
        private ThingsDataContainer amenities;
        private ThingsDataContainer pricePoint;
        private ThingsDataContainer mainPhone;
        private ThingsDataContainer tickets;
        private ThingsDataContainer website;
        private ThingsDataContainer menu;
        private ThingsDataContainer menuLunch;
        private ThingsDataContainer menuDinner;
        private ThingsDataContainer reservationLunch;
        private ThingsDataContainer reservationDinner;
        private ThingsDataContainer lat;
        private ThingsDataContainer lng;
        private ThingsDataContainer menuContents;
        private ThingsDataContainer otherLocations;
        private ThingsDataContainer pinColor;
        private ThingsDataContainer email;

        @Override
        void showDetailPage() {

            //Setup ScrollView, and then set up and fill in LinearLayouts with inner views to include structure
            detailScreenPreparation(2, R.id.things_detail_place_actionbar_container, R.id.things_detail_place_headed_extra_info_container, R.drawable.things_place_background, R.id.things_detail_place_background_icon);
            ScrollView thingsPlaceParentView = (ScrollView) findViewById(R.id.things_detail_place_scroll_container);


            LinearLayout headedInfoContainer = (LinearLayout) thingsPlaceParentView.findViewById(R.id.things_detail_place_headed_extra_info_container);
            LinearLayout actionbarContainer = (LinearLayout) thingsPlaceParentView.findViewById(R.id.things_detail_place_actionbar_container);


            setDetailSimpleTextView(getName(), R.id.things_detail_place_name, thingsPlaceParentView);

            // Only the exact text "true" marks a place as featured; "TRUE", "1" or an absent value
            // all hide the badge.
            if (getFeatured().getPropertyValue() != null && getFeatured().getPropertyValue().contentEquals("true")) {
                testViewVisibility(R.id.things_detail_place_featured_imageview, View.VISIBLE);
            } else {
                testViewVisibility(R.id.things_detail_place_featured_imageview, View.GONE);
            }

            Log.d(this, "thumb wide: " + getWideThumbnailURL());
            Log.d(this, "thumb sq: " + getThumbnailURL());

            // A wide thumbnail wins over the square one; whichever image view is not used is
            // hidden, and both are hidden when neither URL exists.
            if (getWideThumbnailURL().getPropertyValue() != null) {
                testViewVisibility(R.id.things_place_detail_thumbnail, View.GONE);
                setDetailThumbnail(getWideThumbnailURL(), R.id.things_detail_place_wide_thumbnail, thingsPlaceParentView);
            } else {
                testViewVisibility(R.id.things_detail_place_wide_thumbnail, View.GONE);
                if (getThumbnailURL().getPropertyValue() != null) {
                    setDetailThumbnail(getThumbnailURL(), R.id.things_place_detail_thumbnail, thingsPlaceParentView);
                } else {
                    testViewVisibility(R.id.things_place_detail_thumbnail, View.GONE);
                }
            }



            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);


            String addressInfo = buildAddressTextBoxString(getStreetLineOne(), getStreetLineTwo(), getCity(), getState(), getZip());
            // An empty address string hides the address view instead of leaving a blank gap.
            if (!addressInfo.contentEquals("")) {
                setTextViewText(R.id.things_detail_place_address, addressInfo);
            } else {
                testViewVisibility(R.id.things_detail_place_address, View.GONE);
            }


            // menu button, if menu contents exist
            if (menuContents.getPropertyValue() != null) {

                View menuContentsActionBar = inflater.inflate(R.layout.things_detail_actionbar, actionbarContainer, false);
                // This hard-coded id is shared with nothing else in this method; other code that
                // finds the menu button by id 1 depends on it staying unique within the actionbar
                // container.
                menuContentsActionBar.setId(1);

                Log.d(this, "setting: " + menuContents.getPropertyValue());
                // The raw JSON travels on the view tag so the click handler reads the value the
                // button was built with rather than the field at click time.
                menuContentsActionBar.setTag(menuContents.getPropertyValue());
                ImageView menuContentsActionbarImage = (ImageView) menuContentsActionBar.findViewById(R.id.things_detail_actionbar_icon);
                menuContentsActionbarImage.setImageResource(R.drawable.things_detail_actionbar_menus);

                setTextViewText(R.id.things_detail_actionbar_text_context, menuContents.getPropertyDisplay(), menuContentsActionBar);


                menuContentsActionBar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.d(this, "menu button clicked: " + (String) v.getTag());
                        JSONTokener jsonMenuString = new JSONTokener((String) v.getTag());
                        ArrayList<String> names = new ArrayList<String>();
                        try {
                            // The menu string must parse to a JSON array; anything else throws
                            // ClassCastException, which the JSONException handler below does not
                            // catch, so a malformed menu.contents value crashes the click.
                            JSONArray menuArray = (JSONArray) jsonMenuString.nextValue();

                            // read item names until the array runs out
                            boolean keepGoing = true;
                            int itemNumber = 0;
                            // The loop has no length check: it stops at the first index that
                            // getJSONObject rejects, which is the end of the array but also any
                            // entry that is not an object or lacks a "name" string. Items after
                            // such an entry are dropped, not skipped.
                            while (keepGoing) {
                                try {
                                    // Html.fromHtml turns markup and entities in each name into
                                    // plain text, so the dialog shows readable names rather than
                                    // raw HTML.
                                    names.add(Html.fromHtml(menuArray.getJSONObject(itemNumber).getString("name")).toString());
                                    itemNumber++;
                                } catch (JSONException e) {
                                    keepGoing = false;
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Bundle dialogData = new Bundle();
                        // The dialog receives a String[] because Bundle.putStringArray takes an
                        // array, not a List; with no names it gets an empty array rather than
                        // null.
                        String[] menuItemsArray = new String[names.size()];
                        for (int i = 0; i < names.size(); i++) {
                            menuItemsArray[i] = names.get(i);
                            Log.d(this, "menu" + names.get(i));
                        }
                        dialogData.putStringArray("menuItemNames", menuItemsArray);

                        // The dialog title is the property's display label, the same text shown on
                        // the button, so both read alike.
                        dialogData.putString("title", menuContents.getPropertyDisplay());
                        // 82: menu dialog id
                        showDialog(82, dialogData);
                    }
                });

                actionbarContainer.addView(menuContentsActionBar);

                // Inflated with a null parent, so layout params from the XML root are not applied;
                // it is added hidden and is shown only by code outside this method.
                View contentInfo = inflater.inflate(R.layout.things_menu_contents, null);
                contentInfo.setVisibility(View.GONE);
                actionbarContainer.addView(contentInfo);
            }


            // The maps string is built separately from the display string, so one can be empty
            // while the other is not; the map button appears only when the maps string is
            // non-empty.
            String addressInfoActionbar = buildMapsString(getStreetLineOne(), getStreetLineTwo(), getCity(), getState(), getZip());

            Log.d(this, " Place Address string: " + addressInfoActionbar);
            // The address travels as the view tag and the listener reads it back from the clicked
            // view, so the anonymous listener holds no reference to local variables.
            if (!addressInfoActionbar.contentEquals("")) {

                View mapsActionBar = inflater.inflate(R.layout.things_detail_actionbar, actionbarContainer, false);
                ImageView mapsActionbarImage = (ImageView) mapsActionBar.findViewById(R.id.things_detail_actionbar_icon);
                mapsActionbarImage.setImageResource(R.drawable.things_detail_actionbar_map);
                setTextViewText(R.id.things_detail_actionbar_text_context, "Map View", mapsActionBar);
                mapsActionBar.setTag(addressInfoActionbar);
                mapsActionBar.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        String addressInfo = (String) v.getTag();
                        openMapsActivity(addressInfo);
                    }
                });


                actionbarContainer.addView(mapsActionBar);
            }

            if (getOtherLocations().getPropertyValue() != null) {
                View otherLocationsActionBar = inflater.inflate(R.layout.things_detail_actionbar, actionbarContainer, false);
                // Two keyed tags are used because one view carries both the locations JSON and the
                // parent name; the string resource ids serve as tag keys, which Android requires
                // to be resource ids.
                otherLocationsActionBar.setTag(R.string.things_other_locations_json_str, getOtherLocations().getPropertyValue());
                // This name is read at build time and may be null when the place has no name; the
                // intent then carries a null extra.
                otherLocationsActionBar.setTag(R.string.things_other_locations_parent_name, getName().getPropertyValue());
                ImageView otherLocationsActionbarImage = (ImageView) otherLocationsActionBar.findViewById(R.id.things_detail_actionbar_icon);
                otherLocationsActionbarImage.setImageResource(R.drawable.things_detail_actionbar_map);

                setTextViewText(R.id.things_detail_actionbar_text_context, getOtherLocations().getPropertyDisplay(), otherLocationsActionBar);


                otherLocationsActionBar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String jsonString = (String) v.getTag(R.string.things_other_locations_json_str);
                        String parentName = (String) v.getTag(R.string.things_other_locations_parent_name);
                        //set up and launch/open other locations map activity,
                        Intent openOtherLocations = new Intent(ThingsModule.this, ThingsOtherLocationsMapActivity.class);
                        // The extras use the same string resources as keys that the tags use, so
                        // the receiving activity must read them with those resource strings.
                        openOtherLocations.putExtra(getString(R.string.things_other_locations_json_str), jsonString);
                        openOtherLocations.putExtra(getString(R.string.things_other_locations_parent_name), parentName);
                        startActivity(openOtherLocations);

                    }
                });
                actionbarContainer.addView(otherLocationsActionBar);
            }


            // The order of arguments sets the order of the headed rows: types, area, amenities,
            // then price point.
            populateBoldedContainer(headedInfoContainer, inflater, getTypes(), getArea(), getAmenities(), getPricePoint());
            setDetailSimpleTextView(getDescription(), R.id.things_detail_place_description, thingsPlaceParentView);
            // Action buttons are appended after the menu, map and other-locations buttons added
            // above, in this argument order, so those come first in the container.
            populateActionbarContainer(actionbarContainer, inflater, getMainPhone(), getTickets(), getWebsite(), getEmail(),
                    getMenu(), getMenuLunch(), getMenuDinner(), getReservationLunch(), getReservationDinner());


        }

        public ThingsDataContainer getWideThumbnailURL() {
            return wideThumbnailURL;
        }

        public ThingsDataContainer getName() {
            return name;
        }

        public ThingsDataContainer getStreetLineOne() {
            return streetLineOne;
        }

        public ThingsDataContainer getCity() {
            return city;
        }

        public ThingsDataContainer getOtherLocations() {
            return otherLocations;
        }

        public ThingsDataContainer getState() {
            return state;
        }

        public ThingsDataContainer getZip() {
            return zip;
        }

        public ThingsDataContainer getStreetLineTwo() {
            return streetLineTwo;
        }

        public ThingsDataContainer getThumbnailURL() {
            return thumbnailURL;
        }

        public ThingsDataContainer getFeatured() {
            return featured;
        }

        public ThingsDataContainer getDescription() {
            return description;
        }

        public ThingsDataContainer getTypes() {
            return types;
        }

        public ThingsDataContainer getArea() {
            return area;
        }

        public ThingsDataContainer getAmenities() {
            return amenities;
        }

        public ThingsDataContainer getPricePoint() {
            return pricePoint;
        }

        public ThingsDataContainer getMainPhone() {
            return mainPhone;
        }

        public ThingsDataContainer getTickets() {
            return tickets;
        }

        public ThingsDataContainer getWebsite() {
            return website;
        }

        public ThingsDataContainer getMenu() {
            return menu;
        }

        public ThingsDataContainer getMenuLunch() {
            return menuLunch;
        }

        public ThingsDataContainer getMenuDinner() {
            return menuDinner;
        }

        public ThingsDataContainer getReservationLunch() {
            return reservationLunch;
        }

        public ThingsDataContainer getReservationDinner() {
            return reservationDinner;
        }

        public ThingsDataContainer getLng() {
            return lng;
        }

        public ThingsDataContainer getLat() {
            return lat;
        }

        public ThingsDataContainer getMenuContents() {
            return menuContents;
        }

        public ThingsDataContainer getPinColor() {
            return pinColor;
        }

        public ThingsDataContainer getEmail() {
            return email;
        }

        /**
         * Copies every field reference from the serializable form, so a place restored from it
         * shows the same detail page as one parsed from the API; any field added to this class
         * must be copied here as well.
         */
        public ThingPlace(ThingSerializable sPlace) {
            super();


            //copy data over from a ThingSerializable
            name = sPlace.getName();
            streetLineOne = sPlace.getStreetLineOne();
            city = sPlace.getCity();
            state = sPlace.getState();
            zip = sPlace.getZip();
            streetLineTwo = sPlace.getStreetLineTwo();
            thumbnailURL = sPlace.getThumbnailURL();
            wideThumbnailURL = sPlace.getWideThumbnailURL();
            featured = sPlace.getFeatured();
            description = sPlace.getDescription();
            types = sPlace.getTypes();
            area = sPlace.getArea();
            amenities = sPlace.getAmenities();
            pricePoint = sPlace.getPricePoint();
            mainPhone = sPlace.getMainPhone();
            tickets = sPlace.getTickets();
            website = sPlace.getWebsite();
            menu = sPlace.getMenu();
            menuLunch = sPlace.getMenuLunch();
            menuDinner = sPlace.getMenuDinner();
            reservationLunch = sPlace.getReservationLunch();
            reservationDinner = sPlace.getReservationDinner();
            lat = sPlace.getLat();
            lng = sPlace.getLng();
            menuContents = sPlace.getMenuContents();
            otherLocations = sPlace.getOtherLocations();
            pinColor = sPlace.getPinColor();
            email = sPlace.getEmail();

        }

        /**
         * Builds a place from API data; each key must match the server's property key, and a field
         * added here must also be carried in ThingSerializable for the copy constructor.
         */
        public ThingPlace(List<Property> masterPropertiesList, Thing thingToParse) {
            super();
            List<Property> propertiesOfThingToParse = thingToParse.getProperties().getItem();

            name = returnFieldWithName("name", masterPropertiesList, propertiesOfThingToParse);
            streetLineOne = returnFieldWithName("street.1", masterPropertiesList, propertiesOfThingToParse);
            city = returnFieldWithName("city", masterPropertiesList, propertiesOfThingToParse);
            state = returnFieldWithName("state", masterPropertiesList, propertiesOfThingToParse);
            zip = returnFieldWithName("zip", masterPropertiesList, propertiesOfThingToParse);
            streetLineTwo = returnFieldWithName("street.2", masterPropertiesList, propertiesOfThingToParse);
            thumbnailURL = returnFieldWithName("thumbnail", masterPropertiesList, propertiesOfThingToParse);
            wideThumbnailURL = returnFieldWithName("thumbnail.wide", masterPropertiesList, propertiesOfThingToParse);
            featured = returnFieldWithName("featured", masterPropertiesList, propertiesOfThingToParse);
            description = returnFieldWithName("description", masterPropertiesList, propertiesOfThingToParse);
            types = returnFieldWithName("types", masterPropertiesList, propertiesOfThingToParse);
            // The property key is the plural "areas" though the field is area.
            area = returnFieldWithName("areas", masterPropertiesList, propertiesOfThingToParse);
            amenities = returnFieldWithName("amenities", masterPropertiesList, propertiesOfThingToParse);
            pricePoint = returnFieldWithName("pricepoint", masterPropertiesList, propertiesOfThingToParse);
            mainPhone = returnFieldWithName("main", masterPropertiesList, propertiesOfThingToParse);
            tickets = returnFieldWithName("tickets", masterPropertiesList, propertiesOfThingToParse);
            website = returnFieldWithName("website", masterPropertiesList, propertiesOfThingToParse);
            menu = returnFieldWithName("menu", masterPropertiesList, propertiesOfThingToParse);
            menuLunch = returnFieldWithName("menu.lunch", masterPropertiesList, propertiesOfThingToParse);
            menuDinner = returnFieldWithName("menu.dinner", masterPropertiesList, propertiesOfThingToParse);
            reservationLunch = returnFieldWithName("reservations.lunch", masterPropertiesList, propertiesOfThingToParse);
            reservationDinner = returnFieldWithName("reservations.dinner", masterPropertiesList, propertiesOfThingToParse);
            lat = returnFieldWithName("lat", masterPropertiesList, propertiesOfThingToParse);
            lng = returnFieldWithName("lng", masterPropertiesList, propertiesOfThingToParse);
            // menu.contents holds the JSON array of menu items read by the menu button.
            menuContents = returnFieldWithName("menu.contents", masterPropertiesList, propertiesOfThingToParse);
            // other.locations holds the JSON passed to the other-locations map activity.
            otherLocations = returnFieldWithName("other.locations", masterPropertiesList, propertiesOfThingToParse);
            pinColor = returnFieldWithName("pin.color", masterPropertiesList, propertiesOfThingToParse);
            email = returnFieldWithName("email", masterPropertiesList, propertiesOfThingToParse);

        }
    }
}
