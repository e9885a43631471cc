package com.renbera.modules.things;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.renbera.general.AppSupport;
import com.renbera.general.BaseModule;
import com.renbera.general.Log;
import com.renbera.general.R;
import com.renbera.general.api.Categories;
import com.renbera.general.api.Properties;
import com.renbera.general.api.Property;
import com.renbera.general.api.Things;
import com.renbera.general.api.ThingsList;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import org.json.JSONException;
import org.json.JSONObject;

public class ThingsModule extends BaseModule implements AdapterView.OnItemClickListener
{
    CaldroidCustomFragment caldroidFragment;

    private int queryLimit;
    private Categories categories;
    boolean isThingEvent = false;
    ThingsReloadInThreeMonth thingsReloadInThreeMonth;
    private ArrayList<BaseThingObject> listThingInThreeMonth = new ArrayList<BaseThingObject>();
    boolean isFirstLoadDateCurrent = false;
    boolean isLoadData = false;
    int count = 0;
    private boolean isTheFirstTime = true;
    private String jsonString = "";
    private boolean isDownloading = true;
    private boolean isAtEndOfList = false;

    public class ParsedProperty
    {
        public String type;
        public String display;
        public String name;
        public String value;
    }

    /**
     * Base class that describes an object to fill a cell in the list. Custom
     * view building happens here.
     */
    public abstract class BaseThingObject implements Serializable
    {
        /**
         * Inflate a new view and setup the view that will be shown within each
         * of the list items.
         *
         * @param adapter    The adapter that is managing the list of the items this
         *                   helper class represents
         * @param inflater   inflater to use to create the new row view(s)
         * @param convertView convertView supplied by the adapter. Can be re-used.
         * @return The {@link android.view.View} to use within the list
         */
        View inflateAndSetupCell(ThingsModuleListAdapter adapter, LayoutInflater inflater,
                                 View convertView, boolean enableHighlightable)
        {
            return convertView;
        }

        /**
         * Prepare the views for displaying within the detail page. This is taken
         * care of by the base class (but adventurous developers can override
         * this too)
         */
        protected void detailScreenPreparation(int thingID,
                                               int actionBarContainerResourceID, int headedInfoContainerResourceID,
                                               int backgroundImageResourceID_Jpg, int backgroundImageViewResourceID)
        {
            // The flipper is switched first, so the containers cleared and filled next are the
            // ones on the visible detail page.
            setViewFlipperChild(thingID);
            cleanUpPreviousData(actionBarContainerResourceID,
                    headedInfoContainerResourceID);
            // When the resource flag disables background images, the image view is hidden rather
            // than left showing an older image.
            if (!getResources().getBoolean(R.bool.disableThingBackgroundImage))
            {
                setBackgroundImage(backgroundImageResourceID_Jpg,
                        backgroundImageViewResourceID);
            }
            else
            {
                findViewById(backgroundImageViewResourceID).setVisibility(
                        View.GONE);
            }
        }

        /**
         * Display the detail page
         */
        abstract void showDetailPage();

        private void setViewFlipperChild(int thingID_ID)
        {
            ViewFlipper viewFlipper = (android.widget.ViewFlipper) findViewById(R.id.things_list_layout_view_flipper);
            // The child to show depends on the thing type ID, through getViewFlipperNumber.
            int indexToDisplay = getViewFlipperNumber(thingID_ID);

            viewFlipper.setDisplayedChild(indexToDisplay);
            // ViewFlipper wraps an index that is out of range instead of throwing. Reading the
            // child back is the only way to notice that the requested index was not shown.
            if (viewFlipper.getDisplayedChild() != indexToDisplay)
            {
                Log.e(this, "ViewFlipper has a problem switching to the given index. Tried to switch to "
                        + indexToDisplay
                        + " but ended up at "
                        + viewFlipper.getDisplayedChild()
                        + " out of a possible "
                        + viewFlipper.getChildCount());
            }
        }

