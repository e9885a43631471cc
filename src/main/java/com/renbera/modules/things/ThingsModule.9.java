package com.renbera.modules.things;
import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.renbera.general.BaseModule;
import com.renbera.general.Log;
import com.renbera.general.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import java.text.ParseException;
import java.util.ArrayList;
import org.json.JSONException;
import org.json.JSONObject;

public class ThingsModule extends BaseModule implements AdapterView.OnItemClickListener {
	private static boolean m_isTileView = false;

	public class ThingsModuleListAdapter extends BaseAdapter {

		// Each item has its own datastructure. This is used to store all the different types
		private ArrayList<BaseThingObject> listViewItemData = new ArrayList<BaseThingObject>();
		private ArrayList<Integer> dataTypeIDs = new ArrayList<Integer>();
		private LayoutInflater layoutInflator = 
			(LayoutInflater) ThingsModule.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		public void addItem(BaseThingObject item)
		{
			listViewItemData.add(item);
			storeDateTypeID(item);
			this.notifyDataSetChanged();
		}
		
		public int getNumberOfItems()
		{
			return listViewItemData.size();
		}
		
		public void removeAllItems()
		{
			listViewItemData.clear();
			dataTypeIDs.clear();
			this.notifyDataSetChanged();
		}
		
		private void storeDateTypeID(BaseThingObject item)
		{
			if(item instanceof ThingEvent)
			{
				dataTypeIDs.add(1);	
			}
			else if(item instanceof ThingPerson)
			{
				dataTypeIDs.add(0);
			}
			else if(item instanceof ThingPlace)
			{
				dataTypeIDs.add(2);
			}
			else if(item instanceof ThingMenu)
			{
				dataTypeIDs.add(3);
			}
			else if(item instanceof ThingWishlist)
			{
				dataTypeIDs.add(4);
			}
			else if(item instanceof ThingDrink)
			{
				dataTypeIDs.add(5);
			}
			else if(item instanceof ThingTivolStore)
			{
				dataTypeIDs.add(6);
			}
			else if(item instanceof ThingTivolProduct)
			{
				dataTypeIDs.add(7);
			}
			else if(item instanceof ThingTivolDesigner)
			{
				dataTypeIDs.add(8);
			}
			else if(item instanceof ThingTivolGuide)
			{
				dataTypeIDs.add(9);
			}
			else if(item instanceof ThingTivolEvent)
			{
				dataTypeIDs.add(10);
			}
			else
			{
				Log.e(this, "Unknown datatype to store");
			}
		}

		@Override
		public int getItemViewType(int position) {
			// dataTypeIDs is kept index-aligned with listViewItemData, so an item that
			// storeDateTypeID does not recognise adds no ID and shifts every later position onto
			// the wrong view type.
			return dataTypeIDs.get(position);
		}
		
		@Override
		public int getViewTypeCount(){
			// Must stay above the largest ID that storeDateTypeID assigns (10), because ListView
			// uses the value returned by getItemViewType as an index into its recycler; adding a
			// new type means raising this count.
			return 11; 
		}

		/**
		 * Provide the list controller with the size of the listdata ArrayList
		 */
		public int getCount() 
		{
			return listViewItemData.size();
		}

		/**
		 * Get the item at the given position in the data ArrayList
		 */
		public BaseThingObject getItem(int position) 
		{
			return listViewItemData.get(position);
		}

		/**
		 * Return the position of the item as its ID.
		 */
		public long getItemId(int position) 
		{
			return position;
		}

