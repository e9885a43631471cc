/*
 * Holds the hunt state for the whole process. It keeps the config and raw-data JSON strings,
 * mirrored into private SharedPreferences, along with the parsed config and three item lists: all,
 * completed and remaining. loadHuntItems restores the saved completed list and starts the
 * overview's loader while allItems is unset. updateItemTables and resetTables read allItems and
 * remainingItems, so both must be set before either is called. saveCompletedItems writes the
 * completed list back as JSON.
 */
package com.renbera.modules.hunt;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.ImageView;

import com.renbera.general.AppSupport;
import com.renbera.general.R;
import com.renbera.modules.hunt.model.HuntConfig;
import com.renbera.modules.hunt.model.HuntDetails;
import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * A single instance comes from getInstance, so every screen reads and changes the same lists.
 */
public class HuntConfiguration {

	/**
	 * Preference keys; all of them are stored in the file named by PREFS_HUNT_TOP.
	 */
	private static final String PREFS_COMPLETED = "hunt_completed_items";
	private static final String PREFS_HUNT_TOP = "HuntPreferences";
	private static final String PREFS_CONFIG = "hunt_config";
	private static final String PREFS_RAW_DATA = "hunt_raw_data";
	
	private static HuntConfiguration instance = null;
	
	// General
	private Context context = null;

	/**
	 * Stays null until setAllItems is called; a null value makes loadHuntItems start the loader.
	 */
	private List<HuntDetails> allItems = null;
	private List<HuntDetails> completedItems = null;
	private List<HuntDetails> remainingItems = null;
	
	private String configJson = null;
	private String rawDataJson = null;

	private HuntConfig config = null;
	private String modId = null;
	
	private HuntConfiguration(Context context) {
		// Only the application context is kept, so no screen stays referenced by the singleton.
		this.context = context.getApplicationContext();
		// What the module's screen handed in last, so a process started again still has it
		configJson = getPrefs().getString(PREFS_CONFIG, null);
		// Both are null on a first run, before any setter has stored them.
		rawDataJson = getPrefs().getString(PREFS_RAW_DATA, null);
	}
	
	public static HuntConfiguration getInstance(Context context) {
		if (instance == null) {
			// Keeps the application context of the first call, so no screen is held after it ends.
			instance = new HuntConfiguration(context);
		}
		return instance;
	}

	// -------------------------- //
	// Resetting
	// -------------------------- //

	/**
	 * Reset all item tables.
	 */
	public void resetTables() {
		// The completed list is replaced rather than cleared, so a caller holding the old list
		// keeps its contents. Example: with all = [A, B, C], remaining becomes [A, B, C] in that
		// order and completed becomes [].
		completedItems = new ArrayList<HuntDetails>();
    	remainingItems.clear();
    	for (HuntDetails item : allItems) {
    		remainingItems.add(item);
    	}
	}

	// -------------------------- //
	// Loaders
	// -------------------------- //

	public void loadHuntConfig() {
		Gson gson = getGson();

		if (configJson != null) {
			try {
				// If parsing fails, or configJson is null, config keeps its earlier value, which
				// is null if nothing has parsed yet.
				config = gson.fromJson(configJson, HuntConfig.class);
			} catch (JsonSyntaxException e){
				// TODO more detailed output
			} catch (JsonIOException e){
				// TODO more detailed output
			}
		}
	}
	
