package com.renbera.modules.things;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.renbera.general.AppSupport;
import com.renbera.general.BaseModule;
import com.renbera.general.Log;
import com.renbera.general.R;
import com.renbera.general.api.Categories;
import com.renbera.general.api.Category;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThingsModule extends BaseModule implements AdapterView.OnItemClickListener {

	private int queryLimit;
	private String jsonString = "";
	private boolean isAtEndOfList = false;
	private static boolean m_isTileView = false;
	private Categories categories;


	private class GeocodingAsncTaskFreeForm extends GeocodingAsyncTask{
		EditText editTextField;

		@Override
		protected String doInBackground(Object... params) {
			editTextField = (EditText) params[2];
			return super.doInBackground(params);
		}


		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// A null result means no location or no matching component; the field is left as the
			// user has it.
			if(result != null)
				editTextField.setText(result);

		}
	}

	private class GeocodingAsyncTaskSelect extends GeocodingAsyncTask{
		LinearLayout selectItemsContainer;

		@Override
		protected String doInBackground(Object... params) {
			selectItemsContainer = (LinearLayout) params[2];
			return super.doInBackground(params);
		}

		@Override
		protected void onPostExecute(String result) {


			// Auto-select clicks the first row whose shown name exactly matches the geocoded
			// value; a null result skips the loop.
			for(int childPosition = 0; result != null && childPosition<selectItemsContainer.getChildCount();childPosition++){
				View child = selectItemsContainer.getChildAt(childPosition);
				// Container rows are item rows only, so a missing name view is skipped rather than
				// treated as an error.
				TextView itemName = (TextView) child.findViewById(R.id.things_query_select_row_nameSpace);
				if(itemName != null){
					if(itemName.getText().toString().contentEquals(result)){
						child.performClick();
						break;
					}
				}
			}
			super.onPostExecute(result);
		}
	}

	private void showRequiredFieldNotFiledDialogBox(String fieldName){
		Bundle dialogBundle = new Bundle(); 
		String dialogMessage = String.format(getString(R.string.things_category_required_field_dialog_message), fieldName);
		dialogBundle.putString("dialog_title", this.getString(R.string.things_category_required_field_dialog_title)); 
		dialogBundle.putString("dialog_message", dialogMessage);
		showDialog(4, dialogBundle);
	}

	private String getFilterJSONData(){
		LinearLayout lay = (LinearLayout) findViewById(R.id.things_query_items_container);

		JSONObject json = new JSONObject();

		String tag;

		Log.d(this.getClass().getSimpleName(), "Child Count: " + lay.getChildCount());
		for(int i = 0; i < lay.getChildCount(); i++){
			View row = lay.getChildAt(i);

			// Only freeform, multipleLay and selectLay rows carry a meaningful flag here; boolean
			// and header rows store one that is never checked.
			Boolean isRequired = (Boolean) row.getTag(R.string.things_category_item_required_flag_id);

			// Rows are dispatched on their String tag; header rows ("header", "select_header")
			// fall through every branch and add nothing to the query.
			if(row.getTag() != null){
				if(row.getTag().getClass().equals(String.class)){
					tag = (String) row.getTag();
					if(tag.contentEquals("boolean")){
						String section = (String) ((CheckBox)row.findViewById(R.id.things_query_boolean_row_checkBox)).getTag();
						String entry = "false";
						if(((CheckBox)row.findViewById(R.id.things_query_boolean_row_checkBox)).isChecked()) entry = "true";

						try {
							// An unchecked boolean is left out of the JSON entirely rather than
							// sent as false, so the filter only narrows on ticked boxes.
							if(entry.contentEquals("true")) 
								json.put(section, true);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else if(tag.contentEquals("freeform")){
						EditText et = (EditText) row.findViewById(R.id.things_query_freeform_row_entry);
						String entry = et.getText().toString();

						String section = (String) et.getTag();

						if(!entry.contentEquals("")){
							try {
								json.put(section, entry);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else if(isRequired &&entry.contentEquals("")){
							showRequiredFieldNotFiledDialogBox(et.getHint().toString());
							// Callers must compare against this exact sentinel; it is not valid
							// JSON and must never reach clearListViewAndDownloadNewItems.
							return "requiredMissing";
						}
					} else if(tag.contentEquals("multipleLay")){
						boolean atleastOneSelected = false;
						LinearLayout ll = (LinearLayout) row;
						Log.d(this.getClass().getSimpleName(), "Multiple Children count : " + ll.getChildCount());
						for(int j = 0; j<ll.getChildCount();j++){
							View childView = ll.getChildAt(j); 
							if(((String)childView.getTag()).contentEquals("multiple")){
								CheckBox cb = (CheckBox) childView.findViewById(R.id.things_query_multiple_row_checkBox);
								if(cb.isChecked()){
									atleastOneSelected = true;

									String section = (String) childView.findViewById(R.id.things_query_multiple_row_checkBox).getTag();
									String entry = ((TextView)childView.findViewById(R.id.things_query_multiple_row_nameSpace)).getText().toString();

									JSONArray array;

									// getJSONArray throws when the key is absent, so the first
									// checked item of a category lands in the catch and starts a
									// fresh array.
									try {
										array = json.getJSONArray(section);
									} catch (JSONException e1) {
										e1.printStackTrace();
										array = new JSONArray();
									}


									// Each checked item appends to the category's array, e.g.
									// checking "Red" and "Blue" under "color" yields
									// {"color":["Red","Blue"]}.
									array.put(entry);

									try {
										json.put(section, array);
									} catch (JSONException e) {
										e.printStackTrace();
									}
								} 
							}
						}

						if(!atleastOneSelected && isRequired){
							String categoryName = (String) ll.getTag(R.string.name_store);
							showRequiredFieldNotFiledDialogBox(categoryName);
							return "requiredMissing";
						}
					} else if(tag.contentEquals("selectLay")){
						boolean atleastOneSelected = false;
						LinearLayout ll = (LinearLayout) row;
						Log.d(this.getClass().getSimpleName(), "Select Children count : " + ll.getChildCount());
						for(int j = 0; j<ll.getChildCount();j++){
							View childView = ll.getChildAt(j); 
							if(((String)childView.getTag()).contentEquals("select")){
								CheckBox cb = (CheckBox) childView.findViewById(R.id.things_query_select_row_checkBox);
								if(cb.isChecked()){
									atleastOneSelected = true;

									String section = (String) childView.findViewById(R.id.things_query_select_row_checkBox).getTag();
									String entry = ((TextView)childView.findViewById(R.id.things_query_select_row_nameSpace)).getText().toString();

									// A select category maps to a single string; if more than one
									// box were checked, the later row's value would overwrite the
									// earlier.
									try {
										json.put(section, entry);
									} catch (JSONException e) {
										e.printStackTrace();
									}
								} 
							}
						}

						if(!atleastOneSelected && isRequired){
							String categoryName = (String) ll.getTag(R.string.name_store);
							showRequiredFieldNotFiledDialogBox(categoryName);
							return "requiredMissing";
						}
					}
				}
			}

		}

		String jsonData = json.toString();
		Log.d(this.getClass().getSimpleName(), "JSON Parsed: " + jsonData);
		return jsonData;
	}

	/**
	 * Replaces the current filter, empties whichever adapter is on screen, then restarts paging
	 * from offset 0 with the new query.
	 */
	private void clearListViewAndDownloadNewItems(String jsonData){
		jsonString = jsonData;
		if(m_isTileView){
			ThingsModuleListAdapter adapter = (ThingsModuleListAdapter) ((GridView) findViewById(R.id.things_gridview)).getAdapter();
			adapter.removeAllItems();
		} else {
			ThingsModuleListAdapter adapter = (ThingsModuleListAdapter) ((ListView) findViewById(R.id.things_listview)).getAdapter();
			adapter.removeAllItems();
		}
		baseAsyncTask = new ThingAsyncTask();
		// Reset so the new query can page past the point where the previous one ended.
		isAtEndOfList = false;
		baseAsyncTask.execute(new String[] { "0", Integer.toString(queryLimit), jsonString });
	}



	/**
	 * Returns the named field of the first address component whose "types" contains typeTag, taken
	 * from the first geocoding result.
	 */
	private String getLocationName(String typeTag, String itemName) throws JSONException{

		JSONArray location = getLocation();

		// A null from getLocation means no geocoding result; that case returns null rather than
		// throwing.
		if (location != null) {

			// getLocation is called a second time here, so the location lookup and geocoding
			// request run twice.
			JSONArray address_componets = getLocation().getJSONObject(0).getJSONArray("address_components");

			for (int position = 0; position < address_componets.length(); position++) {

				JSONObject element = address_componets.getJSONObject(position);
				JSONArray itemTypes = element.optJSONArray("types");
				boolean isDesiredElement=false;

				if(itemTypes != null){
					for (int typesPosition = 0; typesPosition < itemTypes.length(); typesPosition++) {
						String itemType = itemTypes.optString(typesPosition);
						Log.d(this, itemType);
						if(itemType.contentEquals(typeTag)){
							isDesiredElement = true;
							Log.d(this, "found proper tag");
							break;
						}
					}

					if(isDesiredElement){
						String s = element.optString(itemName);

						Log.d(this, "found it: " + s);

						return s;
					}
				}
			}

			// Throws when a result exists but no component has the requested type, which differs
			// from the null return for no result.
			throw new JSONException("didn't find it");
		}

		return null;
	}

	private JSONArray getLocation() throws JSONException{


		LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

		// Uses the network provider's cached fix only; no new location request is made, so this
		// can be null if nothing is cached.
		Location lastKnown = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

		JSONObject obj = AppSupport.getGeocodingJSONfromGoogle(lastKnown);

		if(obj != null){
			JSONArray locations = obj.getJSONArray("results");
			return locations;
		}else
			return null;



	}


	/**
	 * Flips to the query page and rebuilds every filter row from categories, so earlier entries
	 * are discarded each time it is shown.
	 */
	private void showQueryUI(){
		ViewFlipper vf = (ViewFlipper) findViewById(R.id.things_list_layout_view_flipper);
		vf.setDisplayedChild(1);

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		LinearLayout lay = (LinearLayout) findViewById(R.id.things_query_items_container);

		lay.removeAllViews();

		ImageButton btn = (ImageButton) findViewById(R.id.things_query_search_bottom);
		btn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				String jsonData = getFilterJSONData();
				// Only a complete filter triggers a reload and returns to the list; otherwise the
				// required-field dialog stays up on this page.
				if(!jsonData.contentEquals("requiredMissing")){
					Log.d(this, "JSON: " + jsonData);
					clearListViewAndDownloadNewItems(jsonData);
					// Leaves the query page after starting the new download.
					onBackPressed();
				}
			}
		});

		// For multiple and select categories a header row is added first, then a hidden container
		// of item rows; toggleListVisibility pairs them by display name.
		for(Category category: categories.getItem()){
			View row;
			boolean isRequired=false;
			if(category.getCategoryRequired() != null && category.getCategoryRequired().contentEquals("true")){
				isRequired = true;
			}
			if(category.getCategoryType().contentEquals("freeform")){ // category is free form
				Log.d(this, "Category Freeform: " + category.getCategoryDisplay());

				row = inflater.inflate(R.layout.things_query_freeform_row, null);
				row.setTag("freeform");
				// The required flag is stored under a separate tag key so the plain tag can keep
				// naming the row kind; getFilterJSONData reads both.
				row.setTag(R.string.things_category_item_required_flag_id,isRequired);

				((EditText) row.findViewById(R.id.things_query_freeform_row_entry)).setTag(category.getCategoryName());
				((EditText) row.findViewById(R.id.things_query_freeform_row_entry)).setHint(category.getCategoryDisplay());

				if(category.getCategoryAutopopulate() != null){
					Log.d(this, category.getCategoryAutopopulate().toString());
					String autoPopulatemessage = category.getCategoryAutopopulate();

					if(autoPopulatemessage.contentEquals("location:city")){
						String typeTag = "locality" ;
						String itemName = "long_name";
						EditText freeFormField = (EditText) row.findViewById(R.id.things_query_freeform_row_entry);
						GeocodingAsncTaskFreeForm task = new GeocodingAsncTaskFreeForm();
						// Arguments are positional: typeTag, itemName, then the target view, which
						// the subclass reads from params[2].
						task.execute(typeTag, itemName, freeFormField);

					} else if(autoPopulatemessage.contentEquals("location:state")){
						String typeTag = "administrative_area_level_1" ;
						String itemName = "short_name";
						EditText freeFormField = (EditText) row.findViewById(R.id.things_query_freeform_row_entry); 
						GeocodingAsncTaskFreeForm task = new GeocodingAsncTaskFreeForm();
						task.execute(typeTag, itemName, freeFormField);
					}
				} else {
					Log.d(this, "null");
				}	
				lay.addView(row);

			} else if (category.getCategoryType().contentEquals("multiple")  && category.getCategoryItems()!=null){ // and category is multiple select

				Log.d(this, "Category Multiple: " + category.getCategoryDisplay());

				row = inflater.inflate(R.layout.things_query_multiple_header_row, null); 
				((TextView) row.findViewById(R.id.things_query_multiple_row_header)).setText(AppSupport.parseHTMLToString(category.getCategoryDisplay()));
				row.setTag("header"); // set header row tag
				row.setTag(R.string.things_category_item_required_flag_id,isRequired);

				lay.addView(row);

				LinearLayout multipleLay = new LinearLayout(this); // container for the item rows
				multipleLay.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
				multipleLay.setOrientation(LinearLayout.VERTICAL);
				multipleLay.setTag("multipleLay"); // set multiple layout tag
				multipleLay.setTag(R.string.things_category_item_required_flag_id,isRequired);
				// The display name is the key linking this container to its header, its checkbox
				// listeners and the required-field dialog text.
				multipleLay.setTag(R.string.name_store,category.getCategoryDisplay());
				multipleLay.setVisibility(View.GONE); // hidden until the header is toggled

				for(String text: category.getCategoryItems().getItem()){ // get category items 
					row = inflater.inflate(R.layout.things_query_multiple_item_row, null); // view item row
					row.setTag("multiple"); // set view tag
					((TextView) row.findViewById(R.id.things_query_multiple_row_nameSpace)).setText(AppSupport.parseHTMLToString(text));
					((CheckBox) row.findViewById(R.id.things_query_multiple_row_checkBox)).setTag(category.getCategoryName());
					((CheckBox) row.findViewById(R.id.things_query_multiple_row_checkBox)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							// Item rows sit inside a RelativeLayout inside this container, so two
							// getParent calls reach the category container.
							String uniqueCategory = (String) ((LinearLayout)buttonView.getParent().getParent()).getTag(R.string.name_store);

							LinearLayout categoryContainer = (LinearLayout)buttonView.getParent().getParent();

							boolean atLeastOneChildIsActive = false;

							// The header checkbox mirrors whether any item in the category is
							// checked; it is cleared only when none remain.
							for(int i = 0; i < categoryContainer.getChildCount(); i++){
								if(((CheckBox)((RelativeLayout)categoryContainer.getChildAt(i)).findViewById(R.id.things_query_multiple_row_checkBox)).isChecked()){
									setMultipleHeaderToggleState(true, uniqueCategory);
									atLeastOneChildIsActive = true;
									break;
								} else {
									atLeastOneChildIsActive = false;
								}
							}

							if(!atLeastOneChildIsActive){
								setMultipleHeaderToggleState(false, uniqueCategory);
							}
						}

					});

					multipleLay.addView(row);
				}

				if(category.getCategoryAutopopulate() != null){
					String autoPopulatemessage = category.getCategoryAutopopulate();
					if(autoPopulatemessage.contentEquals("location:city")){

					} else if(autoPopulatemessage.contentEquals("location:state")){

					}
				}
				lay.addView(multipleLay);

			} else if( category.getCategoryType().contentEquals("boolean")){ // and category is boolean select
				Log.d(this, "Category Boolean: " + category.getCategoryDisplay());
				row = inflater.inflate(R.layout.things_query_boolean_row, null);	
				row.setTag("boolean");
				row.setTag(R.string.things_category_item_required_flag_id,isRequired);

				((TextView) row.findViewById(R.id.things_query_boolean_row_nameSpace)).setText(AppSupport.parseHTMLToString(category.getCategoryDisplay()));
				((CheckBox) row.findViewById(R.id.things_query_boolean_row_checkBox)).setTag(category.getCategoryName());
				lay.addView(row);
			} else if (category.getCategoryType().contentEquals("select")){ // and category is single select

				row = inflater.inflate(R.layout.things_query_select_header_row, null); // get layout for array header

				((TextView) row.findViewById(R.id.things_query_select_row_header)).setText(AppSupport.parseHTMLToString(category.getCategoryDisplay())); // set header name space

				row.setTag("select_header"); // set header row tag
				row.setTag(R.string.things_category_item_required_flag_id,isRequired);

				lay.addView(row);

				LinearLayout selectLay = new LinearLayout(this); // container for the item rows
				selectLay.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
				selectLay.setOrientation(LinearLayout.VERTICAL);
				selectLay.setTag("selectLay"); // set select layout tag
				selectLay.setTag(R.string.things_category_item_required_flag_id,isRequired);
				selectLay.setTag(R.string.name_store,category.getCategoryDisplay());
				selectLay.setVisibility(View.GONE); // hidden until the header is toggled

				for(String text: category.getCategoryItems().getItem()){ // iterate category items
					row = inflater.inflate(R.layout.things_query_select_item_row, null); // new View
					row.setTag("select"); // tell that it is select button
					((TextView) row.findViewById(R.id.things_query_select_row_nameSpace)).setText(AppSupport.parseHTMLToString(text));
					((CheckBox) row.findViewById(R.id.things_query_select_row_checkBox)).setTag(category.getCategoryName());
					((CheckBox) row.findViewById(R.id.things_query_select_row_checkBox)).setTag(R.string.name_store, AppSupport.parseHTMLToString(text));
					((CheckBox) row.findViewById(R.id.things_query_select_row_checkBox)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							String uniqueCategory = (String) ((LinearLayout)buttonView.getParent().getParent()).getTag(R.string.name_store);

							LinearLayout categoryContainer = (LinearLayout)buttonView.getParent().getParent();

							// Unchecking every box here re-enters this listener for each one, so
							// single-choice behaviour depends on that recursion ending.
							for(int i = 0; i < categoryContainer.getChildCount(); i++){
								CheckBox childCheckBox = ((CheckBox)((RelativeLayout)categoryContainer.getChildAt(i)).findViewById(R.id.things_query_select_row_checkBox));
								if(childCheckBox.isChecked()){
									childCheckBox.setChecked(false);
								} 
							}

							// Restores the tapped box after the loop cleared it, leaving it as the
							// only checked item when isChecked is true.
							buttonView.setChecked(isChecked);

							// Both branches show the tapped item's name in the sub-header, even
							// when it was just unchecked.
							if(isChecked){
								String itemName = (String) buttonView.getTag(R.string.name_store);
								setSelectSubHeaderText(itemName, uniqueCategory);
							} else {
								String itemName = (String) buttonView.getTag(R.string.name_store);
								setSelectSubHeaderText(itemName, uniqueCategory);
							}

						}

					});
					selectLay.addView(row);
				}

				if(category.getCategoryAutopopulate() != null){
					String autoPopulatemessage = category.getCategoryAutopopulate();

					if(autoPopulatemessage.contentEquals("location:city")){
						String typeTag = "locality" ;
						String itemName = "long_name";
						GeocodingAsyncTaskSelect task = new GeocodingAsyncTaskSelect();
						task.execute(typeTag, itemName, selectLay);

					} else if(autoPopulatemessage.contentEquals("location:state")){
						String typeTag = "administrative_area_level_1" ;
						String itemName = "short_name";
						GeocodingAsyncTaskSelect task = new GeocodingAsyncTaskSelect();
						task.execute(typeTag, itemName, selectLay);
					}


				} 
				lay.addView(selectLay);
			}
		}

	}

	private void setSelectHeaderToggleState(boolean state, String categoryName){
		LinearLayout lay = (LinearLayout) findViewById(R.id.things_query_items_container);
		View childView;

		for(int i = 0; i < lay.getChildCount(); i++){
			childView = lay.getChildAt(i);
			if(childView.getTag() != null)
				if(((String)childView.getTag()).contentEquals("select_header")){
					if(((TextView)childView.findViewById(R.id.things_query_select_row_header)).getText().toString().contentEquals(categoryName)){
						((CheckBox)childView.findViewById(R.id.things_query_select_row_header_collapse_CheckBox)).setChecked(state);
					}
				}
		}
	}

	private void setSelectSubHeaderText(String text, String categoryName){

		LinearLayout lay = (LinearLayout) findViewById(R.id.things_query_items_container);

		View childView;

		for(int i = 0; i < lay.getChildCount(); i++){
			childView = lay.getChildAt(i);
			if(childView.getTag() != null)
				if(((String)childView.getTag()).contentEquals("select_header")){
					if(((TextView)childView.findViewById(R.id.things_query_select_row_header)).getText().toString().contentEquals(categoryName)){
						// An empty text hides the sub-header instead of showing a blank line.
						if(text.contentEquals(""))
							((TextView)childView.findViewById(R.id.things_query_select_row_sub_header)).setVisibility(View.INVISIBLE);
						else{
							((TextView)childView.findViewById(R.id.things_query_select_row_sub_header)).setText(text);
							((TextView)childView.findViewById(R.id.things_query_select_row_sub_header)).setVisibility(View.VISIBLE);
						}
					}
				}
		}
	}

	private void setMultipleHeaderToggleState(boolean state, String categoryName){

		LinearLayout lay = (LinearLayout) findViewById(R.id.things_query_items_container);
		View childView;

		for(int i = 0; i < lay.getChildCount(); i++){
			childView = lay.getChildAt(i);
			if(childView.getTag() != null)
				if(((String)childView.getTag()).contentEquals("header")){
					if(((TextView)childView.findViewById(R.id.things_query_multiple_row_header)).getText().toString().contentEquals(categoryName)){
						((CheckBox)childView.findViewById(R.id.things_query_multiple_row_header_collapse_CheckBox)).setChecked(state);
					}
				}
		}
	}


	/**
	 * Toggles the hidden container whose stored name equals the header text; returns the new
	 * visibility, or GONE if no container matches.
	 */
	private int toggleListVisibility(View v, int ID) {
		String categoryName = ((TextView) v.findViewById(ID)).getText().toString();

		LinearLayout lay = (LinearLayout) findViewById(R.id.things_query_items_container);
		View childView;
		int listViewState = View.GONE;

		for(int i = 0; i < lay.getChildCount(); i++){
			childView = lay.getChildAt(i);
			// The class check skips views whose name tag holds something other than a String.
			if(childView.getTag(R.string.name_store) != null && childView.getTag(R.string.name_store).getClass() == String.class)
				if(((String)childView.getTag(R.string.name_store)).contentEquals(categoryName)){

					if(childView.getVisibility() == View.GONE){
						childView.setVisibility(View.VISIBLE);
						listViewState = View.VISIBLE;
					}else{
						childView.setVisibility(View.GONE);
						listViewState = View.GONE;
					}

					return listViewState;
				}
		}

		return listViewState;

	}

	public void selectHeaderHandler(View v){


		int ID = R.id.things_query_select_row_header;

		int listViewState = this.toggleListVisibility(v, ID); 

		CheckBox box = (CheckBox) v.findViewById(R.id.things_query_select_row_header_collapse_CheckBox);

		// The collapse checkbox tracks whether the category's item list is open.
		if(listViewState == View.VISIBLE){
			box.setChecked(true);
		}else if(listViewState == View.GONE){
			box.setChecked(false);
		}

	}

}