		public View getView (int position, View convertView, ViewGroup parent)
		{
			boolean newView = false;
			int thingType = this.getItemViewType(position);
			BaseThingObject baseThingData = this.getItem(position);
			 
			// The tag holds the view type. A recycled view is reused only when its tag matches
			// thingType, so a row is never bound into a layout that was inflated for another type.
			if(convertView==null || 
					convertView.getTag()==null || 
					((Integer)convertView.getTag()).intValue() != thingType )
			{
				newView = true;
				// The tag holds the view type so recycled views are only reused for the same type
				switch (thingType) {
				case 0: //Person
					if (m_isTileView) {
						convertView = layoutInflator.inflate(R.layout.things_list_item_person, null);
					}
					else {
						convertView = layoutInflator.inflate(R.layout.things_list_item_person, null);
					}
					break;
				case 1: //Event
					if (m_isTileView) {
						convertView = layoutInflator.inflate(R.layout.things_list_item_event, null);
					}
					else {
						convertView = layoutInflator.inflate(R.layout.things_list_item_event, null);
					}
					break;
				case 2: //Place
					if (m_isTileView) {
						convertView = layoutInflator.inflate(R.layout.things_list_item_place, null);
					}
					else {
						convertView = layoutInflator.inflate(R.layout.things_list_item_place, null);
					}
					break;
				case 3: //Menu
					convertView = layoutInflator.inflate(R.layout.things_list_item_menu, null);
					break;
				case 4: //Wishlist
					convertView = layoutInflator.inflate(R.layout.things_list_item_wishlist, null);
					break;
				case 5: //Drink
					convertView = layoutInflator.inflate(R.layout.things_list_item_drink, null);
					break;
				case 6: //Tivol store
					convertView = layoutInflator.inflate(R.layout.things_list_item_tivol_store, null);
					break;
				case 9: //Tivol Tour guide
					convertView = layoutInflator.inflate(R.layout.things_tile_item_tivol_guide, null);
					break;			
				case 10: //Tivol Event
					convertView = layoutInflator.inflate(R.layout.things_list_item_tivol_event, null);
					break;
				// Types 7 and 8, plus anything unmatched, inflate nothing here. They rely on the
				// default branch below, where the item builds its own cell.
				default:	
					break;
				}
				// convertView can still be a recycled view with a different tag when no layout is
				// inflated here. In that case it is re-tagged and handed to inflateAndSetupCell
				// together with newView set to true.
				if (convertView != null) {
					convertView.setTag(thingType);
				}
			}

			// extraInfo starts out null. Each type's first non-null field wins, and the view is
			// hidden when none of the fields is set.
			String extraInfo = null;

			switch (thingType) {
			case 0: //Person
				ThingPerson personData = (ThingPerson) baseThingData;

				// With a last name the row shows "First Last", for example "Ann Lee". Without one
				// it shows the first name only.
				if (personData.getLastName().getPropertyValue() != null) {
					TextView nameField = (TextView) convertView.findViewById(R.id.things_list_view_item_person_name);
					nameField.setText(personData.getFirstName().getPropertyValue() + " " + personData.getLastName().getPropertyValue());
				}
				else {
					TextView nameField = (TextView) convertView.findViewById(R.id.things_list_view_item_person_name);
					nameField.setText(personData.getFirstName().getPropertyValue());
				}

				setListItemTextView(
						personData.getBio(), 
						R.id.things_list_view_item_person_bio, 
						convertView);

				setListViewThumbnail(
						personData.getThumbnailURL(), 
						R.id.things_list_view_item_thumbnail_ref,
						convertView);
				
				break;

			case 1: //Event
				ThingEvent eventData = (ThingEvent) baseThingData;

				setListItemTextView(
						eventData.getEventName() , 
						R.id.things_list_view_item_event_name,
						convertView);

				//Convert the time properly
				try {
					// The start date is reformatted for display, for example as "3/07 4:30 PM". If
					// the date cannot be parsed, the start field is hidden and the row is still
					// shown.
					String convertedTime = convertAndParseTime(
							eventData.getStartDate().getPropertyValue(),
							"M/dd h:mm aa");
					setTextViewText(R.id.things_list_view_item_event_start , convertedTime, convertView);
				}
				catch (ParseException e) {
					TextView eventStartField = (TextView) convertView.findViewById(R.id.things_list_view_item_event_start);
					testViewVisibility(eventStartField, View.INVISIBLE);
					e.printStackTrace();
				}

				setListItemTextView(
						eventData.getCity() , 
						R.id.things_list_view_item_event_city,
						convertView);
				
				//Add Reoccuring icon if necessary
				ImageView eventReoccur = (ImageView) convertView.findViewById(R.id.things_list_view_item_event_reoccuring);

				// The recurring value is JSON whose "repeat" key holds d, w, m or y. Any other
				// letter leaves the previous image in place, which may be a recycled icon, but the
				// view is still made visible.
				if (eventData.getRecurring().getPropertyValue() == null) {
					eventReoccur.setVisibility(View.INVISIBLE);
				}
				else {
					try {
						JSONObject data = new JSONObject(eventData.getRecurring().getPropertyValue());
						String repeatingType = data.getString("repeat");

						if (repeatingType.contentEquals("d")) {
							eventReoccur.setImageResource(R.drawable.event_recurring_daily);
						}
						else if (repeatingType.contentEquals("m")) {
							eventReoccur.setImageResource(R.drawable.event_recurring_monthly);
						}
						else if (repeatingType.contentEquals("w")) {
							eventReoccur.setImageResource(R.drawable.event_recurring_weekly);
						}
						else if (repeatingType.contentEquals("y")) {
							eventReoccur.setImageResource(R.drawable.event_recurring_yearly);
						}

						testViewVisibility(eventReoccur, View.VISIBLE);
					} catch (JSONException e) {
						e.printStackTrace();
						testViewVisibility(eventReoccur, View.INVISIBLE);
					}
				}

				setListViewThumbnail(
						eventData.getThumbnailURL(),
						R.id.things_list_view_item_thumbnail_ref,
						convertView);

				break;

			case 2: //Place
				ThingPlace placeData = (ThingPlace) baseThingData;

				setListItemTextView(placeData.getName(), R.id.things_list_view_item_place_name, convertView);
				setListItemTextView(placeData.getCity(), R.id.things_list_view_item_place_city, convertView);

				//The display hierarchy is as follows
				//	1. Types
				//	2. Area
				//	3. Amenities
				//	4. Description
				if (placeData.getTypes().getPropertyValue() != null) {
					extraInfo = placeData.getTypes().getPropertyValue();
				}
				else if (placeData.getArea().getPropertyValue() != null) {
					extraInfo = placeData.getArea().getPropertyValue();
				}
				else if (placeData.getAmenities().getPropertyValue() != null) {
					extraInfo = placeData.getAmenities().getPropertyValue();
				}
				else if (placeData.getDescription().getPropertyValue() != null) {
					extraInfo = placeData.getDescription().getPropertyValue();
				}

				TextView extraInfoField = (TextView) convertView.findViewById(R.id.things_list_view_item_place_extra_info);

				if (extraInfo != null) {
					// Comma-separated values get a space after each comma, so "bar,patio" is shown
					// as "bar, patio".
					extraInfoField.setText(extraInfo.replaceAll(",", ", "));
					testViewVisibility(extraInfoField, View.VISIBLE);
				}
				else {
					testViewVisibility(extraInfoField, View.INVISIBLE);
				}

				setListViewThumbnail(
						placeData.getThumbnailURL(),
						R.id.things_list_view_item_thumbnail_ref,
						convertView);

				break;

			case 3:
				ThingMenu menuData = (ThingMenu) baseThingData;
				
				setListItemTextView(menuData.getName(), R.id.things_list_view_item_menu_name, convertView);
				
				TextView priceField = (TextView) convertView.findViewById(R.id.things_list_view_item_menu_price);
				
				if (menuData.getPrice() != null) {
					priceField.setText(menuData.getPrice().getPropertyValue());
					testViewVisibility(priceField, View.VISIBLE);
				}
				else {
					testViewVisibility(priceField, View.INVISIBLE);
				}
				
				// Here extraInfo is built up from flags, and the trailing ", " is cut off
				// afterwards. For example, "Vegetarian, Gluten Free, " becomes "Vegetarian, Gluten
				// Free".
				extraInfo = "";

				if (menuData.getVegetarian().getPropertyValue() != null) {
					extraInfo += "Vegetarian, ";
				}
				
				if (menuData.getGlutenFree().getPropertyValue() != null) {
					extraInfo += "Gluten Free, ";
				}
				
				extraInfoField = (TextView) convertView.findViewById(R.id.things_list_view_item_menu_extra_info);
				
				// This is a reference comparison. It relies on extraInfo still being the same ""
				// literal when no flag was appended.
				if (extraInfo != "") {
					extraInfo = extraInfo.substring(0, extraInfo.length() - 2);
					// The text already has spaces after its commas, so this step adds a second
					// space, giving "Vegetarian,  Gluten Free".
					extraInfoField.setText(extraInfo.replaceAll(",", ", "));
					testViewVisibility(extraInfoField, View.VISIBLE);
				}
				else {
					testViewVisibility(extraInfoField, View.INVISIBLE);
				}
				
				setListViewThumbnail(
						menuData.getThumbnailURL(),
						R.id.things_list_view_item_thumbnail_ref, 
						convertView);
				
				break;
			
			case 4:
				ThingWishlist itemData = (ThingWishlist) baseThingData;
				
				setListItemTextView(itemData.getName(), R.id.things_list_view_item_wishlist_name, convertView);
				
				if (itemData.getCategories().getPropertyValue() != null) {
					extraInfo = itemData.getCategories().getPropertyValue();
				}
				else if (itemData.getPricePoint().getPropertyValue() != null) {
					extraInfo = itemData.getPricePoint().getPropertyValue();
				}
				else if (itemData.getDescription().getPropertyValue() != null) {
					extraInfo = itemData.getDescription().getPropertyValue();
				}

				extraInfoField = (TextView) convertView.findViewById(R.id.things_list_view_item_wishlist_extra_info);
				
				if (extraInfo != null) {
					extraInfoField.setText(extraInfo.replaceAll(",", ", "));
					testViewVisibility(extraInfoField, View.VISIBLE);
				}
				else {
					testViewVisibility(extraInfoField, View.INVISIBLE);
				}
				
				setListViewThumbnail(
						itemData.getThumbnailURL(),
						R.id.things_list_view_item_thumbnail_ref, 
						convertView);
				
				break;
				
			case 5:
				ThingDrink drinkData = (ThingDrink) baseThingData;
				
				setListItemTextView(drinkData.getName(), R.id.things_list_view_item_drink_name, convertView);

				priceField = (TextView) convertView.findViewById(R.id.things_list_view_item_drink_price);
				
				if (drinkData.getPrice().getPropertyValue() != null) {
					priceField.setText(drinkData.getPrice().getPropertyValue());
					testViewVisibility(priceField, View.VISIBLE);
				}
				else {
					testViewVisibility(priceField, View.INVISIBLE);
				}

				if (drinkData.getBrewery().getPropertyValue() != null) {
					extraInfo = drinkData.getBrewery().getPropertyValue();
				}
				else if (drinkData.getWinery().getPropertyValue() != null) {
					extraInfo = drinkData.getWinery().getPropertyValue();
				}
				else if (drinkData.getTypeBeer().getPropertyValue() != null) {
					extraInfo = drinkData.getTypeBeer().getPropertyValue();
				}
				else if (drinkData.getTypeGrape().getPropertyValue() != null) {
					extraInfo = drinkData.getTypeGrape().getPropertyValue();
				}
				else if (drinkData.getCountry().getPropertyValue() != null) {
					extraInfo = drinkData.getCountry().getPropertyValue();
				}
				else if (drinkData.getRegion().getPropertyValue() != null) {
					extraInfo = drinkData.getRegion().getPropertyValue();
				}
				else if (drinkData.getAlcohol().getPropertyValue() != null) {
					extraInfo = drinkData.getAlcohol().getPropertyValue();
				}

				extraInfoField = (TextView) convertView.findViewById(R.id.things_list_view_item_drink_extra_info);
				
				if (extraInfo != null) {
					extraInfoField.setText(extraInfo.replaceAll(",", ", "));
					testViewVisibility(extraInfoField, View.VISIBLE);
				}
				else {
					testViewVisibility(extraInfoField, View.INVISIBLE);
				}
				
				setListViewThumbnail(
						drinkData.getThumbnailURL(),
						R.id.things_list_view_item_thumbnail_ref, 
						convertView);

				break;
				
			case 6: // Tivol store 
				ThingTivolStore tivolStoreData = (ThingTivolStore) baseThingData;
				// Store rows reuse the place view IDs, so the store layout has to declare the same
				// IDs as the place layout.
				setListItemTextView(tivolStoreData.getName(), R.id.things_list_view_item_place_name, convertView);
				setListItemTextView(tivolStoreData.getCity(), R.id.things_list_view_item_place_city, convertView);

				//The display hierarchy is as follows
				//	1. Types
				//	2. Area
				//	3. Amenities
				//	4. Description
				if (tivolStoreData.getTypes().getPropertyValue() != null) {
					extraInfo = tivolStoreData.getTypes().getPropertyValue();
				}
				else if (tivolStoreData.getArea().getPropertyValue() != null) {
					extraInfo = tivolStoreData.getArea().getPropertyValue();
				}
				else if (tivolStoreData.getAmenities().getPropertyValue() != null) {
					extraInfo = tivolStoreData.getAmenities().getPropertyValue();
				}
				else if (tivolStoreData.getDescription().getPropertyValue() != null) {
					extraInfo = tivolStoreData.getDescription().getPropertyValue();
				}

				extraInfoField = (TextView) convertView.findViewById(R.id.things_list_view_item_place_extra_info);

				if (extraInfo != null) {
					extraInfoField.setText(extraInfo.replaceAll(",", ", "));
					testViewVisibility(extraInfoField, View.VISIBLE);
				}
				else {
					testViewVisibility(extraInfoField, View.INVISIBLE);
				}

				setListViewThumbnail(
						tivolStoreData.getThumbnailURL(),
						R.id.things_list_view_item_thumbnail_ref,
						convertView);
				break;
				
			default:
				// Types that are not bound inline build or fill their own row. newView tells the
				// item whether convertView is a fresh or mismatched view, or a reused view of the
				// same type.
				convertView = baseThingData.inflateAndSetupCell(this,
						layoutInflator, 
						convertView, 
						newView);
				break;
				
			}
			return convertView;
		}

