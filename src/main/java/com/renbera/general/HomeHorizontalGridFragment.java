/*
 * Shows one page of module tiles in a GridView and handles taps on them. newInstance puts the
 * page's modules and layout values straight into fields and copies the module IDs and names into
 * two lists, which the click handler later rebuilds from an offline-module database. The tile
 * adapter keeps only modules that pair with a launch intent and reports a fixed cell count. It
 * stores each tile's intent, ID and title as view tags. The click listener reads those tags back
 * from the tapped tile, logs the visit, and uses WiFi state and the stored list to decide whether
 * the module may open.
 */
package com.renbera.general;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.renbera.configuration.ConfigurationManager;
import com.renbera.helpers.ActivityMonitor;
import com.flurry.android.FlurryAgent;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import hu.evmetia.commons.InternetCheckClass;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HomeHorizontalGridFragment extends Fragment {
	public ArrayList<MyModule> fragmentModules = new ArrayList<MyModule>();
	protected int columns;
	protected int rows;

	protected Context context;
	protected int itemsCount;
	protected float itemWidth;
	protected float itemHeight;

	protected ConfigurationManager configurationManager;
	/**
	 * These lists hold the IDs and names known to be available offline; newInstance seeds them,
	 * and each click replaces or extends them.
	 */
	ArrayList<String> modID = new ArrayList<String>();
	ArrayList<String> modName = new ArrayList<String>();

	public static HomeHorizontalGridFragment newInstance(Context context,
			ArrayList<MyModule> fragmentModules, int rows, int columns,
			int itemsCount, float itemHeight, float itemWidth) {
		HomeHorizontalGridFragment fragment = new HomeHorizontalGridFragment();
		fragment.context = context;
		fragment.configurationManager = ConfigurationManager
				.getInstance(context);
		fragment.fragmentModules.addAll(fragmentModules);
		fragment.itemsCount = itemsCount;
		fragment.itemHeight = itemHeight;
		fragment.itemWidth = itemWidth;
		fragment.rows = rows;
		fragment.columns = columns;
		// Pass module IDs and names to the fragment
		for (MyModule mod : fragmentModules) {
			fragment.modID.add(mod.getModuleId());
			fragment.modName.add(mod.getModuleName());
		}
		return fragment;
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);

	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			final ViewGroup container, Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.home_grid_fragment,
				container, false);

		// Building the adapter filters fragmentModules, so adapter positions can differ from list
		// positions when a module has no intent.
		HomeHorizontalGridTileAdapter tileAdapter = new HomeHorizontalGridTileAdapter(
				fragmentModules, getActivity());

		tileAdapter.notifyDataSetChanged();

		GridView gridView = (GridView) view
				.findViewById(R.id.home_layout_tile_gridview_frag);
		gridView.setAdapter(tileAdapter);
		gridView.setNumColumns(columns);

		AdapterView.OnItemClickListener ocl = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int pos, long id) {
				MyDBAdapter mDB = new MyDBAdapter(
						context.getApplicationContext());

				// Get the module which aligns to this GridView; an empty tile has none
				MyModule curMod = (MyModule) adapterView.getAdapter().getItem(
						pos);
				if (curMod == null) {
					return;
				}

				// With an empty database, the clicked module is added to both lists and to the
				// database, which also makes the WiFi check below skip it. Otherwise the lists are
				// replaced by the stored rows, dropping the IDs that newInstance seeded.
				int rowCount = mDB.getOfflineModuleCount();
				if (rowCount == 0) {
					modID.add(curMod.getModuleId());
					modName.add(curMod.getModuleTile());
					// SQLite verson call
					SMod offlineModule = new SMod(curMod.getModuleId(),
							curMod.getModuleTile());
					mDB.addModule(offlineModule);
				} else {
					modID.clear();
					modName.clear();
					List<SMod> storedModules = mDB.getOfflineModules();
					for (SMod storedModule : storedModules) {
						modID.add(storedModule.mId);
						modName.add(storedModule.mName);
					}
				}
				// If WIFI is reached, store modules not yet known
				if (InternetCheckClass.checkWIFI(getActivity())
						&& !modID.contains(curMod.getModuleId())) {
					SMod offlineModule = new SMod(curMod.getModuleId(),
							curMod.getModuleTile());
					mDB.addModule(offlineModule);
				}

				// Log the Module ID
				ActivityMonitor activityMonitor = new ActivityMonitor(
						context.getApplicationContext(),
						context.getString(R.string.appID),
						context.getString(R.string.appKey),
						(context.getResources().getBoolean(R.bool.inDev) == true ? "development"
								: "production"),
						(String) view.getTag(R.string.mod_id_number), null,
						"LogModule", null);
				// The module ID comes from the tapped tile's tag set in getView, and the
				// environment string follows the inDev boolean resource.
				activityMonitor.execute();

				if (HomeActivity.hasAndroidFlurry) {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("id",
							(String) view.getTag(R.string.mod_id_number));

					Log.d(this,
							"Going to ID: "
									+ view.getTag(R.string.mod_id_number));
					FlurryAgent.logEvent("Navigation", map);

				}

				// The intent is read from the tapped tile. When it is null nothing opens and the
				// flag step is skipped, although the logging above has already run.
				Intent curIntent = (Intent) view
						.getTag(R.string.intent_store);

				// Video detail intents are recognised by the class name in the intent's string
				// form and are launched through the activity with request code 0, so results reach
				// the activity's onActivityResult.
				if (curIntent != null) {
					// Without WIFI, only modules already stored may be opened
					if (curIntent.toString().contains(
							"BrightCoveVideoDetailActivity") == true) {
						if (InternetCheckClass
								.checkWIFI(getActivity())) {
							getActivity()
									.startActivityForResult(curIntent, 0);
						} else {
							if (modID.contains(curMod.getModuleId())) {
								getActivity()
										.startActivityForResult(curIntent, 0);
							} else {
								// Nothing opened: this return skips the refresh-flag step below.
								return;
							}
						}
					} else {
						// With WiFi, other modules open through the fragment's startActivity with
						// no result expected. Without WiFi, a stored module still opens through
						// the activity with request code 0.
						if (InternetCheckClass
								.checkWIFI(getActivity())) {
							startActivity(curIntent);
						} else {
							if (modID.contains(curMod.getModuleId())) {
								getActivity()
										.startActivityForResult(curIntent, 0);
							} else {
								InternetCheckClass
										.noConnectivity(getActivity(),
												"Network connection is required for this feature")
										.show();
								// Nothing opened: this return skips the steps below.
								return;
							}

						}
					}
				}

				// Clearing the flag makes the home activity's next onStart begin a new analytics
				// session. An intent that carries parentID also logs its appID extra and closes
				// the host activity after the launch.
				if (curIntent != null) {
					((ApplicationHandler) getActivity().getApplication())
							.setShouldRefresh(false);
					if (curIntent.hasExtra("parentID")) {
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("toChild", curIntent.getStringExtra("appID"));
						FlurryAgent.logEvent("aia_link", map);
						getActivity().finish();
					}
				}

			}

		};
		gridView.setOnItemClickListener(ocl);

		// This must run before the grid lays out, because getView sizes each cell from the grid's
		// column width.
		tileAdapter.setGridView(gridView);
		return view;
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	/**
	 * Default data set adapter for grid
	 */

	public class HomeHorizontalGridTileAdapter extends BaseAdapter implements
			ListAdapter {
		private ArrayList<MyModule> gridItemData = new ArrayList<MyModule>();
		private boolean[] rowHeight;
		private GridView gridView;
		private Activity parentActivity;
		private Boolean hideTitles;

		public HomeHorizontalGridTileAdapter(ArrayList<MyModule> items,
				Activity parentActivity) {
			this.parentActivity = parentActivity;
			hideTitles = configurationManager.getHomeInfo().getPrefHideTiles();
			if (items != null && items.size() > 0) {

				int col = 0;
				int row = -1;
				rowHeight = new boolean[(int) Math.ceil(items.size() / 2) + 1];

				for (MyModule modBean : items) {
					if (col % 2 == 0) // Reset the column and move to the
					{ // next row
						col = 0;
						row++;
					}

					// Modules without a launch intent are left out entirely, so they take no cell
					// and later modules move up one position.
					Intent curIntent = AppSupport.pairModuleIntent(modBean,
							getActivity());

					// If we have a valid intent, show the tile as clickable
					if (curIntent != null) {
						addItem(modBean);
					}

					rowHeight[row] = true;

					col++;
				}
			}
		}

		public void setGridView(GridView grideView) {
			this.gridView = grideView;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return true;
		}

		@Override
		public boolean isEnabled(int i) {
			return true;
		}

		public void addItem(MyModule item) {
			gridItemData.add(item);
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// Returns the page's full cell count rather than gridItemData.size(). Cells past the
			// stored modules are drawn as hidden placeholders, and getItem returns null for them.
			return itemsCount;
		}

		@Override
		public MyModule getItem(int index) {
			// The hidden tiles past gridItemData have no module.
			return index < gridItemData.size() ? gridItemData.get(index) : null;
		}

		@Override
		public long getItemId(int index) {
			return index;
		}

		@Override
		public int getItemViewType(int position) {
			return 1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			boolean hideTile = false;
			if (position >= gridItemData.size()) {
				hideTile = true;
			}
			if (context == null) {
				context = parent.getContext();
			}

			// Position 0 never reuses a recycled view, so its tile is always inflated fresh.
			if (position == 0) {
				convertView = null;
			}

			HomeHorizontalGridTileViewHolder holder;

			if (convertView == null) {

				LayoutInflater inflateTiles = LayoutInflater.from(context);
				convertView = inflateTiles.inflate(
						R.layout.home_layout_tile_item, parent, false);

				if (convertView == null) {
					return null;
				}
				convertView.setId(position);
				holder = new HomeHorizontalGridTileViewHolder();

				ImageView imageView = (ImageView) convertView
						.findViewById(R.id.home_screen_tile_icon);

				TextView title = (TextView) convertView
						.findViewById(R.id.home_screen_tile_text);

				if (imageView != null) {
					holder.tile = imageView;
				}

				if (title != null) {
					holder.title = title;
				}

				convertView.setTag(holder);
			} else {
				holder = (HomeHorizontalGridTileViewHolder) convertView.getTag();
			}

			// Set the item height by relative column count and column width
			convertView
					.setLayoutParams(new AbsListView.LayoutParams(gridView
							.getColumnWidth(), gridView.getColumnWidth()));

			// Hidden cells have no module. A visible cell shows its icon only when the module has
			// a tile image URL, which is loaded with memory and disk caching.
			MyModule curMod = hideTile ? null : getItem(position);

			if (curMod != null) {
				holder.tile
						.setVisibility((curMod.getModuleTile() == null) ? View.INVISIBLE
								: View.VISIBLE);
				if (curMod.getModuleTile() != null) {
					ImageLoader imageLoader = ImageLoader.getInstance();
					imageLoader.displayImage(curMod.getModuleTile(),
							holder.tile,
							new DisplayImageOptions.Builder()
									.cacheInMemory(true).cacheOnDisc(true)
									.showImageOnLoading(null).build()
							);
				}
			} else {
				holder.tile.setVisibility(hideTile ? View.INVISIBLE : View.VISIBLE);
			}
			// The title is hidden when the configuration hides titles or the cell is empty.
			// Otherwise it is hidden only when the module has no title.
			holder.title
					.setVisibility((hideTitles || hideTile) ? View.INVISIBLE
							: View.VISIBLE);

			if (!hideTitles && !hideTile) {
				if (curMod.getModuleTitle() != null) {
					holder.title.setVisibility(View.VISIBLE);
					holder.title.setText(curMod.getModuleTitle());
				} else {
					holder.title.setVisibility(View.INVISIBLE);
				}
			}

			// The intent is paired again on every bind and given the module ID and title as
			// extras. The three tags set below are what the fragment's click listener reads.
			Intent curIntent = hideTile ? null : AppSupport.pairModuleIntent(
					curMod, parentActivity);

			if (curIntent != null) {
				curIntent.putExtra(BaseModule.MODULE_ID_KEY,
						curMod.getModuleId());

				curIntent.putExtra(BaseModule.MODULE_NAME_KEY,
						curMod.getModuleTitle());

				convertView.setTag(R.string.intent_store, curIntent);
				convertView.setTag(R.string.mod_id_number,
						curMod.getModuleId());
				convertView.setTag(R.string.name_store,
						curMod.getModuleTitle());

			}
			// There's no intent to handle this tile
			else {
				convertView.setOnClickListener(null);
			}
			return convertView;
		}
	}

	/**
	 * Caches the icon and title views of one inflated tile, so a reused view skips findViewById.
	 */
	public static class HomeHorizontalGridTileViewHolder {
		ImageView tile;
		TextView title;
	}
}
