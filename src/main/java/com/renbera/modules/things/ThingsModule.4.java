package com.renbera.modules.things;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import com.renbera.general.BaseModule;
import com.renbera.general.Log;
import com.renbera.general.R;
import com.renbera.general.api.Property;
import com.renbera.general.api.Thing;
import java.text.ParseException;
import java.util.List;

/**
 * Hosts the item classes for each kind of Thing; each pairs a list or tile cell with a detail
 * page, and a fixed number (7 to 10) ties both together.
 */
public class ThingsModule extends BaseModule implements AdapterView.OnItemClickListener {
    /**
     * Static, so one list-or-tile choice applies to every item class at once; changing it affects
     * which layout any newly inflated cell gets.
     */
    private static boolean m_isTileView = false;
    
    /**
     * Plain holder for one property after matching against the master list: its name, type, value
     * and display label.
     */
    public class ParsedProperty {
    	public String name;
    	public String type;
    	public String value;
    	public String display;
    }
    
    /**
     * Event Thing. Its number is 10, used both as the detail page id and as the tag on its cells.
     */
    public class ThingTivolEvent extends BaseThingObject {
    	private ThingsDataContainer eventName;
    	private ThingsDataContainer startDate, endDate, streetLineOne, streetLineTwo, city, state, zip;
    	private ThingsDataContainer wideThumbnailURL;
    	private ThingsDataContainer description, mainPhone, email, tickets, lat, lng, rsvpURL;
    	
    	public ThingsDataContainer getWideThumbnailURL(){return wideThumbnailURL;}
    	public ThingsDataContainer getEventName(){return eventName;}
    	public ThingsDataContainer getStartDate(){return startDate;}
    	public ThingsDataContainer getEndDate(){return endDate;}
    	public ThingsDataContainer getStreetLineOne(){return streetLineOne;}
    	public ThingsDataContainer getStreetLineTwo(){return streetLineTwo;}
    	public ThingsDataContainer getCity(){return city;}
    	public ThingsDataContainer getState(){return state;}
    	public ThingsDataContainer getZip(){return zip;}
    	public ThingsDataContainer getDescription() {return description;}
    	public ThingsDataContainer getMainPhone() {return mainPhone;}
    	public ThingsDataContainer getEmail() {return email;}
    	public ThingsDataContainer getTickets() {return tickets;}
    	public ThingsDataContainer getLat() {return lat;}
    	public ThingsDataContainer getLng() {return lng;}
    	public ThingsDataContainer getRsvpURL() {return rsvpURL;}
    	