    public void loadHuntItems(HuntLocationOverviewActivity overview) {
    	// Load the stored completed items from SharedPreferences
		SharedPreferences prefs = getPrefs();
    	
		String savedCompletedItems = prefs.getString(PREFS_COMPLETED, null);		

		// TODO: is this if check enough?
	    if (completedItems == null) {
	    	if (savedCompletedItems != null) {
	    		Gson gson = getGson();
	
				HuntDetails[] list = gson.fromJson(savedCompletedItems, HuntDetails[].class);
				completedItems = new ArrayList<HuntDetails>(Arrays.asList(list));
			} else {
				completedItems = new ArrayList<HuntDetails>();
			}
	    }
	    
	    // Start the loader for all items
		// TODO: is this if check enough?
	    if (allItems == null) {
	    	// Loader id 0 with the overview as its callbacks; restartLoader discards any earlier
	    	// load under that id.
	    	overview.getSupportLoaderManager().restartLoader(0, null, overview);
	    }
	    
	    // TODO: this needs to be fixed
	    if (remainingItems == null) {
	    	// Leaves remaining empty; it is filled later by resetTables or updateItemTables.
	    	remainingItems = new ArrayList<HuntDetails>();
	    }
    }
	
    public void saveCompletedItems() {
		Gson gson = getGson();
		SharedPreferences.Editor prefsEditor = getPrefs().edit();

		// The whole completed list is written every time, and commit writes it synchronously.
		String json = gson.toJson(completedItems);
		prefsEditor.putString(PREFS_COMPLETED, json);
		prefsEditor.commit();
    }
    
    /**
     * Removes completed items that are no longer in allItems, matched by equals. If none remain,
     * the tables are reset. Otherwise each item not completed is appended to whatever remaining
     * already holds. Example: all = [A, B, C] and completed = [B, D] gives completed = [B], with A
     * and C appended to remaining.
     */
    public void updateItemTables() {
    	// Updating list of completed items
    	Iterator<HuntDetails> completedIterator = completedItems.iterator();
    	while (completedIterator.hasNext()) {
    		HuntDetails item = completedIterator.next();
    		if (!allItems.contains(item)) {
    			completedIterator.remove();
    		}
    	}
    	
    	if (completedItems.size() == 0) {
    		resetTables();
    	} else {
    		// Updating list of remaining items
    		for (HuntDetails item : allItems) {
    			if (!completedItems.contains(item)) {
    				remainingItems.add(item);
    			}
    		}
    	}
    }
    
    public void setBanner(Activity activity) {
		ImageView banner = (ImageView)activity.findViewById(R.id.banner);

		String modId = getModId();
		// No banner is set until setModId has supplied an id.
		if (modId != null) {
			AppSupport.setBanner(modId, banner, activity);
		}
    }
    
    // -------------------------- //
    // Getters
    // -------------------------- //

    public SharedPreferences getPrefs() {
		// Private mode, so the preferences are visible only to this app.
		return context.getSharedPreferences(PREFS_HUNT_TOP, Context.MODE_PRIVATE);
    }

    public Gson getGson() {
		return new Gson();
    }

    // -------------------------- //
    // Setters/Getters
    // -------------------------- //

    public List<HuntDetails> getAllItems() {
		return allItems;
	}

	public void setAllItems(List<HuntDetails> allItems) {
		this.allItems = allItems;
	}
	
	public List<HuntDetails> getCompletedItems() {
		return completedItems;
	}
	
	public void setCompletedItems(List<HuntDetails> completedItems) {
		this.completedItems = completedItems;
	}

	public List<HuntDetails> getRemainingItems() {
		return remainingItems;
	}

	public void setRemainingItems(List<HuntDetails> remainingItems) {
		this.remainingItems = remainingItems;
	}

	public HuntConfig getConfig() {
		return config;
	}

	public void setConfig(HuntConfig config) {
		this.config = config;
	}

	public String getModId() {
		return modId;
	}

	public void setModId(String modId) {
		this.modId = modId;
	}
	
	/* MVC Stuff */
	
	public String getConfigJson(){return configJson;}
	/**
	 * Each setter stores the value both in memory and on disk, so a new process reads it back in
	 * the constructor.
	 */
	public void setConfigJson(String json){configJson = json; getPrefs().edit().putString(PREFS_CONFIG, json).commit();}

	public String getRawDataJson(){return rawDataJson;}
	public void setRawDataJson(String json){rawDataJson = json; getPrefs().edit().putString(PREFS_RAW_DATA, json).commit();}
}
