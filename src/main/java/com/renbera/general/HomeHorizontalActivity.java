/*
 * Builds a home screen whose module tiles are spread across the pages of a swipeable pager with a
 * dot indicator. onCreate wires an empty pager and then posts a task to the background image view,
 * so the page layout is worked out once that view has a measured size. A successful configuration
 * fetch repeats the layout with the size cached from that first pass. generateHomeUI works out
 * rows, columns, tile edge and page count into fields, and the nested adapter reads those fields
 * to cut the module list into one fragment per page.
 */
package com.renbera.general;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renbera.configuration.ConfigurationFetchCompletion;
import com.renbera.configuration.ConfigurationManager;
import com.renbera.configuration.HomeInfo;
import com.flurry.android.FlurryAgent;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;

public class HomeHorizontalActivity extends BaseModule {
	protected float adjustedHeight = 0;
	protected float gridWeight = 0;
	protected int itemsPerPage;
	protected int numberOfPages;

	protected int columns;
	protected int rows;

	protected Context context;
	protected int itemsCount;
	protected float itemEdge;

	private ViewPager gridPager;
	private HomeGridPagerAdapter gridPagerAdapter;

	private FragmentManager fragmentManager;

	private CirclePageIndicator tabIndicator;

	private ProgressDialog dialog;

	private float ivHeight = 0;
	private float ivWidth = 0;

	private boolean onFinish = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		configurationManager = ConfigurationManager.getInstance(this);
		setContentView(R.layout.activity_home_horizontal);
		fragmentManager = getSupportFragmentManager();

		// A successful fetch rebuilds the grid with the size cached by the first layout pass,
		// because no new measurement is taken here.
		configurationFetchCompletion = new ConfigurationFetchCompletion() {

			@Override
			public void configurationFetchSuccessful() {
				HomeHorizontalActivity.this.generateHomeUI(ivHeight, ivWidth);
				HomeHorizontalActivity.this.openTargetedModule();
			}

			@Override
			public void configurationFetchFailed() {

			}

			@Override
			public void configurationFetchPresentDialog(int id) {
				// dismissDialog throws IllegalArgumentException when no dialog with that ID was
				// shown through showDialog, so it is caught and only printed.
				try {
					HomeHorizontalActivity.this.dismissDialog(id);
				} catch (IllegalArgumentException iae) {
					iae.printStackTrace();
				}

			}

		};

		setContext(this.getBaseContext());

		generateHomeUIFirstLoad();

