/*
 * Loads the markers for one module, shows them as pins on a map, and opens a popup over the pin
 * that was tapped. Tapping the popup flips to a second page showing that marker's details, with
 * contact and address rows. On each resume, MarkerDownloader fetches the markers for the module id
 * in the launching intent, builds MapItemizedOverlay from them, zooms to fit them, wires the
 * nearest-pin button and reopens the popup index saved under "lastPop" in the default shared
 * preferences. Position i in data is item i in the overlay, so one index (lastPosClicked, or a
 * popup's tag) selects both. Back first leaves the detail page, then closes the popup, then leaves
 * the activity.
 */
package com.renbera.general;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.renbera.general.api.Contact;
import com.renbera.general.api.Marker;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MapActivity extends com.google.android.maps.MapActivity {
	
	/**
	 * Markers from the last successful download, set in MarkerDownloader.onPostExecute. It stays
	 * null until then, and the popup click and nearest-pin button read it only after that point.
	 */
	private ArrayList<Marker> data;
	/**
	 * Index into data and into the overlay items of the pin whose popup was last opened.
	 * loadClickedItem reads it to choose which marker the detail page shows.
	 */
	private int lastPosClicked = 0;
	/**
	 * True while the flipper shows the detail page. onBackPressed checks it first.
	 */
	private boolean isFlipped = false;
	/**
	 * Popup text caps. Text longer than the cap minus 3 is cut and "..." is appended, so the
	 * result fits the cap exactly. For example, a 30-char title keeps its first 17 chars plus
	 * "..." for 20 in all.
	 */
	private final int MAX_TEXT_LENGTH_IN_POPUPS = 20;
	private final int MAX_TEXT_LENGTH_IN_POPUPS_SUB = 25;
	/**
	 * Holds the last started detail image task, so loadClickedItem can cancel a running one before
	 * starting the next.
	 */
	private DetailParentPictureDownloader detailParentPictureDownloader;
		
	Drawable drawable;
	MapItemizedOverlay itemizedOverlay;
	List<Overlay> mapOverlays;
	MarkerDownloader markerDownloader;
	
	private MyLocationOverlay myLocationOverlay;
	
	/**
	 * Dialog ids passed to showDialog and removeDialog and resolved in onCreateDialog.
	 */
	private final int INTERNET_LOADING = 1;
	private final int INTERNET_ERROR = 2;
	
	/**
	 * Required by the maps MapActivity. This screen draws no route.
	 */
	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}
	
	@Override
	protected void onCreate(Bundle icicle) {
	    super.onCreate(icicle);
	    setContentView(R.layout.mapactivity_layout);
	    
	    setBanner();
	    
	    // Both flipper pages cross-fade: the incoming page goes from alpha 0 to 1 and the outgoing
	    // from 1 to 0, each over the 500 ms set in configureAnimation.
	    ViewFlipper vf = (ViewFlipper) findViewById(R.id.map_activity_viewflipper);
		AlphaAnimation a1 = new AlphaAnimation(0.0f, 1.0f);
		AlphaAnimation a2 = new AlphaAnimation(1.0f, 0.0f);
	    vf.setInAnimation(configureAnimation(a1));
	    vf.setOutAnimation(configureAnimation(a2));
	    
	    getMapView().setBuiltInZoomControls(false);
	}
	
	private AlphaAnimation configureAnimation(AlphaAnimation i_a) {
		i_a.setDuration(500);
		return i_a;
	}
	
	@Override
	public void onBackPressed() {
		if(isFlipped) {
			ViewFlipper vf = (ViewFlipper) findViewById(R.id.map_activity_viewflipper);
			vf.showPrevious();
			
			LinearLayout ll = (LinearLayout) findViewById(R.id.map_detail_button_container);
			// loadClickedItem appends contact and address rows, so they must be cleared here or
			// the next item's rows would stack under these.
			ll.removeAllViews();
			
			isFlipped = false;
		} else if (itemizedOverlay != null && itemizedOverlay.lastPopUp != null) {
			itemizedOverlay.removeLastPopup();
		} else {
			super.onBackPressed();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		//Get the ID
		String id = getIntent().getExtras().getString(BaseModule.MODULE_ID_KEY);
		
		// A new download runs on every resume, so markers are reloaded after returning from a
		// dial, email or map intent. The popup index that storeLastPopup saved is then reapplied
		// in onPostExecute.
		markerDownloader = new MarkerDownloader();
		markerDownloader.execute(id);
		
		// Sets myLocationOverlay, which onPause and the nearest-pin button use without a null
		// check.
		showMyLocationMarker();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Only a running download is cancelled. Location updates are then stopped, and the open
		// popup's index is saved and its view removed.
		if(markerDownloader != null && markerDownloader.getStatus() == AsyncTask.Status.RUNNING) {
			markerDownloader.cancel(true);
			markerDownloader = null;
		}
		myLocationOverlay.disableMyLocation();
		storeLastPopup();
	}
	
	/**
	 * -1 means "no popup". It is both the preference default and the value storeLastPopup writes
	 * when none is open. Any other value must be a valid overlay index; it becomes lastPosClicked
	 * and its popup is rebuilt. itemizedOverlay must already exist.
	 */
	private void reDrawLastPopUp(int i_posInData) {
		if(i_posInData != -1) {
			lastPosClicked = i_posInData;
			itemizedOverlay.reDrawPosition(lastPosClicked);
		}
	}
	
	private void log(String i_msg) {
		Log.d(getClass().getSimpleName(), i_msg);
	}
	
	@Override
	protected Dialog onCreateDialog(int id, Bundle b) {
		Dialog dialog = null;
		switch(id) {
		case INTERNET_LOADING:
			dialog = MyProgressDialog.show(this, "", "", false, true);
			break;
			
		case INTERNET_ERROR:
			dialog = AppSupport.generateInternetErrorDialog(this);
			break;
		}
		return dialog;
	}
	
	/**
	 * Looks the view up on every call instead of caching it.
	 */
	private MapView getMapView() {
		return (MapView)findViewById(R.id.map_view);
	}
	
	/**
	 * myLocationOverlay must be set before onPause and the nearest-pin button use it; both call it without a
	 * null check.
	 */
	private void showMyLocationMarker() {
		MapView mv = getMapView();
		List<Overlay> overlays = mv.getOverlays();
		// A new location overlay is made on each resume, with compass and position updates on, and
		// added to the map's overlay list so it is drawn.
		myLocationOverlay = new MyLocationOverlay(this, mv);
		myLocationOverlay.enableCompass();
		myLocationOverlay.enableMyLocation();
		overlays.add(myLocationOverlay);
	}
	
	/**
	 * Shows the loading dialog, fetches markers off the UI thread, then builds the overlay on the
	 * UI thread. Any fetch failure reaches onPostExecute as null.
	 */
	private class MarkerDownloader extends AsyncTask<String, Void, ArrayList<Marker>> {

		@Override
		protected void onPreExecute() {
			showDialog(INTERNET_LOADING);
		}
		
		@Override
		protected ArrayList<Marker> doInBackground(String... _ID) {
			// Stays null if getMarkers throws. The exception is only printed.
			ArrayList<Marker> data = null;
			try {
				data = AppSupport.getMarkers(MapActivity.this, _ID[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return data;
		}
		
		@Override
		protected void onPostExecute(ArrayList<Marker> data) {
			// Null means the fetch failed, so the error dialog is shown and no overlay is built.
			if(data == null) {
				showDialog(INTERNET_ERROR);
			} else {
				
				log("SmallGroup: Count " + data.size());
				MapActivity.this.data = data;
				mapOverlays = getMapView().getOverlays();
				drawable = getResources().getDrawable(R.drawable.map_pin);
				
				itemizedOverlay = new MapItemizedOverlay(drawable);
				for(Marker m : data) {
					// Coordinates arrive as degree strings and are scaled to integer microdegrees
					// for GeoPoint: "51.5074" becomes 51507400. Each string must parse as a
					// double.
					Double lat = Double.parseDouble(m.getLat()) * 1E6;
					Double lng = Double.parseDouble(m.getLng()) * 1E6;
					
					GeoPoint point = new GeoPoint(lat.intValue(), lng.intValue());
					
					myOverlayItem overlayitem = null;
					// The marker's image data string is carried on the item for the popup
					// thumbnail. It is null when the marker has no image.
					if(m.getImage() != null) {
						overlayitem = new myOverlayItem(point, m.getTitle(), m.getSubTitle(), m.getImage().getImgData());
					} else {
						overlayitem = new myOverlayItem(point, m.getTitle(), m.getSubTitle(), null);
					}
					
					// Items are added in data order, which keeps overlay index i equal to data
					// index i.
					itemizedOverlay.addOverlay(overlayitem);
				}
				mapOverlays.add(itemizedOverlay);
				
				// These steps run only after the overlay exists. Zoom and the nearest-pin button
				// read data, and the popup redraw needs itemizedOverlay.
				zoomOutToShowAllItems();
				setupClosestItemButton();
				reDrawLastPopUp(PreferenceManager.getDefaultSharedPreferences(MapActivity.this).getInt("lastPop", -1));
			}
			
			// Runs for both success and failure. Any exception from removing the dialog is
			// ignored.
			try {
				removeDialog(INTERNET_LOADING);
			} catch(Exception e) {
				
			}
		}
		
	}
	
	/**
	 * Fills the banner on the detail page. With no module id, the banner is left unset.
	 */
	private void setBanner2() {
		ImageView iv2 = (ImageView) findViewById(R.id.bannerSpace2);
		
		String id = getIntent().getExtras().getString(BaseModule.MODULE_ID_KEY);
		
		if(id != null) {
			AppSupport.setBanner(id, iv2, this);	
		}
	}
	
	/**
	 * Fills the map page banner in the same way as setBanner2.
	 */
	private void setBanner() {
		ImageView iv = (ImageView) findViewById(R.id.bannerSpace);
		
		String id = getIntent().getExtras().getString(BaseModule.MODULE_ID_KEY);
		
		if(id != null) {
			AppSupport.setBanner(id, iv, this);	
		}
	}
	
	private void updateWithNewLocation(Location location) {
		if(location != null) {
			Double lat = location.getLatitude()*1E6;
			Double lng = location.getLongitude()*1E6;
			GeoPoint point = new GeoPoint(lat.intValue(), lng.intValue());
		} else {
			Log.d(getClass().getSimpleName(), "Location was null");
		}
	}
	
	/**
	 * Keeps the pin items in mOverlays and exposes them to ItemizedOverlay through size and
	 * createItem. At most one popup view, lastPopUp, is on the map at a time, because each path
	 * that adds a popup first removes the previous one.
	 */
	private class MapItemizedOverlay extends ItemizedOverlay<myOverlayItem> {
		private ArrayList<myOverlayItem> mOverlays = new ArrayList<myOverlayItem>();
		View lastPopUp;
		
		public MapItemizedOverlay(Drawable defaultMarker) {
			// boundCenterBottom places the pin image's bottom center on the geographic point.
			super(boundCenterBottom(defaultMarker));
		}
		
		public void addOverlay(myOverlayItem overlay) {
			mOverlays.add(overlay);
			// populate must follow each change to the list so ItemizedOverlay re-reads size and
			// createItem.
			populate();
		}
	
		public void removeLastPopup() {
			if(lastPopUp != null) {
				getMapView().removeView(lastPopUp);
				lastPopUp = null;
			}
		}
		
		/**
		 * Builds the same popup a tap would, for a given index, without a tap. It is used to
		 * restore a saved popup and after the nearest-pin search. It does not set lastPosClicked;
		 * reDrawLastPopUp does that first.
		 */
		public void reDrawPosition(int index) {
			removeLastPopup();
			
			myOverlayItem clicked = mOverlays.get(index);
			// Anchors the popup at the pin's point, bottom-centered, and shifts it up (negative y)
			// by the verticalAdjustmentOfMapPinPopup dp value converted to px so it sits above the
			// pin image.
			MapView.LayoutParams mapParams  = new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT, clicked.getPoint(),  0, -AppSupport.convertDpToPx(getResources().getInteger(R.integer.verticalAdjustmentOfMapPinPopup), MapActivity.this), MapView.LayoutParams.BOTTOM_CENTER);
			
			LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			View popup = inflater.inflate(R.layout.map_overlay_item, getMapView(), false);
			
			TextView title = (TextView) popup.findViewById(R.id.map_overlayout_title);
	        
			InputFilter[] FilterArray = new InputFilter[1];
			InputFilter[] FilterArraySub = new InputFilter[1];
			
			FilterArray[0] = new InputFilter.LengthFilter(MAX_TEXT_LENGTH_IN_POPUPS);
			FilterArraySub[0] = new InputFilter.LengthFilter(MAX_TEXT_LENGTH_IN_POPUPS_SUB);
	        
	        title.setFilters(FilterArray);
	        // The raw title is cut before HTML parsing: a 25-char title keeps 17 chars plus "...".
	        // The LengthFilter then caps the displayed text at 20.
	        if(clicked.getTitle().length() > (MAX_TEXT_LENGTH_IN_POPUPS-3)) {
	        	title.setText(AppSupport.parseHTMLToString(clicked.getTitle().substring(0, MAX_TEXT_LENGTH_IN_POPUPS-3)+"..."));
	        } else {
	        	title.setText(AppSupport.parseHTMLToString(clicked.getTitle()));
	        }
	        
	        // The subtitle view is made visible only for a non-empty snippet. Otherwise it keeps
	        // its inflated visibility.
	        if(clicked.getSnippet() != null && !clicked.getSnippet().contentEquals("")) {
		        TextView subTitle = (TextView) popup.findViewById(R.id.map_overlayout_subtitle);
		        subTitle.setFilters(FilterArraySub);
		        subTitle.setVisibility(View.VISIBLE);
		        
		        if(clicked.getSnippet().length() > (MAX_TEXT_LENGTH_IN_POPUPS_SUB-3)) {
		        	subTitle.setText(AppSupport.parseHTMLToString(clicked.getSnippet().substring(0, MAX_TEXT_LENGTH_IN_POPUPS_SUB-3)+"..."));
		        } else {
		        	subTitle.setText(AppSupport.parseHTMLToString(clicked.getSnippet()));
		        }
	        }
	        
	        // A non-empty image string is Base64-decoded, turned into a bitmap and scaled to a 34
	        // dp square thumbnail. With no image, the view is hidden so it takes no space.
	        if(clicked.getImageData() != null && !clicked.getImageData().contentEquals("")) {
		        ImageView iv = (ImageView) popup.findViewById(R.id.map_overlayout_image);
		        iv.setVisibility(View.VISIBLE);
	        	byte[] data = Base64.decode(clicked.getImageData(), Base64.DEFAULT);	
		    	iv.setImageBitmap(Bitmap.createScaledBitmap(BitmapFactory.decodeByteArray(data, 0, data.length), AppSupport.convertDpToPx(34, MapActivity.this), AppSupport.convertDpToPx(34, MapActivity.this), true));
	        } else {
	        	ImageView iv = (ImageView) popup.findViewById(R.id.map_overlayout_image);
		        iv.setVisibility(View.GONE);
	        }
			
	        popup.setLayoutParams(mapParams);
			// Tapping the popup flips to the detail page and fills it from lastPosClicked.
			popup.setOnClickListener(new android.view.View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					//Flip inside MapActivity
					ViewFlipper vf = (ViewFlipper) findViewById(R.id.map_activity_viewflipper);
					vf.showNext();
					isFlipped = true;
					loadClickedItem();
				}
			});
			
			// The tag carries the item index. storeLastPopup reads it back as an Integer to save
			// it.
			popup.setTag(index);
			lastPopUp = popup;
			getMapView().addView(popup);
		}
		
		@Override
		public boolean onTap(GeoPoint p, MapView mapView) {
			Log.d(getClass().getSimpleName(), "Map tap");
			if(lastPopUp != null) {
				getMapView().removeView(lastPopUp);
				lastPopUp = null;
			}
			return super.onTap(p, mapView);
		}
		
		/**
		 * Records the tapped index before building the popup, so the later popup click loads the
		 * right marker. Returning true consumes the tap.
		 */
		protected boolean onTap(final int index) {
			lastPosClicked = index;
			Log.d(getClass().getSimpleName(), "SmallGroup tap");
			myOverlayItem clicked = mOverlays.get(index);
			MapView.LayoutParams mapParams  = new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT, clicked.getPoint(),  0, -AppSupport.convertDpToPx(getResources().getInteger(R.integer.verticalAdjustmentOfMapPinPopup), MapActivity.this), MapView.LayoutParams.BOTTOM_CENTER);
			if(lastPopUp != null) {
				getMapView().removeView(lastPopUp);
				lastPopUp = null;
			}
				
			LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			View popup = inflater.inflate(R.layout.map_overlay_item, getMapView(), false);
			
			TextView title = (TextView) popup.findViewById(R.id.map_overlayout_title);
	        
			InputFilter[] FilterArray = new InputFilter[1];
			InputFilter[] FilterArraySub = new InputFilter[1];
			
			FilterArray[0] = new InputFilter.LengthFilter(MAX_TEXT_LENGTH_IN_POPUPS);
			FilterArraySub[0] = new InputFilter.LengthFilter(MAX_TEXT_LENGTH_IN_POPUPS_SUB);
	        
	        title.setFilters(FilterArray);
	        if(clicked.getTitle().length() > (MAX_TEXT_LENGTH_IN_POPUPS-3)) {
	        	title.setText(AppSupport.parseHTMLToString(clicked.getTitle().substring(0, MAX_TEXT_LENGTH_IN_POPUPS-3)+"..."));
	        } else {
	        	title.setText(AppSupport.parseHTMLToString(clicked.getTitle()));
	        }
	        
	        if(clicked.getSnippet() != null && !clicked.getSnippet().contentEquals("")) {
		        TextView subTitle = (TextView) popup.findViewById(R.id.map_overlayout_subtitle);
		        subTitle.setFilters(FilterArraySub);
		        subTitle.setVisibility(View.VISIBLE);
		        
		        if(clicked.getSnippet().length() > (MAX_TEXT_LENGTH_IN_POPUPS_SUB-3)) {
		        	subTitle.setText(AppSupport.parseHTMLToString(clicked.getSnippet().substring(0, MAX_TEXT_LENGTH_IN_POPUPS_SUB-3)+"..."));
		        } else {
		        	subTitle.setText(AppSupport.parseHTMLToString(clicked.getSnippet()));
		        }
	        }
	        
	        if(clicked.getImageData() != null && !clicked.getImageData().contentEquals("")) {
		        ImageView iv = (ImageView) popup.findViewById(R.id.map_overlayout_image);
		        iv.setVisibility(View.VISIBLE);
		        
	        	byte[] data = Base64.decode(clicked.getImageData(), Base64.DEFAULT);	
		    	iv.setImageBitmap(Bitmap.createScaledBitmap(BitmapFactory.decodeByteArray(data, 0, data.length), AppSupport.convertDpToPx(34, MapActivity.this), AppSupport.convertDpToPx(34, MapActivity.this), true));
	        } else {
	        	ImageView iv = (ImageView) popup.findViewById(R.id.map_overlayout_image);
		        iv.setVisibility(View.GONE);
	        }
	        
			popup.setLayoutParams(mapParams);
			popup.setOnClickListener(new android.view.View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					//Flip inside MapActivity
					ViewFlipper vf = (ViewFlipper) findViewById(R.id.map_activity_viewflipper);
					vf.showNext();
					isFlipped = true;
					loadClickedItem();
				}
			});
			
			popup.setTag(index);
			lastPopUp = popup;
			getMapView().addView(popup);
		    return true;
		    
		}
		
		@Override
		protected myOverlayItem createItem(int i) {
			return mOverlays.get(i);
		}
		
		@Override
		public int size() {
			return mOverlays.size();
		}
	}
	
	/**
	 * Arguments are params[0], an Integer image id, and params[1], the ImageView to fill.
	 * Cancellation is checked between steps, and a cancelled or failing run yields null, which
	 * leaves the placeholder pin in place.
	 */
	private class DetailParentPictureDownloader extends AsyncTask<Object, Void, Bitmap> {
		
		ImageView toSet;
		
		@Override
		protected Bitmap doInBackground(Object... params) {
			// Set on the background thread and read in onPostExecute, which runs only after
			// doInBackground returns.
			toSet = (ImageView) params[1];
			Bitmap bm = null;
			
			try {
				AppSupport.getImageSingle((Integer) params[0], MapActivity.this);
				if(isCancelled()) {
					bm = null;
				} else {
					// Reads the file named with the decimal image id in the app's files directory:
					// id 42 reads "42". It is scaled through BitmapScaler with a 100 dp size.
					File newFile = new File(getFilesDir(), Integer.toString((Integer)params[0]));
					if(isCancelled()) {
						bm = null;
					} else {
						BitmapScaler bs = new BitmapScaler(newFile, AppSupport.convertDpToPx(100, MapActivity.this));
						if(isCancelled()) {
							bm = null;
						} else {
							bm = bs.getScaled();
						}	
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return bm;
		}
		
		@Override
		protected void onPostExecute(Bitmap result) {
			if(result != null) {
				toSet.setImageBitmap(result);
				Log.d(getClass().getSimpleName(), "Parent image set");
			}
		}
	}
	
	/**
	 * Fills the detail page from data at lastPosClicked: title, subtitle, placeholder image plus
	 * an async picture, one row per phone or email contact, and one address row. Rows are appended
	 * to the container, which onBackPressed clears.
	 */
	public void loadClickedItem() {
		setBanner2();
		
		Marker m = data.get(lastPosClicked);
		
		TextView title = (TextView) findViewById(R.id.map_detail_title);
		title.setText(AppSupport.parseHTMLToString(m.getTitle()));
		
		// The views are reused for each marker, so an empty subtitle must be cleared explicitly or
		// the previous marker's text would remain.
		if(m.getSubTitle() == null || m.getSubTitle().contentEquals("")) {
			title = (TextView) findViewById(R.id.map_detail_subtitle);
			title.setText("");
		} else {
			title = (TextView) findViewById(R.id.map_detail_subtitle);
			title.setText(AppSupport.parseHTMLToString(m.getSubTitle()));
		}
		
		ImageView iv = (ImageView) findViewById(R.id.map_detail_image);
		// The placeholder goes in first so a previous marker's picture is not left showing while a
		// new one loads, or when there is none.
		iv.setImageDrawable(getResources().getDrawable(R.drawable.map_detail_pin));
		
		// A download starts only for non-empty image data. Any running download is cancelled first
		// so an older picture cannot land on this item.
		if(m.getImage() != null && !m.getImage().getImgData().contentEquals("")) {
			if(detailParentPictureDownloader != null && detailParentPictureDownloader.getStatus() == AsyncTask.Status.RUNNING) {
				detailParentPictureDownloader.cancel(true);
			}
			detailParentPictureDownloader = new DetailParentPictureDownloader();
			detailParentPictureDownloader.execute(Integer.valueOf(m.getImage().getImgId()), iv);
		}
		
		LinearLayout container = (LinearLayout) findViewById(R.id.map_detail_button_container);
		LayoutInflater inflate = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v;
		
		if(m.getContacts() != null) {
			// Contacts whose type is neither "phone" nor "email" get no row.
			for(Contact c : m.getContacts().getItem()) {
				if(c.getContactType().contentEquals("phone")) {
					v = inflate.inflate(R.layout.mapactivity_layout_callrow, container, false);
					((TextView)v.findViewById(R.id.map_detail_phone_header)).setText(AppSupport.parseHTMLToString(c.getContactTitle()));
					
					ImageButton tb = (ImageButton) v.findViewById(R.id.map_detail_phone_button);
					
					String toShow;
					
					// Values of 10 chars are shown as (xxx) xxx-xxxx: "5551234567" gives "(555)
					// 123-4567". Values of 8 are shown as xxxx-xxxx: "12345678" gives
					// "1234-5678". Any other value is shown as it is.
					if(c.getContactValue().length() == 10) {
						toShow = "(" + c.getContactValue().substring(0, 3) + ") " + c.getContactValue().substring(3, 6) + "-" + c.getContactValue().substring(6, 10);
					} else if(c.getContactValue().length() == 8) {
						toShow = c.getContactValue().substring(0, 4) + "-" + c.getContactValue().substring(4, 8);
					} else {
						toShow = c.getContactValue();
					}
					
					((TextView)v.findViewById(R.id.map_detail_phone_content)).setText(toShow);
					
					// The raw, unformatted value goes in the tags, so the dial URI gets the stored
					// digits rather than the display form. The row and its button share one
					// listener.
					v.setTag(c.getContactValue());
					tb.setTag(c.getContactValue());
					
					OnClickListener listener = new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Saves the open popup index before leaving, so it is restored when
							// the activity resumes.
							storeLastPopup();
							Intent i = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+ v.getTag()));
							startActivity(i);
						}
					};
					
					v.setOnClickListener(listener);
					tb.setOnClickListener(listener);
					
					// Swaps the button icon on press and release. Returning false lets the click
					// listener still fire.
					v.setOnTouchListener(new OnTouchListener() {
						
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							ImageButton ib = (ImageButton) v.findViewById(R.id.map_detail_phone_button);
							if(event.getAction() == MotionEvent.ACTION_DOWN) {
								ib.setImageDrawable(getResources().getDrawable(R.drawable.map_detail_item_icon_call_active));
							} else if(event.getAction() == MotionEvent.ACTION_UP) {
								ib.setImageDrawable(getResources().getDrawable(R.drawable.map_detail_item_icon_call_default));
							}
							return false;
						}
					});
					
					container.addView(v);
				} else if(c.getContactType().contentEquals("email")) {
					v = inflate.inflate(R.layout.mapactivity_layout_emailrow, container, false);
					((TextView)v.findViewById(R.id.map_detail_email_header)).setText(AppSupport.parseHTMLToString(c.getContactTitle()));
					((TextView)v.findViewById(R.id.map_detail_email_content)).setText(c.getContactValue());
					
					ImageButton tb = (ImageButton) v.findViewById(R.id.map_detail_email_button);
					tb.setTag(c.getContactValue());
					v.setTag(c.getContactValue());
					
					OnClickListener listener = new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent i = new Intent(Intent.ACTION_SEND);
							
							storeLastPopup();
							
							// The message/rfc822 type steers the chooser toward email apps. The
							// address goes in as a one-element recipient array.
							i.setType("message/rfc822") ; 
							i.putExtra(Intent.EXTRA_EMAIL  , new String[]{(String) v.getTag()});

							startActivity(Intent.createChooser(i, "Select Email Application"));
						}
					};
					
					tb.setOnClickListener(listener);
					v.setOnClickListener(listener);
					
					// Same press and release icon swap as the phone row, using the email icons.
					v.setOnTouchListener(new OnTouchListener() {
						
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							ImageButton ib = (ImageButton) v.findViewById(R.id.map_detail_email_button);
							if(event.getAction() == MotionEvent.ACTION_DOWN) {
								ib.setImageDrawable(getResources().getDrawable(R.drawable.map_detail_item_icon_email_active));
							} else if(event.getAction() == MotionEvent.ACTION_UP) {
								ib.setImageDrawable(getResources().getDrawable(R.drawable.map_detail_item_icon_email_default));
							}
							return false;
						}
					});
					
					container.addView(v);
				}
				
			}	
		}
		
		// Joins the address parts, skipping null ones. The streets end in a newline, city, postal
		// code and county end in ", ", and the country ends in " ". For example, street1 "1 Main
		// St", city "Springfield" and country "US" give "1 Main St\nSpringfield, US ".
		if(m.getAddress() != null) {
			Log.d(getClass().getSimpleName(), "address not null");
			StringBuilder sb = new StringBuilder();
			sb.append(testNullnessWithNewLine(m.getAddress().getStreet1())).append(testNullnessWithNewLine(m.getAddress().getStreet2()))
				.append(testNullnessCity(m.getAddress().getCity())).append(testNullnessCity(m.getAddress().getPostalCode()))
				.append(testNullnessCity(m.getAddress().getCounty())).append(testNullness(m.getAddress().getCountry()));
			
			v = inflate.inflate(R.layout.mapactivity_layout_addressrow, container, false);
			((TextView)v.findViewById(R.id.map_detail_map_content)).setText(sb.toString());
			
			ImageButton tb = (ImageButton) v.findViewById(R.id.map_detail_map_button);
			tb.setTag(sb.toString());
			v.setTag(sb.toString());
			
			OnClickListener listener = new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					storeLastPopup();
					
					Intent i = new Intent(android.content.Intent.ACTION_VIEW, 
					    Uri.parse("geo:0,0?q=" + v.getTag()));
					startActivity(i);
				}
			};
			
			v.setOnTouchListener(new OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					ImageButton ib = (ImageButton) v.findViewById(R.id.map_detail_map_button);
					if(event.getAction() == MotionEvent.ACTION_DOWN) {
						ib.setImageDrawable(getResources().getDrawable(R.drawable.map_detail_item_icon_map_active));
					} else if(event.getAction() == MotionEvent.ACTION_UP) {
						ib.setImageDrawable(getResources().getDrawable(R.drawable.map_detail_item_icon_map_default));
					}
					return false;
				}
			});
			
			v.setOnClickListener(listener);
			tb.setOnClickListener(listener);
			
			container.addView(v);
		} else {
			Log.d(getClass().getSimpleName(), "address null");
		}
	}
	
	/**
	 * Each of these three helpers returns "" for null, otherwise the value plus its separator.
	 */
	private String testNullnessCity(String i_testString) {
		if(i_testString == null) {
			return "";
		}
		return i_testString + ", ";
	}
	
	private String testNullness(String i_testString) {
		if(i_testString == null) {
			return "";
		}
		return i_testString + " ";
	}
	
	private String testNullnessWithNewLine(String i_testString) {
		if(i_testString == null) {
			return "";
		}
		return i_testString + "\n";
	}

	/**
	 * OverlayItem that also carries the marker's Base64 image string, which the popup decodes into
	 * its thumbnail.
	 */
	private class myOverlayItem extends OverlayItem{
		String imageData;
		
		public myOverlayItem(GeoPoint point, String title, String snippet, String i_imgData) {
			super(point, title, snippet);
			imageData = i_imgData;
		}
		
		public myOverlayItem(GeoPoint point, String title, String snippet) {
			super(point, title, snippet);
		}

		public String getImageData() {
			return imageData;
		}
	}
	
	/**
	 * Rebuilds microdegree points from data, finds their bounding box, zooms to its span and
	 * centers on its midpoint. For example, latitudes 10000000 and 12000000 give a span of 2000000
	 * and a center of 11000000.
	 */
	private void zoomOutToShowAllItems() {
		
		ArrayList<GeoPoint> geos = new ArrayList<GeoPoint>();
		
		for(Marker m : data) {
			Double lat = Double.parseDouble(m.getLat()) * 1E6;
			Double lng = Double.parseDouble(m.getLng()) * 1E6;
			
			GeoPoint point = new GeoPoint(lat.intValue(), lng.intValue());
			geos.add(point);
		}
		
		int minLatitude = Integer.MAX_VALUE;
        int maxLatitude = Integer.MIN_VALUE;
        int minLongitude = Integer.MAX_VALUE;
        int maxLongitude = Integer.MIN_VALUE;

        // Find the boundaries of the item set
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

        getMapView().getController().zoomToSpan(Math.abs(maxLatitude - minLatitude), Math.abs(maxLongitude - minLongitude));
        getMapView().getController().animateTo(new GeoPoint((maxLatitude + minLatitude) / 2, (maxLongitude + minLongitude) / 2));
    }
	
	/**
	 * On click, the button checks that GPS or network location is enabled and that a fix exists.
	 * It then scans every marker for the smallest distance, pans to that marker and opens its
	 * popup.
	 */
	private void setupClosestItemButton() {
		Button btn = (Button) findViewById(R.id.map_view_nearestPinButton);
		
		btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LocationManager service = (LocationManager)
				        getSystemService(LOCATION_SERVICE);
				boolean enabledGPS = service
				        .isProviderEnabled(LocationManager.GPS_PROVIDER);
				boolean enabledWiFi = service
				        .isProviderEnabled(LocationManager.NETWORK_PROVIDER);
				
				Log.d(this, "gps: " + enabledGPS + " network: " + enabledWiFi);
				
				if (!enabledGPS && !enabledWiFi) {
					Toast.makeText(v.getContext(), "Please enable a location detection service in your device settings.", Toast.LENGTH_LONG).show();
				} else if(myLocationOverlay.getMyLocation() == null) {
					Toast.makeText(v.getContext(), "Waiting for location...", Toast.LENGTH_SHORT).show();
				} else {
					
					Marker closest = null;
	                // -1 marks "no candidate yet". Distances are never negative, so the first
	                // marker is always taken. The strict < keeps the earlier index on a tie.
	                float closestDistance = -1;
	                Location myPos = new Location("");
	                // Converts the overlay's microdegree fix back to degrees: 51507400 becomes
	                // 51.5074.
	                myPos.setLatitude(myLocationOverlay.getMyLocation().getLatitudeE6()/1.0E6);
	                
	                Log.d(getClass().getSimpleName(), "LAT: " + myLocationOverlay.getMyLocation().getLatitudeE6());
	                myPos.setLongitude(myLocationOverlay.getMyLocation().getLongitudeE6()/1.0E6);
	                Location toTest = new Location("");
	                int posToZoomTo = 0;
	                
					for(int i = 0; i < data.size(); i++) {
						Marker m = data.get(i);
						toTest.setLatitude(Double.parseDouble(m.getLat()));
						toTest.setLongitude(Double.parseDouble(m.getLng()));
						
						float distanceToTest = myPos.distanceTo(toTest);
						Log.d(getClass().getSimpleName(), "Testing: " + m.getTitle());
						if(closestDistance == -1) {
							//initially set closest
							Log.d(getClass().getSimpleName(), "init set");
							Log.d(getClass().getSimpleName(), "results[0]: " + distanceToTest);
							closest = m;
							closestDistance = distanceToTest;
							posToZoomTo = i;
						} else {
							//compare
							Log.d(getClass().getSimpleName(), "results[0]: " + distanceToTest + " closest: " + closestDistance);
							if(distanceToTest < closestDistance) {
								Log.d(getClass().getSimpleName(), "comparitive set");
								closest = m;
								closestDistance = distanceToTest;
								posToZoomTo = i;
							}
						}
					}

					if(closest != null) {
						Double lat = Double.parseDouble(closest.getLat()) * 1E6;
						Double lng = Double.parseDouble(closest.getLng()) * 1E6;
						
						GeoPoint point = new GeoPoint(lat.intValue(), lng.intValue());
						getMapView().getController().animateTo(point);	
						// Also sets lastPosClicked, so tapping this popup shows the nearest
						// marker's details.
						reDrawLastPopUp(posToZoomTo);
					}
				}
			}
		});
	}
	
	/**
	 * Saves the open popup's index, or -1 when none is open, and removes the popup view from the
	 * map. commit writes synchronously before the activity leaves.
	 */
	private void storeLastPopup() {
		if(itemizedOverlay != null && itemizedOverlay.lastPopUp != null) {
			PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("lastPop", (Integer) itemizedOverlay.lastPopUp.getTag()).commit();
			getMapView().removeView(itemizedOverlay.lastPopUp);
		} else {
			PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("lastPop", -1).commit();
		}
	}
}