    	@Override
    	protected void showDetailPage() {
    		
    		// The 10 must match the tag set on event cells in inflateAndSetupCell.
    		detailScreenPreparation(10, R.id.things_detail_tivol_events_actionbar_container, R.id.things_detail_tivol_events_headed_extra_info_container, R.drawable.things_event_background, R.id.things_detail_event_background_icon);
						
			ScrollView thingsEventParentView = (ScrollView)findViewById(R.id.things_detail_tivol_event_scroll_container);

			LinearLayout headedInfoContainer = (LinearLayout)thingsEventParentView.findViewById(R.id.things_detail_tivol_events_headed_extra_info_container);
			
			LinearLayout actionbarContainer = (LinearLayout)thingsEventParentView.findViewById(R.id.things_detail_tivol_events_actionbar_container);
			
			setDetailSimpleTextView(getEventName(), R.id.things_detail_tivol_event_name, thingsEventParentView);
			
			// Only one image shows. A wide image hides the square thumbnail; without one, the wide
			// slot is hidden instead.
			if(getWideThumbnailURL().getPropertyValue() != null)
			{
				testViewVisibility(R.id.things_event_detail_thumbnail, View.GONE);
				
				setDetailThumbnail(getWideThumbnailURL(), R.id.things_detail_event_wide_thumbnail, thingsEventParentView);
			}
			else
				testViewVisibility(R.id.things_detail_event_wide_thumbnail, View.GONE);
			
			// An empty result means no address part was set, so the address row is hidden.
			String addressInfoField = buildAddressTextBoxString(getStreetLineOne(), getStreetLineTwo(), getCity(), getState(), getZip());
			
			if(!addressInfoField.contentEquals(""))
			{
				setTextViewText(R.id.things_detail_event_address, addressInfoField);
			}else
			{
				testViewVisibility(R.id.things_detail_event_address, View.GONE);
			}
			
			//Headed Extra Info Section
			LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			//Bolded Information Row (DATE)
			View boldedStart = inflater.inflate(R.layout.things_detail_bolded_row, headedInfoContainer, false);
			
			// The start value is reformatted to month and day, e.g. "Mar 05". The header takes the
			// property's display label plus a colon.
			try {
					String start = convertAndParseTime(getStartDate().getPropertyValue(), "MMM dd");
					setTextViewText(R.id.things_detail_bolded_row_content, start, boldedStart);
					setTextViewText(R.id.things_detail_bolded_row_header, getStartDate().getPropertyDisplay() + ":", boldedStart);
					// The row is added only after both texts are set, so a parse failure never
					// leaves a half-filled row in the container.
					headedInfoContainer.addView(boldedStart);
					
			} catch (ParseException e) {
				e.printStackTrace();
			
				// The row was never added, so hiding it only keeps the failed row out of view.
				testViewVisibility(boldedStart, View.GONE);

			}
			
			//Actionbar Section
			
			String addressInfo = buildMapsString(getStreetLineOne(), getStreetLineTwo(), getCity(), getState(), getZip());
			
			Log.d(this, "Address string: " + addressInfo);
			
			// The Map View action is offered only when there is an address to search for.
			if(!addressInfo.contentEquals(""))
			{
				//Map view actionbar item
				View mapsActionBar = inflater.inflate(R.layout.things_detail_actionbar, actionbarContainer, false);
				
				ImageView mapsIconView = (ImageView)mapsActionBar.findViewById(R.id.things_detail_actionbar_icon);
				mapsIconView.setImageResource(R.drawable.things_detail_actionbar_map);
				
				setTextViewText(R.id.things_detail_actionbar_text_context, "Map View", mapsActionBar);
								
				// The address travels on the view's tag, so the click handler reads the value set
				// for this view.
				mapsActionBar.setTag(addressInfo);
				
				mapsActionBar.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						String addressInfo = (String)v.getTag();

						openMapsActivity(addressInfo);
						
					}
					
				});
				