		private void setListItemTextView(
				ThingsDataContainer data, 
				int textViewID, 
				View parentView) 
		{
			if (data != null && data.getPropertyValue() != null) {
				setTextViewText(textViewID, data.getPropertyValue(), parentView);
			}
			else {
				// An absent container or value hides the field rather than clearing its text, so a
				// recycled row does not show stale text.
				testViewVisibility(textViewID, View.INVISIBLE);
			}
		}

		/**
		 * Helper method to set the images presented to the user
		 */
		protected void setListViewThumbnail(
				ThingsDataContainer data,
				int imageViewID,
				View parentView)
		{
			// A missing image URL removes the thumbnail entirely with GONE, so it takes up no
			// space. This differs from the text fields, which stay INVISIBLE and keep their space.
			if (data.getPropertyValue() != null) 
			{
				ImageView thumbnail =
					(ImageView) parentView.findViewById(imageViewID);

				testViewVisibility(thumbnail, View.VISIBLE);

				// ImageLoader is the universal-image-loader singleton and has to be initialised
				// before this is called.
				ImageLoader loader = ImageLoader.getInstance();
				loader.displayImage(data.getPropertyValue(), thumbnail);
			} 
			else 
			{
				ImageView thumbnail =
					(ImageView) parentView.findViewById(imageViewID);
				testViewVisibility(thumbnail, View.GONE);
			}
		}
	}
	/**
	 * Looks up a location name off the UI thread while dialog 1 is shown. params[0] is the type
	 * tag and params[1] is the item name, both Strings.
	 */
	private class GeocodingAsyncTask extends AsyncTask<Object, Void, String> {
			
