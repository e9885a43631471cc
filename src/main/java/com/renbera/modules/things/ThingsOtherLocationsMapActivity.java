/*
 * Shows a set of locations, passed in as a JSON string extra, as pins on a map and lets the user
 * open any of them in an external maps app. onCreate parses the JSON into markers, and
 * loadPointsToMap turns each marker into a pin in one itemized overlay, fits the view to the pins
 * and reopens the bubble that was open at the last pause. Tapping a pin builds a bubble above it
 * and records its index in lastPosClicked; tapping the bubble sends that marker's address to a
 * geo: intent. On pause the open bubble's index, or -1, is saved to default shared preferences
 * under LAST_POP_ID.
 */
package com.renbera.modules.things;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renbera.general.AppSupport;
import com.renbera.general.ExpandedMarker;
import com.renbera.general.Log;
import com.renbera.general.R;
import com.renbera.general.api.Marker;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ThingsOtherLocationsMapActivity extends MapActivity{

	/**
	 * Markers parsed in onCreate. Pins are added to itemizedOverlay in this list's order, so one
	 * index, such as lastPosClicked, names both a pin and its marker.
	 */
	private ArrayList<ExpandedMarker> pointArrayList;
	/*
	 * Drawable stuff
	 */
	private int lastPosClicked=0;
	MapItemizedOverlay itemizedOverlay;	//Bubble OVERLAY
	List<Overlay> mapOverlays;	//Our list of ALL overlays
	Drawable drawable;			//Holding pin picture
	
	private MyLocationOverlay myLocationOverlay;
	/**
	 * Key in the default shared preferences. Its value is the index of the bubble open at the last
	 * pause, or -1 when none was open.
	 */
	private final static String LAST_POP_ID = "otherlocationsthingslastPop";
	
	/*
	 * Lets us limit text in bubbles
	 */
	private final int MAX_TEXT_LENGTH_IN_POPUPS = 20;
	/**
	 * Each limit includes the "..." suffix. Text longer than the limit minus 3 is cut to that many
	 * characters and gets three dots, so a 30-character subtitle becomes 22 characters plus "...",
	 * which is 25.
	 */
	private final int MAX_TEXT_LENGTH_IN_POPUPS_SUB = 25;
	
	@Override
	protected boolean isRouteDisplayed() {
		// MapActivity requires this method; returning false reports that no route is drawn.
		return false;
	}
	
	@Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.things_other_locations_map_view);
        getMapView().setBuiltInZoomControls(false);
		
        // Both extras are looked up by keys read from string resources, so the starting intent
        // must put them under the same resource strings and must carry extras.
        String jsonString = getIntent().getExtras().getString(getString(R.string.things_other_locations_json_str));
    	String parentName = getIntent().getExtras().getString(getString(R.string.things_other_locations_parent_name));
    	Log.d(this, "parent: " + parentName + " jsonStr: " + jsonString);
    	// The parent name becomes the title of every marker, so all bubbles show the same heading.
    	pointArrayList = convertJSONToMarkers(jsonString, parentName);
    	loadPointsToMap();
    }
	
	@Override
	protected void onResume() {
		super.onResume();
		// A new location overlay is created and enabled on each resume. onPause turns its location
		// updates off again.
		showMyLocationMarker();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		myLocationOverlay.disableMyLocation();
		// Besides saving the open bubble's index, this removes the bubble view from the map.
		storeLastPopup();
	}
	
	@Override
	public void onBackPressed() {
		// The first Back closes an open bubble. Only a Back press with no bubble open leaves the
		// activity.
		if (itemizedOverlay != null && itemizedOverlay.lastPopUp != null) {
			itemizedOverlay.removeLastPopup();
		}else {
			super.onBackPressed();
		}
	}
	
	/**
	 * Expects a top-level array whose items each hold a "record" object with string fields lat,
	 * lng, city, street.1, state and zip. A JSONException ends the loop, and the markers parsed
	 * before it are still returned.
	 */
	private ArrayList<ExpandedMarker> convertJSONToMarkers(String jsonString, String title) {
		JSONTokener locationsTokener = new JSONTokener(jsonString);

		ArrayList<ExpandedMarker> points = new ArrayList<ExpandedMarker>();
		try {
			JSONArray locations;
			locations = (JSONArray) locationsTokener.nextValue();
			for(int index = 0; index < locations.length(); index++) {
				ExpandedMarker toAdd = new ExpandedMarker();
				JSONObject item = locations.getJSONObject(index).getJSONObject("record");
				toAdd.setLat(item.getString("lat"));
				toAdd.setLng(item.getString("lng"));
				toAdd.setCity(item.getString("city"));
				toAdd.setStreet(item.getString("street.1"));
				toAdd.setState(item.getString("state"));
				toAdd.setZip(item.getString("zip"));
				toAdd.setTitle(title);
				
				points.add(toAdd);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.d(this, "returning points");
		return points;
	}
	
	private void loadPointsToMap() {
		// The map's overlay list. The pin overlay becomes visible once it is added to this list.
		mapOverlays = getMapView().getOverlays();
		drawable = this.getResources().getDrawable(R.drawable.map_pin);

		itemizedOverlay = new MapItemizedOverlay(drawable);
		Log.d(this, "About to move points: " + pointArrayList.size());
		for (Marker m : pointArrayList) {
			// GeoPoint takes whole microdegrees. For example, 36.1627 becomes 36162700. intValue
			// drops any fraction toward zero.
			Double lat = Double.parseDouble(m.getLat()) * 1E6;
			Double lng = Double.parseDouble(m.getLng()) * 1E6; 
			GeoPoint point = new GeoPoint(lat.intValue(), lng.intValue());
        	myOverlayItem item;
			// The image is optional. Without it the item carries null image data, and the bubble
			// hides its image view.
			if (m.getImage() != null) {
            	item = new myOverlayItem(point, m.getTitle(), m.getSubTitle(), m.getImage().getImgData());
            }else {
            	item = new myOverlayItem(point, m.getTitle(), m.getSubTitle(), null);
            }
        	itemizedOverlay.addOverlay(item);
		}
		Log.d(this, "moved points");
		mapOverlays.add(itemizedOverlay);
		zoomOutToShowAllItems();
		
		SharedPreferences pData = PreferenceManager.getDefaultSharedPreferences(this);
    	// This must run after every pin is added, because redrawing looks up the saved index in
    	// the overlay's item list.
    	reDrawLastPopUp(pData.getInt(LAST_POP_ID, -1));
	}
	
	private void reDrawLastPopUp(int pos) {
    	// An index past this list's end comes from an earlier, longer list.
    	if (pos != -1 && pos < pointArrayList.size()) {
            lastPosClicked = pos;
    		// reDrawPosition does not set lastPosClicked itself, so it is set here first;
    		// loadClickedItem then opens the restored marker.
    		itemizedOverlay.reDrawPosition(lastPosClicked);
		}
    }
	
	/* MAP VIEW */
    private MapView getMapView() {
        return (MapView)findViewById(R.id.other_locations_things_map_view);
    }
    private void showMyLocationMarker() {
    	MapView mv = getMapView();
		List<Overlay> overlays = mv.getOverlays();
		myLocationOverlay = new MyLocationOverlay(this, mv);
    	myLocationOverlay.enableMyLocation();
		overlays.add(myLocationOverlay);
	}
    /**
     * Fits the view to the bounding box of all pins. For example, latitudes 36.10 and 36.20 become
     * 36100000 and 36200000 microdegrees, giving a latitude span of 100000 and a centre of
     * 36150000.
     */
    private void zoomOutToShowAllItems(){
    	ArrayList<GeoPoint> geos = new ArrayList<GeoPoint>();
		for(Marker m : pointArrayList){
			Double lat = Double.parseDouble(m.getLat()) * 1E6;
			Double lng = Double.parseDouble(m.getLng()) * 1E6; 
			GeoPoint point = new GeoPoint(lat.intValue(), lng.intValue());
			geos.add(point);
		}

	    int minLatitude = Integer.MAX_VALUE;
	    int maxLatitude = Integer.MIN_VALUE;
	    int minLongitude = Integer.MAX_VALUE;
	    int maxLongitude = Integer.MIN_VALUE;

	    for (GeoPoint item : geos) {
	    	if(item != null) {
		       		int lat = item.getLatitudeE6();
		       		int lon = item.getLongitudeE6();

	       		maxLatitude = Math.max(lat, maxLatitude);
	       		minLatitude = Math.min(lat, minLatitude);
	       		maxLongitude = Math.max(lon, maxLongitude);
	       		minLongitude = Math.min(lon, minLongitude);
	       }
	    }
	    // The span is the box's height and width in microdegrees. zoomToSpan picks a zoom level
	    // that shows at least that much.
	    getMapView().getController().zoomToSpan(Math.abs(maxLatitude - minLatitude), Math.abs(maxLongitude - minLongitude));
	    // Centres the view on the box midpoint. Latitudes stay within ±90000000 and longitudes
	    // within ±180000000, so the sum of two of them fits in an int.
	    getMapView().getController().animateTo(new GeoPoint( (maxLatitude + minLatitude)/2, (maxLongitude + minLongitude)/2));
	}
    /**
     * Opens the marker at lastPosClicked, which onTap(int) or reDrawLastPopUp set when the bubble
     * was built.
     */
    public void loadClickedItem() {
		ExpandedMarker clicked = pointArrayList.get(lastPosClicked);
		// The geo:0,0?q= form asks the maps app to search for the address text, e.g.
		// "401 Church St, Nashville, TN 37219", encoded.
		Uri geoUri = Uri.parse("geo:0,0?q=" + Uri.encode(clicked.getStreet() + ", " + clicked.getCity() + ", " + clicked.getState() + " " + clicked.getZip()));
		Intent mapCall = new Intent(Intent.ACTION_VIEW, geoUri);
		startActivity(mapCall);
	}
    private void storeLastPopup() {
    	if (itemizedOverlay != null && itemizedOverlay.lastPopUp != null) {
			// The tag is the Integer index set on the bubble when it was built. Removing the view
			// here leaves it off the map while the activity is paused.
			PreferenceManager.getDefaultSharedPreferences(this).edit().putInt(LAST_POP_ID, (Integer) itemizedOverlay.lastPopUp.getTag()).commit();
			getMapView().removeView(itemizedOverlay.lastPopUp);
		}else {
			// -1 means no bubble was open, so reDrawLastPopUp skips redrawing on the next create.
			PreferenceManager.getDefaultSharedPreferences(this).edit().putInt(LAST_POP_ID, -1).commit();
		}
	}
    
	/**
	 * Holds the pins and at most one bubble view, lastPopUp. Each new bubble replaces the previous
	 * one.
	 */
	private class MapItemizedOverlay extends ItemizedOverlay<myOverlayItem> {
		
		View lastPopUp;
		private ArrayList<myOverlayItem> mOverlays = new ArrayList<myOverlayItem>();
		
		public MapItemizedOverlay(Drawable defaultMarker) {
			// boundCenterBottom sets the drawable's bounds so the bottom centre of the pin image
			// sits on the geographic point.
			super(boundCenterBottom(defaultMarker));
		}
		public void addOverlay(myOverlayItem overlay) {
		    mOverlays.add(overlay);
		    // populate makes ItemizedOverlay read size() and createItem() again. Without this
		    // call, the new item would not be drawn or tappable.
		    populate();
		}
		public void removeLastPopup() {
			if (lastPopUp != null) {
				getMapView().removeView(lastPopUp);
				lastPopUp = null;
			}
		}
		/**
		 * Builds the same bubble as onTap(int) for a saved index, with no tap involved. Any
		 * current bubble is removed first.
		 */
		public void reDrawPosition(int index) {
			this.removeLastPopup();
	        final myOverlayItem clicked = mOverlays.get(index);

	        // The bubble is anchored by its bottom centre at the pin's point and lifted by the
	        // resource's dp value converted to pixels, so it sits above the pin image.
	        final MapView.LayoutParams mapParams = new MapView.LayoutParams(
	                MapView.LayoutParams.WRAP_CONTENT, 
	                MapView.LayoutParams.WRAP_CONTENT,
	                clicked.getPoint(), 
	                0, -AppSupport.convertDpToPx(getResources().getInteger(R.integer.verticalAdjustmentOfMapPinPopup),
	                		ThingsOtherLocationsMapActivity.this), MapView.LayoutParams.BOTTOM_CENTER
	                );

	        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        // Passing the map as parent with attachToRoot false applies the map's layout rules
	        // without adding the view. It is added only after its content and params are set.
	        View popup = inflater.inflate(R.layout.map_overlay_item,getMapView(),false);

	        TextView title = (TextView) popup.findViewById(R.id.map_overlayout_title);
	        //Filters on text field to truncate long text
			InputFilter[] FilterArray = new InputFilter[1];
			InputFilter[] FilterArraySub = new InputFilter[1];
			FilterArray[0] = new InputFilter.LengthFilter(MAX_TEXT_LENGTH_IN_POPUPS);
			FilterArraySub[0] = new InputFilter.LengthFilter(MAX_TEXT_LENGTH_IN_POPUPS_SUB);

	        title.setFilters(FilterArray);
	        //Display
	        if (clicked.getTitle().length() > MAX_TEXT_LENGTH_IN_POPUPS - 3) {
	        	// Example: a 25-character title is cut to its first 17 characters plus "...",
	        	// which makes exactly 20 and fits the length filter.
	        	String parsedString = AppSupport.parseHTMLToString(clicked.getTitle().substring(0, (MAX_TEXT_LENGTH_IN_POPUPS - 3)) + "...");
	        	title.setText(parsedString);
			}else {
				String parsedString = AppSupport.parseHTMLToString(clicked.getTitle());
				title.setText(parsedString);
			}
	        
	        // The subtitle is filled and shown only when the snippet is non-empty. Otherwise its
	        // view keeps the visibility set in the layout.
	        if (clicked.getSnippet() != null && !clicked.getSnippet().contentEquals("")) {
	        	TextView subTitle = (TextView) popup.findViewById(R.id.map_overlayout_subtitle);
	        	subTitle.setFilters(FilterArraySub);
	        	subTitle.setVisibility(View.VISIBLE);
	        	
	        	if (clicked.getSnippet().length() > MAX_TEXT_LENGTH_IN_POPUPS_SUB - 3){
	        		String parsedStringSub = AppSupport.parseHTMLToString(clicked.getSnippet().substring(0, (MAX_TEXT_LENGTH_IN_POPUPS_SUB - 3)) + "...");
	        		subTitle.setText(parsedStringSub);
	        	}else {
	        		String parsedStringSub = AppSupport.parseHTMLToString(clicked.getSnippet());
	        		subTitle.setText(parsedStringSub);
	        	}
	        }
	        
			if (clicked.getImageData() != null && !clicked.getImageData().contentEquals("")) {
				ImageView iv = (ImageView) popup.findViewById(R.id.map_overlayout_image);
				iv.setVisibility(View.VISIBLE);
				
				// Image data is a Base64 string holding encoded image bytes. These are decoded to
				// a bitmap and then scaled.
				byte[] data = Base64.decode(clicked.getImageData(), Base64.DEFAULT);
				Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
				// Scales to a 34dp square, converted to pixels for the screen density, whatever
				// the source's aspect ratio.
				Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, AppSupport.convertDpToPx(34, ThingsOtherLocationsMapActivity.this), 
						AppSupport.convertDpToPx(34, ThingsOtherLocationsMapActivity.this), true);
				iv.setImageBitmap(scaledBitmap);
			}else {
				ImageView iv = (ImageView) popup.findViewById(R.id.map_overlayout_image);
				iv.setVisibility(View.GONE);
			}
	        
	        popup.setLayoutParams(mapParams);
	        popup.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					loadClickedItem();
				}
			});
	        // The index is stored on the view so storeLastPopup can save which bubble was open.
	        popup.setTag(index);
			this.lastPopUp = popup;
			getMapView().addView(this.lastPopUp);
		}
		@Override
		public boolean onTap(GeoPoint p, MapView mapView) {
			// Any tap on the map first removes the open bubble. super.onTap then calls onTap(int)
			// when the tap hits a pin, which builds a new bubble.
			Log.d(this.getClass().getSimpleName(), "Map tap");

			if (lastPopUp != null) {
				getMapView().removeView(lastPopUp);
				lastPopUp = null;
			}
			
			return super.onTap(p, mapView);
		}
		@Override
		protected boolean onTap(int index) {
			// Recorded so a later click on the bubble opens this marker in loadClickedItem.
			lastPosClicked = index;
			Log.d(this.getClass().getSimpleName(), "SmallGroup tap");
			final myOverlayItem clicked = mOverlays.get(index);

			final MapView.LayoutParams mapParams = new MapView.LayoutParams(
	                MapView.LayoutParams.WRAP_CONTENT, 
	                MapView.LayoutParams.WRAP_CONTENT,
	                clicked.getPoint(), 
	                0, -AppSupport.convertDpToPx(getResources().getInteger(R.integer.verticalAdjustmentOfMapPinPopup),
	                		ThingsOtherLocationsMapActivity.this), MapView.LayoutParams.BOTTOM_CENTER
	                );

			//Remove current POP-up
			if (lastPopUp != null) {
				getMapView().removeView(lastPopUp);
				lastPopUp = null;
			}
			
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        View popup = inflater.inflate(R.layout.map_overlay_item,getMapView(),false);

	        TextView title = (TextView) popup.findViewById(R.id.map_overlayout_title);
	      //Filters on text field to truncate long text
			InputFilter[] FilterArray = new InputFilter[1];
			InputFilter[] FilterArraySub = new InputFilter[1];
			FilterArray[0] = new InputFilter.LengthFilter(MAX_TEXT_LENGTH_IN_POPUPS);
			FilterArraySub[0] = new InputFilter.LengthFilter(MAX_TEXT_LENGTH_IN_POPUPS_SUB);

	        title.setFilters(FilterArray);
	        //Display
	        if (clicked.getTitle().length() > MAX_TEXT_LENGTH_IN_POPUPS - 3) {
	        	String parsedString = AppSupport.parseHTMLToString(clicked.getTitle().substring(0, (MAX_TEXT_LENGTH_IN_POPUPS - 3)) + "...");
	        	title.setText(parsedString);
			}else {
				String parsedString = AppSupport.parseHTMLToString(clicked.getTitle());
				title.setText(parsedString);
			}
	        
	        if (clicked.getSnippet() != null && !clicked.getSnippet().contentEquals("")) {
	        	TextView subTitle = (TextView) popup.findViewById(R.id.map_overlayout_subtitle);
	        	subTitle.setFilters(FilterArraySub);
	        	subTitle.setVisibility(View.VISIBLE);
	        	
	        	if (clicked.getSnippet().length() > MAX_TEXT_LENGTH_IN_POPUPS_SUB - 3){
	        		String parsedStringSub = AppSupport.parseHTMLToString(clicked.getSnippet().substring(0, (MAX_TEXT_LENGTH_IN_POPUPS_SUB - 3)) + "...");
	        		subTitle.setText(parsedStringSub);
	        	}else {
	        		String parsedStringSub = AppSupport.parseHTMLToString(clicked.getSnippet());
	        		subTitle.setText(parsedStringSub);
	        	}
	        }
	        
			if (clicked.getImageData() != null && !clicked.getImageData().contentEquals("")) {
				ImageView iv = (ImageView) popup.findViewById(R.id.map_overlayout_image);
				iv.setVisibility(View.VISIBLE);
				
				byte[] data = Base64.decode(clicked.getImageData(), Base64.DEFAULT);
				Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
				Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, AppSupport.convertDpToPx(34, ThingsOtherLocationsMapActivity.this), 
						AppSupport.convertDpToPx(34, ThingsOtherLocationsMapActivity.this), true);
				iv.setImageBitmap(scaledBitmap);
			}else {
				ImageView iv = (ImageView) popup.findViewById(R.id.map_overlayout_image);
				iv.setVisibility(View.GONE);
			}
	        
	        popup.setLayoutParams(mapParams);
	        popup.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					loadClickedItem();
				}
			});
	        popup.setTag(index);
			lastPopUp = popup;
			getMapView().addView(lastPopUp);
			// Returning true marks the tap as handled by this overlay.
			return true;
		}
		@Override
		protected myOverlayItem createItem(int i) {
			// Called by populate() for each index below size(), so items come back in the order
			// addOverlay received them.
			return mOverlays.get(i);
		}
		@Override
		public int size() {
			return mOverlays.size();
		}
	}
	
	private class myOverlayItem extends OverlayItem {
        /**
         * Base64 image data for the bubble, or null when the marker has no image.
         */
        String imageData;
        public myOverlayItem(GeoPoint point, String title, String snippet) {
            super(point, title, snippet);
        }
        public myOverlayItem(GeoPoint point, String title, String snippet, String imgData) {
            super(point, title, snippet);
            this.imageData = imgData;
        }
        public String getImageData() {
        	return imageData;
        }
    }
}