        /**
         * Cleans up any data that was present on the detail screen before to
         * ensure no conflicts from one type to the other occur
         */
        private void cleanUpPreviousData(int actionBarContainerResourceID,
                                         int headedInfoContainerResourceID)
        {
            // Clears the headed info container
            if (headedInfoContainerResourceID != -1)
            {
                // Removing the old rows is needed because the populate methods only ever append.
                // Without this, rows from the previously shown thing would stay on the page.
                LinearLayout headedInfoContainer = (LinearLayout) findViewById(headedInfoContainerResourceID);
                headedInfoContainer.removeAllViews();
            }
            // Clears the actionbar container
            if (actionBarContainerResourceID != -1)
            {
                LinearLayout actionbarContainer = (LinearLayout) findViewById(actionBarContainerResourceID);
                actionbarContainer.removeAllViews();
            }
        }

        /**
         * Read the given drawable resource ID and set it in the view.
         */
        private void setBackgroundImage(int backgroundImageResourceID_Jpg,
                                        int imageViewResourceID)
        {
            ImageView backgroundImage = (ImageView) findViewById(imageViewResourceID);
            backgroundImage.setImageResource(backgroundImageResourceID_Jpg);
        }

        /**
         * Get a data field that can be easily parsed out of the properties tag with
         * the given field name. Will pull the type, ID (for lookup) and
         * display name of the item alongside its value and compile it all together
         * in a convenient container.
         *
         * @param propertiesFieldName       The name of the entry in the Properties
         *                                  list to search for, for example ownerNotes
         * @param masterPropertiesList      The entire list of Property items provided. This
         *                                  is used to map from property name to its proper number
         *                                  for exact lookup
         * @param propertiesOfThingToParse The List<Property> object from individual
         *                                  thing being parsed
         * @return A container that will hold all information for the particular
         * entry. If not found, an empty container is returned.
         */
        protected ThingsDataContainer returnFieldWithName(String propertiesFieldName,
                                                          List<Property> masterPropertiesList,
                                                          List<Property> propertiesOfThingToParse)
        {
            ThingsDataContainer toReturn;
            // Index 0 is the ID of the property, Index 1 is the
            // property type, Index 2 is the property display name
            String[] m_field_infoArray = findInfoInsideMaster(
                    masterPropertiesList, propertiesFieldName);

            // If the entry wasn't found in the properties list
            if (m_field_infoArray == null)
            {
                // Create the empty container and do nothing. Checks to see if
                // any value exists will yield null as well.
                toReturn = new ThingsDataContainer();
            }
            else
            {
                // Try to find the ID and extract the property information.
                toReturn = new ThingsDataContainer(
                        findValueInsideThingBeingParsed(Integer.parseInt(m_field_infoArray[0]),
                                propertiesOfThingToParse), m_field_infoArray[0],
                        propertiesFieldName, m_field_infoArray[1], m_field_infoArray[2]);
            }
            return toReturn;
        }

        /**
         * Takes in a phone number as a string and formats it for display. Applying
         * the proper hyphens based on how many digits are passed in. An 11 or 10
         * digit phone number is supported. If it is neither of those, the phone
         * number passed in will be passed out. For example, 8005551212 will yield
         * 800-555-1212 and 18005551212 will be translated to 1-800-555-1212
         *
         * @param phoneNumberToParse The string to parse
         * @return A formatted version of that string
         */
        protected String formatPhoneNumber(String phoneNumberToParse)
        {
            // Lengths other than 10 and 11 are returned unchanged. A null number throws at
            // length().
            String toShow = new String(phoneNumberToParse);
            Log.d(this, "Phone is:" + phoneNumberToParse.length());
            if (phoneNumberToParse.length() == 10)
            {
                // For 10 digits, 8005551212 is split 3-3-4 into 800-555-1212.
                toShow = phoneNumberToParse.substring(0, 3)
                        + "-"
                        + phoneNumberToParse.substring(3, 6)
                        + "-"
                        + phoneNumberToParse.substring(6, 10);
            }
            else if (phoneNumberToParse.length() == 11)
            {
                // For 11 digits, 18005551212 is split 1-3-3-4 into 1-800-555-1212. The leading
                // char joins the rest as text because the next operand is a String.
                toShow = phoneNumberToParse.charAt(0)
                        + "-"
                        + phoneNumberToParse.substring(1, 4)
                        + "-"
                        + phoneNumberToParse.substring(4, 7)
                        + "-"
                        + phoneNumberToParse.substring(7, 11);
            }
            return toShow;
        }

