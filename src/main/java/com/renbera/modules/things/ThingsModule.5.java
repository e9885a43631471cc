package com.renbera.modules.things;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import com.renbera.general.BaseModule;
import com.renbera.general.Log;
import com.renbera.general.R;
import com.renbera.general.api.Property;
import com.renbera.general.api.Thing;
import com.renbera.modules.things.common.ThingButton;
import java.util.List;

/**
 * Hosts the detail-page types for "things". Each inner class reads its own fields from the server
 * property lists and fills one detail layout. It also listens for item clicks through
 * AdapterView.OnItemClickListener.
 */
public class ThingsModule extends BaseModule implements AdapterView.OnItemClickListener {

    /* ********* Site Property Definitions ********* */
    public class ParsedProperty {
        /**
         * One property of a thing, with its name, type, value and display text. The store
         * constructor builds a list of these and the debug block prints all four fields for each
         * entry.
         */
        public String name;
        public String type;
        public String value;
        public String display;
    }

    /***************************************************************************
     * Implementing Classes for each type of Provider
     ***************************************************************************/

    public class ThingTivolStore extends BaseThingObject {

        /**
         * Kept apart from the named fields below so that showDetailPage can turn any "text"
         * entries into redirect buttons without a field per key.
         */
        private List<ParsedProperty> parsedProperties;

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
        private ThingsDataContainer email;
        private ThingsDataContainer reservationLunch;
        private ThingsDataContainer reservationDinner;
        private ThingsDataContainer lat;
        private ThingsDataContainer lng;
        private ThingsDataContainer menuContents;
        private ThingsDataContainer otherLocations;
        private ThingsDataContainer pinColor;