		FlurryAgent.setContinueSessionMillis(60 * 1000); // set the time to 60
														 // sec
		// The pages are only made by newInstance, with the size measured for this screen; pages
		// saved before a rotation or a process restart are not restored without their modules.
		if (savedInstanceState != null) {
			// This has to happen before super.onCreate, because that is where the support
			// FragmentActivity restores fragments from this bundle key.
			savedInstanceState.remove("android:support:fragments");
		}
		super.onCreate(savedInstanceState);

	}

	@Override
	public void onPostCreate(Bundle savedInstanceState) {

		super.onPostCreate(savedInstanceState);
	}

	@Override
	protected void onStart() {

		super.onStart();

		ApplicationHandler applicationHandler = (ApplicationHandler) this
				.getApplication();
		// The grid fragment clears this flag when it opens a module, so the next onStart starts a
		// new analytics session and sets the flag back to true. Any exception while reading the
		// key or starting the session is only printed, and the flag is still set.
		if (!applicationHandler.getShouldRefresh()) {
			try {
				String key = configurationManager.getHomeInfo()
						.getPrefAnalyticsKey();
				FlurryAgent.onStartSession(this, key);
			} catch (Exception e) {
				e.printStackTrace();
			}
			applicationHandler.setShouldRefresh(true);
		}
	}

	@Override
	public void startActivity(Intent intent) {
		onFinish = true;
		super.startActivity(intent);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_settings, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Clearing drops whatever onCreateOptionsMenu inflated, so the menu holds a single item
		// whose label offers the opposite of the current push registration state.
		menu.clear();
		ApplicationHandler applicationHandler = (ApplicationHandler) getApplication();

		if (applicationHandler.gcmRegistrationState().equals(
				ApplicationHandler.GCM_IS_REGISTERED)) {
			menu.add("Disable Push Notifications");
		} else {
			menu.add("Enable Push Notifications");
		}
		return super.onPrepareOptionsMenu(menu);
	}

	private void generateHomeUIFirstLoad() {
		// Inflate views
		// Trying to speed up loading of homescreen w/ tiles
		if (configurationManager.getHomeInfo().getPrefLayout() != null) {
			// No size is known yet and numberOfPages is still 0, so this first adapter shows no
			// pages until generateHomeUI replaces it.
			gridPager = (ViewPager) findViewById(R.id.myviewpager);
			gridPagerAdapter = new HomeGridPagerAdapter(fragmentManager);
			gridPager.setAdapter(gridPagerAdapter);

			ViewPager.OnPageChangeListener ocl = new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageScrollStateChanged(int arg0) {

				}

				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {

				}

				@Override
				public void onPageSelected(int arg0) {

				}
			};
			gridPager.setOnClickListener(null);
			gridPager.setOnPageChangeListener(ocl);

			tabIndicator = (CirclePageIndicator) findViewById(R.id.tabIndicator);

			tabIndicator.setViewPager(gridPager);
			tabIndicator.setOnPageChangeListener(ocl);
		}

		final ImageView iv = (ImageView) findViewById(R.id.homescreen_background_imageview);
		// The task is queued on the UI thread behind the pending layout pass, so getHeight and
		// getWidth return the measured size rather than 0.
		iv.post(new Runnable() {

			@Override
			public void run() {
				HomeHorizontalActivity.this.generateHomeUI(iv.getHeight(),
						iv.getWidth());

			}

		});

	}

	private void generateHomeUI(float height, float width) {
		configurationManager.resetHomeInfo();
		// Only the first nonzero size is cached; later calls come from the fetch callback, which
		// passes these same cached values back in.
		if (ivHeight == 0) {
			ivHeight = height;
		}
		if (ivWidth == 0) {
			ivWidth = width;
		}
		/**
		 * *********************** TILE GRID ************************
		 */
		HomeInfo homeInfo = configurationManager.getHomeInfo();

		if (homeInfo.getPrefLayout() != null) {
			configurationManager.loadModules();
			if (configurationManager.modules != null
					&& configurationManager.modules.size() > 0) {
				itemsCount = configurationManager.modules.size();

				// We set columns
				columns = homeInfo.getPrefGridColumns();
				columns = columns == 0 ? 3 : columns;

				// Adjust height by padding
				gridWeight = homeInfo.getPrefGridHeight();
				// Default grid weight to 65% if needed
				gridWeight = gridWeight == 0 ? 0.65f : gridWeight;
				// Example with defaults applied, height 800 and width 480: adjustedHeight =
				// 800*0.65-40 = 480, itemEdge = 480/3 = 160, rows = floor(480/160) = 3,
				// itemsPerPage = 9, and 10 modules give ceil(1.11) = 2 pages.
				adjustedHeight = (height * gridWeight) - 40;

				// Tile edge from the available width and column count
				itemEdge = width / columns;

				// Caclulate number of rows from available space
				rows = (int) Math.floor(adjustedHeight / itemEdge);

				// Default to one row if needed
				rows = rows == 0 ? 1 : rows;

				// Determine number of tiles / page for viewpage adapter
				itemsPerPage = rows * columns;

				// Calculate number of pages for viewpager adapter
				float pages = (float) itemsCount / itemsPerPage;
				numberOfPages = (int) Math.ceil(pages);
				numberOfPages = numberOfPages > 0 ? numberOfPages : 1;

				// Inflate views
				gridPager = (ViewPager) findViewById(R.id.myviewpager);
				gridPager.invalidate();
				gridPager.destroyDrawingCache();

				gridPagerAdapter = new HomeGridPagerAdapter(
						this.fragmentManager);
				tabIndicator.notifyDataSetChanged();
				gridPagerAdapter.notifyDataSetChanged();
				gridPager.setAdapter(gridPagerAdapter);
				gridPager.setOnClickListener(null);
				gridPager
						.setLayoutParams(new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT, 0,
								gridWeight));

				// Example: gridWeight 0.65 and height 800 give 1 - (0.65 + 0.0375) = 0.3125 as the
				// spacer's share below the pager.
				float spacerWeight = 1.0f - (gridWeight + (30.0f / height));

				TextView spacer = (TextView) findViewById(R.id.home_layout_tile_spacer_horizontal);

				LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT, spacerWeight);
				spacer.setLayoutParams(p);

			}
		}

		if (dialog != null && dialog.isShowing())
			dialog.dismiss();

		setupDrawer();
		setHomeImgs();
	}

	private void setHomeImgs() {
		ImageView iv = (ImageView) findViewById(R.id.homescreen_background_imageview);
		String prefImage = configurationManager.getHomeInfo()
				.getPrefBackgroundHome();
		if (prefImage != null) {
			ImageLoader imageLoader = ImageLoader.getInstance();
			imageLoader.displayImage(prefImage, iv);
			// Each MotionEvent is counted, not each tap, so a press with some movement adds
			// several counts. On the 20th event ScreenshotActivity opens and the count starts
			// again. Returning false leaves the event unconsumed.
			iv.setOnTouchListener(new View.OnTouchListener() {
				private int count = 0;

				@Override
				public boolean onTouch(View view, MotionEvent arg1) {
					count++;
					if (count >= 20) {
						Intent i = new Intent();
						i.setClass(getBaseContext(), ScreenshotActivity.class);
						startActivity(i);
						count = 0;
					}
					return false;
				}

			});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only RESULT_OK results are looked at. The redirect action logs an error when moduleID is
		// absent (default -1), and any other action is logged as not understood.
		if (resultCode == RESULT_OK) {
			if (data.getAction().equals(
					"com.renbera.amp.redirectToModule")) {
				int moduleID = data.getIntExtra("moduleID", -1);
				if (moduleID == -1) {
					Log.e(this,
							"[onActivityResult] Module ID given was invalid - ignoring");
				}
			} else {
				Log.e(this,
						"Was told of an activity result, but we didn't understand it. Action was : "
								+ data.getAction());
			}

		}
	}

	public void setContext(Context ctx) {
		this.context = ctx;
	}

	public Context getContext() {
		return context;
	}

	public class HomeGridPagerAdapter extends FragmentPagerAdapter {

		public HomeGridPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int index) {
			// The page index picks a window of itemsPerPage modules. With 9 per page and 10
			// modules, page 0 takes indices 0 to 8 and page 1 takes only index 9, because the
			// bounds check drops indices 10 to 17.
			ArrayList<MyModule> fragmentModules = new ArrayList<MyModule>();

			for (int i = 0; i < itemsPerPage; i++) {
				int modulesIndex = (itemsPerPage * index) + i;
				if (modulesIndex < configurationManager.modules.size()) {
					fragmentModules.add(configurationManager.modules
							.get(modulesIndex));
				}
			}

			// itemsPerPage is passed as the fragment's cell count, so a short last page still gets
			// a full grid whose extra cells are hidden. itemEdge is passed as both height and
			// width, which keeps the tiles square.
			return HomeHorizontalGridFragment.newInstance(context,
					fragmentModules, rows, columns, itemsPerPage, itemEdge,
					itemEdge);
		}

		@Override
		public int getCount() {
			return numberOfPages;
		}

		@Override
		public int getItemPosition(Object object) {
			// Every page counts as changed on notifyDataSetChanged, so the page count worked out
			// again in generateHomeUI takes effect.
			return POSITION_NONE;
		}
	}
}