        /**
         * This method will take in a list of Containers and pull out the data
         * (either; address, city, state or postal code) and return a single string
         * built using data from those entries, separated by " , "
         *
         * @param addressInfo The containers that hold data pulled from the
         *                    Properties section with the addresses in them
         * @return The addresses built into a string to use for mapping
         */
        protected String buildMapsString(ThingsDataContainer... addressInfo)
        {
            StringBuilder compiledAddressInfo = new StringBuilder();
            for (ThingsDataContainer dataContainer : addressInfo)
            {
                // Nullcheck
                if (dataContainer.getPropertyValue() != null)
                {
                    compiledAddressInfo.append(dataContainer.getPropertyValue()
                            + " , ");
                }
            }
            // The loop leaves " , " after every entry, and only the last two characters are cut,
            // so "Main St , Town , " becomes "Main St , Town ". If every value is null or no
            // containers are passed, the result is "".
            return compiledAddressInfo.toString().length() > 2 ? compiledAddressInfo.toString().substring(0, compiledAddressInfo.toString().length() - 2) : compiledAddressInfo.toString();
        }

        /**
         * This method will take in a list of Containers and pull out the data
         * (either; address, city, state or postal code) and return a single string
         * built using data from those entries in a mailing-address form
         *
         * @param addressInfo The containers to get the data from. Passed in list is
         *                    evaluated for data and null values are excluded
         * @return The address in a proper mailing-address format
         */
        protected String buildAddressTextBoxString(ThingsDataContainer... addressInfo)
        {
            StringBuilder compiledAddressInfo = new StringBuilder();
            for (ThingsDataContainer dataContainer : addressInfo)
            {
                // Nullcheck
                if (dataContainer.getPropertyValue() != null)
                {
                    // Build the proper string
                    compiledAddressInfo.append(dataContainer.getPropertyValue());

                    // Check to see if a new line or a comma should be appended
                    if (dataContainer.getPropertyName().contains("street"))
                    {
                        compiledAddressInfo.append("\n");
                    }
                    else if (dataContainer.getPropertyName().contains("city"))
                    {
                        compiledAddressInfo.append(", ");
                    }
                    else if (dataContainer.getPropertyName().contains("state"))
                    {
                        compiledAddressInfo.append(" ");
                    }
                }
            }
            // Trim any whitespace
            String toReturn = compiledAddressInfo.toString().trim();

            // Drop a trailing comma left over from the last entry
            if (toReturn.length() != 0
                    && toReturn.lastIndexOf(",") == toReturn.length() - 1)
            {
                // A city written last leaves ", ", which trim turns into a single trailing comma.
                // For example, "Springfield, " becomes "Springfield,", and this line turns it into
                // "Springfield". An empty result skips this step.
                toReturn = toReturn.substring(0, toReturn.length() - 1);
            }
            return toReturn;
        }

        /**
         * Finds the value of the property inside the current properties list that
         * matches the value passed in
         *
         * @param idToSearchFor               the MASTER list ID of the field that is being
         *                                    searched for
         * @param thingBeingParsedPropertiesList The thing thatis being parsed for its properties
         * @return The string value of the object. Returns null if it wasn't found
         * in the thing properties. This may be because the item isn't present
         * or just wasn't filled out.
         */
        protected String findValueInsideThingBeingParsed(int idToSearchFor,
                                                         List<Property> thingBeingParsedPropertiesList)
        {
            String toReturn;

            for (Property childPropertyOfThing : thingBeingParsedPropertiesList)
            {
                if (childPropertyOfThing.getId() == idToSearchFor)
                {
                    // The first property whose ID matches wins. A thing with no matching property
                    // gives null, not an empty string.
                    return childPropertyOfThing.getValue();
                }
            }
            // Not able to be found
            toReturn = null;
            return toReturn;
        }

