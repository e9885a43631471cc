package com.renbera.modules.hunt;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.widget.ListView;
import android.widget.TextView;

import com.renbera.general.R;
import com.renbera.modules.hunt.model.HuntDetails;

import java.util.ArrayList;
import java.util.List;

/**
 * The hunt's locations, those still to find (each opening its details, from where it is scanned)
 * and those found, with the progress; a location found by HuntCheckInActivity comes back here as
 * its "item details" extra, and finding the last one offers the complete form.
 */
public class HuntLocationOverviewActivity extends FragmentActivity implements LoaderManager.LoaderCallbacks<List<HuntDetails>> {

	public static final String TAG = HuntLocationOverviewActivity.class.getName();

	private HuntConfiguration huntConfig = null;
	private String moduleId = null;
	private HuntDetails foundItem = null;

	private HuntLocationAdapter remainingAdapter = null;
	private HuntLocationAdapter completedAdapter = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hunt_location_overview_activity);

		Intent intent = getIntent();
		moduleId = intent.getStringExtra("com.renbera.modules.hunt.id");
		// Non-null only when returning from a scan; showItems counts it as found.
		foundItem = (HuntDetails) intent.getSerializableExtra("item details");

		huntConfig = HuntConfiguration.getInstance(this);
		huntConfig.setModId(moduleId);
		// Only the module's screen hands the raw JSON; a return from scanning keeps what is loaded
		if (intent.getStringExtra("com.renbera.modules.hunt.config") != null) {
			huntConfig.setConfigJson(intent.getStringExtra("com.renbera.modules.hunt.config"));
		}
		if (intent.getStringExtra("com.renbera.modules.hunt.rawdata") != null) {
			huntConfig.setRawDataJson(intent.getStringExtra("com.renbera.modules.hunt.rawdata"));
		}
		// Parsed now, as a complete form the system recreates needs it before the loader is done
		huntConfig.loadHuntConfig();
		huntConfig.setBanner(this);

		remainingAdapter = new HuntLocationAdapter(this, moduleId);
		((ListView) findViewById(R.id.hunt_remaining_list)).setAdapter(remainingAdapter);
		completedAdapter = new HuntLocationAdapter(this, moduleId);
		completedAdapter.setEnabled(false);
		((ListView) findViewById(R.id.hunt_completed_list)).setAdapter(completedAdapter);

		// Starts the loader when the items are not loaded yet, else they are shown now
		huntConfig.loadHuntItems(this);
		if (huntConfig.getAllItems() != null) {
			showItems();
		}
	}

	@Override
	public Loader<List<HuntDetails>> onCreateLoader(int id, Bundle args) {
		return new HuntLoader(this, null);
	}

	@Override
	public void onLoadFinished(Loader<List<HuntDetails>> loader, List<HuntDetails> items) {
		// A dialog shown from here, inside onLoadFinished, is added allowing state loss
		if (items == null) {
			getSupportFragmentManager().beginTransaction().add(HuntBasicDialogFragment.newInstance("Hunt Failure",
					"The locations of the hunt could not be loaded."), "hunt_loading_failure").commitAllowingStateLoss();
			return;
		}
		// The items and an empty remaining list are set before updateItemTables, and showItems
		// then reads the lists it leaves.
		huntConfig.setAllItems(items);
		huntConfig.setRemainingItems(new ArrayList<HuntDetails>());
		huntConfig.updateItemTables();
		showItems();
	}

	@Override
	public void onLoaderReset(Loader<List<HuntDetails>> loader) {
	}

	/**
	 * Counts the scanned location as found, then shows both lists and the progress.
	 */
	private void showItems() {
		List<HuntDetails> completed = huntConfig.getCompletedItems();
		List<HuntDetails> remaining = huntConfig.getRemainingItems();

		boolean huntCompleted = false;
		// contains uses HuntDetails.equals, which compares ids only, so a scanned copy matches the
		// loaded item. An item already completed is not counted twice.
		if (foundItem != null && huntConfig.getAllItems().contains(foundItem) && !completed.contains(foundItem)) {
			completed.add(foundItem);
			remaining.remove(foundItem);
			// Saved at once, so the find survives the activity being destroyed.
			huntConfig.saveCompletedItems();
			// Only the scan that finds the last location offers the form. Reopening a finished
			// hunt shows no dialog.
			huntCompleted = remaining.isEmpty();
		}

		// The adapters get the lists after the move above, so the found location shows as
		// completed.
		remainingAdapter.setData(remaining);
		remainingAdapter.notifyDataSetChanged();
		completedAdapter.setData(completed);
		completedAdapter.notifyDataSetChanged();
		((TextView) findViewById(R.id.hunt_progress)).setText(
				getString(R.string.hunt_progress_message, completed.size(), huntConfig.getAllItems().size()));

		// Added allowing state loss too, as this also runs inside onLoadFinished
		if (huntCompleted) {
			getSupportFragmentManager().beginTransaction().add(HuntCompleteFormDialogFragment.newInstance(foundItem, moduleId),
					HuntCompleteFormDialogFragment.TAG).commitAllowingStateLoss();
		}
	}
}
