/*
 * Builds the home screen from the configuration: a grid of module tiles, a background image and a
 * push-notification menu item, and launches module screens from it. On create it draws the grid
 * from the current configuration, redraws it when a configuration fetch succeeds, and opens any
 * module named in the launch extras. A tile click records modules in an offline table, logs the
 * visit, and starts the intent stored on the tile view, checked against Wi-Fi and offline
 * availability. onStart and every launch path share the application's refresh flag: if it is still
 * set when the screen starts again, Main is started and this screen finishes. A module result
 * asking for a redirect reopens the matching tile after a short delay.
 */
package com.renbera.general;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.renbera.configuration.ConfigurationFetchCompletion;
import com.renbera.configuration.ConfigurationManager;
import com.renbera.configuration.HomeInfo;
import com.renbera.helpers.ActivityMonitor;
import com.flurry.android.FlurryAgent;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import hu.evmetia.commons.InternetCheckClass;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class HomeActivity extends BaseModule {
	private boolean onFinish;
	// Set when onCreate opens the module passed in the extras, so the next onStart leaves the
	// refresh flag clear for the return from it.
	private boolean openedModuleOnCreate;
	/**
	 * Parallel lists of module ids and titles from the offline table. On each click they are
	 * refilled from the table, or, when the table is empty, hold the clicked module.
	 */
	ArrayList<String> modID = new ArrayList<String>();
	ArrayList<String> modName = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Must be set before generateHomeUI, which reads the home settings through it.
		configurationManager = ConfigurationManager.getInstance(this);
		setContentView(R.layout.home_layout_tile);
		generateHomeUI();
		// When a fetch succeeds, the grid is rebuilt from the new configuration before the
		// targeted module is opened. A presented dialog is dismissed, and the
		// IllegalArgumentException Android raises for a dialog id that was never shown is caught
		// and printed.
		configurationFetchCompletion = new ConfigurationFetchCompletion() {
			@Override
			public void configurationFetchSuccessful() {
				generateHomeUI();
				openTargetedModule();
			}

			@Override
			public void configurationFetchFailed() {
			}

			public void configurationFetchPresentDialog(int dialog) {
				try {
					dismissDialog(dialog);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				}
			}
		};

		// Find out if we have a module ID to open up
		Intent intent = getIntent();
		if (intent.hasExtra("moduleID")) {
			String goToModule = intent.getStringExtra("moduleID");
			if (goToModule != null) {
				// The intent and the title both come from the same module lookup by the id in the
				// extras.
				Intent next = AppSupport.pairModuleIntent(ConfigurationManager.getInstance(this).getSingleModule(goToModule), HomeActivity.this);
				// The module screens read their id and name as the tiles hand them on.
				next.putExtra(BaseModule.MODULE_ID_KEY, goToModule);
				next.putExtra(BaseModule.MODULE_NAME_KEY, ConfigurationManager.getInstance(this).getSingleModule(goToModule).getModuleTitle());
				startActivityForResult(next, 0);
				openedModuleOnCreate = true;
			}
		}

		// Flurry resumes the same session if the app returns within 60000 ms, that is one minute.
		FlurryAgent.setContinueSessionMillis(60000);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onStart() {
		super.onStart();
		ApplicationHandler applicationHandler = (ApplicationHandler) getApplication();
		// The flag is set at the end of each normal start and cleared by module launches. If it is
		// still set here, the screen was left some other way, so the app restarts through Main and
		// this instance finishes.
		if (applicationHandler.getShouldRefresh() == true) {
			Intent handleReturnFromBackgroundingOrCall = new Intent(this, com.renbera.general.Main.class);
			startActivity(handleReturnFromBackgroundingOrCall);
			applicationHandler.setShouldRefresh(false);
			finish();
		} else {
			try {
				// A session starts only when an analytics key is configured. Any exception while
				// reading it is printed and ignored, so the start continues.
				String prefAnalyticsKey = configurationManager.getHomeInfo().getPrefAnalyticsKey();
				if (prefAnalyticsKey != null) {
					FlurryAgent.onStartSession(this, prefAnalyticsKey);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Armed for the next start; a module launch from the grid clears it first, and the
			// module opened from onCreate leaves it clear.
			applicationHandler.setShouldRefresh(!openedModuleOnCreate);
			// Reset so that only the first start after onCreate's module launch is affected.
			openedModuleOnCreate = false;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_settings, menu);
		return true;
	}

	// allows for the option menu to change on the fly
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// remove all previous added menu items
		menu.clear();

		// The menu is cleared and rebuilt each time it is shown. It reads "Disable" while push is
		// registered and "Enable" in every other state.
		ApplicationHandler handler = (ApplicationHandler) getApplication();
		if (handler.gcmRegistrationState().equals(ApplicationHandler.GCM_IS_REGISTERED)) {
			menu.add("Disable Push Notifications");
		} else {
			menu.add("Enable Push Notifications");
		}

		return super.onPrepareOptionsMenu(menu);
	}

	// MY CUSTOM HOME UI DESIGN
	private void generateHomeUI() {
		HomeInfo info = configurationManager.getHomeInfo();
		// The grid is only built when a preferred layout is configured. The background image is
		// set either way.
		if (info.getPrefLayout() != null) {
			// grid view:
			HomeTileAdapter adapter = new HomeTileAdapter();
			float gridWeight = info.getPrefGridHeight();
			// Zero means unset. The default 0.65 leaves 0.35 for the spacer; a configured 0.8
			// leaves 0.2.
			if (gridWeight == 0) {
				gridWeight = 0.65f;
			}
			float spacerWeight = 1 - gridWeight;
			int columnNum = info.getPrefGridColumns();
			if (columnNum == 0) {
				columnNum = 3;
			}

			GridView gridView = (GridView) findViewById(R.id.home_layout_tile_gridview);
			gridView.setAdapter(adapter);
			gridView.setNumColumns(columnNum);
			// A height of 0 with a weight makes the parent LinearLayout split the vertical space
			// between the grid and the spacer by their weights.
			gridView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, gridWeight));
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
					MyDBAdapter mDB = new MyDBAdapter(getApplicationContext());
					MyModule moduleToShow = (MyModule) adapterView.getAdapter().getItem(position);

					// If the offline table is empty, the clicked module is stored and added to the
					// lists. Otherwise the lists are replaced by the table, so they hold the
					// clicked module only if it was already stored.
					int tableCount = mDB.getOfflineModuleCount();
					if (tableCount == 0) {
						modID.add(moduleToShow.getModuleId());
						modName.add(moduleToShow.getModuleTile());
						mDB.addModule(new SMod(moduleToShow.getModuleId(), moduleToShow.getModuleTile()));
					} else {
						modID.clear();
						modName.clear();

						List<SMod> list = mDB.getOfflineModules();
						for (SMod s : list) {
							modID.add(s.mId);
							modName.add(s.mName);
						}
					}
					
					// On Wi-Fi, a module not yet stored is added to the table. The lists are not
					// updated until the next click.
					if (InternetCheckClass.checkWIFI(HomeActivity.this)) {
						if (!modID.contains(moduleToShow.getModuleId())) {
							mDB.addModule(new SMod(moduleToShow.getModuleId(), moduleToShow.getModuleTile()));
						}
					}
					
					// Logs the visit with the app id and key, the environment chosen by the inDev
					// flag, and the module id that getView tagged on the tile.
					ActivityMonitor activityMonitor = new ActivityMonitor(HomeActivity.this.getApplicationContext(), getString(R.string.appID), getString(R.string.appKey), getResources().getBoolean(R.bool.inDev) ? "development" : "production", (String) view.getTag(R.string.mod_id_number), null, "LogModule", null);
					activityMonitor.execute();

					if (hasAndroidFlurry) {
						HashMap<String, String> parameters = new HashMap<String, String>(1);
						parameters.put("id", (String) view.getTag(R.string.mod_id_number));
						Log.d(this, "Going to ID: " + view.getTag(R.string.mod_id_number));
						FlurryAgent.logEvent("Navigation", parameters);
					}
					// Set by getView. With no stored intent, nothing is launched.
					Intent storedIntent = (Intent) view.getTag(R.string.intent_store);

					if (storedIntent != null) {
						// Video detail intents are matched by the class name in the intent's text.
						// Off Wi-Fi they open only for modules in the offline lists; otherwise the
						// click does nothing.
						if (storedIntent.toString().contains("BrightCoveVideoDetailActivity")) {
							if (InternetCheckClass.checkWIFI(HomeActivity.this) == false) {
								if (modID.contains(moduleToShow.getModuleId())) {
									startActivityForResult(storedIntent, 0);
								} else {
									return;
								}
							} else {
								startActivityForResult(storedIntent, 0);
							}
						} else {
							// Other modules open on Wi-Fi. Off Wi-Fi they need an offline entry,
							// or a no-connectivity dialog is shown.
							if (InternetCheckClass.checkWIFI(HomeActivity.this)) {
								startActivityForResult(storedIntent, 0);
							} else {
								if (modID.contains(moduleToShow.getModuleId())) {
									startActivityForResult(storedIntent, 0);
								} else {
									InternetCheckClass.noConnectivity(HomeActivity.this, "Network connection is required for this feature").show();
								}
							
							}
						}
					}
					
					// Whenever a tile has an intent, the flag is cleared so that returning to this
					// screen is not treated as a backgrounding. This also happens when the launch
					// was skipped or the dialog was shown.
					if (storedIntent != null) {
						ApplicationHandler applicationHandler = (ApplicationHandler) getApplication();
						applicationHandler.setShouldRefresh(false);
					}
				}
			});
			// getView sizes each tile from this grid's column width.
			adapter.setGridView(gridView);

			// spacer
			TextView spacer = (TextView) findViewById(R.id.home_layout_tile_spacer);
			spacer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, spacerWeight));
		}
		setHomeImgs();
	}

	private void setHomeImgs() {
		ImageView iv = (ImageView) findViewById(R.id.homescreen_background_imageview);
		String background = configurationManager.getHomeInfo().getPrefBackgroundHome();
		if (background != null) {
			ImageLoader imageLoader = ImageLoader.getInstance();
			imageLoader.displayImage(background, iv);
			// Twenty touches on the background open the screenshot screen
			iv.setOnTouchListener(new View.OnTouchListener() {
				// Kept per listener and never reset except after a launch. Every MotionEvent
				// counts, including moves and ups, and returning false leaves each event
				// unconsumed.
				private int count = 0;

				public boolean onTouch(View v, MotionEvent event) {
					count = count + 1;
					if (count >= 20) {
						Intent intent = new Intent();
						intent.setClass(getBaseContext(), ScreenshotActivity.class);
						startActivity(intent);
						count = 0;
					}
					return false;
				}
			});
		}
	}

	/**
	 * Caches the views found in a tile layout, so that a recycled tile skips the lookups.
	 */
	static class HomeTileViewHolder {
		ImageView tile;
		TextView title;
	}

	/**
	 * Holds only the modules that have an intent pairing. The list is built once in the
	 * constructor from the configuration loaded there.
	 */
	public class HomeTileAdapter extends BaseAdapter implements ListAdapter {
		private GridView gridView;
		private ArrayList<MyModule> listViewItemData = new ArrayList<MyModule>();
		private Boolean hideTitles;
		private boolean[] rowHeight;

		public HomeTileAdapter() {
			hideTitles = configurationManager.getHomeInfo().getPrefHideTiles();

			// Loads the modules into the manager before its list is read.
			configurationManager.loadModules();
			if (configurationManager.modules != null) {
				if (configurationManager.modules.size() > 0) {
					int col = 0;
					int row = -1;
					// Rows of two modules: modules 0 and 1 fall in row 0, modules 2 and 3 in row
					// 1, and module 4 in row 2. With 5 modules the array length is 5/2 + 1 = 3, so
					// it covers those rows.
					rowHeight = new boolean[(int) Math.ceil(configurationManager.modules.size() / 2) + 1];
					for (MyModule module : configurationManager.modules) {
						if (col % 2 == 0) {
							col = 0;
							row++;
						}
						Intent tileIntent = AppSupport.pairModuleIntent(module, HomeActivity.this);
						// Modules without an intent are left out of the grid but still advance the
						// row count.
						if (tileIntent != null) {
							this.addItem(module);
						}
						rowHeight[row] = true;
						col++;
					}
				}
			}
		}

		public void setGridView(GridView gridView) {
			this.gridView = gridView;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return true;
		}

		@Override
		public boolean isEnabled(int position) {
			return true;
		}

		public void addItem(MyModule item) {
			listViewItemData.add(item);
			// Tells the grid to refresh after each addition.
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return listViewItemData.size();
		}

		@Override
		public MyModule getItem(int position) {
			return listViewItemData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getItemViewType(int position) {
			return 1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Context context = HomeActivity.this.getBaseContext();

			// The first tile is always freshly inflated and never reuses a recycled view.
			if (position == 0)
				convertView = null;

			HomeTileViewHolder holder;
			if (convertView == null) {
				LayoutInflater mInflater = LayoutInflater.from(context);
				convertView = mInflater.inflate(R.layout.home_layout_tile_item, parent, false);
				if (convertView == null) {
					return null;
				}
				holder = new HomeTileViewHolder();
				ImageView tile = (ImageView) convertView.findViewById(R.id.home_screen_tile_icon);
				TextView title = (TextView) convertView.findViewById(R.id.home_screen_tile_text);
				// A holder field stays null if the item layout lacks that view.
				if (tile != null) {
					holder.tile = tile;
				}
				if (title != null) {
					holder.title = title;
				}
				convertView.setTag(holder);
			} else {
				holder = (HomeTileViewHolder) convertView.getTag();
			}
			// Makes each tile square, with a side equal to the grid's column width.
			convertView.setLayoutParams(new AbsListView.LayoutParams(gridView.getColumnWidth(), gridView.getColumnWidth()));
			MyModule moduleToShow = getItem(position);
			// A tile without an image URL is INVISIBLE, so it keeps its space. Images are cached
			// in memory and on disk.
			holder.tile.setVisibility(moduleToShow.getModuleTile() == null ? View.INVISIBLE : View.VISIBLE);
			if (moduleToShow.getModuleTile() != null) {
				DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).showImageOnLoading(null).build();
				ImageLoader imageLoader = ImageLoader.getInstance();
				imageLoader.displayImage(moduleToShow.getModuleTile(), holder.tile, options);
			}

			// Titles are hidden when the setting is on. Otherwise a title shows only when the
			// module has one, and INVISIBLE keeps tile heights equal.
			holder.title.setVisibility(hideTitles ? View.INVISIBLE : View.VISIBLE);
			if (!hideTitles) {
				if (moduleToShow.getModuleTitle() != null) {
					holder.title.setVisibility(View.VISIBLE);
					holder.title.setText(moduleToShow.getModuleTitle());
				} else {
					holder.title.setVisibility(View.INVISIBLE);
				}
			}
			// The click listener reads these tags: the launch intent, the module id for logging,
			// and the name.
			Intent tileIntent = AppSupport.pairModuleIntent(moduleToShow, HomeActivity.this);
			if (tileIntent != null) {
				tileIntent.putExtra(BaseModule.MODULE_ID_KEY, moduleToShow.getModuleId());
				tileIntent.putExtra(BaseModule.MODULE_NAME_KEY, moduleToShow.getModuleTitle());
				convertView.setTag(R.string.intent_store, tileIntent);
				convertView.setTag(R.string.mod_id_number, moduleToShow.getModuleId());
				convertView.setTag(R.string.name_store, moduleToShow.getModuleTitle());
			}
			return convertView;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// safeguard result;
		if (resultCode == RESULT_OK) {
			// Only the redirect action is handled. The module id is read as an int extra, and -1
			// means it is missing.
			if (data.getAction().equals("com.renbera.amp.redirectToModule")) {
				// Action = redirection
				int moduleID = data.getIntExtra("moduleID", -1);

				// Did we not get a module ID?
				if (moduleID == -1) {
					Log.e(this, "[onActivityResult] Module ID given was invalid - ignoring");
				} else {
					GridView gridView = (GridView) findViewById(R.id.home_layout_tile_gridview);
					HomeTileAdapter adapter = (HomeTileAdapter) gridView.getAdapter();

					// The id is compared as text, so the int 42 matches the module id "42". Each
					// matching tile schedules its own launch.
					for (int i = 0; i < adapter.getCount(); i++) {
						final MyModule module = adapter.getItem(i);
						Log.e(this, "Searching for " + moduleID + " vs " + module.getModuleId());
						if (module.getModuleId().equals(Integer.toString(moduleID))) {
							Log.e(this, "[onActivityResult] Found equivilant module. Passing!");
							Timer timer = new Timer();
							// Runs 500 ms later on the Timer's thread. It builds a fresh intent,
							// passes on the query extra, launches the module and clears the
							// refresh flag.
							timer.schedule(new TimerTask() {

								@Override
								public void run() {
									Intent tileIntent = AppSupport.pairModuleIntent(module, HomeActivity.this);
									if (tileIntent == null) {
										Log.e(this, "[onActivityResult] Got an invalid intent or intent is not supported");
									} else {
										tileIntent.putExtra(BaseModule.MODULE_ID_KEY, module.getModuleId());
										tileIntent.putExtra(BaseModule.MODULE_NAME_KEY, module.getModuleTitle());

										// Pass along the query extra, if any
										String queryData = data.getStringExtra("query");
										if (queryData != null) {
											tileIntent.putExtra("query", queryData);
										}

										startActivityForResult(tileIntent, 0);
										((ApplicationHandler) getApplication()).setShouldRefresh(false);
									}
								}

							}, 500);
						}
					}
				}
			} else {
				// Any other action is only logged.
				Log.e(this, "Was told of an activity result, but we didn't understand it. Action was : " + data.getAction());
			}
		}
	}
}