        /**
         * Simplify the process of setting text in a field
         *
         * @param data           The container for the object to pull information for
         * @param textViewID The ID resource of the {@link TextView} to display
         *                    this in
         */
        protected void setDetailSimpleTextView(ThingsDataContainer data, int textViewID,
                                               View parentView)
        {
            // A missing container or value hides the view instead of leaving old text in it.
            if (data != null && data.getPropertyValue() != null)
            {
                setTextViewText(textViewID, data.getPropertyValue().trim(), parentView);
            }
            else
            {
                // Unlike the TextView overload, this branch does not make the view visible again
                // when a value is present.
                testViewVisibility(textViewID, View.GONE);
            }
        }

        /**
         * Simplify the process of setting text in a field
         *
         * @param data           The container for the object to pull information for
         * @param textViewID The ID resource of the {@link TextView} to display this
         *                    data within
         * @see #setDetailSimpleTextView(ThingsDataContainer, TextView)
         */
        protected void setDetailSimpleTextView(ThingsDataContainer data, int textViewID)
        {
            // IDs are looked up inside the ViewFlipper, so only views on the detail pages can be
            // reached this way.
            ViewFlipper thingsRootView = (ViewFlipper) findViewById(R.id.things_list_layout_view_flipper);
            setDetailSimpleTextView(data, textViewID, thingsRootView);
        }

        /**
         * Simplify the process of setting text in a field
         *
         * @param data     The container for the object to pull information for
         * @param textView The {@link TextView} to display this data within
         * @see #setDetailSimpleTextView(ThingsDataContainer, int)
         */
        protected void setDetailSimpleTextView(ThingsDataContainer data, TextView textView)
        {
            if (data != null && data.getPropertyValue() != null)
            {
                textView.setText(data.getPropertyValue().trim());
                testViewVisibility(textView, View.VISIBLE);
            }
            else
            {
                testViewVisibility(textView, View.GONE);
            }
        }

        /**
         * Set the detail thumbnail using Universal Image Loader
         *
         * @param data           The container with the image URL as its value
         * @param imageViewID The ID of the ImageView to replace with the resultant
         *                    image
         */
        protected void setDetailThumbnail(ThingsDataContainer data, int imageViewID)
        {
            ViewFlipper thingsRootView = (ViewFlipper) findViewById(R.id.things_list_layout_view_flipper);
            setDetailThumbnail(data, imageViewID, thingsRootView);
        }

        /**
         * Set the detail thumbnail using Universal Image Loader
         *
         * @param data           The container with the image URL as its value
         * @param imageViewID The ID of the ImageView to replace with the resultant
         *                    image
         */
        protected void setDetailThumbnail(ThingsDataContainer data, int imageViewID,
                                          View parentView)
        {
            // A null value hides the image, so a thumbnail from the previous thing is not left
            // showing.
            if (data != null && data.getPropertyValue() != null)
            {
                ImageView thumbnailImageView = (ImageView) parentView
                        .findViewById(imageViewID);
                // Universal Image Loader fetches the image asynchronously, so the image appears
                // after this method returns.
                ImageLoader.getInstance().displayImage(data.getPropertyValue(),
                        thumbnailImageView);
                testViewVisibility(thumbnailImageView, View.VISIBLE);
            }
            else
            {
                ImageView thumbnailImageView = (ImageView) parentView
                        .findViewById(imageViewID);
                testViewVisibility(thumbnailImageView, View.GONE);
            }
        }