				actionbarContainer.addView(mapsActionBar);
					
			}
			
			//Simple Description
			if(description != null && description.getPropertyValue() != null)
				setTextViewText(R.id.things_detail_tivol_event_description, description.getPropertyValue());
			else
				testViewVisibility(R.id.things_detail_tivol_event_description, View.GONE);
			
			// Called after the map item is added, so the map action comes first in the action bar.
			populateActionbarContainer(actionbarContainer, inflater, getRsvpURL(), getMainPhone(), getEmail(), getTickets());
    	}
    	
    
    	@Override
    	View inflateAndSetupCell(ThingsModuleListAdapter adapter, LayoutInflater layoutInflater, View view, boolean shouldInflate)
    	{
    		// Only a freshly inflated view gets a tag. A recycled view keeps the tag it was given
    		// when first made.
    		if(shouldInflate)
    		{
    			view = layoutInflater.inflate(R.layout.things_list_item_tivol_event, null);
    			// Tag 10 marks this view as an event cell, so it can be reused for events.
    			view.setTag(Integer.valueOf(10));
    		}
    		
    		adapter.setListItemTextView(eventName, R.id.things_list_view_item_event_name, view);
    		
    		// A missing start leaves the start field as the layout or a recycled view had it. A
    		// parse failure is only logged.
    		if(startDate != null && startDate.getPropertyValue() != null)
			{
    			try {
					String start = convertAndParseTime(startDate.getPropertyValue(), "MMM dd");
					setTextViewText(R.id.things_list_view_item_event_start, start, view);
				} catch (ParseException e) {
					e.printStackTrace();
				} 	
			}
    		
    		adapter.setListViewThumbnail(getWideThumbnailURL(), R.id.things_list_view_item_thumbnail_ref, view);
    		
    		return view;
    	}
    	
  
    	/**
    	 * Each field is looked up by its property name. Both the master list and this Thing's own
    	 * properties are passed to the lookup.
    	 */
    	public ThingTivolEvent(List<Property> masterPropertiesList, Thing thingToParse)
    	{
    		List<Property> propertiesOfThingToParse = thingToParse.getProperties().getItem();
    		
    		eventName = returnFieldWithName("name", masterPropertiesList, propertiesOfThingToParse);
    		startDate = returnFieldWithName("start", masterPropertiesList, propertiesOfThingToParse);
    		endDate = returnFieldWithName("end.date", masterPropertiesList, propertiesOfThingToParse);
    		streetLineOne = returnFieldWithName("street.1", masterPropertiesList, propertiesOfThingToParse);
    		streetLineTwo = returnFieldWithName("street.2", masterPropertiesList, propertiesOfThingToParse);
    		city = returnFieldWithName("city", masterPropertiesList, propertiesOfThingToParse);
    		state = returnFieldWithName("state", masterPropertiesList, propertiesOfThingToParse);
    		zip = returnFieldWithName("zip", masterPropertiesList, propertiesOfThingToParse);
    		wideThumbnailURL = returnFieldWithName("image.url.wide", masterPropertiesList, propertiesOfThingToParse);
    		description = returnFieldWithName("description", masterPropertiesList, propertiesOfThingToParse);
    		mainPhone = returnFieldWithName("main", masterPropertiesList, propertiesOfThingToParse);
    		email = returnFieldWithName("email", masterPropertiesList, propertiesOfThingToParse);
    		tickets = returnFieldWithName("tickets", masterPropertiesList, propertiesOfThingToParse);
    		lat = returnFieldWithName("lat", masterPropertiesList, propertiesOfThingToParse);
    		lng = returnFieldWithName("lng", masterPropertiesList, propertiesOfThingToParse);
    		rsvpURL = returnFieldWithName("rsvp.url", masterPropertiesList, propertiesOfThingToParse);
    	}
    }
    
    /**
     * Guide Thing. Its number is 9, used for the detail page and the cell tag.
     */
    public class ThingTivolGuide extends BaseThingObject {
    	private ThingsDataContainer name;
    	private ThingsDataContainer description;
    	private ThingsDataContainer imageSquareLarge;
    		
    	public ThingTivolGuide(List<Property> masterPropertiesList, Thing thingToParse)
    	{
    		List<Property> propertiesOfThingToParse = thingToParse.getProperties().getItem();
    		
    		// Fixed at false, so the property dump below does not run.
    		boolean debug = false;
    		
    		if(debug)
    		{
    			List<ParsedProperty> parsedProperties = parseProperties(masterPropertiesList, propertiesOfThingToParse);

    			Log.e("DEBUG", "===========================================================");

    			for(ParsedProperty p : parsedProperties)
    			{
    				Log.e("DEBUG", "ThingTovilProduct() : " + p.name + "["+p.type+"] = " + p.value + " ("+p.display+")");
    			}
    		}
    		
    		name = returnFieldWithName("name", masterPropertiesList, propertiesOfThingToParse);
    		description = returnFieldWithName("description.long", masterPropertiesList, propertiesOfThingToParse);
    		imageSquareLarge = returnFieldWithName("image.url.wide", masterPropertiesList, propertiesOfThingToParse);
    	}
    		
    	@Override
    	void showDetailPage()
    	{			detailScreenPreparation(9, -1, -1, R.drawable.things_place_background, R.id.things_detail_place_background_icon);
    	
				ScrollView thingDetailView = (ScrollView)findViewById(R.id.things_detail_tivol_guide_scroll_container);

				setDetailSimpleTextView(name, R.id.things_detail_tivol_guide_name, thingDetailView);
    		
				// With no description value, the description view is left as the layout had it.
				if(description.getPropertyValue() != null)
				{
					setDetailSimpleTextView(description, R.id.things_detail_tivol_guide_description, thingDetailView);
				}    		
    	}
    	
    	@Override
    	View inflateAndSetupCell(ThingsModuleListAdapter adapter, LayoutInflater layoutInflater, View view, boolean shouldInflate)
    	{
    		if(shouldInflate)
    		{
    			// The guide has only a tile layout; nothing is inflated here when list view is
    			// active.
    			if(ThingsModule.m_isTileView) //tile view
    				view = layoutInflater.inflate(R.layout.things_tile_item_tivol_guide, null);
    			
    			view.setTag(Integer.valueOf(9));
    		}
    		
    		// The thumbnail is filled only in tile view. The guide sets no name text on its cell.
    		if(ThingsModule.m_isTileView)
    		{
    			adapter.setListViewThumbnail(imageSquareLarge, R.id.things_list_view_item_thumbnail, view);
    		}
    		
    		return view;
    	}
    }
    
    /**
     * Designer Thing. Its number is 8. It keeps the full parsed property list so redirect buttons
     * can be built from it.
     */
    private class ThingTivolDesigner extends BaseThingObject {
    	private ThingsDataContainer clientID;
    	private ThingsDataContainer name;
    	private ThingsDataContainer description;
    	private ThingsDataContainer website;
    	private ThingsDataContainer thumbnailURL;
    	private ThingsDataContainer wideThumbnailURL;
    	private List<ParsedProperty> parsedProperties;
    	
    	public ThingsDataContainer getWideThumbnailURL(){return wideThumbnailURL;}
    	public ThingsDataContainer getName(){return name;}
    	public ThingsDataContainer getDescription(){return description;}
    	public ThingsDataContainer getWebsite(){return website;}
    	public ThingsDataContainer getThumbnailURL(){return thumbnailURL;}
    	
    	@Override
    	protected void showDetailPage()
    	{
			ScrollView thingPersonParentView = (ScrollView)findViewById(R.id.things_detail_tivol_designer_scroll_container);

    		// -1 for both containers: this page fills its own action bar below instead.
    		detailScreenPreparation(8, -1, -1, R.drawable.things_person_background, R.id.things_detail_person_background_icon);
    		
    		TextView nameField = (TextView)thingPersonParentView.findViewById(R.id.things_detail_person_name);
			nameField.setText(getName().getPropertyValue());
			
			// The designer page always uses the square thumbnail, so the wide slot is hidden.
			testViewVisibilityWithParent(thingPersonParentView, R.id.things_detail_person_wide_thumbnail, View.GONE);
			
			if(getThumbnailURL().getPropertyValue() != null)
				setDetailThumbnail(getThumbnailURL(), R.id.things_detail_person_thumbnail, thingPersonParentView);
			else
				testViewVisibilityWithParent(thingPersonParentView, R.id.things_detail_person_thumbnail, View.GONE);
			
			 TextView bioTextView = (TextView)thingPersonParentView.findViewById(R.id.things_detail_person_bio);
			setDetailSimpleTextView(getDescription(), bioTextView);
			
			
			//Inflate Actionbar
			LinearLayout actionBarContainer = (LinearLayout)thingPersonParentView.findViewById(R.id.things_detail_tivol_designer_linear);
			// The container is shown and cleared before filling. Without the clear, reopening the
			// page would stack a second set of buttons.
			testViewVisibility(actionBarContainer, View.VISIBLE);
			actionBarContainer.removeAllViews();
			LayoutInflater inflater = ThingsModule.this.getLayoutInflater();
			
			populateActionbarContainer(actionBarContainer, inflater, getWebsite());
			// Redirect buttons come after the website action in the bar.
			addRedirectButtonsFromProperties(parsedProperties, actionBarContainer);
    	}
    	
    	@Override
    	View inflateAndSetupCell(ThingsModuleListAdapter adapter, LayoutInflater layoutInflater, View view, boolean shouldInflate)
    	{
    		if(shouldInflate)
    		{
    		
    			view = layoutInflater.inflate(R.layout.things_list_item_tivol_designer, null);
    			// Tag 8 marks this view as a designer cell for reuse.
    			view.setTag(Integer.valueOf(8));
    		}
    		
    		// The list cell shows the wide image; the detail page shows the square one.
    		adapter.setListViewThumbnail(getWideThumbnailURL(), R.id.things_list_view_item_thumbnail, view);
    		
			return view;
    	}
    	
    	public ThingTivolDesigner(List<Property> masterPropertiesList, Thing thingToParse)
    	{
    		List<Property> propertiesOfThingToParse = thingToParse.getProperties().getItem();
    		// Parsed once here and kept; showDetailPage reuses it to build redirect buttons.
    		parsedProperties = parseProperties(masterPropertiesList, propertiesOfThingToParse);
    		// Fixed at false, so the dump below does not run.
    		boolean debug = false;
    		
    		if(debug)
    		{
	    		Log.e("DEBUG", "===========================================================");
	    		
    			for(ParsedProperty p : parsedProperties)
	    		{
	    			Log.e("DEBUG", "ThingTovilDesigner() : " + p.name + "["+p.type+"] = " + p.value + " ("+p.display+")");
	    		}
    		}
    		
    		clientID = returnFieldWithName("id.client", masterPropertiesList, propertiesOfThingToParse);
    		name = returnFieldWithName("name", masterPropertiesList, propertiesOfThingToParse);
    		description = returnFieldWithName("description.long", masterPropertiesList, propertiesOfThingToParse);
    		website = returnFieldWithName("website", masterPropertiesList, propertiesOfThingToParse);
    		thumbnailURL = returnFieldWithName("image.url.square", masterPropertiesList, propertiesOfThingToParse);
    		wideThumbnailURL = returnFieldWithName("image.url.wide", masterPropertiesList, propertiesOfThingToParse);
    	}
    }
    
    /**
     * Product Thing. Its number is 7. It keeps parsed properties for redirect buttons.
     */
    public class ThingTivolProduct extends BaseThingObject {
    	private ThingsDataContainer name;
    	private ThingsDataContainer tivolProduct;
    	private ThingsDataContainer description;
    	private ThingsDataContainer tivolDesigner;
    	private ThingsDataContainer gender;
    	private ThingsDataContainer metals;
    	private ThingsDataContainer stones;
    	private ThingsDataContainer price;
    	private ThingsDataContainer imageSquareLarge;
    	private ThingsDataContainer imageSquareSmall;
    	private List<ParsedProperty> parsedProperties;
    	
    	public ThingTivolProduct(List<Property> masterPropertiesList, Thing thingToParse)
    	{
    		List<Property> propertiesOfThingToParse = thingToParse.getProperties().getItem();
    		// Kept on the instance for showDetailPage.
    		parsedProperties = parseProperties(masterPropertiesList, propertiesOfThingToParse);
    		boolean debug = false;
    		
    		if(debug)
    		{
    			// Shadows the field and only feeds this debug dump.
    			List<ParsedProperty> parsedProperties = parseProperties(masterPropertiesList, propertiesOfThingToParse);

    			Log.e("DEBUG", "===========================================================");

    			for(ParsedProperty p : parsedProperties)
    			{
    				Log.e("DEBUG", "ThingTovilProduct() : " + p.name + "["+p.type+"] = " + p.value + " ("+p.display+")");
    			}
    		}
    		
    		name = returnFieldWithName("name", masterPropertiesList, propertiesOfThingToParse);
    		tivolProduct = returnFieldWithName("id.tivol_product", masterPropertiesList, propertiesOfThingToParse);
    		description = returnFieldWithName("description", masterPropertiesList, propertiesOfThingToParse);
    		tivolDesigner = returnFieldWithName("id.tivol_designer", masterPropertiesList, propertiesOfThingToParse);
    		gender = returnFieldWithName("gender", masterPropertiesList, propertiesOfThingToParse);
    		metals = returnFieldWithName("metals", masterPropertiesList, propertiesOfThingToParse);
    		stones = returnFieldWithName("stones", masterPropertiesList, propertiesOfThingToParse);
    		price = returnFieldWithName("price", masterPropertiesList, propertiesOfThingToParse);
    		imageSquareLarge = returnFieldWithName("image.url.square.large", masterPropertiesList, propertiesOfThingToParse);
    		imageSquareSmall = returnFieldWithName("image.url.square.small", masterPropertiesList, propertiesOfThingToParse);
    	}
    	
    	@Override
    	void showDetailPage()
    	{
    		Log.i("thingDetail", "Building Tivol product detail page");

    		// The 7 must match the product cell tag. The product page reuses the place background
    		// and icon.
    		detailScreenPreparation(7, R.id.things_detail_place_actionbar_container, R.id.things_detail_tivol_product_headed_extra_info_container, R.drawable.things_place_background, R.id.things_detail_place_background_icon);
    		
    		ScrollView thingDetailView = (ScrollView)findViewById(R.id.things_detail_tivol_product_scroll_container);
    		
    		setDetailSimpleTextView(this.name, R.id.things_detail_tivol_product_name, thingDetailView);
    		
    		// The check is on the container, not its value.
    		if(imageSquareLarge != null)
    		{
    			testViewVisibility(R.id.things_detail_tivol_large_image, View.GONE);
    			setDetailThumbnail(imageSquareLarge, R.id.things_detail_tivol_large_image, thingDetailView);
    		}
    		else
    		{
    			testViewVisibility(R.id.things_detail_tivol_large_image, View.GONE);
    		}
    		
    		// With no description value, the description view keeps its layout default.
    		if(description.getPropertyValue() != null)
    		{
    			setDetailSimpleTextView(description, R.id.things_detail_place_description, thingDetailView);
    		}
    		
    		LinearLayout actionBarContainer = (LinearLayout)thingDetailView.findViewById(R.id.things_detail_tivol_product_linear);
    		testViewVisibility(actionBarContainer, View.VISIBLE);
    		// Cleared before refilling so repeated opens don't duplicate the redirect buttons.
    		actionBarContainer.removeAllViews();

    		addRedirectButtonsFromProperties(parsedProperties, actionBarContainer);
    		
    		LayoutInflater inflater = (LayoutInflater)ThingsModule.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    		LinearLayout extraInfoContainer =  (LinearLayout)thingDetailView.findViewById(R.id.things_detail_tivol_product_headed_extra_info_container);    		
    		// Argument order sets the row order: price, metals, stones, gender, then product id.
    		populateBoldedContainer(extraInfoContainer, inflater, price, metals, stones, gender, tivolProduct);
    	}
    	
    	@Override
    	View inflateAndSetupCell(ThingsModuleListAdapter adapter, LayoutInflater layoutInflater, View view, boolean shouldInflate)
    	{
    		if(shouldInflate)
    		{
    			// Tile or list layout is picked only on inflation. A recycled view keeps whichever
    			// layout it was built with, since tag 7 does not record which.
    			if(ThingsModule.m_isTileView) //tile view
    				view = layoutInflater.inflate(R.layout.things_tile_item_tivol_product, null);
    			else
    				view = layoutInflater.inflate(R.layout.things_list_item_tivol_product, null);
    			
    			view.setTag(Integer.valueOf(7));
    		}
    		
    		// Thumbnail, name and price are filled only in tile view. The list cell gets nothing
    		// filled here.
    		if(ThingsModule.m_isTileView)
    		{
    			adapter.setListViewThumbnail(imageSquareSmall, R.id.things_list_view_item_thumbnail_ref, view);

    			adapter.setListItemTextView(name, R.id.things_tile_view_item_tivol_product_name, view);
    			
    			// A missing price is hidden with INVISIBLE rather than GONE. The space stays
    			// reserved, so tiles keep the same height.
    			if(price != null && price.getPropertyValue() != null)
    			{
    				adapter.setListItemTextView(price, R.id.things_tile_view_item_tivol_product_price, view);
    				// Set back to VISIBLE because a recycled tile may have had its price hidden.
    				testViewVisibilityWithParent(view, R.id.things_tile_view_item_tivol_product_price, View.VISIBLE);
    			}
    			else
    			{
    				testViewVisibilityWithParent(view, R.id.things_tile_view_item_tivol_product_price, View.INVISIBLE);
    			}
    		}
    		return view;
    	}
    }
}