			@Override
			protected void onPreExecute() {
				showDialog(1);
			}
			
			@Override
			protected String doInBackground(Object... params) {
				String typeTag = (String) params[0];
				String itemName = (String) params[1];
				String s = null;
				try {
					s = getLocationName(typeTag, itemName);
				} catch (JSONException e) {
				}
				return s;
			}
			
			@Override
			protected void onPostExecute(String result) {
				// This always closes the dialog opened in onPreExecute, whether or not a name was
				// found.
				removeActivityDialog(1);
			}
		}
	 /**
	  * After the lookup, this clicks the row in the given container whose name text equals the
	  * returned location name. params[2] must be that LinearLayout.
	  */
	 private class GeocodingAsyncTaskSelect extends GeocodingAsyncTask {
	 	LinearLayout selectItemsContainer;
	 	
	 	@Override
	    protected String doInBackground(Object... params) {
	 		// This is set on the background thread and read later in onPostExecute. AsyncTask
	 		// makes the value visible across that hand-off.
	 		selectItemsContainer = (LinearLayout) params[2];
	 		return super.doInBackground(params);
	 	}
	 	
	 	@Override
	 	protected void onPostExecute(String result) {
	 		for (int childPosition=0; 
	 		childPosition < selectItemsContainer.getChildCount();
	 		childPosition++) {
	 			View child = selectItemsContainer.getChildAt(childPosition);
	 			TextView itemName = 
	 				(TextView) child.findViewById(R.id.things_query_select_row_nameSpace);
	 			// Only the first exact match is clicked. A null result clicks nothing.
	 			if(itemName != null && result != null && itemName.getText().toString().contentEquals(result)) {
	 				child.performClick();
	 				break;
	 			}
	 		}
	 		// The dialog is closed after the click is dispatched.
	 		super.onPostExecute(result);
	 	}
	 }
}