        /**
         * Generate the options that need to be added to the actionbar container.
         * Each one is inflated from the <b>things_detail_actionbar</b> layout.
         *
         * @param viewContainer The parent to add the new views to
         * @param inflater     The inflater to use for inflating the customized view
         * @param containers containers the object containing all of the data that does
         *                     not need to be showed in the screen body, but should be
         *                     displayed in the actionbar for quick access
         */
        protected void populateActionbarContainer(ViewGroup viewContainer,
                                                  LayoutInflater inflater, ThingsDataContainer... containers)
        {
            for (ThingsDataContainer container : containers)
            {
                if (container.getPropertyValue() != null)
                {
                    // Passing attachToRoot false returns the row itself, which is filled in and
                    // then added explicitly with addView below.
                    View actionBar = inflater.inflate(
                            R.layout.things_detail_actionbar, viewContainer, false);

                    setTextViewText(R.id.things_detail_actionbar_text_context,
                            container.getPropertyDisplay(), actionBar);
                    // Set the icon and display. Based on the type of item given,
					/*
					 * email, phone or website we will want a general
					 * image style associated with it
					 */
                    final String type = container.getPropertyType();
                    if (type.contentEquals("phone"))
                    {
                        setImageViewImageWithDrawable(R.id.things_detail_actionbar_icon,
                                R.drawable.things_detail_actionbar_call, actionBar);
                        // The value goes in the view tag, and the click handler reads it back from
                        // the view that was clicked.
                        actionBar.setTag(container.getPropertyValue());
                        actionBar.setOnClickListener(new View.OnClickListener()
                        {

                            @Override
                            public void onClick(View v)
                            {
                                // Extract the phone number (inside the tag) and
                                // then get ready to call it
                                String phoneNumber = (String) v.getTag();
                                openPhoneApp(phoneNumber);
                            }
                        });
                        // Also set the number in the text field, but format it
                        setTextViewText(R.id.things_detail_actionbar_text_context,
                                formatPhoneNumber(container.getPropertyValue()), actionBar);
                    }
                    // If the object is a URL, there are a few different types
                    else if (type.contentEquals("url"))
                    {
                        // If the entry is a menu
                        if (container.getPropertyName().contains("menu"))
                        {
                            setImageViewImageWithDrawable(R.id.things_detail_actionbar_icon,
                                    R.drawable.things_detail_actionbar_menus, actionBar);
                        }
                        else if (container.getPropertyName().contains("reservations"))
                        {
                            setImageViewImageWithDrawable(R.id.things_detail_actionbar_icon,
                                    R.drawable.things_detail_actionbar_reservations, actionBar);
                        }
                        else if (container.getPropertyName().contentEquals("tickets"))
                        {
                            setImageViewImageWithDrawable(R.id.things_detail_actionbar_icon,
                                    R.drawable.things_detail_actionbar_tickets, actionBar);
                        }
                        else
                        {
                            setImageViewImageWithDrawable(R.id.things_detail_actionbar_icon,
                                    R.drawable.things_detail_actionbar_url, actionBar);
                        }
                        // set the tag and on click listener
                        actionBar.setTag(container.getPropertyValue());
                        actionBar.setOnClickListener(new View.OnClickListener()
                        {

                            /*
							 * open the browser to the URL given
							 */
                            @Override
                            public void onClick(View v)
                            {
                                String url = (String) v.getTag();
                                openBrowser(url);
                            }
                        });
                    }
                    else if (type.contentEquals("email"))
                    {
                        setImageViewImageWithDrawable(R.id.things_detail_actionbar_icon,
                                R.drawable.things_detail_actionbar_email, actionBar);
                        actionBar.setTag(container.getPropertyValue());
                        actionBar.setOnClickListener(new View.OnClickListener()
                        {

                            @Override
                            public void onClick(View v)
                            {
                                String emailAddress = (String) v.getTag();
                                openEmailSelector(new String[]{emailAddress});
                            }
                        });
                        setTextViewText(R.id.things_detail_actionbar_text_context,
                                container.getPropertyValue(), actionBar);
                    }
                    // If it was something else, hide it
                    else
                    {
                        // Rows of an unknown type are still added to the container, only hidden,
                        // so they keep their place in the child order.
                        actionBar.setVisibility(View.GONE);
                    }
                    Log.d(this, "Populated: " + container.getPropertyValue());
                    viewContainer.addView(actionBar);
                }
            }

        }

        /**
         * After all left columns have been massaged into the proper format, use this
         * method to quickly compile and set them in the view
         *
         * @param viewContainer The parent to add the new views to
         * @param inflater   Inflater to inflate a new instance
         * @param containers ThingsDataContainers of UNSET containers
         */
        protected void populateBoldedContainer(ViewGroup viewContainer,
                                               LayoutInflater inflater, ThingsDataContainer... containers)
        {

            for (ThingsDataContainer container : containers)
            {
                if (container.getPropertyValue() != null)
                {
                    View boldedRow = inflater
                            .inflate(R.layout.things_detail_bolded_row,
                                    viewContainer, false);

                    // A space is added after each comma, so "a,b,c" shows as "a, b, c".
                    setTextViewText(R.id.things_detail_bolded_row_content, container.getPropertyValue().replaceAll(",", ", "), boldedRow);

                    // The header shows the display name followed by a colon, for example "Hours:".
                    setTextViewText(R.id.things_detail_bolded_row_header, container.getPropertyDisplay() + ":", boldedRow);
                    // Now add the bolded row
                    viewContainer.addView(boldedRow);
                }
            }
        }
    }