        /**
         * Fills the store detail layout in a fixed order: name and featured flag, then the image,
         * address, map button, description, actionbar entries and finally redirect buttons. Every
         * view id used here must belong to the store layout, or the lookups return null and the
         * casts or calls fail.
         */
        @Override
        void showDetailPage() {
            detailScreenPreparation(6, R.id.things_detail_tivol_store_actionbar_container, R.id.things_detail_tivol_store_headed_extra_info_container,
                    R.drawable.things_place_background, R.id.things_detail_tivol_store_background_icon);

            // The two containers below are searched inside the scroll container. Both therefore
            // have to be descendants of it in the layout.
            ScrollView thingsPlaceParentView = (ScrollView) findViewById(R.id.things_detail_tivol_store_scroll_container);
            LinearLayout layout = (LinearLayout) thingsPlaceParentView.findViewById(R.id.things_detail_tivol_store_headed_extra_info_container);
            LinearLayout actionbarContainer = (LinearLayout) thingsPlaceParentView.findViewById(R.id.things_detail_tivol_store_actionbar_container);

            // Name, then the featured flag if it exists (FIRST)
            setDetailSimpleTextView(getName(), R.id.things_detail_tivol_store_name, thingsPlaceParentView);

            // The featured badge shows only when the value is exactly "true", and the match is
            // case-sensitive. Null, "True", "1" or an empty value all hide it. The null test must
            // come first, or contentEquals would throw on a missing value.
            if ((getFeatured().getPropertyValue() != null) && (getFeatured().getPropertyValue().contentEquals("true"))) {
                testViewVisibility(R.id.things_detail_tivol_store_featured_imageview, View.VISIBLE);
            } else {
                testViewVisibility(R.id.things_detail_tivol_store_featured_imageview, View.GONE);
            }

            // Add Thumbnail if it exists(SECOND)
            if (getWideThumbnailURL().getPropertyValue() != null) {
                // The wide image wins when both URLs exist. The square thumbnail is hidden so that
                // only one image view stays visible.
                testViewVisibility(R.id.things_detail_tivol_store_thumbnail, View.GONE);
                setDetailThumbnail(getWideThumbnailURL(), R.id.things_detail_tivol_store_wide_thumbnail, thingsPlaceParentView);
            } else {
                // Without a wide URL, the square thumbnail is tried next. If that is also null,
                // both image views end up GONE.
                testViewVisibility(R.id.things_detail_tivol_store_wide_thumbnail, View.GONE);

                if (getThumbnailURL().getPropertyValue() != null) {
                    // Set image thumbnail
                    setDetailThumbnail(getThumbnailURL(), R.id.things_detail_tivol_store_thumbnail, thingsPlaceParentView);
                } else {
                    testViewVisibility(R.id.things_detail_tivol_store_thumbnail, View.GONE);
                }
            }

            // Add gluten, vegetarian buttons if they exist(THIRD) - not for tivol stuff

            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

            // ---------------------- Address 
            String addressInfo = buildAddressTextBoxString(getStreetLineOne(), getStreetLineTwo(), getCity(), getState(), getZip());
            // An address with no parts comes back as an empty string. The view is then removed
            // rather than left showing a blank line.
            if (!addressInfo.contentEquals("")) {
                setTextViewText(R.id.things_detail_tivol_store_address, addressInfo);
            } else {
                testViewVisibility(R.id.things_detail_tivol_store_address, View.GONE);
            }

            // Build up the address string for the maps URL
            String addressInfoActionbar = buildMapsString(getStreetLineOne(), getStreetLineTwo(), getCity(), getState(), getZip());
            // Logs the maps string before the emptiness test, so an empty address still shows up
            // in the log.
            Log.d(this, " Place Address string: " + addressInfoActionbar);
            // The map button is added only when there is address text to search for. A store with
            // no address parts gets no map entry in the actionbar.
            if (!addressInfoActionbar.contentEquals("")) { // our addressbar data container for maps URL
                ParsedProperty mapProperty = new ParsedProperty();

                // The map button is created before populateActionbarContainer runs, so it comes
                // ahead of the phone, tickets and website entries in the container.
                ThingButton b = createAndAddThingButtonToLayout(actionbarContainer);

                b.setIconViaResource(R.drawable.things_detail_actionbar_map);

                b.setLabelText("Map View");
                // The address travels on the button tag rather than in a captured variable.
                // onClick reads it back from the view, so the tag must stay a String.
                b.setTag(addressInfoActionbar);

                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The cast depends on the tag set just above. Setting the tag to any other
                        // type would throw ClassCastException here on click.
                        String addressInfo = (String) v.getTag();
                        openMapsActivity(addressInfo);
                    }
                });
            }

            // ---------------------- Description
            setDetailSimpleTextView(getDescription(), R.id.things_detail_tivol_store_description, thingsPlaceParentView);

            // ---------------------- Additional information for the Actionbar
            populateActionbarContainer(actionbarContainer, inflater, getMainPhone(), getTickets(), getWebsite(), getMenu(), getEmail(), getMenuLunch(), getMenuDinner(), getReservationLunch(),
                    getReservationDinner());

            // ---------------------- Add Any "text" view elements as redirects
            addRedirectButtonsFromProperties(
                    parsedProperties, actionbarContainer);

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

        public ThingsDataContainer getEmail() {
            return email;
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

        // /////////////////////////////////////
        // ///////////////// Constructors
        // ////////////////////////////////////////
        public ThingTivolStore(List<Property> masterPropertiesList, Thing thingToParse) {

            // Assumes the thing has a properties object with an item list. A thing without one
            // fails here with a NullPointerException before any field is set.
            List<Property> propertiesOfThingToParse = thingToParse.getProperties().getItem();
            // Parsed once per store. The result backs the redirect buttons in showDetailPage.
            parsedProperties = parseProperties(masterPropertiesList, propertiesOfThingToParse);

            // A local constant switches the dump off. Setting it to true logs every parsed
            // property at error level on each construction.
            boolean debug = false;
            if (debug) {
                for (ParsedProperty p : parsedProperties) {
                    Log.e("DEBUG", "ThingTovilStore() : " + p.name + "[" + p.type + "] = " + p.value + " (" + p.display + ")");
                }
            }


            // Each key must match the property name the server sends. A key that matches nothing
            // still yields a container, and the detail page tests that container's value for null
            // rather than the container itself. Stores use "name" and "image.url.wide", while
            // drinks and menus use "name.item" and "thumbnail.wide".
            name = returnFieldWithName("name", masterPropertiesList, propertiesOfThingToParse);
            streetLineOne = returnFieldWithName("street.1", masterPropertiesList, propertiesOfThingToParse);
            city = returnFieldWithName("city", masterPropertiesList, propertiesOfThingToParse);
            state = returnFieldWithName("state", masterPropertiesList, propertiesOfThingToParse);
            zip = returnFieldWithName("zip", masterPropertiesList, propertiesOfThingToParse);
            streetLineTwo = returnFieldWithName("street.2", masterPropertiesList, propertiesOfThingToParse);
            thumbnailURL = returnFieldWithName("thumbnail", masterPropertiesList, propertiesOfThingToParse);
            wideThumbnailURL = returnFieldWithName("image.url.wide", masterPropertiesList, propertiesOfThingToParse);
            featured = returnFieldWithName("featured", masterPropertiesList, propertiesOfThingToParse);
            description = returnFieldWithName("description", masterPropertiesList, propertiesOfThingToParse);
            types = returnFieldWithName("types", masterPropertiesList, propertiesOfThingToParse);
            // The field is singular but the key is "areas".
            area = returnFieldWithName("areas", masterPropertiesList, propertiesOfThingToParse);
            amenities = returnFieldWithName("amenities", masterPropertiesList, propertiesOfThingToParse);
            pricePoint = returnFieldWithName("pricepoint", masterPropertiesList, propertiesOfThingToParse);
            // The main phone number is read from the key "main", not "phone".
            mainPhone = returnFieldWithName("main", masterPropertiesList, propertiesOfThingToParse);
            tickets = returnFieldWithName("tickets", masterPropertiesList, propertiesOfThingToParse);
            website = returnFieldWithName("website", masterPropertiesList, propertiesOfThingToParse);
            menu = returnFieldWithName("menu", masterPropertiesList, propertiesOfThingToParse);
            menuLunch = returnFieldWithName("menu.lunch", masterPropertiesList, propertiesOfThingToParse);
            menuDinner = returnFieldWithName("menu.dinner", masterPropertiesList, propertiesOfThingToParse);
            email = returnFieldWithName("email", masterPropertiesList, propertiesOfThingToParse);
            reservationLunch = returnFieldWithName("reservations.lunch", masterPropertiesList, propertiesOfThingToParse);
            reservationDinner = returnFieldWithName("reservations.dinner", masterPropertiesList, propertiesOfThingToParse);
            lat = returnFieldWithName("lat", masterPropertiesList, propertiesOfThingToParse);
            lng = returnFieldWithName("lng", masterPropertiesList, propertiesOfThingToParse);
            menuContents = returnFieldWithName("menu.contents", masterPropertiesList, propertiesOfThingToParse);
            otherLocations = returnFieldWithName("other.locations", masterPropertiesList, propertiesOfThingToParse);
            pinColor = returnFieldWithName("pin.color", masterPropertiesList, propertiesOfThingToParse);

        }
    }

    /**
     * Detail page for a drink item. It has beer and grape type fields side by side, and either
     * winery or brewery may be filled.
     */
    private class ThingDrink extends BaseThingObject {

        private ThingsDataContainer name;
        private ThingsDataContainer country;
        private ThingsDataContainer region;
        private ThingsDataContainer winery;
        private ThingsDataContainer brewery;
        private ThingsDataContainer thumbnailURL;
        private ThingsDataContainer wideThumbnailURL;
        private ThingsDataContainer featured;
        private ThingsDataContainer price;
        private ThingsDataContainer typeBeer;
        private ThingsDataContainer typeGrape;
        private ThingsDataContainer awards;
        private ThingsDataContainer alcohol;
        private ThingsDataContainer description;
        private ThingsDataContainer website;

        /**
         * Uses the same order as the store page, but it swaps the address block for a bolded info
         * section and offers only a website entry in the actionbar.
         */
        @Override
        void showDetailPage() {
            // Uses the drink layout ids and background. Every id looked up below has to exist in
            // that layout.
            detailScreenPreparation(5, R.id.things_detail_drink_actionbar_container, R.id.things_detail_drink_headed_extra_info_container,
                    R.drawable.things_drink_background, R.id.things_detail_drink_background_icon);

            ScrollView thingsDrinkParentView = (ScrollView) findViewById(R.id.things_detail_drink_scroll_container);
            LinearLayout headedInfoContainer = (LinearLayout) thingsDrinkParentView.findViewById(R.id.things_detail_drink_headed_extra_info_container);
            LinearLayout actionbarContainer = (LinearLayout) thingsDrinkParentView.findViewById(R.id.things_detail_drink_actionbar_container);

            // Name, then the featured flag if it exists (FIRST)
            setDetailSimpleTextView(getName(), R.id.things_detail_drink_name, thingsDrinkParentView);

            // Same rule as the store page: only the exact, case-sensitive value "true" shows the
            // featured badge.
            if ((getFeatured().getPropertyValue() != null) && (getFeatured().getPropertyValue().contentEquals("true"))) {
                testViewVisibility(R.id.things_detail_drink_featured_imageview, View.VISIBLE);
            } else {
                testViewVisibility(R.id.things_detail_drink_featured_imageview, View.GONE);
            }

            // Add Thumbnail if it exists(SECOND)
            if (getWideThumbnailURL().getPropertyValue() != null) {
                // The square thumbnail id here is spelled things_drink_detail_thumbnail, unlike
                // the things_detail_drink_ pattern of the other ids. Renaming the view in the
                // layout means changing all three references in this method.
                testViewVisibility(R.id.things_drink_detail_thumbnail, View.GONE);
                setDetailThumbnail(getWideThumbnailURL(), R.id.things_detail_drink_wide_thumbnail, thingsDrinkParentView);
            } else {
                testViewVisibility(R.id.things_detail_drink_wide_thumbnail, View.GONE);

                if (getThumbnailURL().getPropertyValue() != null) {
                    // Set image thumbnail
                    setDetailThumbnail(getThumbnailURL(), R.id.things_drink_detail_thumbnail, thingsDrinkParentView);
                } else {
                    testViewVisibility(R.id.things_drink_detail_thumbnail, View.GONE);
                }
            }

            // Add gluten, vegetarian buttons if they exist(THIRD) - not for Drink stuff

            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

            // ---------------------------- Price, Type, Awards, Winery/Brewery, Region/Country
            populateBoldedContainer(headedInfoContainer, inflater, getTypeBeer(), getTypeGrape(), getWinery(), getBrewery(), getCountry(), getRegion(), getPrice(), getAwards(), getAlcohol());

            // ---------------------------- Description
            setDetailSimpleTextView(getDescription(), R.id.things_detail_drink_description, thingsDrinkParentView);

            // ---------------------------- Additional information for the Actionbar
            populateActionbarContainer(actionbarContainer, inflater, getWebsite());
        }

        public ThingsDataContainer getWideThumbnailURL() {
            return wideThumbnailURL;
        }

        public ThingsDataContainer getName() {
            return name;
        }

        public ThingsDataContainer getCountry() {
            return country;
        }

        public ThingsDataContainer getRegion() {
            return region;
        }

        public ThingsDataContainer getWinery() {
            return winery;
        }

        public ThingsDataContainer getBrewery() {
            return brewery;
        }

        public ThingsDataContainer getThumbnailURL() {
            return thumbnailURL;
        }

        public ThingsDataContainer getPrice() {
            return price;
        }

        public ThingsDataContainer getTypeBeer() {
            return typeBeer;
        }

        public ThingsDataContainer getTypeGrape() {
            return typeGrape;
        }

        public ThingsDataContainer getAwards() {
            return awards;
        }

        public ThingsDataContainer getAlcohol() {
            return alcohol;
        }

        public ThingsDataContainer getFeatured() {
            return featured;
        }

        public ThingsDataContainer getDescription() {
            return description;
        }

        public ThingsDataContainer getWebsite() {
            return website;
        }

        // /////////////////////////////////////
        // ///////////////// Constructors
        // ////////////////////////////////////////
        public ThingDrink(List<Property> masterPropertiesList, Thing thingToParse) {

            // Same precondition as the store constructor: the thing must carry a properties item
            // list.
            List<Property> propertiesOfThingToParse = thingToParse.getProperties().getItem();

            // Drinks and menus read the display name from "name.item" and the wide image from
            // "thumbnail.wide".
            name = returnFieldWithName("name.item", masterPropertiesList, propertiesOfThingToParse);
            country = returnFieldWithName("country", masterPropertiesList, propertiesOfThingToParse);
            region = returnFieldWithName("region", masterPropertiesList, propertiesOfThingToParse);
            winery = returnFieldWithName("winery", masterPropertiesList, propertiesOfThingToParse);
            brewery = returnFieldWithName("brewery", masterPropertiesList, propertiesOfThingToParse);
            thumbnailURL = returnFieldWithName("thumbnail", masterPropertiesList, propertiesOfThingToParse);
            wideThumbnailURL = returnFieldWithName("thumbnail.wide", masterPropertiesList, propertiesOfThingToParse);
            featured = returnFieldWithName("featured", masterPropertiesList, propertiesOfThingToParse);
            price = returnFieldWithName("price", masterPropertiesList, propertiesOfThingToParse);
            typeBeer = returnFieldWithName("type.beer", masterPropertiesList, propertiesOfThingToParse);
            typeGrape = returnFieldWithName("type.grape", masterPropertiesList, propertiesOfThingToParse);
            awards = returnFieldWithName("awards", masterPropertiesList, propertiesOfThingToParse);
            alcohol = returnFieldWithName("alcohol", masterPropertiesList, propertiesOfThingToParse);
            description = returnFieldWithName("description", masterPropertiesList, propertiesOfThingToParse);
            website = returnFieldWithName("website", masterPropertiesList, propertiesOfThingToParse);
        }
    }

    /**
     * Detail page for a menu item. It carries price, dietary flags, phone and website.
     */
    private class ThingMenu extends BaseThingObject {

        private ThingsDataContainer name;
        private ThingsDataContainer thumbnailURL;
        private ThingsDataContainer wideThumbnailURL;
        private ThingsDataContainer featured;
        private ThingsDataContainer glutenFree;
        private ThingsDataContainer vegetarian;
        private ThingsDataContainer price;
        private ThingsDataContainer description;
        private ThingsDataContainer mainPhone;
        private ThingsDataContainer website;

        /**
         * Follows the same name, featured badge, image, info, description and actionbar order as
         * the other detail pages, using the menu layout ids.
         */
        @Override
        void showDetailPage() {

            detailScreenPreparation(3, R.id.things_detail_menu_actionbar_container, R.id.things_detail_menu_headed_extra_info_container,
                    R.drawable.things_menu_background, R.id.things_detail_menu_background_icon);

            ScrollView thingsMenuParentView = (ScrollView) findViewById(R.id.things_detail_menu_scroll_container);
            LinearLayout headedInfoContainer = (LinearLayout) thingsMenuParentView.findViewById(R.id.things_detail_menu_headed_extra_info_container);
            LinearLayout actionbarContainer = (LinearLayout) thingsMenuParentView.findViewById(R.id.things_detail_menu_actionbar_container);

            // Name, then the featured flag if it exists (FIRST)
            setDetailSimpleTextView(getName(), R.id.things_detail_menu_name, thingsMenuParentView);

            // Same rule as the other pages: only the exact value "true" shows the badge, and null
            // hides it.
            if ((getFeatured().getPropertyValue() != null) && (getFeatured().getPropertyValue().contentEquals("true"))) {
                testViewVisibility(R.id.things_detail_menu_featured_imageview, View.VISIBLE);
            } else {
                testViewVisibility(R.id.things_detail_menu_featured_imageview, View.GONE);
            }

            // Gluten-free and vegetarian flags are checked but nothing is shown for them yet
            if ((getGlutenFree().getPropertyValue() != null) && (getGlutenFree().getPropertyValue().contentEquals("true"))) {
            }

            if ((getVegetarian().getPropertyValue() != null) && (getVegetarian().getPropertyValue().contentEquals("true"))) {
            }

            // Add Thumbnail if it exists
            if (getWideThumbnailURL().getPropertyValue() != null) {
                // As with the other pages, the wide image replaces the square one, and both are
                // hidden when neither URL is present.
                testViewVisibility(R.id.things_menu_detail_thumbnail, View.GONE);
                setDetailThumbnail(getWideThumbnailURL(), R.id.things_detail_menu_wide_thumbnail, thingsMenuParentView);
            } else {
                testViewVisibility(R.id.things_detail_menu_wide_thumbnail, View.GONE);

                if (getThumbnailURL().getPropertyValue() != null) {
                    // Set image thumbnail
                    setDetailThumbnail(getThumbnailURL(), R.id.things_menu_detail_thumbnail, thingsMenuParentView);
                } else {
                    testViewVisibility(R.id.things_menu_detail_thumbnail, View.GONE);
                }
            }

            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

            // ---------------------------- price
            populateBoldedContainer(headedInfoContainer, inflater, getPrice());

            // ---------------------------- Description
            setDetailSimpleTextView(getDescription(), R.id.things_detail_menu_description, thingsMenuParentView);
            // ---------------------------- Additional information for the Actionbar
            populateActionbarContainer(actionbarContainer, inflater, getMainPhone(), getWebsite());
        }

        public ThingsDataContainer getWideThumbnailURL() {
            return wideThumbnailURL;
        }

        public ThingsDataContainer getName() {
            return name;
        }

        public ThingsDataContainer getThumbnailURL() {
            return thumbnailURL;
        }

        public ThingsDataContainer getFeatured() {
            return featured;
        }

        public ThingsDataContainer getGlutenFree() {
            return glutenFree;
        }

        public ThingsDataContainer getVegetarian() {
            return vegetarian;
        }

        public ThingsDataContainer getPrice() {
            return price;
        }

        public ThingsDataContainer getDescription() {
            return description;
        }

        public ThingsDataContainer getMainPhone() {
            return mainPhone;
        }

        public ThingsDataContainer getWebsite() {
            return website;
        }

        // /////////////////////////////////////
        // ///////////////// Constructors
        // ////////////////////////////////////////
        public ThingMenu(List<Property> masterPropertiesList, Thing thingToParse) {

            // Requires a properties item list on the thing, as the other constructors do.
            List<Property> propertiesOfThingToParse = thingToParse.getProperties().getItem();

            name = returnFieldWithName("name.item", masterPropertiesList, propertiesOfThingToParse);

            thumbnailURL = returnFieldWithName("thumbnail", masterPropertiesList, propertiesOfThingToParse);
            wideThumbnailURL = returnFieldWithName("thumbnail.wide", masterPropertiesList, propertiesOfThingToParse);

            featured = returnFieldWithName("featured", masterPropertiesList, propertiesOfThingToParse);
            // The gluten-free flag is read from the key "gluten". The badge test elsewhere expects
            // the exact value "true".
            glutenFree = returnFieldWithName("gluten", masterPropertiesList, propertiesOfThingToParse);
            vegetarian = returnFieldWithName("vegetarian", masterPropertiesList, propertiesOfThingToParse);

            price = returnFieldWithName("price", masterPropertiesList, propertiesOfThingToParse);
            description = returnFieldWithName("description", masterPropertiesList, propertiesOfThingToParse);
            // Like stores, menu items take the phone number from the key "main".
            mainPhone = returnFieldWithName("main", masterPropertiesList, propertiesOfThingToParse);
            website = returnFieldWithName("website", masterPropertiesList, propertiesOfThingToParse);

        }
    }
}
