/*
 * Shows the items of the parent ThingsModule list as coloured pins on a Google map, fetches new
 * items around a location, and keeps the shared list adapter and the map in step.
 * ThingMarkerDownloader calls AppSupport.getThings in the background and fills both the adapter
 * and pointArrayList, and loadPointArrayToMap then builds a new MapItemizedOverlay from that list.
 * Tapping a pin puts a small popup view on the map. Tapping the popup opens the adapter item at
 * the same index, so pin order and adapter order must stay the same. The open popup's index is
 * saved in shared preferences on pause and shown again after the next rebuild; switching away from
 * the list tab also rebuilds the map from the adapter.
 */
package com.renbera.modules.things;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.renbera.configuration.ConfigurationManager;
import com.renbera.general.AppSupport;
import com.renbera.general.BaseModule;
import com.renbera.general.BitmapScaler;
import com.renbera.general.Log;
import com.renbera.general.MyModule;
import com.renbera.general.MyProgressDialog;
import com.renbera.general.PinColorMarker;
import com.renbera.general.R;
import com.renbera.general.api.Marker;
import com.renbera.general.api.Things;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

import java.io.File;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;

/**
 * Must run inside a ThingsModule parent activity, because onCreate casts getParent() to it and the
 * tab host is looked up among the parent's views.
 */
public class ThingsMapActivity extends MapActivity implements TabHost.OnTabChangeListener
{
	/**
	 * Live overlay list of the map view; loadPointArrayToMap removes the pin overlay from it and
	 * adds the new one on each rebuild.
	 */
	List<Overlay> mapOverlays;
    /**
     * Current pin overlay, which also holds the open popup; loadPointArrayToMap replaces it with a
     * new instance rather than clearing it.
     */
    MapItemizedOverlay itemizedOverlay;
    Drawable drawable;
	ThingsModule.ThingsModuleListAdapter thingsModuleListAdapter;
	ThingsModule thingsModuleParent;
	ThingMarkerDownloader markerDownloader;
	private DetailParentPictureDownloader detailParentPictureDownloader;
	/**
	 * Markers in adapter order; marker i matches overlay item i and adapter item i, and
	 * loadClickedItem and the nearest-pin button rely on this.
	 */
	private ArrayList<PinColorMarker> pointArrayList = new ArrayList<PinColorMarker>();
	private MyLocationOverlay myLocationOverlay;
    /**
     * Index of the last tapped or re-shown pin, used to pick the adapter item to open from the
     * popup.
     */
    private int lastPosClicked = 0;
    /**
     * Key name sent in the location query, taken from the module setting or "radius" by default;
     * the refresh button halves the span only for "radius".
     */
    private String mapRangeVariable;
	/**
	 * Module id taken from the module configuration; hasSerializedData and the stored tab key are
	 * built from it.
	 */
	String modID;
    /**
     * Previous tab id, so onTabChanged can tell when the user has switched away from the list tab.
     */
    String lastTab;

	/**
	 * Title limit for popups; a longer title is cut to 17 characters plus "...", so the result
	 * still fits this length filter.
	 */
	private final int MAX_TEXT_LENGTH_IN_POPUPS = 20;
	private final int MAX_TEXT_LENGTH_IN_POPUPS_SUB = 25;
	private final int INTERNET_LOADING = 1;
	private final int INTERNET_ERROR = 2;
	/**
	 * One preferences key holding the open popup's index, or -1 when none was open.
	 */
	private static final String LAST_POP_ID = "thingslastPop";
	private static final int EMPTY_DIALOG = 845;	
	private static final String EMPTY_DIALOG_MESSAGE_KEY = "empty_message";
	
    /**
     * Required by MapActivity; this map never shows a route.
     */
    @Override
    protected boolean isRouteDisplayed() {
        return false;
    }

    @Override
    protected void onCreate(Bundle icicle) 
    {
    	super.onCreate(icicle);
    	setContentView(R.layout.things_map_view);
    	
        getTabHost().setOnTabChangedListener(this);
        
    	getMapView().setBuiltInZoomControls(false);
    	
    	// The adapter is shared with the parent's list tab, so items loaded here also appear in
    	// the list.
    	thingsModuleParent = (ThingsModule)getParent();
    	thingsModuleListAdapter = thingsModuleParent.getAdapter();
    	
    	setupButtons();
    	
        mapOverlays = getMapView().getOverlays();
        drawable = this.getResources().getDrawable(R.drawable.map_pin);
    	
    	// This local modID shadows the field; the field is set from the configured module below.
    	final String modID = this.getIntent().getExtras().getString(BaseModule.MODULE_ID_KEY);
    	if (modID != null)
    	{
	    	MyModule thisMod = ConfigurationManager.getInstance(ThingsMapActivity.this).getSingleModule(modID);
	    	// Must be set before hasSerializedData runs, because that method builds its key from
	    	// this field.
	    	this.modID = thisMod.getModuleId();
	    	
	    	// A missing setting or the literal "Empty" falls back to "radius".
	    	if (thisMod.getMapRangeVariable() != null && !thisMod.getMapRangeVariable().contentEquals("Empty"))
	    	{
	    		this.mapRangeVariable = thisMod.getMapRangeVariable();
	    	}
	    	else
	    	{
	    		this.mapRangeVariable = "radius";
	    	}
	    	
	    	// Downloads on open only for modules that default to the map view and have no saved
	    	// list data; otherwise onResume draws from the adapter.
	    	if (thisMod.isDefaultToMapView() && !hasSerializedData())
	    	{
		    	// When no provider has a last known fix this is {0, 0}, so the query is centred
		    	// there.
		    	double[] cords = getGPS();
	
		    	markerDownloader = new ThingMarkerDownloader();
		    	
		    	// The argument order must match ThingMarkerDownloader.doInBackground: range key,
		    	// range value, latitude, longitude, query limit.
		    	markerDownloader.execute(this.mapRangeVariable, thisMod.getMapDefaultRange(), Double.toString(cords[0]), Double.toString(cords[1]), Integer.toString(thisMod.getQueryLimit()));
	    	}
	    	else
	    	{
	    		Log.d(this, "Not Running Marker Downloader");
	    	}
    	}
    }
    