    private class ThingAsyncTask extends BaseAsyncTask
    {
        private ThingAsyncTask()
        {
            super();
        }

        @Override
        protected Things doInBackground(String... est)
        {
            Things things;
            try
            {
                // The downloading flag is set here, but it is only cleared on a successful,
                // non-empty result.
                isDownloading = true;
                int limitStart = -1;
                int limitEnd = -1;
                // Provide the limits passed in, really only if it was passed
                // in
                // properly
                if (est.length > 0)
                {
                    // The argument "0" means no limit was given, so the -1 default is kept. When
                    // any argument is passed, both est[0] and est[1] must be present and numeric,
                    // or the whole request falls into the catch below.
                    if (Integer.parseInt(est[0]) != 0)
                    {
                        limitStart = Integer.parseInt(est[0]);
                    }
                    // The upper limit follows the same rule. For example, ("0", "25") sends -1 as
                    // the start and 25 as the end.
                    if (Integer.parseInt(est[1]) != 0)
                    {
                        limitEnd = Integer.parseInt(est[1]);
                    }
                }

                // /////////// PARSE JSON AND SEND INTO AppSupport

                if (isCancelled()) {
                    cancel(true);
                }
                JSONObject jsonToSend;

                jsonToSend = new JSONObject();
                // The query object is only sent when there is a non-empty jsonString. Otherwise
                // the request carries only the module ID.
                if (jsonString != null && jsonString.length() > 0)
                {

                    // If jsonString is not valid JSON, this throws, and the task returns null,
                    // which leads to error dialog 2.
                    JSONObject jsonExtras = new JSONObject(jsonString);
                    jsonToSend.put("query", jsonExtras);

                    Log.e(this, "Things JSON: " + jsonToSend.toString());
                }

                jsonToSend.put("module", getModuleID());
                Log.e(this, "Things JSON: " + jsonToSend.toString());

                Log.e(this, "Things requesting: " + limitStart + " to " + limitEnd);
                things = AppSupport.getThings(ThingsModule.this, limitStart,
                        limitEnd, jsonToSend.toString());
                if (isCancelled()) {
                    cancel(true);
                }
                // A null response from getThings, or a missing count, also ends up in the catch
                // block as a null result.
                Log.e(this, "Received things : " + things.getCount().getTotalRecords());

            }
            catch (Exception e)
            {
                Log.e(this, "Things error");
                e.printStackTrace();
                things = null;
            }
            return things;
        }

        @Override
        protected void onPostExecute(Object result)
        {
            Things thingsResult = (Things) result;

            // If object or list is null, something really hurt the system..
            // tell the user
            // we had an issue
            if (thingsResult == null)
            {
                // Dismiss the loading dialog
                removeActivityDialog(1);
                
                // Tell the user that something went wrong
                showDialog(2);
                Log.e(this, "RESULT NULL");
            }
            // If object is not null and count query is 0, we got nothing
            else if (thingsResult.getCount().getQueryRecords() == 0)
            {
                removeActivityDialog(1);
                Bundle info = new Bundle();
                info.putString("empty_message", getEmptyCallMessage());
            }
            else
            {
                ThingsList gwThings = thingsResult.getThings();
                Properties gwProp = thingsResult.getProperties();

                // Adapter needed to populate
                ThingsModuleListAdapter thingsAdapter = getAdapter();
                // Items are appended to whatever the adapter already holds, so pages add up across
                // calls.
                ArrayList<BaseThingObject> parsedThings = parseThingTypes(gwThings, gwProp);

                for (BaseThingObject item : parsedThings)
                {
                    thingsAdapter.addItem(item);
                }

                Log.d(this, "Parent Container has: "
                        + thingsResult.getThings().getItem().size());
                Log.d(this, "Container has " + parsedThings.size());
                // Remove the loading dialog
                removeActivityDialog(1);
                isDownloading=false;
                // The list is only marked complete when the adapter holds as many items as the
                // server reports in total. If parsing drops an item, the counts never match and
                // isAtEndOfList stays false.
                if(thingsResult.getCount().getTotalRecords()==thingsAdapter.getCount()){
                   isAtEndOfList=true;
                }
                // The adapter contents are saved only after a non-empty page has been added.
                serializedDataInListAdapter();
            }
        }
    }

