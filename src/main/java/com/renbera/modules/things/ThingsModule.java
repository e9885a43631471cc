package com.renbera.modules.things;

import android.app.LocalActivityManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.renbera.general.AppSupport;
import com.renbera.general.BaseModule;
import com.renbera.general.Log;
import com.renbera.general.MyModule;
import com.renbera.general.R;
import com.renbera.general.api.Categories;
import com.roomorama.caldroid.CaldroidListener;

import hu.evmetia.commons.InternetCheckClass;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class ThingsModule extends BaseModule
        implements AdapterView.OnItemClickListener{
	public static final String CONFIG_TITLE = "com.renbera.modules.things.title";

	LocalActivityManager mLocalActivityManager;

	private static final int MAP_TAB = 1;
	private static final int MENU_CONTENT_ACTION_BAR_VIEW_ID = 1;
	private static final int MENU_CONTENTS_DIALOG = 82;
	private static boolean m_isTileView = false;
	
	CaldroidCustomFragment caldroidFragment;
	private Categories categories;
	boolean isThingEvent = false;
	int currentmonth;
	int currentyear;
	
	private ImageButton queryButton;
	private int queryLimit;
	
	ThingsReloadInThreeMonth thingsReloadInThreeMonth;
	private HashMap<Date, ArrayList<BaseThingObject>> thingData;
	private ArrayList<BaseThingObject> listThingInThreeMonth = new ArrayList<BaseThingObject>();
	boolean isChangeMonth = false;
	boolean isFirstLoadDateCurrent = false;
	boolean isLoadData = false;
	/**
	 * Counts calendar month changes to skip after a day is tapped; onChangeMonth lowers it by one
	 * instead of treating the change as a user month switch.
	 */
	int isChooseDay = 0;
	int monthSave = 0;

	Date dateCurrent = null;
	int count = 0;
	private boolean isTheFirstTime = true;

	//Json reference values
	private String jsonString = "";


    private boolean isDownloading = true;

    private boolean isAtEndOfList = false;

	public class ThingCategoriesAsyncTask extends BaseAsyncTask {

		//get the categories
		@Override
		protected Void doInBackground(String... params) {
			//
			//Get categories
			//
			if(categories == null) {
				try {

					// Loaded only once per activity; on failure an empty Categories stands in so
					// the log line and later readers never see null.
					categories = AppSupport.getCategories(ThingsModule.this, getModuleID());

				} catch (Exception e) {
					categories = new Categories();
					e.printStackTrace();
				}

				Log.d(this, "Categories: " + categories.getItem().size());
			}
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			// In calendar mode the first item load is left to the calendar's day and month tasks,
			// so the unfiltered first page is skipped.
			if(!isThingEvent) {

				baseAsyncTask = new ThingAsyncTask();
				// First page covers items 0 to queryLimit with no query string.
				baseAsyncTask.execute("0", Integer.toString(queryLimit));
			}
		}

	}
	private Integer filterFlagSetting;
	private final int QUERY_LAYOUT = 1;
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
	private final int MAX_ITEM_ROW_TYPE = 11;


	//OnCreate
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//set layout and title from the module config
		setContentView(savedInstanceState);

		if(getIntent().hasExtra("query")) {
			jsonString = getIntent().getStringExtra("query");
			Log.e("REDIRECT","Received from other module, JSON:"+jsonString);
		}

		AbsListView absListView;

		// m_isTileView is set in setContentView(Bundle) above, so the layout inflated there and
		// the adapter view chosen here always match.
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


		setQueryLimit();

		//Register clear button
		ImageButton queryClearButton = (ImageButton) findViewById(R.id.things_query_clear_button);
		//Register query button
		queryButton = (ImageButton) findViewById(R.id.things_query_button);

		testViewVisibility(R.id.things_query_button_frame, View.VISIBLE);

        //check for wifi and enable/disable query button
        boolean connectedWifi = InternetCheckClass.checkWIFI(this);
        if (connectedWifi) {
            setFilter();
        } else {
            // Disable Query button and Clear button if no wifi connection
            testViewVisibility(R.id.things_query_button, View.GONE);
            testViewVisibility(R.id.things_query_clear_button, View.GONE);

        }

		// A saved query from a configuration change replaces the one from the intent extra, so a
		// rotated screen keeps the user's current filter.
		if(savedInstanceState!= null) {
			if(savedInstanceState.containsKey("things_json")) {

				jsonString = savedInstanceState.getString("things_json");
			}
		}

		ThingCategoriesAsyncTask thingCategoriesAsyncTask = new ThingCategoriesAsyncTask();
		thingCategoriesAsyncTask.execute();

		absListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// onScroll fires on every scroll frame, so all the work below is guarded by flags
				// rather than by the event itself.
				if (visibleItemCount <= totalItemCount) {
					// Loads more only when the last row is visible and no load is running;
					// isDownloading is set before the task starts so repeated scroll callbacks for
					// the same bottom position don't start a second request.
					if (firstVisibleItem + visibleItemCount == totalItemCount && !isDownloading) {
						try {
							if (!isAtEndOfList) {
								isDownloading = true;
								baseAsyncTask = new ThingAsyncTask();

								// Requests the next page starting at the current item count; e.g.
								// with 20 rows loaded it asks for items 20 to 35 and passes the
								// active query so paging keeps the same filter.
								baseAsyncTask.execute(Integer.toString(totalItemCount), Integer.toString(totalItemCount + 15), jsonString);
							}
						} catch (Exception e) {
							removeActivityDialog(1);
							showDialog(2, null);
							e.printStackTrace();
						}
					}
				}
			}

		});

		((AdapterView) absListView).setOnItemClickListener(this);

	
		//
		//Assign listener to query button
		//

		queryButton = (ImageButton) findViewById(R.id.things_query_button);
		
		queryButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showQueryUI();
				
			}
		});

		queryClearButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				clearListViewAndDownloadNewItems("");
			}
		});

		ViewFlipper viewFlipp = (ViewFlipper) findViewById(R.id.things_list_layout_view_flipper);
		Animation slideIn = AnimationUtils.loadAnimation(this, R.anim.abc_slide_in_bottom);
		Animation slideOut = AnimationUtils.loadAnimation(this, R.anim.abc_slide_out_top);
		viewFlipp.setInAnimation(slideIn);
		viewFlipp.setOutAnimation(slideOut);
	
	}
	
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
		String lastTabView = sharedPreferences.getString("stored_tab_"+getModuleID(), "");

		Log.d(this, "Show Last tab: "+lastTabView);

		// A saved tab is honoured only when serialized data exists; the empty default string falls
		// to the module default.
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

	private void setQueryLimit(){

        MyModule thisModule = configurationManager.getSingleModule(getModuleID());

        // -1 from the config means no limit was set, and 20 items per page are used instead.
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
        if(mLocalActivityManager != null) {
			mLocalActivityManager.dispatchPause(isFinishing());
        }
	}

	@Override
	protected void onResume() {
		super.onResume();
        if(mLocalActivityManager != null) {
			mLocalActivityManager.dispatchResume();
        }
	}

	/**
	 * Stores the places of the list adapter in the preferences, but only
	 * when every item is a place
	 */
	private void serializedDataInListAdapter() {
		ThingsModuleListAdapter thingsModuleListAdapter = getAdapter();

		ArrayList<ThingSerializable> serializablesList = new ArrayList<ThingSerializable>();

		//add all objects onto the list for serizializable
		for(int i = 0; i < thingsModuleListAdapter.getCount(); i++) {
			// One non-place item cancels the whole save, so the stored list is either all places
			// or untouched from before.
			if(thingsModuleListAdapter.getItem(i) instanceof ThingPlace) {
				serializablesList.add(convertToSerializable((ThingPlace) thingsModuleListAdapter.getItem(i)));
			}
			else {
				//get out now
				serializablesList = null;
				break;
			}
		}

		if(serializablesList != null) {
			//store the serializablesList in the pref for next time
			PreferenceManager.getDefaultSharedPreferences(this).edit().putString(getString(R.string.module_serialized_key)+getModuleID(), AppSupport.objectToString(serializablesList)).commit();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d(this, "things: On Destroy");
		serializedDataInListAdapter();

        if(caldroidFragment != null) {
            // Clears the selection so a reused calendar fragment doesn't reopen with this
            // session's day marked.
            caldroidFragment.clearSelectedDates();
        }

	}

	/**
	 * Used to convert a place to a class that can be serialized
	 * @param tp the place that needs to be converted
	 * @return the converted object
	 */
	private ThingSerializable convertToSerializable(ThingPlace tp) {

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



		MyModule thisModule = configurationManager.getSingleModule(getModuleID());

		// Reset on every create because the field is static and would otherwise carry the tile
		// flag over from another module instance.
		m_isTileView = false;

        if(thisModule == null){
            Log.d(this, "Null return from singleModSearch for " + getModuleID());
        }


		//Determine which content view we should use
		
		TextView title = null;
		// thisModule is dereferenced even when the null check above has logged a miss.
		if(thisModule.hasMapView()) {
			Log.d(this, "has a map view");
			setContentView(R.layout.things_list_with_mapview_layout);

			title = ((TextView) findViewById(R.id.things_title_list_map));

			TabHost tabHost = (TabHost) findViewById(R.id.things_tabhost);

			// The map tab hosts a whole activity, so this manager must be created and given the
			// saved state before tabs are added, and it is paused and resumed from onPause and
			// onResume.
			mLocalActivityManager = new LocalActivityManager(this, false);
			tabHost.setup(mLocalActivityManager);
			mLocalActivityManager.dispatchCreate(savedInstanceState);

			// add content 1
			final LayoutInflater inflater = getLayoutInflater();

			TabHost.TabSpec listSpec = tabHost.newTabSpec("List");

			View listTabIndicator = inflater.inflate(R.layout.things_map_tab_indicator_layout, null);
			ImageView listImageView = (ImageView) listTabIndicator.findViewById(R.id.things_map_tab_imageview);
			listImageView.setImageDrawable(getResources().getDrawable(R.drawable.things_map_listview_tab));

			listSpec.setIndicator(listTabIndicator);

			listSpec.setContent(new TabHost.TabContentFactory() {
				public View createTabContent(String viewId) {

					return inflater.inflate(R.layout.things_listview, null);
				}
			});
			tabHost.addTab(listSpec);
			
			// add content 2
			TabHost.TabSpec spec2 = tabHost.newTabSpec("Map");

			Intent toThingsMapView = new Intent(this, ThingsMapActivity.class);
			toThingsMapView.putExtra(MODULE_ID_KEY, getModuleID());

			spec2.setContent(toThingsMapView);
			
			View mapTabIndicator = inflater.inflate(R.layout.things_map_tab_indicator_layout, null);
			ImageView mapImageView = (ImageView) mapTabIndicator.findViewById(R.id.things_map_tab_imageview);
			mapImageView.setImageDrawable(getResources().getDrawable(R.drawable.things_map_map_tab));
			
			spec2.setIndicator(mapTabIndicator);

			
			tabHost.addTab(spec2);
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

        // Calendar mode recomputes the query limit after the layout is set, before the calendar
        // view registers its listeners.
        if(thisModule.isViewCalendar()) {

            isThingEvent = true;
            setQueryLimit();
            showCalendarView();

        }

	}

	public void showCalendarView () {

		testViewVisibility(R.id.calendar_title_view_thing_list_view, View.VISIBLE);
		View buttonLeft = findViewById(R.id.calendar_left_arrow_thing_list_view);
		final TextView textShowCalendar = (TextView) findViewById(R.id.calendar_month_year_textview_thing_list_view);
		View buttonRight = findViewById(R.id.calendar_right_arrow_thing_list_view);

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
		// Calendar.MONTH is zero-based but the Caldroid arguments and the joda DateTime below
		// expect 1 to 12, so March is stored as 3.
		args.putInt("month", calendar.get(Calendar.MONTH) + 1);
		args.putInt("year", calendar.get(Calendar.YEAR));
		args.putBoolean("enableSwipe", true );
		args.putBoolean("fitAllMonths", false);


        /*
                Change day to current day
         */


			Date dateCurrent = new DateTime(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH), 0, 0, DateTimeZone.getDefault()).toDate();
			caldroidFragment.setSelectedDates(dateCurrent, dateCurrent);



		caldroidFragment.setArguments(args);




		FragmentTransaction t = getSupportFragmentManager().beginTransaction();
		t.replace(R.id.calendar_view, caldroidFragment);
		t.commit();


		caldroidFragment.setCaldroidListener(new CaldroidListener() {

			@Override
			public void onSelectDate(Date date, View view) {
				isChooseDay = 1;
				Log.w("selected date=", date.toString());

				caldroidFragment.setSelectedDates(date, date);
				caldroidFragment.refreshView();
				// moveToDateTime takes a date4j DateTime, so the java.util.Date is converted
				// through its epoch milliseconds in the device time zone.
				caldroidFragment.moveToDateTime(hirondelle.date4j.DateTime.forInstant(date.getTime(), TimeZone.getDefault()));
				getAdapter().removeAllItems();


				String showDateText =  getDateFormatStringText(date);
				textShowCalendar.setText(showDateText);


				ThingsInDayAsyncTask thingsInDayAsyncTask = new ThingsInDayAsyncTask();
				thingsInDayAsyncTask.execute(date);
				Log.w("getmonth","month="+date.getMonth());
				Log.w("getdate", "month=" + date.getDate());
				// Date.getMonth() is zero-based while currentmonth holds the calendar's one-based
				// month, hence the +1; a day in the month already shown needs no skip, so the
				// counter goes back to 0.
				if(date.getMonth()+1 == currentmonth) {
					isChooseDay = 0;
				}
			}

			@Override
			public void onChangeMonth(int month, int year) {
				super.onChangeMonth(month, year);


				if(currentmonth != month) {
					currentmonth = month;
					currentyear = year;
					// A month change caused by tapping a day in another month uses up one pending
					// skip here; only changes made with no pending skip move the selection to the
					// first of the month.
					if(isChooseDay <=0) {
						// The first month change only records the month and arms isChangeMonth;
						// from the second change onward the header and selection move to the 1st
						// of the new month.
						if (isChangeMonth) {

							DateTimeZone timeZone = DateTimeZone.getDefault();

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
						isChooseDay --;
					}


					// The three-month reload runs at most once, because the field is never cleared
					// in this class; later month changes don't start another one.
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
        String startDate = getDateFormatString(dateLoadCurrent);
        // The initial query covers only today, e.g.
        // {"start":"2012-09-08","end.date":"2012-09-08"}; it is built here after the calendar is
        // set up and before the categories task reads jsonString.
        jsonString = "{\"start\":\""+startDate+"\",\"end.date\":\""+startDate+"\"}";

        String showDateText =  getDateFormatStringText(dateLoadCurrent);
        textShowCalendar.setText(showDateText);





	}



	public Date getDate(int month, int year) {

		Calendar calendar = Calendar.getInstance();
		// This overload takes a zero-based month, unlike getFirstDateOfMonth below, which takes 1
		// to 12.
		calendar.set(year, month, 1);
		calendar.setTimeZone(TimeZone.getDefault());
		Date date = calendar.getTime();
		return date;
	}


	public Date getFirstDateOfMonth(int month, int year) {

		Calendar calendar = Calendar.getInstance();
		// month is one-based here, so 9 gives September 1; the time of day is left as the current
		// time.
		calendar.set(year, month-1, 1);
		Date date = calendar.getTime();
		return date;
	}

	public String getDateFormatStringText(int month, int year) {

		Date date = getFirstDateOfMonth(month, year);

		String dateFormat = getDateFormatStringText(date);

		return dateFormat;

	}
	public String getDateFormatStringText(Date date) {
		//Set the format desired to return Sep 8, 2012
		SimpleDateFormat df = new SimpleDateFormat("MMM d, yyyy");
		df.setTimeZone(TimeZone.getDefault());
		String dateFormat = df.format(date);

		return dateFormat;
	}

	public String  getDateFormatString(Date date) {

		// Day-only format used inside the JSON query, such as "2012-09-08".
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		df.setTimeZone(TimeZone.getDefault());
		String dateFormat = df.format(date);

		return dateFormat;

	}
	
	/**
	 * Returns the adapter of whichever view the layout uses, grid for tiles and list otherwise.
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
        MyModule thisModule = configurationManager.getSingleModule(getModuleID());

        // A missing filter setting counts as enabled (1); 2 is disabled, 3 forced, and 4 forced
        // when the map tab is the default.
        if(thisModule.getFilterSetting() == null) {
            filterFlagSetting = 1;
        }
        else {
            String filterSetting = thisModule.getFilterSetting();

            Log.d(AppSupport.class, "FILTER IN APPSUP IS: "+filterSetting);
            // Any other value leaves filterFlagSetting unchanged, which may still be null.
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
        isFilterForced();
    }

	@Override
	public void onBackPressed() {
		//go back to the list first when another view is shown
		ViewFlipper viewFlipp = (ViewFlipper) findViewById(R.id.things_list_layout_view_flipper);
		// Child 0 is the list; any other page, such as the query UI, is closed first before the
		// activity itself is left.
		if(viewFlipp.getDisplayedChild() != 0) {
			viewFlipp.setDisplayedChild(0);
		}
		else {
			super.onBackPressed();
		}
	}
}