    /**
     * True when shared preferences hold a non-empty string under the module serialized key plus
     * this module id; a missing entry reads as empty and gives false.
     */
    boolean hasSerializedData()
    {
    	return !PreferenceManager.getDefaultSharedPreferences(this).getString(this.getString(R.string.module_serialized_key) + this.modID, "").contentEquals("");
    }
    
    @Override
    protected void onResume() 
    {
    	super.onResume();
    	
    	// Adds a new location overlay whose fix the nearest-pin button reads; onPause turns its
    	// updates off.
    	showMyLocationMarker();
    	
    	Log.d(this, "ThingsMaps on resume");
    	
    	// && binds tighter than ||, so this redraws when a downloader exists and is not running,
    	// or whenever saved data exists; with no downloader and no saved data nothing is drawn
    	// here.
    	if (markerDownloader != null && markerDownloader.getStatus() != AsyncTask.Status.RUNNING || hasSerializedData())
    	{
    		Log.d(this, "Loading out of stored data");
    		refreshMapData();
    	}
    }
    
    private void clearPointArray()
    {
    	pointArrayList.clear();
    	Log.d(this, "cleared point array");
    }
    
    /**
     * Adds pins in adapter order, so pin i stays aligned with adapter item i.
     */
    private void reloadPointArray()
    {
    	Log.d(this, "reloading array");
    	
		for (int item = 0; item < thingsModuleListAdapter.getCount(); item++)
		{
			ThingsModule.BaseThingObject thing = thingsModuleListAdapter.getItem(item);
			addToPointArray(thing);
		}
    }
    
    @Override
    protected void onPause() 
    {
    	super.onPause();
    	
    	// Stops location updates while paused; onResume creates a fresh overlay.
    	myLocationOverlay.disableMyLocation();
    	// Saves the popup index and takes the popup view off the map before the activity leaves
    	// the screen.
    	storeLastPopup();
    	
    	// Cancels a running download so its result does not arrive after pause; onCancelled then
    	// closes the loading dialog.
    	if (markerDownloader != null)
    	{
			if (markerDownloader.getStatus() == AsyncTask.Status.RUNNING)
			{
				markerDownloader.cancel(true);
			}
    	}
    }
    
    @Override
    public void onBackPressed()
    {
    	// Back first closes an open popup and leaves the activity only when no popup is open.
    	if(itemizedOverlay!=null && itemizedOverlay.lastPopUp!=null)
    	{
    		itemizedOverlay.removeLastPopup();
    	}
    	else
    	{
        	super.onBackPressed();
    	}
    }

    private void removeLastPopup()
    {
    	if(itemizedOverlay!=null && itemizedOverlay.lastPopUp!=null)
    	{
    		itemizedOverlay.removeLastPopup();
    	}
    }	   
    
    /**
     * Builds a new overlay from pointArrayList, fits the view to its pins and reopens the saved
     * popup.
     */
    private void loadPointArrayToMap()
    {
    	Log.d(this, "Loading point array");
    	// Removes the previous overlay first so repeated rebuilds do not stack pin layers.
    	this.mapOverlays.remove(itemizedOverlay);
    	itemizedOverlay = new MapItemizedOverlay(drawable);
    	
    	for (PinColorMarker m : pointArrayList)
    	{
    		Log.d(this, "Loading: " + m.getTitle());
    		    		
    		// Coordinates are decimal-degree strings converted to microdegrees; for example "51.5"
    		// becomes 51500000.
    		Double lat = (Double.parseDouble(m.getLat()) * 1E6);
    		Double lng = (Double.parseDouble(m.getLng()) * 1E6);
    		
    		GeoPoint point = new GeoPoint(lat.intValue(), lng.intValue());
    		myOverlayItem item;
    		
    		if (m.getImage() != null)
    		{
    			item = new myOverlayItem(point, m.getTitle(), m.getSubTitle(), m.getImage().getImgData(), m.getPinColor());
    		}
    		else
    		{
    			item = new myOverlayItem(point, m.getTitle(), m.getSubTitle(), null, m.getPinColor());
    		}
    		
    		itemizedOverlay.addOverlay(item);
    	}
    	
    	// With an empty list the camera does not move and the overlay is not added, so the old
    	// overlay stays removed.
    	if (!pointArrayList.isEmpty())
    	{
    		zoomOutToShowAllItems();
    		this.mapOverlays.add(itemizedOverlay);
    	}
    	getMapView().postInvalidate();
    	
    	// Reopens the popup saved by storeLastPopup. -1 means none, and reDrawPosition ignores an
    	// index past the new item count.
    	reDrawLastPopUp(PreferenceManager.getDefaultSharedPreferences(this).getInt(LAST_POP_ID, -1));
	}

	/**
	 * Returns {latitude, longitude} of the first last known fix, stepping backwards through the
	 * enabled providers, or {0, 0} when no provider has a fix.
	 */
	private double[] getGPS() 
	{
		LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE); 
		List<String> providers = lm.getProviders(true);

		  /* Loop over the providers backwards and stop at the first last known location */
		  