    public class ThingCategoriesAsyncTask extends BaseAsyncTask
    {
        public ThingCategoriesAsyncTask()
        {
            super();
        }

        /**
         * Request the categories from the server.
         */
        @Override
        protected Void doInBackground(String... params)
        {
            // Only if they were not loaded before
            if (categories == null)
            {
                // Try to load the categories
                try
                {
                    categories = AppSupport.getCategories(ThingsModule.this,
                            ThingsModule.this.getModuleID());
                }
                catch (Exception e)
                {
                    // All we can do is provide an empty one
                    categories = new Categories();
                    e.printStackTrace();
                }
                Log.d(this, "Categories: " + categories.getItem().size());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object result)
        {
            // Start the Thing asynctask if we aren't displaying a thingevent
           if(!isThingEvent){
            // Loading things always follows loading categories. The start of "0" means no lower
            // limit, and the end is queryLimit.
            baseAsyncTask = new ThingAsyncTask();
            baseAsyncTask.execute("0", Integer.toString(queryLimit));
           }
        }
    }

    private class ThingsReloadInThreeMonth extends AsyncTask<Integer, Void, Void>
    {
        int month;
        int year;

        @Override
        protected void onPreExecute()
        {
            showDialog(1);
        }

        @Override
        protected void onPostExecute(Void v)
        {
            // This clears the first-time flag only when event data exists.
            if (CaldroidCustomAdapter.event != null && isTheFirstTime)
            {
                isTheFirstTime = false;
            }
            // Dots shown for the previous range are cleared before the calendar is redrawn.
            CaldroidCustomAdapter.event.clear();
            caldroidFragment.refreshView();
            // if day was select before and after that three month was reload
            if (isLoadData)
            {
                getAdapter().removeAllItems();
                // Load the previous date selected when reload data

                Date selectedDate = getDate(month - 1, year);
                ThingsInDayAsyncTask thingsInDayAsyncTask = new ThingsInDayAsyncTask();
                thingsInDayAsyncTask.execute(selectedDate);
                isLoadData = false;

            } else if (!isFirstLoadDateCurrent)
            {
                Calendar c = Calendar.getInstance();
                c.setTimeZone(TimeZone.getDefault());
                Date selectedDate = c.getTime();
                getAdapter().removeAllItems();
                ThingsInDayAsyncTask thingsInDayAsyncTask = new ThingsInDayAsyncTask();
                thingsInDayAsyncTask.execute(selectedDate);
                isFirstLoadDateCurrent = true;
            }
            removeActivityDialog(1);
            // The field is cleared so a new reload can be started.
            thingsReloadInThreeMonth = null;

        }

        @Override
        protected Void doInBackground(Integer... params)
        {


            try
            {
                // Download the new list of things
                month = params[0];
                year = params[1];
                String queryThreeMonth = getQueryThreeMonth(month, year);
                Log.w("Query Three Month", queryThreeMonth);
                JSONObject jsonGetThingInThreeMonth = new JSONObject();
                JSONObject jsonExtrasThing = new JSONObject(queryThreeMonth);

                jsonGetThingInThreeMonth.put("query", jsonExtrasThing);
                jsonGetThingInThreeMonth.put("module", getModuleID());
                Log.w("Thing Of Three Month", jsonGetThingInThreeMonth.toString());
                // -1 as the start means no lower limit, so at most queryLimit things are fetched
                // for the three-month query.
                Things thingsInThreeMonth = AppSupport.getThings(ThingsModule.this, -1, queryLimit, jsonGetThingInThreeMonth.toString());
                ThingsList gwThings = thingsInThreeMonth.getThings();
                Properties gwProp = thingsInThreeMonth.getProperties();
                // This replaces, not extends, the list of the previous range. importToThingData
                // then works on the new list.
                listThingInThreeMonth = parseThingTypes(gwThings, gwProp);

                Log.w("Thing Of Three Month", "Number of things " + thingsInThreeMonth.getCount().getTotalRecords());
                // Import the data;
                importToThingData();

            }
            catch (Exception e)
            {
                Log.w("ERROR REOLOAD THING", "Reload thing in three month error");


            }

            return null;
        }

    }

