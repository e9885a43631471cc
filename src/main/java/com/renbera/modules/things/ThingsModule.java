package com.renbera.modules.things;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TabHost;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.renbera.general.AppSupport;
import com.renbera.general.BaseModule;
import com.renbera.general.Log;
import com.renbera.general.MyModule;
import com.renbera.general.R;
import com.renbera.general.api.Categories;
import com.renbera.general.api.Category;
import com.renbera.general.api.Properties;
import com.renbera.general.api.Property;
import com.renbera.general.api.Thing;
import com.renbera.general.api.Things;
import com.renbera.general.api.ThingsList;
import com.renbera.modules.things.common.ThingButton;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidGridAdapter;
import com.roomorama.caldroid.CaldroidListener;

import hu.evmetia.commons.InternetCheckClass;
import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ThingsModule extends BaseModule
        implements AdapterView.OnItemClickListener{
	/**
	 * Intent extra key whose string becomes the title text; setContentView and setTitle read it
	 * through getIntent().getExtras(), so the launching intent is expected to carry extras.
	 */
	public static final String CONFIG_TITLE = "com.renbera.modules.things.title";

	/**
	 * Hosts ThingsMapActivity inside the map tab. It is created only by the map-view layout and
	 * stays null for the tile and plain list layouts, which is why onPause and onResume check it
	 * before forwarding lifecycle calls.
	 */
	LocalActivityManager mLocalActivityManager;

	private static final int MAP_TAB = 1;
	/**
	 * Used as the view id of the menu-contents row that ThingPlace.showDetailPage adds, so
	 * fillMenuContentFields can find that row again with findViewById and read the menu JSON
	 * stored in its tag.
	 */
	private static final int MENU_CONTENT_ACTION_BAR_VIEW_ID = 1;
	/**
	 * Dialog id handled in onCreateDialog; the Bundle passed with showDialog must carry a
	 * "menuItemNames" string array and a "title" string.
	 */
	private static final int MENU_CONTENTS_DIALOG = 82;
	/**
	 * Set by setContentView when the module config asks for tiles. It decides whether the GridView
	 * or the ListView receives the adapter, and getAdapter, clearListViewAndDownloadNewItems and
	 * the cell builders all read it, so it must not change after onCreate.
	 */
	private boolean m_isTileView = false;
	
	/**
	 * Exists only in calendar mode; showCalendarView creates it, and in every other mode it stays
	 * null, which onDestroy checks before clearing the selection.
	 */
	CaldroidCustomFragment caldroidFragment;
	/**
	 * Filled once by ThingCategoriesAsyncTask, with an empty Categories on failure, and read by
	 * showQueryUI and isFilterForced. It is null until that task's background work has finished.
	 */
	private Categories categories;
	/**
	 * True when the module is set to show the calendar. The category task then skips the paged
	 * list load, because the list is filled one day at a time from the three-month index instead.
	 */
	boolean isThingEvent = false;
	/**
	 * Month (1-based, as Caldroid reports it) and year last seen by onChangeMonth. onSelectDate
	 * compares the chosen day's month with currentmonth to tell whether a month change will
	 * follow.
	 */
	int currentmonth;
	int currentyear;
	
	private ImageButton queryButton;
	/**
	 * Page size of the first list request and of the three-month calendar request; setQueryLimit
	 * fills it from the module config, with 20 when the config holds -1.
	 */
	private int queryLimit;
	
	/**
	 * The three-month reload currently running, or null when none runs; onChangeMonth starts a new
	 * reload only while this is null, and the task clears it at the end of onPostExecute.
	 */
	ThingsReloadInThreeMonth thingsReloadInThreeMonth;
	/**
	 * Index from a local-midnight Date to the things on that day, rebuilt by importToThingData
	 * after each three-month reload. It is null until the first reload gets that far, and
	 * getListThingInDay treats null as no events.
	 */
	private HashMap<Date, ArrayList<BaseThingObject>> thingData;
	/**
	 * Things returned by the last three-month query, of every type; importToThingData indexes only
	 * the ThingEvent entries among them.
	 */
	private ArrayList<BaseThingObject> listThingInThreeMonth = new ArrayList<BaseThingObject>();
	/**
	 * False until the first onChangeMonth call that is not skipped; that first call only arms it,
	 * so the month the calendar opens on does not move the selection from today to the 1st.
	 */
	boolean isChangeMonth = false;
	/**
	 * Set after the first reload has loaded today's things into the list, so later reloads that
	 * follow no month change leave the list alone.
	 */
	boolean isFirstLoadDateCurrent = false;
	/**
	 * Set when a month change selected the 1st of the new month; the next reload's onPostExecute
	 * loads that day into the list and clears the flag.
	 */
	boolean isLoadData = false;
	/**
	 * Count of upcoming month changes to ignore. onSelectDate sets it to 1 because moving to a day
	 * in another month fires onChangeMonth, and that call must not replace the chosen day with the
	 * 1st.
	 */
	int monthChangesToSkip = 0;
	int monthSave = 0;

	Date dateCurrent = null;
	/**
	 * Day requests issued so far; each ThingsInDayAsyncTask takes the next number in onPreExecute
	 * so that only the newest request may fill the list.
	 */
	int dayRequestCount = 0;
	private boolean isTheFirstTime = true;

	//Json reference values
	private String jsonString = "";


    /**
     * True while a page request is in flight, so the scroll listener does not ask again. It starts
     * true and only a successful page sets it false, so the listener stays idle until the first
     * page arrives and after any failed or empty result.
     */
    private boolean isDownloading = true;

    /**
     * Set once the adapter holds as many items as the server's total record count, which stops the
     * scroll listener from requesting more; clearListViewAndDownloadNewItems resets it for a new
     * query.
     */
    private boolean isAtEndOfList = false;

	/**
	 * Loads the module's filter categories in the background and, on the UI thread afterwards,
	 * starts the first list page unless the module is in calendar mode.
	 */
	public class ThingCategoriesAsyncTask extends BaseAsyncTask {

		//get the categories
		@Override
		protected Void doInBackground(String... params) {
			//
			//Get categories
			//
			if(categories == null) {
				// The fetch runs only while categories is still null, so running this task again
				// against a filled field goes straight to onPostExecute.
				try {

					categories = AppSupport.getCategories(ThingsModule.this, getModuleID());

				} catch (Exception e) {
					// Any failure leaves an empty Categories rather than null, so showQueryUI and
					// isFilterForced can iterate it once this task has run.
					categories = new Categories();
					e.printStackTrace();
				}

				Log.d(this, "Categories: " + categories.getItem().size());
			}
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			// Calendar mode fills the list per day from the three-month index, so the paged server
			// load is skipped there.
			if(!isThingEvent) {

				baseAsyncTask = new ThingAsyncTask();
				// The first argument "0" leaves ThingAsyncTask's start limit at -1 and queryLimit,
				// for example 20, becomes the end limit. The query itself is read from jsonString
				// when the task's background work runs.
				baseAsyncTask.execute("0", Integer.toString(queryLimit));
			}
		}

	}
	/**
	 * Filter mode decoded by setFilter: 1 enabled, 2 disabled, 3 forced, 4 forced on a module that
	 * opens on its map. It stays null when the wifi check skipped setFilter or when the setting
	 * string matched none of the known values.
	 */
	private Integer filterFlagSetting;
	/**
	 * Index of the filter form among the children of things_list_layout_view_flipper; child 0 is
	 * the list and the detail pages follow from index 2.
	 */
	private final int QUERY_LAYOUT = 1;
	/**
	 * Thing type IDs. ThingsModuleListAdapter uses them as list view types, and
	 * getViewFlipperNumber adds 2 to them to find each type's detail page, so the flipper's
	 * children must stay in this order.
	 */
	private final int THING_PERSON = 0;
	private final int THING_EVENT = 1;
	private final int THING_PLACE = 2;
	private final int THING_MENU = 3;
	private final int THING_WISHLIST = 4;
	private final int THING_DRINK = 5;
	private final int THING_TIVOL_STORE = 6;
	private final int THING_TIVOL_PRODUCT = 7;
	private final int THING_TIVOL_DESIGNER = 8;
	private final int THING_TIVOL_GUIDE = 9;
	private final int THING_TIVOL_EVENT = 10;
	/**
	 * One more than the largest type ID above; the adapter returns it as its view type count.
	 */
	private final int MAX_ITEM_ROW_TYPE = 11;


	//OnCreate
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Order matters in onCreate: setContentView(savedInstanceState) runs first because it
		// chooses the layout, sets m_isTileView and calendar mode, and every later findViewById
		// depends on that layout.
		super.onCreate(savedInstanceState);

		//set layout and title from the module config
		setContentView(savedInstanceState);

		// Read after setContentView, so a query handed in by another module replaces the one-day
		// query that calendar mode writes; a saved query read further down replaces both.
		if(getIntent().hasExtra("query")) {
			jsonString = getIntent().getStringExtra("query");
			Log.e("REDIRECT","Received from other module, JSON:"+jsonString);
		}

		AbsListView absListView;

		// The adapter goes on whichever view the chosen layout contains; getAdapter later finds it
		// the same way, so both depend on the same m_isTileView value.
		if(m_isTileView) {
			GridView gridView = (GridView) findViewById(R.id.things_gridview);
			ThingsModuleListAdapter thingsModuleListAdapter = new ThingsModuleListAdapter();
			gridView.setAdapter(thingsModuleListAdapter);
			absListView = gridView;
		}
		else {
			ListView listView = (ListView) findViewById(R.id.things_listview);
			ThingsModuleListAdapter thingsModuleListAdapter = new ThingsModuleListAdapter();
			listView.setAdapter(thingsModuleListAdapter);
			absListView = listView;
		}


		// Runs before the category task starts, because that task's onPostExecute reads queryLimit
		// for the first page request.
		setQueryLimit();

		//Register clear button
		ImageButton queryClearButton = (ImageButton) findViewById(R.id.things_query_clear_button);
		//Register query button
		queryButton = (ImageButton) findViewById(R.id.things_query_button);

		// The query button frame is made visible here; isFilterForced may set it visible again,
		// and only the no-wifi branch hides the buttons inside it.
		testViewVisibility(R.id.things_query_button_frame, View.VISIBLE);

        //check for wifi and enable/disable query button
        boolean connectedWifi = InternetCheckClass.checkWIFI(this);
        // Without wifi the query and clear buttons are hidden and setFilter is skipped, leaving
        // filterFlagSetting null. queryButton is looked up before this point because
        // isFilterForced, called from setFilter, may click it.
        if (connectedWifi) {
            setFilter();
        } else {
            // Disable Query button and Clear button if no wifi connection
            testViewVisibility(R.id.things_query_button, View.GONE);
            testViewVisibility(R.id.things_query_clear_button, View.GONE);

        }

		// Restores the query saved by onSaveInstanceState; because it runs after the intent extra
		// is read, a recreated activity keeps its last query instead of the one it was launched
		// with.
		if(savedInstanceState!= null) {
			if(savedInstanceState.containsKey("things_json")) {

				jsonString = savedInstanceState.getString("things_json");
			}
		}

		// Started only after jsonString is settled for this start-up, because the page request it
		// chains to reads that field.
		ThingCategoriesAsyncTask thingCategoriesAsyncTask = new ThingCategoriesAsyncTask();
		thingCategoriesAsyncTask.execute();

		absListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (visibleItemCount <= totalItemCount) {
					// Fires when the last row is on screen and nothing is loading. Example: with
					// 20 items loaded and the last one visible, a task starts with "20" and "35"
					// as its limits; the trailing jsonString argument is not read, since the task
					// uses the field.
					if (firstVisibleItem + visibleItemCount == totalItemCount && !isDownloading) {
						try {
							if (!isAtEndOfList) {
								// Set on the UI thread before execute, so further scroll callbacks
								// that arrive before the task begins cannot start a second
								// request.
								isDownloading = true;
								baseAsyncTask = new ThingAsyncTask();

								baseAsyncTask.execute(Integer.toString(totalItemCount), Integer.toString(totalItemCount + 15), jsonString);
							}
						} catch (Exception e) {
							// If starting the task throws, the loading dialog is removed and the
							// internet error dialog is shown instead.
							removeActivityDialog(INTERNET_LOADING_DIALOG);
							showDialog(INTERNET_ERROR_DIALOG, null);
							e.printStackTrace();
						}
					}
				}
			}

		});

		// This activity handles row taps; onItemClick opens the detail page of the tapped thing.
		absListView.setOnItemClickListener(this);

	
		//
		//Assign listener to query button
		//

		queryButton = (ImageButton) findViewById(R.id.things_query_button);
		
		// showQueryUI rebuilds the form each time it opens, so choices made on an earlier opening
		// are not kept.
		queryButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showQueryUI();
				
			}
		});

		queryClearButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty query clears the filter: the list is emptied and the first page is
				// fetched with no "query" object in the request.
				clearListViewAndDownloadNewItems("");
			}
		});

		// These animations play whenever the flipper changes child, whether moving between the
		// list, the filter form or a detail page.
		ViewFlipper viewFlipp = (ViewFlipper) findViewById(R.id.things_list_layout_view_flipper);
		Animation slideIn = AnimationUtils.loadAnimation(this, R.anim.abc_slide_in_bottom);
		Animation slideOut = AnimationUtils.loadAnimation(this, R.anim.abc_slide_out_top);
		viewFlipp.setInAnimation(slideIn);
		viewFlipp.setOutAnimation(slideOut);
	
	}
	
	/**
	 * Sets the given title view from the CONFIG_TITLE extra; a null view is ignored.
	 */
	protected void setTitle(TextView textView) {
		if(textView != null) {
		 textView.setText(getIntent().getExtras().getString(CONFIG_TITLE));
		}
	}

	public int getQueryLimit(){
        	return queryLimit;
	}


	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the active query so onCreate can restore it when the activity is recreated.
		outState.putString("things_json", jsonString);
	}

	/**
	 * Used to determine if the current module should default to the tab
	 * with the map in it, or the tab with the list in it.
	 *
	 * If there is serialized data and a stored last tab, that tab is used,
	 * otherwise it returns the module's default.
	 *
	 * @return boolean true if the map should be shown initially and false if not
	 */
	private boolean isMapDefaulted(boolean hasSerialized) {

		//get last tab view if any, could be null
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(ThingsModule.this);
		// The values compared below, "Map" and "List", are the tags setContentView gives to the
		// two tabs; an empty default means no tab was stored.
		String lastTabView = sharedPreferences.getString("stored_tab_"+getModuleID(), "");

		Log.d(this, "Show Last tab: "+lastTabView);

		// A stored tab is used only when serialized data exists; otherwise, or for any other
		// stored value, the module config's map default decides.
		if(hasSerialized && lastTabView != null && lastTabView.contentEquals("Map")) {
			Log.d(this, "show seralized map");
			return true;
		}
		else if(hasSerialized && lastTabView != null && lastTabView.contentEquals("List")) {
			Log.d(this, "show seralized list");
			return false;
		}
		else {
			Log.d(this, "show unseralized default");
			return getThisMod().isDefaultToMapView();
		}
	}

	/**
	 * Fills queryLimit from the module config. A config value of -1 becomes 20; any other value is
	 * used as is, and a 0 would later reach ThingAsyncTask as "0" and leave its end limit at -1.
	 */
	private void setQueryLimit(){

        MyModule thisModule = configurationManager.getSingleModule(getModuleID());

        if(thisModule.getQueryLimit() == -1){
            queryLimit =20;
        } else {
            Log.d(this, "Thing Query Limit: " + thisModule.getQueryLimit());
            queryLimit = thisModule.getQueryLimit();
        }
    }





	@Override
	protected void onPause() {
		super.onPause();
        // Forwards the pause to the activity hosted in the map tab; isFinishing tells it whether
        // this pause is the last one.
        if(mLocalActivityManager != null) {
			mLocalActivityManager.dispatchPause(isFinishing());
        }
	}

	@Override
	protected void onResume() {
		super.onResume();
        // Forwards the resume to the activity hosted in the map tab, mirroring onPause.
        if(mLocalActivityManager != null) {
			mLocalActivityManager.dispatchResume();
        }
	}

	/**
	 * Stores the places of the list adapter in the preferences, but only
	 * when every item is a place
	 */
	private void serializedDataInListAdapter() {
		// Called from onDestroy and after every page ThingAsyncTask adds, so the stored list
		// follows the adapter.
		ThingsModuleListAdapter thingsModuleListAdapter = getAdapter();

		ArrayList<ThingSerializable> serializablesList = new ArrayList<ThingSerializable>();

		//add all objects onto the list for serizializable
		for(int i = 0; i < thingsModuleListAdapter.getCount(); i++) {
			// The first item that is not a ThingPlace drops the whole list, so a mixed or
			// non-place list writes nothing; an empty adapter stores an empty list.
			if(thingsModuleListAdapter.getItem(i) instanceof ThingPlace) {
				serializablesList.add(convertToSerializable((ThingPlace) thingsModuleListAdapter.getItem(i)));
			}
			else {
				//get out now
				serializablesList = null;
				break;
			}
		}

		// Stored under the module_serialized_key string plus the module id, replacing whatever an
		// earlier call stored for this module.
		if(serializablesList != null) {
			//store the serializablesList in the pref for next time
			PreferenceManager.getDefaultSharedPreferences(this).edit().putString(getString(R.string.module_serialized_key)+getModuleID(), AppSupport.objectToString(serializablesList)).commit();
		}
	}

	@Override
	protected void onDestroy() {
		// On the way out the loaded places are saved and the calendar's selection is cleared.
		super.onDestroy();
		Log.d(this, "things: On Destroy");
		serializedDataInListAdapter();

        if(caldroidFragment != null) {
            caldroidFragment.clearSelectedDates();
        }

	}

	/**
	 * Used to convert a place to a class that can be serialized
	 * @param tp the place that needs to be converted
	 * @return the converted object
	 */
	private ThingSerializable convertToSerializable(ThingPlace tp) {

		// Copies the place's data containers one by one into a ThingSerializable; the reverse
		// direction is the ThingPlace(ThingSerializable) constructor.
		ThingSerializable tsr = new ThingSerializable();
		tsr.setName(tp.getName());
		tsr.setStreetLineOne(tp.getStreetLineOne());
		tsr.setCity(tp.getCity());
		tsr.setState(tp.getState());
		tsr.setZip(tp.getZip());
		tsr.setStreetLineTwo(tp.getStreetLineTwo());
		tsr.setThumbnailURL(tp.getThumbnailURL());
		tsr.setFeatured(tp.getFeatured());
		tsr.setDescription(tp.getDescription());
		tsr.setTypes(tp.getTypes());
		tsr.setArea(tp.getArea());
		tsr.setAmenities(tp.getAmenities());
		tsr.setPricePoint(tp.getPricePoint());
		tsr.setMainPhone(tp.getMainPhone());
		tsr.setTickets(tp.getTickets());
		tsr.setWebsite(tp.getWebsite());
		tsr.setMenu(tp.getMenu());
		tsr.setMenuLunch(tp.getMenuLunch());
		tsr.setMenuDinner(tp.getMenuDinner());
		tsr.setReservationLunch(tp.getReservationLunch());
		tsr.setReservationDinner(tp.getReservationDinner());
		tsr.setWideThumbnailURL(tp.getWideThumbnailURL());
		tsr.setLat(tp.getLat());
		tsr.setLng(tp.getLng());
		tsr.setMenuContents(tp.getMenuContents());
		tsr.setOtherLocations(tp.getOtherLocations());
		tsr.setPinColor(tp.getPinColor());

		return tsr;
	}

	private void setContentView(Bundle savedInstanceState) {



		// The config entry of this module; the layout branches and the calendar check below are
		// all read from it.
		MyModule thisModule = configurationManager.getSingleModule(getModuleID());

		// List view unless the module's layout below is the tile view.
		m_isTileView = false;

        if(thisModule == null){
            Log.d(this, "Null return from singleModSearch for " + getModuleID());
        }


		//Determine which content view we should use
		
		TextView title = null;
		// Three layouts, checked in this order: a map view wins over a tile view, and the plain
		// list is the fallback. Each layout has its own title view id.
		if(thisModule.hasMapView()) {
			Log.d(this, "has a map view");
			setContentView(R.layout.things_list_with_mapview_layout);

			title = ((TextView) findViewById(R.id.things_title_list_map));

			TabHost tabHost = (TabHost) findViewById(R.id.things_tabhost);

			// The tab host needs a LocalActivityManager because the map tab's content is an
			// activity; dispatchCreate passes the saved state on to the hosted activities.
			mLocalActivityManager = new LocalActivityManager(this, false);
			tabHost.setup(mLocalActivityManager);
			mLocalActivityManager.dispatchCreate(savedInstanceState);

			// add content 1
			final LayoutInflater inflater = getLayoutInflater();

			// The "List" tag here and "Map" below are the values isMapDefaulted compares with the
			// tab stored in preferences.
			TabHost.TabSpec listSpec = tabHost.newTabSpec("List");

			View listTabIndicator = inflater.inflate(R.layout.things_map_tab_indicator_layout, null);
			ImageView listImageView = (ImageView) listTabIndicator.findViewById(R.id.things_map_tab_imageview);
			listImageView.setImageDrawable(getResources().getDrawable(R.drawable.things_map_listview_tab));

			listSpec.setIndicator(listTabIndicator);

			// The list tab's content is inflated from the things_listview layout; onCreate then
			// looks up the ListView by the things_listview id, so that view must be inside this
			// content.
			listSpec.setContent(new TabHost.TabContentFactory() {
				public View createTabContent(String viewId) {

					return inflater.inflate(R.layout.things_listview, null);
				}
			});
			tabHost.addTab(listSpec);
			
			// add content 2
			TabHost.TabSpec mapSpec = tabHost.newTabSpec("Map");

			// The map tab runs ThingsMapActivity and tells it which module it belongs to through
			// the MODULE_ID_KEY extra.
			Intent toThingsMapView = new Intent(this, ThingsMapActivity.class);
			toThingsMapView.putExtra(MODULE_ID_KEY, getModuleID());

			mapSpec.setContent(toThingsMapView);
			
			View mapTabIndicator = inflater.inflate(R.layout.things_map_tab_indicator_layout, null);
			ImageView mapImageView = (ImageView) mapTabIndicator.findViewById(R.id.things_map_tab_imageview);
			mapImageView.setImageDrawable(getResources().getDrawable(R.drawable.things_map_map_tab));
			
			mapSpec.setIndicator(mapTabIndicator);

			
			tabHost.addTab(mapSpec);
		}
		else if(thisModule.hasTileView()) {
			Log.e(this,"We had a tileview!");
			m_isTileView = true;

			setContentView(R.layout.things_tile_layout);

			title = ((TextView) findViewById(R.id.things_title_tile));
		}
		else {
			Log.d(this, "didn't have a map view");
			
			
			setContentView(R.layout.things_list_layout);
			title = ((TextView) findViewById(R.id.things_title_list));
		}


		//set text
		title.setText(getIntent().getExtras().getString(CONFIG_TITLE));

        // Calendar mode: isThingEvent must be set here, before onCreate starts the category task,
        // so that task skips the paged load; setQueryLimit also runs here because the calendar's
        // reloads use queryLimit.
        if(thisModule.isViewCalendar()) {

            isThingEvent = true;
            setQueryLimit();
            showCalendarView();

        }

	}

	/**
	 * Shows the calendar header, builds the Caldroid fragment with today selected, and wires the
	 * listeners that keep the list in step with the chosen day. It also sets jsonString to a query
	 * for today only.
	 */
	public void showCalendarView () {

		testViewVisibility(R.id.calendar_title_view_thing_list_view, View.VISIBLE);
		View buttonLeft = findViewById(R.id.calendar_left_arrow_thing_list_view);
		final TextView textShowCalendar = (TextView) findViewById(R.id.calendar_month_year_textview_thing_list_view);
		View buttonRight = findViewById(R.id.calendar_right_arrow_thing_list_view);

		// The arrow buttons only move the shown month; the resulting onChangeMonth call selects
		// the 1st and starts the reload.
		buttonLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				caldroidFragment.prevMonth();

			}

		});

		buttonRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				caldroidFragment.nextMonth();


			}
		});


		caldroidFragment = new CaldroidCustomFragment();
		caldroidFragment.setModule(this);
		Bundle args = new Bundle();
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeZone(TimeZone.getDefault());
		// Caldroid takes a 1-based month while Calendar.MONTH is 0-based, so the value is shifted
		// by one; Calendar month 0 is passed as 1.
		args.putInt("month", calendar.get(Calendar.MONTH) + 1);
		args.putInt("year", calendar.get(Calendar.YEAR));
		args.putBoolean("enableSwipe", true );
		args.putBoolean("fitAllMonths", false);


        /*
                Change day to current day
         */


			Date dateCurrent = new DateTime(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH), 0, 0, DateTimeZone.getDefault()).toDate();
			// Today at midnight in the default zone, built through Joda DateTime, is selected as a
			// one-day range.
			caldroidFragment.setSelectedDates(dateCurrent, dateCurrent);



		caldroidFragment.setArguments(args);




		// The fragment replaces whatever sits in calendar_view; FragmentTransaction.commit is
		// carried out later on the main thread, so the grid appears after this method returns.
		FragmentTransaction t = getSupportFragmentManager().beginTransaction();
		t.replace(R.id.calendar_view, caldroidFragment);
		t.commit();


		caldroidFragment.setCaldroidListener(new CaldroidListener() {

			@Override
			public void onSelectDate(Date date, View view) {
				// Set before moveToDateTime: moving to a day of another month fires onChangeMonth,
				// and that one call must be skipped so it does not select the 1st over the chosen
				// day.
				monthChangesToSkip = 1;
				Log.w("selected date=", date.toString());

				// The chosen day is selected as a one-day range and the grid redrawn before
				// moving, so the selection shows at once.
				caldroidFragment.setSelectedDates(date, date);
				caldroidFragment.refreshView();
				caldroidFragment.moveToDateTime(hirondelle.date4j.DateTime.forInstant(date.getTime(), TimeZone.getDefault()));
				// The list is emptied first; ThingsInDayAsyncTask then adds the day's things from
				// the thingData index, without a server call.
				getAdapter().removeAllItems();


				String showDateText =  getDateFormatStringText(date);
				textShowCalendar.setText(showDateText);


				ThingsInDayAsyncTask thingsInDayAsyncTask = new ThingsInDayAsyncTask();
				thingsInDayAsyncTask.execute(date);
				Log.w("getmonth","month="+date.getMonth());
				Log.w("getdate", "month=" + date.getDate());
				// Date.getMonth is 0-based and currentmonth 1-based, hence the +1. When the chosen
				// day lies in the month already shown no month change follows, so the pending skip
				// is cancelled.
				if(date.getMonth()+1 == currentmonth) {
					monthChangesToSkip = 0;
				}
			}

			@Override
			public void onChangeMonth(int month, int year) {
				super.onChangeMonth(month, year);


				// Only an actual change of month does anything; the same month reported again is
				// ignored, and no reload starts for it.
				if(currentmonth != month) {
					currentmonth = month;
					currentyear = year;
					// When not skipped, the first such call only arms isChangeMonth; each later
					// call selects the 1st of the new month, writes it in the header and sets
					// isLoadData so the coming reload loads that day.
					if(monthChangesToSkip <=0) {
						// isChangeMonth is true once the month shown at start-up has passed
						// through here.
						if (isChangeMonth) {

							DateTimeZone timeZone = DateTimeZone.getDefault();

							// Day 1 of the new month at midnight in the default zone; month here
							// is 1-based, as Joda DateTime expects.
							DateTime dateTime = new DateTime(year,month, 1, 0, 0,timeZone);


							String showDateText =  getDateFormatStringText(dateTime.toDate());
							textShowCalendar.setText(showDateText);
							caldroidFragment.setSelectedDates(dateTime.toDate(), dateTime.toDate());
							isLoadData = true;

						}else {
							monthSave = month;
							isChangeMonth = true;
						}
					}else{
						// A month change caused by onSelectDate is consumed here and keeps the
						// chosen day selected.
						monthChangesToSkip --;
					}


					// One three-month reload runs at a time: the field is cleared when it finishes,
					// and a month change while it runs starts no other one.
					if (thingsReloadInThreeMonth == null) {
						thingsReloadInThreeMonth = new ThingsReloadInThreeMonth();
						thingsReloadInThreeMonth.execute(month, year);
					}
				}


			}

		});


        //
        //set the query to the current day
        //
        Date dateLoadCurrent = calendar.getTime();
        // Today as yyyy-MM-dd in the default zone, used as both start and end of the query.
        String startDate = getDateFormatString(dateLoadCurrent);
        // The list query covers exactly today; its keys "start" and "end.date" are the property
        // names ThingEvent reads its dates from.
        jsonString = "{\"start\":\""+startDate+"\",\"end.date\":\""+startDate+"\"}";

        String showDateText =  getDateFormatStringText(dateLoadCurrent);
        textShowCalendar.setText(showDateText);





	}



	/**
	 * Takes a 0-based month, as Calendar.set expects, and returns the 1st of that month; the time
	 * of day is left as Calendar.getInstance read it, and ThingsInDayAsyncTask strips it before
	 * looking the day up.
	 */
	public Date getDate(int month, int year) {

		Calendar calendar = Calendar.getInstance();
		calendar.set(year, month, 1);
		calendar.setTimeZone(TimeZone.getDefault());
		Date date = calendar.getTime();
		return date;
	}


	/**
	 * Takes a 1-based month and shifts it for Calendar, so month 1 sets Calendar month 0; the time
	 * of day again comes from the current moment.
	 */
	public Date getFirstDateOfMonth(int month, int year) {

		Calendar calendar = Calendar.getInstance();
		calendar.set(year, month-1, 1);
		Date date = calendar.getTime();
		return date;
	}

	/**
	 * Header text for the 1st of a 1-based month, in the "MMM d, yyyy" form produced by the
	 * overload below.
	 */
	public String getDateFormatStringText(int month, int year) {

		Date date = getFirstDateOfMonth(month, year);

		String dateFormat = getDateFormatStringText(date);

		return dateFormat;

	}
	public String getDateFormatStringText(Date date) {
		//Set the format desired to return Sep 8, 2012
		SimpleDateFormat df = new SimpleDateFormat("MMM d, yyyy");
		// Formats in the default zone, the same zone used to build the selected dates.
		df.setTimeZone(TimeZone.getDefault());
		String dateFormat = df.format(date);

		return dateFormat;
	}

	public String  getDateFormatString(Date date) {

		// yyyy-MM-dd in the default zone; this is the day form used in the calendar queries.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		df.setTimeZone(TimeZone.getDefault());
		String dateFormat = df.format(date);

		return dateFormat;

	}
	
	/**
	 * Finds the adapter on whichever view onCreate gave it to; this only holds while m_isTileView
	 * keeps the value it had in onCreate.
	 */
	public ThingsModuleListAdapter getAdapter() {
		ThingsModuleListAdapter thingsModuleListAdapter = null;
		if(m_isTileView) {
			thingsModuleListAdapter = (ThingsModuleListAdapter) ((GridView) findViewById(R.id.things_gridview)).getAdapter();
		}
		else {
			ListView listView = (ListView) findViewById(R.id.things_listview);
			thingsModuleListAdapter = (ThingsModuleListAdapter) listView.getAdapter();
		}
		return thingsModuleListAdapter;
	}


    /**
     * Used to set filter var from config and check if it is default view and forced
     */
    private void setFilter() {
        // Maps the module's filter setting to filterFlagSetting and then applies it through
        // isFilterForced.
        MyModule thisModule = configurationManager.getSingleModule(getModuleID());

        // A missing setting counts as enabled.
        if(thisModule.getFilterSetting() == null) {
            filterFlagSetting = 1;
        }
        else {
            String filterSetting = thisModule.getFilterSetting();

            Log.d(AppSupport.class, "FILTER IN APPSUP IS: "+filterSetting);
            // "enabled" and "1" give 1, "disabled" gives 2, and "forced" gives 4 when the module
            // both has a map view and opens on it, otherwise 3. Any other string leaves
            // filterFlagSetting unchanged.
            if (filterSetting.contentEquals("enabled") ||
                    filterSetting.contentEquals("1")) {
                filterFlagSetting = 1;
            } else if (filterSetting.contentEquals("disabled")) {
                filterFlagSetting = 2;
            } else if (filterSetting.contentEquals("forced")) {
                Log.d(this, "hasMapView: "+thisModule.hasMapView()+" mapDefault"+thisModule.isDefaultToMapView());
                if(thisModule.hasMapView() && thisModule.isDefaultToMapView()) {
                    filterFlagSetting = 4;
                }
                else
                    filterFlagSetting = 3;
            }
        }
        // Applied at once; categories is still null at this point, because onCreate starts
        // ThingCategoriesAsyncTask only after calling setFilter.
        isFilterForced();
    }

	@Override
	public void onBackPressed() {
		//go back to the list first when another view is shown
		ViewFlipper viewFlipp = (ViewFlipper) findViewById(R.id.things_list_layout_view_flipper);
		// Any child but the list, that is the filter form or a detail page, goes back to the list
		// first; only from the list does back leave the activity.
		if(viewFlipp.getDisplayedChild() != 0) {
			viewFlipp.setDisplayedChild(0);
		}
		else {
			super.onBackPressed();
		}
	}

	/**
	 * GeocodingAsyncTask for a single-select group: params[2] is the group's container, and the
	 * found place name checks the row that carries that label.
	 */
	private class GeocodingAsyncTaskSelect extends GeocodingAsyncTask{
		LinearLayout selectItemsContainer;

		@Override
		protected String doInBackground(Object... params) {
			// Kept before calling super.doInBackground so onPostExecute can reach the container.
			selectItemsContainer = (LinearLayout) params[2];
			return super.doInBackground(params);
		}

		@Override
		protected void onPostExecute(String result) {


			// Each row's shown label is compared with the result; the first exact match is clicked
			// as a user tap would be. A null result or no match checks nothing.
			for(int childPosition = 0; result != null && childPosition<selectItemsContainer.getChildCount();childPosition++){
				View child = selectItemsContainer.getChildAt(childPosition);
				TextView itemName = (TextView) child.findViewById(R.id.things_query_select_row_nameSpace);
				if(itemName != null){
					if(itemName.getText().toString().contentEquals(result)){
						child.performClick();
						break;
					}
				}
			}
			// super.onPostExecute removes the loading dialog.
			super.onPostExecute(result);
		}
	}

	/**
	 * Fills the field name into a format string resource and shows the result as a
	 * BASIC_TEXT_DIALOG with its own title.
	 */
	private void showRequiredFieldNotFiledDialogBox(String fieldName){
		Bundle dialogBundle = new Bundle(); 
		String dialogMessage = String.format(getString(R.string.things_category_required_field_dialog_message), fieldName);
		dialogBundle.putString(BASIC_TEXT_DIALOG_TITLE_BUNDLE_KEY, this.getString(R.string.things_category_required_field_dialog_title)); 
		dialogBundle.putString(BASIC_TEXT_DIALOG_MESSAGE_BUNDLE_KEY, dialogMessage);
		showDialog(BASIC_TEXT_DIALOG, dialogBundle);
	}

	/**
	 * Reads the filter form into one JSON object keyed by category name, or returns the sentinel
	 * "requiredMissing" after showing a dialog for the first required field left empty. Rows are
	 * told apart by their String tag set in showQueryUI; header rows carry no values and match no
	 * branch.
	 */
	private String getFilterJSONData(){
		LinearLayout lay = (LinearLayout) findViewById(R.id.things_query_items_container);

		JSONObject json = new JSONObject();

		String tag;

		Log.d(this.getClass().getSimpleName(), "Child Count: " + lay.getChildCount());
		for(int i = 0; i < lay.getChildCount(); i++){
			View row = lay.getChildAt(i);

			// Required flag kept under a second tag key on every row showQueryUI builds; only
			// freeform, multipleLay and selectLay rows check it.
			Boolean isRequired = (Boolean) row.getTag(R.string.things_category_item_required_flag_id);

			if(row.getTag() != null){
				if(row.getTag().getClass().equals(String.class)){
					tag = (String) row.getTag();
					if(tag.contentEquals("boolean")){
						// The checkbox's own tag holds the category name, used as the JSON key.
						String section = (String) ((CheckBox)row.findViewById(R.id.things_query_boolean_row_checkBox)).getTag();
						String entry = "false";
						if(((CheckBox)row.findViewById(R.id.things_query_boolean_row_checkBox)).isChecked()) entry = "true";

						try {
							// Only a checked box is sent, as true; an unchecked box adds nothing
							// rather than false.
							if(entry.contentEquals("true")) 
								json.put(section, true);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else if(tag.contentEquals("freeform")){
						EditText et = (EditText) row.findViewById(R.id.things_query_freeform_row_entry);
						String entry = et.getText().toString();

						String section = (String) et.getTag();

						// Non-empty text is sent as a string under the EditText's tag, which holds
						// the category name.
						if(!entry.contentEquals("")){
							try {
								json.put(section, entry);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else if(isRequired &&entry.contentEquals("")){
							showRequiredFieldNotFiledDialogBox(et.getHint().toString());
							return "requiredMissing";
						}
					} else if(tag.contentEquals("multipleLay")){
						boolean atleastOneSelected = false;
						// A multiple group gathers every checked label into one JSON array under
						// the category name; two checked rows labelled "A" and "B" give the key an
						// array holding "A" and "B".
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

									try {
										// The first checked label of a group finds no array yet,
										// so getJSONArray throws and a new array is started; later
										// labels are appended to it, and put stores the same array
										// again.
										array = json.getJSONArray(section);
									} catch (JSONException e1) {
										e1.printStackTrace();
										array = new JSONArray();
									}


									array.put(entry);

									try {
										json.put(section, array);
									} catch (JSONException e) {
										e.printStackTrace();
									}
								} 
							}
						}

						// A required group with nothing checked stops the build; its name comes
						// from the name_store tag, which holds the category display text.
						if(!atleastOneSelected && isRequired){
							String categoryName = (String) ll.getTag(R.string.name_store);
							showRequiredFieldNotFiledDialogBox(categoryName);
							return "requiredMissing";
						}
					} else if(tag.contentEquals("selectLay")){
						boolean atleastOneSelected = false;
						// A select group writes the checked label as a plain string; its checkbox
						// listener keeps at most one box checked, and any later put for the same
						// key would replace the earlier value.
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

		// For example, a checked boolean "open" and freeform "city" holding "X" give an object
		// with "open" set to true and "city" set to "X".
		String jsonData = json.toString();
		Log.d(this.getClass().getSimpleName(), "JSON Parsed: " + jsonData);
		return jsonData;
	}

	/**
	 * Makes jsonData the active query, empties the adapter and requests the first page again; the
	 * end-of-list flag is reset because the new query has its own total.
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
		isAtEndOfList = false;
		// Set before the task starts, as in the scroll listener, so the emptied list's scroll
		// callback does not ask for the first page a second time.
		isDownloading = true;
		// Same limits as the first page in ThingCategoriesAsyncTask; the query is taken from
		// jsonString, set above.
		baseAsyncTask.execute(new String[] { "0", Integer.toString(queryLimit), jsonString });
	}



	/**
	 * Looks only at the first geocoding result: walks its "address_components" and returns the
	 * itemName field of the first component whose "types" list contains typeTag, such as the
	 * "long_name" of the "locality" component. Throws when no component matches and returns null
	 * when there is no geocoding data at all.
	 */
	private String getLocationName(String typeTag, String itemName) throws JSONException{

		JSONArray location = getLocation();

		if (location != null) {

			JSONArray address_componets = getLocation().getJSONObject(0).getJSONArray("address_components");

			for (int position = 0; position < address_componets.length(); position++) {

				JSONObject element = address_componets.getJSONObject(position);
				// A component without a "types" array gets null from optJSONArray and is passed
				// over.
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

			// Reaching here means no component carried typeTag; GeocodingAsyncTask turns the
			// exception into a null result.
			throw new JSONException("didn't find it");
		}

		return null;
	}

	/**
	 * Uses the last fix the network provider has cached, without asking for a new one, and hands
	 * it to AppSupport.getGeocodingJSONfromGoogle.
	 */
	private JSONArray getLocation() throws JSONException{


		LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

		Location lastKnown = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

		JSONObject obj = AppSupport.getGeocodingJSONfromGoogle(lastKnown);

		if(obj != null){
			// Returns the reply's "results" array; a reply without that key throws JSONException,
			// and a null reply gives null.
			JSONArray locations = obj.getJSONArray("results");
			return locations;
		}else
			return null;



	}


	/**
	 * Flips to the filter form and rebuilds it from categories: one row per freeform or boolean
	 * category, and a header row followed by a hidden container of item rows per multiple or
	 * select category that has items. Categories of other types, or without items, get no row.
	 */
	private void showQueryUI(){
		ViewFlipper vf = (ViewFlipper) findViewById(R.id.things_list_layout_view_flipper);
		vf.setDisplayedChild(QUERY_LAYOUT);

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		LinearLayout lay = (LinearLayout) findViewById(R.id.things_query_items_container);

		// Earlier rows are removed, so values chosen on an earlier visit are lost.
		lay.removeAllViews();

		ImageButton btn = (ImageButton) findViewById(R.id.things_query_search_bottom);
		btn.setOnClickListener(new View.OnClickListener() {

			// The sentinel means a required field is empty and its dialog is up, so the form stays
			// open. Otherwise the list is reloaded, and onBackPressed returns to it because the
			// form is the shown child.
			public void onClick(View v) {
				String jsonData = getFilterJSONData();
				if(!jsonData.contentEquals("requiredMissing")){
					Log.d(this, "JSON: " + jsonData);
					clearListViewAndDownloadNewItems(jsonData);
					onBackPressed();
				}
			}
		});

		for(Category category: categories.getItem()){
			View row;
			boolean isRequired=false;
			// Only the exact string "true" makes a category required.
			if(category.getCategoryRequired() != null && category.getCategoryRequired().contentEquals("true")){
				isRequired = true;
			}
			if(category.getCategoryType().contentEquals("freeform")){ // category is free form
				Log.d(this, "Category Freeform: " + category.getCategoryDisplay());

				row = inflater.inflate(R.layout.things_query_freeform_row, null);
				// The row's String tag names its kind for getFilterJSONData; the EditText's tag
				// holds the JSON key and its hint the label.
				row.setTag("freeform");
				row.setTag(R.string.things_category_item_required_flag_id,isRequired);

				((EditText) row.findViewById(R.id.things_query_freeform_row_entry)).setTag(category.getCategoryName());
				((EditText) row.findViewById(R.id.things_query_freeform_row_entry)).setHint(category.getCategoryDisplay());

				if(category.getCategoryAutopopulate() != null){
					Log.d(this, category.getCategoryAutopopulate().toString());
					String autoPopulatemessage = category.getCategoryAutopopulate();

					// "location:city" fills the field with the locality's long name and
					// "location:state" with the first-level administrative area's short name, both
					// looked up in the background by GeocodingAsyncTaskFreeForm; other values
					// start no lookup.
					if(autoPopulatemessage.contentEquals("location:city")){
						String typeTag = "locality" ;
						String itemName = "long_name";
						EditText freeFormField = (EditText) row.findViewById(R.id.things_query_freeform_row_entry);
						GeocodingAsyncTaskFreeForm task = new GeocodingAsyncTaskFreeForm();
						task.execute(typeTag, itemName, freeFormField);

					} else if(autoPopulatemessage.contentEquals("location:state")){
						String typeTag = "administrative_area_level_1" ;
						String itemName = "short_name";
						EditText freeFormField = (EditText) row.findViewById(R.id.things_query_freeform_row_entry); 
						GeocodingAsyncTaskFreeForm task = new GeocodingAsyncTaskFreeForm();
						task.execute(typeTag, itemName, freeFormField);
					}
				} else {
					Log.d(this, "null");
				}	
				lay.addView(row);

			} else if (category.getCategoryType().contentEquals("multiple")  && category.getCategoryItems()!=null){ // and category is multiple select

				Log.d(this, "Category Multiple: " + category.getCategoryDisplay());

				// The header row shows the display text and a collapse checkbox; the items live in
				// the separate multipleLay container added after it, which toggleListVisibility
				// finds through the name_store tag.
				row = inflater.inflate(R.layout.things_query_multiple_header_row, null); 
				((TextView) row.findViewById(R.id.things_query_multiple_row_header)).setText(AppSupport.parseHTMLToString(category.getCategoryDisplay()));
				row.setTag("header"); // set header row tag
				row.setTag(R.string.things_category_item_required_flag_id,isRequired);

				lay.addView(row);

				// Tagged three ways: "multipleLay" as its kind, the required flag, and the display
				// text under name_store, which both the required-field dialog and the header
				// toggle use.
				LinearLayout multipleLay = new LinearLayout(this); // container for the item rows
				multipleLay.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
				multipleLay.setOrientation(LinearLayout.VERTICAL);
				multipleLay.setTag("multipleLay"); // set multiple layout tag
				multipleLay.setTag(R.string.things_category_item_required_flag_id,isRequired);
				multipleLay.setTag(R.string.name_store,category.getCategoryDisplay());
				multipleLay.setVisibility(View.GONE); // hidden until the header is toggled

				for(String text: category.getCategoryItems().getItem()){ // get category items 
					row = inflater.inflate(R.layout.things_query_multiple_item_row, null); // view item row
					// Each item's checkbox tag holds the category name, so every checked item of
					// the group writes under the same JSON key.
					row.setTag("multiple"); // set view tag
					((TextView) row.findViewById(R.id.things_query_multiple_row_nameSpace)).setText(AppSupport.parseHTMLToString(text));
					((CheckBox) row.findViewById(R.id.things_query_multiple_row_checkBox)).setTag(category.getCategoryName());
					((CheckBox) row.findViewById(R.id.things_query_multiple_row_checkBox)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							// buttonView's parent is the item row and its grandparent is
							// multipleLay, so the checkbox must stay a direct child of the row's
							// root for these casts to work; the group's name_store text picks the
							// header to update.
							String uniqueCategory = (String) ((LinearLayout)buttonView.getParent().getParent()).getTag(R.string.name_store);

							LinearLayout categoryContainer = (LinearLayout)buttonView.getParent().getParent();

							boolean atLeastOneChildIsActive = false;

							// The header's collapse checkbox is turned on while any item is
							// checked and off when none is; the loop stops at the first checked
							// item.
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
				// A boolean row is one checkbox whose tag is the category name;
				// booleanHeaderClickHandler forwards taps on the row to it.
				row = inflater.inflate(R.layout.things_query_boolean_row, null);	
				row.setTag("boolean");
				row.setTag(R.string.things_category_item_required_flag_id,isRequired);

				((TextView) row.findViewById(R.id.things_query_boolean_row_nameSpace)).setText(AppSupport.parseHTMLToString(category.getCategoryDisplay()));
				((CheckBox) row.findViewById(R.id.things_query_boolean_row_checkBox)).setTag(category.getCategoryName());
				lay.addView(row);
			} else if (category.getCategoryType().contentEquals("select") && category.getCategoryItems()!=null){ // and category is single select

				// The select header also has a sub-header text view, which shows the chosen item's
				// label.
				row = inflater.inflate(R.layout.things_query_select_header_row, null); // get layout for array header

				((TextView) row.findViewById(R.id.things_query_select_row_header)).setText(AppSupport.parseHTMLToString(category.getCategoryDisplay())); // set header name space

				// "select_header" is the tag that setSelectHeaderToggleState and
				// setSelectSubHeaderText look for.
				row.setTag("select_header"); // set header row tag
				row.setTag(R.string.things_category_item_required_flag_id,isRequired);

				lay.addView(row);

				LinearLayout selectLay = new LinearLayout(this); // container for the item rows
				selectLay.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
				selectLay.setOrientation(LinearLayout.VERTICAL);
				selectLay.setTag("selectLay"); // set select layout tag
				selectLay.setTag(R.string.things_category_item_required_flag_id,isRequired);
				selectLay.setTag(R.string.name_store,category.getCategoryDisplay());
				selectLay.setVisibility(View.GONE); // hidden until the header is toggled

				for(String text: category.getCategoryItems().getItem()){ // iterate category items
					row = inflater.inflate(R.layout.things_query_select_item_row, null); // new View
					// Besides the category name, each checkbox keeps its item label under
					// name_store, so its listener can show the label without another lookup.
					row.setTag("select"); // tell that it is select button
					((TextView) row.findViewById(R.id.things_query_select_row_nameSpace)).setText(AppSupport.parseHTMLToString(text));
					((CheckBox) row.findViewById(R.id.things_query_select_row_checkBox)).setTag(category.getCategoryName());
					((CheckBox) row.findViewById(R.id.things_query_select_row_checkBox)).setTag(R.string.name_store, AppSupport.parseHTMLToString(text));
					((CheckBox) row.findViewById(R.id.things_query_select_row_checkBox)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

						// Single choice: every checked box in the group, the clicked one included,
						// is unchecked, then the clicked box is set back to isChecked, so at most
						// one stays checked. Each uncheck here fires this listener again for that
						// box.
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							String uniqueCategory = (String) ((LinearLayout)buttonView.getParent().getParent()).getTag(R.string.name_store);

							LinearLayout categoryContainer = (LinearLayout)buttonView.getParent().getParent();

							for(int i = 0; i < categoryContainer.getChildCount(); i++){
								CheckBox childCheckBox = ((CheckBox)((RelativeLayout)categoryContainer.getChildAt(i)).findViewById(R.id.things_query_select_row_checkBox));
								if(childCheckBox.isChecked()){
									childCheckBox.setChecked(false);
								} 
							}

							// Restores the clicked box, which the loop above may have just
							// unchecked.
							buttonView.setChecked(isChecked);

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

				// For select categories the lookup runs through GeocodingAsyncTaskSelect, which
				// checks the row whose label equals the found name.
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

	/**
	 * Finds the select header whose shown text equals categoryName and sets its collapse checkbox;
	 * matching is by text, so every header with that text changes.
	 */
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

	/**
	 * Finds the select header whose shown text equals categoryName and shows text in its
	 * sub-header, or hides the sub-header when text is empty.
	 */
	private void setSelectSubHeaderText(String text, String categoryName){

		LinearLayout lay = (LinearLayout) findViewById(R.id.things_query_items_container);

		View childView;

		for(int i = 0; i < lay.getChildCount(); i++){
			childView = lay.getChildAt(i);
			if(childView.getTag() != null)
				if(((String)childView.getTag()).contentEquals("select_header")){
					if(((TextView)childView.findViewById(R.id.things_query_select_row_header)).getText().toString().contentEquals(categoryName)){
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

	/**
	 * Same lookup for multiple headers, tagged "header"; callers pass the display text from
	 * name_store, which is compared with the header's shown text.
	 */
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
	 * Reads the header text from the clicked header's view and flips the first container whose
	 * name_store tag equals it between GONE and VISIBLE, returning the new state. When no
	 * container matches, nothing changes and GONE is returned.
	 */
	private int toggleListVisibility(View v, int ID) {
		String categoryName = ((TextView) v.findViewById(ID)).getText().toString();

		LinearLayout lay = (LinearLayout) findViewById(R.id.things_query_items_container);
		View childView;
		int listViewState = View.GONE;

		for(int i = 0; i < lay.getChildCount(); i++){
			childView = lay.getChildAt(i);
			// The class check skips views whose name_store tag is absent or not a String, such as
			// the item rows.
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

	/**
	 * Has the public void (View) signature Android needs for an android:onClick handler; toggles
	 * the item container and mirrors the result on the header's collapse checkbox.
	 */
	public void selectHeaderHandler(View v){


		int ID = R.id.things_query_select_row_header;

		int listViewState = this.toggleListVisibility(v, ID); 

		CheckBox box = (CheckBox) v.findViewById(R.id.things_query_select_row_header_collapse_CheckBox);

		if(listViewState == View.VISIBLE){
			box.setChecked(true);
		}else if(listViewState == View.GONE){
			box.setChecked(false);
		}

	}

	/**
	 * Multiple headers only toggle their container; their collapse checkbox follows whether any
	 * item is checked, through setMultipleHeaderToggleState.
	 */
	public void multipleHeaderHandler(View v){
		
		int ID=R.id.things_query_multiple_row_header;
		
		toggleListVisibility(v,ID);
	
	}
	
	/**
	 * A tap anywhere on a boolean row acts as a tap on its checkbox; performClick toggles it and
	 * runs its listeners.
	 */
	public void booleanHeaderClickHandler(View v) {
		
		CheckBox check = (CheckBox)v.findViewById(R.id.things_query_boolean_row_checkBox);		
		check.performClick();
		
	}
	
	
	/**
	 * A tap on a multiple item row toggles its checkbox, which runs the header-sync listener set
	 * in showQueryUI.
	 */
	public void multipleRowItemHandler(View v){
		
		CheckBox check = (CheckBox)v.findViewById(R.id.things_query_multiple_row_checkBox);		
		check.performClick();
		
	}
	
	/**
	 * A tap on a select item row toggles its checkbox, which runs the single-choice listener set
	 * in showQueryUI.
	 */
	public void selectRowItemHandler(View v){

		CheckBox check = (CheckBox)v.findViewById(R.id.things_query_select_row_checkBox);		
		check.performClick();

	}

	/**
	 * Routes a tap on another view to the search button; its click listener exists only after
	 * showQueryUI has run.
	 */
	public void searchButtonHandler(View v){

		ImageButton search = (ImageButton)findViewById(R.id.things_query_search_bottom);
		search.performClick();

	}


	/**
	 * Turns each server Thing into the BaseThingObject subclass its type string names, keeping
	 * server order; each constructor resolves its fields against the shared master property list.
	 */
	public ArrayList<BaseThingObject>  parseThingTypes(ThingsList thingsInsideMessenger, Properties masterPropertiesList){

		/* this comes back from the server as thing[ {thing} {thing} {thing} ], but thankfully we've got
		 * an automatically generated java object we can work with to get what we actually want:
		 * {things} {things} {things} */
		ArrayList<BaseThingObject> parsedThings = new ArrayList<BaseThingObject>();
		List<Property> masterPropList = masterPropertiesList.getItem();
		for (Thing childThing : thingsInsideMessenger.getItem()){
			String childType = childThing.getType();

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
				// Unknown types are only logged, so the result can be shorter than the server's
				// list.
				Log.e(this,"Tried to parse a ThingType we didnt understand: " + childType);
			}
		}
		return parsedThings;
	}

	/**
	 * Pairs each of a thing's properties with its master entry: the id gives the name, and the
	 * name gives display text and type.
	 */
	private List<ParsedProperty> parseProperties(List<Property> masterProperties, List<Property> thingProperties){
		List<ParsedProperty> l = new ArrayList<ParsedProperty>();

		for(Property prop : thingProperties){

			ParsedProperty p = new ParsedProperty();
			p.value = prop.getValue();
			// An id without a master entry yields " ", which findInfoInsideMaster matches only if
			// a master property carries that name, so such a property is normally dropped below.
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

	/**
	 * Clears the nutrition table left from the previously shown menu item; a missing table is
	 * ignored.
	 */
	private void emptyMenuContentTableInfo() {
		
		TableLayout menuContent = (TableLayout)findViewById(R.id.things_menu_contents_fact_container);
		if (menuContent != null)
			menuContent.removeAllViews();
	
	}

	/**
	 * Exact, case-sensitive membership test; fillMenuContentFields checks each JSON key with it
	 * before reading, so a missing key hides its view instead of throwing.
	 */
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
	
		// id is the position picked in the menu dialog, which equals the index in the menu array
		// because ThingPlace built the dialog's names from items 0, 1, 2 and so on in order.
		emptyMenuContentTableInfo();
		
		// The menu JSON sits in the tag of the row given MENU_CONTENT_ACTION_BAR_VIEW_ID in
		// ThingPlace.showDetailPage; the local jsonString below shadows the query field of the
		// same name.
		LinearLayout layoutContainer = (LinearLayout)findViewById(R.id.things_menu_contents_layout_container);
				
		//get the string from the activity tag, and parse it back into a JSON tokener
		String jsonString = (String)findViewById(MENU_CONTENT_ACTION_BAR_VIEW_ID).getTag();
		Log.d(this, "string: " + jsonString);
		JSONTokener jsonMenuString = new JSONTokener(jsonString);
		
		try {

			//make into an array of json objects 
			JSONArray menu = (JSONArray)jsonMenuString.nextValue();

			// get the item that has been clicked to get
			JSONObject item = menu.getJSONObject(id);
			
			/* get the different names */
			JSONArray itemNames = item.names();
			// The item's key names are collected so hasString can test which fields this item has.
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
			// special_request and display_notes keep their HTML styling as a Spanned, while name
			// and desc are flattened to plain strings.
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
			// The first row is inflated before the loop; each later row is inflated when the one
			// before is closed.
			TableRow tableRow = (TableRow)inflater.inflate(R.layout.things_menu_table_row, null);
			TableLayout tableLayout = (TableLayout)findViewById(R.id.things_menu_contents_fact_container);
			// An item without "nutrition_facts" gets an empty table.
			JSONArray nutritionFacts = hasString(nameArrayList, "nutrition_facts") ? item.getJSONArray("nutrition_facts") : new JSONArray();
			// Each fact is an object with one key, such as {"fat":"3g"}: the first key name
			// becomes the label and its value the text.
			for (int foodFactIndex = 0; foodFactIndex < nutritionFacts.length(); foodFactIndex++) {

				//create the name and value from nutrition name applying inflating menu_table_row
				JSONObject aNutritionFact = nutritionFacts.getJSONObject(foodFactIndex);
				// names().getString(0) takes the first key; any extra keys in the same fact object
				// are not shown.
				String nutritionFactName = aNutritionFact.names().getString(0);
				String nutritionFactValue = aNutritionFact.getString(nutritionFactName);
				Log.d(this, "name: " + nutritionFactName);
				View tableCell = inflateTableCell(inflater, nutritionFactName, nutritionFactValue, tableRow);
				
				if (rowBackgroundToggle)
					tableCell.setBackgroundResource(R.drawable.things_menu_row_odd_background);
				else
					tableCell.setBackgroundResource(R.drawable.things_menu_row_even_background);
				
				LinearLayout.LayoutParams rowLp = (LinearLayout.LayoutParams)tableCell.getLayoutParams();
				// Cells go two per row: the left cell, at an even index, gets the right margin
				// that separates it from its neighbour, and every cell gets a bottom margin.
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
					// An odd index closes a full row and flips the background for the next. With
					// three facts, index 0 starts row one, index 1 closes it, and index 2, the
					// last, closes row two alone; row one gets the odd background and row two the
					// even one.
					tableLayout.addView(tableRow);
					tableRow = (TableRow)inflater.inflate(R.layout.things_menu_table_row, null);
					rowBackgroundToggle = !rowBackgroundToggle;
				} else if (foodFactIndex == nutritionFacts.length() - 1) {
					tableLayout.addView(tableRow);
				}
			}
			
			// Shown only after every field is filled; a JSONException skips this line and leaves
			// the panel as it was.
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
		
		// Inflated against the row without attaching, which gives it TableRow.LayoutParams, a
		// subclass of the LinearLayout.LayoutParams the caller casts to before setting margins and
		// adding it.
		View toReturn = inflater.inflate(R.layout.things_menu_table_cell, row, false);
		
		((TextView) toReturn.findViewById(R.id.things_menu_table_cell_value_name)).setText(valueName);
		((TextView) toReturn.findViewById(R.id.things_menu_table_cell_value)).setText(value);
			
		return toReturn;
	}

	/**
	 * If this module is configured to instantly show the tag list on load, it will...
	 */
	private boolean isFilterForced(){

		// Flag 4 shows the query button frame. With categories known, flag 2 shows it only when
		// there are none and flag 3 opens the form by clicking the query button when there are
		// some; with categories still null the frame is shown. Returns true only when the form was
		// opened.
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
	 * Children 0 and 1 of the flipper are the list and the filter form, so detail pages start at
	 * 2: THING_PERSON (0) maps to 2 and THING_TIVOL_EVENT (10) to 12.
	 */
	private int getViewFlipperNumber(int thingType)
	{
		return thingType + 2;
	}

	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		Dialog dialog;
		switch(id) {
		// Builds a one-choice list dialog from the Bundle; picking an entry fills the menu panel
		// for that index, and both picking and cancelling call removeActivityDialog for this id.
		case MENU_CONTENTS_DIALOG:
			{
				Log.d(this, "" + args.getStringArray("menuItemNames"));
				Log.d(this, "size" + args.getStringArray("menuItemNames").length);
				AlertDialog.Builder builder = new AlertDialog.Builder(ThingsModule.this);
				builder.setTitle(args.getString("title"));
				builder.setItems(args.getStringArray("menuItemNames"), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int item) {
					
						fillMenuContentFields(item);
					
						removeActivityDialog(MENU_CONTENTS_DIALOG);
					
					}

				});
				
				builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {

						removeActivityDialog(MENU_CONTENTS_DIALOG);

					}

				}
			    );
				
				dialog = builder.create();
				break;
			}
		default:
			// Every other dialog id is handled by BaseModule.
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

		// Each thing type fills its own detail page through showDetailPage, so no type switch is
		// needed here.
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
		// The first master entry whose name equals the field name wins; the array holds its id as
		// text, its display name and its type, in that order, and null means no entry has that
		// name.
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

		return null;

	}

	/**
	 * Linear search by id; an id with no entry yields " " (one space), never null. An empty master
	 * list is only logged and also yields " ".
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

	/**
	 * Returns null for a null layout, so callers check the result, as
	 * addRedirectButtonsFromProperties does.
	 */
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

		// Only properties of type "module_link" become buttons; their value is JSON in which
		// "button_copy" is the label and "info" holds the target "module" number and its "query"
		// object.
		for(ParsedProperty p : plist) {
			if(p.type.equals("module_link")){
				try {
					// A JSONException for one property is printed and the loop moves on to the
					// next property.
					JSONObject json = new JSONObject(p.value);
					ThingButton b = this.createAndAddThingButtonToLayout(layout);
					if(b == null){
						Log.e(this,"Unable to add redirect button : bad layout");
						continue;
					}
					b.setIconViaResource(R.drawable.things_detail_actionbar_map);
					b.setLabelText(json.getString("button_copy"));
					// Both values are read once when the button is built and captured by the click
					// listener.
					final JSONObject queryData = json.getJSONObject("info").getJSONObject("query");
					final int moduleNumber = json.getJSONObject("info").getInt("module");
					b.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The result intent carries the module number and the query as text,
							// and this activity finishes so whatever started it for a result
							// receives the request; onCreate of this class reads an extra under
							// the same "query" key.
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
	 * Rebuilds thingData from listThingInThreeMonth: each ThingEvent is listed under every day
	 * from its start day to its end day, both included. Days are parsed from yyyy-MM-dd in the
	 * default zone, so keys are local midnights like the dates ThingsInDayAsyncTask looks up.
	 */
	private void importToThingData() {

		 thingData = new HashMap<Date, ArrayList<BaseThingObject>>();

		 SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		 for (int i = 0; i < listThingInThreeMonth.size(); ++i) {
		  BaseThingObject temp = listThingInThreeMonth.get(i);
		  if (temp instanceof ThingEvent) {
		   ThingEvent event = (ThingEvent)temp;
		   try {
		    // The start and end values are turned into yyyy-MM-dd text by convertAndParseTime and
		    // parsed back; both are converted before anything is stored, so an event whose start
		    // or end fails to parse is left out whole.
		    String startFormatDay = this.convertAndParseTime(event.getStartDate().getPropertyValue(), "yyyy-MM-dd");
		    Date startdate = formatter.parse(startFormatDay);
		    String endFormatDay = this.convertAndParseTime(event.getEndDate().getPropertyValue(), "yyyy-MM-dd");
		    Date enddate = formatter.parse(endFormatDay);
		    ArrayList<BaseThingObject> baseThing = thingData.get(startdate);
			if (baseThing == null) {
			 baseThing = new ArrayList<BaseThingObject>();
			 thingData.put(startdate, baseThing);
			}
			baseThing.add(event);
			// add the event to every following day up to and including the end date
			Date tomorrow = getTomorrow(startdate);
			// An event starting on day 3 and ending on day 5 of a month is listed under days 3, 4
			// and 5; when the end is before the start, the event appears under its start day only.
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
	 * Adds one calendar day in the default zone, crossing month and year ends; Calendar.add keeps
	 * the wall-clock time, so a local midnight stays a local midnight across daylight-saving
	 * changes.
	 */
	private Date getTomorrow(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.add(Calendar.DAY_OF_YEAR, 1);
		Date tomorrow = cal.getTime();
		return tomorrow;
	}
	
	/**
	 * Returns a copy, so the caller may keep it while a reload replaces thingData; a null index or
	 * a day without events gives an empty list. The date must be a local midnight to match a key.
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
	 * True when the first yyyy-MM-dd date is the same day as the second or later, false when it is
	 * earlier or when either string fails to parse.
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
		    // Calendar.equals also compares zone and calendar settings; both calendars are set up
		    // the same way here, so only the instant decides.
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
	 * Builds a query from the 1st of the month before to day 31 of the month after, without zero
	 * padding; month is 1-based. For month 6 of year Y it gives start "Y-5-1" and end "Y-7-31",
	 * and for month 12 the end moves into the next year as "(Y+1)-1-31".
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

    /**
     * Item of the "tivol_event" type; unlike ThingEvent it reads plain "name", "street.1", "city"
     * and similar keys, and builds its own list cell through inflateAndSetupCell.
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
    		
    		// Flips to the THING_TIVOL_EVENT page and clears its containers; the page shares
    		// ThingEvent's background and several event view ids.
    		detailScreenPreparation(THING_TIVOL_EVENT, R.id.things_detail_tivol_events_actionbar_container, R.id.things_detail_tivol_events_headed_extra_info_container, R.drawable.things_event_background, R.id.things_detail_event_background_icon);
						
			ScrollView thingsEventParentView = (ScrollView)findViewById(R.id.things_detail_tivol_event_scroll_container);

			LinearLayout headedInfoContainer = (LinearLayout)thingsEventParentView.findViewById(R.id.things_detail_tivol_events_headed_extra_info_container);
			
			LinearLayout actionbarContainer = (LinearLayout)thingsEventParentView.findViewById(R.id.things_detail_tivol_events_actionbar_container);
			
			setDetailSimpleTextView(getEventName(), R.id.things_detail_tivol_event_name, thingsEventParentView);
			
			// A wide image replaces the square thumbnail; without one the wide view is hidden.
			if(getWideThumbnailURL().getPropertyValue() != null)
			{
				testViewVisibility(R.id.things_event_detail_thumbnail, View.GONE);
				
				setDetailThumbnail(getWideThumbnailURL(), R.id.things_detail_event_wide_thumbnail, thingsEventParentView);
			}
			else
				testViewVisibility(R.id.things_detail_event_wide_thumbnail, View.GONE);
			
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
			
			try {
					// Only the start is shown, as "MMM dd"; a bad value hides the row, which has
					// not been added yet.
					String start = convertAndParseTime(getStartDate().getPropertyValue(), "MMM dd");
					setTextViewText(R.id.things_detail_bolded_row_content, start, boldedStart);
					setTextViewText(R.id.things_detail_bolded_row_header, getStartDate().getPropertyDisplay() + ":", boldedStart);
					headedInfoContainer.addView(boldedStart);
					
			} catch (ParseException e) {
				e.printStackTrace();
			
				testViewVisibility(boldedStart, View.GONE);

			}
			
			//Actionbar Section
			
			String addressInfo = buildMapsString(getStreetLineOne(), getStreetLineTwo(), getCity(), getState(), getZip());
			
			Log.d(this, "Address string: " + addressInfo);
			
			// A map row is added only when some address part is present; its tag keeps the address
			// for the click handler, which passes it to openMapsActivity.
			if(!addressInfo.contentEquals(""))
			{
				//Map view actionbar item
				View mapsActionBar = inflater.inflate(R.layout.things_detail_actionbar, actionbarContainer, false);
				
				ImageView mapsIconView = (ImageView)mapsActionBar.findViewById(R.id.things_detail_actionbar_icon);
				mapsIconView.setImageResource(R.drawable.things_detail_actionbar_map);
				
				setTextViewText(R.id.things_detail_actionbar_text_context, "Map View", mapsActionBar);
								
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
			
			// RSVP, phone, email and tickets rows follow in this order, each only when its value
			// is present.
			populateActionbarContainer(actionbarContainer, inflater, getRsvpURL(), getMainPhone(), getEmail(), getTickets());
    	}
    	
    
    	/**
    	 * Inflates the cell only when asked and tags it with THING_TIVOL_EVENT so the adapter
    	 * reuses it only for this type; the fields are filled on every call.
    	 */
    	@Override
    	View inflateAndSetupCell(ThingsModuleListAdapter adapter, LayoutInflater layoutInflater, View view, boolean shouldInflate)
    	{
    		if(shouldInflate)
    		{
    			view = layoutInflater.inflate(R.layout.things_list_item_tivol_event, null);
    			view.setTag(Integer.valueOf(THING_TIVOL_EVENT));
    		}
    		
    		adapter.setListItemTextView(eventName, R.id.things_list_view_item_event_name, view);
    		
    		// The start appears in the cell as "MMM dd"; a parse failure is only printed.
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
    	 * Each field is resolved by property name against the master list; a name missing from the
    	 * master list gives an empty container, never null.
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
     * Guide items carry only a name, a long description and a wide image, shown as a tile.
     */
    public class ThingTivolGuide extends BaseThingObject {
    	private ThingsDataContainer name;
    	private ThingsDataContainer description;
    	private ThingsDataContainer imageSquareLarge;
    		
    	public ThingTivolGuide(List<Property> masterPropertiesList, Thing thingToParse)
    	{
    		List<Property> propertiesOfThingToParse = thingToParse.getProperties().getItem();
    		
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
    		// The "image.url.wide" value fills the field named imageSquareLarge, which is shown as
    		// the tile thumbnail.
    		imageSquareLarge = returnFieldWithName("image.url.wide", masterPropertiesList, propertiesOfThingToParse);
    	}
    		
    	@Override
    	void showDetailPage()
    	{			detailScreenPreparation(THING_TIVOL_GUIDE, -1, -1, R.drawable.things_place_background, R.id.things_detail_place_background_icon);
    	
				// The guide page has no action bar or extra-info container, hence the -1 ids that
				// tell cleanUpPreviousData to skip them.
				ScrollView thingDetailView = (ScrollView)findViewById(R.id.things_detail_tivol_guide_scroll_container);

				setDetailSimpleTextView(name, R.id.things_detail_tivol_guide_name, thingDetailView);
    		
				// The description view is filled only when the container holds a value.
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
    			if(m_isTileView) //tile view
    				view = layoutInflater.inflate(R.layout.things_tile_item_tivol_guide, null);
    			
    			view.setTag(Integer.valueOf(THING_TIVOL_GUIDE));
    		}
    		
    		if(m_isTileView)
    		{
    			adapter.setListViewThumbnail(imageSquareLarge, R.id.things_list_view_item_thumbnail, view);
    		}
    		
    		return view;
    	}
    }
    
    /**
     * Designer items reuse the person detail views inside their own scroll container, and keep all
     * parsed properties so module_link entries become redirect buttons.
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
			// Looked up before detailScreenPreparation; findViewById does not depend on the shown
			// child, so this order works.
			ScrollView thingPersonParentView = (ScrollView)findViewById(R.id.things_detail_tivol_designer_scroll_container);

    		detailScreenPreparation(THING_TIVOL_DESIGNER, -1, -1, R.drawable.things_person_background, R.id.things_detail_person_background_icon);
    		
    		TextView nameField = (TextView)thingPersonParentView.findViewById(R.id.things_detail_person_name);
			nameField.setText(getName().getPropertyValue());
			
			// The wide image view is always hidden for designers; the square image is shown when
			// present.
			testViewVisibilityWithParent(thingPersonParentView, R.id.things_detail_person_wide_thumbnail, View.GONE);
			
			if(getThumbnailURL().getPropertyValue() != null)
				setDetailThumbnail(getThumbnailURL(), R.id.things_detail_person_thumbnail, thingPersonParentView);
			else
				testViewVisibilityWithParent(thingPersonParentView, R.id.things_detail_person_thumbnail, View.GONE);
			
			 TextView bioTextView = (TextView)thingPersonParentView.findViewById(R.id.things_detail_person_bio);
			setDetailSimpleTextView(getDescription(), bioTextView);
			
			
			//Inflate Actionbar
			LinearLayout actionBarContainer = (LinearLayout)thingPersonParentView.findViewById(R.id.things_detail_tivol_designer_linear);
			testViewVisibility(actionBarContainer, View.VISIBLE);
			// Cleared here because -1 was passed for the action bar, so cleanUpPreviousData did
			// not clear it; without this, rows from an earlier designer would remain.
			actionBarContainer.removeAllViews();
			LayoutInflater inflater = ThingsModule.this.getLayoutInflater();
			
			// The website row comes first, then one redirect button per module_link property.
			populateActionbarContainer(actionBarContainer, inflater, getWebsite());
			addRedirectButtonsFromProperties(parsedProperties, actionBarContainer);
    	}
    	
    	@Override
    	View inflateAndSetupCell(ThingsModuleListAdapter adapter, LayoutInflater layoutInflater, View view, boolean shouldInflate)
    	{
    		if(shouldInflate)
    		{
    		
    			view = layoutInflater.inflate(R.layout.things_list_item_tivol_designer, null);
    			view.setTag(Integer.valueOf(THING_TIVOL_DESIGNER));
    		}
    		
    		// The list cell shows only the wide image.
    		adapter.setListViewThumbnail(getWideThumbnailURL(), R.id.things_list_view_item_thumbnail, view);
    		
			return view;
    	}
    	
    	public ThingTivolDesigner(List<Property> masterPropertiesList, Thing thingToParse)
    	{
    		List<Property> propertiesOfThingToParse = thingToParse.getProperties().getItem();
    		// All properties are parsed once here for the redirect buttons on the detail page.
    		parsedProperties = parseProperties(masterPropertiesList, propertiesOfThingToParse);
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
     * Product items have both a tile and a list cell layout; the tile shows the small image, the
     * name and the price.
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
    		parsedProperties = parseProperties(masterPropertiesList, propertiesOfThingToParse);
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

    		detailScreenPreparation(THING_TIVOL_PRODUCT, R.id.things_detail_place_actionbar_container, R.id.things_detail_tivol_product_headed_extra_info_container, R.drawable.things_place_background, R.id.things_detail_place_background_icon);
    		
    		ScrollView thingDetailView = (ScrollView)findViewById(R.id.things_detail_tivol_product_scroll_container);
    		
    		setDetailSimpleTextView(this.name, R.id.things_detail_tivol_product_name, thingDetailView);
    		
    		// The large image view is hidden first, and setDetailThumbnail shows it again only
    		// when the container holds a URL.
    		if(imageSquareLarge != null)
    		{
    			testViewVisibility(R.id.things_detail_tivol_large_image, View.GONE);
    			setDetailThumbnail(imageSquareLarge, R.id.things_detail_tivol_large_image, thingDetailView);
    		}
    		else
    		{
    			testViewVisibility(R.id.things_detail_tivol_large_image, View.GONE);
    		}
    		
    		if(description.getPropertyValue() != null)
    		{
    			setDetailSimpleTextView(description, R.id.things_detail_place_description, thingDetailView);
    		}
    		
    		LinearLayout actionBarContainer = (LinearLayout)thingDetailView.findViewById(R.id.things_detail_tivol_product_linear);
    		testViewVisibility(actionBarContainer, View.VISIBLE);
    		// Cleared before the redirect buttons go in, so buttons from an earlier product do not
    		// remain.
    		actionBarContainer.removeAllViews();

    		addRedirectButtonsFromProperties(parsedProperties, actionBarContainer);
    		
    		LayoutInflater inflater = (LayoutInflater)ThingsModule.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    		LinearLayout extraInfoContainer =  (LinearLayout)thingDetailView.findViewById(R.id.things_detail_tivol_product_headed_extra_info_container);    		
    		// Price, metals, stones, gender and product id become bold rows in this order, each
    		// only when present.
    		populateBoldedContainer(extraInfoContainer, inflater, price, metals, stones, gender, tivolProduct);
    	}
    	
    	@Override
    	View inflateAndSetupCell(ThingsModuleListAdapter adapter, LayoutInflater layoutInflater, View view, boolean shouldInflate)
    	{
    		if(shouldInflate)
    		{
    			// The tile or list layout is chosen once at inflation, following m_isTileView.
    			if(m_isTileView) //tile view
    				view = layoutInflater.inflate(R.layout.things_tile_item_tivol_product, null);
    			else
    				view = layoutInflater.inflate(R.layout.things_list_item_tivol_product, null);
    			
    			view.setTag(Integer.valueOf(THING_TIVOL_PRODUCT));
    		}
    		
    		if(m_isTileView)
    		{
    			adapter.setListViewThumbnail(imageSquareSmall, R.id.things_list_view_item_thumbnail_ref, view);

    			adapter.setListItemTextView(name, R.id.things_tile_view_item_tivol_product_name, view);
    			
    			// INVISIBLE rather than GONE keeps the price's space, so tiles with and without a
    			// price line up.
    			if(price != null && price.getPropertyValue() != null)
    			{
    				adapter.setListItemTextView(price, R.id.things_tile_view_item_tivol_product_price, view);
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

    /* ********* Site Property Definitions ********* */
    public class ParsedProperty {
        /**
         * name is the master property name, type its master type (such as "module_link" or
         * "phone"), value the thing's raw value and display the label.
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
         * All properties are kept for the redirect buttons added at the end of the detail page.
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

        @Override
        void showDetailPage() {
            // Store detail page: name, featured badge, image, address and map button, description,
            // contact rows, then redirect buttons.
            detailScreenPreparation(THING_TIVOL_STORE, R.id.things_detail_tivol_store_actionbar_container, R.id.things_detail_tivol_store_headed_extra_info_container,
                    R.drawable.things_place_background, R.id.things_detail_tivol_store_background_icon);

            ScrollView thingsPlaceParentView = (ScrollView) findViewById(R.id.things_detail_tivol_store_scroll_container);
            LinearLayout layout = (LinearLayout) thingsPlaceParentView.findViewById(R.id.things_detail_tivol_store_headed_extra_info_container);
            LinearLayout actionbarContainer = (LinearLayout) thingsPlaceParentView.findViewById(R.id.things_detail_tivol_store_actionbar_container);

            // Name, then the featured flag if it exists (FIRST)
            setDetailSimpleTextView(getName(), R.id.things_detail_tivol_store_name, thingsPlaceParentView);

            // The featured badge shows only for the exact value "true".
            if ((getFeatured().getPropertyValue() != null) && (getFeatured().getPropertyValue().contentEquals("true"))) {
                testViewVisibility(R.id.things_detail_tivol_store_featured_imageview, View.VISIBLE);
            } else {
                testViewVisibility(R.id.things_detail_tivol_store_featured_imageview, View.GONE);
            }

            // Add Thumbnail if it exists(SECOND)
            if (getWideThumbnailURL().getPropertyValue() != null) {
                // The wide image comes first; the square thumbnail is used only when no wide image
                // exists, and the unused image view is hidden.
                testViewVisibility(R.id.things_detail_tivol_store_thumbnail, View.GONE);
                setDetailThumbnail(getWideThumbnailURL(), R.id.things_detail_tivol_store_wide_thumbnail, thingsPlaceParentView);
            } else {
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
            // An empty address text hides the address view rather than showing a blank line.
            if (!addressInfo.contentEquals("")) {
                setTextViewText(R.id.things_detail_tivol_store_address, addressInfo);
            } else {
                testViewVisibility(R.id.things_detail_tivol_store_address, View.GONE);
            }

            // Build up the address string for the maps URL
            String addressInfoActionbar = buildMapsString(getStreetLineOne(), getStreetLineTwo(), getCity(), getState(), getZip());
            Log.d(this, " Place Address string: " + addressInfoActionbar);
            if (!addressInfoActionbar.contentEquals("")) { // our addressbar data container for maps URL
                ParsedProperty mapProperty = new ParsedProperty();

                // The map button is already added to the action bar container when this returns;
                // its tag holds the maps string for the click handler.
                ThingButton b = createAndAddThingButtonToLayout(actionbarContainer);

                b.setIconViaResource(R.drawable.things_detail_actionbar_map);

                b.setLabelText("Map View");
                b.setTag(addressInfoActionbar);

                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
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

            List<Property> propertiesOfThingToParse = thingToParse.getProperties().getItem();
            parsedProperties = parseProperties(masterPropertiesList, propertiesOfThingToParse);

            boolean debug = false;
            if (debug) {
                for (ParsedProperty p : parsedProperties) {
                    Log.e("DEBUG", "ThingTovilStore() : " + p.name + "[" + p.type + "] = " + p.value + " (" + p.display + ")");
                }
            }


            // Store keys: the square image is "thumbnail" and the wide one "image.url.wide"; the
            // remaining keys match ThingPlace's.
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
            area = returnFieldWithName("areas", masterPropertiesList, propertiesOfThingToParse);
            amenities = returnFieldWithName("amenities", masterPropertiesList, propertiesOfThingToParse);
            pricePoint = returnFieldWithName("pricepoint", masterPropertiesList, propertiesOfThingToParse);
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
     * Drink items, built for both "menu-wine" and "menu-beer" things.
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

        @Override
        void showDetailPage() {
            // Drink page: name, featured badge, image, up to nine bold rows, description, and a
            // website row.
            detailScreenPreparation(THING_DRINK, R.id.things_detail_drink_actionbar_container, R.id.things_detail_drink_headed_extra_info_container,
                    R.drawable.things_drink_background, R.id.things_detail_drink_background_icon);

            ScrollView thingsDrinkParentView = (ScrollView) findViewById(R.id.things_detail_drink_scroll_container);
            LinearLayout headedInfoContainer = (LinearLayout) thingsDrinkParentView.findViewById(R.id.things_detail_drink_headed_extra_info_container);
            LinearLayout actionbarContainer = (LinearLayout) thingsDrinkParentView.findViewById(R.id.things_detail_drink_actionbar_container);

            // Name, then the featured flag if it exists (FIRST)
            setDetailSimpleTextView(getName(), R.id.things_detail_drink_name, thingsDrinkParentView);

            // The featured badge shows only for the exact value "true".
            if ((getFeatured().getPropertyValue() != null) && (getFeatured().getPropertyValue().contentEquals("true"))) {
                testViewVisibility(R.id.things_detail_drink_featured_imageview, View.VISIBLE);
            } else {
                testViewVisibility(R.id.things_detail_drink_featured_imageview, View.GONE);
            }

            // Add Thumbnail if it exists(SECOND)
            if (getWideThumbnailURL().getPropertyValue() != null) {
                // Wide image first, square thumbnail as fallback, the unused view hidden.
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

            List<Property> propertiesOfThingToParse = thingToParse.getProperties().getItem();

            // Drink, menu and wishlist items read their name from "name.item" and their wide image
            // from "thumbnail.wide".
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
     * Menu items: name, images, flags, price and contact fields.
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

        @Override
        void showDetailPage() {

            // Menu page: name, featured badge, image, a price row, description, then phone and
            // website rows.
            detailScreenPreparation(THING_MENU, R.id.things_detail_menu_actionbar_container, R.id.things_detail_menu_headed_extra_info_container,
                    R.drawable.things_menu_background, R.id.things_detail_menu_background_icon);

            ScrollView thingsMenuParentView = (ScrollView) findViewById(R.id.things_detail_menu_scroll_container);
            LinearLayout headedInfoContainer = (LinearLayout) thingsMenuParentView.findViewById(R.id.things_detail_menu_headed_extra_info_container);
            LinearLayout actionbarContainer = (LinearLayout) thingsMenuParentView.findViewById(R.id.things_detail_menu_actionbar_container);

            // Name, then the featured flag if it exists (FIRST)
            setDetailSimpleTextView(getName(), R.id.things_detail_menu_name, thingsMenuParentView);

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

            // The price is the only bold row on a menu page.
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

            List<Property> propertiesOfThingToParse = thingToParse.getProperties().getItem();

            // "name.item" rather than "name", as for drinks and wishlist items.
            name = returnFieldWithName("name.item", masterPropertiesList, propertiesOfThingToParse);

            thumbnailURL = returnFieldWithName("thumbnail", masterPropertiesList, propertiesOfThingToParse);
            wideThumbnailURL = returnFieldWithName("thumbnail.wide", masterPropertiesList, propertiesOfThingToParse);

            featured = returnFieldWithName("featured", masterPropertiesList, propertiesOfThingToParse);
            glutenFree = returnFieldWithName("gluten", masterPropertiesList, propertiesOfThingToParse);
            vegetarian = returnFieldWithName("vegetarian", masterPropertiesList, propertiesOfThingToParse);

            price = returnFieldWithName("price", masterPropertiesList, propertiesOfThingToParse);
            description = returnFieldWithName("description", masterPropertiesList, propertiesOfThingToParse);
            mainPhone = returnFieldWithName("main", masterPropertiesList, propertiesOfThingToParse);
            website = returnFieldWithName("website", masterPropertiesList, propertiesOfThingToParse);

        }
    }

	/**
	 * Wishlist items: name, address, images, description, categories, price point and contact
	 * fields.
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


            // Wishlist page: name, image, address with a map row labelled "Map", two bold rows,
            // description, then phone and website rows.
            detailScreenPreparation(THING_WISHLIST, R.id.things_detail_wishlist_actionbar_container, R.id.things_detail_wishlist_headed_extra_info_container, R.drawable.things_wishlist_background, R.id.things_detail_wishlist_background_icon);
            ScrollView thingsWishlistParentView = (ScrollView) findViewById(R.id.things_detail_wishlist_scroll_container);


            LinearLayout headedInfoContainer = (LinearLayout) thingsWishlistParentView.findViewById(R.id.things_detail_wishlist_headed_extra_info_container);
            LinearLayout actionbarContainer = (LinearLayout) thingsWishlistParentView.findViewById(R.id.things_detail_wishlist_actionbar_container);

            setDetailSimpleTextView(getName(), R.id.things_detail_wishlist_name, thingsWishlistParentView);

            // Wide image first, square thumbnail as fallback, the unused view hidden.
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
            if (!addressInfo.contentEquals("")) {
                setTextViewText(R.id.things_detail_wishlist_address, addressInfo);
            } else {
                testViewVisibility(R.id.things_detail_wishlist_address, View.GONE);
            }

            String addressInfoActionbar = buildMapsString(getStreetLineOne(), getStreetLineTwo(), getCity(), getState(), getZip());

            Log.d(this, " Place Address string: " + addressInfoActionbar);
            // A map row is added only when some address part is present; its tag holds the maps
            // string for the click handler.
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

            // Categories and price point become bold rows when present.
            populateBoldedContainer(headedInfoContainer, inflater, getCategories(), getPricePoint());
            setDetailSimpleTextView(getDescription(), R.id.things_detail_wishlist_description, thingsWishlistParentView);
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

        public ThingWishlist(List<Property> masterPropertiesList, Thing thingToParse) {
            super();
            List<Property> propertiesOfThingToParse = thingToParse.getProperties().getItem();

            // The same address keys as ThingPlace ("street.1", "city", and so on), without the
            // ".event" suffix events use.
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
            mainPhone = returnFieldWithName("main", masterPropertiesList, propertiesOfThingToParse);
            website = returnFieldWithName("website", masterPropertiesList, propertiesOfThingToParse);


        }

    }


    /**
     * Place items; the only type serializedDataInListAdapter stores, and the only one that can
     * show a menu-contents dialog and an other-locations map.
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

        /**
         * Place page: name, featured badge, image, address, then action rows in this order: menu
         * contents, map, other locations, then contact and reservation rows.
         */
        @Override
        void showDetailPage() {

            //Setup ScrollView, and then set up and fill in LinearLayouts with inner views to include structure
            detailScreenPreparation(THING_PLACE, R.id.things_detail_place_actionbar_container, R.id.things_detail_place_headed_extra_info_container, R.drawable.things_place_background, R.id.things_detail_place_background_icon);
            ScrollView thingsPlaceParentView = (ScrollView) findViewById(R.id.things_detail_place_scroll_container);


            LinearLayout headedInfoContainer = (LinearLayout) thingsPlaceParentView.findViewById(R.id.things_detail_place_headed_extra_info_container);
            LinearLayout actionbarContainer = (LinearLayout) thingsPlaceParentView.findViewById(R.id.things_detail_place_actionbar_container);


            setDetailSimpleTextView(getName(), R.id.things_detail_place_name, thingsPlaceParentView);

            // The featured badge shows only for the exact value "true".
            if (getFeatured().getPropertyValue() != null && getFeatured().getPropertyValue().contentEquals("true")) {
                testViewVisibility(R.id.things_detail_place_featured_imageview, View.VISIBLE);
            } else {
                testViewVisibility(R.id.things_detail_place_featured_imageview, View.GONE);
            }

            Log.d(this, "thumb wide: " + getWideThumbnailURL());
            Log.d(this, "thumb sq: " + getThumbnailURL());

            // Wide image first, square thumbnail as fallback, the unused view hidden.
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


            // An empty address text hides the address view.
            String addressInfo = buildAddressTextBoxString(getStreetLineOne(), getStreetLineTwo(), getCity(), getState(), getZip());
            if (!addressInfo.contentEquals("")) {
                setTextViewText(R.id.things_detail_place_address, addressInfo);
            } else {
                testViewVisibility(R.id.things_detail_place_address, View.GONE);
            }


            // menu button, if menu contents exist
            if (menuContents.getPropertyValue() != null) {

                // The menu row gets the fixed id MENU_CONTENT_ACTION_BAR_VIEW_ID and the raw menu
                // JSON as its tag, both of which fillMenuContentFields relies on.
                View menuContentsActionBar = inflater.inflate(R.layout.things_detail_actionbar, actionbarContainer, false);
                menuContentsActionBar.setId(MENU_CONTENT_ACTION_BAR_VIEW_ID);

                Log.d(this, "setting: " + menuContents.getPropertyValue());
                menuContentsActionBar.setTag(menuContents.getPropertyValue());
                ImageView menuContentsActionbarImage = (ImageView) menuContentsActionBar.findViewById(R.id.things_detail_actionbar_icon);
                menuContentsActionbarImage.setImageResource(R.drawable.things_detail_actionbar_menus);

                setTextViewText(R.id.things_detail_actionbar_text_context, menuContents.getPropertyDisplay(), menuContentsActionBar);


                // The tag is parsed on each tap, so the dialog always reflects the JSON stored on
                // this row.
                menuContentsActionBar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.d(this, "menu button clicked: " + (String) v.getTag());
                        JSONTokener jsonMenuString = new JSONTokener((String) v.getTag());
                        ArrayList<String> names = new ArrayList<String>();
                        try {
                            JSONArray menuArray = (JSONArray) jsonMenuString.nextValue();

                            // read item names until the array runs out
                            boolean keepGoing = true;
                            // Names are read from index 0 upward until a getJSONObject or
                            // getString call throws, so the list stops at the first item without a
                            // "name"; each dialog position then equals its array index.
                            int itemNumber = 0;
                            while (keepGoing) {
                                try {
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
                        String[] menuItemsArray = new String[names.size()];
                        for (int i = 0; i < names.size(); i++) {
                            menuItemsArray[i] = names.get(i);
                            Log.d(this, "menu" + names.get(i));
                        }
                        dialogData.putStringArray("menuItemNames", menuItemsArray);

                        // The dialog title is the menu property's display label.
                        dialogData.putString("title", menuContents.getPropertyDisplay());
                        showDialog(MENU_CONTENTS_DIALOG, dialogData);
                    }
                });

                actionbarContainer.addView(menuContentsActionBar);

                // A things_menu_contents panel is added hidden right after the menu row.
                View contentInfo = inflater.inflate(R.layout.things_menu_contents, null);
                contentInfo.setVisibility(View.GONE);
                actionbarContainer.addView(contentInfo);
            }


            String addressInfoActionbar = buildMapsString(getStreetLineOne(), getStreetLineTwo(), getCity(), getState(), getZip());

            Log.d(this, " Place Address string: " + addressInfoActionbar);
            // A map row is added only when some address part is present.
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

            // The other-locations JSON and the place name travel as two keyed tags and are passed
            // on as extras named by the same string resources to ThingsOtherLocationsMapActivity.
            if (getOtherLocations().getPropertyValue() != null) {
                View otherLocationsActionBar = inflater.inflate(R.layout.things_detail_actionbar, actionbarContainer, false);
                otherLocationsActionBar.setTag(R.string.things_other_locations_json_str, getOtherLocations().getPropertyValue());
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
                        openOtherLocations.putExtra(getString(R.string.things_other_locations_json_str), jsonString);
                        openOtherLocations.putExtra(getString(R.string.things_other_locations_parent_name), parentName);
                        startActivity(openOtherLocations);

                    }
                });
                actionbarContainer.addView(otherLocationsActionBar);
            }


            // Types, area, amenities and price point become bold rows; contact and reservation
            // rows then follow the map rows in the order listed.
            populateBoldedContainer(headedInfoContainer, inflater, getTypes(), getArea(), getAmenities(), getPricePoint());
            setDetailSimpleTextView(getDescription(), R.id.things_detail_place_description, thingsPlaceParentView);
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
         * Rebuilds a place from the form saved by serializedDataInListAdapter, field by field.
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
         * Each field is resolved by property name against the master list; missing names give
         * empty containers, not null.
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
            menuContents = returnFieldWithName("menu.contents", masterPropertiesList, propertiesOfThingToParse);
            otherLocations = returnFieldWithName("other.locations", masterPropertiesList, propertiesOfThingToParse);
            pinColor = returnFieldWithName("pin.color", masterPropertiesList, propertiesOfThingToParse);
            email = returnFieldWithName("email", masterPropertiesList, propertiesOfThingToParse);

        }
    }

	/**
	 * An event thing with all of its corresponding values
	 */
	public class ThingEvent extends BaseThingObject {


		/**
		 * Event page: name, image, address, start and end rows, map row, three bold rows, three
		 * descriptions, then contact and reservation rows.
		 */
		@Override
		protected void showDetailPage()
		{
			// Flips to the THING_EVENT page and clears its action bar and extra-info containers.
			detailScreenPreparation(THING_EVENT, R.id.things_detail_events_actionbar_container,  R.id.things_detail_events_headed_extra_info_container, R.drawable.things_event_background, R.id.things_detail_event_background_icon);
			ScrollView thingsEventParentView = (ScrollView) ThingsModule.this.findViewById(R.id.things_detail_event_scroll_container);
						
				LinearLayout headedInfoContainer = (LinearLayout) thingsEventParentView.findViewById(R.id.things_detail_events_headed_extra_info_container);
				LinearLayout actionbarContainer = (LinearLayout) thingsEventParentView.findViewById(R.id.things_detail_events_actionbar_container);

				setDetailSimpleTextView(getEventName(), R.id.things_detail_event_name, thingsEventParentView);
				
					// Wide image first, square thumbnail as fallback, the unused view hidden.
					if(getWideThumbnailURL().getPropertyValue() != null)
					{
							ThingsModule.this.testViewVisibility(R.id.things_event_detail_thumbnail, View.GONE);
							setDetailThumbnail(getWideThumbnailURL(), R.id.things_detail_event_wide_thumbnail, thingsEventParentView);
					}
					else
					{
							ThingsModule.this.testViewVisibility(R.id.things_detail_event_wide_thumbnail, View.GONE);
					
														if(getThumbnailURL().getPropertyValue() != null)
														{												
																setDetailThumbnail(getThumbnailURL(), R.id.things_event_detail_thumbnail, thingsEventParentView);
														}
														else
														{
																ThingsModule.this.testViewVisibility(R.id.things_event_detail_thumbnail, View.GONE);
														}
								}
				
					// Event addresses use the ".event" keys, which still contain "street", "city"
					// and "state", so buildAddressTextBoxString lays them out like other
					// addresses.
					String addressInfoField = buildAddressTextBoxString(getStreetLineOne(), getStreetLineTwo(), getCity(), getState(), getZip());
					if(!addressInfoField.contentEquals("")){
							ThingsModule.this.setTextViewText(R.id.things_detail_event_address, addressInfoField);
					}
					else{
							ThingsModule.this.testViewVisibility(R.id.things_detail_event_address, View.GONE);	
					}	
					
					LayoutInflater inflater = (LayoutInflater) ThingsModule.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					View boldedStart = inflater.inflate(R.layout.things_detail_bolded_row, headedInfoContainer, false);
					View boldedEnd = inflater.inflate(R.layout.things_detail_bolded_row, headedInfoContainer, false);
					
					
						try {
								// Start and end are both converted to "M/dd/yy h:mm aa" before
								// either row is added, so a bad value in either adds neither row.
								String start = ThingsModule.this.convertAndParseTime(getStartDate().getPropertyValue(), "M/dd/yy h:mm aa");
								String end = ThingsModule.this.convertAndParseTime(endDate.getPropertyValue(), "M/dd/yy h:mm aa");
							
							ThingsModule.this.setTextViewText(R.id.things_detail_bolded_row_content, start, boldedStart);
							ThingsModule.this.setTextViewText(R.id.things_detail_bolded_row_header, getStartDate().getPropertyDisplay() + ":", boldedStart);
							headedInfoContainer.addView(boldedStart);
							ThingsModule.this.setTextViewText(R.id.things_detail_bolded_row_content, end, boldedEnd);
							ThingsModule.this.setTextViewText(R.id.things_detail_bolded_row_header, getEndDate().getPropertyDisplay() + ":", boldedEnd);
							headedInfoContainer.addView(boldedEnd);
								
						} catch (ParseException e) {
							e.printStackTrace();
							ThingsModule.this.testViewVisibility(boldedStart, View.GONE);
							ThingsModule.this.testViewVisibility(boldedEnd, View.GONE);
						}
						
					// The same address parts, joined for the maps call.
					String addressInfo = buildMapsString(this.getStreetLineOne(), this.getStreetLineTwo(), this.getCity(), this.getState(), this.getZip());		
					Log.d(this, "Address string: " + addressInfo);
					if(!addressInfo.contentEquals(""))
					{
						
						
						View mapsActionBar = inflater.inflate(R.layout.things_detail_actionbar, actionbarContainer, false);
						ImageView imageButton = (ImageView) mapsActionBar.findViewById(R.id.things_detail_actionbar_icon);
						imageButton.setImageResource(R.drawable.things_detail_actionbar_map);
						
						ThingsModule.this.setTextViewText(R.id.things_detail_actionbar_text_context, "Map View", mapsActionBar);
						mapsActionBar.setTag(addressInfo);
						mapsActionBar.setOnClickListener(new View.OnClickListener()
						{

							@Override
							public void onClick(View v) {
								String addressInfo = (String) v.getTag();
								ThingsModule.this.openMapsActivity(addressInfo);
							}											
						});
						actionbarContainer.addView(mapsActionBar);
					}
					
					// Types, area and amenities follow the date rows as bold rows.
					populateBoldedContainer(headedInfoContainer, inflater, getTypes(), getArea(), getAmenities());
					
					
						// Each of the three description fields is hidden when it has no value.
						if (getDescription().getPropertyValue() != null)
						{
							ThingsModule.this.setTextViewText(R.id.things_detail_event_description, getDescription().getPropertyValue());
						}
						else
						{
							ThingsModule.this.testViewVisibility(R.id.things_detail_event_description, View.GONE);
						}
						
						if (getLocationDescription().getPropertyValue() != null)
						{
							ThingsModule.this.setTextViewText(R.id.things_detail_event_locationDescription, getLocationDescription().getPropertyValue());
						}
						else
						{
							ThingsModule.this.testViewVisibility(R.id.things_detail_event_locationDescription, View.GONE);
						}
						if (getLongDescription().getPropertyValue() != null)
						{
							ThingsModule.this.setTextViewText(R.id.things_detail_event_descriptionLong, getLongDescription().getPropertyValue());
						}
						else
						{
							ThingsModule.this.testViewVisibility(R.id.things_detail_event_descriptionLong, View.GONE);
						}

					
					// Rows are added in argument order, each only when its value is present.
					populateActionbarContainer(actionbarContainer, inflater, 
							this.getMainPhone(), 
							this.getEmail(), 
							this.getTickets(), 
							this.getWebsite(), 
							this.getMenu(),
							this.getMenuLunch(), 
							this.getMenuDinner(),
							this.getReservationLunch(),
							this.getReservationDinner());
					
										
			
		}
		
		/**
		 *  properties for an event
		 */
		private ThingsDataContainer eventName;
		/**
		 * Event dates hold the server's raw start and "end.date" values; importToThingData and the
		 * cells convert them through convertAndParseTime.
		 */
		private ThingsDataContainer startDate;
		private ThingsDataContainer endDate;
		private ThingsDataContainer recurring;
		private ThingsDataContainer streetLineOne;
		private ThingsDataContainer streetLineTwo;
		private ThingsDataContainer city;
		private ThingsDataContainer state;
		private ThingsDataContainer zip;	
		private ThingsDataContainer thumbnailURL;
		private ThingsDataContainer wideThumbnailURL;
		private ThingsDataContainer locationDescription;
		private ThingsDataContainer description;
		private ThingsDataContainer descriptionLong;
		private ThingsDataContainer types;
		private ThingsDataContainer area;
		private ThingsDataContainer amenities;
		private ThingsDataContainer mainPhone;
		private ThingsDataContainer email;
		private ThingsDataContainer tickets;
		private ThingsDataContainer website;
		private ThingsDataContainer menu;
		private ThingsDataContainer menuLunch;
		private ThingsDataContainer menuDinner;
		private ThingsDataContainer reservationDinner;
		private ThingsDataContainer reservationLunch;
		private ThingsDataContainer lat;	
		private ThingsDataContainer lng;
		private ThingsDataContainer pinColor;
	
		
		/******GETTERS**********/
		
		public ThingsDataContainer getWideThumbnailURL()
		{
			return this.wideThumbnailURL;
		}

		public ThingsDataContainer getEventName()
		{
			return this.eventName;
		}
		
		/**
		 * @return the startDate
		 */
		public ThingsDataContainer getStartDate() {
			return startDate;
		}

		/**
		 * @return the endDate
		 */
		public ThingsDataContainer getEndDate() {
			return endDate;
		}

		/**
		 * @return the recurring
		 */
		public ThingsDataContainer getRecurring() {
			return recurring;
		}

		/**
		 * @return the streetLineOne
		 */
		public ThingsDataContainer getStreetLineOne() {
			return streetLineOne;
		}

		/**
		 * @return the streetLineTwo
		 */
		public ThingsDataContainer getStreetLineTwo() {
			return streetLineTwo;
		}

		/**
		 * @return the city
		 */
		public ThingsDataContainer getCity() {
			return city;
		}

		/**
		 * @return the state
		 */
		public ThingsDataContainer getState() {
			return state;
		}

		/**
		 * @return the zip
		 */
		public ThingsDataContainer getZip() {
			return zip;
		}

		/**
		 * @return the thumbnailURL
		 */
		public ThingsDataContainer getThumbnailURL() {
			return thumbnailURL;
		}

		/**
		 * @return the locationDescription
		 */
		public ThingsDataContainer getLocationDescription() {
			return locationDescription;
		}

		/**
		 * @return the description
		 */
		public ThingsDataContainer getDescription() {
			return description;
		}

		/**
		 * @return the long description
		 */
		public ThingsDataContainer getLongDescription() {
			return descriptionLong;
		}
		/**
		 * @return the types
		 */
		public ThingsDataContainer getTypes() {
			return types;
		}
		
		/**
		 * @return the area
		 */
		public ThingsDataContainer getArea() {
			return area;
		}
		
		/**
		 * @return the amenities
		 */
		public ThingsDataContainer getAmenities() {
			return amenities;
		}
		
		/**
		 * @return the mainPhone
		 */
		public ThingsDataContainer getMainPhone() {
			return mainPhone;
		}

		/**
		 * @return the email
		 */
		public ThingsDataContainer getEmail() {
			return email;
		}

		/**
		 * @return the tickets
		 */
		public ThingsDataContainer getTickets() {
			return tickets;
		}

		/**
		 * @return the website
		 */
		public ThingsDataContainer getWebsite() {
			return website;
		}

		/**
		 * @return the menu
		 */
		public ThingsDataContainer getMenu() {
			return menu;
		}

		/**
		 * @return the menuLunch
		 */
		public ThingsDataContainer getMenuLunch() {
			return menuLunch;
		}

		/**
		 * @return the menuDinner
		 */
		public ThingsDataContainer getMenuDinner() {
			return menuDinner;
		}

		/**
		 * @return the reservationDinner
		 */
		public ThingsDataContainer getReservationDinner() {
			return reservationDinner;
		}

		/**
		 * @return the reservationLunch
		 */
		public ThingsDataContainer getReservationLunch() {
			return reservationLunch;
		}

		/**
		 * @return the lat
		 */
		public ThingsDataContainer getLat() {
			return lat;
		}

		/**
		 * @return the lng
		 */
		public ThingsDataContainer getLng() {
			return lng;
		}

		/**
		 * @return the pinColor
		 */
		public ThingsDataContainer getPinColor() {
			return pinColor;
		}
		
		/**
		 * Constructor; sets the values and the properties
		 * @param masterPropertiesList list of all the possible properties
		 * @param thingToParse the specific event we're getting information for
		 */
		public ThingEvent(List<Property> masterPropertiesList, Thing thingToParse) {
			
			// Each field is resolved by property name; missing names give empty containers.
			super();
			List<Property> propertiesOfThingToParse = thingToParse.getProperties().getItem();
			
			// Event keys differ from places: the name is "name.event" and the address parts carry
			// a ".event" suffix.
			eventName = returnFieldWithName("name.event", masterPropertiesList, propertiesOfThingToParse);
			startDate = returnFieldWithName("start", masterPropertiesList, propertiesOfThingToParse);
			endDate = returnFieldWithName("end.date", masterPropertiesList, propertiesOfThingToParse);
			recurring = returnFieldWithName("recurring", masterPropertiesList, propertiesOfThingToParse);
			streetLineOne = returnFieldWithName("street.1.event", masterPropertiesList, propertiesOfThingToParse);
			streetLineTwo = returnFieldWithName("street.2.event", masterPropertiesList, propertiesOfThingToParse);
			city = returnFieldWithName("city.event", masterPropertiesList, propertiesOfThingToParse);
			state = returnFieldWithName("state.event", masterPropertiesList, propertiesOfThingToParse);
			zip = returnFieldWithName("zip.event", masterPropertiesList, propertiesOfThingToParse);			
			thumbnailURL = returnFieldWithName("thumbnail", masterPropertiesList, propertiesOfThingToParse);	
			wideThumbnailURL = returnFieldWithName("thumbnail.wide", masterPropertiesList, propertiesOfThingToParse);
			locationDescription = returnFieldWithName("location.description", masterPropertiesList, propertiesOfThingToParse);
			description = returnFieldWithName("description", masterPropertiesList, propertiesOfThingToParse);
			descriptionLong = returnFieldWithName("description.long", masterPropertiesList, propertiesOfThingToParse);		
			types = returnFieldWithName("types", masterPropertiesList, propertiesOfThingToParse);
			area = returnFieldWithName("areas", masterPropertiesList, propertiesOfThingToParse);
			amenities = returnFieldWithName("amenities", masterPropertiesList, propertiesOfThingToParse);
			
			//contact and reservation fields
			mainPhone = returnFieldWithName("main", masterPropertiesList, propertiesOfThingToParse);
			email = returnFieldWithName("email", masterPropertiesList, propertiesOfThingToParse);
			tickets = returnFieldWithName("tickets", masterPropertiesList, propertiesOfThingToParse);
			website = returnFieldWithName("website", masterPropertiesList, propertiesOfThingToParse);
			menu = returnFieldWithName("menu", masterPropertiesList, propertiesOfThingToParse);
			menuLunch = returnFieldWithName("menu.lunch", masterPropertiesList, propertiesOfThingToParse);
			menuDinner = returnFieldWithName("menu.dinner", masterPropertiesList, propertiesOfThingToParse);
			reservationDinner = returnFieldWithName("reservations.dinner", masterPropertiesList, propertiesOfThingToParse);
			reservationLunch = returnFieldWithName("reservations.lunch", masterPropertiesList, propertiesOfThingToParse);
			
			lat = returnFieldWithName("lat", masterPropertiesList, propertiesOfThingToParse);
			lng = returnFieldWithName("lng", masterPropertiesList, propertiesOfThingToParse);
			pinColor = returnFieldWithName("pin.color", masterPropertiesList, propertiesOfThingToParse);

		}

	}
	
	
	/**
	 * Person items: first and last name, bio, birthday, email and two images.
	 */
	private class ThingPerson extends BaseThingObject {
			
			
			@Override
			protected void showDetailPage()
			{
					// Found before detailScreenPreparation; findViewById does not depend on the
					// shown child, so the order works.
					ScrollView thingPersonParentView = (ScrollView) ThingsModule.this.findViewById(R.id.things_detail_person_scroll_container);
					detailScreenPreparation(THING_PERSON, -1, -1, R.drawable.things_person_background, R.id.things_detail_person_background_icon);
								
								// The full name is first plus last when a last name exists, else
								// the first name alone.
								if(getLastName().getPropertyValue() != null)
								{
									TextView nameField = (TextView) ThingsModule.this.findViewById(R.id.things_detail_person_name);
									String fieldText = getFirstName().getPropertyValue() + " " + getLastName().getPropertyValue();
									nameField.setText(fieldText);
									
								}
								else
								{
									TextView nameField = (TextView) ThingsModule.this.findViewById(R.id.things_detail_person_name);
									String fieldText = getFirstName().getPropertyValue();
									nameField.setText(fieldText);
								}
								
								
									// Wide image first, square thumbnail as fallback, the unused
									// view hidden.
									if(getWideThumbnailURL().getPropertyValue() != null)
									{
											
											ThingsModule.this.testViewVisibility(R.id.things_detail_person_thumbnail, View.GONE); 	
											setDetailThumbnail(getWideThumbnailURL(), R.id.things_detail_person_wide_thumbnail, thingPersonParentView);
									}
									else
									{
											ThingsModule.this.testViewVisibility(R.id.things_detail_person_wide_thumbnail, View.GONE);
											
																if(getThumbnailURL().getPropertyValue() != null)
																{
																		setDetailThumbnail(getThumbnailURL(), R.id.things_detail_person_thumbnail, thingPersonParentView);
																}
																else
																{
																		ThingsModule.this.testViewVisibility(R.id.things_detail_person_thumbnail, View.GONE);
																}
											
						}		
															
							// The bio is hidden when empty.
							setDetailSimpleTextView(getBio(),R.id.things_detail_person_bio, thingPersonParentView);															
								if(getBirthday().getPropertyValue() != null)
								{
									LinearLayout birthdayRow = (LinearLayout) ThingsModule.this.findViewById(R.id.things_detail_person_birthday_row);	
									ThingsModule.this.testViewVisibility(birthdayRow, View.VISIBLE);
									TextView birthdayHeader = (TextView) birthdayRow.findViewById(R.id.things_detail_person_birthday_header);
									birthdayHeader.setText(getBirthday().getPropertyDisplay() + ": ");
									TextView birthdayField = (TextView) birthdayRow.findViewById(R.id.things_detail_person_birthday_date);
									// The birthday arrives as "yyyy-MM-dd HH:mm:ss" in UTC and is
									// shown as "MMM dd,yyyy", e.g. "1980-04-07 00:00:00" becomes
									// "Apr 07,1980", in any device time zone.
									SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
									SimpleDateFormat desiredFormat = new SimpleDateFormat("MMM dd,yyyy"); 
									dateFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));
									desiredFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
									try {
										birthdayField.setText(desiredFormat.format(dateFormatter.parse(getBirthday().getPropertyValue())));
									} catch (ParseException e) {
										e.printStackTrace();
										ThingsModule.this.testViewVisibility(birthdayRow, View.GONE);
									}
									
								}
								else
								{
									LinearLayout birthdayRow = (LinearLayout) ThingsModule.this.findViewById(R.id.things_detail_person_birthday_row);
									ThingsModule.this.testViewVisibility(birthdayRow, View.GONE);
								}
								
								// An email row is shown only when an address exists; otherwise the
								// whole bar is hidden.
								if(getEmail().getPropertyValue() != null)
								{
									
									LinearLayout actionBarContainer = (LinearLayout) ThingsModule.this.findViewById(R.id.things_detail_person_barspace);
									ThingsModule.this.testViewVisibility(actionBarContainer, View.VISIBLE);
									// Cleared here because detailScreenPreparation got -1 for the
									// action bar and does not clear it.
									actionBarContainer.removeAllViews();
										
									LayoutInflater layoutInflater = (LayoutInflater) ThingsModule.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
									View emailActionBar = layoutInflater.inflate(R.layout.things_detail_actionbar, actionBarContainer, false);
									
									emailActionBar.setOnClickListener(new View.OnClickListener(){


										@Override
										public void onClick(View v) {
											// The email is read from the item when tapped, not
											// from the row's text.
											ThingsModule.this.openEmailSelector(new String[] {ThingPerson.this.getEmail().getPropertyValue()});
										}	
									});
									
									emailActionBar.setVisibility(View.VISIBLE);
									
									TextView actionbarText = (TextView) emailActionBar.findViewById(R.id.things_detail_actionbar_text_context);
									actionbarText.setText(getEmail().getPropertyValue());
									
									Log.d(this, "GONE VIS VIEW");
									actionBarContainer.addView(emailActionBar);
								}
								else
								{
									Log.d(this, "GONE VIEW");
									LinearLayout actionBarContainer = (LinearLayout) ThingsModule.this.findViewById(R.id.things_detail_person_barspace);
									ThingsModule.this.testViewVisibility(actionBarContainer, View.GONE);
								}
			}
			
	
			/**
			 *  properties for a person
			 */
			private ThingsDataContainer firstName;
			private ThingsDataContainer lastName;
			private ThingsDataContainer bio;
			private ThingsDataContainer birthday;
			private ThingsDataContainer email;
			private ThingsDataContainer thumbnailURL;
			private ThingsDataContainer wideThumbnailURL;
			
			/******GETTERS**********/
			
			public ThingsDataContainer getWideThumbnailURL()
			{
				return this.wideThumbnailURL;
			}
			
			/**
			 * @return the firstName
			 */
			public ThingsDataContainer getFirstName() {
				return firstName;
			}

			/**
			 * @return the lastName
			 */
			public ThingsDataContainer getLastName() {
				return lastName;
			}
			
			/**
			 * @return the thumbnailURL
			 */
			public ThingsDataContainer getThumbnailURL() {
				return thumbnailURL;
			}

			/**
			 * @return the bio
			 */
			public ThingsDataContainer getBio() {
				return bio;
			}

			/**
			 * @return the email
			 */
			public ThingsDataContainer getEmail() {
				return email;
			}

			/**
			 * @return the birthday
			 */
			public ThingsDataContainer getBirthday() {
				return birthday;
			}

			
			
			/**
			 * Constructor; sets the values and the properties
			 * @param masterPropertiesList list of all the possible properties
			 * @param thingToParse the specific person we're getting information for
			 */
			public ThingPerson(List<Property> masterPropertiesList, Thing thingToParse) {
				
				super();
				List<Property> propertiesOfThingToParse = thingToParse.getProperties().getItem();
				
				firstName = returnFieldWithName("first", masterPropertiesList, propertiesOfThingToParse);
				lastName = returnFieldWithName("last", masterPropertiesList, propertiesOfThingToParse);					
				bio = returnFieldWithName("bio", masterPropertiesList, propertiesOfThingToParse);		
				birthday = returnFieldWithName("birthday", masterPropertiesList, propertiesOfThingToParse);			
				email = returnFieldWithName("email", masterPropertiesList, propertiesOfThingToParse);			
				thumbnailURL = returnFieldWithName("thumbnail", masterPropertiesList, propertiesOfThingToParse);	
				wideThumbnailURL = returnFieldWithName("thumbnail.wide", masterPropertiesList, propertiesOfThingToParse);	
				
			}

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
                                 View convertView, boolean shouldInflate)
        {
            // Default for types that ThingsModuleListAdapter.getView does not draw itself: returns
            // the given view unchanged.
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
            // Order: flip to the page, clear containers left by an earlier item, then set the
            // background.
            setViewFlipperChild(thingID);
            cleanUpPreviousData(actionBarContainerResourceID,
                    headedInfoContainerResourceID);
            // A boolean resource can turn background images off, in which case the image view is
            // hidden instead.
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

        private void setViewFlipperChild(int thingID)
        {
            ViewFlipper viewFlipper = (android.widget.ViewFlipper) findViewById(R.id.things_list_layout_view_flipper);
            // Detail pages sit at the type ID plus 2 among the flipper's children.
            int indexToDisplay = getViewFlipperNumber(thingID);

            viewFlipper.setDisplayedChild(indexToDisplay);
            // ViewAnimator wraps an index past the last child back to child 0, so a missing page
            // lands on the list; this check only logs that case.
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
                // -1 means the page has no such container, so nothing is cleared for it.
                LinearLayout headedInfoContainer = (LinearLayout) findViewById(headedInfoContainerResourceID);
                headedInfoContainer.removeAllViews();
            }
            // Clears the actionbar container
            if (actionBarContainerResourceID != -1)
            {
                // Clearing stops rows from a previously shown item of the same type from piling
                // up.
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
            // The container carries the value, the id as text, the requested name, the display
            // label and the type; a name missing from the master list gives an empty container
            // whose value is null.
            ThingsDataContainer toReturn;
            // Index 0 is the ID of the property, Index 1 is the
            // property display name, Index 2 is the property type
            String[] fieldInfo = findInfoInsideMaster(
                    masterPropertiesList, propertiesFieldName);

            // If the entry wasn't found in the properties list
            if (fieldInfo == null)
            {
                // Create the empty container and do nothing. Checks to see if
                // any value exists will yield null as well.
                toReturn = new ThingsDataContainer();
            }
            else
            {
                // Try to find the ID and extract the property information.
                toReturn = new ThingsDataContainer(
                        findValueInsideThingBeingParsed(Integer.parseInt(fieldInfo[0]),
                                propertiesOfThingToParse), fieldInfo[0],
                        propertiesFieldName, fieldInfo[1], fieldInfo[2]);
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
            String toShow = new String(phoneNumberToParse);
            Log.d(this, "Phone is:" + phoneNumberToParse.length());
            // Only the string length is counted, so a ten-digit number written with spaces or
            // dashes is longer than 10 or 11 and is returned unchanged.
            if (phoneNumberToParse.length() == 10)
            {
                toShow = phoneNumberToParse.substring(0, 3)
                        + "-"
                        + phoneNumberToParse.substring(3, 6)
                        + "-"
                        + phoneNumberToParse.substring(6, 10);
            }
            else if (phoneNumberToParse.length() == 11)
            {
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
            // Joins every present value with " , " and cuts the last two characters: values "S"
            // and "C" give "S , C , " and then "S , C ". With no values the string is empty and
            // returned as is.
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
            // Each value is followed by a separator chosen from its property name: "street" adds a
            // new line, "city" a comma and space, "state" a space, others nothing. Street "S",
            // city "C", state "ST" and zip "Z" give "S", a new line, then "C, ST Z".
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
                // With only a city "C", the text "C, " trims to "C," and the trailing comma is
                // dropped, leaving "C".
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
            // The first property with the id wins.
            for (Property childPropertyOfThing : thingBeingParsedPropertiesList)
            {
                if (childPropertyOfThing.getId() == idToSearchFor)
                {
                    return childPropertyOfThing.getValue();
                }
            }
            // Not able to be found
            return null;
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
            // Detail views are hidden with GONE when there is no value, and the text is trimmed.
            if (data != null && data.getPropertyValue() != null)
            {
                setTextViewText(textViewID, data.getPropertyValue().trim(), parentView);
            }
            else
            {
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
            // Without a parent, the view is searched in the whole flipper.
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
            // This overload also makes the view visible again when a value exists.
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
            // Without a parent, the image view is searched in the whole flipper.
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
            // Universal Image Loader loads the image from the URL value into the view.
            if (data != null && data.getPropertyValue() != null)
            {
                ImageView thumbnailImageView = (ImageView) parentView
                        .findViewById(imageViewID);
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
            // One row per container with a value, in argument order; the master property type
            // picks icon and tap action, and rows of other types are added but hidden.
            for (ThingsDataContainer container : containers)
            {
                if (container.getPropertyValue() != null)
                {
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
                    // Phone rows keep the raw number in the tag for openPhoneApp, and show
                    // formatPhoneNumber's version instead of the display label.
                    if (type.contentEquals("phone"))
                    {
                        setImageViewImageWithDrawable(R.id.things_detail_actionbar_icon,
                                R.drawable.things_detail_actionbar_call, actionBar);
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
                            // A URL whose property name contains "menu" (so also "menu.lunch" and
                            // "menu.dinner") gets the menus icon, one containing "reservations"
                            // the reservations icon, exactly "tickets" the tickets icon, and
                            // anything else the generic link icon.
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
                        // Email rows show the address itself rather than the display label.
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
                        // Other types are added hidden.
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

            // Each present value becomes a row with its display label plus ":" as header.
            for (ThingsDataContainer container : containers)
            {
                if (container.getPropertyValue() != null)
                {
                    View boldedRow = inflater
                            .inflate(R.layout.things_detail_bolded_row,
                                    viewContainer, false);

                    // Each comma gains a following space, so "a,b" shows as "a, b".
                    setTextViewText(R.id.things_detail_bolded_row_content, container.getPropertyValue().replaceAll(",", ", "), boldedRow);

                    setTextViewText(R.id.things_detail_bolded_row_header, container.getPropertyDisplay() + ":", boldedRow);
                    // Now add the bolded row
                    viewContainer.addView(boldedRow);
                }
            }
        }
    }

    /**
     * Fetches one page of things for jsonString and appends it to the adapter; the parameters are
     * the start and end limits as decimal strings.
     */
    private class ThingAsyncTask extends BaseAsyncTask
    {
        private ThingAsyncTask()
        {
            super();
        }

        @Override
        protected Things doInBackground(String... params)
        {
            Things things;
            try
            {
                isDownloading = true;
                // -1 is passed on when a limit is not given: ("0", "20") becomes -1 and 20, and
                // ("20", "35") becomes 20 and 35.
                int limitStart = -1;
                int limitEnd = -1;
                // Provide the limits passed in, really only if it was passed
                // in
                // properly
                if (params.length > 0)
                {
                    // The argument "0" means no limit was given, so the -1 default is kept. When
                    // any argument is passed, both params[0] and params[1] must be present and numeric,
                    // or the whole request falls into the catch below.
                    if (Integer.parseInt(params[0]) != 0)
                    {
                        limitStart = Integer.parseInt(params[0]);
                    }
                    if (Integer.parseInt(params[1]) != 0)
                    {
                        limitEnd = Integer.parseInt(params[1]);
                    }
                }

                // /////////// PARSE JSON AND SEND INTO AppSupport

                if (isCancelled()) {
                    cancel(true);
                }
                JSONObject jsonToSend;

                jsonToSend = new JSONObject();
                // With an empty query the request carries only the module id; a non-empty query
                // must be a JSON object or the request falls into the catch.
                if (jsonString != null && jsonString.length() > 0)
                {

                    JSONObject jsonExtras = new JSONObject(jsonString);
                    jsonToSend.put("query", jsonExtras);

                    Log.e(this, "Things JSON: " + jsonToSend.toString());
                }

                jsonToSend.put("module", getModuleID());
                Log.e(this, "Things JSON: " + jsonToSend.toString());

                Log.e(this, "Things requesting: " + limitStart + " to " + limitEnd);
                // AppSupport.getThings runs on this background thread with the limits and the
                // request JSON as text.
                things = AppSupport.getThings(ThingsModule.this, limitStart,
                        limitEnd, jsonToSend.toString());
                if (isCancelled()) {
                    cancel(true);
                }
                Log.e(this, "Received things : " + things.getCount().getTotalRecords());

            }
            catch (Exception e)
            {
                Log.e(this, "Things error");
                e.printStackTrace();
                // Any failure, including bad limits or query JSON, returns null, which
                // onPostExecute reports with the error dialog.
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
                removeActivityDialog(INTERNET_LOADING_DIALOG);
                
                // Tell the user that something went wrong
                showDialog(INTERNET_ERROR_DIALOG);
                Log.e(this, "RESULT NULL");
            }
            // If object is not null and count query is 0, we got nothing
            else if (thingsResult.getCount().getQueryRecords() == 0)
            {
                // No matching records: only the loading dialog is removed; the list keeps what it
                // had and isDownloading stays true.
                removeActivityDialog(INTERNET_LOADING_DIALOG);
                Bundle info = new Bundle();
                info.putString(EMPTY_DIALOG_MESSAGE_KEY, getEmptyCallMessage());
            }
            else
            {
                ThingsList gwThings = thingsResult.getThings();
                Properties gwProp = thingsResult.getProperties();

                // Adapter needed to populate
                ThingsModuleListAdapter thingsAdapter = getAdapter();
                // Parsed with the properties of this reply, since each page brings its own master
                // property list.
                ArrayList<BaseThingObject> parsedThings = parseThingTypes(gwThings, gwProp);

                for (BaseThingObject item : parsedThings)
                {
                    thingsAdapter.addItem(item);
                }

                Log.d(this, "Parent Container has: "
                        + thingsResult.getThings().getItem().size());
                Log.d(this, "Container has " + parsedThings.size());
                // Remove the loading dialog
                removeActivityDialog(INTERNET_LOADING_DIALOG);
                // Cleared only here, after the page is in the adapter, so the scroll listener may
                // ask for the next one.
                isDownloading=false;
                // The server's total is compared with what the adapter holds: with a total of 35,
                // after pages of 20 and 15 the adapter holds 35 and paging stops.
                if(thingsResult.getCount().getTotalRecords()==thingsAdapter.getCount()){
                   isAtEndOfList=true;
                }
                // Places are saved after every page.
                serializedDataInListAdapter();
            }
        }
    }

    /**
     * Fetches three months of things around the shown month, rebuilds the per-day index, redraws
     * the calendar and reloads the list for the right day; the parameters are a 1-based month and
     * a year.
     */
    private class ThingsReloadInThreeMonth extends AsyncTask<Integer, Void, Void>
    {
        int month;
        int year;

        @Override
        protected void onPreExecute()
        {
            showDialog(INTERNET_LOADING_DIALOG);
        }

        @Override
        protected void onPostExecute(Void v)
        {
            if (CaldroidCustomAdapter.eventCountByDay != null && isTheFirstTime)
            {
                isTheFirstTime = false;
            }
            // The static per-day counts kept by CaldroidCustomAdapter are cleared before
            // refreshView redraws the grid.
            CaldroidCustomAdapter.eventCountByDay.clear();
            caldroidFragment.refreshView();
            // if day was select before and after that three month was reload
            if (isLoadData)
            {
                // After a month change the list shows the 1st of the new month, which
                // onChangeMonth selected; getDate takes a 0-based month, hence month - 1.
                getAdapter().removeAllItems();
                // Load the previous date selected when reload data

                Date selectedDate = getDate(month - 1, year);
                // This day request runs after the index was rebuilt, so it reads the new
                // thingData.
                ThingsInDayAsyncTask thingsInDayAsyncTask = new ThingsInDayAsyncTask();
                thingsInDayAsyncTask.execute(selectedDate);
                isLoadData = false;

            } else if (!isFirstLoadDateCurrent)
            {
                // On the first reload only, the list shows today's things.
                Calendar c = Calendar.getInstance();
                c.setTimeZone(TimeZone.getDefault());
                Date selectedDate = c.getTime();
                getAdapter().removeAllItems();
                ThingsInDayAsyncTask thingsInDayAsyncTask = new ThingsInDayAsyncTask();
                thingsInDayAsyncTask.execute(selectedDate);
                isFirstLoadDateCurrent = true;
            }
            removeActivityDialog(INTERNET_LOADING_DIALOG);
            // Cleared last so the next month change can start a new reload.
            thingsReloadInThreeMonth = null;

        }

        @Override
        protected Void doInBackground(Integer... params)
        {


            try
            {
                // Download the new list of things
                month = params[0];
                // month and year are kept in fields so onPostExecute can find the day to load.
                year = params[1];
                String queryThreeMonth = getQueryThreeMonth(month, year);
                Log.w("Query Three Month", queryThreeMonth);
                JSONObject jsonGetThingInThreeMonth = new JSONObject();
                JSONObject jsonExtrasThing = new JSONObject(queryThreeMonth);

                jsonGetThingInThreeMonth.put("query", jsonExtrasThing);
                jsonGetThingInThreeMonth.put("module", getModuleID());
                Log.w("Thing Of Three Month", jsonGetThingInThreeMonth.toString());
                // Start -1 and end queryLimit, the same limit convention as ThingAsyncTask.
                Things thingsInThreeMonth = AppSupport.getThings(ThingsModule.this, -1, queryLimit, jsonGetThingInThreeMonth.toString());
                ThingsList gwThings = thingsInThreeMonth.getThings();
                Properties gwProp = thingsInThreeMonth.getProperties();
                // Replaced only when the fetch succeeds; otherwise the previous list stays.
                listThingInThreeMonth = parseThingTypes(gwThings, gwProp);

                Log.w("Thing Of Three Month", "Number of things " + thingsInThreeMonth.getCount().getTotalRecords());
                // Import the data;
                importToThingData();

            }
            catch (Exception e)
            {
                // Errors are only logged; onPostExecute still runs and uses whatever index is in
                // place.
                Log.w("ERROR REOLOAD THING", "Reload thing in three month error");


            }

            return null;
        }

    }

    /**
     * Reads one day's things from thingData without a network call.
     */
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
                    // Formatting to yyyy-MM-dd and parsing back drops the time of day, giving the
                    // local midnight used as key in thingData; a Date at 15:40 becomes that same
                    // day at 00:00.
                    d = newFormat.parse(newFormat.format(params[0]));
                }
                catch (ParseException e)
                {
                    e.printStackTrace();
                }
                // A null from a failed parse finds no key and yields an empty list.
                ArrayList<BaseThingObject> listThingInDays = getListThingInDay(d);
                Log.w("Number of event in day", "Number of event in day " + listThingInDays.size());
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
            // Runs on the UI thread, so the counter needs no locking; each request keeps its own
            // number for the check in onPostExecute.
            dayRequestCount++;
            currentRequest = dayRequestCount;
        }

        @Override
        protected void onPostExecute(ArrayList<BaseThingObject> listThingInDays)
        {
            // currentRequest >= dayRequestCount is true only for the latest request. Results from
            // earlier requests are thrown away, and so is a null result from a null date.
            if (listThingInDays != null && currentRequest >= dayRequestCount)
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
     * The month calendar of the module: a Caldroid fragment whose day cells are drawn by
     * CaldroidCustomAdapter, which marks each day with the number of things on it.
     */
    public static class CaldroidCustomFragment extends CaldroidFragment
    {
        private ThingsModule module;

        /**
         * Set right after the fragment is created in showCalendarView.
         */
        public void setModule(ThingsModule module)
        {
            this.module = module;
        }

        @Override
        public CaldroidGridAdapter getNewDatesGridAdapter(int month, int year)
        {
            // A calendar that the fragment manager restores after a configuration change was not
            // handed its module, which is then the activity it is attached to.
            return new CaldroidCustomAdapter(getActivity(), month, year, getCaldroidData(), getExtraData(),
                    module != null ? module : (ThingsModule) getActivity());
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
            showDialog(INTERNET_LOADING_DIALOG);
        }

        @Override
        protected String doInBackground(Object... params) {
            // params[0] is the address component type and params[1] the field to read; subclasses
            // take params[2] as their target view.
            String typeTag = (String) params[0];
            String itemName = (String) params[1];
            String formattedLocation = null;
            try {
                // A JSONException, including "didn't find it", leaves the result null.
                formattedLocation = getLocationName(typeTag, itemName);
            } catch (JSONException e) {
                // Default to null for now
            }
            return formattedLocation;
        }

        @Override
        protected void onPostExecute(String result) {
            // Remove the loading dialog
            removeActivityDialog(INTERNET_LOADING_DIALOG);
        }
    }

    /**
     * Variant of {@link GeocodingAsyncTask} that writes the found location
     * into the given text field.
     *
     */
    private class GeocodingAsyncTaskFreeForm extends GeocodingAsyncTask {

        EditText editTextField;

        private GeocodingAsyncTaskFreeForm() {
            super();
        }

        @Override
        protected String doInBackground(Object... params) {
            // Kept before calling super so onPostExecute can write into it.
            editTextField = (EditText) params[2];
            return super.doInBackground(params);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // A null result leaves the field as it was.
            if (result != null) {
                // Set the edittext field to the result
                editTextField.setText(result);

            }
        }
    }

	/**
	 * Two lists kept in step: listViewItemData holds the items and dataTypeIDs their type IDs at
	 * the same positions; addItem and removeAllItems change both and notify the view.
	 */
	public class ThingsModuleListAdapter extends BaseAdapter {

		// Each item has its own datastructure. This is used to store all the different types
		private ArrayList<BaseThingObject> listViewItemData = new ArrayList<BaseThingObject>();
		private ArrayList<Integer> dataTypeIDs = new ArrayList<Integer>();
		private LayoutInflater layoutInflator = 
			(LayoutInflater) ThingsModule.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		public void addItem(BaseThingObject item)
		{
			listViewItemData.add(item);
			storeDataTypeID(item);
			// Each add notifies the view, so a page of N items causes N notifications.
			this.notifyDataSetChanged();
		}
		
		public int getNumberOfItems()
		{
			return listViewItemData.size();
		}
		
		/**
		 * Clears both lists together.
		 */
		public void removeAllItems()
		{
			listViewItemData.clear();
			dataTypeIDs.clear();
			this.notifyDataSetChanged();
		}
		
		/**
		 * Each subclass is matched to exactly one ID; none of these classes extends another.
		 */
		private void storeDataTypeID(BaseThingObject item)
		{
			if(item instanceof ThingEvent)
			{
				dataTypeIDs.add(THING_EVENT);	
			}
			else if(item instanceof ThingPerson)
			{
				dataTypeIDs.add(THING_PERSON);
			}
			else if(item instanceof ThingPlace)
			{
				dataTypeIDs.add(THING_PLACE);
			}
			else if(item instanceof ThingMenu)
			{
				dataTypeIDs.add(THING_MENU);
			}
			else if(item instanceof ThingWishlist)
			{
				dataTypeIDs.add(THING_WISHLIST);
			}
			else if(item instanceof ThingDrink)
			{
				dataTypeIDs.add(THING_DRINK);
			}
			else if(item instanceof ThingTivolStore)
			{
				dataTypeIDs.add(THING_TIVOL_STORE);
			}
			else if(item instanceof ThingTivolProduct)
			{
				dataTypeIDs.add(THING_TIVOL_PRODUCT);
			}
			else if(item instanceof ThingTivolDesigner)
			{
				dataTypeIDs.add(THING_TIVOL_DESIGNER);
			}
			else if(item instanceof ThingTivolGuide)
			{
				dataTypeIDs.add(THING_TIVOL_GUIDE);
			}
			else if(item instanceof ThingTivolEvent)
			{
				dataTypeIDs.add(THING_TIVOL_EVENT);
			}
			else
			{
				Log.e(this, "Unknown datatype to store");
			}
		}

		@Override
		public int getItemViewType(int position) {
			// dataTypeIDs is kept index-aligned with listViewItemData, so an item that
			// storeDataTypeID does not recognise adds no ID and shifts every later position onto
			// the wrong view type.
			return dataTypeIDs.get(position);
		}
		
		@Override
		public int getViewTypeCount(){
			// Must stay above the largest ID that storeDataTypeID assigns (10), because ListView
			// uses the value returned by getItemViewType as an index into its recycler; adding a
			// new type means raising this count.
			return MAX_ITEM_ROW_TYPE;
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
			// The position serves as ID, so IDs change meaning after removeAllItems.
			return position;
		}

		public View getView (int position, View convertView, ViewGroup parent)
		{
			boolean newView = false;
			// The view type decides both which layout is inflated and how the item is cast below.
			int thingType = this.getItemViewType(position);
			BaseThingObject baseThingData = this.getItem(position);
			 
			// A view is built anew when there is none, when it has no tag, or when its tag names
			// another type; otherwise the recycled view of the same type is reused.
			if(convertView==null || 
					convertView.getTag()==null || 
					((Integer)convertView.getTag()).intValue() != thingType )
			{
				newView = true;
				// The tag holds the view type so recycled views are only reused for the same type
				switch (thingType) {
				case THING_PERSON:
					if (m_isTileView) {
						convertView = layoutInflator.inflate(R.layout.things_list_item_person, null);
					}
					else {
						convertView = layoutInflator.inflate(R.layout.things_list_item_person, null);
					}
					break;
				case THING_EVENT:
					if (m_isTileView) {
						convertView = layoutInflator.inflate(R.layout.things_list_item_event, null);
					}
					else {
						convertView = layoutInflator.inflate(R.layout.things_list_item_event, null);
					}
					break;
				case THING_PLACE:
					if (m_isTileView) {
						convertView = layoutInflator.inflate(R.layout.things_list_item_place, null);
					}
					else {
						convertView = layoutInflator.inflate(R.layout.things_list_item_place, null);
					}
					break;
				case THING_MENU:
					convertView = layoutInflator.inflate(R.layout.things_list_item_menu, null);
					break;
				case THING_WISHLIST:
					convertView = layoutInflator.inflate(R.layout.things_list_item_wishlist, null);
					break;
				case THING_DRINK:
					convertView = layoutInflator.inflate(R.layout.things_list_item_drink, null);
					break;
				case THING_TIVOL_STORE:
					convertView = layoutInflator.inflate(R.layout.things_list_item_tivol_store, null);
					break;
				case THING_TIVOL_GUIDE:
					convertView = layoutInflator.inflate(R.layout.things_tile_item_tivol_guide, null);
					break;			
				case THING_TIVOL_EVENT:
					convertView = layoutInflator.inflate(R.layout.things_list_item_tivol_event, null);
					break;
				default:	
					break;
				}
				// The tag records the type so the check above can reuse this view only for the
				// same type.
				if (convertView != null) {
					convertView.setTag(thingType);
				}
			}

			String extraInfo = null;

			// Types without a case here go to the item's inflateAndSetupCell in the default
			// branch, with newView telling it whether a fresh view is needed.
			switch (thingType) {
			case THING_PERSON:
				ThingPerson personData = (ThingPerson) baseThingData;

				// The name is first plus last when a last name exists, else the first name alone.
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

			case THING_EVENT:
				ThingEvent eventData = (ThingEvent) baseThingData;

				setListItemTextView(
						eventData.getEventName() , 
						R.id.things_list_view_item_event_name,
						convertView);

				//Convert the time properly
				try {
					// Event cells show the start as "M/dd h:mm aa"; a parse failure hides the
					// start field.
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

				// The recurring value is JSON whose "repeat" field is "d", "w", "m" or "y", each
				// with its own icon; no value or bad JSON hides the icon.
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

			case THING_PLACE:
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

				// Because views are recycled, the extra-info field is set visible or invisible on
				// every call.
				if (extraInfo != null) {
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

			case THING_MENU:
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
				
				// Vegetarian and gluten-free flags join as "Vegetarian, Gluten Free, " and the
				// last two characters are cut, leaving "Vegetarian, Gluten Free".
				extraInfo = "";

				if (menuData.getVegetarian().getPropertyValue() != null) {
					extraInfo += "Vegetarian, ";
				}
				
				if (menuData.getGlutenFree().getPropertyValue() != null) {
					extraInfo += "Gluten Free, ";
				}
				
				extraInfoField = (TextView) convertView.findViewById(R.id.things_list_view_item_menu_extra_info);
				
				if (extraInfo != "") {
					extraInfo = extraInfo.substring(0, extraInfo.length() - 2);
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
			
			case THING_WISHLIST:
				ThingWishlist itemData = (ThingWishlist) baseThingData;
				
				setListItemTextView(itemData.getName(), R.id.things_list_view_item_wishlist_name, convertView);
				
				// Wishlist extra info takes the first present field of categories, price point and
				// description.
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
				
			case THING_DRINK:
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

				// Drink extra info takes the first present field of brewery, winery, beer type,
				// grape type, country, region and alcohol.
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
				
			case THING_TIVOL_STORE:
				ThingTivolStore tivolStoreData = (ThingTivolStore) baseThingData;
				// Store cells reuse the place cell's view ids and the same types, area, amenities,
				// description order.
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
				// The item builds or fills its own cell here and returns the view to use.
				convertView = baseThingData.inflateAndSetupCell(this,
						layoutInflator, 
						convertView, 
						newView);
				break;
				
			}
			return convertView;
		}

		/**
		 * Fills a cell field from a container, used for the fields that cells share.
		 */
		private void setListItemTextView(
				ThingsDataContainer data, 
				int textViewID, 
				View parentView) 
		{
			if (data != null && data.getPropertyValue() != null) {
				setTextViewText(textViewID, data.getPropertyValue(), parentView);
			}
			else {
				// A missing value hides the field with INVISIBLE, which keeps its space in the
				// row.
				testViewVisibilityWithParent(parentView, textViewID, View.INVISIBLE);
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
			// Because views are recycled, the image view is made visible when a URL is present and
			// hidden with GONE otherwise.
			if (data.getPropertyValue() != null) 
			{
				ImageView thumbnail =
					(ImageView) parentView.findViewById(imageViewID);

				testViewVisibility(thumbnail, View.VISIBLE);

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
}