		  Location l = null;

		  for (int i=providers.size()-1; i>=0; i--) 
		  {
		    l = lm.getLastKnownLocation(providers.get(i));
		    if (l != null) break;
		  }
		  
		  double[] gps = new double[2];
		  
		  if (l != null) 
		  {
		    gps[0] = l.getLatitude();
		    Log.d(this, "lat: " + l.getLatitude());
		    Log.d(this, "long: " + l.getLongitude());
		    gps[1] = l.getLongitude();
		  }
		  return gps;
	}
	
	// Only needs to work with one object
	private void addToPointArray(ThingsModule.BaseThingObject baseThing)
	{
		// Compares exact runtime classes, so a subclass of these three types goes to the exception
		// branch. Each branch copies latitude, longitude and name into a PinColorMarker and maps
		// the optional pin colour to a drawable, with the plain pin as the default.
		if (baseThing.getClass() == ThingsModule.ThingEvent.class)
		{
			ThingsModule.ThingEvent event = (ThingsModule.ThingEvent) baseThing;
			
			PinColorMarker mark = new PinColorMarker();
			mark.setLat(event.getLat().getPropertyValue());
			mark.setLng(event.getLng().getPropertyValue());
			mark.setTitle(event.getEventName().getPropertyValue());
			
			if (event.getPinColor() != null)
			{
				mark.setPinColor(getPinColorDrawable(event.getPinColor().getPropertyValue()));
			}
			else
			{
				mark.setPinColor(R.drawable.map_pin);
			}
			pointArrayList.add(mark);
		}
		else if (baseThing.getClass() == ThingsModule.ThingPlace.class)
		{
			ThingsModule.ThingPlace place = (ThingsModule.ThingPlace) baseThing;
			
			PinColorMarker mark = new PinColorMarker();
			mark.setLat(place.getLat().getPropertyValue());
			mark.setLng(place.getLng().getPropertyValue());
			mark.setTitle(place.getName().getPropertyValue());
			
			if (place.getPinColor() != null)
			{
				mark.setPinColor(getPinColorDrawable(place.getPinColor().getPropertyValue()));
			}
			else
			{
				mark.setPinColor(R.drawable.map_pin);
			}
			pointArrayList.add(mark);
		}
		else if (baseThing.getClass() == ThingsModule.ThingTivolStore.class)
		{
			ThingsModule.ThingTivolStore place = (ThingsModule.ThingTivolStore) baseThing;
			
			PinColorMarker mark = new PinColorMarker();
			mark.setLat(place.getLat().getPropertyValue());
			mark.setLng(place.getLng().getPropertyValue());
			mark.setTitle(place.getName().getPropertyValue());
			
			if (place.getPinColor() != null)
			{
				mark.setPinColor(getPinColorDrawable(place.getPinColor().getPropertyValue()));
			}
			else
			{
				mark.setPinColor(R.drawable.map_pin);
			}
			pointArrayList.add(mark);
		}
		else
		{
			throw new InvalidParameterException("BaseThing is only supported as ThingEvent and ThingPlace");
		}
	}
	
	/**
	 * Maps six exact, case-sensitive colour names to pin drawables; any other value, including
	 * null, gives the default pin.
	 */
	public int getPinColorDrawable(String color)
	{		
		if ("Red".equals(color))
		{
			return R.drawable.map_pin_red;
		}
		else if ("Orange".equals(color))
		{
			return R.drawable.map_pin_orange;
		}
		else if ("Blue".equals(color))
		{
			return R.drawable.map_pin_blue;
		}
		else if ("Green".equals(color))
		{
			return R.drawable.map_pin_green;
		}
		else if ("Indigo".equals(color))
		{
			return R.drawable.map_pin_indigo;
		}
		else if ("Violet".equals(color))
		{
			return R.drawable.map_pin_violet;
		}
		else
		{
			return R.drawable.map_pin;
		}
	}
	
	/**
	 * Also sets lastPosClicked, so tapping a popup reopened here opens the matching item.
	 */
	private void reDrawLastPopUp(int pos)
	{
		if (pos != -1)
		{
			lastPosClicked = pos;
			itemizedOverlay.reDrawPosition(pos);
		}
	}

	private void log(String msg)
	{
		Log.d(this.getClass().getSimpleName(), msg);
	}
	
	/**
	 * The dialog ids come from the showDialog calls in ThingMarkerDownloader.
	 */
	@Override
	protected Dialog onCreateDialog(int id, Bundle args)
	{
		Dialog dialog = null;
		
		switch (id)
		{
			case INTERNET_LOADING:
				dialog = MyProgressDialog.show(ThingsMapActivity.this, "","",false,true);
				break;
			case INTERNET_ERROR:
				dialog = AppSupport.generateInternetErrorDialog(ThingsMapActivity.this);
				break;
			case EMPTY_DIALOG:
				// EMPTY_DIALOG is shown only with a Bundle here. A message that is the literal
				// "Empty" falls back to the generic empty text.
				if (args.containsKey(EMPTY_DIALOG_MESSAGE_KEY) && !args.getString(EMPTY_DIALOG_MESSAGE_KEY).contentEquals("Empty"))
				{
					dialog = AppSupport.generateEmptyDataDialog(ThingsMapActivity.this, args.getString(EMPTY_DIALOG_MESSAGE_KEY));
				}
				else
				{
					dialog = AppSupport.generateEmptyDataDialog(ThingsMapActivity.this);
				}
				break;
		}
		
		// Unknown ids return null.
		return dialog;
	}    

  	/**
  	 * Looks the map view up on every call instead of caching it.
  	 */
  	private MapView getMapView()
  	{
    	return (MapView) findViewById(R.id.things_map_view);
  	}
  	
  	private void showMyLocationMarker()
  	{
  		MapView mv = getMapView();
  		List<Overlay> overlays = mv.getOverlays();
  		myLocationOverlay = new MyLocationOverlay(this, mv);
  		myLocationOverlay.enableMyLocation();
        
        overlays.add(myLocationOverlay);
  	}
  	  	
  	private void setupButtons()
  	{
  		setupRefreshButton();
  		setupClosestItemButton();
  	}

  	private void setupRefreshButton() 
  	{
		ImageButton btn = (ImageButton) findViewById(R.id.things_map_view_refresh_button);
		btn.setOnClickListener
		(
			new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Closes any open popup, because the overlay is rebuilt from the new results.
					if(itemizedOverlay!=null && itemizedOverlay.lastPopUp!=null)
			    	{
			    		itemizedOverlay.removeLastPopup();
			    	}
					
					// This distance is the query range, so the fetch roughly covers the visible
					// area.
					float distanceInMetersAcrossViewHeight = getDistanceAcrossViewHeight();
					
					if (mapRangeVariable != null && mapRangeVariable.contentEquals("radius"))
					{
						// For a radius the half-height is used; for example, a view 2000 m tall
						// sends "1000.0 m".
						distanceInMetersAcrossViewHeight = (float) (distanceInMetersAcrossViewHeight/2.0);
					}
					
					markerDownloader = new ThingMarkerDownloader();
					
		    		String modID = ThingsMapActivity.this.getIntent().getExtras().getString(BaseModule.MODULE_ID_KEY);
		    		if (modID != null)
		    		{
		    			MyModule thisMod = ConfigurationManager.getInstance(ThingsMapActivity.this.getApplicationContext()).getSingleModule(modID);
		    			
						// The centre comes from the current map view in microdegrees, converted
						// back to degrees.
						markerDownloader.execute(mapRangeVariable, Float.toString(distanceInMetersAcrossViewHeight) + " m", Double.toString(getMapView().getMapCenter().getLatitudeE6()/1E6), Double.toString(getMapView().getMapCenter().getLongitudeE6()/1E6), Integer.toString(thisMod.getQueryLimit()));					
		    		}
				}

			}
		);
	}

  	// Returns the approximate distance in metres from the top left corner to the bottom left corner of the map view
	private float getDistanceAcrossViewHeight()
	{
		int viewHeight = getMapView().getHeight();
		
		// fromPixels maps screen pixels to map points. Before layout getHeight is 0, so both
		// points coincide and the distance is 0.
		GeoPoint topLeftLocation = getMapView().getProjection().fromPixels(0,0);
		GeoPoint bottomLeftLocation = getMapView().getProjection().fromPixels(0,viewHeight); 
		
		float[] results = new float[1];
		// Location.distanceBetween writes the distance in metres into results[0].
		Location.distanceBetween(topLeftLocation.getLatitudeE6()/1E6, topLeftLocation.getLongitudeE6()/1E6, bottomLeftLocation.getLatitudeE6()/1E6, bottomLeftLocation.getLongitudeE6()/1E6, results);
		
		return results[0];
	}

	private void setupClosestItemButton()
  	{
		ImageButton btn = (ImageButton) findViewById(R.id.things_map_view_nearestPinButton);
		btn.setOnClickListener
		(
			new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					LocationManager service = (LocationManager) ThingsMapActivity.this.getSystemService(Context.LOCATION_SERVICE);
					
					boolean gpsIsEnabled = service.isProviderEnabled(LocationManager.GPS_PROVIDER);
					boolean networkIsEnabled = service.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
					
					Log.d(this, "gps: " + gpsIsEnabled + " network: " + networkIsEnabled);
					
					// With both providers off there is no fix to compare against, so only a hint
					// is shown.
					if(!gpsIsEnabled && !networkIsEnabled)
					{
					    Toast.makeText(v.getContext(), "Please enable a location detection service in your device settings.", Toast.LENGTH_LONG).show();
					}
					else
					{
						// The overlay may not have a fix yet, for example just after onResume.
						GeoPoint myLocation = myLocationOverlay.getMyLocation();
						if (myLocation == null)
						{
						    Toast.makeText(v.getContext(), "Waiting for location...", Toast.LENGTH_SHORT).show();
						}
						else
						{
						    Marker closest = null;
						    // -1 means no pin has been measured yet, so the first pin always
						    // becomes the initial closest.
						    float closestDistance = -1;
						    int posToZoomTo = 0;
						    
						    Location myPos = new Location("");
						    myPos.setLatitude(myLocationOverlay.getMyLocation().getLatitudeE6()/1E6);
						    Log.d(getClass().getSimpleName(), "LAT: " + myLocationOverlay.getMyLocation().getLatitudeE6());
						    myPos.setLongitude(myLocationOverlay.getMyLocation().getLongitudeE6()/1E6);
							
							Location toTest = new Location("");
							
						    // Linear scan that keeps the index of the smallest distance; on a tie
						    // the earlier pin is kept.
						    for (int i = 0; i < pointArrayList.size(); i++)
						    {	    	
								Marker m = pointArrayList.get(i);
								
								toTest.setLatitude(Double.parseDouble(m.getLat()));
								toTest.setLongitude(Double.parseDouble(m.getLng()));
								
								float distanceToTest = myPos.distanceTo(toTest);
								
								Log.d(getClass().getSimpleName(), "Testing: " + m.getTitle());
		
								if(closestDistance == -1)
								{
									Log.d(getClass().getSimpleName(), "init set");
									Log.d(getClass().getSimpleName(), "results[0]: " + distanceToTest);
									closest = m;
									closestDistance = distanceToTest;
									posToZoomTo = i;
								}
								else
								{
									Log.d(getClass().getSimpleName(), "results[0]: " + distanceToTest + " closest: " + closestDistance);
									if(distanceToTest < closestDistance)
									{
										Log.d(getClass().getSimpleName(), "comparitive set");
										closest = m;
										closestDistance = distanceToTest;
										posToZoomTo = i;
									}
								}
							}
						    	
						    // closest is still null only when there are no pins.
						    if (closest != null)
					    	{						    	
						    	Double lat = (Double.parseDouble(closest.getLat()) * 1E6);
					    		Double lng = (Double.parseDouble(closest.getLng()) * 1E6);
					    		
					    		GeoPoint point = new GeoPoint(lat.intValue(), lng.intValue());	    
		
						        MapController controller = getMapView().getController();
						        controller.animateTo(point);
					    	
						        // Uses the scan index, which is also the overlay and adapter
						        // index, to show the nearest pin's popup.
						        reDrawLastPopUp(posToZoomTo);
					    	}
						}
					}
				}
			}
		);
  	}
  		
	/**
	 * Fits the zoom to the bounding box of all pins and centres the map on the middle of that box.
	 */
	private void zoomOutToShowAllItems()
	{
		ArrayList<GeoPoint> geos = new ArrayList<GeoPoint>();
				
		for (Marker m : pointArrayList)
		{
			Double lat = (Double.parseDouble(m.getLat()) * 1E6);
			Double lng = (Double.parseDouble(m.getLng()) * 1E6);
			
			GeoPoint point = new GeoPoint(lat.intValue(), lng.intValue());
			
			geos.add(point);
		}
		    
	    int minLatitude = Integer.MAX_VALUE;
	    int maxLatitude = Integer.MIN_VALUE;
	    int minLongitude = Integer.MAX_VALUE;
	    int maxLongitude = Integer.MIN_VALUE;
	
	    // Find the bounding coordinates of all items in the array
	    for (GeoPoint item : geos) 
	    {
	    	if(item != null)
	    	{
		        int lat = item.getLatitudeE6();
		        int lon = item.getLongitudeE6();
		       
		        maxLatitude = Math.max(lat, maxLatitude);
		        minLatitude = Math.min(lat, minLatitude);
		        maxLongitude = Math.max(lon, maxLongitude);
		        minLongitude = Math.min(lon, minLongitude);
	    	}
	    }
	    
	    // For pins at latitudes 51.0 and 52.0 the latitude span is 1000000 microdegrees and the
	    // centre latitude is 51500000.
	    getMapView().getController().zoomToSpan(Math.abs(maxLatitude - minLatitude), Math.abs(maxLongitude - minLongitude));
	    getMapView().getController().animateTo(new GeoPoint((maxLatitude + minLatitude)/2, (maxLongitude + minLongitude)/2));
	}
	
	/**
	 * Opens the adapter item at lastPosClicked, which works only while pin and adapter indices
	 * match.
	 */
	public void loadClickedItem() 
	{
		thingsModuleListAdapter.getItem(lastPosClicked).showDetailPage();
	}

	private void storeLastPopup()
	{
		if (itemizedOverlay != null && itemizedOverlay.lastPopUp != null)
		{
			// The popup's tag is its overlay index, set when the popup was built.
			PreferenceManager.getDefaultSharedPreferences(this).edit().putInt(LAST_POP_ID, (Integer)itemizedOverlay.lastPopUp.getTag()).commit();
			this.getMapView().removeView(itemizedOverlay.lastPopUp);
		}
		else
		{
			PreferenceManager.getDefaultSharedPreferences(this).edit().putInt(LAST_POP_ID, -1).commit();
		}
	}
	
	/**
	 * Rebuilds the pins from the adapter and redraws the map; clearing before reloading keeps
	 * stale pins out.
	 */
	public void refreshMapData()
	{    		
		clearPointArray();
		this.reloadPointArray();
		this.loadPointArrayToMap();
	}
	
    /**
     * Loads a scaled image into an ImageView in the background; params[0] is an Integer image id
     * and params[1] is the target view.
     */
    private class DetailParentPictureDownloader extends AsyncTask<Object, Void, Bitmap>
    {
		ImageView toSet;
    	@Override
		protected Bitmap doInBackground(Object... params) 
		{
        	toSet = (ImageView) params[1];
        	Bitmap bitmap = null;
    		try 
    		{
				AppSupport.getImageSingle((Integer) params[0], ThingsMapActivity.this);
				// isCancelled is checked between the slow steps so a cancelled task stops early
				// and returns null.
				if (isCancelled())
				{
					bitmap = null;
				}
				else
				{
	    			// Reads the file named by the image id from the app's files directory.
	    			File cachedFile = new File(ThingsMapActivity.this.getFilesDir(), Integer.toString((Integer) params[0]));

	    			if (isCancelled())
	    			{
	    				bitmap = null;
	    			}
	    			else
	    			{
		    			// Scales the image to a target of 100 dp converted to pixels.
		    			BitmapScaler bs = new BitmapScaler(cachedFile, AppSupport.convertDpToPx(100, ThingsMapActivity.this));
		    			if (isCancelled())
		    			{
		    				bitmap = null;
		    			}
		    			else
		    			{
		    				bitmap = bs.getScaled();
		    			}
	    			}
				}
			} 
    		catch (Exception e) 
			{
				// Any failure leaves bitmap null, which onPostExecute ignores.
				e.printStackTrace();
			}
			return bitmap;
		}
    	
    	@Override
    	protected void onPostExecute (Bitmap result)
    	{
    		if (result != null)
    		{
    			toSet.setImageBitmap(result);
    			Log.d(this.getClass().getSimpleName(), "Parent image set");
    		}
    	}
    }

    /**
     * Fetches things near a point and replaces the shared list and the map with them. The params
     * are range key, range value, latitude, longitude and an optional query limit.
     */
    private class ThingMarkerDownloader extends AsyncTask<String, Void, Things>
    {
    	@Override
    	protected void onPreExecute()
    	{
    		// The loading dialog is closed in onPostExecute or onCancelled.
    		showDialog(INTERNET_LOADING);
    	}
    	
		@Override
		protected void onCancelled()
		{
			try
			{
				removeDialog(INTERNET_LOADING);
			}
			catch (Exception ex)
			{
				// Not open
			}
		}
		
    	@Override
    	protected Things doInBackground(String... params) 
    	{
    		Things things = null;
    		
    		try 
    		{
	    		String rangeVariable = params[0];
	    		String rangeDistance = params[1];
				Log.d(this, "lat: " + params[2] + " lng: " + params[3]);
				// Without a fifth parameter the limit stays at -1.
				String queryLimit = "-1";
				if (params.length > 4)
				{
					queryLimit = params[4];
				}
				// Builds a JSON query such as
				// {"module":<id>,"query":{"lat":"51.5","lng":"-0.1","radius":"1000.0 m"}}, with
				// the module id inserted as is. Any exception leaves things null.
				things = AppSupport.getThings(ThingsMapActivity.this, -1, Integer.parseInt(queryLimit), "{\"module\":" + getIntent().getExtras().getString(BaseModule.MODULE_ID_KEY) + ",\"query\":{\"lat\":\"" + params[2] + "\",\"lng\":\"" + params[3] + "\",\"" + rangeVariable + "\":\"" + rangeDistance + "\"}}");
			} 
    		catch (Exception e) 
			{
				e.printStackTrace();
			}
    		return things;
    	}
    	
    	@Override
    	protected void onPostExecute(Things result) 
    	{
    		// null means the fetch failed.
    		if(result == null)
			{
    			showDialog(INTERNET_ERROR);
    		}
    		else if (result.getCount().getQueryRecords() == 0)
    		{
    			// Zero records shows the empty dialog with the module's configured message and
    			// leaves the current list and pins unchanged.
    			Bundle bundle = new Bundle();
    			bundle.putString(EMPTY_DIALOG_MESSAGE_KEY, ConfigurationManager.getInstance(ThingsMapActivity.this.getApplicationContext()).getSingleModule(modID).getEmptyQueryMessage());
    			showDialog(EMPTY_DIALOG, bundle);
    		}
    		else
    		{    				
    			// Clears both the adapter and the pin list, so indices stay aligned as each parsed
    			// item is added to both.
    			thingsModuleListAdapter.removeAllItems();
    			pointArrayList.clear();
    			
    			ArrayList<ThingsModule.BaseThingObject> parsedThings = thingsModuleParent.parseThingTypes(result.getThings(), result.getProperties());
    			
    			for (ThingsModule.BaseThingObject baseThing: parsedThings)
    			{
    				thingsModuleListAdapter.addItem(baseThing);
				
    				addToPointArray(baseThing);
    	    	}
    			    			
    			loadPointArrayToMap();
    		}
    		// The loading dialog is removed on every outcome.
    		try
			{
				removeDialog(INTERNET_LOADING);
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
    	}
    }
    
    /**
     * Overlay of the pins plus the single popup view currently shown on the map.
     */
    private class MapItemizedOverlay extends ItemizedOverlay<myOverlayItem> 
    {
    	/**
    	 * The open popup, or null; its tag holds the item index.
    	 */
    	View lastPopUp;
    	
    	private ArrayList<myOverlayItem> mOverlays = new ArrayList<myOverlayItem>();

    	public MapItemizedOverlay(Drawable defaultMarker) 
    	{
    	  // boundCenterBottom anchors the default pin's tip at the item's point.
    	  super(boundCenterBottom(defaultMarker));
    	}
    	
    	public void addOverlay(myOverlayItem overlay) 
    	{
    	    mOverlays.add(overlay);
    	    // populate must run after each add so ItemizedOverlay reloads its items through size
    	    // and createItem.
    	    populate();
    	}

    	public void removeLastPopup()
    	{
    		if (lastPopUp != null)
    		{
		    	ThingsMapActivity.this.getMapView().removeView(lastPopUp);
		    	lastPopUp = null;
    		}
    	}
    	
    	/**
    	 * Draws the markers without their shadows
    	 */
    	@Override
    	public void draw(Canvas canvas, MapView mapView, boolean shadow)
    	{
    		super.draw(canvas, mapView, false);
    	}
    	
    	/**
    	 * For use during re-drawing of overlay pop-ups
    	 * @param index position of the item whose pop-up is shown
    	 */
    	public void reDrawPosition(int index)
    	{
    		// Shows the popup for an index without a tap. The body matches onTap(int), except that
    		// the caller sets lastPosClicked.
    		removeLastPopup();
    		
			// An index past the current items, such as one saved before a smaller download, shows
			// nothing.
			if (index < mOverlays.size())
			{
				myOverlayItem clicked = mOverlays.get(index);
				
				// The popup's bottom centre is placed at the pin's point, shifted right by half
				// the pin width.
				MapView.LayoutParams mapParams = new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT, clicked.getPoint(), clicked.getDrawablePinColor().getIntrinsicWidth()/2, 0, MapView.LayoutParams.BOTTOM_CENTER);
	
		    	LayoutInflater inflater = (LayoutInflater) ThingsMapActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		    	View popup = inflater.inflate(R.layout.map_overlay_item, ThingsMapActivity.this.getMapView(), false);
		    	
		    	TextView title = (TextView) popup.findViewById(R.id.map_overlayout_title);
		    	
		    	InputFilter[] FilterArray = new InputFilter[1];
		    	InputFilter[] FilterArraySub = new InputFilter[1];
		    	
		    	FilterArray[0] = new InputFilter.LengthFilter(MAX_TEXT_LENGTH_IN_POPUPS);
		    	FilterArraySub[0] = new InputFilter.LengthFilter(MAX_TEXT_LENGTH_IN_POPUPS_SUB);
		    	
		    	title.setFilters(FilterArray);
		    	
	    		// A 30-character title becomes its first 17 characters plus "...", 20 characters
	    		// in all.
	    		if (clicked.getTitle().length() > (MAX_TEXT_LENGTH_IN_POPUPS - 3))
		    	{
		    		title.setText((AppSupport.parseHTMLToString(clicked.getTitle().substring(0, MAX_TEXT_LENGTH_IN_POPUPS - 3) + "...")));
		    	}
		    	else
		    	{
		    		title.setText((AppSupport.parseHTMLToString(clicked.getTitle())));
		    	}
		    	
		    	if (clicked.getSnippet() != null && !clicked.getSnippet().contentEquals(""))
		    	{
		    		TextView subTitle = (TextView) popup.findViewById(R.id.map_overlayout_subtitle);
	                subTitle.setFilters(FilterArraySub);
	                subTitle.setVisibility(View.VISIBLE);
	                
	                // A subtitle longer than 22 characters becomes 22 characters plus "...", which
	                // fits the 25-character filter.
	                if (clicked.getSnippet().length() > (MAX_TEXT_LENGTH_IN_POPUPS_SUB - 3))
		            {
	                	subTitle.setText((AppSupport.parseHTMLToString(clicked.getSnippet().substring(0, MAX_TEXT_LENGTH_IN_POPUPS_SUB - 3) + "...")));
		            }
	                else
	                {
	                	subTitle.setText((AppSupport.parseHTMLToString(clicked.getSnippet())));
	                }
		    	}
		    	
		    	if (clicked.getImageData() != null && !clicked.getImageData().contentEquals(""))
		    	{
	    			ImageView iv = (ImageView) popup.findViewById(R.id.map_overlayout_image);
	    			iv.setVisibility(View.VISIBLE);
		    		// The image data is Base64 text decoded to bytes and drawn as a 34 dp square.
		    		byte[] data = Base64.decode(clicked.getImageData(), Base64.DEFAULT);
		    		iv.setImageBitmap(Bitmap.createScaledBitmap(BitmapFactory.decodeByteArray(data, 0, data.length), AppSupport.convertDpToPx(34, ThingsMapActivity.this), AppSupport.convertDpToPx(34, ThingsMapActivity.this), true));
		    	}
		    	else
		    	{
		    		ImageView iv = (ImageView) popup.findViewById(R.id.map_overlayout_image);
	    			iv.setVisibility(View.GONE);
		    	}
	    		
		    	popup.setLayoutParams(mapParams);            
		    	
		    	popup.setOnClickListener(new View.OnClickListener() 
		    	{
		    		@Override
		    		public void onClick(View v) 
		            {
		    			ThingsMapActivity.this.loadClickedItem();
		            }
		    	});
		    	
		    	// The tag lets storeLastPopup save which item is open.
		    	popup.setTag(index);
		    	
	    	    lastPopUp = popup;
	    	    
	    	    ThingsMapActivity.this.getMapView().addView(popup);
			}
		}
    	
    	/**
    	 * Remove any popups on a tap that is not a tap on a marker
    	 */
    	@Override
        public boolean onTap(GeoPoint p, MapView mapView) 
        {					
			Log.d(this.getClass().getSimpleName(), "Map tap");
        	
        	// Any tap on the map first closes an open popup. super.onTap then calls onTap(int)
        	// when a marker was hit, which can open a new popup.
        	if (lastPopUp != null)
        	{
        		ThingsMapActivity.this.getMapView().removeView(lastPopUp);
        		lastPopUp = null;
        		
        		return super.onTap(p, mapView);
        	}
    		else
        	{
    			return super.onTap(p, mapView);
        	}
        }
    	
    	/**
    	 * Called with the index of a tapped marker; records it for loadClickedItem and replaces
    	 * any open popup with one for this item.
    	 */
    	protected boolean onTap(int index) 
    	{
    		ThingsMapActivity.this.lastPosClicked = index;
			Log.d(this.getClass().getSimpleName(), "SmallGroup tap");
			
    		myOverlayItem clicked = mOverlays.get(index);
    		
    		MapView.LayoutParams mapParams = new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT, clicked.getPoint(), clicked.getDrawablePinColor().getIntrinsicWidth()/2, 0, MapView.LayoutParams.BOTTOM_CENTER);

	    	if (lastPopUp != null)
	    	{
	    		ThingsMapActivity.this.getMapView().removeView(lastPopUp);
	    		lastPopUp = null;
	    	}
	    	
	    	LayoutInflater inflater = (LayoutInflater) ThingsMapActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    	View popup = inflater.inflate(R.layout.map_overlay_item, ThingsMapActivity.this.getMapView(), false);
	    	
	    	TextView title = (TextView) popup.findViewById(R.id.map_overlayout_title);
	    	
	    	InputFilter[] FilterArray = new InputFilter[1];
	    	InputFilter[] FilterArraySub = new InputFilter[1];
	    	
	    	FilterArray[0] = new InputFilter.LengthFilter(MAX_TEXT_LENGTH_IN_POPUPS);
	    	FilterArraySub[0] = new InputFilter.LengthFilter(MAX_TEXT_LENGTH_IN_POPUPS_SUB);
	    	
	    	title.setFilters(FilterArray);
	    	
    		if (clicked.getTitle().length() > (MAX_TEXT_LENGTH_IN_POPUPS - 3))
	    	{
	    		title.setText((AppSupport.parseHTMLToString(clicked.getTitle().substring(0, MAX_TEXT_LENGTH_IN_POPUPS - 3) + "...")));
	    	}
	    	else
	    	{
	    		title.setText((AppSupport.parseHTMLToString(clicked.getTitle())));
	    	}
	    	
	    	if (clicked.getSnippet() != null && !clicked.getSnippet().contentEquals(""))
	    	{
	    		TextView subTitle = (TextView) popup.findViewById(R.id.map_overlayout_subtitle);
                subTitle.setFilters(FilterArraySub);
                subTitle.setVisibility(View.VISIBLE);
                
                if (clicked.getSnippet().length() > (MAX_TEXT_LENGTH_IN_POPUPS_SUB - 3))
	            {
                	subTitle.setText((AppSupport.parseHTMLToString(clicked.getSnippet().substring(0, MAX_TEXT_LENGTH_IN_POPUPS_SUB - 3) + "...")));
	            }
                else
                {
                	subTitle.setText((AppSupport.parseHTMLToString(clicked.getSnippet())));
                }
	    	}
	    	
	    	if (clicked.getImageData() != null && !clicked.getImageData().contentEquals(""))
	    	{
    			ImageView iv = (ImageView) popup.findViewById(R.id.map_overlayout_image);
    			iv.setVisibility(View.VISIBLE);
	    		byte[] data = Base64.decode(clicked.getImageData(), Base64.DEFAULT);
	    		iv.setImageBitmap(Bitmap.createScaledBitmap(BitmapFactory.decodeByteArray(data, 0, data.length), AppSupport.convertDpToPx(34, ThingsMapActivity.this), AppSupport.convertDpToPx(34, ThingsMapActivity.this), true));
	    	}
	    	else
	    	{
	    		ImageView iv = (ImageView) popup.findViewById(R.id.map_overlayout_image);
    			iv.setVisibility(View.GONE);
	    	}
    		
	    	popup.setLayoutParams(mapParams);            
	    	
	    	popup.setOnClickListener(new View.OnClickListener() 
	    	{
	    		@Override
				public void onClick(View v) 
	            {
	    			ThingsMapActivity.this.loadClickedItem();
	            }
	    	});

	    	popup.setTag(index);
	    	
    	    lastPopUp = popup;
    	    
    	    ThingsMapActivity.this.getMapView().addView(popup);
    	    
    		// Returning true marks the tap as handled.
    		return true;
    	}

		@Override
		protected myOverlayItem createItem(int i) 
		{
			return mOverlays.get(i);
		}

		@Override
		public int size() 
		{
			return mOverlays.size();
		}    	
    }
    
    /**
     * Overlay item that carries a pin colour resource id and optional Base64 image text.
     */
    private class myOverlayItem extends OverlayItem
    {
    	String imageData;
    	int pinColor;
    	Drawable drawablePinColor;
    	
    	/**
    	 * Loads the drawable for the pin colour resource and uses it as this item's marker, so the
    	 * item is drawn in its own colour instead of the overlay's default pin.
    	 */
    	public myOverlayItem(GeoPoint point, String title, String snippet, String imgData, int pinColor) {
			super(point, title, snippet);
			this.imageData = imgData;
			this.pinColor = pinColor;
			
			drawablePinColor = getResources().getDrawable(getPinColor());
			// With bounds starting at 0,0 the pin's top-left corner sits at the item's point,
			// which is why popups are shifted right by half its width.
			drawablePinColor.setBounds(0, 0, drawablePinColor.getIntrinsicWidth(), drawablePinColor.getIntrinsicHeight());
					
			this.setMarker(drawablePinColor);
		}
    	
    	// Builds the marker from the pin colour resource once, when the item is created
    	public myOverlayItem(GeoPoint point, String title, String snippet) 
		{
			super(point, title, snippet);
			drawablePinColor = getResources().getDrawable(getPinColor());
			drawablePinColor.setBounds(0, 0, drawablePinColor.getIntrinsicWidth(), drawablePinColor.getIntrinsicHeight());
					
			this.setMarker(drawablePinColor);
		}

		public String getImageData()
		{
			return imageData;
		}
		
		public int getPinColor()
		{
			return pinColor;
		}
		
		public Drawable getDrawablePinColor()
		{
			return drawablePinColor;
		}
    }

    /**
     * The tab host is in the parent activity's layout, not in this one.
     */
    private TabHost getTabHost()
    {
    	return (TabHost) getParent().findViewById(R.id.things_tabhost);
    }

	@Override
	public void onTabChanged(String tabId) 
	{
    	// Leaving the list tab rebuilds the pins from the adapter, which may have changed while
    	// the list was shown.
    	if (lastTab != null && lastTab.contentEquals("List"))
    	{
    		removeLastPopup();
        	refreshMapData();
    	}
        // Kept as the previous tab for the next switch, and also saved under "stored_tab_" plus
        // the module id.
        lastTab = new String(tabId);
        PreferenceManager.getDefaultSharedPreferences(this).edit().putString("stored_tab_" + modID, lastTab).commit();
	}
}