    private class ThingsInDayAsyncTask extends AsyncTask<Date, Void, ArrayList<BaseThingObject>>
    {
        int currentRequest;
        Date date;

        @Override
        protected ArrayList<BaseThingObject> doInBackground(Date... params)
        {
            if (params[0] != null)
            {
                SimpleDateFormat newFormat = new SimpleDateFormat("yyyy-MM-dd");
                Date d = null;
                try
                {
                    // Formatting to "yyyy-MM-dd" and parsing back drops the time of day, giving
                    // local midnight. For example, 14:30 on some day becomes 00:00 on that day. If
                    // parsing fails, d stays null and is still passed on to getListThingInDay.
                    d = newFormat.parse(newFormat.format(params[0]));
                }
                catch (ParseException e)
                {
                    e.printStackTrace();
                }
                ArrayList<BaseThingObject> listThingInDays = getListThingInDay(d);
                Log.w("Number of event in day", "Number of event in day " + listThingInDays.size());
                // The date that is kept is the original one, with its time of day, not the
                // truncated d.
                this.date = params[0];
                return listThingInDays;
            }
            else
            {
                return null;
            }
        }

        @Override
        protected void onPreExecute()
        {
            // Each day request takes a sequence number before it runs. Only the request started
            // most recently passes the check in onPostExecute, so an older, slower request cannot
            // add its items on top of a newer day.
            count++;
            currentRequest = count;
        }

        @Override
        protected void onPostExecute(ArrayList<BaseThingObject> listThingInDays)
        {
            // currentRequest >= count is true only for the latest request. Results from earlier
            // requests are thrown away, and so is a null result from a null date.
            if (listThingInDays != null && currentRequest >= count)
            {
                ThingsModuleListAdapter thingsAdapter = getAdapter();
                for (BaseThingObject item : listThingInDays)
                {
                    thingsAdapter.addItem(item);
                }
            }

        }
    }

    /**
     * Looks up a location name in the background while a loading dialog
     * is shown.
     */
    private class GeocodingAsyncTask extends AsyncTask<Object, Void, String> {

        @Override
        protected void onPreExecute() {
            // Shows loading dialog
            showDialog(1);
        }

        @Override
        protected String doInBackground(Object... params) {
            // params must hold a String type tag and a String name, in that order. A subclass can
            // add more after them.
            String typeTag = (String) params[0];
            String itemName = (String) params[1];
            String formattedLocation = null;
            try {
                formattedLocation = getLocationName(typeTag, itemName);
            } catch (JSONException e) {
                // Default to null for now
            }
            return formattedLocation;
        }

        @Override
        protected void onPostExecute(String result) {
            // Remove the loading dialog
            removeActivityDialog(1);
        }
    }

    /**
     * Variant of {@link GeocodingAsyncTask} that writes the found location
     * into the given text field.
     *
     */
    private class GeocodingAsncTaskFreeForm extends GeocodingAsyncTask {

        EditText editTextField;

        private GeocodingAsncTaskFreeForm() {
            super();
        }

        @Override
        protected String doInBackground(Object... params) {
            // params[2] must be the EditText. It is read before the lookup so onPostExecute has
            // it.
            editTextField = (EditText) params[2];
            return super.doInBackground(params);
        }

        @Override
        protected void onPostExecute(String result) {
            // The super call removes the loading dialog before the field is written.
            super.onPostExecute(result);
            // A null result, from a failed or empty lookup, leaves the field's text as it was.
            if (result != null) {
                // Set the edittext field to the result
                editTextField.setText(result);

            }
        }
    }

}
