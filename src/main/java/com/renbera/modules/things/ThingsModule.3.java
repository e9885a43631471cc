package com.renbera.modules.things;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.renbera.general.AppSupport;
import com.renbera.general.BaseModule;
import com.renbera.general.Log;
import com.renbera.general.R;
import com.renbera.general.api.Categories;
import com.renbera.general.api.Properties;
import com.renbera.general.api.Property;
import com.renbera.general.api.Thing;
import com.renbera.general.api.ThingsList;
import com.renbera.modules.things.common.ThingButton;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ThingsModule extends BaseModule implements AdapterView.OnItemClickListener {

	/* things local information */
	// big list of things
	private ArrayList<BaseThingObject> listThingInThreeMonth = new ArrayList<ThingsModule.BaseThingObject>();

	// cached categories
	private Categories categories;

	// flag for query bar
	private Integer filterFlagSetting = null;

	private ImageButton queryButton;

	private HashMap<Date, ArrayList<BaseThingObject>> thingData;

	public void multipleHeaderHandler(View v){
		
		int ID=R.id.things_query_multiple_row_header;
		
		toggleListVisibility(v,ID);
	
	}
	
	public void booleanHeaderClickHandler(View v) {
		
		CheckBox check = (CheckBox)v.findViewById(R.id.things_query_boolean_row_checkBox);		
		check.performClick();
		
	}
	
	
	public void multipleRowItemHandler(View v){
		
		CheckBox check = (CheckBox)v.findViewById(R.id.things_query_multiple_row_checkBox);		
		check.performClick();
		
	}
	
	public void selectRowItemHandler(View v){

		CheckBox check = (CheckBox)v.findViewById(R.id.things_query_select_row_checkBox);		
		check.performClick();

	}

	public void searchButtonHandler(View v){

		ImageButton search = (ImageButton)findViewById(R.id.things_query_search_bottom);
		search.performClick();

	}

	public class ParsedProperty{
		public String name;
		public String value;
		public String display;
		public String type;
	}

	/**
	 * Turns each server Thing into its typed wrapper by its type string. Types with no case here
	 * are logged and dropped, so the result can be shorter than the input. Wine and beer both
	 * become ThingDrink.
	 */
	public ArrayList<BaseThingObject>  parseThingTypes(ThingsList thingsInsideMessenger, Properties masterPropertiesList){

		/* this comes back from the server as thing[ {thing} {thing} {thing} ], but thankfully we've got
		 * an automatically generated java object we can work with to get what we actually want:
		 * {things} {things} {things} */
		ArrayList<BaseThingObject> parsedThings = new ArrayList<BaseThingObject>();
		List<Property> masterPropList = masterPropertiesList.getItem();
		for (Thing childThing : thingsInsideMessenger.getItem()){
			String childType = childThing.getType();

			// getType() must not be null, or contentEquals throws.
			if(childType.contentEquals("event")){
				// Event types need to get sorted as events so we can pull out a bunch of info
				ThingEvent parsedEvent = new ThingEvent(masterPropList,childThing);
				parsedThings.add(parsedEvent);
			}else if(childType.contentEquals("person")){
				// Type Person is generated as a "person" and sorted as a person
				ThingPerson parsedPerson = new ThingPerson(masterPropList,childThing);
				parsedThings.add(parsedPerson);
			}else if(childType.contentEquals("place")){
				ThingPlace parsedPlace = new ThingPlace(masterPropList,childThing);
				parsedThings.add(parsedPlace);
			}else if(childType.contentEquals("menu")){
				ThingMenu parsedMenu = new ThingMenu(masterPropList,childThing);
				parsedThings.add(parsedMenu);
			}else if(childType.contentEquals("wishlist-item")){
				ThingWishlist parsedWishlist = new ThingWishlist(masterPropList, childThing);
				parsedThings.add(parsedWishlist);
			}else if(childType.contentEquals("menu-wine")){
				ThingDrink parsedDrink = new ThingDrink(masterPropList, childThing);
				parsedThings.add(parsedDrink);
			}else if(childType.contentEquals("menu-beer")){
				ThingDrink parsedDrink = new ThingDrink(masterPropList, childThing);
				parsedThings.add(parsedDrink);
			}else if(childType.contentEquals("tivol_store")){
				ThingTivolStore parsed = new ThingTivolStore(masterPropList, childThing);
				parsedThings.add(parsed);
			}else if(childType.contentEquals("tivol_product")){
				ThingTivolProduct parsed = new ThingTivolProduct(masterPropList, childThing);
				parsedThings.add(parsed);
			}else if(childType.contentEquals("tivol_designer")){
				ThingTivolDesigner parsed = new ThingTivolDesigner(masterPropList, childThing);
				parsedThings.add(parsed);	
			}else if(childType.contentEquals("tivol_guide")){
				ThingTivolGuide parsed = new ThingTivolGuide(masterPropList, childThing);
				parsedThings.add(parsed);	
			}else if(childType.contentEquals("tivol_event")){
				ThingTivolEvent parsed = new ThingTivolEvent(masterPropList, childThing);
				parsedThings.add(parsed);	
			}else{
				Log.e(this,"Tried to parse a ThingType we didnt understand: " + childType);
			}
		}
		return parsedThings;
	}

	/**
	 * Pairs each property value of a thing with its name, display label and type from the master
	 * list. A property whose id has no name in the master list is not added.
	 */
	private List<ParsedProperty> parseProperties(List<Property> masterProperties, List<Property> thingProperties){
		List<ParsedProperty> l = new ArrayList<ParsedProperty>();

		for(Property prop : thingProperties){

			ParsedProperty p = new ParsedProperty();
			p.value = prop.getValue();
			// Returns " " when the id is unknown, which then fails the lookup below.
			String fieldName = findFieldNameOfID(masterProperties,prop.getId());
			p.name = fieldName;

			String[] propertyInfo = findInfoInsideMaster(masterProperties,fieldName);

			// if it fails, do not add
			if(propertyInfo != null){
				p.display = propertyInfo[1];
				p.type = propertyInfo[2];
				l.add(p);
			}
		}
		return l;
	}

	private void emptyMenuContentTableInfo() {
		
		TableLayout menuContent = (TableLayout)findViewById(R.id.things_menu_contents_fact_container);
		if (menuContent != null)
			menuContent.removeAllViews();
	
	}

	private boolean hasString(ArrayList<String> strings, String stringToSearchFor) {
		
		for (String string : strings)
			if (string.contentEquals(stringToSearchFor))
				return true;
		
		return false;
	
	}

	/**
	 * Given the selected menu item in the alert dialog, which is its ordinal position in the menu,
	 * populate all its information into the global menu container.
	 * @param id
	 */
	private void fillMenuContentFields(int id) {
	
		// Old nutrition rows are cleared first, or picking a second item would append to the
		// previous one's table.
		emptyMenuContentTableInfo();
		
		LinearLayout layoutContainer = (LinearLayout)findViewById(R.id.things_menu_contents_layout_container);
				
		//get the string from the activity tag, and parse it back into a JSON tokener
		String jsonString = (String)findViewById(1).getTag();
		Log.d(this, "string: " + jsonString);
		JSONTokener jsonMenuString = new JSONTokener(jsonString);
		
		try {

			//make into an array of json objects 
			JSONArray menu = (JSONArray)jsonMenuString.nextValue();

			// get the item that has been clicked to get
			JSONObject item = menu.getJSONObject(id);
			
			/* get the different names */
			JSONArray itemNames = item.names();
			ArrayList<String> nameArrayList = new ArrayList<String>();
			for (int namesIndex = 0; namesIndex < itemNames.length(); namesIndex++) {
				nameArrayList.add(itemNames.getString(namesIndex));
				Log.d(this, "namesList" + itemNames.getString(namesIndex));
			}
			
			TextView menuName = (TextView)layoutContainer.findViewById(R.id.things_menu_contents_name);
			if (menuName != null && hasString(nameArrayList, "name")) {
				setTextViewText(menuName, Html.fromHtml(item.getString("name")).toString());
			} else {
				testViewVisibility(menuName, View.GONE);
			}
			
			TextView description = (TextView)layoutContainer.findViewById(R.id.things_menu_contents_description);
			if (description != null && hasString(nameArrayList, "desc")) {
				setTextViewText(description, Html.fromHtml(item.getString("desc")).toString());
			} else
				testViewVisibility(description, View.GONE);
			
			TextView speciaRequest = (TextView)layoutContainer.findViewById(R.id.things_menu_contents_special_request);
			if (speciaRequest != null && hasString(nameArrayList, "special_request")) {
				try {
					speciaRequest.setText(Html.fromHtml(item.getString("special_request")));
					speciaRequest.setVisibility(View.VISIBLE);
				} catch (JSONException e) {
					speciaRequest.setVisibility(View.GONE);
				}
			} else
				speciaRequest.setVisibility(View.GONE);
			
			TextView displayNote = (TextView)layoutContainer.findViewById(R.id.things_menu_contents_display_note);
			if (displayNote != null && hasString(nameArrayList, "display_notes")) {
				try {
					displayNote.setText(Html.fromHtml(item.getString("display_notes")));
					displayNote.setVisibility(View.VISIBLE);
				} catch (JSONException e) {
					displayNote.setVisibility(View.GONE);
				}
			} else
				displayNote.setVisibility(View.GONE);
				
			// by default the color scheme will be different for the rows
			boolean rowBackgroundToggle = true;
			
			/* get the nutritional values */
			LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
			TableRow tableRow = (TableRow)inflater.inflate(R.layout.things_menu_table_row, null);
			TableLayout tableLayout = (TableLayout)findViewById(R.id.things_menu_contents_fact_container);
			// getJSONArray throws when "nutrition_facts" is missing, so the container is not made
			// visible for such items.
			JSONArray nutritionFacts = item.getJSONArray("nutrition_facts");
			for (int foodFactIndex = 0; foodFactIndex < nutritionFacts.length(); foodFactIndex++) {

				//create the name and value from nutrition name applying inflating menu_table_row
				JSONObject aNutritionFact = nutritionFacts.getJSONObject(foodFactIndex);
				// Each nutrition fact is taken to be a single-key object; only its first key is
				// read.
				String nutritionFactName = aNutritionFact.names().getString(0);
				String nutritionFactValue = aNutritionFact.getString(nutritionFactName);
				Log.d(this, "name: " + nutritionFactName);
				View tableCell = inflateTableCell(inflater, nutritionFactName, nutritionFactValue, tableRow);
				
				if (rowBackgroundToggle)
					tableCell.setBackgroundResource(R.drawable.things_menu_row_odd_background);
				else
					tableCell.setBackgroundResource(R.drawable.things_menu_row_even_background);
				
				LinearLayout.LayoutParams rowLp = (LinearLayout.LayoutParams)tableCell.getLayoutParams();
				// Facts are laid out two per row. Even-index cells take the left slot and get the
				// right margin that separates the pair. Example: five facts give rows (0,1), (2,3)
				// and (4).
				if (foodFactIndex % 2 == 0)
					rowLp.rightMargin = AppSupport.convertDpToPx(getResources().getInteger(R.integer.menu_items_horizontal_margin), this);
				rowLp.bottomMargin = AppSupport.convertDpToPx(getResources().getInteger(R.integer.menu_items_vertical_margin), this);
				

				//since cells have different dimensions attempted to rehash it
				tableCell.requestLayout();
				
				//add in the cell
 				tableRow.addView(tableCell);
				
				/* every second cell closes the row and starts a new one, otherwise
				 * if we are on the last index add it to the table layout 
				 */
				if (foodFactIndex % 2 == 1) {
					tableLayout.addView(tableRow);
					tableRow = (TableRow)inflater.inflate(R.layout.things_menu_table_row, null);
					rowBackgroundToggle = !rowBackgroundToggle;
				} else if (foodFactIndex == nutritionFacts.length() - 1) {
					tableLayout.addView(tableRow);
				}
			}
			
			layoutContainer.setVisibility(View.VISIBLE);
		
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Inflate the table cell via a layout, given the name and value to plug in.
	 * 
	 * @param inflater
	 * @param valueName
	 * @param value
	 * @param row
	 * @return
	 */
	private View inflateTableCell(LayoutInflater inflater, String valueName, String value, TableRow row) {
		
		View toReturn = inflater.inflate(R.layout.things_menu_table_cell, row, false);
		
		((TextView) toReturn.findViewById(R.id.things_menu_table_cell_value_name)).setText(valueName);
		((TextView) toReturn.findViewById(R.id.things_menu_table_cell_value)).setText(value);
			
		return toReturn;
	}

	/**
	 * If this module is configured to instantly show the tag list on load, it will...
	 */
	private boolean isFilterForced(){

		boolean toReturn = false;

		if(filterFlagSetting != null){
			// if we're forcing the filter to display, we should
			if(filterFlagSetting.equals(4)){
				Log.d(this,"showing query bar");
				testViewVisibility(R.id.things_query_button_frame, View.VISIBLE);	
			}else{
				if(categories != null){
					// would only apply if the size is 0
					if(filterFlagSetting.equals(2) && categories.getItem().size() == 0){
						Log.d(this,"not showing query bar");
						testViewVisibility(R.id.things_query_button_frame, View.VISIBLE);	
					}else if(filterFlagSetting.equals(3) && categories.getItem().size() > 0){
						Log.d(this,"force showing query bar");
						// queryButton must be set before this runs, or the call throws.
						queryButton.performClick();
						testViewVisibility(R.id.things_query_button_frame, View.VISIBLE);
						toReturn = true;
					}
				}else{
					Log.d(this,"showing query bar");
					testViewVisibility(R.id.things_query_button_frame, View.VISIBLE);	
				}
			}
		}

		return toReturn;
	}

	/**
	 * Thing types map to view flipper children offset by two. Example: type 0 maps to child 2.
	 */
	private int getViewFlipperNumber(int thingType)
	{
		return thingType + 2;
	}

	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		Dialog dialog;
		switch(id) {
		// Dialog 82 lists menu item names from args; args must hold "menuItemNames" or the size
		// log throws. Choosing or cancelling removes the dialog so the next showing is rebuilt
		// with fresh args.
		case 82:
			{
				Log.d(this, "" + args.getStringArray("menuItemNames"));
				Log.d(this, "size" + args.getStringArray("menuItemNames").length);
				AlertDialog.Builder builder = new AlertDialog.Builder(ThingsModule.this);
				builder.setTitle(args.getString("title"));
				builder.setItems(args.getStringArray("menuItemNames"), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int item) {
					
						// The list position is used as the index into the menu JSON array, so the
						// names must be in the same order as that array.
						fillMenuContentFields(item);
					
						removeActivityDialog(82);
					
					}

				});
				
				builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {

						removeActivityDialog(82);

					}

				}
			    );
				
				dialog = builder.create();
				break;
			}
		default:
			dialog = super.onCreateDialog(id, args);
		}
		return dialog;
	}
	
	/* *
	 * this happens when a user has selected an item in the list to view more information about
	 * */
	@Override
	public void onItemClick(AdapterView<?> listViewAdapter, View clickedView, int position, long arg3) {

		// which thing object was touched in the list
		BaseThingObject clickedItem = (BaseThingObject)listViewAdapter.getItemAtPosition(position);

		clickedItem.showDetailPage();

	}

	/**
	 * Scan the entire masterPropertiesList list for property values with name passed in, return
	 * the ID and display values.
	 * @param masterPropertiesList
	 * @param fieldNameInMasterProperties
	 * @return the ID, display and type of the field name inside masterPropertiesList, or null if not found
	 */
	protected static String[] findInfoInsideMaster(List<Property> masterPropertiesList,
	String fieldNameInMasterProperties){
		String[] toReturn = new String[3];

		// for each property found in the master properties list
		for(Property propertyInsideMasteryList : masterPropertiesList){
			if( propertyInsideMasteryList.getName().contentEquals(fieldNameInMasterProperties)){
				toReturn[0] = Integer.toString(propertyInsideMasteryList.getId());
				toReturn[1] = propertyInsideMasteryList.getDisplay();
				toReturn[2] = propertyInsideMasteryList.getType();
				return toReturn;
			}
		}

		toReturn= null;

		return toReturn;

	}

	/**
	 * Returns the name of the first property with this id, or " " when none matches. An empty list
	 * is only logged, then yields " ".
	 */
	protected static String findFieldNameOfID(List<Property> masterPropertiesList, int itemID){
		
		// if there is nothing in this list for some reason
		if(masterPropertiesList.size() == 0){
			Log.e("findFieldNameOfID()","Passed an empty master properties list. Somethings wrong.");
		}
		
		
		int positionInMasterProperties;
		String name = " ";

		for(positionInMasterProperties=0;positionInMasterProperties < masterPropertiesList.size(); 
		positionInMasterProperties++){

			if(masterPropertiesList.get(positionInMasterProperties).getId() == itemID){
				name = masterPropertiesList.get(positionInMasterProperties).getName();
				return name;
			}
		}
		
		return name;
	}

	public ThingButton createAndAddThingButtonToLayout(LinearLayout mainLinearLayout){
		if(mainLinearLayout == null){
			Log.e(this,"createAndAddThingButtonToLayout() : Layout == null!");
			return null;
		}
		ThingButton b = new ThingButton(this,mainLinearLayout);
		mainLinearLayout.addView(b);
		return b;
	}

	/**
	 * Takes in a list of parsed properties and adds a button for each module link property,
	 * which redirects to the linked module with its query.
	 * @param plist
	 * @param layout
	 */
	public void addRedirectButtonsFromProperties(List<ParsedProperty> plist, LinearLayout layout) {

		for(ParsedProperty p : plist) {
			// p.type must not be null; parseProperties only keeps properties that have a master
			// entry.
			if(p.type.equals("module_link")){
				try {
					JSONObject json = new JSONObject(p.value);
					ThingButton b = this.createAndAddThingButtonToLayout(layout);
					if(b == null){
						Log.e(this,"Unable to add redirect button : bad layout");
						continue;
					}
					b.setIconViaResource(R.drawable.things_detail_actionbar_map);
					b.setLabelText(json.getString("button_copy"));
					final JSONObject queryData = json.getJSONObject("info").getJSONObject("query");
					final int moduleNumber = json.getJSONObject("info").getInt("module");
					b.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent result = new Intent("com.renbera.amp.redirectToModule");
							result.putExtra("moduleID", moduleNumber);
							result.putExtra("query", queryData.toString());
	
							Log.e("REDIRECT", "Redirecting with string : "+queryData.toString());
							ThingsModule.this.setResult(android.app.Activity.RESULT_OK, result);
							ThingsModule.this.finish();
						}
					});
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

	}
	
	/**
	 * Rebuilds thingData from scratch, keying each event under every calendar day from its start
	 * date through its end date inclusive. Only ThingEvent entries are indexed; other thing types
	 * are skipped. An event whose dates fail to parse is left out entirely.
	 */
	private void importToThingData() {

		 thingData = new HashMap<Date, ArrayList<BaseThingObject>>();

		 // Keys are parsed from a day-only format, so they sit at local midnight and match other
		 // dates built the same way in getListThingInDay lookups.
		 SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		 for (int i = 0; i < listThingInThreeMonth.size(); ++i) {
		  BaseThingObject temp = listThingInThreeMonth.get(i);
		  if (temp instanceof ThingEvent) {
		   ThingEvent event = (ThingEvent)temp;
		   try {
		    String startFormatDay = this.convertAndParseTime(event.getStartDate().getPropertyValue(), "yyyy-MM-dd");
		    Date startdate = formatter.parse(startFormatDay);
		    String endFormatDay = this.convertAndParseTime(event.getEndDate().getPropertyValue(), "yyyy-MM-dd");
		    Date enddate = formatter.parse(endFormatDay);
		    // Several events can share a day, so the list for a day is created once and then
		    // appended to.
		    ArrayList<BaseThingObject> baseThing = thingData.get(startdate);
			if (baseThing == null) {
			 baseThing = new ArrayList<BaseThingObject>();
			 thingData.put(startdate, baseThing);
			}
			baseThing.add(event);
			// add the event to every following day up to and including the end date
			Date tomorrow = getTomorrow(startdate);
			// If the end date is before the start date, this loop never runs and the event is kept
			// only under its start day.
			while (tomorrow.after(enddate) == false) {
			 baseThing = thingData.get(tomorrow);
			 if (baseThing == null) {
			  baseThing = new ArrayList<BaseThingObject>();
			  thingData.put(tomorrow, baseThing);
			 }
			 baseThing.add(event);
			 tomorrow = getTomorrow(tomorrow);
		    }
		   } catch (ParseException e) {
		    e.printStackTrace();
		   }
  			
		  }
		 }
	 
	}
	
	/**
	 * Adds one calendar day through Calendar rather than 24 hours in milliseconds, so the result
	 * stays on midnight across daylight-saving changes.
	 */
	private Date getTomorrow(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.add(Calendar.DAY_OF_YEAR, 1);
		Date tomorrow = cal.getTime();
		return tomorrow;
	}
	
	/**
	 * Always returns a new list, empty when nothing is indexed or the day has no entries, so
	 * callers may modify it without touching thingData.
	 */
	public ArrayList<BaseThingObject> getListThingInDay(Date date) {
		if (thingData == null)
			  return new ArrayList<BaseThingObject>();
		 ArrayList<BaseThingObject> data = thingData.get(date);
		 if (data != null)
		  return new ArrayList<BaseThingObject>(data);
		 return new ArrayList<ThingsModule.BaseThingObject>();
	}

	/**
	 * Returns true when the first date is the same day as the second or later. Any parse failure,
	 * including null input, returns false.
	 */
	public boolean isAfterDate(String s_date1, String s_date2) {
		try {   
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		    sdf.setTimeZone(TimeZone.getDefault());
		    Date date1 = sdf.parse(s_date1);
		    Date date2 = sdf.parse(s_date2);
		    Calendar cal1 = Calendar.getInstance();
		    cal1.setTimeZone(TimeZone.getDefault());
		    Calendar cal2 = Calendar.getInstance();
		    cal2.setTimeZone(TimeZone.getDefault());
		    cal1.setTime(date1);
		    cal2.setTime(date2);
		    // Calendar.equals also compares calendar settings, not just the instant; both are
		    // built the same way here, so only the time decides.
		    if (cal1.equals(cal2))
		     return true;
		    else if (cal1.after(cal2))
		     return true;
		    else
		     return false;
		  } catch(Exception e) {
		   return false;
		   }
	}
	
	/**
	 * Builds a date-range query covering the month before through the month after the given month,
	 * wrapping the year. Example: month 1, year 2014 gives start "2013-12-1" and end "2014-2-31";
	 * month 12 gives start "2014-11-1" and end "2015-1-31". Months are not zero-padded and the end
	 * day is always 31 whatever the month's length.
	 */
	public String getQueryThreeMonth(int month, int year) {
		int monthBefore = month - 1;
		int monthAfter = month + 1;
		String queryGetThreeMonth = "{\"start\":\"";
		if (monthBefore <= 0) {
			queryGetThreeMonth += String.valueOf(year - 1) + "-12";
		} else {
			queryGetThreeMonth += String.valueOf(year) + "-" + String.valueOf(monthBefore);
		}
		queryGetThreeMonth += "-1\",\"end.date\":\"";
		if (monthAfter >= 13) {
			queryGetThreeMonth += String.valueOf(year + 1) + "-1";
		} else {
			queryGetThreeMonth += String.valueOf(year) + "-" + String.valueOf(monthAfter);
		}
		queryGetThreeMonth += "-31\"}";
		return queryGetThreeMonth;
	}
}
